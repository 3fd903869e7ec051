package crystal.mobile.wallet.inappupdater;

import com.google.android.play.core.appupdate.AppUpdateInfo;

/**
 * The outcome of one update check, as passed to InAppUpdateManager.InAppUpdateHandler.
 */
public class InAppUpdateStatus {
    private AppUpdateInfo appUpdateInfo;

    void setAppUpdateInfo(AppUpdateInfo appUpdateInfo) {
        this.appUpdateInfo = appUpdateInfo;
    }

    /**
     * The version code offered by the store, or 0 before any information arrived.
     */
    public int availableVersionCode() {
        return appUpdateInfo != null ? appUpdateInfo.availableVersionCode() : 0;
    }
}
