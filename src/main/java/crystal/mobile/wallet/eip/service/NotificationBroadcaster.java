/*
 * Receives a broadcast and passes the same intent, with its id and type extras, into
 * NotificationAlarmIntentService's job queue under its fixed job id, where the notification work
 * runs.
 */
package crystal.mobile.wallet.eip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationBroadcaster extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("EIPNotification", "NotificationBroadcaster.onReceive");

        NotificationAlarmIntentService.enqueueWork(
                context, NotificationAlarmIntentService.class,
                NotificationAlarmIntentService.JOB_ID_FOR_ENQUEUE, intent);
    }

}
