/*
 * Drives a sync over all subordinates. doSync asks ApiService for the subordinate list, passing
 * this task as the listener. onSuccess then creates one SubAttendanceDataSyncHelper per associate
 * id and starts its task with the same callback, checkExpiry and gcm values. The task reports
 * completion once every child's doSync has returned. A failed list request stops the whole sync
 * through the callback.
 */
package crystal.mobile.wallet.timeattendance.sync;

import android.content.Context;

import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.sync.ISyncController;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.service.ApiService;
import crystal.mobile.wallet.timeattendance.beans.ApiSubTimeAttendanceData;

import java.util.ArrayList;
import java.util.List;

public class SubAttendanceDataSyncTask extends SyncHelper.SyncTask<ApiSubTimeAttendanceData> implements RequestListener<List<ApiMySubordinate>> {

    private boolean gcm;

    public SubAttendanceDataSyncTask(Context service, ISyncController callback, boolean checkExpiry, SyncHelper<ApiSubTimeAttendanceData> syncHelper, boolean gcm) {
        super(service, callback, checkExpiry, syncHelper);
        this.gcm = gcm;
    }

    @Override
    public boolean doSync() {

        // The subordinate request reports back through onSuccess or onError; returning true here
        // only means the request was issued.
        new ApiService(service).getMySubordinates(false, this);

        return true;
    }

    @Override
    public void onSuccess(String requestId, List<ApiMySubordinate> response) {

        List<SyncTask> tasks = new ArrayList<>();

        // Subordinates without an associate id are skipped. Each child helper gets a real id, so
        // its getSyncTask returns the base task and does not loop back into this class.
        for (ApiMySubordinate subordinate : response) {

            subordinate.getAssociateId();

            Integer associateId = subordinate.getAssociateId();

            if (associateId != null) {
                tasks.add(new SubAttendanceDataSyncHelper(service, associateId, gcm).getSyncTask(service, callback, checkExpiry));
            }
        }

        for (SyncTask task : tasks) {
            task.doSync();
        }

        // Runs after the last child doSync returns, including when the list is empty.
        taskCompleted();
    }

    @Override
    public void onError(String requestId, int error) {
        callback.stopSync();
    }

    @Override
    public long getSyncAgainIn() {
        // 5 × 60 × 1000 = 300000 ms, so five minutes between runs.
        return 5 * 60 * 1000;
    }

    @Override
    public String getSyncID() {
        return "ApiSubTimeAttendanceData";
    }
}
