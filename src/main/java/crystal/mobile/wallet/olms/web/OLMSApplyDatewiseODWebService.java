/*
 * Sends date-wise requests for the OLMS module's "OnDutyDateWise" service. ApplyDatewiseOD and
 * ApprovalDatewiseOD each wrap a caller-built JSONObject in JsonRequestContent and pass it to the
 * inherited callMethod under the remote method name "Apply" or "Approval", and the result goes to
 * the given listener. getServiceName and getModuleName return the two names this subclass gives
 * the inherited ModuleWebService. The one-argument constructor uses the shared LoginService
 * instance.
 */
package crystal.mobile.wallet.olms.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONObject;

public class OLMSApplyDatewiseODWebService extends ModuleWebService {

    public final static String SERVICE_NAME = "OnDutyDateWise";
    public final static String MODULE_NAME = "OLMS";
    private static final String METHOD_APPLY_DATEWISE_OD = "Apply";
    private static final String METHOD_APPROVAL_DATEWISE_OD = "Approval";

    public OLMSApplyDatewiseODWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public OLMSApplyDatewiseODWebService(Context context, LoginService loginService) {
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

    public void ApplyDatewiseOD(JSONObject model, RequestCompletedListener listener) {
        callMethod(METHOD_APPLY_DATEWISE_OD, 0, new JsonRequestContent(model), true, listener);
    }

    public void ApprovalDatewiseOD(JSONObject model, RequestCompletedListener listener) {
        callMethod(METHOD_APPROVAL_DATEWISE_OD, 0, new JsonRequestContent(model), true, listener);
    }
}
