/*
 * Requests an employee's photo from the "Home" service. It packs the associate code into a JSON
 * body, passes it to the inherited callMethod, and the result comes back through the listener. The
 * only constructor uses the shared LoginService singleton.
 */
package crystal.mobile.wallet.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.BaseWebService;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONObject;

public class HomeWebService extends BaseWebService {
    public final static String SERVICE_NAME = "Home";

    public final static String METHOD_EMPLOYEE_PHOTO = "EmployeePhoto";

    public HomeWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public void EmployeePhoto(String associateCode, RequestCompletedListener listener) {
        JSONObject jsonInput = new JSONObject();
        try {
            // If this put throws, the exception is swallowed and the body is sent without
            // AssociateCode.
            jsonInput.put("AssociateCode", associateCode);
        } catch (Exception e) {
        }
        JsonRequestContent reqContent = new JsonRequestContent(jsonInput);
        this.callMethod(METHOD_EMPLOYEE_PHOTO, 1, reqContent, false, listener);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
