/*
 * Job run by the jobs GeofenceHelper schedules. onStartJob moves the work to a new thread that
 * calls GeofenceHelper.addGeoFences. When that call reports completion through its listener, the
 * job is marked finished without a reschedule.
 */
package crystal.mobile.wallet.geofence;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class GeoFenceJobService extends JobService {
    private JobParameters mJobParams;

    @Override
    public boolean onStartJob(JobParameters params) {
        mJobParams = params;
        startJobInNewThread(this);
        // Returning true tells the system the work continues after this method returns, until
        // jobFinished is called.
        return true;
    }

    private void startJobInNewThread(GeoFenceJobService jobService) {
        Thread mJobRunnable = new Thread(new JobRunnable(jobService));
        mJobRunnable.start();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job if it is stopped before finishing.
        return true;
    }

    private class JobRunnable implements Runnable {
        GeoFenceJobService mHandler;

        JobRunnable(GeoFenceJobService handler) {
            mHandler = handler;
        }

        @Override
        public void run() {
            GeofenceHelper.addGeoFences(mHandler, new GeofenceHelper.GeoFenceRequestListener() {
                @Override
                public void onCompleted() {
                    if (mHandler != null) {
                        mHandler.callFinished();
                    }
                }
            });
        }
    }

    private void callFinished() {
        if (mJobParams != null) {
            // Passing false means the job is not retried. mJobParams is null only if onStartJob
            // never ran.
            jobFinished(mJobParams, false);
        }
    }
}
