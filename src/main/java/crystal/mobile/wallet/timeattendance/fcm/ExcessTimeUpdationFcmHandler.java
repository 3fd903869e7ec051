/*
 * Saves the user's own excess-time record pushed by message into the local my-excess-time table,
 * and names the my-excess-time sync as the follow-up task. The order is fixed: onBeforeSave on the
 * item, the insert-or-update, closing the database, then onChanged. Any other object is passed to
 * the base handler.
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
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiAttendanceMyExcessTime;
import crystal.mobile.wallet.timeattendance.service.AttendanceExcessTimeService;

import java.util.ArrayList;
import java.util.List;

public class ExcessTimeUpdationFcmHandler extends SyncFcmMessageHandler {
    public ExcessTimeUpdationFcmHandler(Context context) {
        super(context);
    }

    @Override
    public void processFcm(String type, Bundle data, Object object) {
        if (object instanceof ApiAttendanceMyExcessTime) {
            AttendanceExcessTimeService service = new AttendanceExcessTimeService(this);

            ApiAttendanceMyExcessTime item = (ApiAttendanceMyExcessTime) object;

            TableHelper<ApiAttendanceMyExcessTime> helper = service.getMyExcessTimeDatabase();
            SQLiteDatabase database = helper.getReadableDatabase();
            // Casting to IChangeListener assumes the bean implements it; an exception from the
            // cast or the hook is logged, and the write below happens anyway.
            try {
                ((IChangeListener) object).onBeforeSave(this, helper, database);
            } catch (Exception e) {
                CrystalLog.e("IChangeListener", "Failed: onBeforeSave " + object.toString(), e);
            }
            helper.insertOrUpdate(database, item);
            if (database != null) {
                database.close();
            }
            // onChanged follows the write and the close, so it runs against an already-closed
            // database handle; failures are only logged.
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
        // The type is ignored; the single returned task is the excess-time service's my sync.
        tasks.add(new AttendanceExcessTimeService(this).getMySyncHelper().getSyncTask(this, callback, false));
        return tasks;
    }
}
