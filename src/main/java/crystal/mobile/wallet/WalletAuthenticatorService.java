/*
 * Hosts a WalletAuthenticator created in onCreate and hands its binder to every binding client.
 * The service lifecycle runs onCreate before onBind, so the authenticator exists by then.
 */
package crystal.mobile.wallet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import crystal.mobile.wallet.sync.WalletAuthenticator;

public class WalletAuthenticatorService extends Service {
    private WalletAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new WalletAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
