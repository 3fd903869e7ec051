/*
 * Fetches event entries from the ApiEventEntry service in four scopes: the user's own, a
 * subordinate's, any associate's, and the approval list. Each method calls callMethod inside its
 * try, unlike the calendar service. So if building the body throws, no request is made and the
 * listener is never invoked from here. The date-range methods send FromDate and ToDate, and the
 * person-scoped ones add AssociateId. Only the approval method sends SyncDate, and it sends no
 * other key.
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

public class AttendanceEventEntryWebService extends ModuleWebService {
	public static final String MODULE_NAME = "TimeAttendance";
	public static final String SERVICE_NAME = "ApiEventEntry";
	public static final String METHOD_SYNC_MY_EVENTS_ENTRIES = "SyncMyEventEntries";
	public static final String METHOD_SYNC_SUB_EVENTS_ENTRIES = "SyncSubordinateEntries";
	public static final String METHOD_SYNC_SUB_APPROVAL_EVENTS_ENTRIES = "SyncApprovalEntries";
	public static final String METHOD_SYNC_HR_EVENTS_ENTRIES = "SyncAssociateEntries";

	public AttendanceEventEntryWebService(Context context) {
		super(context, LoginService.getInstance());
	}

	public AttendanceEventEntryWebService(Context context, LoginService loginService) {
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
	 * Sends only the FromDate and ToDate range for the current user.
	 */
	public void GetMyEventEntries(Date fromDate, Date toDate, Date syncDate, RequestCompletedListener listener) {
		JSONObject jsonObj = new JSONObject();
		try {

			jsonObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
			jsonObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
			callMethod(METHOD_SYNC_MY_EVENTS_ENTRIES, 1, new JsonRequestContent(jsonObj), true, listener);
		} catch (Exception ex) {
		}
	}

	/**
	 * GetSubEventEntries and GetHrEventEntries build identical bodies and differ only in the
	 * method name, SyncSubordinateEntries versus SyncAssociateEntries.
	 */
	public void GetSubEventEntries(int personId, Date fromDate, Date toDate, Date syncDate, RequestCompletedListener listener) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
			jsonObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
			jsonObj.put("AssociateId", personId);
			callMethod(METHOD_SYNC_SUB_EVENTS_ENTRIES, 1, new JsonRequestContent(jsonObj), true, listener);
		} catch (Exception ex) {
		}
	}

	public void GetHrEventEntries(int personId, Date fromDate, Date toDate, Date syncDate, RequestCompletedListener listener) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
			jsonObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
			jsonObj.put("AssociateId", personId);
			callMethod(METHOD_SYNC_HR_EVENTS_ENTRIES, 1, new JsonRequestContent(jsonObj), true, listener);
		} catch (Exception ex) {
		}
	}

	public void GetSubApprovalEntries(int personId, Date fromDate, Date toDate, Date syncDate, RequestCompletedListener listener) {
		JSONObject jsonObj = new JSONObject();
		try {

			// With a null syncDate, put stores null, which removes SyncDate and leaves an empty
			// body. Otherwise the date is formatted as in the other methods.
			jsonObj.put("SyncDate", syncDate != null ? DateTimeHelper.ISO_FORMAT.format(syncDate) : null);

			callMethod(METHOD_SYNC_SUB_APPROVAL_EVENTS_ENTRIES, 1, new JsonRequestContent(jsonObj), true, listener);
		} catch (Exception ex) {
		}
	}
}
