/*
 * Binds Datewise OD request calls to the OLMS module's OnDutyDateWise service by returning those
 * names from getModuleName and getServiceName. The one-argument constructor uses the shared
 * LoginService instance, and the other takes one from the caller.
 */
package crystal.mobile.wallet.olms.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;

public class DatewiseODRequestWebService extends ModuleWebService {

    /**
     * The same method name appears in the hourly OD and leave services, so only the service name
     * tells these approval calls apart.
     */
    public static final String METHOD_APPROVAL_DATEWISE_OD = "Approval";

    public static final String MODULE_NAME = "OLMS";
    public static final String SERVICE_NAME = "OnDutyDateWise";

    public DatewiseODRequestWebService(Context context){
        super(context, LoginService.getInstance());
    }

    public DatewiseODRequestWebService(Context context, LoginService login){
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
