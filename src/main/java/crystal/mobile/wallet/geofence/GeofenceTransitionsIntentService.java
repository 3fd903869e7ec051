/*
 * Processes geofence transition events queued through JobIntentService and turns each accepted
 * enter or exit into a time punch. onHandleWork drops an event if it carries an error, if the
 * geofence punch notification setting is off, or if the location looks mock-sourced. For the rest,
 * getGeofenceTrasitionDetails matches the first triggering geofence against the locally stored
 * active geofences, reads the trigger time and coordinates from the intent extras, and submits the
 * punch. Three preferences hold the last punched geofence id, punch type and day, so the same
 * event repeated on the same day is skipped. A non-empty details string then leads to a user
 * notification.
 */
package crystal.mobile.wallet.geofence;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.provider.Settings;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import crystal.mobile.wallet.beans.ApiGeofenceModel;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.olms.services.TimeLogService;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * Handles incoming intents.
 */
public class GeofenceTransitionsIntentService extends JobIntentService
{
    private static final String TAG = "GeofenceTransitionsIntentService";

    /**
     * Fixed job id passed to enqueueWork. JobIntentService identifies this service's work by it,
     * so it must stay the same for this class.
     */
    public static final int JOB_ID_FOR_ENQUEUE = 5001;
    /**
     * Preference keys for the last recorded punch. thisEventAlreadyOccured reads them and
     * storeThisEventInPreferences writes them.
     */
    private static final String PREF_LAST_GEOFENCE_TYPE = "Last_Geofence_Type";
    private static final String PREF_LAST_GEOFENCE_ID = "Last_Geofence_Id";
    private static final String PREF_LAST_GEOFENCE_DATE = "Last_Geofence_Date";
    /**
     * Intent extra keys for the trigger time, which is parsed with ISO_FORMAT_TYPE_2, and for the
     * trigger coordinates.
     */
    public static final String DATE_TIME_OF_PENDING_INTENT = "TriggerDateTime";
    public static final String LATITUDE_OF_PENDING_INTENT = "TriggerLatitude";
    public static final String LONGITUDE_OF_PENDING_INTENT = "TriggerLongitude";

    // A helper for enqueuing work
    static void enqueWork(Context context, Intent intent)
    {
        // Hands the intent to JobIntentService, which later delivers it to onHandleWork on a
        // background thread.
        enqueueWork(context, GeofenceTransitionsIntentService.class, JOB_ID_FOR_ENQUEUE, intent);
    }

    public static final int GEOFENCE_NOTIFICATION_ID = 0;

    /**
     * Handles incoming intents.
     *
     * @param intent sent by Location Services. This Intent is provided to Location Services (inside a PendingIntent) when you call
     *               addGeofences()
     */
    @Override
    protected void onHandleWork(Intent intent)
    {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError())
        {
            // The error is only logged; no punch or notification follows.
            String errorMessage = getErrorString(geofencingEvent.getErrorCode());
            CrystalLog.e(TAG, errorMessage);
            return;
        }

        // When the geofence punch notification setting is off, the event is ignored entirely, so
        // no punch is submitted either.
        if(!SettingsFragment.isshowGeofencePunchNotificationEnabled(this)){
            return;
        }

        boolean mockLocationsEnabled = false;
        try
        {
            // Any value other than "0" counts as mock locations enabled. If the value is null or
            // unreadable, the exception is swallowed and mockLocationsEnabled stays false.
            String val = Settings.Secure.getString(getContentResolver(), "mock_location");
            mockLocationsEnabled = !val.equals("0");
        }
        catch (Exception e)
        {
            // Setting not readable; rely on the triggering location check below.
        }
        Location triggeringLocation = geofencingEvent.getTriggeringLocation();
        // A triggering location from a mock provider also blocks the punch, even when the setting
        // read above reports mock locations as off.
        if (triggeringLocation != null && triggeringLocation.isFromMockProvider())
            mockLocationsEnabled = true;
        if (mockLocationsEnabled)
        {
            CrystalLog.d(TAG, "Mock location is enabled. Punch not recorded.");
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        // Send notification and log the transition details.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
        {
            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            String geofenceTransitionDetails = getGeofenceTrasitionDetails(geofenceTransition, geofencingEvent.getTriggeringGeofences(), intent);

            if (!StringUtil.isNullOrEmpty(geofenceTransitionDetails))
                CrystalLog.d(TAG, geofenceTransitionDetails);
            else
                CrystalLog.d(TAG, "No matching geofence found in table.");

            // A notification is sent only when a geofence was matched and a punch submitted. The
            // 200 is passed through unchanged to GeofenceHelper.
            if (!StringUtil.isNullOrEmpty(geofenceTransitionDetails))
            {
                GeofenceHelper.sendNotification(this, geofenceTransitionDetails, 200);
            }
        }
    }

