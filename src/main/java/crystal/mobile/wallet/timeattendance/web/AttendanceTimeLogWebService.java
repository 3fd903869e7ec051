/*
 * Talks to the TimeAttendance ApiFieldPunch service for punch logs, geo punches and virtual-punch
 * settings. Log queries post ISO-formatted date ranges and choose between the user's own log and
 * another associate's log by associate id. A geo punch runs its raw JSON through resolveData,
 * which fills address fields by reverse geocoding when none is given. It then stamps a SubmitTime
 * shifted from device time to the server offset and posts the result. The caller's listener is
 * reached through RequestCompletedListenerWrapper as a status code plus either the parsed
 * AttendanceFieldPunch or an error message.
 */
package crystal.mobile.wallet.timeattendance.web;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.MapHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.timeattendance.fieldpunch.AttendanceFieldPunch;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceTimeLogWebService extends ModuleWebService {
    public static final String MODULE_NAME = "TimeAttendance";
    public static final String SERVICE_NAME = "ApiFieldPunch";
    public static final String METHOD_SYNC_MY_TIME_LOG_DATA = "SyncMyPunchLog";
    public static final String METHOD_SYNC_HR_TIME_LOG_DATA = "SyncTimeLog";
    public static final String METHOD_SYNC_SUB_TIME_LOG_DATA = "SyncSubPunchLog";
    public static final String METHOD_SYNC_MY_FIELDPUNCH_ENTRIES = "SyncMyFieldPunchEntries";
    public static final String METHOD_SYNC_SUB_FIELDPUNCH_ENTRIES = "SyncApprovalFieldPunchEntries";
    public static final String METHOD_INSERT_GEO_PUNCH = "InsertGeoPunch";
    public static final String METHOD_VIRTUAL_PUNCH_SETTING = "ApiVirtualPunchSettings";

    /**
     * Milliseconds per minute, used to turn TimeZone.getRawOffset() into minutes.
     */
    public static final int ONE_MINUTE = 60 * 1000;
    /**
     * Kept so InsertGeoPunch can build its RequestCompletedListenerWrapper.
     */
    private Context context;

    public AttendanceTimeLogWebService(Context context) {
        super(context, LoginService.getInstance());
        this.context = context;
    }

    public AttendanceTimeLogWebService(Context context, LoginService loginService) {
        super(context, loginService);
        this.context = context;
    }

    /**
     * An AssociateId above 0 selects SyncSubPunchLog and adds the id to the body, while 0 or a
     * negative value selects SyncMyPunchLog without it. For example, 42 posts FromDate, ToDate and
     * AssociateId 42 to SyncSubPunchLog. Only JSONException is caught, so other exceptions thrown
     * while formatting the dates reach the caller.
     */
    public void GetTimeLog(int AssociateId, Date fromDate, Date toDate, RequestCompletedListener listener) {
        JSONObject jBodyRoot = new JSONObject();
        try {
            jBodyRoot.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            jBodyRoot.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));

            if (AssociateId > 0) {
                jBodyRoot.put("AssociateId", AssociateId);
                callMethod(METHOD_SYNC_SUB_TIME_LOG_DATA, 1, new JsonRequestContent(jBodyRoot), true, listener);
            } else
                callMethod(METHOD_SYNC_MY_TIME_LOG_DATA, 1, new JsonRequestContent(jBodyRoot), true, listener);
        } catch (JSONException e) {
            Log.e("GetTimeLogException", e.getMessage());
        }
    }

    /**
     * Unlike GetTimeLog, always targets SyncSubPunchLog and always includes AssociateId, even when
     * it is 0 or negative.
     */
    public void GetHRTimeLog(int iAssociateId, Date fromDate, Date toDate, RequestCompletedListener listener) {
        JSONObject jBodyRoot = new JSONObject();
        try {
            jBodyRoot.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            jBodyRoot.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
            jBodyRoot.put("AssociateId", iAssociateId);

            JsonRequestContent requestContent = new JsonRequestContent(jBodyRoot);
            callMethod(METHOD_SYNC_SUB_TIME_LOG_DATA, 1, requestContent, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the parsed object, enriched when Address is null or empty and the geocoder finds a
     * place for Latitude and Longitude. Only the first match is used. Address, Latitude and
     * Longitude must all be present, otherwise the catch logs the error and the parsed object
     * comes back unenriched. If data is not valid JSON, an empty object is returned.
     */
    public JSONObject resolveData(String data) {
        JSONObject jObject = new JSONObject();
        try {
            jObject = new JSONObject(data);

            String address = jObject.getString("Address");
            double latitude = jObject.getDouble("Latitude");
            double longitude = jObject.getDouble("Longitude");

            if (StringUtil.isNullOrEmpty(address)) {
                List<Address> addressList = MapHelper.getAddress(getContext(), latitude, longitude);
                if (addressList != null && addressList.size() > 0) {
                    Address mAddres = addressList.get(0);
                    address = MapHelper.getAddress(mAddres);
                    // Address is replaced only by a non-empty formatted string, but the fields
                    // below are written regardless. org.json drops a key when put gets null, so
                    // components the geocoder lacks are left out of the body.
                    if (!StringUtil.isNullOrEmpty(address))
                        jObject.put("Address", address);
                    jObject.put("SubLocality", mAddres.getSubLocality());
                    jObject.put("Locality", mAddres.getLocality());
                    jObject.put("SubAdminArea", mAddres.getSubAdminArea());
                    jObject.put("AdminArea", mAddres.getAdminArea());
                    jObject.put("PostalCode", mAddres.getPostalCode());
                    jObject.put("Country", mAddres.getCountryCode());
                    jObject.put("Route", mAddres.getThoroughfare());
                }
            }

        } catch (Exception e) {
            CrystalLog.e("resolveData: ", " MapHelper.getAddress", e);
        }
        return jObject;
    }

    public void InsertGeoPunch(String data, RequestCompletedListener listener) {
        JSONObject jBodyRoot = new JSONObject();
        try {
            jBodyRoot = resolveData(data);

            Date date;
            Calendar serverCal = Calendar.getInstance();
            TimeZone serverTz = serverCal.getTimeZone();
            int serverTimezoneOfset;
            // A TimeZone key in the punch data overrides the default and is treated as minutes
            // east of UTC. A non-integer value throws, which skips SubmitTime, but the punch is
            // still posted.
            if (jBodyRoot.has("TimeZone")) {
                serverTimezoneOfset = jBodyRoot.getInt("TimeZone");
            } else {
                serverTimezoneOfset = 330; //(+5:30 GMT).
            }

            //DEVICE TIME TO SERVER LOCATION TIME
            serverCal.setTime(new Date());
            // Subtracts the device's raw offset and adds the server offset, both in minutes. For
            // example, a device at UTC+1 gives 3,600,000 / 60,000 = 60, so the clock moves by -60
            // + 330 = 270 minutes and 10:00 device time becomes 14:30. getRawOffset excludes any
            // daylight-saving shift.
            serverCal.add(Calendar.MINUTE, -(serverTz.getRawOffset() / ONE_MINUTE) + serverTimezoneOfset);
            date = serverCal.getTime();

            Log.d("KP Punch: ", "SubmitTime Raw: " + date.toString());
            Log.d("KP Punch: ", "SubmitTime: " + DateTimeHelper.ISO_FORMAT_TYPE_2.format(date));
            Log.d("KP Punch: ", "SubmitTime Timezone: " + serverTz.getRawOffset() / ONE_MINUTE);

            jBodyRoot.put("SubmitTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(date));
        } catch (Exception e) {
            Log.e("SubmitTime Exception", e.getMessage());
        }
        // Posts the punch even if the try failed, using whatever body was built by then. Like
        // ApplyRegularization, it passes 0 as the second argument.
        callMethod(METHOD_INSERT_GEO_PUNCH, 0,
                new JsonRequestContent(jBodyRoot),
                true, new RequestCompletedListenerWrapper(context, new RequestListener<AttendanceFieldPunch>() {
                    @Override
                    public void onSuccess(String successMessage, AttendanceFieldPunch response) {
                        // Success reaches the caller as status 200 with the AttendanceFieldPunch
                        // the wrapper produced. The first argument is 0 in both branches.
                        listener.onRequestCompleted(0, 200, response, new Header[0]);
                    }

                    @Override
                    public void onError(String errorMessage, int errorCode) {
                        // On failure the error message takes the place of the response object, so
                        // callers must check the status code before casting it.
                        listener.onRequestCompleted(0, errorCode, errorMessage, new Header[0]);
                        CrystalLog.e("InsertGeoPunch Response", "Failed To Sync Punch: " + errorMessage);
                    }
                }));
    }

    /**
     * Sync user's punch and time-log data
     */
    protected void syncMyAttendanceDataNow(Context context) {
        // Both callbacks are empty, so the caller gets no signal when the sync finishes or fails.
        ManualSync manualSync = new ManualSync(context) {
            @Override
            protected void syncFailed() {
            }

            @Override
            protected void syncCompleted() {
            }
        };

        List<SyncTask> syncTasks = new ArrayList<>();
        AttendanceDataService dataService = new AttendanceDataService(context);
        // Runs a single task built from AttendanceDataService's own-data sync helper.
        syncTasks.add(dataService.getMySyncHelper().getSyncTask(context, manualSync, false));
        manualSync.start(syncTasks);
    }

    /**
     * Sends an empty JSON object as the body, so the request carries no parameters of its own.
     */
    public void GetVirtualPunchSetting(RequestCompletedListener listener) {
        callMethod(METHOD_VIRTUAL_PUNCH_SETTING, 1,
                new JsonRequestContent(new JSONObject()),
                true, listener);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }
}
