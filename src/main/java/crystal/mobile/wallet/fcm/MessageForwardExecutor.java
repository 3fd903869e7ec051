/*
 * Binds to the synchronizer service of a given package and forwards messages to it. The intended
 * order is connect, then waitTillConnected, then a check of isConnected, then processGcm, and
 * finally unbind. connect starts the bind. onServiceConnected stores the remote interface and
 * wakes any waiter on the shared lock. onServiceDisconnected clears it again.
 */
package crystal.mobile.wallet.fcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import crystal.mobile.wallet.core.ISynchronizerService;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.SynchronizerService;

public class MessageForwardExecutor implements ServiceConnection
{
	private Context context;
	private String packageName;
	private ISynchronizerService service;
	private boolean connecting = false;
	private boolean connected = false;
	private boolean bound = false;
	/**
	 * Monitor that waitTillConnected waits on and onServiceConnected notifies.
	 */
	private Object lock = new Object();
	public static final String TAG_NAME = "MessageForwardExecutor";
	
    public MessageForwardExecutor(Context context, String packageName)
    {
        this.context = context;
        this.packageName = packageName;
        this.connected = false;
    }
    
    public String getPackageName()
    {
    	return packageName;
    }
    
    public void connect()
    {
        try {
            Intent syncIntent = new Intent();
            syncIntent.setComponent(SynchronizerService.getComponent(packageName));
            context.bindService(syncIntent, this, Context.BIND_AUTO_CREATE);
            // This is set once bindService returns without throwing. If bindService throws, bound
            // stays false, so unbind skips unbindService.
            bound = true;
            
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
     * Blocks for at most 10 × 1000 = 10000 ms, or until notified. It does not report the outcome,
     * so callers must check isConnected afterwards. connected is set before the notify under the
     * same lock, so a connection that finishes before this call is caught by the early check.
     */
    public void waitTillConnected() 
    {
    	synchronized (lock) {
			if(connected)
				return;
			
			try {
				lock.wait(10 * 1000);
			} catch (InterruptedException e) {
				CrystalLog.e(TAG_NAME, "wait failed :", e);
			}
		}
    }
    
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) 
    {
		try {
	        service = ISynchronizerService.Stub.asInterface(binder);
	        connecting = false;
	        connected = true;
	        
	        synchronized (lock) {
	        	lock.notifyAll();
			}
	        CrystalLog.v("Sync", "Started Sync: "+name.getClassName());
		} catch (Exception e) {
			// If the binder cannot be wrapped, the bind is released and the executor stays
			// unconnected.
			unbind();
        	CrystalLog.e("Sync", "Sync failed onServiceConnected" + this.packageName, e);
			connected = false;
		}
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        service = null;
        connected = false;
        connecting = false;
    }
    
    /**
     * Unbinds whenever a bind has been made, whether or not a binder is held.
     */
    public void unbind()
    {
    	connecting = false;
    	if(bound) {
    		bound = false;
    		context.unbindService(this);
    	}
    }
    
    /**
     * Does nothing when no interface is held. Remote failures are only logged.
     */
    public void processGcm(String type, Bundle bundle)
    {
    	try {
    		// The local copy means a disconnect that nulls the field between the check and the
    		// call cannot cause a null dereference.
    		ISynchronizerService service = this.service;
    		if(service != null)
    			service.processGcm(type, bundle);
    	} catch (Exception e) {
			CrystalLog.e("Sync", "processSyncDelete failed: "+this.packageName, e);
		}
    }
}