    /**
     * Gets transition details and returns them as a formatted string.
     *
     * @param geofenceTransition The ID of the geofence transition.
     * @param triggeringGeofences    The geofence(s) triggered.
     * @return The transition details formatted as String.
     */
    private String getGeofenceTrasitionDetails(int geofenceTransition, List<Geofence> triggeringGeofences, Intent intent)
    {
        // Only the first triggering geofence is used, even if the event carries several.
        if (triggeringGeofences.size() <= 0)
            return null;

        // Get the Id of the geofence that fired this event.
        String geofenceTransitioId = triggeringGeofences.get(0).getRequestId();
        List<ApiGeofenceModel> localGeofences = GeofenceHelper.getActiveGeofences(this);

        // Lookup the address and description of this geofence.
        for (int i=0; i<localGeofences.size(); i++)
        {
            // Request ids are compared case-insensitively with the geofence id as a string. For
            // example, request id "42" matches a local geofence with id 42.
            if (geofenceTransitioId.equalsIgnoreCase(String.valueOf(localGeofences.get(i).getGeoFenceId())))
            {
                String transitionType = "";
                String transitionTypeForApi = "";
                // Only ENTER or EXIT reach this method, so transitionTypeForApi ends up as "I" or
                // "O".
                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
                {
                    transitionType = " Geofence Punch In @ " + localGeofences.get(i).getAddress();
                    transitionTypeForApi = "I";
                }
                else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
                {
                    transitionType = "Geofence Punch Out @" + localGeofences.get(i).getAddress();
                    transitionTypeForApi = "O";
                }
                String triggerDateTimeTemp = intent.getStringExtra(DATE_TIME_OF_PENDING_INTENT);
                // When the extras are absent, the coordinates default to the matched geofence's
                // stored position.
                double triggerLatitude = intent.getDoubleExtra(LATITUDE_OF_PENDING_INTENT, localGeofences.get(i).getLatitude());
                double triggerLongitude = intent.getDoubleExtra(LONGITUDE_OF_PENDING_INTENT, localGeofences.get(i).getLongitude());
                Date triggerDateTime = null;
                if (!StringUtil.isNullOrEmpty(triggerDateTimeTemp))
                {
                    try
                    {
                        triggerDateTime = DateTimeHelper.ISO_FORMAT_TYPE_2.parse(triggerDateTimeTemp);
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                }
                // A missing or unparsable trigger time, including one caught as a ParseException
                // above, stops the punch. Null is returned, so no notification is sent.
                if (triggerDateTime == null)
                {
                    CrystalLog.d(TAG, "Trigger time is null");
                    return null;
                }

                // The duplicate check uses only the day part of the trigger time. A second ENTER
                // at the same geofence later that day is dropped, while an EXIT, or an ENTER on
                // another day, goes through.
                if (thisEventAlreadyOccured(localGeofences.get(i).getGeoFenceId(), transitionTypeForApi, DateTimeHelper.getDatePart(triggerDateTime)))
                    return null;

                // Register this punch in preferences so that the same geofence event is not punched again on the same day
                createPunch(localGeofences.get(i).getAddress(), transitionTypeForApi, triggerDateTime, triggerLatitude, triggerLongitude);
                // The event is stored after the punch is submitted, so the next event is compared
                // against it. Only one last event is kept, so alternating between two geofences is
                // never treated as a duplicate.
                storeThisEventInPreferences(localGeofences.get(i).getGeoFenceId(), transitionTypeForApi, DateTimeHelper.getDatePart(triggerDateTime));

                // The result is the trigger time formatted with HH_MM_12_HOURS and upper-cased,
                // then " *** ", then the transition text with the geofence address.
                return DateTimeHelper.HH_MM_12_HOURS.format(triggerDateTime).toUpperCase() + " *** " + transitionType;
            }
        }

        return null;
    }

    private void createPunch(String geoAddress, String punchType, Date triggerDateTime, double triggerLatitude, double triggerLongitude)
    {
        // Submits through TimeLogService with the application context, using the fixed values 1.0,
        // "fused" and "F". The remaining optional arguments are empty strings and null.
        TimeLogService service = new TimeLogService(getApplicationContext());
        service.submitGeoPunch(triggerDateTime, punchType, triggerLatitude, triggerLongitude, 1.0, geoAddress, "fused", "F",
                "", "", "", "", "", "", "", "", null);
    }

    private boolean thisEventAlreadyOccured(int geofenceId, String punchType, Date triggerDateTime)
    {
        // The defaults -1, an empty type and 0 stand for no stored punch.
        int currentLastGeofenceId = PreferenceHelper.getPreferenceInt(this, PREF_LAST_GEOFENCE_ID, -1);
        String currentLastGeofenceType = PreferenceHelper.getPreference(this, PREF_LAST_GEOFENCE_TYPE);
        if (currentLastGeofenceType == null)
            currentLastGeofenceType = "";
        long currentLastGeofenceDate = PreferenceHelper.getPreferenceLong(this, PREF_LAST_GEOFENCE_DATE, 0);

        // All three values must match. The date is compared as the epoch millis of the day value
        // produced by getDatePart.
        return (geofenceId == currentLastGeofenceId && punchType.equals(currentLastGeofenceType) && currentLastGeofenceDate == triggerDateTime.getTime());
    }

    private void storeThisEventInPreferences(int geofenceId, String punchType, Date triggerDateTime)
    {
        // The three values are written separately, but thisEventAlreadyOccured treats them as one
        // record.
        PreferenceHelper.setPreference(this, PREF_LAST_GEOFENCE_ID, geofenceId);
        PreferenceHelper.setPreference(this, PREF_LAST_GEOFENCE_TYPE, punchType);
        PreferenceHelper.setPreference(this, PREF_LAST_GEOFENCE_DATE, triggerDateTime.getTime());
    }

    /**
     * Gets a string error message.
     *
     * @param errorCode The error code from the GeofenceStatusCodes class.
     * @return Error message.
     */
    private String getErrorString(int errorCode)
    {
        // The three listed GeofenceStatusCodes map to fixed text; any other code is reported with
        // its number.
        switch (errorCode)
        {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "GeoFence not available";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many GeoFences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";
            default:
                return "Unknown error: " + errorCode;
        }
    }
}
