/*
 * Serves on-duty records of four cached kinds: the user's own hourly and date-wise entries, and
 * subordinates' hourly and date-wise entries. It reads from a local table when the cached range
 * covers the request, and asks the server otherwise. Each kind pairs a table helper with a
 * from-date sync helper and with a clear-data date kept in shared preferences. The sync helper
 * marks how far back the table is filled, and the clear-data date schedules pruning of rows older
 * than a default from-date. A range read either answers the listener at once from the table and
 * returns false, or starts a server fetch, returns true and answers later. Other methods post
 * applications and approvals, fetch HR data straight from the server, read upcoming entries for a
 * dashboard and update single subordinate rows.
 */
package crystal.mobile.wallet.olms.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.BackgroundPost;
import crystal.mobile.wallet.core.sync.FromDateSyncHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.olms.beans.ApiMyDateWiseOD;
import crystal.mobile.wallet.olms.beans.ApiMyHourlyOD;
import crystal.mobile.wallet.olms.beans.ApiSubDateWiseOD;
import crystal.mobile.wallet.olms.beans.ApiSubHourlyOD;
import crystal.mobile.wallet.olms.beans.IDatewiseOnDuty;
import crystal.mobile.wallet.olms.beans.IPermissionOnDuty;
import crystal.mobile.wallet.olms.beans.ODDateWiseModel;
import crystal.mobile.wallet.olms.beans.PODUPModel;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.web.DatewiseODRequestWebService;
import crystal.mobile.wallet.olms.web.HourlyODRequestWebService;
import crystal.mobile.wallet.olms.web.OLMSApiOnDutyWebService;
import crystal.mobile.wallet.olms.web.OLMSApplyDatewiseODWebService;
import crystal.mobile.wallet.olms.web.OLMSApplyHourlyODWebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state besides the context; table helpers, sync helpers and web services are obtained
 * anew inside each call rather than held in fields.
 */
public class OnDutyService {

    /**
     * Used for the default shared preferences, for looking up table and sync helpers, and to build
     * each web service and listener wrapper.
     */
    private Context context;

    public OnDutyService(Context context) {
        this.context = context;
    }

    /**
     * Returns a new web service on every call; each server fetch below takes one for its single
     * request.
     */
    public OLMSApiOnDutyWebService getWebService() {
        return new OLMSApiOnDutyWebService(context);
    }

    //region HourlyOnDuty
    public Date getHourlyODClearDataDate() {
        // Clear-data dates are stored in the default shared preferences as epoch milliseconds,
        // under one key per record kind, so each kind prunes on its own schedule.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, giving the epoch date; the range methods treat a zero time as
        // never set and initialise it before using it.
        long time = prefs.getLong("SyncHourlyOnDuty_ClearDataDate", 0);

        return new Date(time);
    }

    /**
     * Overwrites the stored hourly clear date; the range methods call it through the reset method
     * rather than with arbitrary dates.
     */
    public void setHourlyClearDataDate(Date date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so a range method that resets the date and then reads it
        // again in the same call sees the new value.
        prefs.edit().putLong("SyncHourlyOnDuty_ClearDataDate", date.getTime()).commit();
    }

    /**
     * The last-sync time comes from the sync helper registered for the hourly row class, not from
     * anything this service stores.
     */
    public Date getHourlyOnDutyLastSync() {
        FromDateSyncHelper<ApiMyHourlyOD> syncHelper = getHourlyOnDutySyncHelper();
        return syncHelper.getLastSync();
    }

