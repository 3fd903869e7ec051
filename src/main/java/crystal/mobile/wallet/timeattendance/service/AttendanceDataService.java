/*
 * Serves attendance records for the user, for subordinates and for HR lookups, answering from
 * local SQLite tables when the requested dates lie inside the window a sync helper reports as
 * cached, and otherwise fetching from the web service. Each window lookup first checks a "clear
 * data date" kept in default SharedPreferences. Once that date has passed, rows older than the
 * default from-date are deleted, the window start moves to that date, and the clear date is reset
 * via DateTimeHelper.getTodayDate(7). Server callbacks store rows, widen the window edge they
 * touch, reset the clear date and then call the caller's listener. The remaining methods read
 * validation groupings, dashboard rows and menu rights straight from the tables.
 */
package crystal.mobile.wallet.timeattendance.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import crystal.mobile.wallet.beans.ApiMenuModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiMyTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.beans.ApiSubAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ApiSubTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.beans.ApiValidationGrouping;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.sync.SubAttendanceDataSyncHelper;
import crystal.mobile.wallet.timeattendance.web.AttendanceDataWebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Holds only the Context; every getter below builds a fresh table helper, sync helper or web
 * service on each call, so the instance caches no table or window state between calls.
 */
public class AttendanceDataService {

    public static final String TAG = "AttendanceDataService";
    /**
     * Used for every table, preference, sync helper and web service lookup in this class.
     */
    private Context context;

    public AttendanceDataService(Context context) {
        this.context = context;
    }

    /**
     * Static, so it can reach the whole WalletDatabase dataset without an instance.
     */
    public static DataSetHelper<WalletDatabase> getHelper(Context context) {
        return DataSetHelper.createDataSet(context, WalletDatabase.class);
    }

