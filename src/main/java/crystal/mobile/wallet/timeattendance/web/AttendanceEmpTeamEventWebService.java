/*
 * Sends team event requests to the TeamEntry service of the TimeAttendance module. It uses the
 * same two methods, keys and callMethod arguments as AttendanceEmpEventWebService, so only
 * getServiceName separates the two. The balance read builds its body from typed arguments, while
 * applyEvent sends whatever JSONObject the caller prepared.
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

public class AttendanceEmpTeamEventWebService extends ModuleWebService {
    public static final String MODULE_NAME = "TimeAttendance";
    public static final String SERVICE_NAME = "TeamEntry";
    public static final String METHOD_EVENT_ENTRY = "Entry";

    public static final String METHOD_SYNC_EVENT_BALANCE = "ReadEventBalance";

    public AttendanceEmpTeamEventWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public AttendanceEmpTeamEventWebService(Context context, LoginService loginService) {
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
     * Because callMethod follows the try, a failed put is only logged under JSonException; the
     * balance request is still sent with the keys added before the failure.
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
     * Forwards the caller's JSON unchanged in content, passing 0 where the balance read passes 1,
     * with the Entry method name.
     */
    public void applyEvent(JSONObject jsonObject, RequestCompletedListener metadataListener) {
        callMethod(METHOD_EVENT_ENTRY, 0, new JsonRequestContent(jsonObject), true, metadataListener);
    }
}
