/*
 * Sends a caller-built JSONObject, wrapped as JsonRequestContent, to the OLMS "Permission"
 * service's "Apply" method through the inherited callMethod, and reports the result to the given
 * listener. The one-argument constructor uses the shared LoginService instance.
 * PermissionRequestWebService uses the same "Permission" service name, so both classes address one
 * remote service.
 */
package crystal.mobile.wallet.olms.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONObject;

public class OLMSApplyPermissionWebService extends ModuleWebService {

    public final static String SERVICE_NAME = "Permission";
    public final static String MODULE_NAME = "OLMS";
    private static final String METHOD_APPLY_PERMISSION = "Apply";

    public OLMSApplyPermissionWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public OLMSApplyPermissionWebService(Context context, LoginService loginService) {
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

    public void ApplyPermission(JSONObject model, RequestCompletedListener listener) {
        callMethod(METHOD_APPLY_PERMISSION, 0, new JsonRequestContent(model), true, listener);
    }
}
