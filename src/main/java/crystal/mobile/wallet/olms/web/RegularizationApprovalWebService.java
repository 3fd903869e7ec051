/*
 * Names the OLMS "Regularization" service for the inherited ModuleWebService and publishes
 * "Approval" as METHOD_DEVIATION_APPROVAL. It declares no request methods of its own, so it adds
 * only these names and two constructors, where the one-argument form uses the shared LoginService
 * instance.
 */
package crystal.mobile.wallet.olms.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;

public class RegularizationApprovalWebService extends ModuleWebService {
    public static final String SERVICE_NAME = "Regularization";
    public static final String MODULE_NAME = "OLMS";

    public static final String METHOD_DEVIATION_APPROVAL = "Approval";

    public RegularizationApprovalWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public RegularizationApprovalWebService(Context context, LoginService loginService) {

        super(context, loginService);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }
}
