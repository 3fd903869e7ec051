/*
 * Requests on-duty records from the OLMS ApiOnDuty service for three scopes: the signed-in user, a
 * subordinate and an associate, each in an hourly and a date-wise form. Each public fetch method
 * builds a JSON body with the date range and adds the employee id where the scope needs one. It
 * then passes the body to the inherited callMethod with body format 1 and a token, so the given
 * listener receives the response. None of these methods keeps state between calls.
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

public class OLMSApiOnDutyWebService extends ModuleWebService {

	public static final String METHOD_SYNC_MY_HOURLY_OD = "SyncMyHourlyOnDuty";
	public static final String METHOD_SYNC_MY_DATEWISE_OD = "SyncMyDateWiseOnDuty";
	public static final String METHOD_SYNC_SUB_HOURLY_OD = "SyncSubordinateHourlyOnDuty";
	public static final String METHOD_SYNC_SUB_DATEWISE_OD = "SyncSubordinateDateWiseOnDuty";
	public static final String METHOD_SYNC_ASSOCIATE_HOURLY_OD = "SyncAssociateHourlyOnDuty";
	public static final String METHOD_SYNC_ASSOCIATE_DATEWISE_OD = "SyncAssociateDateWiseOnDuty";

	public static final String MODULE_NAME = "OLMS";
	public static final String SERVICE_NAME = "ApiOnDuty";

	public OLMSApiOnDutyWebService(Context context) {
		super(context, LoginService.getInstance());
	}

	public OLMSApiOnDutyWebService(Context context, LoginService loginService) {
		super(context, loginService);
	}

	/**
	 * Fetches the user's own date-wise records. No employee id is sent, only the two dates
	 * formatted with DateTimeHelper.ISO_FORMAT.
	 */
	public void GetDateWiseOD(Date from, Date to, RequestCompletedListener listener) {

		JSONObject data = new JSONObject();
		try {
			data.put("FromDate", DateTimeHelper.ISO_FORMAT.format(from));
			data.put("ToDate", DateTimeHelper.ISO_FORMAT.format(to));
			JsonRequestContent content = new JsonRequestContent(data);
			callMethod(METHOD_SYNC_MY_DATEWISE_OD, 1, content, true, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hourly twin of GetDateWiseOD with the same two-date body, sent to SyncMyHourlyOnDuty.
	 */
	public void GetHourlyOD(Date from, Date to, RequestCompletedListener listener) {

		JSONObject data = new JSONObject();
		try {
			data.put("FromDate", DateTimeHelper.ISO_FORMAT.format(from));
			data.put("ToDate", DateTimeHelper.ISO_FORMAT.format(to));
			JsonRequestContent content = new JsonRequestContent(data);
			callMethod(METHOD_SYNC_MY_HOURLY_OD, 1, content, true, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void GetSubOrdinatesDatewiseOnDuty(int employeeId, Date from, Date to, RequestCompletedListener listener) {

		JSONObject data = new JSONObject();
		try {
			data.put("FromDate", DateTimeHelper.ISO_FORMAT.format(from));
			data.put("ToDate", DateTimeHelper.ISO_FORMAT.format(to));
			// The id goes out as a string under the lower-case key employeeId, so 42 becomes "42".
			// The time-log service sends its id as a number under EmployeeId instead.
			data.put("employeeId", Integer.toString(employeeId));
			JsonRequestContent content = new JsonRequestContent(data);
			callMethod(METHOD_SYNC_SUB_DATEWISE_OD, 1, content, true, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void GetSubOrdinatesHourlyOnDuty(int employeeId, Date from, Date to, RequestCompletedListener listener) {

		JSONObject data = new JSONObject();
		try {
			data.put("FromDate", DateTimeHelper.ISO_FORMAT.format(from));
			data.put("ToDate", DateTimeHelper.ISO_FORMAT.format(to));
			data.put("employeeId", Integer.toString(employeeId));
			JsonRequestContent content = new JsonRequestContent(data);
			callMethod(METHOD_SYNC_SUB_HOURLY_OD, 1, content, true, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same body as the subordinate hourly call; only the target method, SyncAssociateHourlyOnDuty,
	 * differs.
	 */
	public void GetHRHourlyOnDutyData(int employeeId, Date from, Date to, RequestCompletedListener listener) {

		JSONObject data = new JSONObject();
		try {
			data.put("FromDate", DateTimeHelper.ISO_FORMAT.format(from));
			data.put("ToDate", DateTimeHelper.ISO_FORMAT.format(to));
			data.put("employeeId", Integer.toString(employeeId));
			JsonRequestContent content = new JsonRequestContent(data);
			callMethod(METHOD_SYNC_ASSOCIATE_HOURLY_OD, 1, content, true, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Associate date-wise counterpart, posted to SyncAssociateDateWiseOnDuty with the same three
	 * fields.
	 */
	public void GetHRDatewiseOnDutyData(int employeeId, Date from, Date to, RequestCompletedListener listener) {

		JSONObject data = new JSONObject();
		try {
			data.put("FromDate", DateTimeHelper.ISO_FORMAT.format(from));
			data.put("ToDate", DateTimeHelper.ISO_FORMAT.format(to));
			data.put("employeeId", Integer.toString(employeeId));
			JsonRequestContent content = new JsonRequestContent(data);
			callMethod(METHOD_SYNC_ASSOCIATE_DATEWISE_OD, 1, content, true, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports OLMS and ApiOnDuty as the module and service names for this service.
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
