/*
 * Asks the TeamEntry service in the TimeAttendance module for the event types of one associate. It
 * extends ModuleWebService, so getModuleName supplies the module name alongside the service name,
 * and the inherited callMethod sends the request and reports through the listener.
 */
package crystal.mobile.wallet.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONObject;

public class ApiAttendanceTeamEntryEventService extends ModuleWebService {

    public final static String MODULE_NAME = "TimeAttendance";
    public final static String SERVICE_NAME = "TeamEntry";

    public final static String METHOD_TEAM_ENTRY = "GetEventTypes";

    public ApiAttendanceTeamEntryEventService(Context context) {
        super(context, LoginService.getInstance());
    }

    public ApiAttendanceTeamEntryEventService(Context context, LoginService loginService) {
        super(context, loginService);
    }

    public void GetEventTypes(int associateId, RequestCompletedListener listener) {
        JSONObject jsonInput = new JSONObject();
        try {
            // The associate id is the only input. If this put throws, nothing is logged and the
            // body is sent without AssociateId.
            jsonInput.put("AssociateId", associateId);
        } catch (Exception e) {

        }
        JsonRequestContent reqContent = new JsonRequestContent(jsonInput);
        // This call passes true as callMethod's fourth argument, where AccountWebService passes
        // false.
        this.callMethod(METHOD_TEAM_ENTRY, 1, reqContent, true, listener);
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
