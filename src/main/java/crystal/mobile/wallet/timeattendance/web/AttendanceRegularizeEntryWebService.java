/*
 * Submits a regularization application by posting a caller-built JSON body to the Index method of
 * the RegularizationEntry service in TimeAttendance.
 */
package crystal.mobile.wallet.timeattendance.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONObject;

public class AttendanceRegularizeEntryWebService extends ModuleWebService {
    public static final String MODULE_NAME = "TimeAttendance";
    public static final String SERVICE_NAME = "RegularizationEntry";
    public static final String METHOD_APPLY_REGULARIZATION = "Index";

    public AttendanceRegularizeEntryWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public AttendanceRegularizeEntryWebService(Context context, LoginService loginService) {
        super(context, loginService);
    }

    /**
     * The body is forwarded unchanged, so the caller must supply every field the server expects.
     * It passes 0 as the second callMethod argument where this package's sync calls pass 1. There
     * is no try block, so a failure while wrapping or sending the content propagates to the
     * caller.
     */
    public void ApplyRegularization(JSONObject jBodyRoot, RequestCompletedListener listener) {
        JsonRequestContent requestContent = new JsonRequestContent(jBodyRoot);
        callMethod(METHOD_APPLY_REGULARIZATION, 0, requestContent, true, listener);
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