    /**
     * Each table accessor asks DataSetHelper for a WalletDatabase table on every call; the row
     * class passed in selects the table.
     */
    public TableHelper<ApiMyTimeAttendanceData> getApiMyAttendanceDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiMyTimeAttendanceData.class);
    }

    public TableHelper<ApiValidationGrouping> getApiValidationGroupingDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiValidationGrouping.class);
    }

    public TableHelper<ApiSubTimeAttendanceData> getSubAttendanceDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiSubTimeAttendanceData.class);
    }

    public TableHelper<ApiSubAttendanceEventEntry> getSubEventEntryAttendanceDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiSubAttendanceEventEntry.class);
    }

    public TableHelper<ApiAttendanceEventType> getSubEventTypeAttendanceDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiAttendanceEventType.class);
    }

    /**
     * Reads from the same sync helper that getMyDataInRange uses for its cached window.
     */
    public Date getMyLastSync() {
        return getMySyncHelper().getLastSync();
    }

    public Date getValidationGroupingLastSync() {
        return getValidationGroupingSyncHelper().getLastSync();

    }

    /**
     * A new helper is built per call and keyed by the employee id, so each subordinate has a
     * separate last-sync value.
     */
    public Date getSubordinateLastSync(int employeeId) {
        SubAttendanceDataSyncHelper syncHelper = getSubAttendanceSyncHelper(employeeId);
        return syncHelper.getLastSync();
    }

    public AttendanceDataWebService getWebService() {
        return new AttendanceDataWebService(context);
    }

    /**
     * Stored as epoch milliseconds; a missing key yields 0, that is Date(0), which
     * getMyDataInRange treats as "never set".
     */
    public Date getMyClearDataDate() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long timeMillis = preferences.getLong("SyncApiMyAttendanceData_ClearDataDate", 0);
        return new Date(timeMillis);
    }

    /**
     * commit() writes synchronously, so the value is saved before this method returns.
     */
    public void setMyClearDataDate(Date date) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong("SyncApiMyAttendanceData_ClearDataDate", date.getTime()).commit();
    }

    /**
     * One key serves all subordinates, not one key per employee.
     */
    public Date getSubClearDataDate() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long timeMillis = preferences.getLong("SyncSubordinatesAttendanceData_ClearDataDate", 0);
        return new Date(timeMillis);
    }

    public void setSubClearDataDate(Date date) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong("SyncSubordinatesAttendanceData_ClearDataDate", date.getTime()).commit();
    }

    /**
     * The cast is unchecked; if SyncHelper returns another subtype, a ClassCastException surfaces
     * at the caller's first use as a FromToDateSyncHelper.
     */
    public FromToDateSyncHelper<ApiMyTimeAttendanceData> getMySyncHelper() {
        return (FromToDateSyncHelper<ApiMyTimeAttendanceData>) SyncHelper.getSyncHelper(context, ApiMyTimeAttendanceData.class);
    }

    public SyncHelper<ApiValidationGrouping> getValidationGroupingSyncHelper() {
        return SyncHelper.getSyncHelper(context, ApiValidationGrouping.class);
    }

    public SubAttendanceDataSyncHelper getSubAttendanceSyncHelper(int employeeId) {
        return new SubAttendanceDataSyncHelper(context, employeeId);
    }

    /**
     * Returns true when cached rows were delivered, in which case the listener has already run,
     * and false when a server request was started and the listener runs later. A request that
     * extends past the window on either side fetches the whole range, e.g. window 1–31 Mar and
     * request 25 Feb–10 Mar goes to the server.
     */
    public boolean getMyDataInRange(final Date fromDate, final Date toDate, RequestListener<List<ITimeAttendance>> listener) {
        final FromToDateSyncHelper<ApiMyTimeAttendanceData> helper = getMySyncHelper();
        final TableHelper<ApiMyTimeAttendanceData> table = getApiMyAttendanceDatabase();
        boolean dataExist = true;
        // Without this, a value of 0 is before today, so the check below would prune on the very
        // first use.
        if (getMyClearDataDate().getTime() == 0) {
            resetMyClearDataDate();
        }
        if (fromDate.before(helper.getFromDate()) || toDate.after(helper.getToDate())) {
            dataExist = false;
            getMyDataFromServer(fromDate, toDate, listener, helper, table);
        } else {
            Date clearDate = getMyClearDataDate();

            // Prunes only after the stored clear date has passed; the reset below then defers the
            // next prune until the new date passes.
            if (clearDate.before(DateTimeHelper.getTodayDate())) {
                Date minDate = ApiMyTimeAttendanceData.getDefaultFromDate();
                // Deletes only when the default start is later than the requested start, so the
                // rows removed lie outside this request; moving the window start to minDate sends
                // later requests before it to the server.
                if (minDate.before(fromDate)) {
                    table.delete(null, "AttendanceDate < ?", new String[]{Long.toString(minDate.getTime())});
                    FromToDateSyncHelper<ApiMyTimeAttendanceData> syncHelper = getMySyncHelper();
                    syncHelper.setFromDate(minDate);
                }
                resetMyClearDataDate();
            }
            // Both bounds are inclusive and compared as millisecond numbers, the same encoding
            // used by the delete above.
            List<ApiMyTimeAttendanceData> data=table.getList("AttendanceDate >= ? AND AttendanceDate <= ?", new String[]{Long.toString(fromDate.getTime()), Long.toString(toDate.getTime())}, null, null);
            // The cast through List<?> re-types the same list without copying it.
            listener.onSuccess("", (List<ITimeAttendance>) (List<?>) data);
        }
        return dataExist;
    }

    public void resetMyClearDataDate() {
        Date date = DateTimeHelper.getTodayDate(7);
        setMyClearDataDate(date);
    }

    public void resetSubClearDataDate() {
        Date date = DateTimeHelper.getTodayDate(7);
        setSubClearDataDate(date);
    }

    /**
     * Saves the response only where the fetched range reaches the cached window at the edge it
     * extends, so the window stays contiguous; a disjoint range is returned to the listener but
     * neither stored nor added to the window.
     */
    public void getMyDataFromServer(final Date fromDate, final Date toDate, final RequestListener<List<ITimeAttendance>> listener, final FromToDateSyncHelper<ApiMyTimeAttendanceData> helper, final TableHelper<ApiMyTimeAttendanceData> table) {
        getWebService().GetApiMyAttendanceData(fromDate, toDate, new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String requestId, SyncResponse response) {

                List<ApiMyTimeAttendanceData> data = (ArrayList<ApiMyTimeAttendanceData>) response.getData();
                Calendar c = Calendar.getInstance();
                c.setTime(toDate);
                c.add(Calendar.DATE, 1);
                Date helperFromDate = helper.getFromDate();
                Date currentToDate = c.getTime();
                // Lower edge: toDate plus one day must not fall before the window start, and
                // fromDate must be earlier than it. For a window starting 10 Mar, a request for
                // 1–9 Mar gives 10 Mar, not before, so rows are saved and the start becomes 1 Mar;
                // 1–5 Mar gives 6 Mar and nothing is saved.
                if (!currentToDate.before(helper.getFromDate()) && fromDate.before(helperFromDate)) {
                    SQLiteDatabase db = null;
                    try {
                        db = table.getWritableDatabase();
                        for (ApiMyTimeAttendanceData item : data) {
                            table.insertOrUpdate(db, item);
                        }
                        // Runs only after every row is inserted; an exception skips it, leaving
                        // the window at its old start.
                        helper.setFromDate(fromDate);
                    } catch (Exception e) {
                        Log.e("MyAttendanceData", "Error saving", e);
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }
                }
                // Upper edge mirrors the lower one: fromDate plus one day must not be after the
                // window end, and toDate must be later than it. The same Calendar is reused.
                c.setTime(fromDate);
                c.add(Calendar.DATE, 1);
                Date helperToDate = helper.getToDate();
                // A request that spans the window on both sides passes both checks, so the same
                // rows go through insertOrUpdate twice.
                if (!c.getTime().after(helperToDate) && toDate.after(helperToDate)) {
                    SQLiteDatabase db = null;
                    try {
                        db = table.getWritableDatabase();
                        for (ApiMyTimeAttendanceData item : data) {
                            table.insertOrUpdate(db, item);
                        }
                        helper.setToDate(toDate);
                    } catch (Exception e) {
                        Log.e("MyAttendanceData", "Error saving", e);
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }
                }
                // Runs after every successful response, even when neither edge matched and nothing
                // was saved.
                resetMyClearDataDate();
                // The listener receives the full response whether or not it was stored.
                listener.onSuccess("", (List<ITimeAttendance>) (List<?>) data);

            }

            @Override
            public void onError(String requestId, int statusCode) {
                // On error nothing is stored, the window and the clear date stay unchanged, and
                // the status is forwarded as is.
                listener.onError(requestId, statusCode);
            }
        }));
    }

    /**
     * Same flow as getMyDataInRange, but the window is per employee while the clear date is one
     * shared preference, so a reset here also defers pruning for every other employee.
     */
    public boolean getSubordinateDataInRange(final int employeeId, final Date fromDate, final Date toDate, final RequestListener<List<ITimeAttendance>> listener) {

        final FromToDateSyncHelper<ApiSubTimeAttendanceData> helper = getSubAttendanceSyncHelper(employeeId);
        final TableHelper<ApiSubTimeAttendanceData> table = getSubAttendanceDatabase();
        boolean dataExist = true;

        if (getSubClearDataDate().getTime() == 0) {
            resetSubClearDataDate();
        }
        if (fromDate.before(helper.getFromDate()) || toDate.after(helper.getToDate())) {
            dataExist = false;
            getSubordinateDataFromServer(employeeId, fromDate, toDate, listener, helper, table);
        } else {
            Date clearDate = getSubClearDataDate();
            if (clearDate.before(DateTimeHelper.getTodayDate())) {
                Date minDate = ApiSubTimeAttendanceData.getDefaultFromDate();
                if (minDate.before(fromDate)) {
                    // This delete filters by AssociateId, so it prunes old rows of this employee
                    // only, matching the window start that is moved.
                    table.delete(null, "AttendanceDate < ? AND AssociateId = ?", new String[]{Long.toString(minDate.getTime()), Integer.toString(employeeId)});
                    // Moves only this employee's window start, matching the AssociateId-scoped
                    // delete.
                    helper.setFromDate(minDate);
                }
                resetSubClearDataDate();
            }
            // The AssociateId filter keeps results from the shared table scoped to this employee.
            List<ApiSubTimeAttendanceData> data = table.getList("(AttendanceDate >= ? AND AttendanceDate <= ?) AND AssociateId = ?", new String[]{Long.toString(fromDate.getTime()), Long.toString(toDate.getTime()), Integer.toString(employeeId)}, null, null);
            listener.onSuccess("", (List<ITimeAttendance>) (List<?>) data);
        }
        return dataExist;
    }

    public void getSubordinateDataFromServer(final int employeeId, final Date fromDate, final Date toDate, final RequestListener<List<ITimeAttendance>> listener, final FromToDateSyncHelper<ApiSubTimeAttendanceData> helper, final TableHelper<ApiSubTimeAttendanceData> table) {
        getWebService().GetApiSubAttendanceData(employeeId, fromDate, toDate, new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String requestId, SyncResponse response) {

                List<ApiSubTimeAttendanceData> tempData = (ArrayList<ApiSubTimeAttendanceData>) response.getData();
                Calendar c = Calendar.getInstance();
                c.setTime(toDate);
                c.add(Calendar.DATE, 1);
                Date helperFromDate = helper.getFromDate();
                Date currentToDate = c.getTime();
                // Same edge rules as getMyDataFromServer, applied to this employee's window.
                if (!currentToDate.before(helper.getFromDate()) && fromDate.before(helperFromDate)) {
                    SQLiteDatabase db = null;
                    try {
                        db = table.getWritableDatabase();
                        for (ApiSubTimeAttendanceData item : tempData) {
                            table.insertOrUpdate(db, item);
                        }
                        helper.setFromDate(fromDate);
                    } catch (Exception e) {
                        Log.e("Sub-AggregateDate", "Error saving", e);
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }
                }
                c.setTime(fromDate);
                c.add(Calendar.DATE, 1);
                Date helperToDate = helper.getToDate();
                if (!c.getTime().after(helperToDate) && toDate.after(helperToDate)) {
                    SQLiteDatabase db = null;
                    try {
                        db = table.getWritableDatabase();
                        for (ApiSubTimeAttendanceData item : tempData) {
                            table.insertOrUpdate(db, item);
                        }
                        helper.setToDate(toDate);
                    } catch (Exception e) {
                        Log.e("Sub-AggregateDate", "Error saving", e);
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }
                }
                resetSubClearDataDate();
                // Every row in the response is saved above, whatever its AssociateId, but only
                // rows whose AssociateId equals employeeId reach the listener.
                List<ApiSubTimeAttendanceData> returnData = new ArrayList<>();
                for (ApiSubTimeAttendanceData item : tempData) {
                    if (item.getAssociateId() == employeeId)
                        returnData.add(item);
                }
                listener.onSuccess("", (List<ITimeAttendance>) (List<?>) returnData);
            }

            @Override
            public void onError(String requestId, int statusCode) {
                listener.onError(requestId, statusCode);
            }
        }));
    }

    /**
     * No cache is consulted; it always fetches and always returns true, although the listener runs
     * later, unlike the true result of the other range methods.
     */
    public boolean getHRDataInRange(int employeeId, Date fromDate, Date toDate, final RequestListener<List<ITimeAttendance>> listener) {
        getHRDataFromServer(employeeId, fromDate, toDate, listener);
        return true;
    }

    public void getHRDataFromServer(int employeeId, final Date fromDate, final Date toDate, final RequestListener<List<ITimeAttendance>> listener) {
        getWebService().GetApiAssociateData(employeeId, fromDate, toDate, new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String requestId, SyncResponse response) {
                Calendar c = Calendar.getInstance();
                c.setTime(toDate);
                c.add(Calendar.DATE, 1);
                // Response rows are copied one by one into a new list for the listener; nothing is
                // written to any table.
                List<ITimeAttendance> data = (ArrayList<ITimeAttendance>) response.getData();
                List<ITimeAttendance> returnData = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    returnData.add(data.get(i));
                }
                listener.onSuccess("", returnData);
            }

            @Override
            public void onError(String requestId, int statusCode) {
                listener.onError(requestId, statusCode);
            }
        }));
    }

    /**
     * Reads one day of all subordinates' rows from the local table, using the date part in
     * milliseconds. It always returns false, although the listener has already been called by
     * then.
     */
    public boolean getSubordinatesAttendanceList(Date date, RequestListener<List<ApiSubTimeAttendanceData>> listener) {
        TableHelper<ApiSubTimeAttendanceData> table = getSubAttendanceDatabase();
        List<ApiSubTimeAttendanceData> data = table.getList("attendanceDate = ?", new String[]{String.valueOf(DateTimeHelper.getDatePart(date).getTime())}, null, null);
        listener.onSuccess("", data);
        return false;
    }

    /**
     * Any exception is only logged, and then the listener receives neither onSuccess nor onError.
     */
    public void getValidationGroupingData(RequestListener<List<ApiValidationGrouping>> listener) {
        SQLiteDatabase db = null;
        try {
            db = getApiValidationGroupingDatabase().getReadableDatabase();
            List<ApiValidationGrouping> data = getApiValidationGroupingDatabase().getList(null, null, null, null);
            listener.onSuccess("", data);
        } catch (Exception e) {
            CrystalLog.e("ValidationGrouping Data", e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * If the lookup throws, the default-constructed object created here is returned instead.
     */
    public ApiValidationGrouping getValidationGrouping(String groupingId) {
        ApiValidationGrouping data = new ApiValidationGrouping();
        try {
            data = getApiValidationGroupingDatabase().getItem(null, "ValidationGroupingId = ?", new String[]{groupingId}, null);
        } catch (Exception e) {
            CrystalLog.e("ValidationGrouping", e.getMessage());
        }
        return data;
    }

    /**
     * Returns up to three working-day rows: the latest before today, today's, and the earliest
     * after today. Working means not a holiday, unswiped or week-off day, and not on leave in both
     * halves. The UNION drops duplicate rows and does not sort the combined result.
     */
    public List<ApiMyTimeAttendanceData> getMyAttendanceForDashboard() {
        SQLiteDatabase sqLiteDatabase = null;
        List<ApiMyTimeAttendanceData> results = new ArrayList<>();
        TableHelper<ApiMyTimeAttendanceData> table = getApiMyAttendanceDatabase();
        Date currentDate = DateTimeHelper.getTodayDate();

        try {
            sqLiteDatabase = table.getReadableDatabase();
            String query = "SELECT * FROM (Select * from AttendanceMyData where AttendanceDate < " + currentDate.getTime() + " AND IsHoliday = 0 AND IsUnSwipe=0 AND IsWeekOff = 0 AND (isLeaveFH = 0 OR isLeaveSH = 0) order by AttendanceDate desc limit 1) " +
                    " union " +
                    " SELECT * FROM (Select * from AttendanceMyData where AttendanceDate = " + currentDate.getTime() + " AND IsHoliday = 0 AND IsUnSwipe=0 AND IsWeekOff = 0 AND (isLeaveFH = 0 OR isLeaveSH = 0) limit 1) " +
                    " union " +
                    " SELECT * FROM (Select * from AttendanceMyData where AttendanceDate > " + currentDate.getTime() + " AND IsHoliday = 0 AND IsUnSwipe=0 AND IsWeekOff = 0 AND (isLeaveFH = 0 OR isLeaveSH = 0) order by AttendanceDate limit 1); ";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            while (cursor.moveToNext()) {
                results.add(table.createObject(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            CrystalLog.e(TAG, "DashboardItem Error: ", e);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return results;
    }

    /**
     * Today's rows sorted by FirstInPunch ascending are reduced to the first row per AssociateId,
     * so each subordinate appears once, with the earliest first punch. If an exception occurs
     * after getList, the unfiltered list is returned.
     */
    public List<ApiSubTimeAttendanceData> getSubAttendanceForDashboard() {
        SQLiteDatabase sqLiteDatabase = null;
        List<ApiSubTimeAttendanceData> results = new ArrayList<>();
        TableHelper<ApiSubTimeAttendanceData> table = getSubAttendanceDatabase();
        Date currentDate = DateTimeHelper.getTodayDate();

        try {
            sqLiteDatabase = table.getReadableDatabase();
            results = table.getList(sqLiteDatabase, " AttendanceDate = " + currentDate.getTime(), null, "FirstInPunch ASC", null);
            List<ApiSubTimeAttendanceData> filterResults = new ArrayList<>();
            TreeSet<Integer> filterDataTreeSet = new TreeSet<>();
            for (ApiSubTimeAttendanceData data : results) {
                if (!filterDataTreeSet.contains(data.getAssociateId())) {
                    filterResults.add(data);
                    filterDataTreeSet.add(data.getAssociateId());
                }
            }
            return filterResults;
        } catch (Exception e) {
            CrystalLog.e(TAG, "DashboardItem Error: ", e);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return results;
    }

    public List<ApiSubAttendanceEventEntry> getSubAttendanceEventEntryForDashboard() {
        Log.e("Att_dash","Att_dash getSubAttendanceEventEntryForDashboard called ");
        List<ApiSubAttendanceEventEntry> results = new ArrayList<>();
        TableHelper<ApiSubAttendanceEventEntry> table = getSubEventEntryAttendanceDatabase();
        Date currentDate = DateTimeHelper.getTodayDate();

        try {
            // AND binds tighter than OR, so this matches events spanning today (ToDate >= today
            // AND FromDate <= today) or any event whose FromDateTime is today or later.
            results = table.getList("ToDate >= ? AND FromDate <= ? OR FromDateTime >= ?", new String[]{Long.toString(currentDate.getTime()), Long.toString(currentDate.getTime()), Long.toString(currentDate.getTime())}, null, null);
        } catch (Exception e) {
            CrystalLog.e(TAG, "DashboardItem Error: ", e);
        }
        return results;
    }

    /**
     * Runs one query per entry; a repeated event type id queries again and overwrites the same
     * key. An exception stops the loop and returns the map built so far.
     */
    public HashMap<String,List<ApiAttendanceEventType>> getSubAttendanceEventTypeForDashboard(List<ApiSubAttendanceEventEntry> subAttEventType) {
        Log.e("Att_dash","Att_dash getSubAttendanceEventEntryForDashboard subAttEventType size "+subAttEventType.size());
        List<ApiAttendanceEventType> results = new ArrayList<>();
        HashMap<String,List<ApiAttendanceEventType>> eventTypeMap=new HashMap<>();
        TableHelper<ApiAttendanceEventType> table = getSubEventTypeAttendanceDatabase();

        try {
            for (ApiSubAttendanceEventEntry event : subAttEventType) {
                results = table.getList("EventTypeId = ? ", new String[]{event.getEventTypeId()}, null, null);
                eventTypeMap.put(event.getEventTypeId(),results);
            }
        } catch (Exception e) {
            CrystalLog.e(TAG, "DashboardItem Error: ", e);
        }
        return eventTypeMap;
    }

    /**
     * Only the first matching menu row is checked; no row or any failure yields false, and the
     * dataset helper is closed in every case.
     */
    public boolean hasMenuRights(UUID menuId, String accessRightName) {
        boolean hasRight = false;
        DataSetHelper<WalletDatabase> helper = null;
        try {

            helper = WalletDatabase.getHelper(context);
            TableHelper<ApiMenuModel> table = helper.getTableHelper(ApiMenuModel.class);
            // The id is placed in quotes inside the where clause; UUID.toString yields only hex
            // digits and hyphens.
            List<ApiMenuModel> result = table.getList("Id= '" + menuId.toString() + "'", null, null, null);
            if (result != null && result.size() > 0)
                hasRight = result.get(0).isRightExists(accessRightName);
        } catch (Exception ex) {
            CrystalLog.e(TAG, "Error fetching Menu Rights from db: " + ex);
        } finally {
            if (helper != null)
                helper.close();
        }
        return hasRight;
    }
}
