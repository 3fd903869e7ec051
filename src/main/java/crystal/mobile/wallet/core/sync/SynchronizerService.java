/*
 * Drives a queued, retrying synchronization of many SyncTasks inside a service that can be bound
 * or started. A START_SYNC intent or the binder's startSync first waits for the client service to
 * connect and checks the login. continueSync then queues the tasks from getSyncTasks that have
 * expired, or all of them when forced, and nextSync hands them one at a time to a shared executor.
 * Each task reports back through nextSync or stopSync, and every run ends in onSyncComplete, which
 * notifies the registered callbacks and releases wakeful intents. Static helpers find installed
 * apps that declare a sync service, read their module lists, and build tasks with a periodic full
 * reset.
 */
package crystal.mobile.wallet.core.sync;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import crystal.mobile.wallet.core.ISyncCallback;
import crystal.mobile.wallet.core.ISynchronizerService;
import crystal.mobile.wallet.core.WalletHRServiceClient;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.core.web.SynchronizationThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The SynchronizerService class starts the synchronization task.
 * Phase 1: Resolving list of services that is needed to be synchronized<br>
 * Phase 2: Creating SyncTask for the service that needs syncing<br>
 * Phase 3: Synchronizing all the SyncTask, one by one<br>
 *
 * Polling Time is set to every 30 minutes
 *
 * Synchronization starts when the service receives the {@link #START_SYNC} action or when a client
 * calls startSync through the bound interface. Note that
 * you must have SynchronizerService declared in you AndroidManifest.xml. Typically it would
 * be like the following (Note that the process name is :remote)
 * <pre>
 * {@code
 * <service
 *       android:name="crystal.mobile.wallet.fieldtrac.SynchronizerService"
 *				android:process=":remote">
 * </service>
 *
 * <receiver android:name="crystal.mobile.wallet.core.sync.SyncTimerAlarmReceiver"
 *             android:process=":remote"/>
 * }
 * </pre>
 *
 */
public abstract class SynchronizerService extends Service implements ISyncController {
    /**
     * FindWalletHRApps only considers packages that start with this prefix; getComponent maps
     * other names into this package.
     */
    private static final String WALLET_HR_PACKAGE_PREFIX = "crystal.mobile.wallet";
    public static final String STOP_SYNC = "crystal.mobile.wallet.core.STOP_SYNC";
    public static final String START_SYNC = "crystal.mobile.wallet.core.START_SYNC";
    protected static final String TAG = "Sync";
    public static final String METADATA_MODULES = "crystal.mobile.wallet.Modules";
    public static final String IS_WAKEFUL = "IsWakeful";
    public static final String SYNCHRONIZER_SERVICE = ".SynchronizerService";
    private static final String FIELDTRAC_PACKAGE_PREFIX = "crystal.mobile.wallet.fieldtrac";
    /**
     * Static, so intents kept from timer-started commands stay in the process until
     * completeWakeful releases them.
     */
    private static Queue<Intent> wakefulIntents = new ConcurrentLinkedQueue<Intent>();
    /**
     * continueSync ends the run once retry exceeds this value, so at most three queue-building
     * passes (retry 0, 1 and 2) run per sync.
     */
    protected static int MAX_RETRY = 2;

    // Should perform reset of all syncs every 30 days
    public static final long PREV_SYNC_RESET_INTERVAL_IN_MILLIS = DateUtils.DAY_IN_MILLIS * 30;
    /**
     * Preference key that holds the epoch millis of the last full reset.
     */
    public static final String PREV_SYNC_RESET = "PREV_SYNC_RESET";
    /**
     * Tasks waiting to run; while it is non-empty, startSync and continueSync do not start another
     * pass.
     */
    protected Queue<SyncTask> syncQueue = new ConcurrentLinkedQueue<SyncTask>();
    protected int retry = 0;
    /**
     * Executor shared by all instances; it runs both the tasks and the connection and login steps.
     */
    protected static SynchronizationThread syncExecutor = SynchronizationThread.connect();
    /**
     * Read by the next continueSync pass and then cleared, so a force applies to one pass only.
     */
    private boolean forceSync;

    /**
     * Callers registered through the binder; each is called once when the run ends and removed.
     */
    private Queue<ISyncCallback> mSyncCallbacks = new ConcurrentLinkedQueue<ISyncCallback>();
    /**
     * completedTasks counts tasks handed to the executor, not tasks that have finished.
     */
    private volatile int totalTasks = 0;
    private volatile int completedTasks = 0;
    private volatile boolean synchronizing = false;

    /**
     * Binder methods run on binder threads and delegate to the service, so they share its state
     * with the sync threads.
     */
    private IBinder mBinder = new ISynchronizerService.Stub() {
        private SynchronizerService service = SynchronizerService.this;

        @Override
        public void startSync(boolean forceSync, ISyncCallback callback) throws RemoteException {
            synchronized (mSyncCallbacks) {
                // The callback is registered even while a sync is running, so it is notified when
                // the current run ends.
                mSyncCallbacks.add(callback);
            }
            service.startSync(forceSync);
        }

        @Override
        public boolean isSynchronizing() throws RemoteException {
            return service.isSynchronizing();
        }

        @Override
        public void stopSync() throws RemoteException {
            service.stopSync();
        }

        @Override
        public int getTotalTasks() throws RemoteException {
            return totalTasks;
        }

        @Override
        public int getCompletedTasks() throws RemoteException {
            return completedTasks;
        }

        @Override
        public void processSyncDelete(int companyId, int associateId, String uniqueId, int intId, String tableName) throws RemoteException {
            service.processSyncDelete(companyId, associateId, uniqueId, intId, tableName);
        }

        @Override
        public void processGcm(String message, Bundle details) throws RemoteException {
            service.processGcm(message, details);
        }
    };

    private boolean isSynchronizing() {
        return synchronizing;
    }

    /**
     * Called on every continueSync pass; each pass checks isExpired on whatever instances it
     * returns.
     */
    public abstract List<SyncTask> getSyncTasks();

    protected abstract void processGcm(String message, Bundle details);

    public abstract void processSyncDelete(int companyId, int associateId, String uniqueId, int intId, String tableName);

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Because the alarm is scheduled here, creating the service by either bind or start sets
        // up the 30-minute timer.
        SyncTimerAlarmReceiver.configureAlarm(this, getClass());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals(START_SYNC)) {
            log(TAG, getPackageName() + " SyncService Started");
            // Only timer-started intents carry a wake lock, so only those are kept for
            // completeWakeful.
            if (intent.getBooleanExtra(SyncTimerAlarmReceiver.IS_FROM_TIMER, false)) {
                wakefulIntents.add(intent);
            }
            // Started commands never force, so only expired tasks sync.
            startSync(false);
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(STOP_SYNC)) {
            log(TAG, getPackageName() + " SyncService Stopped");
            stopSync();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void completeWakeful() {
        Intent wakefulIntent;
        // Drains every kept intent and releases each wake lock once.
        while ((wakefulIntent = wakefulIntents.poll()) != null) {
            WakefulBroadcastReceiver.completeWakefulIntent(wakefulIntent);
        }
    }

    protected void log(String tag, String msg) {
        CrystalLog.v(tag, msg);
    }

    protected void error(String tag, String msg, Exception e) {
        CrystalLog.e(tag, msg, e);
    }

    protected void startSync(boolean forceSync) {
        this.forceSync = forceSync;
        // During a running sync this only updates forceSync, which a later pass of the same run
        // picks up.
        if (!isSynchronizing() && syncQueue.size() <= 0) {
            internalStartSync(0);
        }
    }

    private void internalStartSync(final int connectretry) {
        // Attempts 0 through 10 each wait one second, so the service gets about eleven seconds to
        // connect before the run fails.
        if (connectretry > 10) {
            log(TAG, "Stopping sync since service not connecting");
            stopSync();
            return;
        }
        synchronizing = true;
        // The counters reset for each run, so clients see progress only for the current sync.
        totalTasks = completedTasks = 0;
        final WalletHRServiceClient client = WalletHRServiceClient.getInstance(this);
        if (!client.isServiceConnected()) {
            client.connectIfNot(false);
            log(TAG, "Waiting for Service to connect");
            syncExecutor.submit(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The one-second wait occupies an executor thread while the service
                        // connects.
                        Thread.sleep(1000);
                        internalStartSync(connectretry + 1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            });
            return;
        }

        syncExecutor.submit(new Runnable() {
            public void run() {
                boolean isLoggedIn = false;
                try {
                    // The login check is a remote call, so it runs on the executor. Not being
                    // logged in and a remote failure both end the run as an error.
                    isLoggedIn = client.isLoggedIn(0);
                    if (!isLoggedIn) {
                        stopSync();
                        return;
                    }
                } catch (RemoteException e) {

                    stopSync();
                    return;
                }

                // retry restarts at zero, so this run gets its full number of passes.
                retry = 0;
                log(TAG, "Sync Started");
                continueSync();
            }
        });
    }

    private void continueSync() {
        System.gc();
        // A stopped sync does nothing here, and a non-empty queue keeps a second pass from being
        // built over one that is still running.
        if (!synchronizing) {
            return;
        }
        if (syncQueue.size() > 0) {
            return;
        }
        if (retry > MAX_RETRY) {
            Log.v(TAG, "Retry exceeds MAX_RETRY");
            onSyncComplete(false);
            return;
        }
        retry++;
        Log.v(TAG, "Retry : " + retry);
        // A stored force request applies to one pass; other passes queue only tasks that have expired.
        final boolean force = forceSync;
        forceSync = false;
        for (SyncTask t : getSyncTasks()) {
            try {
                // Example: without force and with two of five tasks expired, only those two are
                // queued and totalTasks becomes 2. With force, all five are queued with
                // checkExpiry false, so their run skips the expiry test. A task that throws here
                // is left out.
                if (t.isExpired() || force) {
                    t.checkExpiry = !force;
                    Log.v(TAG, "SyncTask " + t.toString() + " added to Queue");
                    syncQueue.add(t);
                    totalTasks++;
                }
            } catch (Exception ex) {
            }
        }
        // An empty pass means nothing is due, so the run finishes successfully instead of
        // retrying.
        if (syncQueue.size() > 0) {
            nextSync();
        } else {
            onSyncComplete(false);
        }
    }

    /**
     * Exit point of every run: it clears the state, then removes and notifies each registered
     * callback before releasing wake locks. A callback that throws RemoteException is logged and
     * not called again.
     */
    protected void onSyncComplete(boolean error) {
        retry = 0;
        synchronizing = false;
        syncQueue.clear();
        while (mSyncCallbacks.size() > 0) {
            ISyncCallback callback = mSyncCallbacks.remove();
            try {
                if (error) {
                    callback.onSyncFailed();
                } else {
                    callback.onSyncCompleted();
                }
            } catch (RemoteException e) {
                error(TAG, "Failed to callback", e);
            }
        }
        completeWakeful();
    }

    @Override
    public synchronized void nextSync() {
        synchronized (syncQueue) {
            if (syncQueue.size() > 0) {
                SyncTask t = syncQueue.poll();
                completedTasks++;
                Log.v(TAG, "SyncTask " + t.toString() + " submitted to ThreadPool");
                syncExecutor.submit(t);
            } else {
                Log.v(TAG, "Queue is empty. Retry again");
                continueSync();
            }
        }
    }

    @Override
    public void addAllTask(List<SyncTask> tasks) {
        // Tasks added during a run join the current queue and raise totalTasks to match.
        totalTasks += tasks.size();
        syncQueue.addAll(tasks);
    }

    @Override
    public synchronized void stopSync() {
        synchronized (syncQueue) {
            retry = 0;
            synchronizing = false;
            syncQueue.clear();
            onSyncComplete(true);
        }
    }

    public static ComponentName getComponent(String packageName) {
        // The two base package names map to their own service. Any other name becomes a service
        // hosted in the base package; for example, crystal.mobile.wallet.x maps to
        // crystal.mobile.wallet.x.SynchronizerService inside crystal.mobile.wallet.
        if (packageName.equals(FIELDTRAC_PACKAGE_PREFIX)) {
            return new ComponentName(packageName, packageName + SYNCHRONIZER_SERVICE);
        } else if (packageName.equals(WALLET_HR_PACKAGE_PREFIX)) {
            return new ComponentName(packageName, packageName + SYNCHRONIZER_SERVICE);
        } else {
            return new ComponentName(WALLET_HR_PACKAGE_PREFIX, packageName + SYNCHRONIZER_SERVICE);
        }
    }

    public static List<String> getModules(Context context, String packageName) {
        try {
            // The service's meta-data holds a string-array resource id, read through the other
            // app's Resources; any failure returns an empty list.
            ComponentName serviceComp = new ComponentName(packageName, packageName + SYNCHRONIZER_SERVICE);
            ServiceInfo info = context.getPackageManager().getServiceInfo(serviceComp, PackageManager.GET_META_DATA);
            int id = info.metaData.getInt(METADATA_MODULES);
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            String[] modules = res.getStringArray(id);
            if (modules == null) {
                return new ArrayList<String>();
            }
            ArrayList<String> list = new ArrayList<String>();
            for (String module : modules) {
                list.add(module);
            }
            return list;
        } catch (Exception ex) {
            return new ArrayList<String>();
        }
    }

    public static Map<String, String> FindWalletHRModules(Context ctx) {
        List<String> apps = FindWalletHRApps(ctx);
        Map<String, String> modules = new HashMap<String, String>();
        for (String app : apps) {
            try {
                List<String> list = getModules(ctx, app);
                for (String module : list) {
                    // Keys are lowercased; when two apps declare the same module, the app listed
                    // later wins.
                    modules.put(module.toLowerCase(), app);
                }
            } catch (Exception ex) {
            }
        }
        return modules;
    }

    public static List<String> FindWalletHRApps(Context ctx) {
        List<String> packages = new ArrayList<String>();
        PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (PackageInfo pi : packs) {
            // An app counts only if its package has the prefix and it declares a service named
            // after its package plus SYNCHRONIZER_SERVICE.
            if (pi.packageName.startsWith(WALLET_HR_PACKAGE_PREFIX)) {
                try {
                    PackageInfo info = pm.getPackageInfo(pi.packageName, PackageManager.GET_SERVICES);
                    if (info.services != null) {
                        for (ServiceInfo service : info.services) {
                            if (service.name.equals(info.packageName + SYNCHRONIZER_SERVICE)) {
                                packages.add(info.packageName);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        System.gc();
        return packages;
    }

    public static List<SyncTask> getSyncTasks(Context context, Class<?>[] classes, ISyncController controller) {
        List<SyncTask> tasks = new ArrayList<SyncTask>();
        boolean resetAll = false;
        long prevSyncReset = PreferenceHelper.getPreferenceLong(context, PREV_SYNC_RESET, -1);
        Date now = new Date();
        // -1 marks the first call: the current time is stored and no reset happens.
        if (prevSyncReset == -1) {
            PreferenceHelper.setPreference(context, PREV_SYNC_RESET, now.getTime());
        } else if (now.getTime() - prevSyncReset > PREV_SYNC_RESET_INTERVAL_IN_MILLIS) {
            resetAll = true;
            PreferenceHelper.setPreference(context, PREV_SYNC_RESET, now.getTime());
            CrystalLog.d(TAG, "Resetting all data");
        }
        for (Class<?> cls : classes) {
            // BackgroundPost supplies its own task list; every other class is expected to carry
            // Sync so that getSyncHelper returns a helper.
            if (cls.equals(BackgroundPost.class)) {
                tasks.addAll(BackgroundPost.getSyncTasks(context, controller));
            } else {
                SyncHelper helper = SyncHelper.getSyncHelper(context, cls);
                tasks.add(helper.getSyncTask(context, controller));
                if (resetAll) {
                    // The reset clears the helper's table and its sync-date, last-sync and expiry
                    // keys. The new task therefore counts as expired and its request starts from
                    // date zero.
                    helper.reset();
                }
            }
        }
        return tasks;
    }

    public static void resetDatabase(Context context, Class<?>[] classes) {
        for (Class<?> cls : classes) {
            // Clears every synced table and its sync preferences; BackgroundPost is skipped.
            if (!cls.equals(BackgroundPost.class)) {
                SyncHelper helper = SyncHelper.getSyncHelper(context, cls);
                helper.reset();
            }
        }
    }

}
