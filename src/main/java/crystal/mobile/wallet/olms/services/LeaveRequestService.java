/*
 * Serves leave requests for the signed-in user, their subordinates and HR views by combining a
 * local SQLite cache with the leave web services. The range readers compare the requested start
 * with the sync helper's fromDate, which is the oldest date the cache covers. Earlier starts go to
 * the server, and later ones are read from the cache. A clear-data date per list, kept in the
 * default SharedPreferences, controls when old cached rows are purged. Each result gets its leave
 * type from LeaveTypeService before the caller's listener runs. Applying leave, queued approvals,
 * comp-off lookup, attachment transfer and a dashboard query complete the service.
 */
package crystal.mobile.wallet.olms.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.Attachment;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.BackgroundPost;
import crystal.mobile.wallet.core.sync.FromDateSyncHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.FileTypeHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.web.FileResponseList;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.olms.beans.ApiLeave;
import crystal.mobile.wallet.olms.beans.ApiMyLeave;
import crystal.mobile.wallet.olms.beans.ApiSubLeave;
import crystal.mobile.wallet.olms.beans.CompOffModel;
import crystal.mobile.wallet.olms.beans.ILeaveRequest;
import crystal.mobile.wallet.olms.beans.LeaveModel;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.web.LeaveRequestWebService;
import crystal.mobile.wallet.olms.web.OLMSApiLeaveRequestWebService;
import crystal.mobile.wallet.olms.web.OLMSApplyLeaveWebService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveRequestService {
    /**
     * Used to build every web service, sync helper, table helper and preferences lookup;
     * LeaveApproval is the only method that checks it for null.
     */
    Context context;

    public LeaveRequestService(Context context) {
        this.context = context;
    }

    /**
     * A new web service instance is created on each call; none is kept by this service.
     */
    public OLMSApiLeaveRequestWebService getWebService() {
        return new OLMSApiLeaveRequestWebService(this.context);
    }

    public Date getMyLeaveRequestLastSync() {
        return getMyLeaveRequestSyncHelper().getLastSync();
    }

    public Date getSubLeaveLastSync() {
        return getSubordinateLeaveSyncHelper().getLastSync();
    }

    /**
     * When the key was never written, the default 0 gives the epoch, which is before today, so the
     * next cached read in getMyLeaveDataInRange runs the purge.
     */
    public Date getMyClearDataDate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long longDate = prefs.getLong("SyncMyLeaveRequests_ClearDataDate", 0L);
        return new Date(longDate);
    }


    /**
     * Pushes the next purge out, because getMyLeaveDataInRange only purges once this stored date
     * falls before today.
     */
    public void resetMyClearDataDate() {
        Date date = DateTimeHelper.getTodayDate(7);
        setMyClearDataDate(date);
    }

    public void setMyClearDataDate(Date date) {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so a getMyClearDataDate call made right after on this
        // thread reads the new value.
        prefs.edit().putLong("SyncMyLeaveRequests_ClearDataDate", date.getTime()).commit();
    }

    public Date getSubClearDataDate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored 0 means the value was never set, which getSubordinateLeaveDataInRange checks
        // before its first purge test.
        long longDate = prefs.getLong("SyncSubordinatesLeaveRequest_ClearDataDate", 0L);
        return new Date(longDate);
    }

    public void setSubClearDataDate(Date date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong("SyncSubordinatesLeaveRequest_ClearDataDate", date.getTime()).commit();
    }

    /**
     * Called after each subordinate purge check and each subordinate server fetch, so purges
     * happen at most once per stored date.
     */
    public void resetSubClearDataDate() {
        Date date = DateTimeHelper.getTodayDate(7);
        setSubClearDataDate(date);
    }


    public FromDateSyncHelper<ApiSubLeave> getSubordinateLeaveSyncHelper() {
        // The raw cast assumes the helper registered for ApiSubLeave is a FromDateSyncHelper; any
        // other helper type throws ClassCastException here.
        return (FromDateSyncHelper) SyncHelper.getSyncHelper(this.context, ApiSubLeave.class);
    }

    public TableHelper<ApiSubLeave> getSubordinateLeaveDatabase() {
        return DataSetHelper.getTableHelper(this.context, WalletDatabase.class, ApiSubLeave.class);
    }

    public TableHelper<ApiMyLeave> getMyLeaveRequestDatabase() {
        return DataSetHelper.getTableHelper(this.context, WalletDatabase.class, ApiMyLeave.class);
    }

    /**
     * The listener is called later when the server is asked and before returning when the cache
     * answers. Both branches return false, so the return value does not tell the caller which path
     * ran.
     */
    public boolean getMyLeaveDataInRange(Date fromDate, final Date toDate, final RequestListener<List<ILeaveRequest>> requestListener) {
        final FromDateSyncHelper<ApiMyLeave> helper = getMyLeaveRequestSyncHelper();
        final TableHelper<ApiMyLeave> table = getMyLeaveRequestDatabase();
        // If the cache starts 30 days ago, a request starting 45 days ago goes to the server,
        // while one starting 10 days ago is read from the cache.
        if (fromDate.before(helper.getFromDate())) {
            getMyLeaveDataFromServer(fromDate, toDate, requestListener, helper, table);
        } else {
            // Periodically drop cached leaves older than the default sync window
            if (getMyClearDataDate().before(DateTimeHelper.getTodayDate())) {
                // Rows that ended before the default start are dropped, and the synced boundary
                // moves up to that start, so later requests before it go back to the server. The
                // purge is skipped when the request itself starts at or before the default start,
                // which keeps rows this read needs.
                Date possibleDate = ApiMyLeave.getDefaultFromDate();
                if (possibleDate.before(fromDate)) {
                    table.delete(null, "toDate < ?", new String[]{Long.toString(possibleDate.getTime())});
                    getMyLeaveRequestSyncHelper().setFromDate(possibleDate);
                }
                // Reset whether or not rows were deleted, so the check runs again only after the
                // new stored date has passed.
                resetMyClearDataDate();
            }
            SQLiteDatabase db = null;
            // Created once and reused for every row, using the same open database handle.
            final LeaveTypeService leaveTypeService = new LeaveTypeService(this.context);
            try {
                db = table.getReadableDatabase();
                // Dates are compared as epoch milliseconds. The three clauses match a leave that
                // spans fromDate, one that spans toDate, or one that lies wholly inside the range.
                // For a range of days 10–20, leaves 8–12, 18–25 and 12–14 all match, 5–25 matches
                // the first clause, and 1–5 is excluded. Results are newest first.
                List<ApiMyLeave> leaveRequestList = table.getList(db, "(fromDate <= ? AND toDate >= ?) OR (fromDate <= ? AND toDAte >= ?) OR (fromDate >= ? AND toDate <= ?)", new String[]{Long.toString(fromDate.getTime()), Long.toString(fromDate.getTime()), Long.toString(toDate.getTime()), Long.toString(toDate.getTime()), Long.toString(fromDate.getTime()), Long.toString(toDate.getTime())}, "fromDate desc", null);
                for (ApiMyLeave leaveRequest : leaveRequestList) {
                    leaveRequest.setLeaveType(leaveTypeService.getLeaveType(db, leaveRequest.getLeaveDefinitionId()));
                }
                // The raw cast passes the List<ApiMyLeave> to a listener typed for
                // List<ILeaveRequest>.
                requestListener.onSuccess("", (List) leaveRequestList);
            } catch (Exception e) {
                // Any exception in the try, including one thrown by the listener's onSuccess, is
                // reported as the generic message with code 503.
                requestListener.onError(this.context.getString(R.string.unable_to_process_msg), 503);
            } finally {
                // Closed in finally so the handle is released on both the success and error paths.
                if (db != null) {
                    db.close();
                }
            }
        }
        return false;
    }

    public FromDateSyncHelper<ApiMyLeave> getMyLeaveRequestSyncHelper() {
        return (FromDateSyncHelper) SyncHelper.getSyncHelper(this.context, ApiMyLeave.class);
    }

    /**
     * Fetches one subordinate's leaves straight from the server without touching the cache or the
     * sync boundary; the leave types are attached before the listener runs.
     */
    public void GetSubordinateLeaveDataFromServer(int id, Date fromDate, Date toDate, final RequestListener<List<ILeaveRequest>> listener) {
        RequestCompletedListenerWrapper<SyncResponse> requestCompletedListenerWrapper = new RequestCompletedListenerWrapper(this.context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String msg, SyncResponse syncResponse) {
                final List<ApiSubLeave> leaves = (List<ApiSubLeave>) syncResponse.getData();

                LeaveTypeService leaveTypeService = new LeaveTypeService(context);
                // Opened on LeaveTypeService's own table helper, while the cached paths reuse the
                // leave table's handle for the lookup.
                SQLiteDatabase db = leaveTypeService.getLeaveTypeDatabase().getReadableDatabase();
                for (ApiSubLeave leave : leaves) {
                    leave.setLeaveType(leaveTypeService.getLeaveType(db, leave.getLeaveDefinitionId()));
                }
                if (db != null) {
                    db.close();
                }

                listener.onSuccess("", (List) leaves);
            }

            @Override
            public void onError(String msg, int errorCode) {
                listener.onError(msg, errorCode);
            }
        });
        getWebService().GetSubordinateLeaveRequest(id, fromDate, toDate, requestCompletedListenerWrapper);
    }

    /**
     * Fetches the user's own leaves for the range. They are stored and the synced boundary moves
     * back to fromDate only when the fetched range joins the cached one. The listener always gets
     * the fetched list.
     */
    public void getMyLeaveDataFromServer(Date fromDate, final Date toDate, final RequestListener<List<ILeaveRequest>> requestListener, final FromDateSyncHelper<ApiMyLeave> helper, final TableHelper<ApiMyLeave> table) {
        RequestCompletedListenerWrapper<SyncResponse> requestCompletedListenerWrapper = new RequestCompletedListenerWrapper(this.context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String msg, SyncResponse syncResponse) {
                final List<ApiMyLeave> leaves = (List<ApiMyLeave>) syncResponse.getData();

                // Cache only when the fetched range reaches the already synced range
                Calendar c = Calendar.getInstance();
                c.setTime(toDate);
                c.add(Calendar.DATE, 1);
                // Example: the cache starts 30 days ago. If toDate is 31 days ago, toDate plus one
                // day is not before the boundary, so the rows are stored. If toDate is 40 days
                // ago, toDate plus one day is 39 days ago, so nothing is stored. This keeps the
                // cache a single unbroken span.
                if (!c.getTime().before(helper.getFromDate())) {
                    SQLiteDatabase syncDb = null;

                    try {
                        syncDb = table.getWritableDatabase();
                        for (ApiMyLeave leave : leaves) {
                            table.insertOrUpdate(syncDb, leave);
                        }
                        // Reached only after every insert succeeded; an exception skips it, so the
                        // boundary never moves past rows that were not saved.
                        helper.setFromDate(fromDate);
                    } catch (Exception e) {
                        Log.e("Leave request Data", "Error saving", e);
                    } finally {
                        if (syncDb != null) {
                            syncDb.close();
                        }
                    }
                }
                final LeaveTypeService leaveTypeService = new LeaveTypeService(context);
                SQLiteDatabase db = null;
                // Lookup failures are caught with no action, so the leaves are still returned,
                // possibly without a leave type.
                try {
                    db = table.getReadableDatabase();
                    for (ApiMyLeave leave : leaves) {
                        leave.setLeaveType(leaveTypeService.getLeaveType(db, leave.getLeaveDefinitionId()));
                    }
                } catch (Exception e) {
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                // A server fetch counts as fresh data, so the next purge of own leaves is pushed
                // out.
                resetMyClearDataDate();
                requestListener.onSuccess("", (List) leaves);

            }

            @Override
            public void onError(String msg, int errorCode) {
                requestListener.onError(msg, errorCode);
            }
        });

        getWebService().GetMyLeaveRequest(fromDate, toDate, requestCompletedListenerWrapper);
    }

    /**
     * Posts the leave JSON. On success each returned LeaveModel is copied into an ApiMyLeave and
     * upserted into the own-leave cache, so cached reads can show the new request without a sync.
     * The listener gets a null payload in both success paths.
     */
    public void ApplyLeave(JSONObject leave, RequestListener<ILeaveRequest> requestListener) {
        OLMSApplyLeaveWebService service = new OLMSApplyLeaveWebService(this.context);
        service.ApplyLeave(leave, new RequestCompletedListenerWrapper(this.context, new RequestListener<List<LeaveModel>>() {
            @Override
            public void onSuccess(String msg, List<LeaveModel> leaveModels) {
                final ArrayList<ApiMyLeave> list = new ArrayList<>();

                for (LeaveModel model : leaveModels) {
                    ApiMyLeave mylLeave = new ApiMyLeave();
                    mylLeave.setEmployeeId(model.getEmployeeId());
                    mylLeave.setId(model.getId());
                    mylLeave.setLeaveEntryId(model.getLeaveEntryId());
                    mylLeave.setLeaveDetailsId(model.getLeaveDetailsId());
                    mylLeave.setLeaveDefinitionId(model.getLeaveDefinitionId());
                    mylLeave.setFromDate(model.getFromDate());
                    mylLeave.setToDate(model.getToDate());
                    mylLeave.setFromDayType(model.getFromDayType());
                    mylLeave.setToDayType(model.getToDayType());
                    mylLeave.setLeaveDays(model.getLeaveDays());
                    mylLeave.setStatus(model.getStatus());
                    mylLeave.setRejectReason(model.getRejectReason());
                    mylLeave.setCompOffGroupId(model.getCompOffEntryId());
                    mylLeave.setRequestedCancel(model.getRequestedCancel());
                    mylLeave.setCancelled(model.getCancelled());
                    mylLeave.setLTA(model.getLTA());
                    mylLeave.setSplits(model.getStrSplits());
                    mylLeave.setReason(model.getReason());
                    list.add(mylLeave);
                }
                // Stored through the table helper only; the sync helper's fromDate is left
                // unchanged.
                TableHelper<ApiMyLeave> table = getMyLeaveRequestDatabase();
                SQLiteDatabase syncDb = null;
                try {
                    syncDb = table.getWritableDatabase();
                    for (ApiMyLeave leave : list) {
                        table.insertOrUpdate(syncDb, leave);
                    }
                } catch (Exception e) {
                    Log.e("ApiMyLeave", "Error saving", e);
                    // The server already accepted the request, so success is still reported when
                    // the local save fails; finally still closes the database.
                    requestListener.onSuccess("", null);
                    // finally still runs after this return and closes the database.
                    return;
                } finally {
                    if (syncDb != null) {
                        syncDb.close();
                    }
                }
                requestListener.onSuccess("", null);

            }

            @Override
            public void onError(String msg, int errorCode) {
                requestListener.onError(msg, errorCode);
            }
        }));
    }

    /**
     * Fetches comp-off details for the date and passes on only the entries that can still be used.
     */
    public void GetCompOffDays(Date date, RequestListener<List<CompOffModel>> listener) {
        OLMSApiLeaveRequestWebService service = getWebService();
        RequestCompletedListenerWrapper<SyncResponse> requestCompletedListenerWrapper = new RequestCompletedListenerWrapper(this.context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String msg, SyncResponse syncResponse) {
                List<CompOffModel> compOffs = (List<CompOffModel>) syncResponse.getData();
                List<CompOffModel> list = new ArrayList<>();

                // Keep only comp-offs that are still usable today
                for (CompOffModel compoff : compOffs) {
                    // Both dates go through DateTimeHelper before comparing, and >= keeps an entry
                    // whose expiry value equals today's value. An entry that is lapsed or disabled
                    // is dropped whatever its expiry.
                    if (!compoff.getIsLapsed() && !compoff.getDisabled() && DateTimeHelper.getDatePart(compoff.getExpiryDate()).getTime() >= DateTimeHelper.getTodayDate().getTime()) {
                        list.add(compoff);
                    }
                }
                listener.onSuccess("", list);
            }

            @Override
            public void onError(String msg, int errorCode) {
                listener.onError(msg, errorCode);
            }
        });

        service.GetCompoffDetails(date, requestCompletedListenerWrapper);
    }

    /**
     * Same cache-or-server split as getMyLeaveDataInRange, limited to one employee. It returns
     * true when the server is asked and the result arrives later, and false when the cache
     * answered or failed.
     */
    public boolean getSubordinateLeaveDataInRange(final int empId, final Date fromDate, final Date toDate, final RequestListener<List<ILeaveRequest>> requestListener) {
        final FromDateSyncHelper<ApiSubLeave> helper = getSubordinateLeaveSyncHelper();
        final TableHelper<ApiSubLeave> table = getSubordinateLeaveDatabase();
        // The first call stores a date in place of the unset 0, so the purge test below compares
        // against that stored date rather than the epoch.
        if (getSubClearDataDate().getTime() == 0) {
            resetSubClearDataDate();
        }
        if (fromDate.before(helper.getFromDate())) {
            getSubordinateLeaveFromServer(empId, fromDate, toDate, requestListener, helper, table);
            return true;
        }

        if (getSubClearDataDate().before(DateTimeHelper.getTodayDate())) {
            Date possibleDate = ApiSubLeave.getDefaultFromDate();
            if (possibleDate.before(fromDate)) {
                // The delete has no employee filter, so old rows are removed for every
                // subordinate, not just empId.
                table.delete(null, "toDate < ?", new String[]{Long.toString(possibleDate.getTime())});
                getSubordinateLeaveSyncHelper().setFromDate(possibleDate);
            }
            resetSubClearDataDate();
        }
        SQLiteDatabase db = null;
        final LeaveTypeService leaveTypeService = new LeaveTypeService(this.context);

        try {
            db = table.getReadableDatabase();
            // Matches rows for empId that span fromDate, span toDate, or lie wholly inside the
            // range, newest first.
            List<ApiSubLeave> leaveRequestList = table.getList(db, "((fromDate <= ? AND toDate >= ?) OR (fromDate <= ? AND toDate >= ?) OR ( fromDate >= ? AND toDate <= ?))  AND employeeId = ?", new String[]{Long.toString(fromDate.getTime()), Long.toString(fromDate.getTime()), Long.toString(toDate.getTime()), Long.toString(toDate.getTime()), Long.toString(fromDate.getTime()), Long.toString(toDate.getTime()), Integer.toString(empId)}, "fromDate desc", null);
            for (ApiSubLeave leaveRequest : leaveRequestList) {
                leaveRequest.setLeaveType(leaveTypeService.getLeaveType(db, leaveRequest.getLeaveDefinitionId()));
            }
            requestListener.onSuccess("", (List) leaveRequestList);
        } catch (Exception e) {
            Log.e("Exception", "Error reading leaves", e);
            // Read failures are logged and reported with the generic message and code 503; the
            // finally block still closes the handle.
            requestListener.onError(this.context.getString(R.string.unable_to_process_msg), 503);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    /**
     * All rows the server returns are upserted under the same contiguity rule as own leaves. Only
     * rows for the requested employee are then passed to the listener.
     */
    public void getSubordinateLeaveFromServer(int id, Date fromDate, final Date toDate, final RequestListener<List<ILeaveRequest>> listener, final FromDateSyncHelper<ApiSubLeave> helper, final TableHelper<ApiSubLeave> table) {
        final RequestListener<SyncResponse> requestListener = new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String msg, SyncResponse syncResponse) {
                final List<ApiSubLeave> leaves = (List<ApiSubLeave>) syncResponse.getData();

                // Cache only when the fetched range reaches the already synced range
                Calendar c = Calendar.getInstance();
                c.setTime(toDate);
                c.add(Calendar.DATE, 1);
                if (!c.getTime().before(helper.getFromDate())) {
                    SQLiteDatabase syncDb = null;

                    try {
                        syncDb = table.getWritableDatabase();
                        for (ApiSubLeave leave : leaves) {
                            table.insertOrUpdate(syncDb, leave);
                        }
                        helper.setFromDate(fromDate);
                    } catch (Exception e) {
                        Log.e("LeaveRequestService", "Error saving", e);
                    } finally {
                        if (syncDb != null) {
                            syncDb.close();
                        }
                    }
                }
                final LeaveTypeService leaveTypeService = new LeaveTypeService(context);
                SQLiteDatabase db = null;
                try {
                    db = table.getReadableDatabase();
                    for (ApiSubLeave leave : leaves) {
                        leave.setLeaveType(leaveTypeService.getLeaveType(db, leave.getLeaveDefinitionId()));
                    }
                } catch (Exception e) {
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                // Rows whose employeeId differs from id stay in the cache but are left out of this
                // result.
                List<ILeaveRequest> list = new ArrayList<>();
                for (ApiSubLeave subLeave : leaves) {
                    if (subLeave.getEmployeeId() == id)
                        list.add(subLeave);
                }
                resetSubClearDataDate();
                listener.onSuccess("", list);
            }

            @Override
            public void onError(String msg, int errorCode) {
                listener.onError(msg, errorCode);
            }
        };

        OLMSApiLeaveRequestWebService webService = getWebService();
        webService.GetSubordinateLeaveRequest(id, fromDate, toDate, new RequestCompletedListenerWrapper<>(context, requestListener));
    }

    /**
     * Builds the approval body and queues it with BackgroundPost under the key "leave-approval-"
     * plus the leave id, so the post is not sent inside this call. Every path returns false.
     */
    public boolean LeaveApproval(ApiSubLeave leave, RequestStatusEnum status, String reason) {
        JSONObject data = new JSONObject();
        try {
            data.put("LeaveId", leave.getLeaveDetailsId());
            data.put("Status", status.getKey());
            data.put("RejectReason", reason);

        } catch (JSONException e) {
            // A failed put is only printed; the partly filled object is still queued below.
            e.printStackTrace();
        }
        try {
            if (context != null) {
                String leaveId = leave.getId().toString();
                // Skipped silently when context is null, so nothing is queued.
                BackgroundPost.submitPost(context, LeaveRequestWebService.class, "Approval", "leave-approval-" + leaveId, data);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always asks the server and never caches. It returns true at once, and the listener runs when
     * the response arrives.
     */
    public boolean getHRLeaveDataInRange(final int empId, Date fromDate, Date toDate, final RequestListener<List<ILeaveRequest>> requestListener) {
        RequestListener<SyncResponse> myCallListener = new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String s, SyncResponse syncResponse) {
                List<ApiLeave> leaves = (List<ApiLeave>) syncResponse.getData();
                final Calendar c = Calendar.getInstance();
                c.setTime(toDate);
                c.add(Calendar.DATE, 1);
                final LeaveTypeService leaveTypeService = new LeaveTypeService(context);
                List<ILeaveRequest> leaveList = new ArrayList<>();
                for (ApiLeave leave : leaves) {
                    // Passes null instead of an open database handle, unlike the cached paths.
                    leave.setLeaveType(leaveTypeService.getLeaveType(null, leave.getLeaveDefinitionId()));
                    leaveList.add(leave);
                }
                requestListener.onSuccess("", leaveList);
            }

            @Override
            public void onError(String s, int i) {
                requestListener.onError(s, i);
            }
        };
        getWebService().GetHREmployeeLeaveData(empId, fromDate, toDate, new RequestCompletedListenerWrapper(context, myCallListener));
        return true;
    }

    /**
     * Overwrites the cached subordinate row through the table helper. It returns true on success
     * and false when an exception is thrown, for example after a local status change.
     */
    public boolean updateSubordiantesLeaves(ApiSubLeave leave) {
        TableHelper<ApiSubLeave> table = getSubordinateLeaveDatabase();
        try {
            SQLiteDatabase database = table.getWritableDatabase();
            table.update(database, leave);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uploads through the apply-leave web service and casts the untyped response to Attachment. An
     * exception while starting the upload is only logged, the listener is not called, and the
     * method still returns true.
     */
    public boolean UploadFile(String file, String rootPath, final RequestListener<Attachment> listener) {
        try {

            OLMSApplyLeaveWebService attendanceWebService = new OLMSApplyLeaveWebService(this.context);
            attendanceWebService.uploadAttachment(file, rootPath, new RequestCompletedListenerWrapper<Object>(this.context, new RequestListener<Object>() {
                @Override
                public void onSuccess(String s, Object attachment) {
                    listener.onSuccess("", (Attachment) attachment);
                }

                @Override
                public void onError(String s, int i) {
                    listener.onError(s, i);
                }
            }));
        } catch (Exception e) {
            CrystalLog.e("Leave apply", "File Upload Fail", e);
        }
        return true;
    }

    /**
     * Looks for OLMS/Leave/Attachments/fileName under the app's file root. An existing file is
     * handed over at once and the method returns false. Otherwise it downloads by docId, copies
     * the response to that path so later calls find it locally, and returns true.
     */
    public boolean DownloadFile(String fileName, int docId, final RequestListener<File> listener) {
        try {
            File file = FileTypeHelper.getFileInRoot(this.context, "OLMS/Leave/Attachments/" + fileName);
            if (file.exists()) {
                listener.onSuccess("", file);
                return false;
            }
            OLMSApplyLeaveWebService webService = new OLMSApplyLeaveWebService(context);
            webService.downloadAttachment(fileName, docId, new RequestCompletedListenerWrapper(this.context, new RequestListener<FileResponseList>() {
                @Override
                public void onSuccess(String s, FileResponseList fileResponses) {
                    // Only the first entry of the response list is copied; the listener then
                    // receives the local file, not the response.
                    Util.copyFile(fileResponses.get(0), file);
                    listener.onSuccess("", file);
                }

                @Override
                public void onError(String s, int i) {
                    listener.onError(s, i);
                }
            }));
        } catch (Exception e) {
            // Failures before the download starts are only logged, and the listener is not called.
            CrystalLog.e("Leave attachment", "Download Attachment Fail", e);
        }
        return true;
    }


    /**
     * Reads cached own leaves ending today or later, earliest start first, without contacting the
     * server.
     */
    public List<ApiMyLeave> getMyLeaveForDashboard() {
        final TableHelper<ApiMyLeave> table = getMyLeaveRequestDatabase();

        Date date = DateTimeHelper.getTodayDate();
        List<ApiMyLeave> leaveRequestList= new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = table.getReadableDatabase();
            // Any read error leaves the empty list created above, so callers get an empty list
            // rather than an exception.
            leaveRequestList  = table.getList(db, " ToDate >= ?", new String[]{Long.toString(date.getTime())}, " FromDate ASC ", null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        // Guards against a null from getList, so this method never returns null.
        return leaveRequestList==null?new ArrayList<ApiMyLeave>():leaveRequestList;
    }
}
