/*
 * Reacts to a broadcast by logging it and rescheduling the geofence job service. Only when the
 * broadcast is the boot-completed action does it also re-register alarms through SetAlarm.
 */
package crystal.mobile.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.eip.eipnotification.SetAlarm;
import crystal.mobile.wallet.geofence.GeofenceHelper;

public class GeofenceBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CrystalLog.v("GeoFenceBootReceiver", "Boot Completed");
        // Geofence scheduling runs for every broadcast this receiver gets, before the action is
        // checked.
        GeofenceHelper.scheduleGeofenceJobService(context, true);

        if (intent != null && "android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            SetAlarm sa = new SetAlarm();
            sa.alarmSetter(context);
        }
    }
}
