/*
 * Serves time-log and geo-punch data to callers by combining a local database cache, dates kept in
 * default shared preferences, and the OLMS time-log web service. Range reads go to getDataInRange,
 * which answers from the local ApiMyTimeLog table when the range lies inside the cached window and
 * otherwise fetches from the server, merging results into the cache and widening the window. A
 * stored clear date decides when rows older than ApiMyTimeLog's default from date are pruned.
 * Virtual punch settings are refreshed from the server at most every six hours, replacing the
 * table and rescheduling one daily alarm per row. Geo punches and approvals are queued through
 * BackgroundPost, and approval lists are read from local tables, at most 300 rows each.
 */
package crystal.mobile.wallet.olms.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import crystal.mobile.wallet.core.sync.BackgroundPost;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.olms.beans.ApiMyTimeLog;
import crystal.mobile.wallet.olms.beans.ITimeLog;
import crystal.mobile.wallet.olms.web.OLMSApiTimeLogWebService;
import crystal.mobile.wallet.virtualpunch.ApiSubTimeLogGeoApprovalModel;
import crystal.mobile.wallet.virtualpunch.ApiTimeLogApprovalModel;
import crystal.mobile.wallet.virtualpunch.VirtualPunchNotifyReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeLogService {

    /**
     * Preference key holding the epoch millis of the last successful virtual punch settings
     * download; three readers compare it with the current time to decide whether six hours have
     * passed.
     */
    public static final String VIRTUAL_PUNCH_SETTING_SyncDate = "VIRTUAL_PUNCH_SETTING_SyncDate";

    /**
     * Used for preferences, database table helpers, the web service and the alarm and notification
     * system services.
     */
    private Context context;

    public TimeLogService(Context context) {
        this.context = context;
    }

    /**
     * Builds a new web service object on each call; nothing is cached between requests.
     */
    public OLMSApiTimeLogWebService getWebService() {
        return new OLMSApiTimeLogWebService(context);
    }

    /**
     * When the key was never written the default 0 yields the epoch, which getDataInRange treats
     * as unset.
     */
    public Date getClearDataDate() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return new Date(pref.getLong("SyncMyTimeLog_ClearDataDate", 0));
    }

    public void setClearDataDate(Date value) {
        // commit writes synchronously, so the new date is visible to the next read on any thread.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("SyncMyTimeLog_ClearDataDate", value.getTime()).commit();
    }

    public Date getLastSync() {
        return getSyncHelper().getLastSync();
    }

    public TableHelper<ApiMyTimeLog> getDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiMyTimeLog.class);
    }

    /**
     * The unchecked cast assumes SyncHelper hands back a FromToDateSyncHelper for ApiMyTimeLog;
     * any other type would throw ClassCastException here.
     */
    public FromToDateSyncHelper<ApiMyTimeLog> getSyncHelper() {
        return (FromToDateSyncHelper<ApiMyTimeLog>)SyncHelper.getSyncHelper(context, ApiMyTimeLog.class);
    }

    public boolean getMyDataInRange(Date fromDate, Date toDate, final RequestListener<List<ITimeLog>> listener) {
        // A limit of -1 skips the limited server path and uses the cache-or-full-fetch logic.
        return getDataInRange(-1, fromDate, toDate, listener);
    }

    /**
     * Returns true when the result will come later through the listener from a server call, and
     * false when the listener has already been called synchronously with local rows. The checks
     * run in order: positive limit, range before the cached window, then pruning before the local
     * read.
     */
    public boolean getDataInRange(int limit, final Date localFromDate, final Date toDate, final RequestListener<List<ITimeLog>> listener) {
        final FromToDateSyncHelper<ApiMyTimeLog> syncHelper = getSyncHelper();
        final TableHelper<ApiMyTimeLog> database = getDatabase();
        // An epoch clear date would always be before today and prune on the very first read, so it
        // is initialised first.
        if (getClearDataDate().getTime() == 0)
            resetClearDataDate();

        if (limit > 0) {
            // Limited results bypass the cache entirely: nothing is saved and the sync window is
            // left unchanged.
            getTimeLogDataFromServer(limit, localFromDate, toDate, listener);
            return true;
        } // Positive limit - get data from server

        // The sync helper's from date is the earliest instant the local table covers; anything
        // earlier must come from the server.
        if (localFromDate.before(syncHelper.getFromDate())) {
            getDataFromServer(localFromDate, toDate, listener, syncHelper, database);
            return true;
        } // Range starts before the synced range - get data from server
        else if (getClearDataDate().before(DateTimeHelper.getTodayDate())) {
            Date clearDataDate = ApiMyTimeLog.getDefaultFromDate();
            // Pruning is only allowed when the default from date is before the requested start, so
            // no row the caller asked for is deleted; otherwise the clear date is simply pushed
            // out again.
            if (clearDataDate.before(localFromDate)) {
                // InOutDateTime is compared against epoch millis, the same form used by the range
                // query below.
                database.delete(null, "InOutDateTime < ?", new String[]{Long.toString(clearDataDate.getTime())});
                // Moving the window start forward makes later requests before this date go to the
                // server instead of finding a gap in the table.
                getSyncHelper().setFromDate(clearDataDate);
            } else {
                resetClearDataDate();
            }
        }  // Clear date passed - drop local data older than the default from date

        // Both bounds are inclusive; the raw List cast lets ApiMyTimeLog rows be delivered as
        // ITimeLog.
        listener.onSuccess("", (List) database.getList(
                "InOutDateTime >= ? AND InOutDateTime <= ?",
                new String[]{Long.toString(localFromDate.getTime()), Long.toString(toDate.getTime())}, null, null));
        return false;
    }

    public void resetClearDataDate() {
        // Called after every full server fetch and whenever pruning has to be postponed.
        Date date = DateTimeHelper.getTodayDate(7);
        setClearDataDate(date);
    }

    /**
     * Fetches the whole range with no limit, stores it in the table, widens the cached window and
     * passes the server's list on.
     */
    public void getDataFromServer(
            final Date localFromDate, final Date toDate,
            final RequestListener<List<ITimeLog>> listener,
            final FromToDateSyncHelper<ApiMyTimeLog> syncHelper, final TableHelper<ApiMyTimeLog> table) {
        getWebService().GetTimeLog(-1, localFromDate, toDate,
                new RequestCompletedListenerWrapper<SyncResponse>(context, new RequestListener<SyncResponse>() {
                    @Override
                    public void onSuccess(String message, SyncResponse response) {

                        List<ApiMyTimeLog> timeLogs = (ArrayList<ApiMyTimeLog>) response.getData();
                        Calendar calLastDate = Calendar.getInstance();
                        calLastDate.setTime(toDate);
                        // lastDate is toDate plus one day, so a fetched range that ends the day
                        // before the cached window still counts as touching it.
                        calLastDate.add(Calendar.DATE, 1);

                        Date lastDate = calLastDate.getTime();
                        // Saving only when the new range touches or overlaps the window keeps the
                        // cache contiguous. Example: window starts Mar 10; a request for Feb 1 to
                        // Mar 9 gives lastDate Mar 10, not before Mar 10, so rows are saved and
                        // the window starts Feb 1. A request for Feb 1 to Feb 20 gives Feb 21,
                        // which is before Mar 10, so nothing is saved.
                        if (!lastDate.before(syncHelper.getFromDate())) {
                            SQLiteDatabase db = null;
                            try {
                                db = table.getWritableDatabase();
                                for (ApiMyTimeLog item : timeLogs)
                                    table.insertOrUpdate(db, item);
                                // The window moves only after every row is inserted; if an insert
                                // throws, the window stays as it was.
                                syncHelper.setFromDate(localFromDate);
                            } catch (Exception ex) {
                                Log.e("MyTimeLogFragment", "Error saving", ex);
                            } finally {
                                if (db != null)
                                    db.close();
                            }
                        }
                        // Whether or not saving happened or failed, the clear date is reset and
                        // the caller receives the server's list rather than a re-read of the
                        // table.
                        resetClearDataDate();
                        listener.onSuccess("", (List) timeLogs);
                    }

                    @Override
                    public void onError(String message, int code) {
                        listener.onError(message, code);
                    }
                }));
    }

    /**
     * Answers from the local table ordered by FromTime, calling onError with code 200 when it is
     * empty, and afterwards may start an asynchronous refresh; the refreshed rows reach callers
     * only on a later call.
     */
    public void getVirtualPunchSetting(RequestListener<List<VirtualPunchSettings>> listener) {
        TableHelper<VirtualPunchSettings> table = DataSetHelper.getTableHelper(context, WalletDatabase.class, VirtualPunchSettings.class);
        List<VirtualPunchSettings> virtualPunchSettingsList = table.getList(null, null, "FromTime", null);
        if (virtualPunchSettingsList.size() > 0) {
            listener.onSuccess("", virtualPunchSettingsList);
        } else {
            listener.onError("Virtual punch setting is empty.", 200);
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long SyncDate = sharedPreferences.getLong(VIRTUAL_PUNCH_SETTING_SyncDate, 0L);
        // Six hours is 21,600,000 ms, which fits in an int. A never-synced key of 0 makes the
        // difference the whole current time, so a refresh always starts.
        boolean sync = System.currentTimeMillis() - SyncDate > (1000 * 60 * 60) * 6;
        if (sync) {
            updateVirtualPunchSettingFromServer();
        }
    }

    /**
     * Does nothing unless exactly one module setting row with this name exists and its value is
     * TRUE in any case; zero or duplicate rows skip the request.
     */
    public void updateVirtualPunchSettingFromServer() {
        boolean   sync =false;
        TableHelper<ApiModuleSettingModel> tableHelper1 = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiModuleSettingModel.class);
        List<ApiModuleSettingModel> settingList = tableHelper1.getList("Name IN ( \"Mobile_FieldPunch_OLMS_VirtualPunchTimingSettings\" )", null, null, null);
       if (settingList != null && settingList.size() == 1) {
           sync = "TRUE".equalsIgnoreCase(settingList.get(0).getValue());
        }
        if (sync) {
            getWebService().GetVirtualPunchSetting(
                    new RequestCompletedListenerWrapper<SyncResponse>(context, new RequestListener<SyncResponse>() {
                        @Override
                        public void onSuccess(String message, SyncResponse response) {

                            final List<VirtualPunchSettings> virtualPunchSettings = (ArrayList<VirtualPunchSettings>) response.getData();
                            // An empty server list leaves the table and alarms untouched and does
                            // not record a sync time, so the next check retries.
                            if (virtualPunchSettings.size() > 0) {
                                TableHelper<VirtualPunchSettings> table = DataSetHelper.getTableHelper(context, WalletDatabase.class, VirtualPunchSettings.class);
                                SQLiteDatabase db = null;
                                try {

                                    // The old rows are read before the delete because they are
                                    // needed both to cancel their alarms and to carry LastPunched
                                    // over.
                                    List<VirtualPunchSettings> avalibleVPSettings = table.getList(null, null, null, null);

                                    for (VirtualPunchSettings avalibleVPS : avalibleVPSettings) {
                                        // Notification ids are the row ids; the cancel below
                                        // builds a PendingIntent with the same request code and
                                        // receiver as createNotificationAlarm, and extras do not
                                        // affect that match.
                                        removeNotification(context, avalibleVPS.get_id());
                                        // Each slot's alarm is keyed by its row id, which the new rows do not reuse.
                                        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, avalibleVPS.get_id(), new Intent(context, VirtualPunchNotifyReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
                                    }
                                    db = table.getWritableDatabase();
                                    // Every old row is removed, so settings the server no longer
                                    // sends lose their rows along with their alarms.
                                    db.delete("VirtualPunchSettings", null, null);
                                    for (VirtualPunchSettings item : virtualPunchSettings) {
                                        UUID uuid = item.getSettingId();
                                        // The first old row with the same SettingId supplies
                                        // LastPunched; new settings with no match keep the value
                                        // the server sent.
                                        for (VirtualPunchSettings avalibleVPS : avalibleVPSettings) {
                                            if (avalibleVPS.getSettingId().equals(uuid)) {
                                                item.setLastPunched(avalibleVPS.getLastPunched());
                                                break;
                                            }
                                        }
                                        table.insertOrUpdate(db, item);
                                    }
                                    // Recorded only after all inserts succeed; an exception
                                    // earlier leaves the old sync time, so the next check retries.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(VIRTUAL_PUNCH_SETTING_SyncDate, System.currentTimeMillis()).apply();
                                    // Rows are read back from the table so the alarms use the ids
                                    // as stored.
                                    List<VirtualPunchSettings> allSettingList = table.getList(null, null, null, null);

                                    for (VirtualPunchSettings vps : allSettingList) {
                                        createNotificationAlarm(context, vps.getDisplayName(), vps.getFromTime(), vps.get_id());
                                    }

                                } catch (Exception ex) {
                                    Log.e("MyTimeLogFragment", "Error saving VirtualPunchSettings", ex);
                                } finally {
                                    if (db != null)
                                        db.close();
                                }
                            }
                        }

                        @Override
                        public void onError(String message, int code) {
                        }
                    }));
        }
    }

    /**
     * Only the hour and minute of time are used. The date is today's, or tomorrow's if that time
     * has already passed today, and the seconds are whatever the current time holds.
     */
    public void createNotificationAlarm(Context context, String title, Date time, int location_id) {
        Calendar updateTime = Calendar.getInstance();
        updateTime.set(Calendar.HOUR_OF_DAY, time.getHours());
        updateTime.set(Calendar.MINUTE, time.getMinutes());
        // Example: at 14:30 a FromTime of 09:00 has passed, so the first alarm is tomorrow at
        // 09:00; a time equal to now is also moved to tomorrow.
        if (updateTime.getTimeInMillis() <= System.currentTimeMillis())
            updateTime.add(Calendar.DATE, 1);
        Intent intent = new Intent(context, VirtualPunchNotifyReceiver.class);
        intent.putExtra("ID", location_id);
        intent.putExtra("TITLE", title);
        // The request code is the row id, so scheduling the same id again replaces the earlier
        // alarm, and FLAG_UPDATE_CURRENT swaps in the new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, location_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device, and the alarm repeats once a day from the first trigger.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
     public void removeNotification(Context context ,long id){
         NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         // The id is cast to int, so it must fit that range to match the notification that was
         // posted.
         notificationManager.cancel((int) id);
     }
    /**
     * Unlike getDataFromServer, nothing is written to the table and the sync window is untouched.
     */
    public void getTimeLogDataFromServer(int limit, final Date localFromDate, final Date toDate,
                                         final RequestListener<List<ITimeLog>> listener) {
        getWebService().GetTimeLog(limit, localFromDate, toDate,
                new RequestCompletedListenerWrapper<SyncResponse>(context, new RequestListener<SyncResponse>() {
                    @Override
                    public void onSuccess(String message, SyncResponse response) {
                        List<ITimeLog> result = (List<ITimeLog>) response.getData();
                        listener.onSuccess("", result);
                    }

                    @Override
                    public void onError(String message, int code) {
                        listener.onError(message, code);
                    }
                }));
    }

    /**
     * Always returns true because the result only ever arrives through the listener.
     */
    public boolean getHRTimeLogDataFromServer(int limit, final Date localFromDate, final Date toDate,
                                              final RequestListener<List<ITimeLog>> listener) {
        getWebService().GetHRTimeLog(limit, localFromDate, toDate,
                new RequestCompletedListenerWrapper<SyncResponse>(context, new RequestListener<SyncResponse>() {
                    @Override
                    public void onSuccess(String message, SyncResponse response) {
                        List<ITimeLog> result = (List<ITimeLog>) response.getData();
                        listener.onSuccess("", result);
                    }

                    @Override
                    public void onError(String message, int code) {
                        listener.onError(message, code);
                    }
                }));
        return true;
    }

    /**
     * Opens and closes its own connection; a failed insert is only logged, so the caller cannot
     * tell it failed.
     */
    public void insertWifiPunch(ApiMyTimeLog timeLog) {
        SQLiteDatabase db = null;
        try {
            TableHelper<ApiMyTimeLog> table = getDatabase();
            db = table.getWritableDatabase();
            table.insert(db, timeLog);
        } catch (Exception ex) {
            Log.e("MyTimeLogFragment", "Error saving", ex);
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * The caller owns db and must close it; failures are logged and swallowed.
     */
    public void insertGeoPunch(TableHelper<ApiMyTimeLog> table, SQLiteDatabase db, ApiMyTimeLog timeLog) {
        try {
            table.insert(db, timeLog);
        } catch (Exception ex) {
            Log.e("MyTimeLogFragment", "Error saving", ex);
        }
    }
    /**
     * Returns the task name used as the request id, or null when building the JSON fails.
     */
    public String submitGeoPunch(Date punchTime, String inOutValue, double lat, double lng, double acc,
                                 String address, String provider, String entryMethod, String subLocality,
                                 String locality, String subAdminArea, String adminArea, String postalCode,
                                 String country, String route,  String remarks,Boolean enabledByForeman) {

        // An explicit enabledByForeman wins; null falls back to the module setting stored locally.
        Boolean isForApproval = enabledByForeman == null ? isMobileModuleSettingEnabled("Mobile_FiledPunch_OLMS_GeoPunchApprovalRequired") : enabledByForeman;

        try {
            JSONObject data = new JSONObject();
            TimeZone tz = Calendar.getInstance().getTimeZone();
            Log.d("KP Punch: ", "PunchTime: "+DateTimeHelper.ISO_FORMAT_TYPE_2.format(punchTime));
            Log.d("KP Punch: ", "PunchTime Timezone: "+tz.getRawOffset()/60000);
            data.put("InOutDateTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(punchTime));
            // Raw offset in minutes, ignoring daylight saving; for UTC+5:30 it is 19,800,000 /
            // 60,000 = 330.
            data.put("TimeZone", tz.getRawOffset()/60000);
            data.put("InOut", inOutValue);
            data.put("Latitude", lat);
            data.put("Longitude", lng);
            data.put("Accuracy", acc);
            data.put("Address", address);
            data.put("Provider", provider);
            data.put("EntryMethod", entryMethod);
            data.put("SubLocality", subLocality);
            data.put("Locality", locality);
            data.put("SubAdminArea", subAdminArea);
            data.put("AdminArea", adminArea);
            data.put("PostalCode", postalCode);
            data.put("Country", country);
            data.put("Route", route);
            data.put("Remarks", remarks);
            // Two punches with the same entry method in the same millisecond would share this
            // name.
            String taskName = "geoPunch_" + entryMethod + "_" + punchTime.getTime();
            data.put("_RequestId", taskName);

            if (!isForApproval) {
                BackgroundPost.submitPost(context, OLMSApiTimeLogWebService.class, "InsertGeoPunch", taskName, data);
            } else {
                // This random id links the local approval record to the server request through
                // GeoPunchApprovalId.
                UUID id = UUID.randomUUID();
                ApiTimeLogApprovalModel apiTimeLogApprovalModel = new ApiTimeLogApprovalModel();
                apiTimeLogApprovalModel.setRecordId(id);
                // Status 0 is the value the approval lists below read as pending.
                apiTimeLogApprovalModel.setApprovalStatus(0);
                apiTimeLogApprovalModel.setInOutDateTime(punchTime);
                apiTimeLogApprovalModel.setLatitude(lat);
                apiTimeLogApprovalModel.setLongitude(lng);
                // Exactly "O" maps to 0; any other value, including lowercase "o", maps to 1.
                if (inOutValue.equals("O")) {
                    apiTimeLogApprovalModel.setInOut(0);
                } else {
                    apiTimeLogApprovalModel.setInOut(1);
                }
                apiTimeLogApprovalModel.setAccuracy(acc);
                apiTimeLogApprovalModel.setAddress(address);
                apiTimeLogApprovalModel.setRemarks(remarks);
                // The local record is written before the request is queued, so it appears in the
                // approval lists right away.
                WalletDatabase.getHelper(context).getTableHelper(ApiTimeLogApprovalModel.class).insert(null, apiTimeLogApprovalModel);
                data.put("GeoPunchApprovalId", id.toString());
                BackgroundPost.submitPost(context, OLMSApiTimeLogWebService.class, "InsertGeoPunchForApproval", taskName, data);
            }
            return taskName;
        } catch (JSONException ex) {
            Log.e("submitWifiPunch", "error", ex);
            return null;
        }
    }

    /**
     * Returns true only when the first row for this name under the fixed module id has the value
     * TRUE in any case; no rows gives false.
     */
    private boolean isMobileModuleSettingEnabled(String moduleName){
        boolean bool = false;
        TableHelper<ApiModuleSettingModel> tableHelper = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiModuleSettingModel.class);
        List<ApiModuleSettingModel> settingList = tableHelper.getList("Name = ? AND ModuleId = ?", new String[]{moduleName,
                "e4e5b55d-9734-4a01-9e93-534f94994e5d"}, null, null);

        if (settingList.size() > 0) {
            if (settingList.get(0).getName().equalsIgnoreCase(moduleName)) {
                bool = "TRUE".equalsIgnoreCase(settingList.get(0).getValue());
            }
        }
        return bool;
    }
    /**
     * Delivers up to 300 local approval records, newest first, or onError with code 200 when there
     * are none, and then runs the same six-hour settings check as getVirtualPunchSetting.
     */
    public void getMyTimeLogGeoApprovals(RequestListener<List<ApiTimeLogApprovalModel>> listener) {
        try {
            TableHelper<ApiTimeLogApprovalModel> tableHelper = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiTimeLogApprovalModel.class);
            List<ApiTimeLogApprovalModel> notificationsList = tableHelper.getList(null, null, "InOutDateTime desc", "300");
            if (notificationsList.size() > 0) {
                listener.onSuccess("", notificationsList);
            } else {
                listener.onError("No geo punch found.", 200);
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            long SyncDate = sharedPreferences.getLong(VIRTUAL_PUNCH_SETTING_SyncDate, 0L);
            boolean sync = System.currentTimeMillis() - SyncDate > (1000 * 60 * 60) * 6;
            if (sync) {
                updateVirtualPunchSettingFromServer();
            }
        } catch (Exception ex) {
            // Any exception, including one from the settings refresh, is reported as "Failed to
            // load" with code 200.
            listener.onError("Failed to load", 200);
        }
    }

    public void getSubTimeLogGeoForApprovals(RequestListener<List<ApiSubTimeLogGeoApprovalModel>> listener) {
        try {
            TableHelper<ApiSubTimeLogGeoApprovalModel> tableHelper = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiSubTimeLogGeoApprovalModel.class);
            // Only status 0 rows are read; the query keeps the 300 newest.
            List<ApiSubTimeLogGeoApprovalModel> geoPunchList = tableHelper.getList("ApprovalStatus == 0", null, "InOutDateTime desc", "300");
            Collections.sort(geoPunchList, new Comparator<ApiSubTimeLogGeoApprovalModel>() {
                @Override
                public int compare(ApiSubTimeLogGeoApprovalModel apiSubTimeLogGeoApprovalModel, ApiSubTimeLogGeoApprovalModel t1) {
                    // Arguments are swapped, giving newest first; a null InOutDateTime throws and
                    // is reported through the catch.
                    return t1.getInOutDateTime().compareTo(apiSubTimeLogGeoApprovalModel.getInOutDateTime());
                }
            });
            if (geoPunchList.size() > 0) {
                listener.onSuccess("", geoPunchList);
            } else {
                listener.onError("No pending geo punches for approval.", 200);
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            long SyncDate = sharedPreferences.getLong(VIRTUAL_PUNCH_SETTING_SyncDate, 0L);
            boolean sync = System.currentTimeMillis() - SyncDate > (1000 * 60 * 60) * 6;
            if (sync) {
                updateVirtualPunchSettingFromServer();
            }
        } catch (Exception ex) {
            listener.onError("Failed to load", 200);
        }
    }
   /**
    * Runs the same query but sorts ascending, so it returns the up to 300 newest pending rows
    * oldest first; any failure yields an empty list.
    */
   public List<ApiSubTimeLogGeoApprovalModel> getSubTimeLogGeoForApprovals (){
     try {
            TableHelper<ApiSubTimeLogGeoApprovalModel> tableHelper = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiSubTimeLogGeoApprovalModel.class);
            List<ApiSubTimeLogGeoApprovalModel> geoPunchList = tableHelper.getList("ApprovalStatus == 0", null, "InOutDateTime desc", "300");
            Collections.sort(geoPunchList, new Comparator<ApiSubTimeLogGeoApprovalModel>() {
                @Override
                public int compare(ApiSubTimeLogGeoApprovalModel apiSubTimeLogGeoApprovalModel, ApiSubTimeLogGeoApprovalModel t1) {
                    return apiSubTimeLogGeoApprovalModel.getInOutDateTime().compareTo(t1.getInOutDateTime());
                }
            });
            return  geoPunchList;

        } catch (Exception ex) {
            return  new ArrayList<>();
        }
    }
    /**
     * Reads statuses 0, 1 and -1, keeps the 300 newest, and returns them oldest first; any failure
     * yields an empty list.
     */
    public List<ApiTimeLogApprovalModel> getTimeLogGeoApprovals(){
        try {
            TableHelper<ApiTimeLogApprovalModel> tableHelper = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiTimeLogApprovalModel.class);
            List<ApiTimeLogApprovalModel> geoPunchList = tableHelper.getList("ApprovalStatus == 0 OR ApprovalStatus == 1 OR ApprovalStatus == -1", null, "InOutDateTime desc", "300");
            Collections.sort(geoPunchList, new Comparator<ApiTimeLogApprovalModel>() {
                @Override
                public int compare(ApiTimeLogApprovalModel apiTimeLogApprovalModel, ApiTimeLogApprovalModel t1) {
                    return apiTimeLogApprovalModel.getInOutDateTime().compareTo(t1.getInOutDateTime());
                }
            });
            return geoPunchList;

        } catch (Exception ex) {
            return  new ArrayList<>();
        }
    }
    /**
     * Queues a GeoPunchApprove post for the record; the task name comes from the record id, so
     * repeat decisions on one record share a name.
     */
    public boolean GeoPunchApproval(ApiSubTimeLogGeoApprovalModel apiSubTimeLogGeoApprovalModelModel,boolean accepted,String note){
        boolean bool = false;
        JSONObject data = new JSONObject();
        try {
            data.put("GeoPunchApprovalId", apiSubTimeLogGeoApprovalModelModel.getRecordId());
            data.put("Accepted", accepted);
            data.put("Remarks", note);
        } catch (JSONException e) {
            // A JSON failure is only logged and the post below still goes out with whatever fields
            // were put.
            e.printStackTrace();
        }
        try {
            String taskName = "geopunch-approval-" + apiSubTimeLogGeoApprovalModelModel.getRecordId().toString();
            BackgroundPost.submitPost(context, OLMSApiTimeLogWebService.class, "GeoPunchApprove", taskName, data);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return bool;
    }
    /**
     * Saves the model locally first and then queues the decision, with status 1 meaning accepted;
     * returns true only when both finish without an exception.
     */
    public boolean updateSubGeoPunchApprovalAndSubmit(ApiSubTimeLogGeoApprovalModel model ){
       boolean bool = false;
        TableHelper<ApiSubTimeLogGeoApprovalModel> tableHelper = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiSubTimeLogGeoApprovalModel.class);
        SQLiteDatabase db = null;
        try {
            db = tableHelper.getWritableDatabase();
            tableHelper.update(db, model);
            Log.e("Mode", String.valueOf(model.getApprovalStatus()));
            GeoPunchApproval(model,model.getApprovalStatus() == 1,model.getRejectRemark());
            bool = true;
        } catch (Exception ee) {
            Log.e("Exception", "Error submitting", ee);
        } finally {
            // The connection is closed whether or not the update or the queueing threw.
            if (db != null)
                db.close();
        }
        return bool;
    }

    public void submitWifiPunch(Date punchTime, String inOutValue, String entryMethod) {
    }
}
