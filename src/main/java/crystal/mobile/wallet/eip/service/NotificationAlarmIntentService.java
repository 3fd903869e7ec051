/*
 * Runs queued background work for an alarm: it reads a record id and a type string from the intent
 * extras and hands both to NotificationService.showNotification, which decides whether anything is
 * shown.
 */
package crystal.mobile.wallet.eip.service;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class NotificationAlarmIntentService extends JobIntentService {
    public static final int JOB_ID_FOR_ENQUEUE = 5000;
    public static final String _ID = "noti_record_Id";
    public static final String TYPE = "type_as_in_olmsactivity";
    public static final String TAG = "NotificationAlarmIntentService";

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.d("EIPNotification", "NotificationAlarmIntentService.onHandleWork");
        // A missing id extra becomes -1, which showNotification ignores because it only acts on
        // ids above zero.
        int _noti_record_Id = intent.getIntExtra(_ID, -1);
        String type_as_in_olmsactivity = intent.getStringExtra(TYPE);

        new NotificationService(this)
                .showNotification(_noti_record_Id, type_as_in_olmsactivity);
    }

}
