/*
 * Stores a pushed regularization approval in the local sub-approval table and lets the record
 * react around the save. processFcm runs three steps in a fixed order: the record's onBeforeSave
 * hook, then insertOrUpdate inside a non-exclusive transaction, then its onChanged hook. Payloads
 * of any other type go to SyncFcmMessageHandler untouched. getSyncTasks returns a single task from
 * the service's approval sync helper, so a sync triggered by this handler refreshes only that
 * table.
 */
package crystal.mobile.wallet.timeattendance.fcm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.fcm.SyncFcmMessageHandler;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiRegularizationApproval;
import crystal.mobile.wallet.timeattendance.service.AttendanceRegularizationService;

import java.util.ArrayList;
import java.util.List;

public class RegularizationApprovalFcmHandler extends SyncFcmMessageHandler {

    public RegularizationApprovalFcmHandler(Context context) {
        super(context);
    }

    @Override
    public void processFcm(String type, Bundle bundle, Object dataObject) {
        if (dataObject instanceof ApiRegularizationApproval) {

            AttendanceRegularizationService regularizationService = new AttendanceRegularizationService(this);
            ApiRegularizationApproval dataModel = (ApiRegularizationApproval) dataObject;

            TableHelper<ApiRegularizationApproval> helper = regularizationService.getSubApprovalDatabase();
            SQLiteDatabase database = helper.getReadableDatabase();

            // Any exception here, including a failed cast of the payload to IChangeListener, is
            // only logged, and the save below still goes ahead.
            try {
                ((IChangeListener) dataObject).onBeforeSave(RegularizationApprovalFcmHandler.this, helper, database);
            } catch (Exception e) {
                CrystalLog.e("IChangeListener", "Failed: onBeforeSave " + dataObject.toString(), e);
            }

            // The transaction is committed only when insertOrUpdate returns normally. If it
            // throws, endTransaction rolls the write back and close still runs, and the exception
            // then leaves processFcm without reaching onChanged.
            database.beginTransactionNonExclusive();

            try {
                helper.insertOrUpdate(database, dataModel);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                database.close();
            }

            // onChanged receives the same helper and database reference that onBeforeSave got, so
            // any state the record set in the first hook is still on this instance here.
            try {
                ((IChangeListener) dataObject).onChanged(RegularizationApprovalFcmHandler.this, helper, database);
            } catch (Exception e) {
                CrystalLog.e("IChangeListener", "Failed: onChanged" + dataObject.toString(), e);
            }

        } else {
            super.processFcm(type, bundle, dataObject);
        }
    }

    @Override
    public List<SyncTask> getSyncTasks(String type, ManualSync manualSync) {
        List<SyncTask> syncTasks = new ArrayList<>();
        AttendanceRegularizationService regularizationService = new AttendanceRegularizationService(this);
        syncTasks.add(regularizationService.getApprovalSyncHelper().getSyncTask(this, manualSync, false));
        return syncTasks;
    }
}
