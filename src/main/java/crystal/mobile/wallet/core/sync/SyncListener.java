/*
 * Callbacks reporting that a sync finished, or failed with a status and message.
 */
package crystal.mobile.wallet.core.sync;

public interface SyncListener {
    void onSyncCompleted();
    void onSyncFailed(int statusCode, String message);
}
