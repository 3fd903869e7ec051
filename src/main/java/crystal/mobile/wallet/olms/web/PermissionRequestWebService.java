/*
 * Targets the OLMS "Permission" service, the same name OLMSApplyPermissionWebService uses, and
 * exposes its remote method names as public constants. GetPermissionDateDetails builds its own
 * JSON body and sends it to "GetDateDetails" through the inherited callMethod, and the result goes
 * to the listener.
 */
package crystal.mobile.wallet.olms.web;

import android.content.Context;

import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import java.util.Date;

import org.json.JSONObject;

public class PermissionRequestWebService extends ModuleWebService {
    public static final String SERVICE_NAME = "Permission";
    public static final String MODULE_NAME = "OLMS";

    public static final String METHOD_PERMISSION_APPROVAL = "Approval";
    public static final String METHOD_PERMISSION_DATE_DETAILS = "GetDateDetails";

    public PermissionRequestWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public PermissionRequestWebService(Context context, LoginService loginService) {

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

    public void GetPermissionDateDetails(int accountId, Date date, RequestCompletedListener listener)
    {
        JSONObject model = new JSONObject();
        try{

            // The body carries only "Date", formatted with DateTimeHelper.ISO_FORMAT. If
            // formatting throws, the request still goes out with an empty model.
            model.put("Date", DateTimeHelper.ISO_FORMAT.format(date));
        }catch(Exception e)
        {
        }
        // The second argument is 1 here, whereas the OLMS apply methods pass 0.
        callMethod(METHOD_PERMISSION_DATE_DETAILS, 1, new JsonRequestContent(model), true, listener);
    }
}
