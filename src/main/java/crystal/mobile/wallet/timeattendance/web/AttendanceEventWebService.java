/*
 * Fetches attendance event types from the ApiAttendanceEventType service of the TimeAttendance
 * module. The one request method formats the given date into SyncDate and then calls callMethod
 * after the try. As a result, the request is sent even if formatting throws, in which case the
 * body is an empty object.
 */
package crystal.mobile.wallet.timeattendance.web;

import android.content.Context;

import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import java.util.Date;

import org.json.JSONObject;

public class AttendanceEventWebService extends ModuleWebService {
	public static final String MODULE_NAME = "TimeAttendance";
	public static final String SERVICE_NAME = "ApiAttendanceEventType";
	public static final String METHOD_SYNC_EVENT_TYPES = "SyncAttendanceEventTypes";

	public AttendanceEventWebService(Context context) {
		super(context, LoginService.getInstance());
	}

	/**
	 * Lets a caller supply its own LoginService instead of the shared LoginService.getInstance()
	 * used by the one-argument constructor.
	 */
	public AttendanceEventWebService(Context context, LoginService loginService) {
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
	 * Sends only SyncDate, with the single call method name SyncAttendanceEventTypes, 1 and true.
	 */
	public void GetApiEventTypesData(Date date, RequestCompletedListener listener) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("SyncDate", DateTimeHelper.ISO_FORMAT.format(date));
		} catch (Exception ex) {
		}
		callMethod(METHOD_SYNC_EVENT_TYPES, 1, new JsonRequestContent(jsonObj), true, listener);
	}
}
