/*
 * Web service client bound to the service name "Api". It uses the LoginService singleton unless
 * the caller passes a login service, and it declares the method name for storing the registration
 * ID.
 */
package crystal.mobile.wallet.fcmsyncupdatestatus;

import android.content.Context;

import crystal.mobile.wallet.core.web.BaseWebService;
import crystal.mobile.wallet.core.web.LoginService;

public class FcmNewTokenSyncUpdateWebService extends BaseWebService {
    public static final String SERVICE_NAME = "Api";
    public static final String METHOD_STORE_GCM_REG_ID = "StoreUserGcmRegistrationId";

    public FcmNewTokenSyncUpdateWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public FcmNewTokenSyncUpdateWebService(Context context, LoginService loginService) {
        super(context, loginService);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
