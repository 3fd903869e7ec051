/*
 * Binds to the SynchronizerService of one package, asks it to start a sync, and exposes its state
 * for pollers such as SyncAdapter and ManualSync. connect() sends the bind request, and
 * onServiceConnected calls startSync with the forceSync flag and the mBinder callback, whose
 * methods set the completion and failure flags from the remote side. Until the connection arrives,
 * queries report synchronizing with zero tasks. A failed bind, a connect error or a disconnect
 * marks the sync completed so pollers drop it. The flags are written by binder and connection
 * callbacks and read by polling threads.
 */
package crystal.mobile.wallet.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import crystal.mobile.wallet.core.ISyncCallback;
import crystal.mobile.wallet.core.ISynchronizerService;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.SynchronizerService;

public class SyncExecutor implements ServiceConnection {
    private String packageName;
    private Context context;
    private volatile boolean syncCompleted;
    private ISynchronizerService service;
    private volatile boolean connecting = false;
    private volatile boolean bound = false;
    /**
     * Must be set before connect(); it is read only in onServiceConnected.
     */
    private boolean forceSync = false;
    private volatile boolean syncFailed;

    public SyncExecutor(Context c, String pname) {
        context = c;
        packageName = pname;
        syncCompleted = false;
    }

    public String getPackageName() {
        return packageName;
    }

    public void connect() {
        try {
            Intent intent = new Intent();
            intent.setComponent(SynchronizerService.getComponent(packageName));
            // Records whether the bind request was accepted; unbind() relies on this.
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            connecting = bound;
            // A refused bind marks the sync completed so callers stop waiting for it.
            if (!bound) syncCompleted = true;
        } catch (Exception e) {
            CrystalLog.e("Sync", "Connection Failed " + "connect()" + packageName, e);
            syncCompleted = true;
        }
    }

    public void setForceSync(boolean forceSync) {
        this.forceSync = forceSync;
    }

    public void onServiceConnected(ComponentName className, IBinder binder) {
        try {
            service = ISynchronizerService.Stub.asInterface(binder);
            service.startSync(forceSync, mBinder);
            connecting = false;
            CrystalLog.v("Sync", "Started Sync: " + className.getClassName());
        } catch (Exception e) {
            // If startSync fails, the sync is treated as finished so pollers remove this executor.
            syncCompleted = true;
        }
    }

    public void onServiceDisconnected(ComponentName className) {
        service = null;
        // A lost service ends the sync; syncFailed is left unchanged, so it is not reported as a
        // failure here.
        syncCompleted = true;
        connecting = false;
    }

    public boolean isSyncCompleted() {
        return syncCompleted;
    }

    public boolean isSyncFailed() {
        return syncFailed;
    }

    public boolean isSynchronizing() {
        try {
            // While the bind is pending this reports true, so pollers do not drop the executor
            // before the service has started.
            if (connecting) return true;
            // Copying the field once means a concurrent onServiceDisconnected that nulls it cannot
            // cause a null dereference between the check and the call.
            ISynchronizerService service = this.service;
            if (service == null) return false;
            return service.isSynchronizing();
        } catch (RemoteException e) {
            CrystalLog.e("Sync", "Service is disconnected: " + packageName, e);
            return false;
        }
    }

    public int getTotalTasks() {
        try {
            // Zero until the service is connected and answering.
            if (connecting) return 0;
            ISynchronizerService service = this.service;
            if (service == null) return 0;
            return service.getTotalTasks();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public int getCompletedTasks() {
        try {
            if (connecting) return 0;
            ISynchronizerService service = this.service;
            if (service == null) return 0;
            return service.getCompletedTasks();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public void unbind() {
        connecting = false;
        // unbindService is called only while a successful bind request is held.
        if (bound) {
            bound = false;
            context.unbindService(this);
        }
    }

    public void processGcm(String origin, Bundle bundle) {
        Log.d("SyncExecutor", "processGcm type " + origin + " bundle " + bundle);
        try {
            ISynchronizerService service = this.service;
            // Forwarded only while connected; otherwise the message is dropped after logging.
            if (service != null) service.processGcm(origin, bundle);
            Log.d("SyncExecutor", "processGcm service " + this.service);
        } catch (Exception e) {
            CrystalLog.e("Sync", "processSyncDelete failed: " + packageName, e);
        }
    }

    /**
     * Callback handed to the remote service; either method ends the sync, onSyncFailed sets
     * syncFailed and onSyncCompleted clears it.
     */
    private ISyncCallback mBinder = new ISyncCallback.Stub() {
        @Override
        public void onSyncCompleted() throws RemoteException {
            syncFailed = false;
            syncCompleted = true;
        }

        @Override
        public void onSyncFailed() throws RemoteException {
            syncFailed = true;
            syncCompleted = true;

        }
    };

}
