/*
 * Sends requests for the leave-type service of the OLMS module by building a module/service/method
 * path and handing it to an HTTP POST caller. The constructors use either the shared login service
 * or one supplied by the caller, and that login service is passed along with each request.
 */
package crystal.mobile.wallet.olms.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.HttpPostMethodCaller;
import crystal.mobile.wallet.core.web.IRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.MethodCaller;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

public class OLMSApiLeaveTypeWebService extends ModuleWebService {

	public static final String METHOD_SYNC_LEAVE_TYPE = "SyncLeaveType";

	private static final String MODULE_NAME = "OLMS";
	private static final String SERVICE_NAME = "ApiLeaveType";

	public OLMSApiLeaveTypeWebService(Context context) {
		super(context, LoginService.getInstance());
	}

	public OLMSApiLeaveTypeWebService(Context context, LoginService loginService) {
		super(context, loginService);
	}

	@Override
	public MethodCaller.MethodCallerController callMethod(String methodName, int requestBodyFormat, IRequestContent requestData,
			boolean hasToken, RequestCompletedListener listener) {
		// For SyncLeaveType the path is Modules/OLMS/ApiLeaveType/SyncLeaveType. The caller is
		// started right away, and the method returns null instead of a controller.
		String path = "Modules/" + getModuleName() + "/" + getServiceName() + "/" + methodName;
		HttpPostMethodCaller mMethodCaller = new HttpPostMethodCaller(getContext(), requestData, listener, requestBodyFormat, hasToken, path,
				getLoginService());
		mMethodCaller.run();
		return null;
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
