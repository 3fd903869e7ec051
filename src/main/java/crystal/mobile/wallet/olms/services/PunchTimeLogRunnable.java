/*
 * Fetches one employee's time log at a single punch time on whatever thread runs it, using that
 * time as both ends of the range. The first entry found goes to the listener. A null or empty
 * result calls neither listener method, so the caller hears nothing.
 */
package crystal.mobile.wallet.olms.services;

import android.content.Context;

import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.olms.beans.ITimeLog;

import java.util.Date;
import java.util.List;

public class PunchTimeLogRunnable implements Runnable {

 Date  punchTime;
 SubTimeLogListener listener;
 TimeLogService service;
 int employeeid;

    public PunchTimeLogRunnable(Context context, int employeeid, Date punchTime, SubTimeLogListener listener) {
        service = new TimeLogService(context);
        this.listener = listener;
        this.punchTime = punchTime;
        this.employeeid = employeeid;
    }

    @Override
    public void run() {
        service.getTimeLogDataFromServer(employeeid, punchTime, punchTime, new RequestListener<List<ITimeLog>>() {
            @Override
            public void onSuccess(String message, List<ITimeLog> data) {
                if(data!=null && data.size()>0) {
                    listener.onSuccess(data.get(0));
                }
            }

            @Override
            public void onError(String message, int errorCode) {
                listener.onError(message);
            }
        });
    }
}
