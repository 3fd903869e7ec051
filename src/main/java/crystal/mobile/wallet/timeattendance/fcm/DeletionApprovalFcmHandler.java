/*
 * Handles removal notices for approval items. When the message's parsed object is an event-entry,
 * excess-time or regularization approval, the matching row is deleted by its id from that
 * service's local table, and any other object goes to the base handler. Each branch opens the
 * table's database, deletes, then closes it. Whatever the type, getSyncTasks asks for the
 * event-entry approval sync only.
 */
package crystal.mobile.wallet.timeattendance.fcm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.fcm.SyncFcmMessageHandler;
import crystal.mobile.wallet.timeattendance.beans.ApiSubApprovalEventEntry;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiExcessTimeApproval;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiRegularizationApproval;
import crystal.mobile.wallet.timeattendance.service.AttendanceExcessTimeService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRegularizationService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;

import java.util.ArrayList;
import java.util.List;

public class DeletionApprovalFcmHandler extends SyncFcmMessageHandler {

    public DeletionApprovalFcmHandler(Context context) {
        super(context);
    }

    @Override
    public void processFcm(String type, Bundle data, Object object) {
        // instanceof is false for null, so a null object skips all three branches and reaches the
        // base handler.
        if(object instanceof ApiSubApprovalEventEntry) {
            AttendanceRequestService service =  new AttendanceRequestService(this);

            ApiSubApprovalEventEntry item = (ApiSubApprovalEventEntry) object;

            TableHelper<ApiSubApprovalEventEntry> helper = service.getSubApprovalDatabase();
            SQLiteDatabase database = helper.getReadableDatabase();
            // The id is passed as a bind argument for the placeholder rather than spliced into the
            // SQL text.
            helper.delete(database, "Id = ?", new String[]{item.getId()});
            if (database != null) {
                database.close();
            }
        } else if(object instanceof ApiExcessTimeApproval) {
            AttendanceExcessTimeService service =  new AttendanceExcessTimeService(this);

            ApiExcessTimeApproval item = (ApiExcessTimeApproval) object;

            TableHelper<ApiExcessTimeApproval> helper = service.getApprovalDatabase();
            SQLiteDatabase database = helper.getReadableDatabase();
            // Excess-time approvals are keyed by the ExcessTimeApprovalId column, not Id, so this
            // branch filters on that column instead.
            helper.delete(database, "ExcessTimeApprovalId = ?", new String[]{item.getExcessTimeApprovalId()});
            if (database != null) {
                database.close();
            }
        } else if(object instanceof ApiRegularizationApproval) {
            AttendanceRegularizationService service =  new AttendanceRegularizationService(this);

            ApiRegularizationApproval item = (ApiRegularizationApproval) object;

            TableHelper<ApiRegularizationApproval> helper = service.getSubApprovalDatabase();
            SQLiteDatabase database = helper.getReadableDatabase();
            // This bean's id is not a String, so it is converted with toString for the bind
            // argument; a null id would throw here before any delete runs.
            helper.delete(database, "Id = ?", new String[]{item.getId().toString()});
            if (database != null) {
                database.close();
            }
        } else {
            super.processFcm(type, data, object);
        }
    }

    @Override
    public List<SyncTask> getSyncTasks(String type, ManualSync callback) {
        List<SyncTask> tasks = new ArrayList<>();
        // The list always holds exactly one task, the event-entry approval sync, even when the
        // deleted item was an excess-time or regularization approval.
        tasks.add(new AttendanceRequestService(this).getApprovalSyncHelper().getSyncTask(this, callback, false));
        return tasks;
    }
}
