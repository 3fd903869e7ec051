/*
 * Runs as a sync task that sends the stored FCM registration token to the server, unless a
 * default-preferences flag records that it was already sent. The device is identified through
 * HelperUtils.getPhoneIMEI and the request goes through ApiWebService. On success the sent flag is
 * stored via DashboardActivity.storeGcmNewTokenUpdateStatus and the sync controller is told the
 * task completed. On error it is told the task failed, with the server's code and message.
 */
package crystal.mobile.wallet.fcmsyncupdatestatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.ISyncController;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.ui.HelperUtils;
import crystal.mobile.wallet.ui.activities.DashboardActivity;
import crystal.mobile.wallet.web.ApiWebService;

public class FcmNewTokenSyncTask extends SyncTask {
    public static final String TAG_NAME = "FcmNewTokenSyncTask";

    private String syncID;

    public FcmNewTokenSyncTask(Context context, ISyncController syncController, String syncID) {
        super(context, syncController, false);
        this.syncID = syncID;
    }

    @Override
    public boolean doSync() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean GcmNewTokenIsSynced = prefs.getBoolean("GCM_Registration_Update_Newtoken", false);

        // When already synced the task completes at once. The next condition is the exact inverse,
        // so only one branch runs.
        if (GcmNewTokenIsSynced){
            onSyncCompleted();
        }

        if (!GcmNewTokenIsSynced) {
            // A missing token falls back to an empty string, and that value is still sent.
            String GCM_Registration_Id = prefs.getString("GCM_Registration_Id","");
            String deviceName = HelperUtils.getPhoneIMEI(getContext());
            String subscribeTo = "FCM";

            ApiWebService ApiwebSvc = new ApiWebService(getContext());
            // The request is asynchronous, so completion or failure is reported later from the
            // listener, not from doSync.
            ApiwebSvc.sendGcmRegistrationId(GCM_Registration_Id, deviceName, subscribeTo, "WalletHR",
                    new RequestCompletedListenerWrapper<Object>(getContext(), new RequestListener<Object>() {
                        @Override
                        public void onSuccess(String message, Object response) {
                            DashboardActivity.storeGcmNewTokenUpdateStatus(getContext(), true);

                            CrystalLog.d("FCM GcmNewToken Server response: ", "success: " + message);
                            onSyncCompleted();
                        }

                        @Override
                        public void onError(String message, int errorCode) {
                            CrystalLog.d("FCM GcmNewToken Server response: ", "Error: " + message);
                            onSyncFailed(errorCode, message);
                        }
                    }));
        }

        // Returns true on both branches. The real outcome reaches the controller only through
        // onSyncCompleted or onSyncFailed.
        return true;
    }

    @Override
    public String getSyncID() {
        return this.syncID;
    }

    @Override
    public long getSyncAgainIn() {
        // sync again in 60 seconds...
        return 60 * 1000;
    }
}
