/*
 * Maps a push message type to the sync tasks to run. Event-entry approval and deletion-approval
 * notices both refresh the approval list, an entry-or-update notice refreshes the user's own
 * requests, and any other type yields no task.
 */
package crystal.mobile.wallet.timeattendance.fcm;

import android.content.Context;

import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.fcm.SyncFcmMessageHandler;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;

import java.util.ArrayList;
import java.util.List;

public class AttendanceFcmMessageHandler extends SyncFcmMessageHandler {
    public AttendanceFcmMessageHandler(Context context) {
        super(context);
    }

    @Override
    public List<SyncTask> getSyncTasks(String type, ManualSync callback) {
        List<SyncTask> tasks = new ArrayList<>();
        // Lower-casing and trimming lets the type match case-insensitively and ignore surrounding
        // spaces, so " timeattendance.EVENTENTRYAPPROVAL " still matches the first branch; a null
        // type throws here.
        type = type.toLowerCase().trim();
        if (type.equals("TimeAttendance.EventEntryApproval".toLowerCase())) {
            tasks.add(new AttendanceRequestService(this).getApprovalSyncHelper().getSyncTask(this, callback, false));
        } else if (type.equals("TimeAttendance.DeletionApprovalEntry".toLowerCase())) {
            tasks.add(new AttendanceRequestService(this).getApprovalSyncHelper().getSyncTask(this, callback, false));
        } else if (type.equals("TimeAttendance.EventEntryOrUpdation".toLowerCase())) {
            tasks.add(new AttendanceRequestService(this).getMyRequestSyncHelper().getSyncTask(this, callback, false));
        }
        // Unrecognized types fall through all three checks, so the list comes back empty and
        // nothing is synced.
        return tasks;
    }
}
