/*
 * Receives geofence transition broadcasts; GeofenceHelper's PendingIntent targets this class.
 * After a permission check, it asks the fused location provider for the last known location. When
 * a location is available, it adds the current time and the coordinates to the received intent and
 * hands it to GeofenceTransitionsIntentService. With a null location or missing permission,
 * nothing is enqueued.
 */
package crystal.mobile.wallet.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;

import java.util.Date;

public class GeofenceBroadcast extends BroadcastReceiver {
    private static String TAG = "GeofenceBroadcast";

    private FusedLocationProviderClient mFusedLocationClient;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        CrystalLog.d(TAG, "GeofenceBroadcast.onReceive");
        logCurrentLocation(context, intent);
    }

    private void logCurrentLocation(final Context context, final Intent intent) {
        try {
            // Checks the app's full permission set, not only location. When it is refused, the
            // event is only logged.
            if (RequestUtilHelper.checkPermission(context, RequestUtilHelper.WALLETHR_ALL_PERMISSIONS,
                    RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
                // The lookup is asynchronous, so onReceive returns before the success listener
                // runs. Failures of the lookup have no listener and are not logged.
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // The last known location can be null, for example when no fix has
                                // been cached, and then the transition is dropped.
                                if (location != null) {
                                    CrystalLog.d(TAG, "Last Known Location: " + location.getLatitude() + " " +
                                            location.getLongitude() + " " + DateTimeHelper.ISO_FORMAT_TYPE_2.format(new Date(location.getTime())));
                                    enqueueJob(context, intent, location.getLatitude(), location.getLongitude());
                                }
                            }
                        });
            } else {
                CrystalLog.d(TAG, "Permission not provided.");
            }
        } catch (Exception e) {
            CrystalLog.e(TAG, "Location request error:", e);
        }
    }

    // enqueue work with the trigger time and location
    private void enqueueJob(final Context context, final Intent intent, final double latitude, final double longitude) {
        // The trigger time is the moment of enqueueing, not the time of the location fix, which is
        // only logged. The extras go onto the delivered intent, so its original geofence data
        // travels along with them.
        intent.putExtra("TriggerDateTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(new Date()));
        intent.putExtra("TriggerLatitude", latitude);
        intent.putExtra("TriggerLongitude", longitude);
        GeofenceTransitionsIntentService.enqueWork(context, intent);
    }
}
