/*
 * Keeps a repeating wake-up alarm that restarts a sync service. configureAlarm registers a
 * broadcast every REPEAT_IN milliseconds that carries the service class name. onReceive turns each
 * broadcast into a wakeful START_SYNC start of that service, flagged as coming from the timer. The
 * flag lets the service release the wake lock later.
 */
package crystal.mobile.wallet.core.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.ClassHelper;

/**
 * Sync timer that starts the {@link SynchronizerService} once
 * {@link #configureAlarm(android.content.Context, Class)} has been called, as done in
 * {@link SynchronizerService#onCreate()}.
 * <p>
 * Important: You must have the following in AndroidManifest.xml<br>
 * <pre>
 * {@code
 * <receiver android:process=":remote" android:name="SyncTimerAlarmReceiver"></receiver>
 * }
 * </pre>
 * @see SynchronizerService#onCreate()
 * 
 *
 */
public class SyncTimerAlarmReceiver extends WakefulBroadcastReceiver {
    /**
     * 30 × 60 × 1000 = 1800000 ms, used both as the first delay and as the repeat interval.
     */
    public static final long REPEAT_IN = 30 * 60 * 1000;
    /**
     * Extra that holds the fully qualified service class name, which is resolved back to a Class
     * on receive.
     */
    public static final String SERVICE_CLASS = "ServiceClass";
    /**
     * Boolean extra that makes the service keep the intent, so that completeWakeful can release
     * its wake lock.
     */
    public static final String IS_FROM_TIMER = "IsFromTimer";

    @Override
    public void onReceive(Context context, final Intent intent) {
        try {
            CrystalLog.d("SyncTimerAlarmReceiver", "Sync Alarm Triggered");
            // Any failure from here on, such as a missing extra or an unknown class, is swallowed
            // and no service starts.
            String clsName = intent.getStringExtra(SERVICE_CLASS);
            Class<?> cls = ClassHelper.getClass(clsName);
            Intent i = new Intent(context, cls);
            i.setAction(SynchronizerService.START_SYNC);
            i.putExtra(IS_FROM_TIMER, true);
            // Holds a wake lock until the service passes this intent to completeWakeful.
            startWakefulService(context, i);
        } catch (Exception e) {
        }
    }

    public static void configureAlarm(Context context, Class<? extends SynchronizerService> serviceClass) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, SyncTimerAlarmReceiver.class);
        i.putExtra(SERVICE_CLASS, serviceClass.getName());
        // FLAG_NO_CREATE only looks up an existing matching PendingIntent. A non-null result means
        // the alarm is already registered, so repeated onCreate calls do not reschedule it.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            return;
        }
        CrystalLog.d("SyncTimerAlarmReceiver", "Sync Alarm configured for " + REPEAT_IN);
        pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP wakes the device; the first broadcast fires one interval from now, not
        // immediately.
        mgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REPEAT_IN, REPEAT_IN, pi);
    }
}
