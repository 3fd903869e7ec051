/*
 * Caches attendance regularizations in local WalletDatabase tables and talks to the server for
 * them: the user's own regularizations, subordinates' pending approvals and per-group
 * regularization entries. Reads of the user's own data check the sync window held by a
 * FromToDateSyncHelper. When the requested range starts before that window, the rows are fetched
 * from the server, upserted and the window extended. Otherwise the rows are read from the table,
 * after an occasional cleanup driven by a clear-data date kept in default shared preferences. An
 * approval decision updates the local row and then queues a background POST to the approval web
 * service.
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
import crystal.mobile.wallet.core.beans.ErrorJsonModel;
import crystal.mobile.wallet.core.beans.SuccessJsonDataModel;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.BackgroundPost;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListener;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiAttendanceMyRegularization;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiRegularizationApproval;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiRegularizationEntry;
import crystal.mobile.wallet.timeattendance.beans.regularization.IRegularization;
import crystal.mobile.wallet.timeattendance.web.AttendanceRegularizationApprovalWebService;
import crystal.mobile.wallet.timeattendance.web.AttendanceRegularizationWebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceRegularizationService {
    /**
     * Used for preferences, table helpers, sync helpers, web services and string resources; every
     * helper is looked up again on each call rather than held here.
     */
    private Context context;

    public AttendanceRegularizationService(Context context) {
        this.context = context;
    }
    /**
     * Builds a new web service instance on every call.
     */
    public AttendanceRegularizationWebService getWebService(){
        return new AttendanceRegularizationWebService(context);
    }

    public Date getMyLastSync() {
        return getMySyncHelper().getLastSync();
    }
    public Date getSubordinateLastSync() {
        return getApprovalSyncHelper().getLastSync();
    }

    /**
     * Stored as epoch milliseconds; when never set the default 0 gives the epoch, which is before
     * today, so the first range read runs the cleanup step.
     */
    public Date getMyClearDataDate() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return new Date(preferences.getLong("SyncMyRegularize_ClearDataDate", 0));
    }
    public void setMyClearDataDate(Date dateTo) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously; its boolean result is ignored.
        preferences.edit().putLong("SyncMyRegularize_ClearDataDate",dateTo.getTime()).commit();
    }
    public void resetMyClearDataDate() {
        // Pushes the next cleanup out to the date DateTimeHelper.getTodayDate(7) returns, so
        // cleanup only runs again once that date is before today.
        setMyClearDataDate(DateTimeHelper.getTodayDate(7));
    }
    public Date getSubClearDataDate() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return new Date(preferences.getLong("SyncSubordinatesRegularize_ClearDataDate", 0));
    }
    public void setSubClearDataDate(Date dateTo) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong("SyncSubordinatesRegularize_ClearDataDate",dateTo.getTime()).commit();
    }
    public void resetSubClearDataDate() {
        setSubClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    public FromToDateSyncHelper<ApiAttendanceMyRegularization> getMySyncHelper() {
        // The cast assumes the shared registry holds a FromToDateSyncHelper for this bean class;
        // any other helper type throws ClassCastException here.
        return (FromToDateSyncHelper<ApiAttendanceMyRegularization>) SyncHelper.getSyncHelper(context, ApiAttendanceMyRegularization.class);
    }
    public SyncHelper<ApiRegularizationApproval> getApprovalSyncHelper() {
        return SyncHelper.getSyncHelper(context, ApiRegularizationApproval.class);
    }

    public TableHelper<ApiAttendanceMyRegularization> getMyRegularizeDatabase(){
        return DataSetHelper.getTableHelper(context, WalletDatabase.class,ApiAttendanceMyRegularization.class);
    }
    public TableHelper<ApiRegularizationApproval> getSubApprovalDatabase(){
        return DataSetHelper.getTableHelper(context, WalletDatabase.class,ApiRegularizationApproval.class);
    }
    public TableHelper<ApiRegularizationEntry> getRegularizationEntryDatabase(){
        return DataSetHelper.getTableHelper(context, WalletDatabase.class,ApiRegularizationEntry.class);
    }


    /**
     * Matches EntryDate against the exact millisecond value of the given date. On an exception the
     * result is the freshly constructed empty model; otherwise it is whatever getItem returns.
     */
    public ApiAttendanceMyRegularization GetMyRegularization(Date date){
        ApiAttendanceMyRegularization ALMyRegModel = new ApiAttendanceMyRegularization();
        SQLiteDatabase db = null;
        TableHelper<ApiAttendanceMyRegularization> table=getMyRegularizeDatabase();
        try {
            db = table.getReadableDatabase();
            ALMyRegModel = table.getItem(db," EntryDate = ?",new String[]{Long.toString(date.getTime())},null);
        } catch (Exception ex) {
            Log.e("AttendanceRegService",ex.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return ALMyRegModel;
    }
    /**
     * Same lookup keyed by ValidationGroupId; an exception is printed and leaves the empty model
     * as the result.
     */
    public ApiAttendanceMyRegularization GetMyRegularization(String ValidationGroupId){
        ApiAttendanceMyRegularization ALMyRegModel = new ApiAttendanceMyRegularization();
        SQLiteDatabase db = null;
        TableHelper<ApiAttendanceMyRegularization> table=getMyRegularizeDatabase();
        try {
            db = table.getReadableDatabase();
            ALMyRegModel = table.getItem(db," ValidationGroupId = ?",new String[]{ValidationGroupId},null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return ALMyRegModel;
    }
    /**
     * Always returns false; results reach the caller only through the listener, either right away
     * from the local table or later from the server. For example, with the window starting 1
     * March, a request from 15 February goes to the server, while one from 10 March is answered
     * locally.
     */
    public boolean getMyDataInRange(final Date from,final Date to, final Date AsOf, final RequestListener<List<IRegularization>> listener){
        FromToDateSyncHelper<ApiAttendanceMyRegularization> syncHelper = getMySyncHelper();
        final TableHelper<ApiAttendanceMyRegularization> table = getMyRegularizeDatabase();

        if(from.before(syncHelper.getFromDate())){
            //If available data is outside the range,
            // then re-fetch data with the requested range.
            //Existing data range will be retained
            getMyDataFromServer(from,to,AsOf,listener,syncHelper,table);
            return false;
        }
        // Cleanup runs only once the stored clear date is before today. Rows are deleted only when
        // the default from date is earlier than the requested start, so rows the caller asked for
        // are never removed. Example: from 10 March and default 1 March deletes rows before 1
        // March and moves the window start to 1 March. The clear date is reset whether or not rows
        // were deleted.
        if (getMyClearDataDate().before(DateTimeHelper.getTodayDate())) {
            //Clear older data once the clear date has passed
            Date resetDate=ApiAttendanceMyRegularization.getDefaultFromDate();
            if(resetDate.before(from)){
                String whereClause = "EntryDate < ?";
                String[] whereArgs = new String[]{
                        Long.toString(resetDate.getTime())};
                table.delete(null, whereClause, whereArgs);
                getMySyncHelper().setFromDate(resetDate);
            }
            resetMyClearDataDate();
        }
        SQLiteDatabase database = null;
        try {
            database = table.getReadableDatabase();
            // Both bounds are inclusive and compared as epoch milliseconds.
            String whereClause = "EntryDate >= ? AND EntryDate <= ?";
            String[] whereArgs = new String[]{
                    Long.toString(from.getTime()),
                    Long.toString(to.getTime())};
            // The raw List cast lets the list of concrete beans be passed as a List of
            // IRegularization.
            listener.onSuccess("",(List) table.getList(database,whereClause, whereArgs, null, null));
        } catch (Exception e) {
            // Any failure while reading is reported with a generic message and code 503.
            listener.onError(context.getString(R.string.unable_to_process_msg), 503);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return false;
    }

    private void getMyDataFromServer(final Date from, final Date to, Date AsOf, final RequestListener<List<IRegularization>> listener, final FromToDateSyncHelper<ApiAttendanceMyRegularization> syncHelper, final TableHelper<ApiAttendanceMyRegularization> table) {
        getWebService().GetMyRegularizeEntries(from,to,AsOf,new RequestCompletedListenerWrapper<SyncResponse>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String status, SyncResponse data) {
                // The cast assumes the sync response carries an ArrayList of this bean type.
                List<ApiAttendanceMyRegularization> items = (ArrayList<ApiAttendanceMyRegularization>) data.getData();
                // Rows are saved only when the day after the fetched end is not before the current
                // window start, so the stored range stays contiguous. With the window at 1 March,
                // to = 28 February gives 1 March and the rows are saved; to = 20 February gives 21
                // February and nothing is saved. In both cases the listener still receives the
                // fetched items.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(to);
                calendar.add(Calendar.DATE, 1);
                if(!calendar.getTime().before(syncHelper.getFromDate())) {
                    SQLiteDatabase database=null;
                    try {
                        database=table.getWritableDatabase();
                        for (ApiAttendanceMyRegularization ALMyRegModel : items
                                ) {
                            table.insertOrUpdate(database,ALMyRegModel);
                        }
                        // The window start moves back only after every insert succeeds; if one
                        // throws, the window stays as it was while any rows already written
                        // remain.
                        syncHelper.setFromDate(from);
                    } catch (Exception ex) {
                        Log.e("Request Data", "Error saving", ex);
                    }finally {
                        if(database!=null){
                            database.close();
                        }
                    }
                }
                // Reset even when nothing was stored, which postpones the next cleanup.
                resetMyClearDataDate();
                listener.onSuccess("",(List) items);
            }

            @Override
            public void onError(String status, int code) {
                // Server errors are passed through unchanged.
                listener.onError(status, code);
            }
        }));
    }

    public List<ApiRegularizationApproval> getSubRegularizationApprovals() {
        List<ApiRegularizationApproval> apiRegularizationApprovals;
        try {
            TableHelper ALSubTable= DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiRegularizationApproval.class);
            // Takes rows with Status 0 or 100, at most the 300 with the latest EntryDate. The sort
            // below then puts those rows in ascending date order, so the caller gets the most
            // recent 300 oldest first.
            apiRegularizationApprovals = ALSubTable.getList("Status = 0 OR Status = 100",null, "EntryDate desc", "300");
            //Sort ascending by entry date
            Collections.sort(apiRegularizationApprovals, new Comparator<ApiRegularizationApproval>() {

                @Override
                public int compare(ApiRegularizationApproval lhs, ApiRegularizationApproval rhs) {
                    return (lhs.getEntryDate().compareTo(rhs.getEntryDate()));
                }
            });
        }catch (Exception e){
            // Any failure yields an empty list, never null.
            apiRegularizationApprovals = new ArrayList<>();
        }
        return apiRegularizationApprovals;
    }

    public boolean updateRegularizationApprovalAndSubmit(ApiRegularizationApproval item, EventRequestStatusEnum erse) {
        TableHelper table = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiRegularizationApproval.class);
        SQLiteDatabase db = null;
        ApiRegularizationApproval regularizeItem;
        try {
            // The edited item is written locally before submission, so the local table shows the
            // decision even before the POST is sent.
            db = table.getWritableDatabase();
            table.update(db,item);
            regularizeItem = (ApiRegularizationApproval) table.getItem(db, "Status = ?",
                    new String[]{String.valueOf(erse.getStatus())},null);
            // Remarks come from the item itself; this method returns true whenever the local
            // update and the queuing call raise no exception, since the queuing method handles its
            // own JSON errors.
            RegularizationApproval(item,erse,item.getRemarks());
            return true;
        }catch (Exception e){
            Log.e("RegularizeException",e.getMessage());
           return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void getMyDataFromServer(Date date,int count,final RequestListener<SuccessJsonDataModel> requestListener) {
        RequestCompletedListener requestCompletedListener=new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int taskId, int statusCode,
                                           Object response, Header[] responseHeaders) {
                // Only these two response types reach the listener; any other response object is
                // dropped, and the listener is never called.
                if(response instanceof SuccessJsonDataModel){
                    SuccessJsonDataModel model = (SuccessJsonDataModel)response;
                    requestListener.onSuccess(model.getMessage(),model);
                }else if(response instanceof ErrorJsonModel){
                    ErrorJsonModel errorJsonModel = (ErrorJsonModel)response;
                    // Errors are always reported with code 0, whatever statusCode the request
                    // returned.
                    requestListener.onError(errorJsonModel.getMessage(),0);
                }
            }
        };
        getWebService().GetRegularizationData(date,count,requestCompletedListener);
    }

    /**
     * Looks up the regularization entry for one validation group; on an exception the empty entry
     * built below is returned.
     */
    public ApiRegularizationEntry getRegularizationEntry(String groupId) {
        TableHelper<ApiRegularizationEntry> table = getRegularizationEntryDatabase();
        SQLiteDatabase database = null;
        ApiRegularizationEntry item = new ApiRegularizationEntry();
        String whereClause = "ValidationGroupId = ?";
        String[] whereArgs = new String[]{
                groupId};
        try {
            database = table.getReadableDatabase();
            item = table.getItem(database, whereClause,whereArgs,null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return item;
    }

    public boolean RegularizationApproval(ApiRegularizationApproval item, EventRequestStatusEnum Status,String Remarks) {
        // Builds a one-element array holding the decision fields. If a put fails, the object is
        // not added, and an empty array is still posted below.
        JSONObject jObject = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            jObject.put("Id", item.getId());
            jObject.put("Status", Status.getStatus());
            jObject.put("ApprovalLevelId", item.getApprovalLevelId());
            jObject.put("ApprovalRemarks", Remarks);
            jArray.put(jObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The item id makes up the request key; for example id 42 gives
            // "Regularization-Approval-42". The array is sent under the "Regularize" property.
            BackgroundPost.submitPost(context,
                    AttendanceRegularizationApprovalWebService.class,
                    "Index",
                    "Regularization-Approval-"+item.getId(),
                    new JSONObject().put("Regularize", jArray));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always returns false regardless of whether queuing succeeded.
        return false;
    }

    public List<ApiAttendanceMyRegularization> getMyRegularizationsForDashboard() {
        List<ApiAttendanceMyRegularization> regularizationItems = new ArrayList<>();
        TableHelper<ApiAttendanceMyRegularization> table= getMyRegularizeDatabase();
        SQLiteDatabase database = null;
        // Only regularizations applied on or after the date getTodayDate returns are shown,
        // compared as epoch milliseconds.
        Date today = DateTimeHelper.getTodayDate();

        try {
            database = table.getReadableDatabase();
            String whereClause = "AppliedDate >= ?";
            String[] whereArgs = new String[]{
                    String.valueOf(today.getTime())
            };

            regularizationItems = table.getList(whereClause, whereArgs, null,null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }

        // Never returns null: a null or failed query becomes an empty list.
        return ((regularizationItems == null)? new ArrayList<ApiAttendanceMyRegularization>():regularizationItems);
    }
}
