package crystal.mobile.wallet.core.web;

import android.content.Context;
import android.net.Uri;

import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.ConnectionUtil;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks made before a request is sent. Both block, so call them off the UI thread.
 */
public class NetworkHelper {
    private static final String TAG = "Web";
    private static final int CONNECT_TIMEOUT = 10000;

    /**
     * False when the device has no connected network or its state cannot be read.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            return context != null && ConnectionUtil.isNetworkConnected(context);
        } catch (Exception e) {
            CrystalLog.e(TAG, "Network state unreadable", e);
            return false;
        }
    }

    /**
     * True when the URL's host accepts a connection on its port (the scheme's default when the URL
     * names none). A URL with no host is left for the request itself to fail.
     */
    public static boolean isHostAvailable(Context context, String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        if (uri == null || uri.getHost() == null || uri.getHost().length() == 0) {
            return true;
        }
        int port = uri.getPort();
        if (port == -1) {
            port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT);
            return true;
        } catch (Exception e) {
            CrystalLog.e(TAG, "Host not reachable: " + uri.getHost() + ":" + port, e);
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception ignore) {
            }
        }
    }
}
