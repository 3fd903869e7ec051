/*
 * Binds the ExcessTimeApproval service of the TimeAttendance module with no request methods of its
 * own. It supplies only the module and service names through the overrides and exposes
 * ExcessTimeApproveReject as its approval method-name constant.
 */
package crystal.mobile.wallet.timeattendance.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;

public class AttendanceExcessTimeApprovalWebService extends ModuleWebService {

	public static final String MODULE_NAME = "TimeAttendance";
	public static final String SERVICE_NAME = "ExcessTimeApproval";
	public static final String METHOD_APPROVAL = "ExcessTimeApproveReject";

	public AttendanceExcessTimeApprovalWebService(Context context) {
		super(context, LoginService.getInstance());
	}

	public AttendanceExcessTimeApprovalWebService(Context context, LoginService loginService) {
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
