/*
 * Serves an employee's attendance time logs, geo punches, field-punch approvals and virtual punch
 * reminder settings, using local tables from WalletDatabase and the attendance web services. Own
 * time logs come from a local table whose earliest covered day is kept by a FromToDateSyncHelper.
 * Requests that start earlier go to the server, and the results are merged into the table. A
 * clear-data date in shared preferences moves forward a week at a time and triggers pruning of old
 * rows once it passes. Geo punches are posted directly, while approval decisions are queued
 * through BackgroundPost. Virtual punch settings are refreshed from the server at most every six
 * hours, and each setting row gets a daily repeating alarm.
 */
package crystal.mobile.wallet.timeattendance.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.VirtualPunchSettings;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.BackgroundPost;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.FieldPunchCompletedListener;
import crystal.mobile.wallet.core.web.RequestCompletedListener;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.core.web.WebService;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceMyTimeLog;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.beans.IAttendanceTimeLog;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiMyFieldPunchApproval;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiSubFieldPunchApproval;
import crystal.mobile.wallet.timeattendance.web.AttendanceFieldPunchWebService;
import crystal.mobile.wallet.timeattendance.web.AttendanceTimeLogWebService;
import crystal.mobile.wallet.virtualpunch.VirtualPunchNotifyReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds only a Context. Every table helper, sync helper and web service is fetched
 * fresh on each call rather than kept in a field.
 */
public class AttendanceTimeLogService {

    private Context context;
    private ProgressDialog progressDialog;

    /**
     * Milliseconds in one minute, used to turn a TimeZone raw offset into minutes; for example, an
     * offset of 19,800,000 ms divided by 60,000 gives 330.
     */
    public static final int ONE_MINUTE = 1000 * 60;

    public AttendanceTimeLogService(Context ctx) {
        this.context = ctx;
    }

    // region WebService

    public AttendanceTimeLogWebService getWebService() {
        // A new web service object is built for every request.
        return new AttendanceTimeLogWebService(context);
    }

    // endregion WebService

