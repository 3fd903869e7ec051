/*
 * Saves a field-punch approval pushed by message into its local table, which is looked up from the
 * wallet database by bean class rather than through a service. The steps run in order:
 * onBeforeSave, insert-or-update, closing the database, then onChanged. Other objects go to the
 * base handler. The follow-up sync is the generic sync helper for the same bean class.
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
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.fcm.SyncFcmMessageHandler;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiSubFieldPunchApproval;

import java.util.ArrayList;
import java.util.List;

public class FieldPunchApprovalFcmHandler extends SyncFcmMessageHandler {
    public FieldPunchApprovalFcmHandler(Context context) {
        super(context);
    }

    @Override
    public void processFcm(String type, Bundle data, Object object) {
        // The null check adds nothing beyond instanceof, which is already false for null; either
        // way a null object reaches the base handler.
        if (object != null && object instanceof ApiSubFieldPunchApproval) {
            ApiSubFieldPunchApproval item = (ApiSubFieldPunchApproval) object;

            TableHelper<ApiSubFieldPunchApproval> helper = DataSetHelper.getTableHelper(this, WalletDatabase.class, ApiSubFieldPunchApproval.class);
            SQLiteDatabase database = helper.getReadableDatabase();

            // The bean is cast to IChangeListener; an exception from the cast or the hook is
            // logged, and the row is still written.
            try {
                ((IChangeListener) object).onBeforeSave(this, helper, database);
            } catch (Exception e) {
                CrystalLog.e("IChangeListener", "Failed: onBeforeSave " + object.toString(), e);
            }
            helper.insertOrUpdate(database, item);
            if (database != null) {
                database.close();
            }

            // This runs after the write and close, and its errors are logged rather than rethrown.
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
        // The sync helper is looked up by the bean class, so the task refreshes the same table
        // this handler writes to; the type argument is not used.
        tasks.add(SyncHelper.getSyncHelper(this, ApiSubFieldPunchApproval.class).getSyncTask(this, manualSync, false));
        return tasks;
    }
}
