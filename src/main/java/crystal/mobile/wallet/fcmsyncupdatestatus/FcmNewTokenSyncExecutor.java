/*
 * Binds to a synchronizer service in another app package and forwards sync-delete items to it
 * through that service's binder interface. connect() only requests the bind. Android later calls
 * onServiceConnected, which stores the proxy, sets the flags and wakes any thread blocked in
 * waitTillConnected. Callers are expected to call connect, then waitTillConnected, then
 * processSyncDelete, then unbind. The flags and the service proxy are plain fields written by the
 * binding callbacks and read by caller threads.
 */
package crystal.mobile.wallet.fcmsyncupdatestatus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import crystal.mobile.wallet.beans.ISyncDelete;
import crystal.mobile.wallet.core.ISynchronizerService;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.SynchronizerService;

public class FcmNewTokenSyncExecutor implements ServiceConnection
{
    public static final String TAG_NAME = FcmNewTokenSyncExecutor.class.getSimpleName();

    private Context context;
    private String packageName;
    private ISynchronizerService service;

    private boolean connecting = false;
    private boolean connected = false;

    /**
     * Monitor used only so waitTillConnected can block until onServiceConnected calls notifyAll on
     * it.
     */
    private Object lock = new Object();

    public FcmNewTokenSyncExecutor(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        connected = false;
    }

    public String getPackageName() {

        return packageName;
    }

    /**
     * Returns before the connection exists, so isConnected stays false here. connecting is set
     * only when bindService does not throw.
     */
    public void connect() {
        try {
            Intent service = new Intent();
            service.setComponent(SynchronizerService.getComponent(packageName));

            context.bindService(service, this, Context.BIND_AUTO_CREATE);
            connecting = true;

        } catch (Exception e) {
            CrystalLog.e("Sync", "Connection Failed connect()" + packageName, e);
            connected = false;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Returns at once if already connected. Otherwise it blocks until notified or for at most 10 *
     * 1000 = 10,000 ms, and it returns the same way on timeout, so callers must check isConnected
     * afterwards. An interrupt is logged and swallowed.
     */
    public void waitTillConnected() {

        synchronized (lock) {

            if (connected)
                return;

            try {
                lock.wait(10 * 1000);
            } catch (InterruptedException e) {
                CrystalLog.e(TAG_NAME, "wait failed :", e);
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {

        try {
            // Flags are set before notifyAll, so a thread woken in waitTillConnected sees
            // connected as true.
            this.service = ISynchronizerService.Stub.asInterface(service);
            connecting = false;
            connected = true;

            synchronized (lock) {
                lock.notifyAll();
            }
            CrystalLog.v("Sync", "Started Sync: " + componentName.getClassName());
        } catch (Exception e) {
            unbind();
            CrystalLog.e("Sync", "Sync failed onServiceConnected" + packageName, e);

            connected = false;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Runs when the remote process goes away. Clearing the proxy turns processSyncDelete into
        // a no-op until a new connection arrives.
        service = null;
        connected = false;
        connecting = false;
    }

    public void unbind() {
        connecting = false;
        // unbindService is called only after a proxy was obtained. Before that, unbind only clears
        // the connecting flag.
        if (service != null) {
            context.unbindService(this);
        }
    }

    public void processSyncDelete(ISyncDelete item, String syncId) {
        try {
            // Does nothing while unconnected or for a null item. A null unique ID is sent as an
            // empty string, and any exception from the remote call is logged, not rethrown.
            if (service != null && item != null) {
                service.processSyncDelete(item.getCompanyId(), item.getAssociateId(),
                        (item.getUniqueId() != null) ? item.getUniqueId().toString() : "", item.getIntId(), syncId);
            }
        } catch (Exception e) {
            CrystalLog.e("Sync", "processSyncDelete failed: " + packageName, e);
        }
    }
}
