package crystal.mobile.wallet.olms.web;

import android.content.Context;

import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import java.util.Date;

import org.json.JSONObject;

/**
 * Calls on the ApiLeave service of the OLMS module. The sync methods send a date range, and
 * ApprovalLeave names its own target service.
 */
public class OLMSApiLeaveRequestWebService extends ModuleWebService {

    public static final String METHOD_SYNC_MY_LEAVE_REQUEST = "SyncMyLeaves";
    public static final String METHOD_SYNC_SUB_LEAVE_REQUEST = "SyncSubordinateLeaves";
    public static final String METHOD_SYNC_ASSOCIATE_LEAVE_REQUEST = "SyncAssociateLeaves";
    public static final String METHOD_LEAVE_APPROVAL = "Approval";
    public static final String METHOD_GET_COMPOFF_DETAILS = "GetCompOffDetails";

    public static final String MODULE_NAME = "OLMS";
    public static final String SERVICE_NAME = "ApiLeave";

    public OLMSApiLeaveRequestWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public OLMSApiLeaveRequestWebService(Context context, LoginService login) {
        super(context, login);
    }

    /**
     * Function to get my Leave Requests
     * @param fromDate From date
     * @param toDate To date
     * @param callback {@code RequestCompletedListener}
     */
    public void GetMyLeaveRequest(Date fromDate, Date toDate, RequestCompletedListener callback) {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            reqObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
            // The call sits inside the try, so if building the body throws, nothing is sent and
            // the callback is never invoked.
            callMethod(METHOD_SYNC_MY_LEAVE_REQUEST, 1, new JsonRequestContent(reqObj), true, callback);
        } catch (Exception e) {
        }
    }


    /**
     * Function to get Leave Requests of a Subordinate
     *
     * @param employeeId  Id of the employee
     * @param fromDate From date
     * @param toDate To date
     * @param callback {@code RequestCompletedListener}
     */
    public void GetSubordinateLeaveRequest(int employeeId, Date fromDate, Date toDate, RequestCompletedListener callback) {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            reqObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
            // EmployeeId is always sent here, even when zero; there is no null or positive check.
            reqObj.put("EmployeeId", employeeId);
            callMethod(METHOD_SYNC_SUB_LEAVE_REQUEST, 1, new JsonRequestContent(reqObj), true, callback);
        } catch (Exception e) {
        }
    }

    /**
     * Function to get Leave Requests of an Associate
     *
     * @param employeeId  Id of the employee
     * @param fromDate From date
     * @param toDate To date
     * @param callback {@code RequestCompletedListener}
     */
    public void GetHREmployeeLeaveData(int employeeId, Date fromDate, Date toDate, RequestCompletedListener callback) {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            reqObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
            // EmployeeId is always sent, whatever its value.
            reqObj.put("EmployeeId", employeeId);
            callMethod(METHOD_SYNC_ASSOCIATE_LEAVE_REQUEST, 1, new JsonRequestContent(reqObj), true, callback);
        } catch (Exception e) {
        }
    }

    /**
     * Function to send the approval of a leave request
     *
     * @param reqObj Leave approval Object
     * @param callback {@code RequestCompletedListener}
     */
    public void ApprovalLeave(JSONObject reqObj, RequestCompletedListener callback) {
        // Routed to the Leave service with 0 instead of 1, not to ApiLeave. reqObj is sent
        // unchanged.
        callMethod(MODULE_NAME,"Leave",METHOD_LEAVE_APPROVAL,0, new JsonRequestContent(reqObj), true, callback);
    }

    /**
     * Asks for comp-off details for a single date. If the body cannot be built, nothing is sent
     * and the callback never fires.
     */
    public void GetCompoffDetails(Date date, RequestCompletedListener callback) {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("Date", DateTimeHelper.ISO_FORMAT.format(date));
            callMethod(METHOD_GET_COMPOFF_DETAILS, 1, new JsonRequestContent(reqObj), true, callback);
        } catch (Exception e) {
        }
    }
    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
