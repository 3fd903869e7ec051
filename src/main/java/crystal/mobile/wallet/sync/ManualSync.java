/*
 * Runs a forced, one-off sync of the packages returned by SyncAdapter.GetWalletHRApps on a
 * background thread and reports progress, completion or failure to a listener on the UI thread.
 * start() stores the listener and launches run() unless a thread is already alive. run() connects
 * every executor, then polls them once per second, folding their task counts into statusDetailsMap
 * until each has finished and been unbound. doFirstSync keeps its instance in a static field, and
 * only that instance records the first-sync preference on success.
 */
package crystal.mobile.wallet.sync;

import android.content.Context;
import android.content.ContextWrapper;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.SyncListener;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.core.web.WebService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ManualSync extends ContextWrapper implements Runnable {

    /**
     * Preference key read by firstSyncDone and set to true only after a successful run of the
     * instance created by doFirstSync.
     */
    private static final String FIRST_TIME_SYNC = "FirstTimeSync";

    private Thread thread;
    /**
     * Held weakly so a pending sync does not keep the listener reachable; every callback checks
     * for null and drops the event if the listener was collected.
     */
    private WeakReference<ManualSyncListener> callback;
    private int totalTasks = 0;
    private int completedTasks = 0;
    private boolean taskFailed = false;

    /**
     * Most recent instance created by doFirstSync; run() compares itself to this to decide whether
     * to record FIRST_TIME_SYNC.
     */
    private static ManualSync _FirstSyncInstance;
    /**
     * Latest status per package name; entries stay after their executor is removed, so finished
     * packages still count in the totals.
     */
    private Map<String, SyncStatusDetails> statusDetailsMap = new HashMap<>();

    public class SyncStatusDetails {
        int totalTasks;
        boolean completed;
        boolean failed;
        int completedTasks;
    }


    public interface ManualSyncListener extends SyncListener {
        void updateProgress(int totalTasks, int completedTasks);
    }

    public ManualSync(Context base) {
        super(base);
    }

    public static boolean firstSyncDone(Context c) {
        return PreferenceHelper.getPreferenceBoolean(c, FIRST_TIME_SYNC, false);
    }

    /**
     * Replaces any earlier first-sync instance, so a run still going on the earlier instance will
     * no longer write the preference.
     */
    public static void doFirstSync(Context c, ManualSyncListener backfillListener) {
        _FirstSyncInstance = new ManualSync(c);
        _FirstSyncInstance.start(backfillListener);

    }

    /**
     * The new listener replaces the old one even when a thread is already running, so the running
     * sync reports to the latest listener; a second thread is never started while one is alive.
     */
    public void start(ManualSyncListener callback) {
        this.callback = new WeakReference<>(callback);
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Exceptions counted during one run; the fourth one aborts the sync.
     */
    private int retry = 0;

    public void run() {

        // Reset so a reused instance does not carry a failure or stale statuses into the new run.
        taskFailed = false;
        retry = 0;
        statusDetailsMap.clear();
        List<SyncExecutor> executors = SyncAdapter.GetWalletHRApps(this);
        for (SyncExecutor e : executors) {
            // Must be set before connect(), because the flag is read when the service connects.
            e.setForceSync(true);
            e.connect();
        }
        if (executors.size() > 0) {
            while (true) {
                try {
                    for (Iterator<SyncExecutor> it = executors.iterator(); it.hasNext(); ) {
                        SyncExecutor e = it.next();
                        SyncStatusDetails status = null;
                        if (statusDetailsMap.containsKey(e.getPackageName())) {
                            status = statusDetailsMap.get(e.getPackageName());
                        } else {
                            statusDetailsMap.put(e.getPackageName(), status = new SyncStatusDetails());
                        }
                        // Overwritten each pass with the executor's latest counts; an executor
                        // that is still connecting or has no service reports 0.
                        status.totalTasks = e.getTotalTasks();
                        status.completedTasks = e.getCompletedTasks();
                        status.failed = e.isSyncFailed();
                        // An executor ends when a callback, failed bind or disconnect marked it
                        // complete, or when it is neither connecting nor synchronizing; it is then
                        // unbound and dropped, while its last status stays in the map.
                        if (e.isSyncCompleted() || !e.isSynchronizing()) {
                            status.completed = true;
                            e.unbind();
                            it.remove();
                        }
                    }
                    int totalTasks = 0;
                    int completedTasks = 0;

                    // Sums over every package seen so far, including finished ones; for example, A
                    // at 10 of 10 done and B at 2 of 5 give 15 total and 12 completed. taskFailed
                    // stays true once any package reports failure.
                    for (Map.Entry<String, SyncStatusDetails> ent : statusDetailsMap.entrySet()) {
                        totalTasks += ent.getValue().totalTasks;
                        completedTasks += ent.getValue().completedTasks;
                        taskFailed = taskFailed || ent.getValue().failed;
                    }
                    this.totalTasks = totalTasks;
                    this.completedTasks = completedTasks;

                    // Breaking before publishing means the last pass posts no progress; the result
                    // callback follows instead.
                    if (executors.size() == 0)
                        break;
                    publicProgressInThread(totalTasks, completedTasks);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    CrystalLog.e("ManualSync", "Failed", e);
                    if (++retry > 3) {
                        for (SyncExecutor ex : executors) {
                            ex.unbind();
                        }
                        stopSync();
                        return;
                    }
                }
            }
        }
        // With no executors the loop is skipped, and because taskFailed was reset, success is
        // reported.
        if (isSyncFailed()) {
            WebService.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    syncFailed();
                }
            });
        } else {
            // Written before the completion callback is posted, so a listener that calls
            // firstSyncDone sees true.
            if (this == _FirstSyncInstance) {
                PreferenceHelper.setPreference(this, FIRST_TIME_SYNC, true);
            }
            WebService.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    syncCompleted();
                }
            });


        }
    }


    private void syncCompleted() {
        ManualSyncListener m = callback.get();
        if (m != null)
            m.onSyncCompleted();
    }

    private void syncFailed() {
        ManualSyncListener m = callback.get();
        // Error code 0 with a localized message.
        if (m != null)
            m.onSyncFailed(0, getString(R.string.unable_to_sync));
    }

    /**
     * The counts are captured as finals, so later passes cannot change the values this post
     * delivers.
     */
    private void publicProgressInThread(final int totalTasks, final int completedTasks) {
        WebService.runOnUIThread(new Runnable() {
            public void run() {
                ManualSyncListener m = callback.get();
                if (m != null)
                    m.updateProgress(totalTasks, completedTasks);
            }
        });
    }

    private void stopSync() {
        WebService.runOnUIThread(new Runnable() {
            public void run() {
                syncFailed();
            }
        });
    }

    /**
     * Values from the most recent polling pass of run().
     */
    public int getTotalTasks() {
        return totalTasks;
    }

    public int getCompletedTasks() {
        return completedTasks;
    }

    public boolean isSyncFailed() {
        return taskFailed;
    }
}
