/*
 * Binds leave request calls to the OLMS module's Leave service through the getModuleName and
 * getServiceName overrides. ApprovalLeave in OLMSApiLeaveRequestWebService names this same module,
 * service and Approval method directly. The one-argument constructor uses the shared LoginService.
 */
package crystal.mobile.wallet.olms.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;

public class LeaveRequestWebService extends ModuleWebService {

    public static final String METHOD_LEAVE_APPROVAL = "Approval";

    public static final String MODULE_NAME = "OLMS";
    public static final String SERVICE_NAME = "Leave";

    public LeaveRequestWebService(Context context){
        super(context, LoginService.getInstance());
    }

    public LeaveRequestWebService(Context context, LoginService login){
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
