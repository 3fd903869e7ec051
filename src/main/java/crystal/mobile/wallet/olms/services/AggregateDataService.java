/*
 * Serves per-day aggregate attendance data for three cases: the signed-in employee, a chosen
 * subordinate and any employee for HR. Data comes from a local SQLite cache backed by web-service
 * calls. For the first two cases, each *InRange method checks the requested dates against the
 * from/to span held by a sync helper. Inside that span it answers at once from the table. Outside
 * it, it asks the server, stores the rows only when they touch the cached span, and then widens
 * the span. A clear-data date kept in default shared preferences spaces out the pruning of rows
 * older than the default from-date. HR data is never cached, and the dashboard and menu-rights
 * lookups read the local tables directly.
 */
package crystal.mobile.wallet.olms.services;

import android.content.Context;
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
import crystal.mobile.wallet.olms.beans.ApiMyAggregateData;
import crystal.mobile.wallet.olms.beans.ApiSubAggregateData;
import crystal.mobile.wallet.olms.beans.CalendarSettingModel;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.sync.SubordinateAggregateDataSyncHelper;
import crystal.mobile.wallet.olms.web.OLMSApiAggregateDataWebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

public class AggregateDataService {
    public static final String TAG = "AggregateDataService";
    /**
     * Used for every table, sync-helper, preference and web-service lookup; each of these is
     * fetched on demand rather than held in a field.
     */
    private Context context;

    public AggregateDataService(Context context) {
        this.context = context;
    }

