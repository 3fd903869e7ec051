/*
 * Exposes the app's login session to other processes through an AIDL binder. Each binder call is
 * forwarded to a method of the enclosing service, which delegates to the CoreAppLoginService
 * singleton that getLoginService fetches lazily. The base URL and session info leave the process
 * encrypted by EncryptionUtil, with the session map first serialized to JSON by Gson; setters and
 * the user code pass through unchanged. Login results reach the remote caller through a local
 * LoginListener that wraps the caller's AIDL listener.
 */
package crystal.mobile.wallet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;

import crystal.mobile.wallet.core.AIDLLoginListener;
import crystal.mobile.wallet.core.IWalletHRService;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.EncryptionUtil;
import crystal.mobile.wallet.core.util.WalletHRServiceNotification;
import crystal.mobile.wallet.core.web.LoginListener;
import crystal.mobile.wallet.service.CoreAppLoginService;

import java.util.Map;

public class WalletHRService extends Service {
    private CoreAppLoginService loginService;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the superclass's start mode unchanged; starting the service only adds a log
        // entry.
        final int ret = super.onStartCommand(intent, flags, startId);
        CrystalLog.v("WalletHRService", "Service Started");

        return ret;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Every client receives the same stub instance, which is created along with the service.
        return mBinder;
    }

    /**
     * Fetches the singleton on the first call and reuses the cached reference afterwards.
     */
    public CoreAppLoginService getLoginService() {
        if (loginService == null) {
            loginService = CoreAppLoginService.getSingleton();
        }
        return loginService;
    }

    private boolean isLoggedIn() {
        return getLoginService().isLoggedIn();
    }

    private boolean autoLogin(final AIDLLoginListener listener) throws RemoteException {
        CoreAppLoginService loginService = getLoginService();

        // The returned boolean is CoreAppLoginService's own result. The login outcome is forwarded
        // through the wrapper listener below.
        return loginService.autoLogin(new LoginListener() {
            @Override
            public void onLoginComplete(String authUserId, String accessToken) {
                // A RemoteException means the remote caller could not be reached. It is logged so
                // the login service's callback does not throw.
                try {
                    listener.onLoginComplete(authUserId, accessToken);
                } catch (RemoteException e) {
                    CrystalLog.v("WalletHRService", "listener.onLoginComplete", e);
                }
            }

            @Override
            public void onLoginFailed(String message) {
                try {
                    listener.onLoginFailed(message);
                } catch (RemoteException e) {
                    CrystalLog.v("WalletHRService", "listener.onLoginFailed", e);
                }
            }
        });
    }

    private String getSessionInfo() {
        CoreAppLoginService loginService = getLoginService();

        Map<String, String> sessionInfo = loginService.getSessionInfo();
        // A missing session is reported as null rather than as encrypted empty JSON.
        if (sessionInfo == null) {
            return null;
        } else {
            // A map {userId=5} becomes {"userId":"5"} before encryption.
            String jsonstrObj = new Gson().toJson(sessionInfo);
            try {
                return EncryptionUtil.Encrypt(jsonstrObj);
            } catch (Exception e) {
                CrystalLog.v("WalletHRService", "getSessionInfo encryption failed", e);
                return null;
            }
        }
    }

    private final IWalletHRService.Stub mBinder = new IWalletHRService.Stub() {
        // Captured so the stub's same-named methods call the outer service's methods instead of
        // calling themselves.
        private WalletHRService service = WalletHRService.this;

        @Override
        public String getBaseUrl() throws RemoteException {
            return service.getBaseUrl();
        }

        @Override
        public void setBaseUrl(String baseUrl) throws RemoteException {
            service.setBaseUrl(baseUrl);
        }

        @Override
        public String getSessionInfo() throws RemoteException {
            return service.getSessionInfo();
        }

        @Override
        public boolean autoLogin(AIDLLoginListener listener) throws RemoteException {
            return service.autoLogin(listener);
        }

        @Override
        public boolean isLoggedIn() throws RemoteException {
            return service.isLoggedIn();
        }

        @Override
        public String getUserCode() throws RemoteException {
            return service.getUserCode();
        }

        @Override
        public void setUserCode(String userCode) throws RemoteException {
            service.setUserCode(userCode);
        }
    };

    /**
     * setBaseUrl stores the given string as is, but this getter returns the encrypted form. It
     * returns null when no URL is set or encryption fails.
     */
    public String getBaseUrl() {
        CoreAppLoginService loginService = getLoginService();

        String baseURL = loginService.getBaseURL();
        if (baseURL == null) {
            return null;
        } else {
            try {
                return EncryptionUtil.Encrypt(baseURL);
            } catch (Exception e) {
                CrystalLog.v("WalletHRService", "getBaseUrl encryption failed", e);
                return null;
            }
        }
    }

    public void setBaseUrl(String baseUrl) {
        CoreAppLoginService loginService = getLoginService();
        loginService.setBaseUrl(baseUrl);
    }

    public String getUserCode() {
        CoreAppLoginService loginService = getLoginService();

        return loginService.getUserCode();
    }

    public void setUserCode(String userCode) {
        CoreAppLoginService loginService = getLoginService();
        loginService.setUserCode(userCode);
    }

    /**
     * Puts the service in the foreground with a notification titled with the app name. A null
     * argument does nothing.
     */
    private void startServiceInForeground(final WalletHRService service) {
        if(service != null) {
            service.startForeground(WalletHRServiceNotification.FOREGROUND_SERVICE,
                    WalletHRServiceNotification.getNotification(getApplicationContext(), getString(R.string.app_name)));
        }
    }
}
