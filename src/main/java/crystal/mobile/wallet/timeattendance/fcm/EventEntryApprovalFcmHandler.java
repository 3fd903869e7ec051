/*
 * Stores an event-entry approval pushed by message into the local sub-approval table, and names
 * the event-entry approval sync as the follow-up task. The save runs in a fixed order: the item's
 * onBeforeSave hook, the insert-or-update, closing the database, then the onChanged hook. Objects
 * of any other type go to the base handler.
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
import crystal.mobile.wallet.timeattendance.beans.ApiSubApprovalEventEntry;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;

import java.util.ArrayList;
import java.util.List;

public class EventEntryApprovalFcmHandler extends SyncFcmMessageHandler {
    public EventEntryApprovalFcmHandler(Context context) {
        super(context);
    }

    @Override
    public void processFcm(String type, Bundle data, Object object) {
        if (object instanceof ApiSubApprovalEventEntry) {
            AttendanceRequestService service = new AttendanceRequestService(this);

            ApiSubApprovalEventEntry item = (ApiSubApprovalEventEntry) object;

            TableHelper<ApiSubApprovalEventEntry> helper = service.getSubApprovalDatabase();
            SQLiteDatabase database = helper.getReadableDatabase();

            // The cast assumes the bean implements IChangeListener; any exception from the hook, a
            // failed cast included, is only logged, and the write below still runs.
            try {
                ((IChangeListener) object).onBeforeSave(this, helper, database);
            } catch (Exception e) {
                CrystalLog.e("IChangeListener", "Failed: onBeforeSave " + object.toString(), e);
            }
            helper.insertOrUpdate(database, item);
            if (database != null) {
                database.close();
            }
            // onChanged runs after the write and after the database is closed; its failures are
            // likewise logged rather than thrown.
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
        // The message type is ignored; the approval sync task is always the single task returned.
        tasks.add(new AttendanceRequestService(this).getApprovalSyncHelper().getSyncTask(this, callback, false));

        return tasks;
    }
}
