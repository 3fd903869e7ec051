/*
 * Has the same shape as the date-wise service but is bound to the OLMS "OnDuty" service.
 * ApplyHourlyOD and ApprovalHourlyOD wrap the caller's JSONObject in JsonRequestContent and hand
 * it to the inherited callMethod under "Apply" or "Approval", with the result going to the given
 * listener. The model is sent unchanged, so the caller fills every field. The one-argument
 * constructor uses the shared LoginService instance.
 */
package crystal.mobile.wallet.olms.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONObject;

public class OLMSApplyHourlyODWebService extends ModuleWebService {

    public final static String SERVICE_NAME = "OnDuty";
    public final static String MODULE_NAME = "OLMS";
    private static final String METHOD_APPLY_HOURLY_OD = "Apply";
    private static final String METHOD_APPROVAL_HOURLY_OD = "Approval";

    public OLMSApplyHourlyODWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public OLMSApplyHourlyODWebService(Context context, LoginService loginService) {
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

    public void ApplyHourlyOD(JSONObject model, RequestCompletedListener listener) {
        callMethod(METHOD_APPLY_HOURLY_OD, 0, new JsonRequestContent(model), true, listener);
    }

    public void ApprovalHourlyOD(JSONObject model, RequestCompletedListener listener) {
        callMethod(METHOD_APPROVAL_HOURLY_OD, 0, new JsonRequestContent(model), true, listener);
    }
}
