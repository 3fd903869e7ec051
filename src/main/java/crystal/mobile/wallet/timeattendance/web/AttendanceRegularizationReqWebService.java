/*
 * Names the TimeAttendance module and the RegularizationApproval service through the two overrides
 * and adds no request methods. Its constructors pass either the LoginService singleton or a
 * supplied instance to the base class.
 */
package crystal.mobile.wallet.timeattendance.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;

public class AttendanceRegularizationReqWebService extends ModuleWebService {
    public static final String MODULE_NAME = "TimeAttendance";
    public static final String SERVICE_NAME = "RegularizationApproval";

    public static final String METHOD_APPROVAL = "Index";

    public AttendanceRegularizationReqWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public AttendanceRegularizationReqWebService(Context context, LoginService loginService) {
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
