/*
 * Sends cancel and delete requests for an existing event to the EmployeeEvent service, the same
 * service name that AttendanceEmpEventWebService uses, under two different method names. Both
 * methods put the same four keys and differ only in the remarks key, CancelRemarks versus
 * DeleteRemarks. callMethod sits inside the try, so a JSONException from any put skips the request
 * entirely. In that case the stack trace is printed and this code never calls the listener.
 */
package crystal.mobile.wallet.timeattendance.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceEventCancelWebService extends ModuleWebService {

    public static final String MODULE_NAME = "TimeAttendance";
    public static final String SERVICE_NAME = "EmployeeEvent";

    public static final String METHOD_REQUEST_CANCEL = "EventRequestedCancel";
    public static final String METHOD_REQUEST_DELETE = "EventRequestedDelete";

    public AttendanceEventCancelWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public AttendanceEventCancelWebService(Context context, LoginService loginService) {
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
     * requestId goes out as Id and eventStatus as Status, both unchanged. A null cancelRemarks
     * drops the CancelRemarks key, because org.json's put removes a key set to null.
     */
    public void eventCancelRequest(String requestId, int personId, int eventStatus, String cancelRemarks, RequestCompletedListener metadataListener) {
        JSONObject jsonObject = new JSONObject();
       try
       {
           jsonObject.put("Id",requestId);
           jsonObject.put("AssociateId",personId);
           jsonObject.put("Status",eventStatus);
           jsonObject.put("CancelRemarks",cancelRemarks);
           callMethod(METHOD_REQUEST_CANCEL, 1, new JsonRequestContent(jsonObject), true, metadataListener);
       }
       catch(JSONException e)
       {
           e.printStackTrace();
       }

    }

    /**
     * Mirror of eventCancelRequest that sends the remarks under DeleteRemarks and uses the
     * EventRequestedDelete method name. It skips the call in the same way when a put throws
     * JSONException.
     */
    public void eventDeleteRequest(String requestId, int personId, int eventStatus, String deleteRemarks, RequestCompletedListener metadataListener) {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("Id",requestId);
            jsonObject.put("AssociateId",personId);
            jsonObject.put("Status",eventStatus);
            jsonObject.put("DeleteRemarks",deleteRemarks);
            callMethod(METHOD_REQUEST_DELETE, 1, new JsonRequestContent(jsonObject), true, metadataListener);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

    }

}
