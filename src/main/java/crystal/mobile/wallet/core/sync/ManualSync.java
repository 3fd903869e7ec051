/*
 * Abstract queue runner that subclasses finish by handling completion and failure. start resets
 * the total and progress counters and submits the first task. Each later nextSync call submits one
 * more task until the queue is empty. updateProgress is an optional hook called before each
 * submission.
 */
package crystal.mobile.wallet.core.sync;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import crystal.mobile.wallet.core.web.SynchronizationThread;
import crystal.mobile.wallet.core.web.WebService;

import java.util.LinkedList;
import java.util.List;

/**
 * Runs queued sync tasks one after another on the sync executor;
 * completion and failure are reported on the UI thread
 */
public abstract class ManualSync extends ContextWrapper implements ISyncController
{
    protected  static final String TAG = "ManualSync";
    protected LinkedList<SyncTask> syncQueue = new LinkedList<SyncTask>();
    protected static SynchronizationThread syncExecutor = SynchronizationThread.connect();
    /**
     * Set only by start. Tasks added through addAllTask count toward progress but not total.
     */
    protected int total = 0;
    protected int progress = 0;

    public ManualSync(Context context)
    {
        super(context);
    }

    protected abstract void syncFailed();

    protected abstract void syncCompleted();

    public void start(List<SyncTask> tasks)
    {
        this.total = tasks.size();
        this.progress = 0;

        for (SyncTask task: tasks){
            syncQueue.add(task);
        }

        nextSync();
    }

    @Override
    public void stopSync() {

        WebService.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                syncFailed();
            }
        });
    }

    @Override
    public void nextSync() {

        if (syncQueue.size() > 0) {

            SyncTask task = syncQueue.poll();
            // Counted at submission, not at completion: with three tasks, the first nextSync
            // reports 1 of 3.
            this.progress += 1;
            updateProgress(total, progress);
            Log.v(TAG, "SyncTask " + task.getClass().toString() + " submited to ThreadPool");
            syncExecutor.submit(task);

        }

        else {

            // Starting with an empty list reaches this branch at once, so completion is reported
            // with nothing run.
            WebService.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    syncCompleted();
                }
            });

        }
    }

    @Override
    public void addAllTask(List<SyncTask> tasks) {
        // Appended behind the tasks already waiting. Nothing is submitted until nextSync is
        // called.
        syncQueue.addAll(tasks);
    }

    /**
     * No-op by default. It runs on whichever thread calls nextSync.
     */
    protected void updateProgress(int total, int progress) {}
}
