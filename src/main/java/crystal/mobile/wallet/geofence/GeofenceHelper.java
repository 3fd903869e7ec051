/*
 * Registers the current user's active geofences from the local database with Play Services
 * geofencing, schedules the job that does this, and posts notices when auto sync or GPS is off.
 * scheduleGeofenceJobService schedules GeoFenceJobService either hourly or once right away, and
 * calls addGeoFences directly below Lollipop. addGeoFences first logs out users past their
 * separation date. Then, if the punch-notification setting and fine location permission allow, it
 * adds each geofence with a PendingIntent that delivers transitions to GeofenceBroadcast. The
 * static isAnyFailed flag and the last-added time preference are shared between addGeoFences and
 * each add's failure callback.
 */
package crystal.mobile.wallet.geofence;

import android.Manifest;
import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiGeofenceModel;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.sync.SyncUtil;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;
import crystal.mobile.wallet.util.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeofenceHelper {
    public static final String TAG = "GeoFence";

    /**
     * Fixed IDs mean that scheduling again replaces the earlier job of the same kind. So at most
     * one recurring and one one-off geofence job exist.
     */
    private static final int JOB_ID_RECURRING = 1259;
    private static final int JOB_ID_NON_RECURRING = 1260;
    private static final int ONE_HOUR_MILLISEC = 60 * 60 * 1000;

    /**
     * 1000 * 60 = 60,000 ms: after a successful batch, geofences are not re-added for one minute.
     */
    private static final int GEOFENCE_SUCCESS_ADD_INTERVAL = 1000 * 60;
    private static final String PREF_LAST_GEOFENCE_ADDED_TIME = "Pref_last_geofences_added_time";

    /**
     * Reset before each batch and set by any add's failure callback. Those callbacks arrive
     * asynchronously, so the check inside the loop sees only failures already delivered.
     */
    static boolean isAnyFailed;

    public static void scheduleGeofenceJobService(Context context, boolean isRecurring) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ComponentName serviceComponent = new ComponentName(context, GeoFenceJobService.class);
            JobInfo myJobInfo = getGeofenceJobInfo(serviceComponent, isRecurring);
            JobScheduler mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            int result = mJobScheduler.schedule(myJobInfo);
            if (result == JobScheduler.RESULT_SUCCESS) {
                CrystalLog.d(TAG, "Job scheduled successfully!");
            } else if (result == JobScheduler.RESULT_FAILURE) {
                CrystalLog.d(TAG, "Job not scheduled");
            }
        } else {
            // Below Lollipop the work runs at once on the caller's thread, with no listener.
            addGeoFences(context, null);
        }
    }

    public static void cancelAllScheduledJobs(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // cancelAll cancels every job this app has scheduled, not only the geofence jobs.
            mJobScheduler.cancelAll();
        }
    }

    public interface GeoFenceRequestListener {
        void onCompleted();
    }

    public static void addGeoFences(Context context, GeoFenceRequestListener listener) {
        try {
            // The separation check comes first. After an automatic logout nothing else is done,
            // but the listener still fires so the job can finish.
            boolean isLogout = GeofenceHelper.separationLogOut(context);
            if (isLogout) {
                CrystalLog.d("Logout", "Separation Auto-Logout");
                if (listener != null) {
                    listener.onCompleted();
                }
                return;
            }
            if (!autoSyncEnabled(context)) {
                // The auto-sync notice is informational only; geofences are still added.
                sendNotification(context, "Auto Sync is disabled. You need to enable Auto Sync to synchronize the data with server.", 198);
            }
            boolean showPunchEnabled = SettingsFragment.isshowGeofencePunchNotificationEnabled(context);
            if (showPunchEnabled && checkLocationPermission(context)) {
                List<ApiGeofenceModel> geofences = getActiveGeofences(context);
                boolean isGPSEnabled = Helper.GPSEnabled(context);
                if (isGPSEnabled) {
                    // Example: a success recorded at time t skips a run at t+30 s, while a run at
                    // t+61 s adds the geofences again.
                    if (isGoodTimeToAddGeofenceAgain(context)) {
                        isAnyFailed = false;
                        StringBuilder builder = new StringBuilder();
                        builder.append("Adding Geofences:");
                        for (ApiGeofenceModel geofence : geofences) {
                            addGeofence(context, geofence);
                            if (isAnyFailed) {
                                break;
                            }
                            builder.append(" " + geofence.getGeoFenceId());
                        }
                        // The time is stored only when no failure was seen. A failure arriving
                        // later resets it to 0, which forces the next run to retry.
                        if (!isAnyFailed) {
                            CrystalLog.d(TAG, builder.toString());
                            setPrefAddedGeofencesTime(context);
                        }
                    }
                } else {
                    // The GPS notice is posted only when there is at least one active geofence to
                    // monitor.
                    if (geofences.size() > 0) {
                        sendNotification(context, "Please enable GPS with higher accuracy for genfences.", 199);
                    }
                }
            }
            // The listener is called on each path, including the exception path, so
            // GeoFenceJobService always gets to call jobFinished.
            if (listener != null) {
                listener.onCompleted();
            }
        } catch (Exception e) {
            CrystalLog.e(TAG, "Check this bug:", e);
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }

    public static void removeGeofences(Context context) {
        List<ApiGeofenceModel> geofences = getActiveGeofences(context);
        // Nothing to remove when no geofences are active. Only IDs of geofences currently active
        // in the database are passed for removal.
        if (geofences.size() == 0) {
            return;
        }
        List<String> geofenceId = new ArrayList<>();
        for (ApiGeofenceModel geofence : geofences) {
            geofenceId.add(Integer.toString(geofence.getGeoFenceId()));
        }
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
        geofencingClient.removeGeofences(geofenceId);

        StringBuilder builder = new StringBuilder();
        for (String id : geofenceId) {
            builder.append(id + ",");
        }
        CrystalLog.d(TAG, "Removing Geofences: " + builder.toString());
    }

    private static boolean isGoodTimeToAddGeofenceAgain(Context context) {
        long prefValue = PreferenceHelper.getPreferenceLong(context, PREF_LAST_GEOFENCE_ADDED_TIME, 0);
        long currentTime = new Date().getTime();
        // With no stored time the default 0 makes this true, so the first run always adds
        // geofences.
        return (currentTime - prefValue) > GEOFENCE_SUCCESS_ADD_INTERVAL;
    }

    private static void setPrefAddedGeofencesTime(Context context) {
        PreferenceHelper.setPreference(context, PREF_LAST_GEOFENCE_ADDED_TIME, new Date().getTime());
    }

    private static JobInfo getGeofenceJobInfo(ComponentName serviceComponent, boolean isRecurring) {
        if (isRecurring) {
            // Recurring: runs every hour and, being persisted, stays scheduled across reboots.
            // One-off: a zero override deadline lets it run as soon as possible.
            return new JobInfo.Builder(JOB_ID_RECURRING, serviceComponent)
                    .setPeriodic(ONE_HOUR_MILLISEC)
                    .setPersisted(true)
                    .build();
        } else {
            return new JobInfo.Builder(JOB_ID_NON_RECURRING, serviceComponent)
                    .setOverrideDeadline(0)
                    .build();
        }
    }

    public static List<ApiGeofenceModel> getActiveGeofences(Context context) {
        DataSetHelper<WalletDatabase> helper = null;
        try {
            helper = WalletDatabase.getHelper(context);
            // Excludes deleted rows and geofences not for the current user. Any database error
            // gives an empty list, and the helper is closed on both paths.
            return helper.getTableHelper(ApiGeofenceModel.class)
                    .getList("IsDeleted=0 and IsForCurrentUser = 1", null, null, null);
        } catch (Exception e) {
            CrystalLog.e(TAG, "Error fetching Geofences from db: " + e);
            return new ArrayList<>();
        } finally {
            if (helper != null) {
                helper.close();
            }
        }
    }

    private static void addGeofence(Context context, ApiGeofenceModel geofenceModel) {
        // The radius is truncated to a whole number before becoming a float, e.g. 150.7 becomes
        // 150. A null radius throws, which is caught in addGeoFences.
        Geofence geofence = createGeofence(
                new LatLng(geofenceModel.getLatitude(), geofenceModel.getLongitude()),
                geofenceModel.getRadius().intValue(),
                Integer.toString(geofenceModel.getGeoFenceId()));

        GeofencingRequest geofenceRequest = createGeofenceRequest(geofence);

        addGeofence(context, geofenceRequest, geofenceModel.getGeoFenceId());
    }

    private static void addGeofence(final Context context, GeofencingRequest request, final int geoFenceId) {
        try {
            GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
            geofencingClient.addGeofences(request, createGeofencePendingIntent(context, geoFenceId))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            CrystalLog.e(TAG, "Failed to add Geofence:" + geoFenceId, e);
                            isAnyFailed = true;
                            // Resetting the last-added time to 0 makes the next addGeoFences run
                            // pass the one-minute check.
                            PreferenceHelper.setPreference(context, PREF_LAST_GEOFENCE_ADDED_TIME, 0L);
                        }
                    });
        } catch (SecurityException ex) {
        }
    }

    private static boolean checkLocationPermission(Context context) {
        int permissionState = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each fence reports both enter and exit, never expires, and uses the database ID as its
     * request ID.
     */
    private static Geofence createGeofence(LatLng latLng, float radius, String key) {
        return new Geofence.Builder()
                .setRequestId(key)
                .setCircularRegion(latLng.latitude, latLng.longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    private static GeofencingRequest createGeofenceRequest(Geofence geofence) {
        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(geofence)
                .build();
    }

    private static PendingIntent createGeofencePendingIntent(Context context, int geoFenceId) {
        Intent intent = new Intent(context, GeofenceBroadcast.class);
        // Request code 0 and an identical intent give every geofence the same PendingIntent aimed
        // at GeofenceBroadcast.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static boolean autoSyncEnabled(Context context) {
        Account account = SyncUtil.GetSyncAccount(context);
        // True only when both the device-wide auto-sync switch and auto-sync for this authority on
        // the sync account are on.
        return ContentResolver.getMasterSyncAutomatically() &&
                ContentResolver.getSyncAutomatically(account, "crystal.mobile.wallet.sync.WalletContentProvider");
    }

    public static void sendNotification(Context context, String text, int notificationId) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Notification channels are required from Android O. Creating a channel with an
            // existing ID does not create a second channel.
            NotificationChannel notificationChannel = new NotificationChannel("1434393", "Low Priority", importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Fixed IDs (198 for auto sync, 199 for GPS) make repeated notices replace each other
        // instead of stacking.
        mNotificationManager.notify(notificationId, createNotification(context, text));
    }

    private static Notification createNotification(Context context, String text) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Wallet HR")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setChannelId("1434393");
        return mBuilder.build();
    }

    private static boolean separationLogOut(Context context) {
        List<ApiMyInfo> list = WalletDatabase.getHelper(context).getTableHelper(ApiMyInfo.class)
                .getList(null, null, null, null);
        if (list.size() > 0) {
            // The first ApiMyInfo row is taken as the signed-in user's record; an empty table
            // means no logout.
            ApiMyInfo myInfo = list.get(0);
            Date separationDate = myInfo.getSeparationDate();
            if (separationDate != null) {
                Date todayDate = DateTimeHelper.getTodayDate();
                // Logs out only when today's time value is strictly greater than the separation
                // date. Equal values keep the user signed in, and files are cleared before logging
                // out.
                if (todayDate.getTime() > separationDate.getTime()) {
                    Helper.clearFilesAndFolder(context);
                    Helper.logOutUser(context);
                    return true;
                }
            }
        }
        return false;
    }
}
