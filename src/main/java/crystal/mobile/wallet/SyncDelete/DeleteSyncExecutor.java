/*
 * Binds to another package's synchronizer service through an Android ServiceConnection and
 * forwards delete records to it over the remote interface. Callers run connect, then
 * waitTillConnected, which blocks on a shared lock for at most ten seconds until
 * onServiceConnected sets connected and notifies. processSyncDelete does nothing while no binder
 * has arrived. The bound flag pairs each bindService with a single unbindService, and
 * onServiceDisconnected drops the remote reference when the other package stops its service.
 */
package crystal.mobile.wallet.SyncDelete;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import crystal.mobile.wallet.beans.ISyncDelete;
import crystal.mobile.wallet.core.ISynchronizerService;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.SynchronizerService;

public class DeleteSyncExecutor implements ServiceConnection {
    private Context context;
    /**
     * Set only by the binding callbacks; callers poll it after waitTillConnected because that
     * method does not report the outcome.
     */
    private boolean connected;
    private ISynchronizerService service;
    private String packageName;
    private boolean connecting=false;
    /**
     * True from a successful bindService call until unbind, so unbindService runs at most once per
     * bind.
     */
    private boolean bound=false;
    public static final String TAG_NAME = DeleteSyncExecutor.class.getSimpleName();

    /**
     * Monitor shared by waitTillConnected and onServiceConnected for the connect handshake.
     */
    private Object lock=new Object();

    public DeleteSyncExecutor(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        connected=false;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Asks the system to bind, creating the service if needed; the binder arrives later in
     * onServiceConnected, so connecting stays true until then. A failure to bind is logged and
     * leaves both flags false.
     */
    public void connect(){
        try {
            Intent serviceIntent = new Intent();
            serviceIntent.setComponent(SynchronizerService.getComponent(packageName));
            context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
            bound=true;
            connecting=true;
        } catch (Exception e) {
            CrystalLog.e("Sync", "Connection Failed connect()"+ packageName, e);
            connected =false;
        }
    }

    public boolean isConnected(){
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void waitTillConnected() {
        synchronized (lock) {
            // Checked while holding the lock, so a notifyAll from onServiceConnected cannot fire
            // between this check and the wait and be missed.
            if(connected){
                return;
            }
            try {
                // The wait ends after 10000 ms even if no binder came; an interrupt is logged and
                // also just returns.
                lock.wait(10000);
            } catch (InterruptedException e) {
                CrystalLog.e(TAG_NAME, "wait failed :", e);
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try{
            // Wraps the raw binder in the remote interface; calls on it go to the other package's
            // process.
            service = ISynchronizerService.Stub.asInterface(iBinder);
            connecting=false;
            connected=true;
            synchronized (lock){
                lock.notifyAll();
            }
            CrystalLog.v("Sync", "Started Sync: "+componentName.getClassName());
        }catch (Exception e){
            // On failure the bind is released here so a half-connected service is not kept alive.
            unbind();
            CrystalLog.e("Sync","Sync failed onServiceConnected"+ packageName, e);
            connected=false;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        //Package have stopped his service or Package has been uninstalled
        this.service =null;
        connected =false;
        connecting=false;
    }

    public void unbind(){
        connecting=false;
        // Unbinds whenever a bind was registered, even if no binder arrived or the service
        // disconnected since.
        if(bound){
            bound=false;
            context.unbindService(this);
        }
    }

    /**
     * Sends one delete to the bound package; a null unique id is sent as an empty string. Remote
     * or other failures are logged and swallowed, so the caller cannot tell whether the delete was
     * applied.
     */
    public void processSyncDelete(ISyncDelete record, String tableName) {
        try {
            if (service != null && record != null)
                service.processSyncDelete(record.getCompanyId(),record.getAssociateId(), record.getUniqueId() == null ? "" : record.getUniqueId().toString(), record.getIntId(), tableName);
        } catch (Exception e) {
            CrystalLog.e("Sync", "processSyncDelete failed: " + packageName, e);
        }
    }
}
