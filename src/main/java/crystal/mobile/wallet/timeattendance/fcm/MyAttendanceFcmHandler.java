/*
 * Handles a push message carrying the user's own attendance: when the payload object is an
 * ApiMyTimeAttendanceData it is written into its local table through AttendanceDataService. Any
 * other payload, null included, is passed unchanged to SyncFcmMessageHandler. getSyncTasks gives
 * the sync framework exactly one task, taken from the service's own-attendance sync helper and
 * built with the caller's ManualSync and false.
 */
package crystal.mobile.wallet.timeattendance.fcm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.fcm.SyncFcmMessageHandler;
import crystal.mobile.wallet.timeattendance.beans.ApiMyTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;

import java.util.ArrayList;
import java.util.List;

public class MyAttendanceFcmHandler extends SyncFcmMessageHandler {
    public MyAttendanceFcmHandler(Context context) {
        super(context);
    }

    @Override
    public void processFcm(String type, Bundle bundle, Object data) {
        if (data != null && data instanceof ApiMyTimeAttendanceData) {
            AttendanceDataService attendanceDataService = new AttendanceDataService(this);
            ApiMyTimeAttendanceData attendanceData = (ApiMyTimeAttendanceData) data;
            SQLiteDatabase database;
            TableHelper<ApiMyTimeAttendanceData> helper = attendanceDataService.getApiMyAttendanceDatabase();
            // The connection comes from the helper that insertOrUpdate writes through. It is
            // closed right after the write, so each message opens and releases its own handle
            // instead of sharing one between calls.
            database = helper.getReadableDatabase();
            helper.insertOrUpdate(database, attendanceData);
            if (database != null)
                database.close();
        } else {
            super.processFcm(type, bundle, data);
        }
    }

    @Override
    public List<SyncTask> getSyncTasks(String type, ManualSync manualSync) {
        List<SyncTask> syncTasks = new ArrayList<>();
        AttendanceDataService attendanceDataService = new AttendanceDataService(this);
        syncTasks.add(attendanceDataService.getMySyncHelper().getSyncTask(this, manualSync, false));
        return syncTasks;
    }
}
