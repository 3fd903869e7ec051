package crystal.mobile.wallet.olms.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.olms.beans.ApiLeaveType;
import crystal.mobile.wallet.olms.web.OLMSApiLeaveTypeWebService;

import java.util.Date;
import java.util.List;

/**
 * Leave Type Service class that takes care of local data source and web services
 *
 */

public class LeaveTypeService {
    private Context context;
    private TableHelper<ApiLeaveType> tableHelper;

    /**
     * Constructor for the leave type service class
     * @param context
     */
    public LeaveTypeService(Context context) {
        this.context = context;
    }

    /**
     * get the database table helper for the leave type
     * @return
     */
    public TableHelper<ApiLeaveType> getLeaveTypeDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiLeaveType.class);
    }

    /**
     * Get the leave type synchelper object
     * @return
     */
    public SyncHelper<ApiLeaveType> getSyncHelper() {
        // A new SyncHelper is built on every call, tied to the leave type web service under the
        // "SyncLeaveType" name.
        return new SyncHelper<>(context, OLMSApiLeaveTypeWebService.class,
                "SyncLeaveType", ApiLeaveType.class);

    }

    /**
     * Get the last sync date time
     * @return
     */
    public Date getLastSync() {
        return getSyncHelper().getLastSync();
    }

    /**
     * Get the leave types from the local stored table
     */
    public boolean getLeaveTypes(boolean isRefresh, RequestListener<List<ApiLeaveType>> listener) {
        // Answers synchronously from the local table with no filter or order. isRefresh is not
        // read, and true is returned regardless.
        listener.onSuccess("", getLeaveTypeDatabase().getList(null, null, null, null));
        return true;
    }

    /**
     * Get the visible leave types from the local stored table
     */
    public boolean getVisibleLeaveTypes(RequestListener<List<ApiLeaveType>> listener) {
        // Only rows whose IsVisible column equals "1" are returned.
        listener.onSuccess("", getLeaveTypeDatabase().getList("IsVisible = ?", new String[]{ "1"}, null, null));
        return true;
    }

    /**
     * Overload that looks up the leave type through the default leave type table helper.
     */
    public ApiLeaveType getLeaveType(SQLiteDatabase db, int pLeaveDefinationId) {
        return  getLeaveType(getLeaveTypeDatabase(), db, pLeaveDefinationId);
    }
    /**
     * Get the leave type object for the leave defination type id
     * @return
     */
    public ApiLeaveType getLeaveType(TableHelper<ApiLeaveType> leaveApiLeaveTypes, SQLiteDatabase db, int pLeaveDefinationId) {

        List<ApiLeaveType> list = null;
        // Without a db the helper runs the query itself. With a caller's db, a failing query is
        // logged and yields null instead of throwing.
        if (db == null) {
            list = leaveApiLeaveTypes.getList("LeaveDefinitionId = ?", new String[]{Integer.toString(pLeaveDefinationId)}, null, null);
        } else {
            try {
                list = leaveApiLeaveTypes.getList(db, "LeaveDefinitionId = ?", new String[]{Integer.toString(pLeaveDefinationId)}, null, null);
            } catch (Exception ex) {
                Log.e("LeaveTypeService", "getAttendanceEventType", ex);
                return null;
            }
        }
        // If several rows share the id, the first one wins; no match yields null.
        return list.size() > 0? list.get(0): null;
    }
}
