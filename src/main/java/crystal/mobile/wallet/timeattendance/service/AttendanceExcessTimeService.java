/*
 * Keeps the user's own excess-time records and the excess-time approvals that this user acts on as
 * an approver. Tables come from WalletDatabase and sync helpers are looked up per bean class,
 * while clear-data dates live in the default shared preferences. An approve or reject first writes
 * the changed approval row and then builds a JSON body that is queued through BackgroundPost, so
 * the local row changes before the server post is attempted.
 */
package crystal.mobile.wallet.timeattendance.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.BackgroundPost;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiAttendanceMyExcessTime;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiBlocks;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiExcessTimeApproval;
import crystal.mobile.wallet.timeattendance.web.AttendanceExcessTimeApprovalWebService;
import crystal.mobile.wallet.timeattendance.web.AttendanceExcessTimeWebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Service for excess time
 */
public class AttendanceExcessTimeService {
    /**
     * Used for every preferences, database, sync and web-service lookup; each getter builds its
     * helper or service fresh on every call instead of caching it.
     */
    private Context context;

    public AttendanceExcessTimeService(Context aContext) {
        context = aContext;
    }

    public AttendanceExcessTimeWebService getWebService() {
        return new AttendanceExcessTimeWebService(context);
    }

    /**
     * Returns the lastSyncDate
     */
    public Date getMyLastSync() {
        return getMySyncHelper().getLastSync();
    }

    public Date getSubordinateLastSync() {
        return getApprovalSyncHelper().getLastSync();
    }

    public Date getMyClearDataDate() {
        // A missing key yields 0, so an unset clear-data date reads as the Unix epoch, earlier
        // than any real date.
        return new Date(PreferenceManager.getDefaultSharedPreferences(context).getLong("SyncMyExcessTime_ClearDataDate", 0));
    }

    public void setMyClearDataDate(Date date) {
        // commit() writes synchronously, and the key must match the one read in
        // getMyClearDataDate.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("SyncMyExcessTime_ClearDataDate", date.getTime()).commit();
    }

    public void resetMyClearDataDate() {
        // Stores whatever DateTimeHelper.getTodayDate(7) returns, as epoch milliseconds under the
        // same key.
        setMyClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    public Date getSubClearDataDate() {
        // Same scheme as the own-record date but under a separate key, so the two views are reset
        // independently.
        return new Date(PreferenceManager.getDefaultSharedPreferences(context).getLong("SyncSubExcessTime_ClearDataDate", 0));
    }

    public void setSubClearDataDate(Date date) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("SyncSubExcessTime_ClearDataDate", date.getTime()).commit();
    }

