// Stand-in for the Google Play services program (fused location, location settings, geofencing, map), for Robolectric tests: shadows of the client library's entry points, fed by Android's LocationManager.
package playservices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The client library talks to the Play services program over binders that are not here, so its
 * entry points the app calls answer from the device's LocationManager instead: the fused fix is
 * the newest last-known fix of any provider, updates come from the GPS provider, and a geofence
 * fires ENTER or EXIT when a fix crosses its circle (centre and radius). The map is blank.
 * A test lists the shadows it needs in {@code @Config(shadows = ...)}.
 */
public final class PlayServices {
    private PlayServices() { }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static Location lastLocation() {
        Location best = null;
        for (String provider : locationManager().getAllProviders()) {
            Location l = locationManager().getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    /** LocationServices.FusedLocationApi. */
    @Implements(className = "com.google.android.gms.internal.location.zzq")
    public static class FusedLocationApi {
        private static final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();

        @Implementation
        public Location getLastLocation(GoogleApiClient client) {
            return lastLocation();
        }

        @Implementation
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            android.location.LocationListener l = listener::onLocationChanged;
            updates.put(listener, l);
            // Updates come only from the GPS provider at the request's interval. The request's
            // priority, fastest interval and smallest displacement are ignored, unlike the fused
            // provider, which blends providers.
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, l, Looper.getMainLooper());
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener l = updates.remove(listener);
            if (l != null) locationManager().removeUpdates(l);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Resetter
        public static void reset() {
            updates.clear();
        }
    }

    /** LocationServices.SettingsApi: satisfied while the GPS provider is on. */
    @Implements(className = "com.google.android.gms.internal.location.zzbk")
    public static class SettingsApi {
        @Implementation
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            // Only the GPS provider's state is checked, whatever the request asks for. A failure
            // carries no resolution, so the app cannot show the settings dialog that the real API
            // can offer.
            Status status = locationManager().isProviderEnabled(LocationManager.GPS_PROVIDER) ? Status.RESULT_SUCCESS
                    : new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
            return PendingResults.immediatePendingResult(new LocationSettingsResult(status));
        }
    }

    @Implements(FusedLocationProviderClient.class)
    public static class FusedClient {
        @Implementation
        public Task<Location> getLastLocation() {
            return Tasks.forResult(lastLocation());
        }
    }

    /** Geofences by request id; each fix from the GPS provider is checked against every circle. */
    @Implements(GeofencingClient.class)
    public static class Geofencing {
        private static final Map<String, Fence> fences = new LinkedHashMap<>();
        private static android.location.LocationListener watcher;

        static class Fence {
            Geofence geofence;
            PendingIntent intent;
            double latitude, longitude;
            float radius;
            int transitions;
            Boolean inside;
        }

        @Implementation
        public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
            // Only centre, radius and transition types are read from each geofence. Expiration,
            // loitering delay and responsiveness are ignored, so fences never expire and DWELL
            // never fires.
            for (Geofence g : request.getGeofences()) {
                Fence f = new Fence();
                f.geofence = g;
                f.intent = intent;
                Parcel p = Parcel.obtain();
                ((Parcelable) g).writeToParcel(p, 0);
                p.setDataPosition(0);
                int end = SafeParcelReader.validateObjectHeader(p);
                while (p.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(p);
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 4: f.latitude = SafeParcelReader.readDouble(p, header); break;
                        case 5: f.longitude = SafeParcelReader.readDouble(p, header); break;
                        case 6: f.radius = SafeParcelReader.readFloat(p, header); break;
                        case 7: f.transitions = SafeParcelReader.readInt(p, header); break;
                        default: SafeParcelReader.skipUnknownField(p, header);
                    }
                }
                p.recycle();
                fences.put(g.getRequestId(), f);
            }
            if (watcher == null) {
                watcher = Geofencing::check;
                locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, watcher, Looper.getMainLooper());
            }
            Location now = lastLocation();
            if (now != null && (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) check(now);
            return Tasks.forResult(null);
        }

        @Implementation
        public Task<Void> removeGeofences(List<String> ids) {
            for (String id : ids) fences.remove(id);
            return Tasks.forResult(null);
        }

        static void check(Location location) {
            for (Fence f : new ArrayList<>(fences.values())) {
                float[] distance = new float[1];
                Location.distanceBetween(f.latitude, f.longitude, location.getLatitude(), location.getLongitude(), distance);
                boolean inside = distance[0] <= f.radius;
                boolean changed = f.inside == null ? inside : f.inside != inside;
                f.inside = inside;
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                if (changed && (f.transitions & transition) != 0) send(f, transition, location);
            }
        }

        static void send(Fence f, int transition, Location location) {
            Parcel p = Parcel.obtain();
            ((Parcelable) f.geofence).writeToParcel(p, 0);
            ArrayList<byte[]> list = new ArrayList<>();
            list.add(p.marshall());
            p.recycle();
            Intent extras = new Intent();
            extras.putExtra("com.google.android.location.intent.extra.transition", transition);
            extras.putExtra("com.google.android.location.intent.extra.geofence_list", list);
            extras.putExtra("com.google.android.location.intent.extra.triggering_location", location);
            try {
                f.intent.send(RuntimeEnvironment.getApplication(), 0, extras);
            } catch (PendingIntent.CanceledException e) {
                fences.remove(f.geofence.getRequestId());
            }
        }

        @Resetter
        public static void reset() {
            fences.clear();
            watcher = null;
        }
    }

    /** The map itself needs the Play services program: the fragment stays blank and hands out a map that draws nothing and has no fix of its own. */
    @Implements(SupportMapFragment.class)
    public static class MapFragment {
        @Implementation
        public void getMapAsync(final OnMapReadyCallback callback) {
            // Every call on the map's delegate does nothing and returns false, zero or null, so
            // the map draws nothing, unlike the Play services map.
            final IGoogleMapDelegate delegate = (IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                    new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) return false;
                        if (type == int.class) return 0;
                        if (type == float.class) return 0f;
                        return null;
                    });
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(new GoogleMap(delegate)));
        }
    }
}
