/*
 * Sends employee event requests to the EmployeeEvent service of the TimeAttendance module through
 * the inherited callMethod. GetApiEventBalanceData builds its own JSON body from typed arguments.
 * applyEvent instead forwards a JSONObject the caller has already filled, so that caller decides
 * every key and value of the body. AttendanceEmpTeamEventWebService has the same two methods and
 * differs only in its service name.
 */
package crystal.mobile.wallet.timeattendance.web;

import android.content.Context;
import android.util.Log;

import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import java.util.Date;

import org.json.JSONObject;

public class AttendanceEmpEventWebService extends ModuleWebService {
    public static final String MODULE_NAME = "TimeAttendance";
    public static final String SERVICE_NAME = "EmployeeEvent";
    public static final String METHOD_EVENT_ENTRY = "Entry";

    public static final String METHOD_SYNC_EVENT_BALANCE = "ReadEventBalance";

    public AttendanceEmpEventWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public AttendanceEmpEventWebService(Context context, LoginService loginService) {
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
     * Fills five keys. If any put throws, the message is logged under the tag JSonException and
     * the request still goes out, missing that key and the ones after it.
     */
    public void GetApiEventBalanceData(String eventTypeId, boolean isHourly, Date fromDate, Date toDate, int personId, RequestCompletedListener listener) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("EventTypeId", eventTypeId);
            jsonObj.put("IsHourly", isHourly);
            jsonObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            jsonObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
            jsonObj.put("AssociateId", personId);
        } catch (Exception ex) {
            Log.e("JSonException", ex.getMessage());
        }
        callMethod(METHOD_SYNC_EVENT_BALANCE, 1, new JsonRequestContent(jsonObj), true, listener);
    }

    /**
     * Passes 0 as the second callMethod argument, where the balance read passes 1. The caller's
     * object is wrapped in a JsonRequestContent with no keys added here.
     */
    public void applyEvent(JSONObject jsonObject, RequestCompletedListener metadataListener) {
        callMethod(METHOD_EVENT_ENTRY, 0, new JsonRequestContent(jsonObject), true, metadataListener);
    }
}
