/*
 * Saves the user's own field-punch record pushed by message into its local table, which is looked
 * up in the wallet database by bean class. The order is fixed: onBeforeSave, insert-or-update,
 * closing the database, then onChanged. Other objects go to the base handler. The follow-up sync
 * is not a field-punch helper but the attendance request service's my-request sync.
 */
package crystal.mobile.wallet.timeattendance.fcm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.fcm.SyncFcmMessageHandler;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiMyFieldPunchApproval;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;

import java.util.ArrayList;
import java.util.List;

public class FieldPunchUpdationFcmHandler extends SyncFcmMessageHandler {
    public FieldPunchUpdationFcmHandler(Context context) {
        super(context);
    }

    @Override
    public void processFcm(String type, Bundle data, Object object) {
        // The explicit null test is covered by instanceof, which already rejects null.
        if (object != null && object instanceof ApiMyFieldPunchApproval) {
            ApiMyFieldPunchApproval item = (ApiMyFieldPunchApproval) object;

            TableHelper<ApiMyFieldPunchApproval> helper = DataSetHelper.getTableHelper(this, WalletDatabase.class, ApiMyFieldPunchApproval.class);
            SQLiteDatabase database = helper.getReadableDatabase();

            // The cast assumes IChangeListener is implemented; an exception from the cast or the
            // hook is logged, and the write continues.
            try {
                ((IChangeListener) object).onBeforeSave(this, helper, database);
            } catch (Exception e) {
                CrystalLog.e("IChangeListener", "Failed: onBeforeSave " + object.toString(), e);
            }
            helper.insertOrUpdate(database, item);
            if (database != null) {
                database.close();
            }
            // onChanged runs after the row is written and the database closed, and any error from
            // it is only logged.
            try {
                ((IChangeListener) object).onChanged(this, helper, database);
            } catch (Exception e) {
                CrystalLog.e("IChangeListener", "Failed: onChanged" + object.toString(), e);
            }
        } else {
            super.processFcm(type, data, object);
        }
    }

    @Override
    public List<SyncTask> getSyncTasks(String s, ManualSync manualSync) {
        List<SyncTask> tasks = new ArrayList<>();
        // The type argument is ignored; the single task is the attendance request service's
        // my-request sync, not a sync for the field-punch table written above.
        tasks.add(new AttendanceRequestService(this).getMyRequestSyncHelper().getSyncTask(this, manualSync, false));

        return tasks;
    }
}