    // region Dates
    public Date getClearDataDate() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The date is stored as epoch milliseconds. When the key is absent the result is Date(0),
        // which getDataInRange treats as "never scheduled".
        return new Date(preferences.getLong("SyncMyTimeLog_ClearDataDate", 0));

    }

    public void setClearDataDate(Date date) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so the new date is visible to the next read at once.
        preferences.edit().putLong("SyncMyTimeLog_ClearDataDate", date.getTime()).commit();

    }

    public Date getLastSync() {

        return getSyncHelper().getLastSync();

    }

    public TableHelper<ApiAttendanceMyTimeLog> getDatabase() {
        return DataSetHelper.getTableHelper(context,
                WalletDatabase.class, ApiAttendanceMyTimeLog.class);
    }
    public TableHelper<ApiMyFieldPunchApproval> getApprovalDatabase() {
        return DataSetHelper.getTableHelper(context,
                WalletDatabase.class, ApiMyFieldPunchApproval.class);
    }

    @SuppressWarnings("unchecked")
    public FromToDateSyncHelper<ApiAttendanceMyTimeLog> getSyncHelper() {

        // The cast assumes SyncHelper hands back a FromToDateSyncHelper for
        // ApiAttendanceMyTimeLog. Its from-date marks the earliest day the local table is known to
        // cover.
        return (FromToDateSyncHelper<ApiAttendanceMyTimeLog>) SyncHelper.getSyncHelper(context,
                ApiAttendanceMyTimeLog.class);

    }

    public boolean getMyDataInRange(final Date fromDate, final Date toDate,
                                    RequestListener<List<IAttendanceTimeLog>> listener) {
        // The id -1 selects the current user's own logs and the cached path.
        return getDataInRange(-1, fromDate, toDate, listener);
    }

    /**
     * The return value tells how the listener is reached: true means a server request was started
     * and the listener fires later, false means the listener has already been called from the
     * local table before this returns.
     */
    public boolean getDataInRange(int associateId, final Date fromDate, final Date toDate, RequestListener<List<IAttendanceTimeLog>> listener) {
        final FromToDateSyncHelper<ApiAttendanceMyTimeLog> mSyncHelper = getSyncHelper();
        final TableHelper<ApiAttendanceMyTimeLog> database = getDatabase();

        // On the first call the cleanup date is set a week ahead, because Date(0) would otherwise
        // count as overdue and trigger a cleanup right away.
        if (getClearDataDate().getTime() == 0) {
            resetClearDataDate();
        }

        // A positive associate id bypasses the local cache entirely; only the -1 path reads or writes
        // the table.
        if (associateId > 0) {
            getTimeLogDataFromServer(associateId, fromDate, toDate, listener);

            return true;

        }
        // The table only covers days from the sync helper's from-date onward. For example, if the
        // cache starts on 1 March and a range starting 15 February is asked for, the whole range
        // is fetched from the server and merged.
        if (fromDate.before(mSyncHelper.getFromDate())) {
            getDataFromServer(fromDate, toDate, listener, mSyncHelper, database);

            return true;

        } else {

            // Cleanup runs only once the scheduled clear date has passed.
            if (getClearDataDate().before(DateTimeHelper.getTodayDate())) {


                Date defaultDate = ApiAttendanceMyTimeLog.getDefaultFromDate();
                // Rows older than the default from-date are deleted only when the requested range
                // starts after that date, so the rows about to be read stay in place. The cache
                // start then moves forward to match; otherwise the cleanup is just rescheduled.
                if (defaultDate.before(fromDate)) {
                    database.delete(null, "InOutDateTime < ?", new String[]{Long.toString(defaultDate.getTime())});
                    // set date to defaultDate
                    getSyncHelper().setFromDate(defaultDate);
                } else {
                    resetClearDataDate();
                }
            }

            // Times are stored as epoch milliseconds. Both bounds are inclusive, and rows come
            // back in ascending time order.
            List<ApiAttendanceMyTimeLog> myTimeLog = database.getList("InOutDateTime >= ? AND InOutDateTime <= ?",
                    new String[]{Long.toString(fromDate.getTime()), Long.toString(toDate.getTime())}, "InOutDateTime asc", null);

            // The raw cast hands the cached rows over as IAttendanceTimeLog items, and the
            // listener is called synchronously.
            listener.onSuccess("", (List) myTimeLog);
        }

        return false;
    }

    public void resetClearDataDate() {
        // schedule the next cleanup in 7 days
        setClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    public void getDataFromServer(final Date fromDate, final Date toDate,
                                  final RequestListener<List<IAttendanceTimeLog>> listener, final FromToDateSyncHelper<ApiAttendanceMyTimeLog> syncHelper,
                                  final TableHelper<ApiAttendanceMyTimeLog> database) {

        AttendanceTimeLogWebService svc = getWebService();
        // The -1 id fetches the current user's own logs, the same ones the local table caches.
        svc.GetTimeLog(-1, fromDate, toDate, new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String serviceUrl, SyncResponse object) {
                ArrayList<Object> objList = (ArrayList<Object>) object.getData();

                // save to database
                Calendar endDateCal = Calendar.getInstance();
                endDateCal.setTime(toDate);
                endDateCal.add(Calendar.DAY_OF_MONTH, 1);
                // Rows are stored only if the fetched range, plus one day, reaches the cached
                // start, so the from-date moves back only when no gap is left. For example, with
                // the cache starting 10 March, a fetch for 1–8 March gives 9 March, which is
                // before the start, so nothing is saved. A fetch for 1–9 March gives 10 March, so
                // the rows are saved and the start becomes 1 March.
                if (!endDateCal.getTime().before(syncHelper.getFromDate())) {

                    SQLiteDatabase newDb = null;
                    try {
                        newDb = database.getWritableDatabase();
                        for (Object obj : objList) {
                            ApiAttendanceMyTimeLog log = (ApiAttendanceMyTimeLog) obj;
                            // insertOrUpdate lets fetched rows that overlap cached ones replace
                            // them instead of duplicating them.
                            database.insertOrUpdate(newDb, log);
                        }
                        // The cache start moves back only after every row is written. An exception
                        // part-way through leaves it where it was.
                        syncHelper.setFromDate(fromDate);
                    } catch (Exception e) {

                        // A save failure is only logged, and the fetched list is still delivered
                        // to the listener below.
                        Log.e("MyTimeLogFragment", "Error saving", e);

                    } finally {
                        if (newDb != null)
                            newDb.close();
                    }
                }

                // Every successful server fetch pushes the next cleanup a week ahead.
                resetClearDataDate();
                listener.onSuccess("", (List) objList);
            }

            @Override
            public void onError(String serviceUrl, int errorCode) {
                listener.onError(serviceUrl, errorCode);
            }
        }));

    }

    /**
     * Fetches another associate's logs straight from the server and never touches the local table
     * or the sync helper.
     */
    public void getTimeLogDataFromServer(int associateId, final Date fromDate, final Date toDate,
                                         final RequestListener<List<IAttendanceTimeLog>> listener) {

        AttendanceTimeLogWebService svc = getWebService();
        svc.GetTimeLog(associateId, fromDate, toDate, new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String serviceUrl, SyncResponse object) {
                ArrayList<Object> objList = (ArrayList<Object>) object.getData();
                listener.onSuccess("", (List) objList);
            }

            @Override
            public void onError(String serviceUrl, int errorCode) {
                listener.onError(serviceUrl, errorCode);
            }
        }));

    }

    /**
     * Works the same way as getTimeLogDataFromServer but calls the HR endpoint. It returns true to
     * mean the result arrives asynchronously.
     */
    public boolean getHRTimeLogDataFromServer(int employeeId, final Date fromDate, final Date toDate,
                                              final RequestListener<List<IAttendanceTimeLog>> listener) {

        AttendanceTimeLogWebService svc = getWebService();
        svc.GetHRTimeLog(employeeId, fromDate, toDate, new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String serviceUrl, SyncResponse object) {
                ArrayList<Object> objList = (ArrayList<Object>) object.getData();
                listener.onSuccess("", (List) objList);
            }

            @Override
            public void onError(String serviceUrl, int errorCode) {
                listener.onError(serviceUrl, errorCode);
            }
        }));
        return true;
    }


    // endregion Dates


    public void createNotificationAlarm(Context context, String displayName, Date time, int id){
        // Hour and minute come from the slot time, with seconds and millis cleared. A time that
        // has already passed today moves to tomorrow, and the alarm then repeats daily.
        Calendar cal = Calendar.getInstance();
        // The hour and minute come from Date's getters, which read the time in the device's
        // default time zone.
        cal.set(Calendar.HOUR_OF_DAY, time.getHours());
        cal.set(Calendar.MINUTE, time.getMinutes());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent i = new Intent(context, VirtualPunchNotifyReceiver.class);
        // The receiver gets the setting's row id and display name as the ID and TITLE extras.
        i.putExtra("ID", id);
        i.putExtra("TITLE", displayName);
        // Extras are not part of PendingIntent matching, so the row id is the request code: each
        // slot has its own alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires against wall-clock time and wakes the device, repeating every
        // INTERVAL_DAY from the first trigger.
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
    }


    public void removeNotification(Context context, long timeId) {
        NotificationManager notificationMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the row id narrowed to int, the same narrowing used for the alarm
        // request codes elsewhere.
        notificationMgr.cancel((int) timeId);
    }


    /**
     * Insert failures are logged and swallowed, so a caller inserting many rows carries on past a
     * bad one.
     */
    public void insertGeoPunch(final TableHelper<ApiAttendanceMyTimeLog> database, SQLiteDatabase newDb, ApiAttendanceMyTimeLog log) {
        try {
            database.insert(newDb, log);
        } catch (Exception e) {

            Log.e("MyTimeLogFragment", "Error saving", e);

        }
    }


    public void submitGeoPunch(Date punchTime, String type, double latitude, double longitude, double accuracy,
                               String address, String providerName, String shiftTypeId,
                               String subLocality, String locality, String subAdminArea, String adminArea, String postalCode,
                               String country, String route, String punchRemarks, Boolean isApprovalRequired, final FieldPunchCompletedListener listener) {

        // Null means "follow the module setting"; an explicit true or false from the caller
        // overrides it.
        if (isApprovalRequired == null) {
            isApprovalRequired = isMobileModuleSettingEnabled("Mobile_FiledPunch_OLMS_GeoPunchApprovalRequired");
        }
        CrystalLog.v("isApprovalRequired", String.valueOf(isApprovalRequired));

        try {


            JSONObject json = new JSONObject();
            Calendar cal = Calendar.getInstance();
            // The offset comes from the device's current zone, and getRawOffset leaves out
            // daylight saving. The server therefore receives the standard offset in minutes, for
            // example 330 for +05:30.
            TimeZone tz = cal.getTimeZone();
            Log.d("KP Punch: ", "PunchTime: " + DateTimeHelper.ISO_FORMAT_TYPE_2.format(punchTime));
            Log.d("KP Punch: ", "PunchTime Timezone: " + tz.getRawOffset() / ONE_MINUTE);
            json.put("InOutDateTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(punchTime));
            json.put("TimeZone", tz.getRawOffset() / ONE_MINUTE);
            json.put("InOut", type);
            json.put("Latitude", latitude);
            json.put("Longitude", longitude);
            json.put("Accuracy", accuracy);
            json.put("Address", address);
            json.put("Provider", providerName);
            json.put("SubLocality", subLocality);
            json.put("Locality", locality);
            json.put("SubAdminArea", subAdminArea);
            json.put("AdminArea", adminArea);
            json.put("PostalCode", postalCode);
            json.put("Country", country);
            json.put("Route", route);
            json.put("Remarks", punchRemarks);
            json.put("Online", true);
            json.put("EntryType", "00EE2658-4F7B-4A9D-B110-812B3D26D830");

            // One random UUID is sent to the server as GeoAttendanceLogId, used as the local
            // approval row's id, and passed back through the listener, so a response can be
            // matched to its approval row.
            UUID id = UUID.randomUUID();
            final String GeoAttendanceLogId = id.toString();
            json.put("GeoAttendanceLogId", GeoAttendanceLogId);
            // The approval row is written locally with status 0 before the request is sent, so it
            // already appears among the pending entries returned by getMyFieldPunchApprovals.
            if (isApprovalRequired) {
                ApiMyFieldPunchApproval approval = new ApiMyFieldPunchApproval();
                approval.setId(id.toString());
                approval.setStatus(0);
                approval.setInOutDateTime(punchTime);
                approval.setLatitude(latitude);
                approval.setLongitude(longitude);
                // Any punch type other than "O" is recorded as "I" on the approval row.
                if (type.equals("O")) {
                    approval.setInOut("O");
                } else {
                    approval.setInOut("I");
                }
                approval.setAddress(address);
                approval.setRemarks(punchRemarks);
                WalletDatabase.getHelper(context).getTableHelper(ApiMyFieldPunchApproval.class).insert(null, approval);

            }


            String data = WebService.serializeWebServiceObject(json);

            AttendanceTimeLogWebService svc = getWebService();
            svc.InsertGeoPunch(data, new RequestCompletedListener() {
                @Override
                public void onRequestCompleted(int id, int statusCode, Object response, Header[] headers) {
                    // The generated log id is passed as an extra first argument so the caller
                    // knows which punch this response belongs to.
                    listener.onRequestCompleted(GeoAttendanceLogId, id, statusCode, response, headers);

                }
            });

        } catch (JSONException px) {
            // If building the JSON fails, the request is never sent and the listener is never
            // called.
            Log.e("SubmitAttendancePunch", "error", px);
        }

    }

    public void submitWifiPunch(Date punchTime, String type, String punchRemarks) {

    }

    /**
     * Looks up a setting by name within one fixed module id. The result is true only when the
     * first matching row's value is "TRUE" in any letter case; no match gives false.
     */
    private boolean isMobileModuleSettingEnabled(String name) {
        List<ApiModuleSettingModel> mSettingList;
        TableHelper<ApiModuleSettingModel> tmpModuleSettingModule = DataSetHelper.getTableHelper(context,
                WalletDatabase.class, ApiModuleSettingModel.class);

        mSettingList = tmpModuleSettingModule.getList(
                "Name = ? AND ModuleId = ?",
                new String[]{
                        name,
                        "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e"
                }
                , null, null);
        if (mSettingList.size() > 0) {
            if (mSettingList.get(0).getName().equalsIgnoreCase(name)) {
                return "TRUE".equalsIgnoreCase(mSettingList.get(0).getValue());
            }
        }
        return false;
    }

    public List<ApiSubFieldPunchApproval> getSubFieldPunchApprovals() {

        List<ApiSubFieldPunchApproval> myApprovalList;
        try {
            TableHelper<ApiSubFieldPunchApproval> table = DataSetHelper.getTableHelper(context,
                    WalletDatabase.class, ApiSubFieldPunchApproval.class);

            // Only rows with status 0 or 100 are returned.
            myApprovalList = table.getList(
                    "Status = 0 OR Status = 100"
                    , null, "InOutDateTime ASC", "300");
            // The list ends up in ascending InOutDateTime order. A row with a null time makes
            // compare throw, and the catch below then returns an empty list.
            Collections.sort(myApprovalList, new Comparator<ApiSubFieldPunchApproval>() {
                @Override
                public int compare(ApiSubFieldPunchApproval fieldPunchApproval, ApiSubFieldPunchApproval t1) {
                    return fieldPunchApproval.getInOutDateTime().compareTo(t1.getInOutDateTime());
                }
            });


        }   catch (Exception e) {

         // Any failure yields an empty list, never null.
         return new ArrayList<>();

        }

        return myApprovalList;
    }

    public List<ApiMyFieldPunchApproval> getMyFieldPunchApprovals() {

        List<ApiMyFieldPunchApproval> myApprovalList;
        try {
            TableHelper<ApiMyFieldPunchApproval> table = DataSetHelper.getTableHelper(context,
                    WalletDatabase.class, ApiMyFieldPunchApproval.class);

            // Covers statuses 0, 100, 99 and 1000, which includes the status-0 rows written by
            // submitGeoPunch.
            myApprovalList = table.getList(
                    "Status = 0 OR Status = 100 OR Status = 99 OR Status = 1000"
                    , null, "InOutDateTime desc", "300");
            // The comparator leaves the list ascending by InOutDateTime, whatever order the query
            // returned.
            Collections.sort(myApprovalList, new Comparator<ApiMyFieldPunchApproval>() {
                @Override
                public int compare(ApiMyFieldPunchApproval fieldPunchApproval, ApiMyFieldPunchApproval t1) {
                    return fieldPunchApproval.getInOutDateTime().compareTo(t1.getInOutDateTime());
                }
            });


        }   catch (Exception e) {

            return new ArrayList<>();

        }

        return myApprovalList;
    }

    /**
     * Builds a body shaped as {"Events":[{"Id","Status","ApprovalRemarks"}]} for one approval and
     * queues it with BackgroundPost, keyed by "FieldPunch-Approval-" plus the approval id.
     */
    public boolean FieldPunchApproval (ApiSubFieldPunchApproval result, EventRequestStatusEnum requestAction, String notes){
        JSONObject request = new JSONObject();
        JSONArray approvalArray = new JSONArray();
            try {

                request.put("Id", result.getId());
                request.put("Status", requestAction.getStatus());
                request.put("ApprovalRemarks", notes);
                approvalArray.put(request);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        try {

            // The post is handed to BackgroundPost rather than sent through a listener, so this
            // method does not wait for a server reply.
            BackgroundPost.submitPost(context, AttendanceFieldPunchWebService.class, "Index", "FieldPunch-Approval-"+result.getId(),
                    new JSONObject().put("Events", approvalArray));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The local row is updated first and the decision is queued afterwards. The result is true
     * when neither step throws.
     */
    public boolean updateSubFieldPunchApprovalAndSubmit(ApiSubFieldPunchApproval approval, EventRequestStatusEnum reqAction ) {
        TableHelper<ApiSubFieldPunchApproval> approvalTable = DataSetHelper.getTableHelper(context,
                WalletDatabase.class, ApiSubFieldPunchApproval.class);

        try {

            //update locally
            final SQLiteDatabase db = approvalTable.getWritableDatabase();
            approvalTable.update(db, approval);

            ApiSubFieldPunchApproval statusApproval = approvalTable.getItem(db, "Status = ?", new String[] {String.valueOf(reqAction.getStatus())}, null);

            Log.e("Status", String.valueOf(reqAction.getStatus()));
            //submit
           FieldPunchApproval(approval, reqAction, approval.getRemarks());
            return true;

        }   catch (Exception e) {
            Log.e("Time Log Exception", e.getMessage());
            return false;
        }
    }


    /**
     * Preference key holding the epoch milliseconds of the last successful settings download.
     */
    public static final String VIRTUAL_PUNCH_SETTING_SyncDate = "VIRTUAL_PUNCH_SETTING_SyncDate";

    /**
     * Cached settings, ordered by FromTime, are delivered at once, or an error with code 200 if
     * none are cached. A server refresh may then start, but its result does not reach this
     * listener, so callers see the new rows on a later call.
     */
    public void getVirtualPunchSetting(final RequestListener<List<VirtualPunchSettings>> requestListener) {

        final TableHelper<VirtualPunchSettings> database = DataSetHelper.getTableHelper(context,
                WalletDatabase.class, VirtualPunchSettings.class);

        List<VirtualPunchSettings> punchSettingsList = database.getList(null, null, "FromTime", null);
        if (punchSettingsList.size() > 0)
            requestListener.onSuccess("", punchSettingsList);
        else
            requestListener.onError("Virtual punch setting is empty.", 200);

        // Six hours is 21,600,000 ms. For example, with the last sync at 08:00 and the time now
        // 15:00, seven hours have passed and a refresh runs. A missing key reads as 0, so the
        // first call always refreshes.
        long millSec = 1000 * 60 * 60 * 6;     // 6hr

        long tempSyncDate = PreferenceManager.getDefaultSharedPreferences(context).getLong(VIRTUAL_PUNCH_SETTING_SyncDate, 0);

        long today = System.currentTimeMillis();

        long diffMilli = today - tempSyncDate;
        if (diffMilli > millSec) {
            updateVirtualPunchSettingFromServer();
        }

    }

    public void updateVirtualPunchSettingFromServer(){

        TableHelper<ApiModuleSettingModel> tmpModuleSettingModule =
                DataSetHelper.getTableHelper(context,WalletDatabase.class, ApiModuleSettingModel.class);

        List<ApiModuleSettingModel> punchSettingsList = tmpModuleSettingModule.getList(
                "Name IN ( \"Mobile_FieldPunch_OLMS_VirtualPunchTimingSettings\" )"
                , null, null, null);

        // The download happens only when exactly one setting row with that name exists and its
        // value is "TRUE" in any letter case.
        boolean hasSetting = (punchSettingsList != null && punchSettingsList.size() == 1) ? "TRUE".equalsIgnoreCase(punchSettingsList.get(0).getValue()) : false;

        if (hasSetting) {
            getWebService().GetVirtualPunchSetting(new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(String serviceUrl, SyncResponse object) {
                    ArrayList<Object> objList = (ArrayList<Object>) object.getData();

                    // save to database
                    if (objList.size() > 0) {


                        TableHelper<VirtualPunchSettings> database = DataSetHelper.getTableHelper(context,
                                WalletDatabase.class, VirtualPunchSettings.class);

                        // continue to process data
                        SQLiteDatabase newDb = null;
                        try {
                            // The old rows are read before the delete so their notifications and
                            // alarms can be cancelled and their LastPunched values carried over.
                            List<VirtualPunchSettings> lastPunchList = database.getList(null, null, null, null);
                            for (VirtualPunchSettings lastPunchSettings : lastPunchList) {
                                removeNotification(context, lastPunchSettings.get_id());
                                // Each slot's alarm is keyed by its row id, which the new rows do not reuse.
                                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, lastPunchSettings.get_id(), new Intent(context, VirtualPunchNotifyReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
                            }

                            newDb = database.getWritableDatabase();

                            // remove all setting
                            newDb.delete("VirtualPunchSettings", null, null);
                            for (Object obj : objList) {

                                VirtualPunchSettings log = (VirtualPunchSettings) obj;
                                UUID logId = log.getSettingId();
                                // New rows are matched to old ones by SettingId, keeping
                                // LastPunched across the replacement.
                                for (VirtualPunchSettings oldPunchLog : lastPunchList) {
                                    if (oldPunchLog.getSettingId().equals(logId)) {
                                        log.setLastPunched(oldPunchLog.getLastPunched());
                                        break;
                                    }
                                }



                                database.insertOrUpdate(newDb, log);

                            }

                            // The sync time is recorded only after every row is stored. An earlier
                            // failure leaves the old time, so a later call retries.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(VIRTUAL_PUNCH_SETTING_SyncDate, System.currentTimeMillis()).apply();

                            // The rows are read back so each alarm is keyed by the id stored in
                            // the table.
                            List<VirtualPunchSettings> punchSettingsList = database.getList(null, null, null, null);

                            for (VirtualPunchSettings result : punchSettingsList){
                                createNotificationAlarm(context,result.getDisplayName(), result.getFromTime(), result.get_id());
                            }

                        } catch (Exception e) {

                            Log.e("MyTimeLogFragment", "Error saving VirtualPunchSettings", e);

                        } finally {
                            if (newDb != null)
                                newDb.close();
                        }
                    }

                }

                @Override
                public void onError(String serviceUrl, int errorCode) {
                }
            }));
        }

    }
}
