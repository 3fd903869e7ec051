/*
 * Framework sync adapter that, on each onPerformSync, connects a SyncExecutor for the app's own
 * package and for each installed, available dynamic module. It then polls them every five seconds
 * until all have finished, a runtime cap passes, or the thread is interrupted. Executors are
 * unbound as they finish, on timeout and on interrupt. The static helpers resolve the package
 * names to sync, and ManualSync reuses GetWalletHRApps for its foreground run.
 */
package crystal.mobile.wallet.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import crystal.mobile.wallet.core.AbstractDynamicModuleManager;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.dynamicmodule.DynamicModuleFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Replaced on each sync; after a normal run, a timeout or an interrupt it ends up empty.
     */
    private List<SyncExecutor> executors = new ArrayList<>();
    private long syncStartedTime;

    ContentResolver mContentResolver;
    /**
     * 5 * 60 * 6000 = 1,800,000 ms, so thirty minutes, measured from just after the executors are
     * connected.
     */
    private static final long MAX_RUNTIME = 5 * 60 * 6000;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
    }


    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        CrystalLog.v("Sync", "Starting Sync");
        executors = GetWalletHRApps(getContext());
        if (executors.size() == 0)
            return;
        // An executor whose bind fails is marked complete at once and is dropped on the first
        // pass.
        for (SyncExecutor e : executors)
            e.connect();
        syncStartedTime = System.currentTimeMillis();
        try {
            while (true) {
                for (Iterator<SyncExecutor> it = executors.iterator(); it.hasNext(); ) {
                    SyncExecutor e = it.next();
                    // Same end test as ManualSync: complete, or neither connecting nor
                    // synchronizing.
                    if (e.isSyncCompleted() || !e.isSynchronizing()) {
                        e.unbind();
                        it.remove();
                    }
                }
                if (executors.size() == 0)
                    break;

                // Checked after finished executors are removed, so a run that ends exactly at the
                // cap still counts as completed; past the cap, the rest are unbound and the sync
                // ends without an error result.
                if (syncStartedTime + MAX_RUNTIME < System.currentTimeMillis()) {
                    CrystalLog.v("Sync", "Sync Aborted");
                    for (SyncExecutor ex : executors)
                        ex.unbind();
                    executors.clear();
                    break;
                }
                // An interrupt during this sleep ends the wait and unbinds the remaining
                // executors.
                Thread.sleep(5000);
            }
        } catch (InterruptedException e) {
            // Catching InterruptedException cleared the thread's interrupt status, so it is set
            // again for the framework to see.
            Thread.currentThread().interrupt();
            for (SyncExecutor ex : executors)
                ex.unbind();
            executors.clear();
            CrystalLog.v("Sync", "Sync Cancelled");
            return;
        }
        CrystalLog.v("Sync", "Completed Sync");
    }


    /**
     * The own package always comes first, followed by module packages in installed order; each
     * executor binds through the application context rather than the caller's.
     */
    public static List<SyncExecutor> GetWalletHRApps(Context c) {
        List<String> packagenames = new ArrayList<>();
        packagenames.add(c.getPackageName());

        for(String packageName : DynamicModulePackage(c)){
            Log.d("SyncAdapter","dynamic_module packageName added to background sync "+packageName);
            packagenames.add(packageName);
        }
        if (packagenames.size() == 0)
            return new ArrayList<>();
        List<SyncExecutor> syncExecutors = new ArrayList<>();
        for (String pName : packagenames)
            syncExecutors.add(new SyncExecutor(c.getApplicationContext(), pName));
        return syncExecutors;
    }

    /*
    *
    * Returns the package name of the modules what are downloaded and are available for user to view
    *
    * @param context Context
    * @return List available packagename
    * */

    public static List<String> DynamicModulePackage(Context context){
        String pack = null;
        List<String> moduleList = new ArrayList<>();
        // A module is included only if it is both installed according to DynamicModuleFactory and
        // listed by SyncUtil.getModulesAvailable.
        HashSet<String> modulesAvailable = SyncUtil.getModulesAvailable(context);
        List<AbstractDynamicModuleManager> manager = DynamicModuleFactory.
                getInstance().getInstalledModules(context);
        for (AbstractDynamicModuleManager moduleManager:manager) {
            if(modulesAvailable.contains(moduleManager.getModuleId())) {

                pack = moduleManager.getPackageName();
                moduleList.add(pack);
            }
        }
        return moduleList;
    }

    /*
    *
    * Returns the package name of the available downloaded module with the given name
    *
    * @param context Context
     * @param moduleName module name
    * @return package name, or null if none matches
    * */

    public static String DynamicModulePackage(Context context,String moduleName){
        String pack = null;
        HashSet<String> modulesAvailable = SyncUtil.getModulesAvailable(context);
        List<AbstractDynamicModuleManager> manager = DynamicModuleFactory.
                getInstance().getInstalledModules(context);
        for (AbstractDynamicModuleManager moduleManager:manager) {
            // The name match ignores case and the loop does not stop early, so if several modules
            // match, the last one's package is returned.
            if(modulesAvailable.contains(moduleManager.getModuleId()) && moduleName.equalsIgnoreCase(moduleManager.getModuleName()))
                pack = moduleManager.getPackageName();
        }
        return pack;
    }
}
