/*
 * Requests the TimeAttendance holiday list by posting one fixed JSON body to GetHolidayData on the
 * HolidayList service. The body is built locally and passed to the inherited callMethod, which
 * reports the outcome to the caller's listener. The one-argument constructor uses the LoginService
 * singleton, and the other takes a given instance.
 */
package crystal.mobile.wallet.timeattendance.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceHolidayListWebService extends ModuleWebService {
    public static final String MODULE_NAME = "TimeAttendance";
    public static final String SERVICE_NAME = "HolidayList";
    public static final String METHOD_SYNC_HOLIDAY_LIST = "GetHolidayData";

    public AttendanceHolidayListWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public AttendanceHolidayListWebService(Context context, LoginService loginService) {
        super(context, loginService);
    }

    /**
     * draw, columns, start, length and search follow the shape of a DataTables server-side paging
     * request, where start 0 and length -1 with an empty search value mean every row in one page.
     * If a put throws, the request is still sent with the fields set before the failure.
     */
    public void GetHolidayListData(RequestCompletedListener listener) {
        JSONObject jBodyRoot = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", "");

            jBodyRoot.put("draw", 1);
            jBodyRoot.put("columns", new JSONArray());
            jBodyRoot.put("start", 0);
            jBodyRoot.put("length", -1);
            jBodyRoot.put("search", jsonObject);

            // The value is a fixed string, so every call asks for the same LevaPeriodId.
            jBodyRoot.put("LevaPeriodId", "621844cb-913e-4510-bb4b-af79de3fb4a3");
        } catch (Exception e) {

        }
        JsonRequestContent requestContent = new JsonRequestContent(jBodyRoot);
        callMethod(METHOD_SYNC_HOLIDAY_LIST, 1, requestContent, true, listener);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }
}
