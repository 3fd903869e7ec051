/*
 * Specializes the core sync service for this app. Push messages go to FCMUtil, sync tasks come
 * from SyncUtil, and server delete notices are mapped onto local table rows and removed.
 * processSyncDelete lowercases the incoming table name and picks a where clause keyed either by
 * the quoted string id or by the integer id. It may redirect several source names to one local
 * table, and it deletes nothing when no clause was chosen. The database and its helper are closed
 * in finally, including after the early return.
 */
package crystal.mobile.wallet;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.fcm.FCMUtil;
import crystal.mobile.wallet.sync.SyncUtil;

import java.util.List;

public class SynchronizerService extends crystal.mobile.wallet.core.sync.SynchronizerService {
    public static final String TAG = SynchronizerService.class.getSimpleName();

    @Override
    protected void processGcm(String module, Bundle message){
        FCMUtil.handleMessage(this, module, message);
    }

    @Override
    public List<SyncTask> getSyncTasks() {
        return SyncUtil.getSyncTasks(this, this);
    }

    /**
     * Receives the table and ids of a record removed on the server. companyId is not used, and
     * associateId only appears in the log line.
     */
    @Override
    public void processSyncDelete(int companyId, int associateId, String uniqueId, int intId, String tableName) {
        DataSetHelper<WalletDatabase> dbHelper = WalletDatabase.getHelper(this.getApplicationContext());
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            // Lowercasing lets the chain below match names in any case, so "Modules" matches
            // "modules".
            String tbl = tableName.toLowerCase();
            CrystalLog.d(TAG, "SyncDelete: " + associateId + " " + tbl + " " + uniqueId + " " + intId);

            // Quote-escape the record id before it is placed inside the where clauses
            String escapedId = uniqueId == null ? null : uniqueId.replace("'", "''");

            // Stays empty for any table not listed below. The check just before delete then
            // returns, so such names remove nothing.
            String whereClause = "";
            if (tbl.equals("modules")) {
                // String keys are wrapped in single quotes around the escaped id. For uniqueId
                // ab'c the clause reads Id = 'ab''c'.
                whereClause = "Id = '" + escapedId + "'";
            } else if (tbl.equals("modulesettingmodel"))
                whereClause = "ModuleId = '" + escapedId + "'";
            else if (tbl.equals("menus"))
                whereClause = "Id = '" + escapedId + "'";
            else if (tbl.equals("terminology"))
                whereClause = "Id = '" + escapedId + "'";
            else if (tbl.equals("myinfo"))
                whereClause = "AssociateId = " + intId;
            else if (tbl.equals("mysubordinate") || tbl.equals("changedmanager")) {
                // Both source names delete from the local mysubordinate table by _id. The renamed
                // tbl is what db.delete receives.
                tbl = "mysubordinate";
                whereClause = "_id = " + intId;
            } else if (tbl.equals("company"))
                whereClause = "_id = " + intId;
            else if (tbl.equals("fileapipolicy"))
                whereClause = "Id = " + intId;
            else if (tbl.equals("apipaydetails"))
                whereClause = "Id = " + intId;
            else if (tbl.equals("cardapiweddinganniversary"))
                whereClause = "AssociateId = " + intId;
            else if (tbl.equals("cardapibirthday"))
                whereClause = "AssociateId = " + intId;
            else if (tbl.equals("cardapiserviceanniversary"))
                whereClause = "AssociateId = " + intId;
            else if (tbl.equals("cardapinewjoinees"))
                whereClause = "AssociateId = " + intId;
            else if (tbl.equals("cardapipromotion"))
                whereClause = "AssociateId = " + intId;
            else if (tbl.equals("cardapiannouncement")) {
                // In these four card tables only a non-positive intId selects the string-id
                // clause. A positive intId leaves the clause empty and nothing is deleted; intId 0
                // with uniqueId x gives Id = 'x'.
                if (intId <= 0) whereClause = "Id = '" + escapedId + "'";
            } else if (tbl.equals("cardapievent")) {
                if (intId <= 0) whereClause = "Id = '" + escapedId + "'";
            } else if (tbl.equals("cardapithoughts")) {
                if (intId <= 0) whereClause = "Id = '" + escapedId + "'";
            } else if (tbl.equals("cardapipolling")) {
                if (intId <= 0) whereClause = "Id = '" + escapedId + "'";
            } else if (tbl.equals("fileapimagazine"))
                whereClause = "Id = " + intId;
            else if (tbl.equals("apimyleave"))
                whereClause = "_id = " + intId;
            else if (tbl.equals("apisubleave") || tbl.equals("removeleaverecordothermgrs")) {
                // Removal notices from other managers map to the shared apisubleave table. The
                // same pattern follows for permissions, hourly OD and date-wise OD.
                tbl = "apisubleave";
                whereClause = "_id = " + intId;
            } else if (tbl.equals("apimypermission"))
                whereClause = "_id = " + intId;
            else if (tbl.equals("apisubpermission") || tbl.equals("removepermissionrecordothermgrs")) {
                tbl = "apisubpermission";
                whereClause = "_id = " + intId;
            } else if (tbl.equals("apimyhourlyod"))
                whereClause = "_id = " + intId;
            else if (tbl.equals("apisubhourlyod") || tbl.equals("removehourlyodrecordothermgrs")) {
                tbl = "apisubhourlyod";
                whereClause = "_id = " + intId;
            } else if (tbl.equals("leavetype")) {
                // Leave type rows are keyed by their definition id, not by _id.
                whereClause = "LeaveDefinitionId = " + intId;
            } else if (tbl.equals("apimytimelog")) {
                whereClause = "_id = " + intId;
            } else if (tbl.equals("apimydatewiseod"))
                whereClause = "_id = " + intId;
            else if (tbl.equals("apisubdatewiseod") || tbl.equals("removeoddatewiserecordothermgrs")) {
                tbl = "apisubdatewiseod";
                whereClause = "_id = " + intId;
            } else if (tbl.equals("myaggregatedata"))
                whereClause = "Id = '" + escapedId + "'";
            else if (tbl.equals("subaggregatedata"))
                whereClause = "Id = '" + escapedId + "'";
            else if (tbl.equals("myregularization") || tbl.equals("subregularization"))
                whereClause = "Id = '" + escapedId + "'";

            // This test runs after the chain and ignores case, because tbl is already lowercased.
            // Either approval-by source overrides any earlier choice and deletes from
            // AttendanceSubEventEntry by string id.
            if (tbl.equalsIgnoreCase("ATT_EventEntry_DateWise_ApprovalBy") ||
                    tbl.equalsIgnoreCase("ATT_EventEntry_Hourly_ApprovalBy")) {
                tbl = "AttendanceSubEventEntry";
                whereClause = "Id = '" + escapedId + "'";
            }
            if (whereClause.isEmpty()) return;
            db.delete(tbl, whereClause, null);
        } catch (Exception e) {
            // Any failure, including a null tableName at toLowerCase, is logged and swallowed, so
            // the caller never sees an exception.
            CrystalLog.e(TAG, "SyncDelete failed for " + tableName, e);
        } finally {
            // These run after the early return too. The database and the helper are closed on each
            // call, so nothing stays open between deletes.
            if (db != null) db.close();
            if (dbHelper != null) dbHelper.close();
        }
    }
}
