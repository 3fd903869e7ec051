/*
 * Keeps subordinates' attendance in step with the server. A pushed ApiSubTimeAttendanceData is
 * written straight into the subordinate attendance table, and any other payload is passed to
 * SyncFcmMessageHandler. getSyncTasks first asks ApiService for the user's subordinates, then
 * builds one attendance sync task for each subordinate that has an associate id. Each task comes
 * from a sync helper scoped to that id, so each subordinate is synced separately.
 */
package crystal.mobile.wallet.timeattendance.fcm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.fcm.SyncFcmMessageHandler;
import crystal.mobile.wallet.service.ApiService;
import crystal.mobile.wallet.timeattendance.beans.ApiSubTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;

import java.util.ArrayList;
import java.util.List;

public class SubAttendanceFcmHandler extends SyncFcmMessageHandler {
    public SubAttendanceFcmHandler(Context context) {
        super(context);
    }

    @Override
    public void processFcm(String type, Bundle bundle, Object dataObject) {
        if (dataObject != null && dataObject instanceof ApiSubTimeAttendanceData) {

            AttendanceDataService attendanceDataService = new AttendanceDataService(this);
            ApiSubTimeAttendanceData dataModel = (ApiSubTimeAttendanceData) dataObject;
            SQLiteDatabase database;
                TableHelper<ApiSubTimeAttendanceData> helper = attendanceDataService.getSubAttendanceDatabase();

                database = helper.getReadableDatabase();
            helper.insertOrUpdate(database, dataModel);
            if (database != null)
                database.close();

        } else {
            super.processFcm(type, bundle, dataObject);
        }
    }

    @Override
    public List<SyncTask> getSyncTasks(String type, final ManualSync manualSync) {
        final List<SyncTask> syncTasks = new ArrayList<>();
        // The list returned below is the same object this callback appends to, so its contents
        // depend on when getMySubordinates invokes onSuccess. On error nothing is added.
        new ApiService(this).getMySubordinates(false, new RequestListener<List<ApiMySubordinate>>() {
            @Override
            public void onSuccess(String requestTag, List<ApiMySubordinate> subordinates) {
                for (ApiMySubordinate subordinate : subordinates) {
                    {
                        subordinate.getAssociateId();
                    }
                    Integer associateId = subordinate.getAssociateId();
                    // Subordinates without an associate id are skipped. For example, ids 5, null
                    // and 9 give two tasks, one for 5 and one for 9.
                    if(associateId != null){
                        AttendanceDataService attendanceSyncService = new AttendanceDataService(getBaseContext());
                        SyncHelper syncHelper = attendanceSyncService.getSubAttendanceSyncHelper(associateId);
                        // Each task is built with the caller's ManualSync and false, the same
                        // arguments the other attendance handlers pass.
                        SyncTask syncTask = syncHelper.getSyncTask(getBaseContext(), manualSync , false);
                        syncTasks.add(syncTask);
                    }
                }
            }

            // A failed subordinate lookup is ignored, which leaves the list without any
            // subordinate tasks.
            @Override
            public void onError(String errorMessage, int errorCode) {

            }
        });
        return syncTasks;
    }
}
