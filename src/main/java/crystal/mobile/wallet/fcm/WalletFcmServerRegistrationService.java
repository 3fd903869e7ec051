/*
 * Background job that fetches the current Firebase instance token and stores it. It then registers
 * the token with the API server, together with the device IMEI and the fixed labels "FCM" and
 * "WalletHR". Only a successful server reply marks the new-token update status. onHandleWork
 * starts a separate thread and returns at once. The job can therefore end before the token task or
 * the upload completes.
 */
package crystal.mobile.wallet.fcm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.ui.HelperUtils;
import crystal.mobile.wallet.ui.activities.DashboardActivity;
import crystal.mobile.wallet.web.ApiWebService;

public class WalletFcmServerRegistrationService extends JobIntentService {

    public static final String TAG = "WalletFcmServerRegistrationService";
    /**
     * Id passed to enqueueWork by the listener service. JobIntentService expects the same id for
     * every enqueue of this class.
     */
    public static final int JOB_ID_FOR_ENQUEUE = 5003;

    @Override
    protected void onHandleWork(Intent intent) {

        Log.d("FCM", "WalletFcmServerRegistrationService.onHandleWork");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The listeners are attached to the asynchronous token task, so their bodies
                    // run after it finishes rather than on the thread started above.
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {

                            // This result is discarded. The token used below comes from
                            // instanceIdResult.
                            FirebaseInstanceId.getInstance().getToken();

                            String newToken = instanceIdResult.getToken();

                            // The token is stored before the upload starts, whatever the upload's
                            // outcome.
                            storeToken(newToken);
                            sendRegistrationTokenToServer(newToken);
                            CrystalLog.v(TAG, "Successfully received fcm token(id) " + instanceIdResult.getId());
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failure is only logged, and nothing here retries it.
                            CrystalLog.v(TAG, "Failed to receive fcm token");
                        }
                    });

                } catch (Exception ex) {
                    CrystalLog.e(TAG, "Fcm error: ", ex);
                }
            }

        }).start();
    }

    private void sendRegistrationTokenToServer(String token) {

        ApiWebService apiService = new ApiWebService(this);
        apiService.sendGcmRegistrationId(token, HelperUtils.getPhoneIMEI(this), "FCM", "WalletHR", new RequestCompletedListenerWrapper<>(this, new RequestListener<Object>() {
            @Override
            public void onSuccess(String gcmServerMessage, Object obj) {

                // The status is set to true only on success. Errors are logged and leave it
                // unchanged.
                DashboardActivity.storeGcmNewTokenUpdateStatus(getApplicationContext(), true);
                CrystalLog.d("FCM Server response: ", "success: " + gcmServerMessage);
            }

            @Override
            public void onError(String errorMessage, int responseCode) {
                CrystalLog.d("FCM Server response: ", "Error: " + errorMessage);
            }
        }));
    }

    private void storeToken(String token) {
        DashboardActivity.storeGcmToken(this, token);
    }

    /**
     * Returns the value under "GCM_Registration_Id" in the default shared preferences, or "" when
     * it is missing.
     */
    private String getToken() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return pref.getString("GCM_Registration_Id", "");
    }
}
