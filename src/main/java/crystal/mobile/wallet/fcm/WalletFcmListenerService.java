/*
 * Receives Firebase tokens and messages. A new token only queues the registration job. For a
 * message, the data map is scanned for the type and payload. The payload is decompressed into a
 * bundle. The type is then dispatched: a two-part dotted type is first forwarded to the
 * synchronizer service of this app's own package. After that, every installed dynamic module is
 * asked to show a notification.
 */
package crystal.mobile.wallet.fcm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import crystal.mobile.wallet.core.AbstractDynamicModuleManager;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.dynamicmodule.DynamicModuleFactory;
import crystal.mobile.wallet.utils.CompressionHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WalletFcmListenerService extends FirebaseMessagingService {

    private static String TAG = "WalletFcmListenerService";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "New token received");

        // The token itself is not put in the intent. The registration job fetches the current
        // token on its own.
        sendRegistrationToServer(token);
    }


    private void sendRegistrationToServer(String regid) {

        Log.d(TAG, "Check if token is same");

        Intent intent = new Intent(this, WalletFcmServerRegistrationService.class);
        WalletFcmServerRegistrationService.enqueueWork(this, WalletFcmServerRegistrationService.class, WalletFcmServerRegistrationService.JOB_ID_FOR_ENQUEUE, intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String from = remoteMessage.getFrom();

        Map<String, String> data = remoteMessage.getData();

        String type = null;
        String message = null;

        try {
            Bundle bundle = new Bundle();
            Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();

                // "GcmType" and "UserId" are matched ignoring case, while "data" must match
                // exactly. If two keys differ only in case, the one iterated last wins.
                if (entry.getKey().equalsIgnoreCase("GcmType"))
                    type = entry.getValue();
                if (entry.getKey().equals("data"))
                    message = entry.getValue();
                if (entry.getKey().equalsIgnoreCase("UserId"))
                {
                    String UserId = entry.getValue();
                }

            }

            CrystalLog.d(TAG, "FCM received type: " + type);

            // Without a non-empty payload, the bundle gets no "data" entry at all.
            if (message != null && !StringUtil.isNullOrEmpty(message))
                bundle.putString("data", CompressionHelper.decompress(message));

            if (type != null)
                processMessage(type, bundle);
        } catch (Exception e) {
            // Any failure while decompressing or dispatching is logged, and the message is
            // dropped.
            Log.e(TAG, "Error in handling fcm msg:", e);
        }
    }

    private void processMessage(String type, Bundle bundle) {
        if (type == null || type.length() == 0)
            return;

        String targetProjectId = null;
        String moduleType = null;

        // Types of the form "<project>.<module>" are forwarded to the synchronizer service first
        String[] splits = type.split("\\.");
        // The type splits on literal dots. "olms.myleave" gives two parts and is forwarded.
        // "a.b.c" gives three and "abc" gives one, and both skip forwarding.
        if (splits.length == 2) {
            targetProjectId = splits[0];
            moduleType = splits[1];

            MessageForwardExecutor executor = getExecutor(targetProjectId);
            // If the service does not connect within the wait, the method returns here and no
            // module is notified.
            if (executor == null)
                return;
            executor.processGcm(type, bundle);
            // The binding is released through this service's own unbindService, with the executor
            // as the connection.
            unbindService(executor);
        }

        // This runs for every non-empty type, whether or not it was forwarded.
        List<AbstractDynamicModuleManager> installedModules = DynamicModuleFactory.getInstance().getInstalledModules(getApplicationContext());

        for (AbstractDynamicModuleManager manager : installedModules)
            manager.showNotification(type, bundle, null);
    }

    /**
     * Blocks the calling thread for up to ten seconds while binding. On failure it unbinds and
     * returns null.
     */
    private MessageForwardExecutor getExecutor(final String moduleName) {
        MessageForwardExecutor executor = new MessageForwardExecutor(this, this.getPackageName());
        executor.connect();
        executor.waitTillConnected();
        if (executor.isConnected())
            return executor;
        executor.unbind();
        return null;
    }
}
