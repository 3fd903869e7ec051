/*
 * Web-service client for the service named "Api", used by SyncDeleteDataSyncTask to post
 * delete-sync requests; the two method-name constants name the delete endpoints a task can be
 * created with. The one-argument constructor uses the LoginService singleton.
 */
package crystal.mobile.wallet.SyncDelete;

import android.content.Context;

import crystal.mobile.wallet.core.web.BaseWebService;
import crystal.mobile.wallet.core.web.LoginService;

public class SyncDeleteWebService extends BaseWebService {
    public static final String SERVICE="Api";
    public static final String WALLET_SYNC_DELETE_METHOD ="WalletSyncDelete";
    public static final String TIME_OFFICE_SYNC_DELETE_METHOD ="TimeOfficeSyncDelete";

    public SyncDeleteWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public SyncDeleteWebService(Context context, LoginService loginService) {
        super(context, loginService);
    }

    @Override
    public String getServiceName() {
        return SERVICE;
    }

}
