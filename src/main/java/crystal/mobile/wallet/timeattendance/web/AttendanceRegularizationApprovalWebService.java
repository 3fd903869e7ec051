/*
 * Names the RegularizationApproval service in the TimeAttendance module through the two overrides
 * and declares no request methods of its own. The constructors differ only in whether the base
 * gets the LoginService singleton or a given instance.
 */
package crystal.mobile.wallet.timeattendance.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;

public class AttendanceRegularizationApprovalWebService extends ModuleWebService {
    public static final String MODULE_NAME = "TimeAttendance";
    public static final String SERVICE_NAME = "RegularizationApproval";

    public static final String METHOD_APPROVAL = "Index";

    public AttendanceRegularizationApprovalWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public AttendanceRegularizationApprovalWebService(Context context, LoginService loginService) {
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
