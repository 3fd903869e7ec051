/*
 * Binds the EventApproval service of the TimeAttendance module to a ModuleWebService that has no
 * request methods of its own. It supplies only the module and service names through the overrides
 * and publishes the approval method name Index as a constant.
 */
package crystal.mobile.wallet.timeattendance.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;

public class AttendanceEventRequestWebService extends ModuleWebService {
    public static final String MODULE_NAME = "TimeAttendance";
    public static final String SERVICE_NAME = "EventApproval";
    public static final String METHOD_APPROVAL = "Index";

    public AttendanceEventRequestWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public AttendanceEventRequestWebService(Context context, LoginService loginService) {
        super(context, loginService);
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