    public TableHelper<ApiMyAggregateData> getApiMyAggregateDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiMyAggregateData.class);
    }

    /**
     * Both tables live in WalletDatabase; the subordinate table holds rows for every subordinate,
     * told apart by its employeeId column.
     */
    public TableHelper<ApiSubAggregateData> getSubordinatesAggregateDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiSubAggregateData.class);
    }

    public Date getMyLastSync() {
        return getMySyncHelper().getLastSync();
    }

    public Date getSubordinateLastSync(int employeeId) {
        return getSubAggregateSyncHelper(employeeId).getLastSync();
    }

    public OLMSApiAggregateDataWebService getWebService() {
        return new OLMSApiAggregateDataWebService(context);
    }

    /**
     * Stored as epoch milliseconds; an unset key reads as 0, giving Date(0), which the *InRange
     * methods treat as never set.
     */
    public Date getMyClearDataDate() {
        return new Date(PreferenceManager.getDefaultSharedPreferences(context).getLong("SyncApiMyAggregateData_ClearDataDate", 0));
    }

    /**
     * commit() writes synchronously, so a following getMyClearDataDate already sees the new value.
     */
    public void setMyClearDataDate(Date clearDataDate) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("SyncApiMyAggregateData_ClearDataDate", clearDataDate.getTime()).commit();
    }

    /**
     * A single key covers all subordinates, so pruning triggered by one employee's request resets
     * the schedule for every subordinate.
     */
    public Date getSubClearDataDate() {
        return new Date(PreferenceManager.getDefaultSharedPreferences(context).getLong("SyncSubordinatesAggregateData_ClearDataDate", 0));
    }

    public void setSubClearDataDate(Date clearDataDate) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("SyncSubordinatesAggregateData_ClearDataDate", clearDataDate.getTime()).commit();
    }

    /**
     * The cast assumes the helper registered for ApiMyAggregateData is a FromToDateSyncHelper; any
     * other helper type throws ClassCastException here.
     */
    public FromToDateSyncHelper<ApiMyAggregateData> getMySyncHelper() {
        return (FromToDateSyncHelper<ApiMyAggregateData>) SyncHelper.getSyncHelper(context, ApiMyAggregateData.class);
    }

    public SyncHelper<CalendarSettingModel> getSync() {
        return SyncHelper.getSyncHelper(context, CalendarSettingModel.class);
    }

    /**
     * A new helper is built for each call and keyed by employee id, so each subordinate has a
     * cached span of its own.
     */
    public SubordinateAggregateDataSyncHelper getSubAggregateSyncHelper(int employeeId) {
        return new SubordinateAggregateDataSyncHelper(context, employeeId);
    }

    public static DataSetHelper<WalletDatabase> getHelper(Context context) {
        return DataSetHelper.createDataSet(context, WalletDatabase.class);
    }

    /**
     * Delivers the logged-in employee's aggregate data for the range from the local DB,
     * or requests it from the server when the range is not cached.
     *
     * @return true when a server request was started
     */
    public boolean getMyDataInRange(final Date fromdate,
                                    final Date toDate,
                                    RequestListener<List<IAggregateData>> requestListener) {
        FromToDateSyncHelper<ApiMyAggregateData> syncHelper = getMySyncHelper();
        final TableHelper<ApiMyAggregateData> table = getApiMyAggregateDatabase();

        // Seeds an unset clear date. Without this, Date(0) is before today and the first cache hit
        // would prune at once.
        if (getMyClearDataDate().getTime() == 0)
            resetMyClearDataDate();

        // Any part of the range outside the cached span sends the whole range to the server.
        // Example: with a cache of 1–31 March, a request for 25 March–5 April has a to-date after
        // 31 March. The server is asked for all twelve days and true is returned.
        if (fromdate.before(syncHelper.getFromDate()) || toDate.after(syncHelper.getToDate())) {
            getMyDataFromServer(fromdate, toDate, requestListener, syncHelper, table);
            return true;
        } else {
            // Pruning runs only on a cache hit and only once the stored clear date lies before
            // today. Old rows are deleted only if the default from-date is still before the
            // requested from-date, but the clear date is reset either way.
            if (getMyClearDataDate().before(DateTimeHelper.getTodayDate())) {
                Date earliestDate = ApiMyAggregateData.getDefaultFromDate();
                if (earliestDate.before(fromdate)) {
                    // drop data older than the default from-date
                    table.delete(null,
                            "date < ?",
                            new String[]{Long.toString(earliestDate.getTime())});
                    // Moves the span start up to the pruned boundary, so later requests for
                    // earlier days go to the server instead of reading deleted rows.
                    getMySyncHelper().setFromDate(earliestDate);
                }
                resetMyClearDataDate();
            }

            // Both bounds are inclusive and compared as epoch milliseconds. The listener is called
            // before this method returns, with the rows passed as IAggregateData through a raw
            // cast.
            requestListener.onSuccess("",
                    (List) table.getList("date >= ? AND date <= ?",
                            new String[]{Long.toString(fromdate.getTime()), Long.toString(toDate.getTime())}, null, null));
        }
        return false;
    }

    /**
     * Both clear dates are reset to DateTimeHelper.getTodayDate(7); pruning then waits until that
     * stored date falls before today.
     */
    public void resetMyClearDataDate() {
        setMyClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    public void resetSubClearDataDate() {
        setSubClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    /**
     * Fetches the logged-in employee's aggregate data from the server and caches it
     */
    public void getMyDataFromServer(final Date fromdate,
                                    final Date toDate,
                                    final RequestListener<List<IAggregateData>> requestListener,
                                    final FromToDateSyncHelper<ApiMyAggregateData> syncHelper,
                                    final TableHelper<ApiMyAggregateData> table) {
        // The callback stores rows only for the end of the request that touches or overlaps the
        // cached span, so the span stays one unbroken range. The full response is delivered to the
        // listener whether or not it was stored.
        RequestCompletedListenerWrapper<SyncResponse> listenerWrapper = new RequestCompletedListenerWrapper<SyncResponse>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String message, SyncResponse response) {
                // The cast needs getData to return an ArrayList; anything else throws
                // ClassCastException inside the callback.
                List<ApiMyAggregateData> result = (ArrayList<ApiMyAggregateData>) response.getData();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(toDate);
                calendar.add(Calendar.DATE, 1);
                SQLiteDatabase sqLiteDatabase = null;
                Date minDate = syncHelper.getFromDate();
                // Lower end: the request's to-date plus one day must not fall before the cached
                // from-date, and its from-date must be earlier than it. With the cache starting 1
                // April, 20–31 March qualifies, since 1 April is not before 1 April. A request for
                // 20–30 March does not qualify, so those rows are delivered but neither stored nor
                // added to the span.
                if (!calendar.getTime().before(syncHelper.getFromDate()) && fromdate.before(minDate)) {
                    try {
                        sqLiteDatabase = table.getWritableDatabase();
                        for (ApiMyAggregateData data : result) {
                            table.insertOrUpdate(sqLiteDatabase, data);
                        }
                        // The span is widened only after every insert succeeds. An exception skips
                        // this step and leaves any rows already written in place, with the span
                        // unchanged, so the same range goes to the server again next time.
                        syncHelper.setFromDate(fromdate);
                    } catch (Exception e) {
                        Log.e("MyAggregateDate", "Error saving", e);
                    } finally {
                        // Each write block opens and closes a writable database of its own.
                        if (sqLiteDatabase != null)
                            sqLiteDatabase.close();
                    }
                }

                Date maxDate = syncHelper.getToDate();
                calendar.setTime(maxDate);
                calendar.add(Calendar.DATE, 1);
                // Same rule for the upper end. From-date must not pass the cached to-date plus
                // one day. With the cache ending 31 March, 1–10 April qualifies and 2–10 April
                // does not. When both ends qualify, the same rows are written twice.
                if (!fromdate.after(calendar.getTime()) && toDate.after(maxDate)) {
                    try {
                        sqLiteDatabase = table.getWritableDatabase();
                        for (ApiMyAggregateData data : result) {
                            table.insertOrUpdate(sqLiteDatabase, data);
                        }
                        syncHelper.setToDate(toDate);
                    } catch (Exception e) {
                        Log.e("MyAggregateDate", "Error saving", e);
                    } finally {
                        if (sqLiteDatabase != null)
                            sqLiteDatabase.close();
                    }
                }
                // A successful fetch restarts the pruning schedule even when nothing was stored.
                resetMyClearDataDate();
                // Delivers the raw response list rather than re-reading the table, so the listener
                // gets rows for the whole requested range either way.
                requestListener.onSuccess("", (List) result);

            }

            @Override
            public void onError(String message, int errorCode) {
                // Errors pass straight to the caller's listener; nothing is stored, and the span
                // and clear date are left as they were.
                requestListener.onError(message, errorCode);
            }
        });
        OLMSApiAggregateDataWebService webService = getWebService();
        webService.GetApiMyAggregateData(fromdate, toDate, listenerWrapper);
    }

    /**
     * Delivers a particular employee's aggregate data for the range from the local DB,
     * or requests it from the server when the range is not cached.
     *
     * @return true when a server request was started
     */
    public boolean getSubordinateDataInRange(int employeeId,
                                             final Date fromdate,
                                             final Date toDate,
                                             RequestListener<List<IAggregateData>> requestListener) {

        // The span is per employee but the table is shared, so every read below filters on
        // employeeId.
        FromToDateSyncHelper<ApiSubAggregateData> syncHelper = getSubAggregateSyncHelper(employeeId);
        final TableHelper<ApiSubAggregateData> table = getSubordinatesAggregateDatabase();

        // Same seeding as for the employee's own data, but on the one key shared by all
        // subordinates.
        if (getSubClearDataDate().getTime() == 0)
            resetSubClearDataDate();

        // Same cache test as getMyDataInRange, against this employee's span only.
        if (fromdate.before(syncHelper.getFromDate()) || toDate.after(syncHelper.getToDate())) {
            getSubordinateDataFromServer(employeeId, fromdate, toDate, requestListener, syncHelper, table);
            return true;
        } else {

            if (getSubClearDataDate().before(DateTimeHelper.getTodayDate())) {
                Date earliestDate = ApiSubAggregateData.getDefaultFromDate();
                // The delete spans all subordinates' rows in the shared table; only this
                // employee's span start is moved.
                if (earliestDate.before(fromdate)) {
                    // drop data older than the default from-date
                    table.delete(null,
                            "date < ?",
                            new String[]{Long.toString(earliestDate.getTime())});
                    syncHelper.setFromDate(earliestDate);
                }
                resetSubClearDataDate();
            }

            // Adds the employeeId filter because the table holds every subordinate's rows.
            requestListener.onSuccess("",
                    (List) table.getList("(date >= ? AND date <= ?) AND employeeId=?",
                            new String[]{Long.toString(fromdate.getTime()), Long.toString(toDate.getTime()),Integer.toString(employeeId)}, null, null));
        }
        return false;
    }

    /**
     * Fetches a particular employee's aggregate data from the server and caches it
     */
    public void getSubordinateDataFromServer(final int employeeId,
                                             final Date fromdate,
                                             final Date toDate,
                                             final RequestListener<List<IAggregateData>> requestListener,
                                             final FromToDateSyncHelper<ApiSubAggregateData> syncHelper,
                                             final TableHelper<ApiSubAggregateData> table) {
        // Storing and span updates follow the same two end rules as getMyDataFromServer, applied
        // to this employee's helper.
        RequestCompletedListenerWrapper<SyncResponse> listenerWrapper = new RequestCompletedListenerWrapper<SyncResponse>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String message, SyncResponse response) {
                List<ApiSubAggregateData> result = (ArrayList<ApiSubAggregateData>) response.getData();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(toDate);
                calendar.add(Calendar.DATE, 1);
                SQLiteDatabase sqLiteDatabase = null;
                Date minDate = syncHelper.getFromDate();
                if (!calendar.getTime().before(syncHelper.getFromDate()) && fromdate.before(minDate)) {
                    try {
                        sqLiteDatabase = table.getWritableDatabase();
                        for (ApiSubAggregateData data : result) {
                            table.insertOrUpdate(sqLiteDatabase, data);
                        }
                        syncHelper.setFromDate(fromdate);
                    } catch (Exception e) {
                        Log.e("Sub-AggregateDate", "Error saving", e);
                    } finally {
                        if (sqLiteDatabase != null)
                            sqLiteDatabase.close();
                    }
                }

                Date maxDate = syncHelper.getToDate();
                calendar.setTime(maxDate);
                calendar.add(Calendar.DATE, 1);
                if (!fromdate.after(calendar.getTime()) && toDate.after(maxDate)) {
                    try {
                        sqLiteDatabase = table.getWritableDatabase();
                        for (ApiSubAggregateData data : result) {
                            table.insertOrUpdate(sqLiteDatabase, data);
                        }
                        syncHelper.setToDate(toDate);
                    } catch (Exception e) {
                        Log.e("Sub-AggregateDate", "Error saving", e);
                    } finally {
                        if (sqLiteDatabase != null)
                            sqLiteDatabase.close();
                    }
                }
                resetSubClearDataDate();

                // Every response row was offered to the table above, but only rows whose
                // employeeId matches the request reach the listener.
                List<ApiSubAggregateData> aggregateDataList = new ArrayList<>();

                for(ApiSubAggregateData data : result)
                    if(data.getEmployeeId() == employeeId)
                        aggregateDataList.add(data);

                requestListener.onSuccess("", (List) aggregateDataList);
            }

            @Override
            public void onError(String message, int errorCode) {
                requestListener.onError(message, errorCode);
            }
        });
        OLMSApiAggregateDataWebService webService = getWebService();
        webService.GetApiSubAggregateData(employeeId, fromdate, toDate, listenerWrapper);
    }


    /**
     * @param requestListener method will fetch employee calendar data i.e aggregate data
     * @return always true, the data is requested from the server
     */
    public boolean getHRDataInRange(int employeeId, final Date fromdate, final Date toDate, RequestListener<List<IAggregateData>> requestListener) {
        getHRDataFromServer(employeeId, fromdate, toDate, requestListener);
        return true;
    }


    /**
     * @param requestListener method will fetch employee calendar data i.e aggregate data
     *                        from server
     */
    public void getHRDataFromServer(int employeeId, final Date fromDate, final Date toDate, final RequestListener<List<IAggregateData>> requestListener) {
        // Response rows go straight to the listener; nothing is stored, and no sync span or clear
        // date is read or changed.
        RequestCompletedListenerWrapper<SyncResponse> listenerWrapper = new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String message, SyncResponse response) {

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(toDate);
                calendar.add(Calendar.DATE, 1);

                // Needs getData to be an ArrayList; its rows are copied one by one into a new list
                // in the same order.
                List<IAggregateData> result = (ArrayList<IAggregateData>) response.getData();

                List<IAggregateData> aggregateDataList = new ArrayList<>();

                for(int i = 0 ; i < result.size() ; i++ ){
                    aggregateDataList.add(result.get(i));
                }

                requestListener.onSuccess("", aggregateDataList);

            }

            @Override
            public void onError(String message, int errorCode) {
                requestListener.onError(message, errorCode);
            }
        });
        OLMSApiAggregateDataWebService webService = getWebService();
        webService.GetAggregateData(employeeId, fromDate, toDate , listenerWrapper);

    }


    /**
     * Delivers day-wise subordinates aggregate data from the local DB
     * @return always false, no server request is made
     */
    public boolean getSubordinatesAggregateList(final Date date, RequestListener<List<ApiSubAggregateData>> requestListener) {
        // Reduces the date with DateTimeHelper.getDatePart and matches the date column exactly on
        // those milliseconds, across all subordinates. The listener is called before this method
        // returns.
        requestListener.onSuccess("",getSubordinatesAggregateDatabase().getList("date = ?"
                , new String[]{String.valueOf(DateTimeHelper.getDatePart(date).getTime())}, null, null));
        return false;
    }

    /**
     * Returns up to three rows from the employee's cache: the latest qualifying day before today,
     * today, and the earliest qualifying day after today.
     */
    public List<ApiMyAggregateData> getMyAggregateForDashboard() {
        List<ApiMyAggregateData> aggregateList = new ArrayList<>();
        SQLiteDatabase sqliteDatabase = null;
        try {
            TableHelper<ApiMyAggregateData> table = getApiMyAggregateDatabase();
            Date todayDate = DateTimeHelper.getTodayDate();
            sqliteDatabase = table.getReadableDatabase();

            // Each subquery keeps only days that are not holidays, week-offs or unswiped. It also
            // drops days on leave in both halves, since the OR fails only when HasLeaveSH and
            // HasLeaveFH are both non-zero. Today's value is the epoch milliseconds of
            // DateTimeHelper.getTodayDate, so the middle query matches only a row stored at
            // exactly that instant. UNION also removes exact duplicate rows.
            String sql = "SELECT * FROM (Select * from MyAggregateData where Date < "+todayDate.getTime()+" AND IsHoliday = 0 AND IsUnSwipe=0 AND IsWeekOff = 0 AND (HasLeaveSH = 0 OR HasLeaveFH = 0) order by Date desc limit 1)  " +
                    "union " +
                    "SELECT * FROM (Select * from MyAggregateData where Date = "+todayDate.getTime()+" AND IsHoliday = 0 AND IsUnSwipe=0 AND IsWeekOff = 0 AND (HasLeaveSH = 0 OR HasLeaveFH = 0) limit 1)  " +
                    "union  " +
                    "SELECT * FROM (Select * from MyAggregateData where Date > "+todayDate.getTime()+" AND IsHoliday = 0 AND IsUnSwipe=0 AND IsWeekOff = 0 AND (HasLeaveSH = 0 OR HasLeaveFH = 0) order by Date limit 1); ";
            // On any exception the error is logged and the rows read so far are returned; the
            // database is closed in finally on every path.
            Cursor cursor = sqliteDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                aggregateList.add(table.createObject(cursor));
            }
            cursor.close();

        } catch (Exception e) {
            CrystalLog.e(TAG, "DashboardItem Error: ", e);
        }
        finally {
            if(sqliteDatabase != null)
                sqliteDatabase.close();

        }
        return aggregateList;
    }

    /**
     * Today's rows from the subordinate table, reduced to one row per employee id.
     */
    public List<ApiSubAggregateData> getSubAggregateForDashboard() {
        List<ApiSubAggregateData> subordinatesAggregateList = new ArrayList<>();
        SQLiteDatabase sqliteDatabase = null;
        try {
            TableHelper<ApiSubAggregateData> table = getSubordinatesAggregateDatabase();
            Date todayDate = DateTimeHelper.getTodayDate();
            sqliteDatabase = table.getReadableDatabase();
            // Matches only rows whose Date equals today's milliseconds exactly.
            String where = " Date = "+todayDate.getTime();
            subordinatesAggregateList = table.getList(sqliteDatabase,where,null,null,null);
            List<ApiSubAggregateData> uniqSubordinatesPunchList = new ArrayList<>();
            // The TreeSet serves only as a membership check; the result keeps the order of the
            // list returned by getList.
            TreeSet<Integer> employeeIds = new TreeSet<Integer>();
            for (ApiSubAggregateData model : subordinatesAggregateList) {
                // keep only the first entry per employee
                if (!employeeIds.contains(model.getEmployeeId())) {
                    uniqSubordinatesPunchList.add(model);
                    employeeIds.add(model.getEmployeeId());
                }
            }
            subordinatesAggregateList = uniqSubordinatesPunchList;
        } catch (Exception e) {
            // On failure the method returns whatever the list held last: empty if getList threw,
            // or the rows before deduplication if the loop threw.
            CrystalLog.e(TAG, "DashboardItem Error: ", e);
        }
        finally {
            if(sqliteDatabase != null)
                sqliteDatabase.close();

        }
        return subordinatesAggregateList;
    }

    /**
     * Returns true only when a menu row with this Id exists and the first match reports the right
     * through isRightExists. No row, a null list or any exception gives false.
     */
    public boolean hasMenuRights(UUID menuID,String rightType)
    {
        DataSetHelper<WalletDatabase> wh = null;
        try{
            wh = WalletDatabase.getHelper(context);
            TableHelper<ApiMenuModel> th = wh.getTableHelper(ApiMenuModel.class);
            // The Id column is compared against the UUID's toString form inside single quotes.
            List<ApiMenuModel> mlist = th.getList("Id= '"+menuID.toString()+"'",null,null,null);
            if(mlist != null){
                if(mlist.size() > 0){
                    if(mlist.get(0).isRightExists(rightType))
                        return true;
                }
            }
            return false;
        }catch(Exception ex){
            CrystalLog.e(TAG,"Error fetching Menu Rights from db: "+ex);
            return false;
        }finally{
            if(wh != null){
                // Runs on every path, including the early return true, so the helper is always
                // closed.
                wh.close();
            }
        }
    }
}
