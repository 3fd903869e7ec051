/*
 * Fetches permission records from the OLMS ApiPermission service for the user, a subordinate or an
 * associate, and submits permission approvals. The fetch methods build a date-range JSON body, add
 * the employee id as a string for the other-person scopes, and send it with body format 1 and a
 * token. The approval method instead posts a body supplied by the caller to a different service
 * name.
 */
package crystal.mobile.wallet.olms.web;

import android.content.Context;

import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OLMSApiPermissionWebService extends ModuleWebService {

	public static final String METHOD_SYNC_MY_PERMISSION = "SyncMyPermissions";
	public static final String METHOD_SYNC_SUB_PERMISSION = "SyncSubordinatePermissions";
	public static final String METHOD_SYNC_ASSOCIATE_PERMISSION = "SyncAssociatePermissions";
	public static final String METHOD_PERMISSION_APPROVAL = "Approval";
	public static final String MODULE_NAME = "OLMS";
	public static final String SERVICE_NAME = "ApiPermission";

	public OLMSApiPermissionWebService(Context context) {
		super(context, LoginService.getInstance());
	}

	public OLMSApiPermissionWebService(Context context, LoginService loginService) {
		super(context, loginService);
	}

	public void GetPermissions(Date from, Date to, RequestCompletedListener listener) {

		JSONObject data = new JSONObject();
		try {
			data.put("FromDate", DateTimeHelper.ISO_FORMAT.format(from));
			data.put("ToDate", DateTimeHelper.ISO_FORMAT.format(to));
			JsonRequestContent content = new JsonRequestContent(data);
			callMethod(METHOD_SYNC_MY_PERMISSION, 1, content, true, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts to SyncSubordinatePermissions with the two dates and employeeId as a string, so 7
	 * becomes "7".
	 */
	public void GetSubOrdinatesPermissionOnDuty(int employeeId, Date from, Date to, RequestCompletedListener listener) {

		JSONObject data = new JSONObject();
		try {
			data.put("FromDate", DateTimeHelper.ISO_FORMAT.format(from));
			data.put("ToDate", DateTimeHelper.ISO_FORMAT.format(to));
			data.put("employeeId", Integer.toString(employeeId));
			JsonRequestContent content = new JsonRequestContent(data);
			callMethod(METHOD_SYNC_SUB_PERMISSION, 1, content, true, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void GetHRPermissionData(int employeeId, Date from, Date to, RequestCompletedListener listener) {

		JSONObject data = new JSONObject();
		try {
			data.put("FromDate", DateTimeHelper.ISO_FORMAT.format(from));
			data.put("ToDate", DateTimeHelper.ISO_FORMAT.format(to));
			data.put("employeeId", Integer.toString(employeeId));
			JsonRequestContent content = new JsonRequestContent(data);
			callMethod(METHOD_SYNC_ASSOCIATE_PERMISSION, 1, content, true, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The caller's JSON is sent as is, through the callMethod overload that names module and
	 * service explicitly. The path targets service Permission rather than ApiPermission, with
	 * method Approval and body format 0.
	 */
	public void ApprovalPermission(JSONObject data, RequestCompletedListener listener) {
		JsonRequestContent content = new JsonRequestContent(data);
		callMethod(MODULE_NAME, "Permission", METHOD_PERMISSION_APPROVAL, 0, content, true, listener);
	}

	/**
	 * These names back the fetch methods; the approval call supplies its own service name.
	 */
	@Override
	public String getModuleName() {
		return MODULE_NAME;
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

}
