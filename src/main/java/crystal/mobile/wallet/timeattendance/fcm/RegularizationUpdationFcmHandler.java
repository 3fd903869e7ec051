/*
 * Stores a pushed update to the user's own regularization request in the local my-regularize
 * table. processFcm first calls the record's onBeforeSave hook, then writes the record with
 * insertOrUpdate and closes the connection, then calls onChanged. Unlike the approval handler, it
 * does not wrap the write in a transaction. Other payload types are handed to
 * SyncFcmMessageHandler. getSyncTasks supplies one task from the service's own-regularization sync
 * helper.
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
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiAttendanceMyRegularization;
import crystal.mobile.wallet.timeattendance.service.AttendanceRegularizationService;

import java.util.ArrayList;
import java.util.List;

public class RegularizationUpdationFcmHandler extends SyncFcmMessageHandler {

    public RegularizationUpdationFcmHandler(Context context) {
        super(context);
    }

    @Override
    public void processFcm(String type, Bundle bundle, Object dataObject) {
        if (dataObject instanceof ApiAttendanceMyRegularization) {

            AttendanceRegularizationService regularizationService = new AttendanceRegularizationService(this);
            ApiAttendanceMyRegularization dataModel = (ApiAttendanceMyRegularization) dataObject;
            SQLiteDatabase database;
            TableHelper<ApiAttendanceMyRegularization> helper = regularizationService.getMyRegularizeDatabase();

            database = helper.getReadableDatabase();

            // A failure in the hook, including a failed cast to IChangeListener, is logged and
            // does not stop the save.
            try {
                ((IChangeListener) dataObject).onBeforeSave(RegularizationUpdationFcmHandler.this, helper, database);
            } catch (Exception e) {
                CrystalLog.e("IChangeListener", "Failed: onBeforeSave " + dataObject.toString(), e);
            }
            // This write is not inside a try block. If it throws, the exception leaves processFcm
            // and onChanged does not run.
            helper.insertOrUpdate(database, dataModel);
            if (database != null)
                database.close();

            // Runs after the connection is closed and gets the same helper and database reference
            // as onBeforeSave, so both hooks work on one instance.
            try {
                ((IChangeListener) dataObject).onChanged(RegularizationUpdationFcmHandler.this, helper, database);
            } catch (Exception e) {
                CrystalLog.e("IChangeListener", "Failed: onChanged" + dataObject.toString(), e);
            }

        } else {
            super.processFcm(type, bundle, dataObject);
        }
    }

    @Override
    public List<SyncTask> getSyncTasks(String type, ManualSync manualSync) {
        List<SyncTask> syncTasks = new ArrayList<>();
        AttendanceRegularizationService regularizationService = new AttendanceRegularizationService(this);
        syncTasks.add(regularizationService.getMySyncHelper().getSyncTask(this, manualSync, false));
        return syncTasks;
    }
}
