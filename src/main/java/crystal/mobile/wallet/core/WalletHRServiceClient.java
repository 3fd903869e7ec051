/*
 * Keeps one client per process that binds to the service named by SERVICE_PACKAGE and
 * SERVICE_CLASS and turns its binder calls into blocking calls with timeouts. getInstance builds
 * the client once, and the constructor starts binding. onServiceConnected and
 * onServiceDisconnected set or clear mService under lockWait and wake any waiting callers. A call
 * that finds mService null starts a bind, waits on lockWait up to a timeout, and returns null or
 * false if still unbound. The base URL and session info are decrypted with EncryptionUtil and
 * cached after the first success, and the user code is cached once set.
 */
package crystal.mobile.wallet.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.EncryptionUtil;
import crystal.mobile.wallet.core.web.LoginListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class WalletHRServiceClient extends ContextWrapper implements ServiceConnection {
    /**
     * Public and non-final; getServiceComponentName reads both names at each bind, so a change
     * takes effect at the next bind.
     */
    public static String SERVICE_PACKAGE = "crystal.mobile.wallet";
    public static String SERVICE_CLASS = "crystal.mobile.wallet.WalletHRService";


    /**
     * Default wait in milliseconds when waitFor is 0. setBaseUrl, setUserCode and getUserCode wait
     * 2000 + 1000 = 3000 ms instead.
     */
    private static final int WAIT_FOR_DEFAULT_TIME = 2000;
    /**
     * Monitor for connection state: the service callbacks notify on it and waiting calls sleep on
     * it.
     */
    private static Object lockWait = new Object();
    private static Object lockSingleton = new Object();

    private static WalletHRServiceClient _singleton;
    /**
     * Only the first caller's context is kept; later contexts are ignored once the instance
     * exists.
     */
    public static WalletHRServiceClient getInstance(Context context) {
        synchronized (lockSingleton) {
            if (_singleton == null){
                _singleton = new WalletHRServiceClient(context);
            }
            return _singleton;
        }
    }

    /**
     * Replaces the shared instance under the same lock. Later getInstance calls return the new
     * client, which binds only as its own construction did.
     */
    protected static void setInstance(WalletHRServiceClient client) {
        synchronized (lockSingleton) {
            _singleton = client;
        }
    }
    private IWalletHRService mService;
    private String baseUrl = null;
    private String userCode = null;
    private boolean isConnecting = false;
    /**
     * Once parsed successfully, this map is returned on every later getSessionInfo call without
     * asking the service.
     */
    private Map<String, String> lastSessionInfo = null;

    protected WalletHRServiceClient(Context base) {
        super(base);
        connectService();
    }

    protected void connectService() {
        connectService(false);
    }

    protected void connectService(boolean force) {
        // Prevents a second bindService while one is pending. The flag is cleared in
        // onServiceConnected, or here when bindService fails.
        if(isConnecting){
            CrystalLog.v("WalletHRServiceClient", "bindService already sent");
            return;
        }
        isConnecting = true;
        CrystalLog.v("WalletHRServiceClient", "Binding Service");
        ComponentName name = getServiceComponentName();
        Intent mIntent = new Intent();
        mIntent.setComponent(name);
        // With force, the service is started before binding, so it is started in its own right and
        // not only held by the binding.
        if(force)
            startService(mIntent);
        // bindService returns false when no connection will be made. The flag is reset so that a
        // later call can try again instead of being refused.
        if(!bindService(mIntent, this, BIND_AUTO_CREATE))
            isConnecting = false;
    }

    protected ComponentName getServiceComponentName(){
        ComponentName name = new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS);
        return name;
    }
    public boolean isServiceConnected(){
        return mService != null;
    }
    public void connectIfNot(boolean force){
        // Below Android 8.0 the service is started and bound; from 8.0 on it is only bound, since
        // that release limits starting services from the background.
        boolean isOreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if(mService==null){
            connectService(!isOreo);
        }

    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        CrystalLog.v("WalletHRServiceClient", "Service Connected");
        // mService is set and waiters woken under the same lock, so a caller that wakes and
        // rechecks mService sees the new binder.
        synchronized (lockWait) {
            isConnecting = false;
            mService  = IWalletHRService.Stub.asInterface(service);
            lockWait.notifyAll();
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        synchronized (lockWait) {
            // Clearing mService makes the next call start a new bind. Waiting callers wake and
            // return null or false.
            mService = null;
            lockWait.notifyAll();
        }
        CrystalLog.v("WalletHRServiceClient", "Service Disconnected");
    }


    /**
     * waitFor below 0 means no wait, 0 means 2000 ms, and above 0 means that many ms. For example,
     * getBaseURL(3000) on an unbound client waits up to 3 s for the connection, then returns null
     * if none arrived.
     */
    public synchronized String getBaseURL(long waitFor) throws RemoteException {

        if( baseUrl != null){
            return baseUrl;
        }

        if(mService==null) {
            connectService();
            if(waitFor >= 0) {
                try {
                    // wait releases only lockWait while this client's own monitor stays held.
                    // Other synchronized calls block until it returns, but onServiceConnected,
                    // which needs only lockWait, can still run. Connection callbacks are delivered
                    // on the main thread, so the wait can end early only when the caller is on
                    // another thread.
                    synchronized (lockWait) {
                        if (waitFor == 0)
                            lockWait.wait(WAIT_FOR_DEFAULT_TIME);
                        else {
                            lockWait.wait(waitFor);
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
            if(mService==null) {
                return null;
            }
        }
        // The service's value is encrypted. It is stored as received and then replaced by its
        // decrypted form. A null from the service leaves the cache empty, so the next call asks
        // again.
        baseUrl = mService.getBaseUrl();

        if(baseUrl!=null) {
            String decrypted = null;

            try {
                decrypted = EncryptionUtil.Decrypt(baseUrl);
                baseUrl = decrypted;
            }
            catch(Exception e){
                // A decryption failure clears the cache, so the next call asks the service again
                // instead of returning an undecrypted value.
                baseUrl = null;
                return null;
            }
        }
        return baseUrl;
    }


    /**
     * Decrypts the service's string, parses it with Gson as a string-to-string JSON map and copies
     * it into a HashMap. The result is cached only when every step succeeds.
     */
    public synchronized Map<String, String> getSessionInfo(long waitFor) throws RemoteException {

        if( lastSessionInfo != null){
            return lastSessionInfo;
        }

        if(mService==null) {
            connectService();
            if(waitFor >= 0) {
                try {
                    synchronized (lockWait) {
                        if (waitFor == 0)
                            lockWait.wait(WAIT_FOR_DEFAULT_TIME);
                        else {
                            lockWait.wait(waitFor);
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
            if(mService==null) {
                return null;
            }
        }
        String sessionInfo = mService.getSessionInfo();
        if(sessionInfo!=null) {
            String decrypted =null;
            try {
                decrypted = EncryptionUtil.Decrypt(sessionInfo);
                Type type = new TypeToken<Map<String, String>>(){}.getType();
                Map <String, String> map = new HashMap<String, String>(
                        (Map<String, String>)new Gson().fromJson(decrypted, type));
                lastSessionInfo  = map;
                return lastSessionInfo;
            }
            catch(Exception e){
                return null;
            }
        }
        return null;
    }

    /**
     * Unlike the base URL, login state is not cached; every call asks the service.
     */
    public synchronized boolean isLoggedIn(long waitFor) throws RemoteException {

        if(mService==null) {
            connectService();
            if(waitFor >= 0) {
                CrystalLog.d("WalletHRServiceClient", "isLoggedIn: Waiting for service to connect.");
                try {
                    synchronized (lockWait) {
                        if (waitFor == 0)
                            lockWait.wait(WAIT_FOR_DEFAULT_TIME);
                        else {
                            lockWait.wait(waitFor);
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
            if(mService==null) {
                return false;
            }
        }

        return mService.isLoggedIn();
    }

    /**
     * Not synchronized, so it can run while another call holds this client's monitor. It uses the
     * same waitFor rules as getBaseURL.
     */
    public boolean autoLogin(long waitFor,final LoginListener listener) throws RemoteException {
        if(mService==null) {
            connectService();
            if(waitFor >= 0) {
                try {
                    synchronized (lockWait) {
                        if (waitFor == 0)
                            lockWait.wait(WAIT_FOR_DEFAULT_TIME);
                        else {
                            lockWait.wait(waitFor);
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
            if(mService==null) {
                return false;
            }
        }
        // The anonymous Stub is a binder the service can call back through. Its methods run on a
        // binder thread and forward to listener, so listener must be non-null.
        return mService.autoLogin(new AIDLLoginListener.Stub(){

            @Override
            public void onLoginComplete(String userCode, String userName) throws RemoteException {
                listener.onLoginComplete(userCode, userName);
            }

            @Override
            public void onLoginFailed(String errorMessage) throws RemoteException {
                listener.onLoginFailed(errorMessage);
            }
        });
    }

    /**
     * Once a base URL is cached, the argument is ignored and the cached value is returned without
     * contacting the service. Otherwise it waits a fixed 3000 ms for a connection, sends the
     * argument and caches its decrypted form.
     */
    public synchronized String setBaseUrl(String baseUrl) throws RemoteException {

        if( this.baseUrl != null){
            return this.baseUrl;
        }

        if(mService==null) {
            connectService();
            try {
                synchronized (lockWait) {
                    lockWait.wait(WAIT_FOR_DEFAULT_TIME+1000);
                }
            } catch (InterruptedException e) {
            }
            if(mService==null) {
                return null;
            }
        }
        this.baseUrl = baseUrl;
        // The service receives the argument exactly as given. Only the local copy is decrypted, so
        // the argument is expected in the same encrypted form the service returns.
        mService.setBaseUrl(baseUrl);

        String decrypted = null;
        try {
            if( this.baseUrl!=null) {
                decrypted = EncryptionUtil.Decrypt( this.baseUrl);
                this.baseUrl = decrypted;
            }
        }
        catch(Exception e){
            this.baseUrl = null;
            return null;
        }

        return this.baseUrl;
    }
    /**
     * If no connection arrives within 3000 ms, it returns with nothing stored locally or sent to
     * the service.
     */
    public synchronized  void setUserCode(String userCode) throws RemoteException {
        if(mService==null) {
            connectService();
            try {
                synchronized (lockWait) {
                    lockWait.wait(WAIT_FOR_DEFAULT_TIME+1000);
                }
            } catch (InterruptedException e) {
            }
            if(mService==null) {
                return;
            }
        }
        this.userCode = userCode;
        mService.setUserCode(userCode);
    }


    /**
     * A value stored by setUserCode is returned directly. A value fetched from the service is not
     * cached, so each such call asks again.
     */
    public synchronized String getUserCode() throws RemoteException {

        if( userCode != null){
            return userCode;
        }
        if(mService==null) {
            connectService();
            try {
                synchronized (lockWait) {
                    lockWait.wait(WAIT_FOR_DEFAULT_TIME+1000);
                }
            } catch (InterruptedException e) {
            }
            if(mService==null) {
                return null;
            }
        }

        return mService.getUserCode();
    }
}
