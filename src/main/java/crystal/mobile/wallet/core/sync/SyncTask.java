/*
 * Runs one keyed synchronization step for a controller's queue. run checks the network, then
 * either calls the subclass's doSync or, when the stored expiry has not passed yet, hands control
 * back through nextSync. The expiry is a SharedPreferences long stored under the sync ID.
 * Completion pushes the expiry forward by getSyncAgainIn and advances the queue, while failure
 * stops the controller's whole sync.
 */
package crystal.mobile.wallet.core.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import crystal.mobile.wallet.core.web.NetworkHelper;

import java.util.Date;

/**
 * The SyncTask class that initialize the synchronization task. Use this if you are unable to use
 * {@link SyncHelper} to synchronize your task.
 *
 */
public abstract class SyncTask implements Runnable, SyncListener {

    /**
     * Suffix appended to the sync ID to form the key that holds the wall-clock time the task last
     * completed.
     */
    public static final String LAST_SYNC = "_LastSync";
    protected Context service;
    protected ISyncController callback;
    protected boolean checkExpiry;
    private static final String TAG = "Sync";

    /**
     * Milliseconds added to the completion time to form the next expiry; for example, 3600000
     * makes the task expire one hour after it completes.
     */
    public abstract long getSyncAgainIn();

    /**
     * Key under which the expiry is stored; toString also uses it to name the task in logs.
     */
    public abstract String getSyncID();

    public SyncTask(Context service, ISyncController callback, boolean checkExpiry) {
        this.service = service;
        this.callback = callback;
        this.checkExpiry = checkExpiry;
    }

    public SyncTask(Context service, ISyncController callback) {
        // Defaults to checking expiry, so a task that has not expired yet is skipped.
        this(service, callback, true);
    }

    public Context getContext() {
        return service;
    }

    @Override
    public void run() {
        // Without a network the controller's whole sync is stopped, not just this task.
        if (!NetworkHelper.isNetworkAvailable(service)) {
            Log.v(TAG, "Network unavailable");
            callback.stopSync();
            return;
        }

        // With checkExpiry false the task runs whatever its stored expiry; this is how a forced
        // pass makes every queued task sync.
        if (!checkExpiry || isExpired()) {
            Log.v(TAG, "Synchronizing " + toString());
            doSync();
        } else {
            Log.v(TAG, "SyncTask not exipred. " + toString());
            // A task that has not expired keeps its expiry and the queue advances.
            callback.nextSync();
        }
    }

    public boolean isExpired() {
        Date expiryDate = getExpiryDate();
        // A missing key yields time 0, so a task that has never completed counts as expired.
        return expiryDate.before(new Date());
    }

    protected void taskCompleted() {
        // Example: completion at 1000000 ms with getSyncAgainIn of 600000 stores an expiry of
        // 1600000. The controller is told to continue only after the new expiry is written.
        setExpiryDate(new Date(System.currentTimeMillis() + getSyncAgainIn()));
        callback.nextSync();
    }

    /**
     * Do the actual sync here.
     * @return true if you managed to start the request for synchronizing and false if otherwise
     */
    public abstract boolean doSync();

    public Date getExpiryDate() {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(service);
            return new Date(sp.getLong(getSyncID(), 0));
        } catch (Exception ex) {
            // Any failure reading preferences falls back to the epoch, which makes the task look
            // expired.
            return new Date(0);
        }
    }

    protected void setExpiryDate(Date expiryDate) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(service);
            SharedPreferences.Editor editor = sp.edit();
            // The expiry and the last-sync time go into one edit and are committed together;
            // exceptions are swallowed, so taskCompleted still advances the queue.
            editor.putLong(getSyncID(), expiryDate.getTime());
            editor.putLong(getSyncID() + LAST_SYNC, System.currentTimeMillis());
            editor.commit();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onSyncCompleted() {
        // In this class, after doSync the queue advances only through here or onSyncFailed; run
        // itself never calls nextSync after doSync.
        taskCompleted();
    }

    @Override
    public void onSyncFailed(int statusCode, String message) {
        Log.e(getSyncID(), message);
        // The controller's stopSync ends the run instead of moving on to the next task.
        callback.stopSync();
    }

    @Override
    public String toString() {
        return getSyncID();
    }
}
