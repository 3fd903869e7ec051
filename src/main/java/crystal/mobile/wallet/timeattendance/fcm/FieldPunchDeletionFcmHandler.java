/*
 * Deletes a field-punch approval row named by a push message from the local table, which is looked
 * up in the wallet database by bean class. Any other object goes to the base handler. The
 * follow-up sync is the generic helper for that same class, whatever the message type.
 */
package crystal.mobile.wallet.timeattendance.fcm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.fcm.SyncFcmMessageHandler;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiSubFieldPunchApproval;

import java.util.ArrayList;
import java.util.List;

public class FieldPunchDeletionFcmHandler extends SyncFcmMessageHandler {
    public FieldPunchDeletionFcmHandler(Context context) {
        super(context);
    }

    @Override
    public void processFcm(String type, Bundle data, Object object) {
        // instanceof already fails for null, so a null object, like any other type, falls to the
        // base handler.
        if (object != null && object instanceof ApiSubFieldPunchApproval) {
            TableHelper<ApiSubFieldPunchApproval> helper = DataSetHelper.getTableHelper(this, WalletDatabase.class, ApiSubFieldPunchApproval.class);
            SQLiteDatabase database = helper.getReadableDatabase();
            // The row is matched on the Id column, with the id passed as a bind argument.
            helper.delete(database, "Id = ?", new String[]{((ApiSubFieldPunchApproval) object).getId()});
            if (database != null) {
                database.close();
            }
        } else {
            super.processFcm(type, data, object);
        }
    }

    @Override
    public List<SyncTask> getSyncTasks(String s, ManualSync manualSync) {
        List<SyncTask> tasks = new ArrayList<>();
        tasks.add(SyncHelper.getSyncHelper(this, ApiSubFieldPunchApproval.class).getSyncTask(this, manualSync, false));
        return tasks;
    }
}
