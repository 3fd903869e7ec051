/*
 * Runs a module install as a sync task. doSync asks DynamicModuleFactory to install the named
 * module and returns at once, and the install callback later reports completion or failure to the
 * sync framework. On success it starts a SyncExecutor for the module's package, broadcasts a
 * navigation menu update and then marks the sync complete.
 */
package crystal.mobile.wallet.dynamicmodule;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import crystal.mobile.wallet.beans.IDynamicInstallation;
import crystal.mobile.wallet.core.sync.ISyncController;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.sync.SyncAdapter;
import crystal.mobile.wallet.sync.SyncExecutor;

import java.util.Collections;
import java.util.List;

/**
 * Installs a dynamic module and starts syncing it
 */
public class DynamicModuleSyncTask extends SyncTask {
    private String syncID;
    Context context;
    String TAG = "DynamicModuleSyncTask";
    String moduleName;

    public DynamicModuleSyncTask(Context context, ISyncController syncController, String syncID,
                                 String module_name) {
        super(context, syncController);
        this.syncID = syncID;
        this.context = context;
        moduleName = module_name;
    }


    @Override
    public boolean doSync() {
        // Returning true only means the install was started. The real result arrives later through
        // onSyncCompleted or onSyncFailed.
        DynamicModuleFactory.getInstance().install(context, moduleName,
                new IDynamicInstallation() {
                    @Override
                    public void onSuccess(String moduleName) {
                        // The list always holds one authority built from the module name, and the
                        // loop starts a SyncExecutor for it only if it contains that name.
                        List<String> mAuthorities = Collections.singletonList(

                                SyncAdapter.DynamicModulePackage(context,
                                        moduleName));

                        for (String authority : mAuthorities) {
                            if (authority.contains(moduleName)) {
                                String dynamicPackage = authority;
                                SyncExecutor syncExecutor = new SyncExecutor(context.getApplicationContext(), dynamicPackage);
                                syncExecutor.connect();
                                break;
                            }
                        }

                        /*
                        * Send broadcast to update the navigation menu list
                        * */
                        Intent intent = new Intent("UpdateNavMenuReceiver");
                        // The local broadcast carries the action "UpdateNavMenuReceiver", so only
                        // receivers in this app registered for that action get it. It is sent
                        // before onSyncCompleted.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        onSyncCompleted();
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.d(TAG, "dynamic_module onFailed() " + msg);
                        // Failures are reported with code 0 and the factory's message, such as
                        // FAILED, CANCELED or the failed task's exception text.
                        onSyncFailed(0, msg);
                    }
                });
        return true;
    }

    @Override
    public String getSyncID() {
        return syncID;
    }

    @Override
    public long getSyncAgainIn() {
        // 60 * 1000 evaluates to 60000, and this value is returned whatever the outcome of the
        // last install.
        return 60 * 1000;
    }
}
