/*
 * Saves an excess-time approval pushed by message into the local excess-time approval table, and
 * names the excess-time approval sync as the follow-up task. The steps run in order: the item's
 * onBeforeSave hook, the insert-or-update, closing the database, then the onChanged hook. Objects
 * of other types go to the base handler.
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
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiExcessTimeApproval;
import crystal.mobile.wallet.timeattendance.service.AttendanceExcessTimeService;

import java.util.ArrayList;
import java.util.List;

public class ExcessTimeApprovalFcmHandler extends SyncFcmMessageHandler {
    public ExcessTimeApprovalFcmHandler(Context context) {
        super(context);
    }

    @Override
    public void processFcm(String type, Bundle data, Object object) {
        if (object instanceof ApiExcessTimeApproval) {
            AttendanceExcessTimeService service = new AttendanceExcessTimeService(this);

            ApiExcessTimeApproval item = (ApiExcessTimeApproval) object;

            TableHelper<ApiExcessTimeApproval> helper = service.getApprovalDatabase();
            SQLiteDatabase database = helper.getReadableDatabase();
            // The bean is cast to IChangeListener; any exception from the hook or the cast is
            // logged, and saving continues regardless.
            try {
                ((IChangeListener) object).onBeforeSave(this, helper, database);
            } catch (Exception e) {
                CrystalLog.e("IChangeListener", "Failed: onBeforeSave " + object.toString(), e);
            }
            helper.insertOrUpdate(database, item);
            if (database != null) {
                database.close();
            }
            // This hook sees the item only after it has been written and the database closed; its
            // errors are logged and swallowed.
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
    public List<SyncTask> getSyncTasks(String type, ManualSync callback) {
        List<SyncTask> tasks = new ArrayList<>();
        // Regardless of type, one task is returned: the approval sync of the excess-time service.
        tasks.add(new AttendanceExcessTimeService(this).getApprovalSyncHelper().getSyncTask(this, callback, false));
        return tasks;
    }
}
