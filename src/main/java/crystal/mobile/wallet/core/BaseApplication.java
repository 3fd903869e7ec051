/*
 * Starts the app's shared services when the process starts: the web service and the
 * synchronization thread first, then connectService, which gets the WalletHRServiceClient and
 * installs a WalletLoginService built on it as the LoginService instance.
 */
package crystal.mobile.wallet.core;

import crystal.mobile.wallet.core.log.LogEnabledApplication;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.SynchronizationThread;
import crystal.mobile.wallet.core.web.WebService;

public class BaseApplication extends LogEnabledApplication {
    protected WalletHRServiceClient walletHRServiceClient;

    public void onCreate() {
        super.onCreate();
        WebService.connect(this);
        SynchronizationThread.connect();
        connectService();

    }

    protected void connectService() {

        walletHRServiceClient = WalletHRServiceClient.getInstance(this);
        LoginService.setInstance(new WalletLoginService(this, walletHRServiceClient));

    }

}
