package crystal.mobile.wallet.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the binder of the app's SyncAdapter (authority
 * crystal.mobile.wallet.sync.WalletContentProvider, account type crystal.wallet.mobile).
 */
public class SyncService extends Service {
    private static final Object lock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (lock) {
            if (syncAdapter == null)
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