    public void resetSubClearDataDate() {
        setSubClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    /*
     * Get client date-time sync helper
     */
    @SuppressWarnings("unchecked")
    public FromToDateSyncHelper<ApiAttendanceMyExcessTime> getMySyncHelper() {
        // The cast relies on the registry returning a FromToDateSyncHelper for this bean class; if
        // it does not, a ClassCastException is thrown here.
        return ((FromToDateSyncHelper<ApiAttendanceMyExcessTime>) SyncHelper.getSyncHelper(context, ApiAttendanceMyExcessTime.class));
    }

    /*
     * Get approval sync helper
     */
    public SyncHelper<ApiExcessTimeApproval> getApprovalSyncHelper() {
        return SyncHelper.getSyncHelper(context, ApiExcessTimeApproval.class);
    }

    public TableHelper<ApiAttendanceMyExcessTime> getMyExcessTimeDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiAttendanceMyExcessTime.class);
    }

    public TableHelper<ApiExcessTimeApproval> getApprovalDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiExcessTimeApproval.class);
    }

    /**
     * @param model
     */
    public boolean updateExcessTimeApprovalAndSubmit(ApiExcessTimeApproval model, EventRequestStatusEnum erse) {

        // Steps run in order: persist the edited row, look up a row by the target status, pick the
        // remarks, then queue the post. Any exception along the way is logged and yields false.
        TableHelper<ApiExcessTimeApproval> tableHelper = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiExcessTimeApproval.class);
        try {
            SQLiteDatabase eventRequestDB = tableHelper.getWritableDatabase();
            tableHelper.update(eventRequestDB, model);
            ApiExcessTimeApproval item = tableHelper.getItem(eventRequestDB, "Status = ?", new String[]{String.valueOf(erse.getStatus())}, null);

            // A reject sends the approver's reason. Otherwise remarks come from the first excess-time
            // entry of the first block; an empty block or entry list throws, the post is skipped and
            // false is returned.
            String remarks = erse == EventRequestStatusEnum.REJECTED ? model.getRejectRemarks() : model.getBlockData().get(0).getExcessTime().get(0).getRequestRemarks();
            // The return value of ExcessTimeApproval is ignored, so true means only that the row
            // was updated and the post was handed over without throwing.
            ExcessTimeApproval(model, erse, remarks);
            return true;

        } catch (Exception e) {
            Log.e("ExcessTimeException", e.getMessage());
        }
        return false;
    }

    public boolean ExcessTimeApproval(ApiExcessTimeApproval newApprove, EventRequestStatusEnum status, String remarks) {

        JSONObject model = new JSONObject();
        JSONObject jRequest = new JSONObject();
        Gson gson = new Gson();
        // Gson serialises the block list with its generic type, and org.json then reparses that
        // text so it can be embedded in the request.
        String aList = gson.toJson(newApprove.getBlockData(), new TypeToken<List<ApiBlocks>>() {
        }.getType());
        JSONArray jArray = null;
        try {
            jArray = new JSONArray(aList);
            model.put("ExcessTimeApprovalId", newApprove.getExcessTimeApprovalId());
            model.put("ApprovalLevelId", newApprove.getApprovalLevelId());
            model.put("AssociateId", newApprove.getAssociateId());
            model.put("StatusName", status.getToString());
            model.put("Status", status.getStatus());
            // Blocks is stored as a JSON string, not a nested array: String.valueOf turns the
            // array into its text form, e.g. "[{...}]", inside the model.
            model.put("Blocks", String.valueOf(jArray));
            // The JSON key is RejectRemarks even when the caller passes an approval's request
            // remarks.
            model.put("RejectRemarks", remarks);

            // The body sent is {"model": {...}}. If any put above throws, the exception is printed
            // and whatever jRequest holds is still posted below.
            jRequest.put("model", model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Queued under the operation name ExcessTimeApproveReject with a key built from the
            // approval id, e.g. ExcessTime-Approval-42 for id 42.
            BackgroundPost.submitPost(context, AttendanceExcessTimeApprovalWebService.class,
                    "ExcessTimeApproveReject", "ExcessTime-Approval-" + newApprove.getExcessTimeApprovalId(),
                    jRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns false on every path, including after a successful submit.
        return false;
    }

    public List<ApiExcessTimeApproval> getExcessTimeApprovals() {
        try {
            TableHelper<ApiExcessTimeApproval> tableHelper = DataSetHelper.getTableHelper(context,
                    WalletDatabase.class, ApiExcessTimeApproval.class);
            // Lists only rows whose Status is 0 or 100, passing "300" as the last getList
            // argument; any exception yields an empty list instead of propagating.
            return tableHelper.getList("Status = 0 OR Status = 100", null, null, "300");
        } catch (Exception e) {
            return new ArrayList<ApiExcessTimeApproval>();
        }
    }

    /**
     * return Today and Future ot
     */
    public List<ApiAttendanceMyExcessTime> getMyExcessTimeForDashboard() {
        TableHelper<ApiAttendanceMyExcessTime> mOverTimeTableHelper = getMyExcessTimeDatabase();
        SQLiteDatabase oTimedb = null;
        Date today = DateTimeHelper.getTodayDate();
        List<ApiAttendanceMyExcessTime> overTimeWebRequest = new ArrayList<ApiAttendanceMyExcessTime>();
        try {
            oTimedb = mOverTimeTableHelper.getReadableDatabase();
            // AppliedDate is compared with today's date written as a millisecond string, so rows
            // applied today or later are returned.
            overTimeWebRequest = mOverTimeTableHelper.getList("AppliedDate >= ?", new String[]{"" + today.getTime()}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The readable handle is closed even when the query fails, in which case the initial
            // empty list is kept.
            if (oTimedb != null) {
                oTimedb.close();
            }
        }
        // Never returns null: a null list from getList becomes an empty list.
        return (overTimeWebRequest == null ? new ArrayList<ApiAttendanceMyExcessTime>() : overTimeWebRequest);
    }
}