    /**
     * Table helper over the WalletDatabase table for the user's hourly rows; the queries below
     * compare its EntryDate column with epoch milliseconds.
     */
    public TableHelper<ApiMyHourlyOD> getHourlyOnDutyDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiMyHourlyOD.class);
    }

    public FromDateSyncHelper<ApiMyHourlyOD> getHourlyOnDutySyncHelper() {
        // The cast expects the helper registered for this class to be a from-date helper, since
        // getFromDate and setFromDate are called on it below.
        return (FromDateSyncHelper<ApiMyHourlyOD>) SyncHelper.getSyncHelper(context, ApiMyHourlyOD.class);
    }

    //region  HourlyOnDutyDataInRange Section
    public boolean getHourlyOnDutyDataInRange(Date startDate, Date endDate, int type,
                                              final RequestListener<List<IPermissionOnDuty>> listener) {
        // Delegates with employee id -1, which fails the employeeId > 0 test, so the call always
        // reaches the cache-or-server logic.
        return getHourlyOnDutyDataInRange(-1, startDate, endDate, type, listener);
    }

    /**
     * Returns true when the answer will come later from the server, and also when nothing is
     * loaded for a positive employee id. Returns false only after the listener has already been
     * called with rows from the local table.
     */
    public boolean getHourlyOnDutyDataInRange(int employeeId, final Date startDate, final Date endDate, int type,
                                              final RequestListener<List<IPermissionOnDuty>> listener) {

        // Both helpers are looked up on each call; the sync helper supplies the from-date that
        // decides between table and server.
        final FromDateSyncHelper<ApiMyHourlyOD> syncHelper = getHourlyOnDutySyncHelper();
        final TableHelper<ApiMyHourlyOD> table = getHourlyOnDutyDatabase();

        // A zero time means the clear date was never stored. Without this initialisation the epoch
        // would be before today, and the very first local read would prune at once.
        Date clearDate = getHourlyODClearDataDate();
        if (clearDate.getTime() == 0)
            resetHourlyClearDataDate();

        //data of other employees is not loaded here
        if (employeeId > 0) {
            // Returns without calling the listener, so a caller passing a positive id gets no
            // callback from this method.
            return true;
        }

        // The from-date marks the earliest day the table is filled from, so a start before it
        // cannot be answered locally. Example: with the from-date on the 10th, a request from the
        // 3rd to the 12th goes to the server, while one from the 10th onward is read from the
        // table.
        if (startDate.before(syncHelper.getFromDate())) {
            getHourlyOnDutyDataFromServer(startDate, endDate, listener, syncHelper, table);
            return true;
        } else {
            // Read again because the initialisation above may just have replaced a zero value.
            clearDate = getHourlyODClearDataDate();
            Date today = DateTimeHelper.getTodayDate();
            // Pruning runs once the stored clear date has passed. The date is then rescheduled
            // whether or not anything was deleted, so the check does not fire on every read until
            // the next date.
            if (clearDate.before(today)) {
                Date defaultFromDate = ApiMyHourlyOD.getDefaultFromDate();

                // only clear old data when the requested range starts after the default from date
                if (defaultFromDate.before(startDate)) {
                    // Deletes rows whose EntryDate lies before the default from-date. If the
                    // requested start were earlier, the query just below would need exactly those
                    // rows.
                    table.delete(null, "EntryDate < ?", new String[]{Long.toString(defaultFromDate.getTime())});
                    // Raising the from-date to the default keeps it in step with what the table
                    // still holds, so later requests before it go to the server instead of reading
                    // an emptied span.
                    getHourlyOnDutySyncHelper().setFromDate(defaultFromDate);
                }
                resetHourlyClearDataDate();
            }

            List<ApiMyHourlyOD> hourlyODList;
            // A record is matched only by its entry day; both bounds are inclusive.
            String startColumn = "EntryDate";

            // Bounds are passed as millisecond strings and rows come back newest entry first.
            hourlyODList = table.getList(startColumn + " >= ? AND " + startColumn + " <= ?",
                    new String[]{Long.toString(startDate.getTime()), Long.toString(endDate.getTime())}, startColumn + " desc", null);

            // The listener is called synchronously, before false is returned; the raw List cast
            // lets the hourly row list pass as the interface list the listener takes.
            listener.onSuccess("", (List) hourlyODList);
                return false;
        }
    }
    /**
     * Resets time for clear data
     */
    public void resetHourlyClearDataDate() {
        // The next clear date is whatever DateTimeHelper.getTodayDate(7) yields; pruning waits
        // until that date is before today.
        Date nextClearDate = DateTimeHelper.getTodayDate(7);
        setHourlyClearDataDate(nextClearDate);
    }

    /**
     * Fetches the range from the server. Rows are stored only when the fetched range joins the
     * cached range, and only then is the from-date moved back to startDate. The listener receives
     * every fetched row whether or not it was stored.
     */
    public void getHourlyOnDutyDataFromServer(final Date startDate, final Date endDate, final RequestListener<List<IPermissionOnDuty>> listener,
                                              final FromDateSyncHelper<ApiMyHourlyOD> syncHelper, final TableHelper<ApiMyHourlyOD> table)
    {
        // The inner listener is wrapped in a RequestCompletedListenerWrapper built from this
        // context before being handed to the web service.
        OLMSApiOnDutyWebService webService = getWebService();
        webService.GetHourlyOD(startDate, endDate, new RequestCompletedListenerWrapper<>(this.context,
                new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String requestID, SyncResponse object) {
                // The response payload is cast straight to the hourly row list.
                List<ApiMyHourlyOD> hourlyOnDuties = (ArrayList<ApiMyHourlyOD>) object.getData();

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(endDate);
                // dayAfterEndDate is endDate plus one day. Example: with the from-date on the 10th, a
                // request for the 1st to the 9th gives the 10th, which is not before the 10th, so
                // the rows are stored and the from-date becomes the 1st. A request for the 1st to
                // the 8th gives the 9th, which is before the 10th, so storing it would leave the
                // 9th uncovered and nothing is saved.
                calendar.add(Calendar.DATE, 1);

                Date dayAfterEndDate = calendar.getTime();
                //store only when the fetched range reaches the locally synced range
                if (!dayAfterEndDate.before(syncHelper.getFromDate())) {
                    // One writable database is used for the whole batch and closed in finally,
                    // including when an insert throws.
                    SQLiteDatabase database = null;

                    try {
                        database = table.getWritableDatabase();
                        for (ApiMyHourlyOD ed : hourlyOnDuties)
                            table.insertOrUpdate(database, ed);

                        // Reached only after every row was written. If an insert throws, the
                        // from-date stays where it was, so a later request for the same start goes
                        // back to the server.
                        syncHelper.setFromDate(startDate);

                    } catch (Exception ex) {
                        // A save failure is only logged; rescheduling and the callback below still
                        // happen.
                        Log.e("OnDutyService", "Error saving", ex);
                    } finally {
                        if (database != null)
                            database.close();
                    }
                }

                // A successful fetch pushes the next pruning date forward, whether or not the rows
                // were stored.
                resetHourlyClearDataDate();

                // Called with all fetched rows after saving and rescheduling.
                listener.onSuccess("", (List) hourlyOnDuties);
            }

            @Override
            public void onError(String message, int statusCode) {
                // Server errors are passed through unchanged; nothing is stored and the clear date
                // is not rescheduled.
                listener.onError(message, statusCode);
            }
        }));
    }
    //endregion

    //region DatewiseOnDuty
    public Date getDatewiseClearDataDate() {
        // Same scheme as the hourly clear date, under its own key.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long time = prefs.getLong("SyncDatewiseOnDuty_ClearDataDate", 0);

        return new Date(time);
    }

    public void setDatewiseClearDataDate(Date date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong("SyncDatewiseOnDuty_ClearDataDate", date.getTime()).commit();
    }

    public Date getDatewiseOnDutyLastSync() {
        FromDateSyncHelper<ApiMyDateWiseOD> syncHelper = getDatewiseOnDutySyncHelper();
        // Last-sync time of the sync helper registered for the user's date-wise rows.
        return syncHelper.getLastSync();
    }

    /**
     * Table for the user's date-wise rows, which span FromDate to ToDate rather than a single
     * entry day.
     */
    public TableHelper<ApiMyDateWiseOD> getDatewiseOnDutyDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiMyDateWiseOD.class);
    }

    public FromDateSyncHelper<ApiMyDateWiseOD> getDatewiseOnDutySyncHelper() {
        return (FromDateSyncHelper<ApiMyDateWiseOD>) SyncHelper.getSyncHelper(context, ApiMyDateWiseOD.class);
    }

    //region  DatewiseOnDutyDataInRange Section
    public boolean getDateWiseDataInRange(Date startDate, Date endDate, int type,
                                          final RequestListener<List<IDatewiseOnDuty>> listener) {
        // Wrapper for the current user: the -1 id skips the early return that applies to positive
        // ids.
        return getDatewiseOnDutyDataInRange(-1, startDate, endDate, type, listener);
    }

    /**
     * Takes the same table-or-server decision as the hourly read; only the table, the preference
     * key, the pruning column and the overlap query differ. The return value means the same: true
     * for a pending server answer or no answer, false after a synchronous callback.
     */
    public boolean getDatewiseOnDutyDataInRange(int employeeId, final Date startDate, final Date endDate, int type,
                                                final RequestListener<List<IDatewiseOnDuty>> listener) {

        final FromDateSyncHelper<ApiMyDateWiseOD> syncHelper = getDatewiseOnDutySyncHelper();
        final TableHelper<ApiMyDateWiseOD> table = getDatewiseOnDutyDatabase();

        Date clearDate = getDatewiseClearDataDate();
        // Initialising a never-set clear date keeps the first read from pruning immediately, since
        // the epoch is already before today.
        if (clearDate.getTime() == 0)
            resetDatewiseClearDataDate();

        //data of other employees is not loaded here
        if (employeeId > 0) {
            // No data and no callback for a positive id; the subordinate methods below are the
            // ones that take an employee id.
            return true;
        }

        // A start before the from-date cannot be fully answered from the table, so the server is
        // asked and the listener is called later.
        if (startDate.before(syncHelper.getFromDate())) {
            getDatewiseOnDutyDataFromServer(startDate, endDate, listener, syncHelper, table);
            return true;
        } else {
            // Re-read in case the initialisation above has just stored a date.
            clearDate = getDatewiseClearDataDate();
            Date today = DateTimeHelper.getTodayDate();
            if (clearDate.before(today)) {
                Date defaultFromDate = ApiMyDateWiseOD.getDefaultFromDate();

                // only clear old data when the requested range starts after the default from date
                if (defaultFromDate.before(startDate)) {
                    // Pruning keys on FromDate, so a row that began before the default from-date
                    // is dropped even if its ToDate falls later.
                    table.delete(null, "FromDate < ?", new String[]{Long.toString(defaultFromDate.getTime())});
                    // Moves the from-date up to match what was kept, so earlier requests are sent
                    // to the server.
                    getDatewiseOnDutySyncHelper().setFromDate(defaultFromDate);
                }
                resetDatewiseClearDataDate();
            }

            List<ApiMyDateWiseOD> datewiseODList;
            // Matches rows that overlap the request in one of three ways: covering its start,
            // covering its end, or lying wholly inside it. Example: for a request from the 5th to
            // the 10th, a row from the 3rd to the 6th matches the first clause, the 8th to the
            // 12th the second, and the 6th to the 7th the third. A row from the 1st to the 20th
            // matches the first clause, and one from the 1st to the 4th matches none.
            String query = "(fromDate <= ? AND toDate >= ?) OR " +
                    "(fromDate <= ? AND toDAte >= ?) OR " +
                    "(fromDate >= ? AND toDate <= ?)";

                // The six arguments follow the clause order: start twice, end twice, then start
                // and end. Rows come back ordered by fromDate, latest first.
                datewiseODList = table.getList(query,
                        new String[]{Long.toString(startDate.getTime()), Long.toString(startDate.getTime()),
                                Long.toString(endDate.getTime()), Long.toString(endDate.getTime()),
                                Long.toString(startDate.getTime()), Long.toString(endDate.getTime())},
                        "fromDate desc", null);

            // Answered synchronously from the table; returning false tells the caller no server
            // call is pending.
            listener.onSuccess("", (List) datewiseODList);
            return false;
        }
    }
    /**
     * Resets time for clear data
     */
    public void resetDatewiseClearDataDate() {
        // Sets the next date-wise pruning date from DateTimeHelper.getTodayDate(7).
        Date nextClearDate = DateTimeHelper.getTodayDate(7);
        setDatewiseClearDataDate(nextClearDate);
    }
    /**
     * Date-wise counterpart of the hourly server fetch, with the same storage rule on endDate plus
     * one day. Example: with the from-date on the 20th, a request for the 1st to the 19th gives
     * the 20th, so its rows are stored. A request for the 1st to the 18th gives the 19th, so
     * nothing is saved, yet the listener still receives the rows.
     */
    public void getDatewiseOnDutyDataFromServer(final Date startDate, final Date endDate, final RequestListener<List<IDatewiseOnDuty>> listener,
                                                final FromDateSyncHelper<ApiMyDateWiseOD> syncHelper, final TableHelper<ApiMyDateWiseOD> table)
    {
        OLMSApiOnDutyWebService webService = getWebService();
        webService.GetDateWiseOD(startDate, endDate, new RequestCompletedListenerWrapper<>(this.context,
                new RequestListener<SyncResponse>() {
                    @Override
                    public void onSuccess(String requestID, SyncResponse object) {
                        // The payload is cast straight to the date-wise row list.
                        List<ApiMyDateWiseOD> datewiseOnDuties = (ArrayList<ApiMyDateWiseOD>) object.getData();

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(endDate);
                        calendar.add(Calendar.DATE, 1);

                        // The comparison uses the from-date as it stands when the response
                        // arrives, not as it was when the request was sent.
                        Date dayAfterEndDate = calendar.getTime();
                        //store only when the fetched range reaches the locally synced range
                        if (!dayAfterEndDate.before(syncHelper.getFromDate())) {
                            SQLiteDatabase database = null;

                            try {
                                database = table.getWritableDatabase();
                                for (ApiMyDateWiseOD ed : datewiseOnDuties)
                                    table.insertOrUpdate(database, ed);

                                // Set only after all rows are written, so a failed batch leaves
                                // the range to be fetched again.
                                syncHelper.setFromDate(startDate);

                            } catch (Exception ex) {
                                // A save failure is logged and otherwise ignored; the listener
                                // still receives the fetched rows.
                                Log.e("OnDutyService", "Error saving", ex);
                            } finally {
                                if (database != null)
                                    database.close();
                            }
                        }

                        // Every successful fetch reschedules pruning, stored or not.
                        resetDatewiseClearDataDate();

                        listener.onSuccess("", (List) datewiseOnDuties);
                    }

                    @Override
                    public void onError(String message, int statusCode) {
                        listener.onError(message, statusCode);
                    }
                }));
    }
    //endregion

    //region  ApplyDatewiseOD Section

    public void ApplyHourlyOnDuty(JSONObject jsonDetails, final RequestListener<ApiMyHourlyOD> requestListener){
        // Posts the hourly application. On success it copies the record the server returns into
        // the local hourly table and then calls the listener with null rather than with the saved
        // row.
        OLMSApplyHourlyODWebService applyHourlyODWebService = new OLMSApplyHourlyODWebService(context);
        applyHourlyODWebService.ApplyHourlyOD(jsonDetails, new RequestCompletedListenerWrapper<>(this.context,
                new RequestListener<PODUPModel>() {
                    @Override
                    public void onSuccess(String requestID, PODUPModel podupModel) {

                            // Field mapping: StartingTime and EndingTime become FromTime and
                            // ToTime, EntryType becomes Type and Remarks becomes Reason; Id and
                            // both PODUP ids are copied as they are.
                            ApiMyHourlyOD apiMyHourlyOD = new ApiMyHourlyOD();
                            apiMyHourlyOD.setEmployeeId(podupModel.getEmployeeId());
                            apiMyHourlyOD.setId(podupModel.getId());
                            apiMyHourlyOD.setPODUPId(podupModel.getPODUPId());
                            apiMyHourlyOD.setOLMSPODUPId(podupModel.getOLMSPODUPId());
                            apiMyHourlyOD.setEntryDate(podupModel.getEntryDate());
                            apiMyHourlyOD.setFromTime(podupModel.getStartingTime());
                            apiMyHourlyOD.setToTime(podupModel.getEndingTime());
                            apiMyHourlyOD.setHours(podupModel.getHours());
                            apiMyHourlyOD.setStatus(podupModel.getStatus());
                            apiMyHourlyOD.setRejectReason(podupModel.getRejectReason());
                            apiMyHourlyOD.setType(podupModel.getEntryType());
                            apiMyHourlyOD.setRequestedCancel(podupModel.getRequestedCancel());
                            apiMyHourlyOD.setCancelled(podupModel.getCancelled());
                            apiMyHourlyOD.setReason(podupModel.getRemarks());

                            final TableHelper<ApiMyHourlyOD> onDutyTableHelper = getHourlyOnDutyDatabase();
                            SQLiteDatabase database = null;

                            try {
                                // Written through the same table helper the range reads use, so a
                                // later local read whose range covers the EntryDate includes this
                                // row.
                                database = onDutyTableHelper.getWritableDatabase();
                                onDutyTableHelper.insertOrUpdate(database, apiMyHourlyOD);

                            } catch (Exception ex) {
                                Log.e("ApiMyHourlyOD", "Error saving", ex);
                                // The server already accepted the request, so success is still
                                // reported when the local save fails.
                                requestListener.onSuccess("", null);
                                return;
                            } finally {
                                if (database != null)
                                    database.close();
                            }

                            // The listener gets null on both the saving and the failing path, so
                            // callers learn only that the request succeeded.
                            requestListener.onSuccess("", null);

                    }

                    @Override
                    public void onError(String message, int statusCode) {
                        // Errors from the apply request pass through unchanged, and nothing is
                        // written locally.
                        requestListener.onError(message, statusCode);
                    }
                }));
    }

    /**
     * Date-wise counterpart of the hourly apply: posts the application, stores the returned record
     * as a local date-wise row and calls the listener with null.
     */
    public void ApplyDatewiseOnDuty(JSONObject jsonDetails, final RequestListener<ApiMyDateWiseOD> requestListener){
        OLMSApplyDatewiseODWebService applyDatewiseODWebService = new OLMSApplyDatewiseODWebService(context);
        applyDatewiseODWebService.ApplyDatewiseOD(jsonDetails, new RequestCompletedListenerWrapper<>(this.context,
                new RequestListener<ODDateWiseModel>() {
                    @Override
                    public void onSuccess(String requestID, ODDateWiseModel objectODDateWiseModel) {
                            ApiMyDateWiseOD apiMyDateWiseOD = new ApiMyDateWiseOD();
                            apiMyDateWiseOD.setEmployeeId(objectODDateWiseModel.getEmployeeId());
                            // The local row id is taken from the returned ODDetailsId.
                            apiMyDateWiseOD.setId(objectODDateWiseModel.getODDetailsId());
                            apiMyDateWiseOD.setFromDate(objectODDateWiseModel.getFromDate());
                            apiMyDateWiseOD.setToDate(objectODDateWiseModel.getToDate());
                            apiMyDateWiseOD.setFromDayType(objectODDateWiseModel.getFromDayType());
                            // ToDayType is filled from the model's ToDayTypeName, while
                            // FromDayType comes from FromDayType, and the status comes from
                            // ODStatus.
                            apiMyDateWiseOD.setToDayType(objectODDateWiseModel.getToDayTypeName());
                            apiMyDateWiseOD.setODDays(objectODDateWiseModel.getODDays());
                            apiMyDateWiseOD.setStatus(objectODDateWiseModel.getODStatus());
                            apiMyDateWiseOD.setRejectReason(objectODDateWiseModel.getRejectReason());
                            apiMyDateWiseOD.setRequestedCancel(objectODDateWiseModel.getRequestedCancel());
                            apiMyDateWiseOD.setCancelled(objectODDateWiseModel.getCancelled());
                            apiMyDateWiseOD.setReason(objectODDateWiseModel.getRemarks());

                            // save on duty data to database
                            final TableHelper<ApiMyDateWiseOD> onDutyTableHelper = getDatewiseOnDutyDatabase();
                            SQLiteDatabase database = null;

                            try {
                                database = onDutyTableHelper.getWritableDatabase();
                                onDutyTableHelper.insertOrUpdate(database, apiMyDateWiseOD);

                            } catch (Exception ex) {
                                Log.e("ApiMyDatewiseOD", "Error saving", ex);
                                // The outcome mirrors the hourly apply: the error is logged,
                                // success is reported with null, and the finally block still
                                // closes the database.
                                requestListener.onSuccess("", null);
                                return;
                            } finally {
                                if (database != null)
                                    database.close();
                            }

                            requestListener.onSuccess("", null);


                    }

                    @Override
                    public void onError(String message, int statusCode) {
                        requestListener.onError(message, statusCode);
                    }
                }));
    }
    //endregion

    //endregion

    //region Subordinate Datewise OnDuty
    public Date getSubDatewiseODClearDataDate() {
        // Subordinate date-wise rows have a clear-date key of their own, independent of the user's
        // date-wise schedule.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long time = prefs.getLong("SyncSubordinatesDatewiseOnDuty_ClearDataDate", 0);

        return new Date(time);
    }

    public void setSubDatewiseODClearDataDate(Date date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong("SyncSubordinatesDatewiseOnDuty_ClearDataDate", date.getTime()).commit();
    }

    /**
     * Last-sync time of the helper registered for subordinate date-wise rows.
     */
    public Date getSubordinateDatewiseODLastSync() {
        FromDateSyncHelper<ApiSubDateWiseOD> syncHelper = getSubordinateDatewiseODSyncHelper();
        return syncHelper.getLastSync();
    }

    /**
     * Resets time for clear data
     */
    public void resetSubDatewiseODClearDataDate() {
        // Sets the next subordinate date-wise pruning date from DateTimeHelper.getTodayDate(7).
        Date nextClearDate = DateTimeHelper.getTodayDate(7);
        setSubDatewiseODClearDataDate(nextClearDate);
    }

    /**
     * A single table holds rows for every subordinate, and local reads narrow them by employeeId.
     */
    public TableHelper<ApiSubDateWiseOD> getSubordinateDatewiseODDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiSubDateWiseOD.class);
    }

    public FromDateSyncHelper<ApiSubDateWiseOD> getSubordinateDatewiseODSyncHelper() {
        // One sync helper per row class, so a single from-date covers all subordinates stored in
        // the table.
        return (FromDateSyncHelper<ApiSubDateWiseOD>) SyncHelper.getSyncHelper(context, ApiSubDateWiseOD.class);
    }

    /**
     * Same table-or-server flow as the user's date-wise read, but a positive id does not return
     * early: it is sent to the server and added to the local filter. Returns true when a server
     * answer is pending, and false after the listener was called from the table.
     */
    public boolean getSubordinateDatewiseODDataInRange(int employeeId, final Date startDate, final Date endDate,
                                                       final RequestListener<List<IDatewiseOnDuty>> listener) {


        final FromDateSyncHelper<ApiSubDateWiseOD> syncHelper = getSubordinateDatewiseODSyncHelper();
        final TableHelper<ApiSubDateWiseOD> table = getSubordinateDatewiseODDatabase();

        Date clearDate = getSubDatewiseODClearDataDate();
        // Initialising a never-set date keeps the first local read from pruning immediately.
        if (clearDate.getTime() == 0)
            resetSubDatewiseODClearDataDate();

        // Delegates to the server when the start lies before the shared from-date; the listener is
        // then answered in the fetch callback.
        if (startDate.before(syncHelper.getFromDate())) {
            getSubordinateDatewiseODDataFromServer(employeeId, startDate, endDate, listener, syncHelper, table);
            return true;
        } else {
            clearDate = getSubDatewiseODClearDataDate();
            Date today = DateTimeHelper.getTodayDate();
            if (clearDate.before(today)) {
                Date defaultFromDate = ApiSubDateWiseOD.getDefaultFromDate();

                // only clear old data when the requested range starts after the default from date
                if (defaultFromDate.before(startDate)) {
                    // Drops rows of every subordinate whose fromDate lies before the default
                    // from-date, not only the requested employee's rows.
                    table.delete(null, "fromDate < ?", new String[]{Long.toString(defaultFromDate.getTime())});
                    getSubordinateDatewiseODSyncHelper().setFromDate(defaultFromDate);
                }
                resetSubDatewiseODClearDataDate();
            }

            List<ApiSubDateWiseOD> datewiseAttendances;

            // The outer parentheses make the employeeId test apply to all three overlap clauses.
            // Without them, AND would bind only to the last clause and other employees' rows would
            // leak into the first two.
            String query = "((fromDate <= ? AND toDate >= ?) OR " +
                    "(fromDate <= ? AND toDAte >= ?) OR " +
                    "( fromDate >= ? AND toDate <= ?)) " +
                    " AND employeeId = ?";

            // Seven arguments: the six overlap bounds in clause order, then the employee id.
            datewiseAttendances = table.getList(query,
                    new String[]{Long.toString(startDate.getTime()), Long.toString(startDate.getTime()),
                            Long.toString(endDate.getTime()), Long.toString(endDate.getTime()),
                            Long.toString(startDate.getTime()), Long.toString(endDate.getTime()),
                            Integer.toString(employeeId)},
                    "fromDate desc", null);


            // Synchronous answer from the table, followed by a false return.
            listener.onSuccess("", (List) datewiseAttendances);
            return false;
        }
    }

    /**
     * Fetches one subordinate's date-wise rows. Everything the server returns is stored when the
     * range joins the cache, but only rows whose employee id matches are passed on.
     */
    public void getSubordinateDatewiseODDataFromServer(final int employeeId, final Date startDate, final Date endDate,
                                                       final RequestListener<List<IDatewiseOnDuty>> listener,
                                                       final FromDateSyncHelper<ApiSubDateWiseOD> syncHelper,
                                                       final TableHelper<ApiSubDateWiseOD> table)
    {
        OLMSApiOnDutyWebService webService = getWebService();
        webService.GetSubOrdinatesDatewiseOnDuty(employeeId, startDate, endDate, new RequestCompletedListenerWrapper<>(this.context,
                new RequestListener<SyncResponse>() {
                    @Override
                    public void onSuccess(String requestID, SyncResponse object) {
                        List<ApiSubDateWiseOD> result = (ArrayList<ApiSubDateWiseOD>) object.getData();

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(endDate);
                        // Adds one day to endDate so a range ending the day before the from-date
                        // still counts as joining the cache.
                        calendar.add(Calendar.DATE, 1);

                        Date dayAfterEndDate = calendar.getTime();
                        //store only when the fetched range reaches the locally synced range
                        if (!dayAfterEndDate.before(syncHelper.getFromDate())) {
                            SQLiteDatabase database = null;

                            try {
                                database = table.getWritableDatabase();
                                for (ApiSubDateWiseOD ed : result)
                                    table.insertOrUpdate(database, ed);

                                // Moved back only after every row is written.
                                syncHelper.setFromDate(startDate);

                            } catch (Exception ex) {
                                Log.e("SubordPermissionOnduty", "Error saving", ex);
                            } finally {
                                if (database != null)
                                    database.close();
                            }
                        }

                        // Filtering here gives the listener the same employee restriction the
                        // local query applies.
                        List<ApiSubDateWiseOD> returnResult = new ArrayList<>();
                        for(ApiSubDateWiseOD item : result){
                            if(item.getEmployeeId() == employeeId){
                                returnResult.add(item);
                            }
                        }

                        // A successful fetch reschedules pruning for subordinate date-wise rows.
                        resetSubDatewiseODClearDataDate();

                        listener.onSuccess("", (List) returnResult);
                    }

                    @Override
                    public void onError(String message, int statusCode) {
                        // Errors pass through and nothing is stored.
                        listener.onError(message, statusCode);
                    }
                }));
    }
    //endregion

    //region Subordiante HourlyOnDuty

    public Date getSubHourlyODClearDataDate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Separate key for the subordinate hourly pruning schedule.
        long time = prefs.getLong("SyncSubordinatesHourlyOnDuty_ClearDataDate", 0);

        return new Date(time);
    }

    public void setSubHourlyODClearDataDate(Date date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong("SyncSubordinatesHourlyOnDuty_ClearDataDate", date.getTime()).commit();
    }

    public Date getSubordinateHourlyODLastSync() {
        FromDateSyncHelper<ApiSubHourlyOD> syncHelper = getSubordinateHourlyODSyncHelper();
        return syncHelper.getLastSync();
    }

    /**
     * Resets time for clear data
     */
    public void resetSubHourlyODClearDataDate() {
        // Sets the next subordinate hourly pruning date from DateTimeHelper.getTodayDate(7).
        Date nextClearDate = DateTimeHelper.getTodayDate(7);
        setSubHourlyODClearDataDate(nextClearDate);
    }

    public TableHelper<ApiSubHourlyOD> getSubordinateHourlyODDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiSubHourlyOD.class);
    }

    public FromDateSyncHelper<ApiSubHourlyOD> getSubordinateHourlyODSyncHelper() {
        return (FromDateSyncHelper<ApiSubHourlyOD>) SyncHelper.getSyncHelper(context, ApiSubHourlyOD.class);
    }

    /**
     * Hourly subordinate read: the same decision as the date-wise one, with an inclusive entryDate
     * range plus an employeeId match.
     */
    public boolean getSubordinateHourlyODDataInRange(int employeeId, final Date startDate, final Date endDate,
                                           final RequestListener<List<IPermissionOnDuty>> listener) {


        final FromDateSyncHelper<ApiSubHourlyOD> syncHelper = getSubordinateHourlyODSyncHelper();
        final TableHelper<ApiSubHourlyOD> table = getSubordinateHourlyODDatabase();

        Date clearDate = getSubHourlyODClearDataDate();
        if (clearDate.getTime() == 0)
            resetSubHourlyODClearDataDate();

        // A start before the shared from-date sends the request to the server, and true is
        // returned.
        if (startDate.before(syncHelper.getFromDate())) {
            getSubordinateHourlyODDataFromServer(employeeId, startDate, endDate, listener, syncHelper, table);
            return true;
        } else {
            clearDate = getSubHourlyODClearDataDate();
            Date today = DateTimeHelper.getTodayDate();
            if (clearDate.before(today)) {
                Date defaultFromDate = ApiSubHourlyOD.getDefaultFromDate();

                // only clear old data when the requested range starts after the default from date
                if (defaultFromDate.before(startDate)) {
                    // Prunes by entryDate across all subordinates in the table.
                    table.delete(null, "entryDate < ?", new String[]{Long.toString(defaultFromDate.getTime())});
                    getSubordinateHourlyODSyncHelper().setFromDate(defaultFromDate);
                }
                resetSubHourlyODClearDataDate();
            }

            List<ApiSubHourlyOD> hourlyPermOnDuty;
            String startColumn = "entryDate";
            // Three arguments: start and end in milliseconds, then the employee id; rows come back
            // latest entry first.
            hourlyPermOnDuty = table.getList(startColumn + " >= ? AND " + startColumn + " <= ? AND employeeId = ?",
                    new String[]{Long.toString(startDate.getTime()), Long.toString(endDate.getTime()), Integer.toString(employeeId)},
                    startColumn + " desc", null);

            listener.onSuccess("", (List) hourlyPermOnDuty);
            return false;
        }
    }

    /**
     * Hourly subordinate fetch: stores the full response when it joins the cache, then returns
     * only the requested employee's rows.
     */
    public void getSubordinateHourlyODDataFromServer(final int employeeId, final Date startDate, final Date endDate,
                                                     final RequestListener<List<IPermissionOnDuty>> listener,
                                                     final FromDateSyncHelper<ApiSubHourlyOD> syncHelper, final TableHelper<ApiSubHourlyOD> table)
    {
        OLMSApiOnDutyWebService webService = getWebService();
        webService.GetSubOrdinatesHourlyOnDuty(employeeId, startDate, endDate, new RequestCompletedListenerWrapper<>(this.context,
                new RequestListener<SyncResponse>() {
                    @Override
                    public void onSuccess(String requestID, SyncResponse object) {
                        List<ApiSubHourlyOD> result = (ArrayList<ApiSubHourlyOD>) object.getData();

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(endDate);
                        calendar.add(Calendar.DATE, 1);

                        Date dayAfterEndDate = calendar.getTime();
                        //store only when the fetched range reaches the locally synced range
                        if (!dayAfterEndDate.before(syncHelper.getFromDate())) {
                            SQLiteDatabase database = null;

                            try {
                                database = table.getWritableDatabase();
                                for (ApiSubHourlyOD ed : result)
                                    table.insertOrUpdate(database, ed);

                                // Only reached when every insert succeeded.
                                syncHelper.setFromDate(startDate);

                            } catch (Exception ex) {
                                Log.e("SubordPermissionOnduty", "Error saving", ex);
                            } finally {
                                if (database != null)
                                    database.close();
                            }
                        }

                        // The listener receives only this employee's rows, even when rows for
                        // others were saved.
                        List<ApiSubHourlyOD> returnResult = new ArrayList<>();
                        for(ApiSubHourlyOD item : result){
                            if(item.getEmployeeId() == employeeId){
                                returnResult.add(item);
                            }
                        }

                        // Reschedules subordinate hourly pruning after each successful fetch.
                        resetSubHourlyODClearDataDate();

                        listener.onSuccess("", (List) returnResult);
                    }

                    @Override
                    public void onError(String message, int statusCode) {
                        listener.onError(message, statusCode);
                    }
                }));
    }
    //endregion

    //region  Datewise Approval Section

    public boolean DatewiseODApproval(ApiSubDateWiseOD apiSubDateWiseOD, RequestStatusEnum requestStatus, String rejectReason) {

        // Approval payload: the record id as a string, the status key from the enum, and the
        // reject reason as given.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("ODDetailsId",apiSubDateWiseOD.getId().toString());
            jsonObject.put("Status",requestStatus.getKey());
            jsonObject.put("RejectReason",rejectReason);
        } catch (JSONException e) {
            // A JSON error is printed, and the post below still goes out with whichever fields
            // were added.
            e.printStackTrace();
        }

        try {
            // Queued through BackgroundPost for the Approval call of the date-wise request
            // service, with a string argument built from the record id.
            BackgroundPost.submitPost(this.context,DatewiseODRequestWebService.class,"Approval","datewiseod-approval-"+apiSubDateWiseOD.getId().toString(),jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean HourlyODApproval(ApiSubHourlyOD apiSubHourlyOD, RequestStatusEnum requestStatus, String rejectReason) {

        // Builds the same three-field shape as the date-wise approval, under the key PODUPId.
        JSONObject jsonObject=new JSONObject();
        try {
            // The payload carries the OLMS PODUP id, while the string passed to BackgroundPost is
            // built from the row's Id.
            jsonObject.put("PODUPId", apiSubHourlyOD.getOLMSPODUPId().toString());
            jsonObject.put("Status",requestStatus.getKey());
            jsonObject.put("RejectReason",rejectReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Queued for the Approval call of the hourly request service.
            BackgroundPost.submitPost(this.context,HourlyODRequestWebService.class,"Approval","hourly-approval-"+apiSubHourlyOD.getId().toString(),jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    //endregion

    //region HR HourlyOnDuty

    public boolean getHRHourlyOnDutyInRange(int employeeId, final Date startDate, final Date endDate,
                                                      final RequestListener<List<IPermissionOnDuty>> listener) {

            // HR reads bypass the local table and sync helper: each call goes to the server, and
            // the method returns true before the listener is called.
            OLMSApiOnDutyWebService webService = getWebService();
            webService.GetHRHourlyOnDutyData(employeeId, startDate, endDate, new RequestCompletedListenerWrapper<>(this.context,
                    new RequestListener<SyncResponse>() {
                        @Override
                        public void onSuccess(String requestID, SyncResponse object) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(endDate);
                            calendar.add(Calendar.DATE, 1);

                            // The payload is cast straight to the interface list and passed on
                            // without filtering or storing.
                            List<IPermissionOnDuty> returnResult = (ArrayList<IPermissionOnDuty>)object.getData();

                            listener.onSuccess("", returnResult);
                        }

                        @Override
                        public void onError(String message, int statusCode) {
                            listener.onError(message, statusCode);
                        }
                    }));
            return true;
    }
    //endregion

    //region HR DatwiseOnDuty

    public boolean getHRDatewiseODDataInRange(int employeeId, final Date startDate, final Date endDate,
                                                final RequestListener<List<IDatewiseOnDuty>> listener) {

            // Same uncached pattern for date-wise HR data, returning true while the request is
            // pending.
            OLMSApiOnDutyWebService webService = getWebService();
            webService.GetHRDatewiseOnDutyData(employeeId, startDate, endDate, new RequestCompletedListenerWrapper<>(this.context,
                    new RequestListener<SyncResponse>() {
                        @Override
                        public void onSuccess(String requestID, SyncResponse object) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(endDate);
                            calendar.add(Calendar.DATE, 1);

                            // Passed on as received; nothing is written to any local table.
                            List<IDatewiseOnDuty> returnResult = (ArrayList<IDatewiseOnDuty>)object.getData();

                            listener.onSuccess("", returnResult);
                        }

                        @Override
                        public void onError(String message, int statusCode) {
                            listener.onError(message, statusCode);
                        }
                    }));
            return true;
    }
    //endregion

    public List<ApiMyHourlyOD> getMyHourlyODForDashboard()
    {
        // Reads the user's hourly rows dated today or later, earliest first; never returns null.
        TableHelper<ApiMyHourlyOD> table = getHourlyOnDutyDatabase();
        List<ApiMyHourlyOD> result;

        Date today = DateTimeHelper.getTodayDate();

        SQLiteDatabase database = null;
        try {
            database = table.getReadableDatabase();
            // Uses the getList overload that takes an open database, so that database can be
            // closed in finally.
            result = table.getList(database, " EntryDate >= ? ", new String[]{
                    Long.toString(today.getTime())}, " EntryDate ASC ", null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure yields an empty list instead of propagating an exception.
            result = new ArrayList<>();
        }
        finally {
            if (database != null)
                database.close();
        }

        return result == null ? new ArrayList<ApiMyHourlyOD>() : result;
    }

    public List<ApiMyDateWiseOD> getMyDatewiseODForDashboard()
    {
        // Returns date-wise rows whose ToDate is today or later, so entries already under way are
        // included, ordered by FromDate ascending. Example: with today the 10th, a row from the
        // 8th to the 12th is returned and one from the 1st to the 9th is not.
        TableHelper<ApiMyDateWiseOD> table = getDatewiseOnDutyDatabase();
        List<ApiMyDateWiseOD> result;

        Date today = DateTimeHelper.getTodayDate();

        SQLiteDatabase database = null;
        try {
            database = table.getReadableDatabase();
            result = table.getList(database, " ToDate >= ? ", new String[]{
                    Long.toString(today.getTime())}, " FromDate ASC ", null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        finally {
            if (database != null)
                database.close();
        }

        // The null check keeps callers from ever receiving null.
        return result == null ? new ArrayList<ApiMyDateWiseOD>() : result;
    }

    /**
     * Writes a changed subordinate date-wise row through update. Returns true when no exception
     * was thrown, and false after one is caught and printed.
     */
    public boolean updateSubordinateDatewiseOD(ApiSubDateWiseOD datewiseOD)
    {
        TableHelper<ApiSubDateWiseOD> table = getSubordinateDatewiseODDatabase();
        try {
            SQLiteDatabase db = table.getWritableDatabase();
            table.update(db, datewiseOD);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hourly counterpart: true when update returns normally, false after an exception is caught
     * and printed.
     */
    public boolean updateSubordinateHourlyOD(ApiSubHourlyOD hourlyOD)
    {
        TableHelper<ApiSubHourlyOD> hourlyOnDuty = getSubordinateHourlyODDatabase();

        try {
            SQLiteDatabase db = hourlyOnDuty.getWritableDatabase();
            hourlyOnDuty.update(db, hourlyOD);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
