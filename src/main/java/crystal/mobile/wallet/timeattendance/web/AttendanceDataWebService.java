/*
 * Builds JSON request bodies for the attendance calendar service and hands each one to the
 * inherited callMethod under a method-name constant, always with 1, true and the caller's
 * listener. Every request method follows the same order: create a JSONObject, fill its keys inside
 * a try, then call callMethod after the try. Because of that order, the call is made even when
 * filling a key throws; the body then lacks that key and any after it. Dates go out as strings
 * formatted by DateTimeHelper.ISO_FORMAT. Results reach the caller only through the
 * RequestCompletedListener, since every method returns void.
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

public class AttendanceDataWebService extends ModuleWebService {
	public static final String MODULE_NAME = "TimeAttendance";
	public static final String SERVICE_NAME = "ApiCalendar";
	/**
	 * Each METHOD_ constant is passed as the first callMethod argument by exactly one request
	 * method below.
	 */
	public static final String METHOD_SYNC_MY_ATTENDANCE_DATA = "SyncMyAttendance";
	public static final String METHOD_SYNC_SUB_ATTENDANCE_DATA = "SyncSubordinateAttendance";
	public static final String METHOD_GET_ASSOCIATE_ATTENDANCE = "GetAssociateAttendance";
	public static final String METHOD_HR_TODAY_EMPLOYEE_ATTENDANCE = "GetAssociateDayAttendanceData";
	public static final String METHOD_HR_EMPLOYEE_PRESENT_ABSENT = "GetEmployeePresentAbsent";
	public static final String METHOD_CALENDAR_SETTINGS = "SyncMyCalendarSetting";
	public static final String METHOD_SYNC_VALIDATION_GROUP = "SyncValidationGroupingData";

	public AttendanceDataWebService(Context context) {
		super(context, LoginService.getInstance());
	}

	/**
	 * Lets a caller supply its own LoginService instead of the shared LoginService.getInstance()
	 * used by the one-argument constructor.
	 */
	public AttendanceDataWebService(Context context, LoginService loginService) {
		super(context, loginService);
	}

	/**
	 * Returns the module name, which is the same string that every attendance service in this
	 * package returns.
	 */
	@Override
	public String getModuleName() {
		return MODULE_NAME;
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Sends only the FromDate and ToDate range, with no AssociateId, unlike the two person-scoped
	 * methods that follow.
	 */
	public void GetApiMyAttendanceData(Date fromDate, Date toDate, RequestCompletedListener listener) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
			jsonObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
		} catch (Exception ex) {
		}

		callMethod(METHOD_SYNC_MY_ATTENDANCE_DATA, 1, new JsonRequestContent(jsonObj), true, listener);
	}

	/**
	 * Builds the same three keys as GetApiAssociateData (AssociateId, FromDate, ToDate); the two
	 * differ only in the method name sent.
	 */
	public void GetApiSubAttendanceData(int personId, Date fromDate, Date toDate, RequestCompletedListener listener) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("AssociateId", personId);
			jsonObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
			jsonObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
		} catch (Exception ex) {
		}

		callMethod(METHOD_SYNC_SUB_ATTENDANCE_DATA, 1, new JsonRequestContent(jsonObj), true, listener);
	}

	public void GetApiAssociateData(int personId, Date fromDate, Date toDate, RequestCompletedListener listener) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("AssociateId", personId);
			jsonObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
			jsonObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
		} catch (Exception ex) {
		}

		callMethod(METHOD_GET_ASSOCIATE_ATTENDANCE, 1, new JsonRequestContent(jsonObj), true, listener);
	}

	/**
	 * Sends one day plus the caller's filter and paging values unchanged; for example, startIndex
	 * 20 and searchCount 10 put Start 20 and Count 10 in the body. A null searchString drops the
	 * Filter key, because org.json's put removes a key whose value is null.
	 */
	public void getHRTodayEmployeeAttendance(Date date, String searchString, int startIndex,int searchCount,RequestCompletedListener listener) {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("Date", DateTimeHelper.ISO_FORMAT.format(date));
			jsonObj.put("Filter", searchString);
			jsonObj.put("Start", startIndex);
			jsonObj.put("Count", searchCount);
		} catch (Exception ex) {
		}

		callMethod(METHOD_HR_TODAY_EMPLOYEE_ATTENDANCE, 1, new JsonRequestContent(jsonObj), true, listener);
	}

	/**
	 * Sends a single Date key, and nothing else, for the day being queried.
	 */
	public void getEmployeePresentAbsent(Date date, RequestCompletedListener listener) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("Date", DateTimeHelper.ISO_FORMAT.format(date));
		} catch (Exception ex) {
		}

		callMethod(METHOD_HR_EMPLOYEE_PRESENT_ABSENT, 1, new JsonRequestContent(jsonObj), true, listener);
	}

	/**
	 * Uses the key SyncDate for the date here, where the HR methods above use Date.
	 */
	public void GetAssociateCalendarSettings(int personId, Date date, RequestCompletedListener listener) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("AssociateId", personId);
			jsonObj.put("SyncDate", DateTimeHelper.ISO_FORMAT.format(date));

		} catch (Exception ex) {
		}

		callMethod(METHOD_CALENDAR_SETTINGS, 1, new JsonRequestContent(jsonObj), true, listener);
	}

	/**
	 * Takes the date first and the person id second, the reverse of GetAssociateCalendarSettings.
	 * The body carries AssociateId, WorkFlow (workFlowType as given) and SyncDate.
	 */
	public void getValidationGrouingData(Date date, int personId, int workFlowType, RequestCompletedListener listener) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("AssociateId", personId);
			jsonObj.put("WorkFlow", workFlowType);
			jsonObj.put("SyncDate", DateTimeHelper.ISO_FORMAT.format(date));

		} catch (Exception ex) {
		}

		callMethod(METHOD_SYNC_VALIDATION_GROUP, 1, new JsonRequestContent(jsonObj), true, listener);

	}

}
