/*
 * Keeps deviation (regularization) requests for the signed-in employee and their subordinates in a
 * local SQLite cache, and fetches from the web service only when a caller asks for dates before
 * the cached range. Each list has a FromToDateSyncHelper whose from date marks the oldest cached
 * day, and a "clear data date" in shared preferences that sets when old rows are next pruned. The
 * range methods read from the cache when they can; otherwise the server callbacks store the
 * result, push the helper's from date back and pass the rows on. Applying a deviation writes the
 * returned record and patches the matching aggregate row. Approvals are queued through
 * BackgroundPost.
 */
package crystal.mobile.wallet.olms.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import crystal.mobile.wallet.R;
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
import crystal.mobile.wallet.olms.beans.ApiMyAggregateData;
import crystal.mobile.wallet.olms.beans.ApiMyRegularization;
import crystal.mobile.wallet.olms.beans.ApiRegularization;
import crystal.mobile.wallet.olms.beans.ApiSubAggregateData;
import crystal.mobile.wallet.olms.beans.ApiSubRegularization;
import crystal.mobile.wallet.olms.beans.IRegularizationData;
import crystal.mobile.wallet.olms.beans.RegularizationModel;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.web.OLMSApiDeviationRequestWebService;
import crystal.mobile.wallet.olms.web.RegularizationApprovalWebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviationService {

    Context context;

    /**
     * Request kinds for ApplyDeviation: MY writes the result to the self tables and MGR to the
     * subordinate tables. HR, or any other value, sends the request but caches nothing.
     */
    public static final int MY = 1;
    public static final int MGR = 2;
    public static final int HR = 3;

    public DeviationService(Context context) {
        this.context = context;
    }


    public OLMSApiDeviationRequestWebService getWebService() {
        return new OLMSApiDeviationRequestWebService(context);
    }

    /**
     * Get my Deviation SyncHelper which fetch lastsync date
     */
    public Date getMyDeviationRequestLastSync() {
        FromToDateSyncHelper<ApiMyRegularization> helper = getMyDeviationRequestSyncHelper();
        return helper.getLastSync();
    }

    /**
     * Get my Subordinate Deviation last sync date
     */
    public Date getSubDeviationLastSync() {
        FromToDateSyncHelper<ApiSubRegularization> helper = getSubordinateDeviationSyncHelper();
        return helper.getLastSync();
    }

    /**
     * A missing preference reads as 0, which is the epoch. That is before today, so the first
     * my-range read after install runs the pruning step.
     */
    public Date getMyClearDataDate() {
        return new Date(PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("SyncMyDeviationRequest_ClearDataDate", 0));
    }

    /**
     * Moves the next pruning to the date DateTimeHelper.getTodayDate(7) returns, so the cleanup in
     * the range methods runs at most once per interval rather than on every read.
     */
    public void resetMyClearDataDate() {
        setMyClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    public void setMyClearDataDate(Date date) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("SyncMyDeviationRequest_ClearDataDate", date.getTime()).commit();
    }

    public Date getSubClearDataDate() {
        return new Date(PreferenceManager.getDefaultSharedPreferences(context).getLong("SyncSubordinatesDeviationRequest_ClearDataDate", 0));
    }

    public void setSubClearDataDate(Date date) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("SyncSubordinatesDeviationRequest_ClearDataDate", date.getTime()).commit();
    }

    public void resetSubClearDataDate() {
        setSubClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    /**
     * The cast assumes SyncHelper registers a FromToDateSyncHelper for ApiSubRegularization. Its
     * from date is the boundary that decides cache versus server in
     * getSubordinateDeviationDataInRange.
     */
    public FromToDateSyncHelper<ApiSubRegularization> getSubordinateDeviationSyncHelper() {
        return (FromToDateSyncHelper<ApiSubRegularization>) SyncHelper.getSyncHelper(context, ApiSubRegularization.class);
    }

    /**
     * Get Table Helper For Subordinates Deviation Data
     */
    public TableHelper<ApiSubRegularization> getSubordinateDeviationDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiSubRegularization.class);
    }

    /**
     * Get Table Helper For Self Deviation Request Data
     * DATABASE CALL
     */
    public TableHelper<ApiMyRegularization> getMyDeviationRequestDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiMyRegularization.class);
    }

    /**
     * First check for database
     * then server
     */
    public boolean getMyDeviationDataInRange(final Date fromDate, final Date toDate, final RequestListener<List<IRegularizationData>> listener) {
        final FromToDateSyncHelper<ApiMyRegularization> helper = getMyDeviationRequestSyncHelper();
        final TableHelper<ApiMyRegularization> table = getMyDeviationRequestDatabase();
        // Any request starting before the oldest cached day goes to the server, even if most of
        // the range is cached. Only a fromDate on or after the helper's from date is answered
        // locally.
        if (fromDate.before(helper.getFromDate())) {
            getMyDeviationDataFromServer(fromDate, toDate, listener, helper, table);
            //server call
        } else {
            //if I don't have any api call -then use old cached data -- between our from-to date(default)
            //else use newly cached data -- between our from-to date(default)
            if (getMyClearDataDate().before(DateTimeHelper.getTodayDate())) {
                // The prune deletes rows older than the default window only when the caller's
                // fromDate is inside that window. If the caller is viewing older cached data, the
                // rows are kept, but the clear date is still reset.
                Date defaultFromDate = ApiMyRegularization.getDefaultFromDate();
                if (defaultFromDate.before(fromDate)) {
                    table.delete(null, " Date < ? ", new String[]{Long.toString(defaultFromDate.getTime())});
                    // The helper's from date has to move forward along with the delete. Otherwise
                    // later requests in the deleted span would be served from an empty cache
                    // instead of going to the server.
                    getMyDeviationRequestSyncHelper().setFromDate(defaultFromDate);
                }
                resetMyClearDataDate();
            }
            LeaveTypeService leaveTypeService = new LeaveTypeService(context);
            SQLiteDatabase db = null;
            try {
                db = table.getReadableDatabase();
                // Rows whose Date lies between fromDate and toDate, inclusive, in milliseconds, are
                // returned.
                List<ApiMyRegularization> result = table.getList(db, " Date >= ? AND Date <= ? ", new String[]{Long.toString(fromDate.getTime()), Long.toString(toDate.getTime())}, " Date desc", null);
                // The raw cast lets the table rows be delivered as IRegularizationData. An empty
                // range gives an empty list, not an error.
                listener.onSuccess("", (List) result);
            } catch (Exception e) {
                // Any failure in the local read reaches the caller as error code 503 with a
                // generic message, the same shape as a server failure.
                listener.onError(context.getString(R.string.unable_to_process_msg), 503);
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return false;
    }

    public FromToDateSyncHelper<ApiMyRegularization> getMyDeviationRequestSyncHelper() {
        return (FromToDateSyncHelper<ApiMyRegularization>) SyncHelper.getSyncHelper(context, ApiMyRegularization.class);
    }

    //server call
    public void GetSubordinateDeviationDataFromServer(int employeeId, Date fromDate, Date toDate, final RequestListener<List<ApiRegularization>> listener) {
        // Pass-through fetch with no caching and no sync-helper update. The employee's rows go
        // straight to the listener as ApiRegularization.
        getWebService().GetSubordinateDeviationRequest(employeeId, fromDate, toDate, new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String msgKey, SyncResponse result) {
                List<ApiRegularization> sync = (ArrayList<ApiRegularization>) result.getData();
                listener.onSuccess("", (List) sync);
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                listener.onError(errorMsg, errorCode);
            }
        }));
    }

    //server call
    public void getMyDeviationDataFromServer(final Date fromDate, final Date toDate, final RequestListener<List<IRegularizationData>> listener, final FromToDateSyncHelper<ApiMyRegularization> helper, final TableHelper<ApiMyRegularization> table) {
        getWebService().GetMyDeviationRequest(fromDate, toDate, new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String msgKey, SyncResponse result) {
                // The cast assumes the web service filled SyncResponse data with an ArrayList of
                // ApiMyRegularization.
                List<ApiMyRegularization> sync = (ArrayList<ApiMyRegularization>) result.getData();
                Calendar calender = Calendar.getInstance();
                calender.setTime(toDate);
                // Adds one day to the end of the fetched range so that a range ending the day
                // before the cached from date still counts as touching it.
                calender.add(Calendar.DATE, 1);
                // cache only when the fetched range joins the already cached range
                if (!calender.getTime().before(helper.getFromDate())) {
                    SQLiteDatabase db = null;
                    try {
                        db = table.getWritableDatabase();
                        for (ApiMyRegularization deviation : sync) {
                            table.insertOrUpdate(db, deviation);
                        }
                        // The from date moves back only after every row is inserted. If an insert
                        // throws, the catch skips this step and the cache boundary stays where it
                        // was.
                        helper.setFromDate(fromDate);
                    } catch (Exception e) {
                        Log.e("DeviationService", "Error saving", e);
                    } finally {
                        if (db != null)
                            db.close();
                    }
                }
                // The clear date is reset, and the listener gets every fetched row, whether or not
                // they were cached.
                resetMyClearDataDate();
                listener.onSuccess("", (List) sync);
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                listener.onError(errorMsg, errorCode);
            }
        }));

    }

    /**
     * On success the listener gets the server's msgKey and a null result; the returned model is
     * used only to update the local tables. A null model skips those updates.
     */
    public void ApplyDeviation(final int type, JSONObject requestObj, final RequestListener<ApiRegularization> requestListener) {
        OLMSApiDeviationRequestWebService webService = new OLMSApiDeviationRequestWebService(context);
        webService.ApplyDeviation(requestObj, new RequestCompletedListenerWrapper<>(context, new RequestListener<RegularizationModel>() {
            @Override
            public void onSuccess(String msgKey, RegularizationModel result) {
                if (result != null) {
                    if (type == MY)
                        addSelfDeviationRecord(result);
                    else if (type == MGR)
                        addSubordinateDeviationRecord(result);
                }
                requestListener.onSuccess(msgKey, null);
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                requestListener.onError(errorMsg, errorCode);
            }
        }));
    }

    /**
     * Copies the server model into a cached self row, using DeviationRequestId as the row id so
     * that applying the same request again updates the row instead of adding one.
     */
    private void addSelfDeviationRecord(RegularizationModel regularizationModel) {
        // add self record
        ApiMyRegularization regularization = new ApiMyRegularization();
        regularization.setDate(regularizationModel.getDate());
        regularization.setDayStatusCode(regularizationModel.getDayStatusCode());
        regularization.setDayStatusName(regularizationModel.getDayStatusName());
        regularization.setId(regularizationModel.getDeviationRequestId());
        regularization.setDeviationType(regularizationModel.getDeviationType());
        regularization.setEmployeeId(regularizationModel.getEmployeeId());
        regularization.setEndTime(regularizationModel.getEndTime());
        regularization.setTakenAs(regularizationModel.getTakenAs());
        regularization.setStartTime(regularizationModel.getStartTime());
        regularization.setRequestBy(regularizationModel.getRequestBy());
        regularization.setStatus(regularizationModel.getStatus());
        regularization.setReason(regularizationModel.getReason());
        TableHelper<ApiMyRegularization> selfTableHelper = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiMyRegularization.class);
        selfTableHelper.insertOrUpdate(null, regularization);
        selfTableHelper.close();

        // update Self Deviation Aggregate Data
        if (regularizationModel.getDate() != null && regularizationModel.getEmployeeId() != null) {
            TableHelper<ApiMyAggregateData> selfAggregateDeviationTableHelper = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiMyAggregateData.class);
            // Self aggregates are matched by Date alone. Only the first matching row is patched,
            // and nothing is inserted when no aggregate exists for that day.
            List<ApiMyAggregateData> selfAggregateData = selfAggregateDeviationTableHelper.getList(" Date = ? ", new String[]{Long.toString(regularizationModel.getDate().getTime())}, null, null);
            if (selfAggregateData != null && selfAggregateData.size() > 0) {
                ApiMyAggregateData myAggregateData = selfAggregateData.get(0);
                myAggregateData.setD_DayStatusName(regularizationModel.getDayStatusName());
                myAggregateData.setD_Type(regularizationModel.getDeviationType());
                myAggregateData.setD_RequestId(regularizationModel.getDeviationRequestId());
                myAggregateData.setD_By(regularizationModel.getRequestBy());
                myAggregateData.setD_DayStatusName(regularizationModel.getDayStatusName());
                myAggregateData.setD_RequestStaus(regularizationModel.getStatus());
                selfAggregateDeviationTableHelper.insertOrUpdate(null, myAggregateData);
            }
            selfAggregateDeviationTableHelper.close();
        }
    }

    /**
     * Mirrors addSelfDeviationRecord for a request a manager raised for a subordinate, writing to
     * the subordinate tables.
     */
    private void addSubordinateDeviationRecord(RegularizationModel regularizationModel) {
        //add subordinate deviation record
        ApiSubRegularization subRegularization = new ApiSubRegularization();
        subRegularization.setDate(regularizationModel.getDate());
        subRegularization.setDayStatusCode(regularizationModel.getDayStatusCode());
        subRegularization.setDayStatusName(regularizationModel.getDayStatusName());
        subRegularization.setId(regularizationModel.getDeviationRequestId());
        subRegularization.setDeviationType(regularizationModel.getDeviationType());
        subRegularization.setEmployeeId(regularizationModel.getEmployeeId());
        subRegularization.setEndTime(regularizationModel.getEndTime());
        subRegularization.setTakenAs(regularizationModel.getTakenAs());
        subRegularization.setStartTime(regularizationModel.getStartTime());
        subRegularization.setRequestBy(regularizationModel.getRequestBy());
        subRegularization.setStatus(regularizationModel.getStatus());
        subRegularization.setReason(regularizationModel.getReason());
        TableHelper<ApiSubRegularization> subTableHelper = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiSubRegularization.class);
        subTableHelper.insertOrUpdate(null, subRegularization);
        subTableHelper.close();

        //update Subordinate Deviation Aggregate Data
        if (regularizationModel.getDate() != null && regularizationModel.getEmployeeId() != null) {
            TableHelper<ApiSubAggregateData> subAggregateDeviationTableHelper = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiSubAggregateData.class);
            // Unlike the self case, the match also uses EmployeeId, because the subordinate
            // aggregate table holds rows for many employees on the same date.
            List<ApiSubAggregateData> selfAggregateData = subAggregateDeviationTableHelper.getList(" Date = ? and EmployeeId = ? ",
                    new String[]{Long.toString(regularizationModel.getDate().getTime()), Integer.toString(regularizationModel.getEmployeeId())}, null, null);
            if (selfAggregateData != null && selfAggregateData.size() > 0) {
                ApiSubAggregateData myAggregateData = selfAggregateData.get(0);
                myAggregateData.setD_DayStatusName(regularizationModel.getDayStatusName());
                myAggregateData.setD_Type(regularizationModel.getDeviationType());
                myAggregateData.setD_RequestId(regularizationModel.getDeviationRequestId());
                myAggregateData.setD_By(regularizationModel.getRequestBy());
                myAggregateData.setD_RequestStaus(regularizationModel.getStatus());
                subAggregateDeviationTableHelper.insertOrUpdate(null, myAggregateData);
            }
            subAggregateDeviationTableHelper.close();
        }
    }

    /**
     * Returns true only when a server request was started, and false when the listener was already
     * answered from the cache.
     */
    public boolean getSubordinateDeviationDataInRange(final int employeeId, final Date fromDate, final Date toDate, final RequestListener<List<IRegularizationData>> listener) {
        final FromToDateSyncHelper<ApiSubRegularization> helper = getSubordinateDeviationSyncHelper();
        final TableHelper<ApiSubRegularization> table = getSubordinateDeviationDatabase();

        // A zero (never set) clear date is set forward before the check below. Unlike the my-list,
        // the first subordinate read after install does not prune.
        if (getSubClearDataDate().getTime() == 0) {
            resetSubClearDataDate();
        }


        if (fromDate.before(helper.getFromDate())) {
            //server request
            getSubordinateDeviationFromServer(employeeId, fromDate, toDate, listener, helper, table);
            return true;
            //server call
        } else {
            //if I don't have any server request -then use old cached data -- between our from-to date(default)
            //else use newly cached data -- between our from-to date(default)
            if ((getSubClearDataDate().before(DateTimeHelper.getTodayDate()))) {
                Date defaultFromDate = ApiSubRegularization.getDefaultFromDate();
                if (defaultFromDate.before(fromDate)) {
                    // The prune covers every subordinate, not only employeeId, because the table
                    // and its sync helper are shared by all of them.
                    table.delete(null, " Date < ? ", new String[]{Long.toString(defaultFromDate.getTime())});
                    getSubordinateDeviationSyncHelper().setFromDate(defaultFromDate);
                }
                resetSubClearDataDate();
            }
            SQLiteDatabase db = null;
            try {
                db = table.getReadableDatabase();
                // The cached table is shared, so the query also filters on employeeId.
                List<ApiSubRegularization> result = table.getList(db, " Date >= ? AND Date <= ? AND employeeId = ?", new String[]{Long.toString(fromDate.getTime()), Long.toString(toDate.getTime()), Integer.toString(employeeId)}, " Date desc", null);
                listener.onSuccess("", (List) result);
            } catch (Exception e) {
                listener.onError(context.getString(R.string.unable_to_process_msg), 503);
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return false;
    }

    /**
     * The server may return rows for several subordinates. All of them are cached, but only those
     * for employeeId are passed to the listener.
     */
    public void getSubordinateDeviationFromServer(final int employeeId, final Date fromDate, final Date toDate, final RequestListener<List<IRegularizationData>> listener, final FromToDateSyncHelper<ApiSubRegularization> helper, final TableHelper<ApiSubRegularization> table) {
        getWebService().GetSubordinateDeviationRequest(employeeId, fromDate, toDate, new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String msgKey, SyncResponse result) {
                List<ApiSubRegularization> sync = (ArrayList<ApiSubRegularization>) result.getData();
                Calendar calender = Calendar.getInstance();
                calender.setTime(toDate);
                calender.add(Calendar.DATE, 1);
                // cache only when the fetched range joins the already cached range
                if (!calender.getTime().before(helper.getFromDate())) {
                    SQLiteDatabase db = null;
                    try {
                        db = table.getWritableDatabase();
                        for (ApiSubRegularization deviation : sync) {
                            table.insertOrUpdate(db, deviation);
                        }
                        helper.setFromDate(fromDate);
                    } catch (Exception e) {
                        Log.e("Regularization", "Error saving", e);
                    } finally {
                        if (db != null)
                            db.close();
                    }
                }
                List<IRegularizationData> subDeviation = new ArrayList();
                for (ApiSubRegularization deviation : sync) {
                    // The filter runs over the full response even if caching was skipped or
                    // failed, so the caller's result does not depend on the database write.
                    if (deviation.getEmployeeId() == employeeId) {
                        subDeviation.add(deviation);
                    }
                }
                resetSubClearDataDate();
                listener.onSuccess("", subDeviation);
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                listener.onError(errorMsg, errorCode);
            }
        }));


    }

    //server call
    public boolean DeviationApproval(ApiSubRegularization subDeviation, RequestStatusEnum status, String remark) {
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("DeviationRequestId", subDeviation.getId());
            postBody.put("Status", status.getKey());
            postBody.put("RejectionRemarks", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The id is built from the deviation request id, so every approval submission for the
            // same request uses the same key.
            String id = "regularization-approval-" + subDeviation.getId();
            BackgroundPost.submitPost(context, RegularizationApprovalWebService.class, "Approval", id, postBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * HR lookups skip the local cache and sync helpers entirely. Every call goes to the server and
     * returns true once the request is started.
     */
    public boolean getHRDeviationDataInRange(final int employeeId, Date fromDate, final Date toDate, final RequestListener<List<IRegularizationData>> listener) {

        getWebService().GetHREmployeeDeviationData(employeeId, fromDate, toDate, new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String msgKey, SyncResponse result) {
                List<ApiRegularization> sync = (ArrayList<ApiRegularization>) result.getData();
                Calendar calender = Calendar.getInstance();
                calender.setTime(toDate);
                calender.add(Calendar.DATE, 1);

                new LeaveTypeService(context);
                // Copies the ApiRegularization rows into an untyped list so that they can be
                // passed as List<IRegularizationData>.
                List regularizations = new ArrayList();
                for (ApiRegularization regularization : sync) {
                    regularizations.add(regularization);
                }
                listener.onSuccess("", regularizations);
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                listener.onError(errorMsg, errorCode);
            }
        }));
        return true;
    }

    /**
     * Writes the given row back to the shared subordinate table. Returns true if the update ran
     * without throwing and false otherwise, and the exception is only printed.
     */
    public boolean updateSubordiantesDeviation(ApiSubRegularization regularization) {

        //get database table
        TableHelper<ApiSubRegularization> table = getSubordinateDeviationDatabase();
        try {
            //get db
            SQLiteDatabase db = table.getWritableDatabase();
            //update database table
            table.update(db, regularization);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns cached my-rows dated from DateTimeHelper.getTodayDate(-30) onward, newest first. It
     * never goes to the server.
     */
    public List<ApiMyRegularization> getMyDeviationForDashboard() {
        TableHelper<ApiMyRegularization> table = getMyDeviationRequestDatabase();

        Date lastDate = DateTimeHelper.getTodayDate(-30);
        List<ApiMyRegularization> results = new ArrayList<>();
        try {
            SQLiteDatabase db = table.getReadableDatabase();
            results = table.getList(db, " Date >= ? ", new String[]{Long.toString(lastDate.getTime())}, " Date DESC ", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A read failure, or a null list from the table helper, gives an empty list, so callers
        // never receive null.
        return results != null ? results : new ArrayList();
    }

}
