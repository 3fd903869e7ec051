package crystal.mobile.wallet.eip.eipnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import crystal.mobile.wallet.core.log.CrystalLog;

import java.util.Calendar;

/**
 * Schedules the daily EIP reminder: EIPNotificationReceiver runs every morning and sets up the
 * notifications for today's birthdays and anniversaries.
 */
public class SetAlarm {
    private static final String TAG = SetAlarm.class.getSimpleName();
    /**
     * One fixed request code, so each call replaces the alarm instead of adding another.
     */
    private static final int REQUEST_CODE = 7001;
    private static final int ALARM_HOUR = 9;

    /**
     * Called on every dashboard launch and after boot. The first run is today at ALARM_HOUR, or
     * tomorrow once that time has passed, so a launch never fires the reminder again.
     */
    public void alarmSetter(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            CrystalLog.e(TAG, "No alarm service");
            return;
        }
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, ALARM_HOUR);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (start.getTimeInMillis() <= System.currentTimeMillis()) {
            start.add(Calendar.DATE, 1);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent intent = new Intent(context, EIPNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, flags);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
