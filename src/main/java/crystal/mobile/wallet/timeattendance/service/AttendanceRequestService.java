/*
 * Serves attendance event entries for the user's own requests, for subordinates' entries and
 * approvals, and for HR views, and sends approval, cancel and delete requests. For the own,
 * subordinate and approval views, each range read first compares the requested start with its sync
 * helper's from-date. An earlier start goes to the server, whose reply may be stored, moving the
 * from-date back. A later start is answered from the local SQLite tables with overlapping-date
 * queries. A daily prune, driven by clear-data dates kept in default shared preferences, deletes
 * old rows and moves the from-date forward; HR entries come straight from the server, and all
 * results reach callers through RequestListener callbacks.
 */
package crystal.mobile.wallet.timeattendance.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SuccessJsonDataModel;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.BackgroundPost;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.timeattendance.beans.ApiMyAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ApiSubApprovalEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ApiSubAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.beans.IEventEntry;
import crystal.mobile.wallet.timeattendance.web.AttendanceEventCancelWebService;
import crystal.mobile.wallet.timeattendance.web.AttendanceEventEntryWebService;
import crystal.mobile.wallet.timeattendance.web.AttendanceEventRequestWebService;
import crystal.mobile.wallet.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceRequestService {
    /**
     * Used for shared preferences, table and sync helpers, web services and the error string
     * resource; held for the service's whole lifetime.
     */
    private Context context;

    public AttendanceRequestService(Context context) {
        this.context = context;
    }

    /**
     * A new web service instance is built on each call.
     */
    public AttendanceEventEntryWebService getWebService() {
        return new AttendanceEventEntryWebService(context);
    }

    public AttendanceEventCancelWebService getCancelWebService() {
        return new AttendanceEventCancelWebService(context);
    }

    /**
     * These three read each cache's last-sync time; the range methods below decide cache hits by
     * the helpers' from-date instead.
     */
    public Date getMyRequestLastSync() {
        return getMyRequestSyncHelper().getLastSync();
    }

    public Date getSubordinateLastSync() {
        return getApprovalSyncHelper().getLastSync();
    }

    public Date getSubEntryLastSync() {
        return getSubEntrySyncHelper().getLastSync();
    }

    /**
     * Gives the epoch (time 0) when the key was never written, which is before today, so the first
     * own-range read that reaches the cache branch takes the prune branch.
     */
    public Date getMyClearDataDate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long dateTime = prefs.getLong("SyncMyLeaveRequests_ClearDataDate", 0);
        return new Date(dateTime);
    }

    public void setMyClearDataDate(Date date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so a read straight after this sees the new value.
        prefs.edit().putLong("SyncMyLeaveRequests_ClearDataDate", date.getTime()).commit();
    }

    /**
     * Stores DateTimeHelper.getTodayDate(7) as the next clear point; the prune in the range
     * methods runs again only once that stored date is before today's date.
     */
    public void resetMyClearDataDate() {
        Date date = DateTimeHelper.getTodayDate(7);
        setMyClearDataDate(date);
    }

    /**
     * One key serves both subordinate entries and approvals: both range methods and both server
     * callbacks read and reset it, so a prune or fetch in one view also postpones the other view's
     * prune.
     */
    public Date getSubClearDataDate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long dateTime = prefs.getLong("SyncSubordinatesLeaveRequest_ClearDataDate", 0);
        return new Date(dateTime);
    }

    public void setSubClearDataDate(Date date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong("SyncSubordinatesLeaveRequest_ClearDataDate", date.getTime()).commit();
    }

    public void resetSubClearDataDate() {
        Date date = DateTimeHelper.getTodayDate(7);
        setSubClearDataDate(date);
    }

    /**
     * The range methods need the getFromDate and setFromDate calls of FromToDateSyncHelper, so the
     * helper returned for this entry class is cast to that type.
     */
    public FromToDateSyncHelper<ApiMyAttendanceEventEntry> getMyRequestSyncHelper() {
        return (FromToDateSyncHelper<ApiMyAttendanceEventEntry>) SyncHelper.getSyncHelper(context, ApiMyAttendanceEventEntry.class);
    }

    public FromToDateSyncHelper<ApiSubApprovalEventEntry> getApprovalSyncHelper() {
        return (FromToDateSyncHelper<ApiSubApprovalEventEntry>) SyncHelper.getSyncHelper(context, ApiSubApprovalEventEntry.class);
    }

    public FromToDateSyncHelper<ApiSubAttendanceEventEntry> getSubEntrySyncHelper() {
        return (FromToDateSyncHelper<ApiSubAttendanceEventEntry>) SyncHelper.getSyncHelper(context, ApiSubAttendanceEventEntry.class);
    }

    /**
     * The raw SQL further down names AttendanceMyEventEntry and AttendanceSubEventEntry directly,
     * so those names must match the tables these helpers map.
     */
    public TableHelper<ApiMyAttendanceEventEntry> getMyEventRequestDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiMyAttendanceEventEntry.class);
    }

    public TableHelper<ApiSubApprovalEventEntry> getSubApprovalDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiSubApprovalEventEntry.class);
    }

    public TableHelper<ApiSubAttendanceEventEntry> getSubEntryDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiSubAttendanceEventEntry.class);
    }

    /**
     * Answers with own entries of the given event types that touch the range, from the server when
     * the range starts before the cached window, else from the local table. The return value is
     * false on every path; the result reaches the caller only through requestListener, which on
     * the server path is called later.
     */
    public boolean getMyDataInRange(final List<String> eventTypeIds, final Date startDate, final Date endDate, Date serverSyncDate, RequestListener<List<IEventEntry>> requestListener) {
        final FromToDateSyncHelper<ApiMyAttendanceEventEntry> syncHelper = getMyRequestSyncHelper();
        final TableHelper<ApiMyAttendanceEventEntry> table = getMyEventRequestDatabase();

        // The cache holds rows from the helper's from-date onward. With the from-date at day 10, a
        // start at day 5 cannot be answered locally and goes to the server; a start at day 12
        // reads the table.
        if (startDate.before(syncHelper.getFromDate())) {
            getMyDataFromServer(startDate, endDate, serverSyncDate, requestListener, syncHelper, table);
            return false;
        } else if (getMyClearDataDate().before(DateTimeHelper.getTodayDate())) {
            Date clearDate = ApiMyAttendanceEventEntry.getDefaultFromDate();
            // Deletes only when the cutoff is before the requested start, so rows this request
            // needs are kept; the from-date then moves forward to the cutoff, sending later
            // requests that start before it to the server.
            if (clearDate.before(startDate)) {
                // A row survives if either its FromDate or its EntryDate is at or after the
                // cutoff.
                String whereClause = "FromDate < ? AND EntryDate < ?";
                String[] whereArgs = new String[] {Long.toString(clearDate.getTime()), Long.toString(clearDate.getTime())};
                table.delete(null, whereClause, whereArgs);
                getMyRequestSyncHelper().setFromDate(clearDate);
            }
            // Reset even when nothing was deleted, so the check waits until the new stored date is
            // before today.
            resetMyClearDataDate();
        }

        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = table.getReadableDatabase();
            // One placeholder per id, bound from selectionArgs in the same order; the dates below
            // are inlined as numbers, so only the ids are bound.
            String selection = "EventTypeId" +
                    " IN (" + Helper.makePlaceholders(eventTypeIds.size()) + ")";
            String[] selectionArgs = eventTypeIds.toArray(new String[eventTypeIds.size()]);
            // Dates are compared as epoch milliseconds from Date.getTime(). The three parts of the
            // UNION pick rows covering, starting in or inside the range, rows ending in it, and rows entered in
            // it. For a range of 1000 to 2000, an entry from 500 to 1500 is caught by the ToDate
            // BETWEEN part. UNION also drops rows matched by more than one part.
            String str = "SELECT * FROM (SELECT * FROM AttendanceMyEventEntry WHERE FromDate<=" + startDate.getTime() + " AND ToDate>=" + endDate.getTime() + " OR FromDate <=" + endDate.getTime() + " AND ToDate >=" + endDate.getTime() + " OR FromDate>=" + startDate.getTime() + " AND ToDate<=" + endDate.getTime() + " UNION SELECT * FROM  AttendanceMyEventEntry WHERE ToDate between " + startDate.getTime() + " AND " + endDate.getTime() + " UNION SELECT * FROM AttendanceMyEventEntry WHERE EntryDate >=" + startDate.getTime() + " AND EntryDate<=" + endDate.getTime() + ") AttendanceMyEventEntry WHERE " + selection + " ORDER BY AppliedDate DESC";
            List<ApiMyAttendanceEventEntry> eventEntries = table.rawQuery(table.getReadableDatabase(),
                    str, selectionArgs);

            // Copied into a new list typed as IEventEntry for the listener.
            requestListener.onSuccess("", new ArrayList<>(eventEntries));
            return false;

        } catch (Exception ex) {
            // Any failure while reading is reported as code 503 with the generic message, and the
            // method then falls through to return false.
            requestListener.onError(context.getString(R.string.unable_to_process_msg), 503);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }


        return false;
    }

    /**
     * Fetches own entries for the range and stores them only when the fetched range touches the
     * cached window, then hands the fetched list to requestListener whether or not it was stored.
     */
    private void getMyDataFromServer(final Date startDate, final Date endDate, Date serverSyncDate, final RequestListener<List<IEventEntry>> requestListener, final FromToDateSyncHelper<ApiMyAttendanceEventEntry> syncHelper, final TableHelper<ApiMyAttendanceEventEntry> table) {
        final AttendanceEventEntryWebService webService = getWebService();
        webService.GetMyEventEntries(startDate, endDate, serverSyncDate, new RequestCompletedListenerWrapper<SyncResponse>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String message, SyncResponse data) {
                // Assumes the response data is an ArrayList of own entries; another type throws
                // ClassCastException inside the callback.
                final List<ApiMyAttendanceEventEntry> entries = (ArrayList<ApiMyAttendanceEventEntry>) data.getData();

                // Store only when the fetched range reaches the locally cached range
                Calendar endDateCal = Calendar.getInstance();
                endDateCal.setTime(endDate);
                endDateCal.add(Calendar.DATE, 1);
                // Adding one day lets a range ending the day before the from-date still count as
                // touching. From-date day 10: a fetch of days 1 to 9 gives day 10, not before day
                // 10, so it is stored and the from-date becomes day 1; a fetch of days 1 to 5
                // gives day 6, which is before, so nothing is stored and the gap stays uncached.
                if (!endDateCal.getTime().before(syncHelper.getFromDate())) {
                    SQLiteDatabase sqLiteDatabase = null;
                    try {
                        sqLiteDatabase = table.getWritableDatabase();
                        for (ApiMyAttendanceEventEntry entry : entries) {
                            table.insertOrUpdate(sqLiteDatabase, entry);
                        }
                        // Moves the from-date only after every insert succeeded; if one throws,
                        // the from-date stays and the next request for that range goes to the
                        // server again.
                        syncHelper.setFromDate(startDate);
                    } catch (Exception ex) {
                        Log.e("Request Data", "Error saving", ex);
                    } finally {
                        if (sqLiteDatabase != null) {
                            sqLiteDatabase.close();
                        }
                    }
                }
                // The reset and the callback run even when storing was skipped or failed, so the
                // caller always gets the server list on success.
                resetMyClearDataDate();
                requestListener.onSuccess("", new ArrayList<>(entries));
            }

            @Override
            public void onError(String message, int errorCode) {
                requestListener.onError(message, errorCode);
            }
        }));
    }

    /**
     * Like getMyDataInRange but for one associate's entries; returns true when a server fetch was
     * started and false when the answer came from the table or the read failed.
     */
    public boolean getSubordinateDataInRange(final List<String> eventTypeIds, int associateId, final Date startDate, final Date endDate, Date serverSyncDate, RequestListener<List<IEventEntry>> requestListener) {
        final FromToDateSyncHelper<ApiSubAttendanceEventEntry> syncHelper = getSubEntrySyncHelper();
        final TableHelper<ApiSubAttendanceEventEntry> table = getSubEntryDatabase();

        // An unset key (time 0) is replaced first, so the prune branch compares against a stored
        // date rather than the epoch.
        if (getSubClearDataDate().getTime() == 0) {
            resetSubClearDataDate();
        }

        if (startDate.before(syncHelper.getFromDate())) {
            getSubordinateEntriesFromServer(associateId, startDate, endDate, serverSyncDate, requestListener, syncHelper, table);
            return true;
        } else if (getSubClearDataDate().before(DateTimeHelper.getTodayDate())) {
            Date clearDate = ApiSubAttendanceEventEntry.getDefaultFromDate();
            if (clearDate.before(startDate)) {
                // Subordinate rows are pruned by ToDate alone, unlike own entries, which also keep
                // rows with a later EntryDate.
                String whereClause = "ToDate < ?";
                String[] whereArgs = new String[]{Long.toString(clearDate.getTime())};
                table.delete(null, whereClause, whereArgs);
                getSubEntrySyncHelper().setFromDate(clearDate);
            }
            resetSubClearDataDate();
        }
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = table.getReadableDatabase();
            String selection = "EventTypeId" +
                    " IN (" + Helper.makePlaceholders(eventTypeIds.size()) + ")";
            String[] selectionArgs = eventTypeIds.toArray(new String[eventTypeIds.size()]);
            // Same three-part UNION as the own-entries query, then limited to the event types and
            // to associateId, which is inlined as a number; there is no ORDER BY, so rows come in
            // whatever order SQLite returns.
            String str = "SELECT * FROM (select * from AttendanceSubEventEntry where FromDate <=" + startDate.getTime() + " AND ToDate >=" + endDate.getTime() + " OR FromDate <=" + endDate.getTime() + " AND ToDate >=" + endDate.getTime() + " OR FromDate >=" + startDate.getTime() + " AND ToDate <=" + endDate.getTime() + " UNION SELECT * FROM  AttendanceSubEventEntry WHERE ToDate between " + startDate.getTime() + " AND " + endDate.getTime() + " UNION SELECT * FROM AttendanceSubEventEntry WHERE EntryDate >=" + startDate.getTime() + " AND EntryDate <=" + endDate.getTime() + ") AttendanceSubEventEntry WHERE " + selection + " AND AssociateId =" + associateId;
            List<ApiSubAttendanceEventEntry> eventEntries = table.rawQuery(sqLiteDatabase,
                    str, selectionArgs);

            requestListener.onSuccess("", new ArrayList<IEventEntry>(eventEntries));
            return false;
        } catch (Exception e) {
            requestListener.onError(context.getString(R.string.unable_to_process_msg), 503);
            // Logged after the error callback; e.getMessage() may be null.
            Log.e("Exception", e.getMessage());
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return false;
    }

    /**
     * Fetches one associate's approval entries and stores them under the same touching-range rule
     * as the other fetches, then resets the shared subordinate clear date and returns the fetched
     * list to requestListener.
     */
    private void getSubApprovalEntriesFromServer(int associateId, final Date startDate, final Date endDate, Date serverSyncDate, final RequestListener<List<IEventEntry>> requestListener, final FromToDateSyncHelper<ApiSubApprovalEventEntry> syncHelper, final TableHelper<ApiSubApprovalEventEntry> table) {
        final AttendanceEventEntryWebService webService = getWebService();
        webService.GetSubApprovalEntries(associateId, startDate, endDate, serverSyncDate, new RequestCompletedListenerWrapper<SyncResponse>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String message, SyncResponse data) {
                final List<ApiSubApprovalEventEntry> entries = (ArrayList<ApiSubApprovalEventEntry>) data.getData();

                // Store only when the fetched range reaches the locally cached range
                Calendar endDateCal = Calendar.getInstance();
                endDateCal.setTime(endDate);
                endDateCal.add(Calendar.DATE, 1);
                if (!endDateCal.getTime().before(syncHelper.getFromDate())) {
                    SQLiteDatabase sqLiteDatabase = null;
                    try {
                        sqLiteDatabase = table.getWritableDatabase();
                        for (ApiSubApprovalEventEntry entry : entries) {
                            table.insertOrUpdate(sqLiteDatabase, entry);
                        }
                        syncHelper.setFromDate(startDate);
                    } catch (Exception ex) {
                        Log.e("AggregateDate", "Error saving", ex);
                    } finally {
                        if (sqLiteDatabase != null) {
                            sqLiteDatabase.close();
                        }
                    }
                }

                SQLiteDatabase db = null;
                try {
                    db = table.getReadableDatabase();
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ex) {

                }

                ArrayList<ApiSubApprovalEventEntry> eventEntries = new ArrayList<>(entries);
                resetSubClearDataDate();
                // The raw List cast lets the approval list go to the ArrayList<IEventEntry>
                // constructor without a compile-time element type check.
                requestListener.onSuccess("", new ArrayList<IEventEntry>((List) eventEntries));
            }

            @Override
            public void onError(String message, int errorCode) {
                requestListener.onError(message, errorCode);
            }
        }));
    }

    /**
     * Returns one associate's approval entries overlapping the range, from the server when the
     * start is before the approval helper's from-date (returning true), else from the table
     * (returning false).
     */
    public boolean getSubApprovalDataInRange(int associateId, final Date startDate, final Date endDate, Date serverSyncDate, RequestListener<List<IEventEntry>> requestListener) {
        final FromToDateSyncHelper<ApiSubApprovalEventEntry> syncHelper = getApprovalSyncHelper();
        final TableHelper<ApiSubApprovalEventEntry> table = getSubApprovalDatabase();

        // Shares the subordinate clear-date key with getSubordinateDataInRange, so an unset value
        // is initialised by whichever runs first.
        if (getSubClearDataDate().getTime() == 0) {
            resetSubClearDataDate();
        }

        if (startDate.before(syncHelper.getFromDate())) {
            getSubApprovalEntriesFromServer(associateId, startDate, endDate, serverSyncDate, requestListener, syncHelper, table);
            return true;
        } else if (getSubClearDataDate().before(DateTimeHelper.getTodayDate())) {
            Date clearDate = ApiSubApprovalEventEntry.getDefaultFromDate();
            if (clearDate.before(startDate)) {
                String whereClause = "ToDate < ?";
                String[] whereArgs = new String[]{Long.toString(clearDate.getTime())};
                table.delete(null, whereClause, whereArgs);
                getApprovalSyncHelper().setFromDate(clearDate);
            }
            resetSubClearDataDate();
        }
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = table.getReadableDatabase();
            // Matches any overlap: rows covering the start, rows covering the end, or rows lying
            // inside. For a range of 1000 to 2000, an entry from 500 to 1500 meets the first part
            // and one from 1500 to 2500 meets the second.
            String selection = "((FromDate <= ? AND ToDate >= ?)" +
                    " OR (FromDate <= ? AND ToDate >= ?)" +
                    " OR ( FromDate >= ? AND ToDate <= ?))" +
                    "  AND AssociateId = ?";
            // The seven values must stay in placeholder order: start, start, end, end, start, end,
            // then the associate id.
            String[] selectionArgs = new String[]{Long.toString(startDate.getTime()), Long.toString(startDate.getTime()),
                    Long.toString(endDate.getTime()), Long.toString(endDate.getTime()),
                    Long.toString(startDate.getTime()), Long.toString(endDate.getTime()), Integer.toString(associateId)};
            // Sorted by FromDate descending, unlike the own and subordinate queries.
            List<ApiSubApprovalEventEntry> eventEntries = table.getList(sqLiteDatabase,
                    selection, selectionArgs, "FromDate desc", null);

            requestListener.onSuccess("", new ArrayList<IEventEntry>((List) eventEntries));
            return false;
        } catch (Exception ex) {
            requestListener.onError(context.getString(R.string.unable_to_process_msg), 503);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return false;
    }

    /**
     * Fetches one associate's attendance entries, stores them when the fetched range touches the
     * cached window, moves the from-date back on a full save, and returns the fetched list to
     * requestListener.
     */
    private void getSubordinateEntriesFromServer(int associateId, final Date startDate, final Date endDate, Date serverSyncDate, final RequestListener<List<IEventEntry>> requestListener, final FromToDateSyncHelper<ApiSubAttendanceEventEntry> syncHelper, final TableHelper<ApiSubAttendanceEventEntry> table) {
        final AttendanceEventEntryWebService webService = getWebService();
        webService.GetSubEventEntries(associateId, startDate, endDate, serverSyncDate, new RequestCompletedListenerWrapper<SyncResponse>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String message, SyncResponse data) {
                final List<ApiSubAttendanceEventEntry> entries = (ArrayList<ApiSubAttendanceEventEntry>) data.getData();

                // Store only when the fetched range reaches the locally cached range
                Calendar endDateCal = Calendar.getInstance();
                endDateCal.setTime(endDate);
                endDateCal.add(Calendar.DATE, 1);
                if (!endDateCal.getTime().before(syncHelper.getFromDate())) {
                    SQLiteDatabase sqLiteDatabase = null;
                    try {
                        sqLiteDatabase = table.getWritableDatabase();
                        for (ApiSubAttendanceEventEntry entry : entries) {
                            table.insertOrUpdate(sqLiteDatabase, entry);
                        }
                        syncHelper.setFromDate(startDate);
                    } catch (Exception ex) {
                        Log.e("AggregateDate", "Error saving", ex);
                    } finally {
                        if (sqLiteDatabase != null) {
                            sqLiteDatabase.close();
                        }
                    }
                }

                SQLiteDatabase db = null;
                try {
                    db = table.getReadableDatabase();
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ex) {

                }

                ArrayList<ApiSubAttendanceEventEntry> eventEntries = new ArrayList<>(entries);
                resetSubClearDataDate();
                requestListener.onSuccess("", new ArrayList<IEventEntry>(eventEntries));
            }

            @Override
            public void onError(String message, int errorCode) {
                requestListener.onError(message, errorCode);
            }
        }));
    }

    /**
     * HR entries are not cached: the server list is copied into a new list and passed on, and true
     * signals that the answer arrives later through requestListener.
     */
    public boolean getHRDataInRange(int associateId, final Date startDate, final Date endDate, Date serverSyncDate, RequestListener<List<IEventEntry>> requestListener) {
        final AttendanceEventEntryWebService webService = getWebService();
        webService.GetHrEventEntries(associateId, startDate, endDate, serverSyncDate, new RequestCompletedListenerWrapper<SyncResponse>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String message, SyncResponse data) {
                final ArrayList<IEventEntry> entries = (ArrayList<IEventEntry>) data.getData();

                Calendar endDateCal = Calendar.getInstance();
                endDateCal.setTime(endDate);
                endDateCal.add(Calendar.DATE, 1);
                List<IEventEntry> eventEntries = new ArrayList<>();
                eventEntries.addAll(entries);
                requestListener.onSuccess("", eventEntries);
            }

            @Override
            public void onError(String message, int errorCode) {
                requestListener.onError(message, errorCode);
            }
        }));
        return true;
    }

    /**
     * Updates only the local approval row; true means update returned without throwing, false
     * means an exception was printed.
     */
    public boolean updateEventRequest(ApiSubApprovalEventEntry entry) {
        final TableHelper<ApiSubApprovalEventEntry> table = getSubApprovalDatabase();
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = table.getWritableDatabase();
            table.update(writableDatabase, entry);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Same local-only update for an own entry.
     */
    public boolean updateMyEventRequest(ApiMyAttendanceEventEntry entry) {
        final TableHelper<ApiMyAttendanceEventEntry> table = getMyEventRequestDatabase();
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = table.getWritableDatabase();
            table.update(writableDatabase, entry);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a body of the form {"Events":[{"Id","Status","Remarks"}]} and queues it through
     * BackgroundPost to the Index action of AttendanceEventRequestWebService; nothing is queued
     * when context is null, and the return value is false in every case.
     */
    public boolean RequestApproval(ApiSubApprovalEventEntry entry, EventRequestStatusEnum status, String remarks) {
        JSONObject approvalData = new JSONObject();
        JSONArray approvalList = new JSONArray();
        try {
            approvalData.put("Id", entry.getId());
            approvalData.put("Status", status.getStatus());
            approvalData.put("Remarks", remarks);
            approvalList.put(approvalData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (context != null) {
                // The request id is derived from the entry id, so each entry's approval post
                // carries its own id.
                String requestId = "approval-" + entry.getId();

                JSONObject data = new JSONObject();
                data.put("Events", approvalList);

                BackgroundPost.submitPost(context, AttendanceEventRequestWebService.class, "Index", requestId, data);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Sends a cancel request for an own entry with the given status and remarks and forwards the
     * server's message and data unchanged; the return is false at once, before the reply arrives.
     */
    public boolean RequestCancel(ApiMyAttendanceEventEntry entry, EventRequestStatusEnum status, String remarks,
                                 final RequestListener requestListener) {

        final AttendanceEventCancelWebService webService = getCancelWebService();
        webService.eventCancelRequest(entry.getId(), entry.getAssociateId(), status.getStatus(), remarks, new RequestCompletedListenerWrapper<SuccessJsonDataModel>(context, new RequestListener<SuccessJsonDataModel>() {
            @Override
            public void onSuccess(String message, SuccessJsonDataModel data) {
                requestListener.onSuccess(message, data);
            }

            @Override
            public void onError(String message, int errorCode) {
                requestListener.onError(message, errorCode);
            }
        }));

        return false;
    }

    /**
     * Same as RequestCancel but calls the delete endpoint.
     */
    public boolean RequestDelete(ApiMyAttendanceEventEntry entry, EventRequestStatusEnum status, String remarks,
                                 final RequestListener requestListener) {

        final AttendanceEventCancelWebService webService = getCancelWebService();
        webService.eventDeleteRequest(entry.getId(), entry.getAssociateId(), status.getStatus(), remarks, new RequestCompletedListenerWrapper<SuccessJsonDataModel>(context, new RequestListener<SuccessJsonDataModel>() {
            @Override
            public void onSuccess(String message, SuccessJsonDataModel data) {
                requestListener.onSuccess(message, data);
            }

            @Override
            public void onError(String message, int errorCode) {
                requestListener.onError(message, errorCode);
            }
        }));

        return false;
    }

    /**
     * Calls the same cancel endpoint as RequestCancel; only the status passed in tells the two
     * apart.
     */
    public boolean RequestCancelApprove(ApiMyAttendanceEventEntry entry, EventRequestStatusEnum status, String remarks,
                                        final RequestListener requestListener) {

        final AttendanceEventCancelWebService webService = getCancelWebService();
        webService.eventCancelRequest(entry.getId(), entry.getAssociateId(), status.getStatus(), remarks, new RequestCompletedListenerWrapper<SuccessJsonDataModel>(context, new RequestListener<SuccessJsonDataModel>() {
            @Override
            public void onSuccess(String message, SuccessJsonDataModel data) {
                requestListener.onSuccess(message, data);
            }

            @Override
            public void onError(String message, int errorCode) {
                requestListener.onError(message, errorCode);
            }
        }));

        return false;
    }

    /**
     * Finds the own entry for a day: one entered on that date or whose From and To range covers
     * it, newest AppliedDate first. If the lookup throws, the empty entry built at the start is
     * returned.
     */
    public ApiMyAttendanceEventEntry getAttendanceEventEntry(Date date) {
        ApiMyAttendanceEventEntry entry = new ApiMyAttendanceEventEntry();
        SQLiteDatabase db = null;
        try {
            db = this.getMyEventRequestDatabase().getReadableDatabase();
            // The same timestamp fills all three placeholders, so the date must be in the same
            // form the rows store, as Date.getTime() milliseconds.
            final String selection = "(EntryDate = ? OR (FromDate <= ? AND ToDate >= ?))";
            entry = this.getMyEventRequestDatabase().getItem(db, selection, new String[]{Long.toString(date.getTime()), Long.toString(date.getTime()), Long.toString(date.getTime())}, "AppliedDate DESC");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return entry;
    }

    /**
     * Same lookup for one associate and event type; the five bound values follow placeholder
     * order: event type, date three times, associate id.
     */
    public ApiSubAttendanceEventEntry getSubAttendanceEventEntry(int associateId, String eventTypeId, Date date) {
        ApiSubAttendanceEventEntry entry = new ApiSubAttendanceEventEntry();
        SQLiteDatabase db = null;
        try {
            db = this.getSubEntryDatabase().getReadableDatabase();
            final String selection = " EventTypeId = ? AND (EntryDate = ? OR (FromDate <= ? AND ToDate >= ?)) AND AssociateId = ?";
            entry = this.getSubEntryDatabase().getItem(db, selection, new String[]{eventTypeId, Long.toString(date.getTime()), Long.toString(date.getTime()), Long.toString(date.getTime()), String.valueOf(associateId)}, "AppliedDate DESC");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return entry;
    }

    /**
     * Lists own entries that are current or upcoming, limited to the event types
     * AttendanceEventService gives for attendanceId.
     */
    public List<ApiMyAttendanceEventEntry> getMyEventsForDashboard(String attendanceId) {
        Date currentDate = DateTimeHelper.getTodayDate();
        final TableHelper<ApiMyAttendanceEventEntry> table = getMyEventRequestDatabase();

        AttendanceEventService eventService = new AttendanceEventService(context);
        List<String> eventIds = eventService.getEventIds(attendanceId);
        List<ApiMyAttendanceEventEntry> entries = new ArrayList<>();
        String[] eventIdArray = eventIds.toArray(new String[eventIds.size()]);
        // With no event ids no query runs and an empty list is returned.
        if (eventIds.size() > 0) {
            SQLiteDatabase sqLiteDatabase = null;
            try {
                sqLiteDatabase = table.getReadableDatabase();
                // A row counts as current when its ToDate, EntryDate or ToDateTime is at or after
                // today's date; UNION drops rows matched by more than one part.
                String sqlQuery = "select * from (" +
                        "select * from AttendanceMyEventEntry where  ToDate >=" + currentDate.getTime() +
                        " UNION " +
                        "select * from AttendanceMyEventEntry where EntryDate >=" + currentDate.getTime() +
                        " UNION " +
                        "select * from AttendanceMyEventEntry where ToDateTime >=" + currentDate.getTime() + ")  AttendanceMyEventEntry" +
                        " where EventTypeId IN (" + Helper.makePlaceholders(eventIds.size()) + ")";
                entries = table.rawQuery(sqLiteDatabase, sqlQuery, eventIdArray);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.close();
                }
            }
        }
        // Guards against a null result from rawQuery so callers always get a list.
        if (entries == null) {
            entries = new ArrayList<>();
        }
        return entries;
    }

}
