/*
 * Requests the current user's event balances from the ApiEvent service of the TimeAttendance
 * module. Its single request method sends an empty JSON object, so this code supplies no date
 * range or person id.
 */
package crystal.mobile.wallet.timeattendance.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONObject;

public class AttendanceEventBalanceWebService extends ModuleWebService {
	public static final String MODULE_NAME = "TimeAttendance";
	public static final String SERVICE_NAME = "ApiEvent";
	public static final String METHOD_SYNC_MY_BALANCE = "SyncMyEventBalance";

	public AttendanceEventBalanceWebService(Context context) {
		super(context, LoginService.getInstance());
	}

	public AttendanceEventBalanceWebService(Context context, LoginService loginService) {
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

	/**
	 * No keys are added, so nothing here can throw before callMethod runs and the request is
	 * always issued.
	 */
	public void GetMyEventBalanceData(RequestCompletedListener listener) {
		JSONObject jsonObj = new JSONObject();
		callMethod(METHOD_SYNC_MY_BALANCE, 1, new JsonRequestContent(jsonObj), true, listener);
	}
}
