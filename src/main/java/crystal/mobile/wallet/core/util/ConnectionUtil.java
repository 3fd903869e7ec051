/*
 * Reports whether the device has an active network that is connected, returning false when
 * ConnectivityManager has no active network.
 */
package crystal.mobile.wallet.core.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectionUtil {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
