/*
 * Binds hourly OD request calls to the OLMS module's OnDuty service through the getModuleName and
 * getServiceName overrides. The one-argument constructor falls back to the shared LoginService
 * instance, and the other takes one from the caller.
 */
package crystal.mobile.wallet.olms.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;

public class HourlyODRequestWebService extends ModuleWebService {

    public static final String METHOD_APPROVAL_HOURLY_OD = "Approval";

    public static final String MODULE_NAME = "OLMS";
    public static final String SERVICE_NAME = "OnDuty";

    public HourlyODRequestWebService(Context context){
        super(context, LoginService.getInstance());
    }

    public HourlyODRequestWebService(Context context, LoginService login){
        super(context, login);
    }
    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
