/*
 * Create an instance with Builder, chain resumeUpdates, handler and mode, then call
 * checkForAppUpdate. Mode is read each time the flow starts, so set it before the check. The check
 * is asynchronous: on success it keeps the returned info in the one status object, may start the
 * update flow, and then calls the handler. In flexible mode the install listener is registered
 * just before the flow starts and completes the update once the download is finished.
 */
package crystal.mobile.wallet.inappupdater;

import android.content.IntentSender;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;

import crystal.mobile.wallet.core.log.CrystalLog;

/**
 * Checks the Play Store for a newer version and starts the in-app update flow in the chosen mode.
 * Each check reports its status once to the handler; a failure to start the flow is reported with
 * Constants.UPDATE_ERROR_START_APP_UPDATE_FLEXIBLE or _IMMEDIATE.
 */
public class InAppUpdateManager {
    private static final String TAG = InAppUpdateManager.class.getSimpleName();

    private AppCompatActivity activity;
    private AppUpdateManager appUpdateManager;
    private int requestCode;
    private boolean resumeUpdates = true;
    /**
     * Flexible is the default when mode is never called.
     */
    private Constants.UpdateMode mode = Constants.UpdateMode.FLEXIBLE;
    private InAppUpdateHandler handler;
    /**
     * One status object per manager, so every check hands the handler the same instance, holding
     * the latest info.
     */
    private InAppUpdateStatus inAppUpdateStatus = new InAppUpdateStatus();

    /**
     * In flexible mode the download runs in the background; once it is complete the update is
     * installed.
     */
    private InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState installState) {
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                // The listener is removed before completing, so completeUpdate is called only once
                // per registration.
                appUpdateManager.unregisterListener(this);
                appUpdateManager.completeUpdate();
            }
        }
    };

    public interface InAppUpdateHandler {
        void onInAppUpdateStatus(InAppUpdateStatus status);

        void onInAppUpdateError(int code, Throwable error);
    }

    private InAppUpdateManager(AppCompatActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        // The Play update manager is created once and serves every check made through this
        // instance.
        this.appUpdateManager = AppUpdateManagerFactory.create(activity);
    }

    /**
     * requestCode is the one the update flow returns to the activity's onActivityResult.
     */
    public static InAppUpdateManager Builder(AppCompatActivity activity, int requestCode) {
        return new InAppUpdateManager(activity, requestCode);
    }

    /**
     * When true, a check that finds an update flow already under way restarts it.
     */
    public InAppUpdateManager resumeUpdates(boolean resumeUpdates) {
        this.resumeUpdates = resumeUpdates;
        return this;
    }

    public InAppUpdateManager handler(InAppUpdateHandler handler) {
        this.handler = handler;
        return this;
    }

    public InAppUpdateManager mode(Constants.UpdateMode mode) {
        this.mode = mode;
        return this;
    }

    public void checkForAppUpdate() {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        inAppUpdateStatus.setAppUpdateInfo(appUpdateInfo);
                        int availability = appUpdateInfo.updateAvailability();
                        // A flow already under way is restarted without checking whether the
                        // chosen update type is allowed.
                        if (resumeUpdates && availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            startAppUpdate(appUpdateInfo);
                        } else if (availability == UpdateAvailability.UPDATE_AVAILABLE
                                && appUpdateInfo.isUpdateTypeAllowed(getUpdateType())) {
                            startAppUpdate(appUpdateInfo);
                        }
                        // The handler is called after any attempt to start the flow, and also when
                        // no update was found.
                        if (handler != null) {
                            handler.onInAppUpdateStatus(inAppUpdateStatus);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed check is only logged. Neither handler method is called.
                        CrystalLog.e(TAG, "Update check failed", e);
                    }
                });
    }

    private int getUpdateType() {
        // Every mode other than IMMEDIATE maps to the flexible type.
        return mode == Constants.UpdateMode.IMMEDIATE ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE;
    }

    private void startAppUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            if (mode == Constants.UpdateMode.FLEXIBLE) {
                // The listener is registered before the flow starts, so no state change after the
                // start is missed.
                appUpdateManager.registerListener(installStateUpdatedListener);
            }
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, getUpdateType(), activity, requestCode);
        } catch (IntentSender.SendIntentException e) {
            CrystalLog.e(TAG, "Update flow failed to start", e);
            // Removed again so a flow that never started leaves no listener behind.
            if (mode == Constants.UpdateMode.FLEXIBLE) {
                appUpdateManager.unregisterListener(installStateUpdatedListener);
            }
            if (handler != null) {
                handler.onInAppUpdateError(mode == Constants.UpdateMode.FLEXIBLE
                        ? Constants.UPDATE_ERROR_START_APP_UPDATE_FLEXIBLE
                        : Constants.UPDATE_ERROR_START_APP_UPDATE_IMMEDIATE, e);
            }
        }
    }
}
