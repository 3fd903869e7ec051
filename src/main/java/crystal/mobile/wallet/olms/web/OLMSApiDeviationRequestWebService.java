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
 * Calls on the ApiRegularization service of the OLMS module, except ApplyDeviation, which names
 * its target service explicitly.
 */
public class OLMSApiDeviationRequestWebService extends ModuleWebService {

    public static final String METHOD_SYNC_MY_DEVIATION_REQUEST = "SyncMyRegularizations";
    public static final String METHOD_SYNC_SUB_DEVIATION_REQUEST = "SyncSubordinateRegularizations";
    public static final String METHOD_SYNC_ASSOCIATE_DEVIATION_REQUEST = "SyncAssociateRegularization";
    public static final String METHOD_DEVIATION_APPROVAL = "Approval";
    public static final String METHOD_DEVIATION_APPLY = "Apply";

    public static final String MODULE_NAME = "OLMS";
    public static final String SERVICE_NAME = "ApiRegularization";

    public OLMSApiDeviationRequestWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public OLMSApiDeviationRequestWebService(Context context, LoginService login) {
        super(context, login);
    }

    /**
     * Function to get my Deviation Requests
     *
     * @param fromDate From date
     * @param toDate To date
     * @param callback {@code RequestCompletedListener}
     */
    public void GetMyDeviationRequest(Date fromDate, Date toDate, RequestCompletedListener callback) {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            reqObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
            // The call sits inside the try, so if building the body throws, nothing is sent and
            // the callback never fires.
            callMethod(METHOD_SYNC_MY_DEVIATION_REQUEST, 1, new JsonRequestContent(reqObj), true, callback);
        } catch (Exception e) {
        }
    }

    /**
     * Function to get Deviation Requests of my Subordinates
     *
     * @param employeeId  Id of the employee, or null
     * @param fromDate From date
     * @param toDate To date
     * @param callback {@code RequestCompletedListener}
     */
    public void GetSubordinateDeviationRequest(Integer employeeId, Date fromDate, Date toDate, RequestCompletedListener callback) {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            reqObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
            // A null employeeId leaves EmployeeId out of the body.
            if (employeeId != null) {
                reqObj.put("EmployeeId", employeeId);
            }
            callMethod(METHOD_SYNC_SUB_DEVIATION_REQUEST, 1, new JsonRequestContent(reqObj), true, callback);
        } catch (Exception e) {
        }
    }

    /**
     * Function to get Deviation Requests of an Associate
     *
     * @param employeeId  Id of the employee
     * @param fromDate From date
     * @param toDate To date
     * @param callback {@code RequestCompletedListener}
     */
    public void GetHREmployeeDeviationData(Integer employeeId, Date fromDate, Date toDate, RequestCompletedListener callback) {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            reqObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
            // A null employeeId leaves EmployeeId out of the body.
            if (employeeId != null) {
                reqObj.put("EmployeeId", employeeId);
            }
            callMethod(METHOD_SYNC_ASSOCIATE_DEVIATION_REQUEST, 1, new JsonRequestContent(reqObj), true, callback);
        } catch (Exception e) {
        }
    }

    /**
     * Function to apply for deviation request
     *
     * @param reqObj Deviation request Object
     * @param callback {@code RequestCompletedListener}
     */
    public void ApplyDeviation(JSONObject reqObj, RequestCompletedListener callback) {
        // Routed to the Regularization service rather than ApiRegularization, with 0 instead of 1.
        // reqObj is sent exactly as the caller built it.
        callMethod(MODULE_NAME,"Regularization",METHOD_DEVIATION_APPLY,0, new JsonRequestContent(reqObj), true, callback);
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
