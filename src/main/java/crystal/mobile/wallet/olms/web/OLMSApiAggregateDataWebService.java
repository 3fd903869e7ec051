package crystal.mobile.wallet.olms.web;

import android.content.Context;

import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls on the ApiAggregateData service of the OLMS module. Each method sends a JSON body, and
 * every call passes 1 and true to callMethod.
 */
public class OLMSApiAggregateDataWebService extends ModuleWebService {
    public static final String METHOD_SYNC_AGGREGATE_DATA = "SyncAggregateData";
    public static final String METHOD_SYNC_MY_AGGREGATE_DATA = "SyncMyAggregateData";
    public static final String METHOD_SYNC_SUB_AGGREGATE_DATA = "SyncSubAggregateData";
    public static final String METHOD_SYNC_MY_PROFILE_DATA = "SyncMyInfo";
    public static final String METHOD_SYNC_LEAVE_TYPE = "SyncLeaveType";
    public static final String METHOD_CALENDAR_SETTINGS = "SyncCalendarSettings";
    public static final String METHOD_SYNC_MY_OVERTIME_DATA = "SyncMyOverTime";
    public static final String METHOD_SYNC_MY_TIME_LOG_DATA = "SyncMyTimeLog";
    public static final String METHOD_HR_TODAY_EMPLOYEE_ATTENDANCE = "GetAssociateDayAggregateData";
    public static final String METHOD_HR_EMPLOYEE_PRESENT_ABSENT = "GetEmployeePresentAbsent";


    public static final String MODULE_NAME = "OLMS";
    public static final String SERVICE_NAME = "ApiAggregateData";

    public OLMSApiAggregateDataWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public OLMSApiAggregateDataWebService(Context context, LoginService login) {
        super(context, login);
    }

    /**
     * Function to get aggregate data for API
     * @param fromDate From date
     * @param toDate To date
     * @param callback {@code RequestCompletedListener}
     */
    public void GetApiMyAggregateData(Date fromDate, Date toDate, RequestCompletedListener callback) {

        JSONObject reqObj = new JSONObject();
        // A failure while building the body is swallowed silently. The call below sits outside the
        // try, so the request is still sent with whatever fields were added.
        try {
            reqObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            reqObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
        } catch (Exception e) {
        }
        callMethod(METHOD_SYNC_MY_AGGREGATE_DATA, 1, new JsonRequestContent(reqObj), true, callback);
    }

    /**
     * Function to get aggregate data for API (used by manager)
     *
     * @param employeeId  Id of the employee
     * @param fromDate From date
     * @param toDate To date
     * @param callback {@code RequestCompletedListener}
     */
    public void GetApiSubAggregateData(int employeeId, Date fromDate, Date toDate, RequestCompletedListener callback) {

        JSONObject reqObj = new JSONObject();
        // A JSONException is only printed; the request is still sent with the fields added so far.
        try {
            reqObj.put("EmployeeId", employeeId);
            reqObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            reqObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callMethod(METHOD_SYNC_SUB_AGGREGATE_DATA, 1, new JsonRequestContent(reqObj), true, callback);
    }


    /**
     * Function to get aggregate data for API (used by hr)
     *
     * @param employeeId  Id of the employee
     * @param fromDate From date
     * @param toDate To date
     * @param callback {@code RequestCompletedListener}
     */
    public void GetAggregateData(int employeeId, Date fromDate, Date toDate, RequestCompletedListener callback) {

        JSONObject reqObj = new JSONObject();
        // As above, the request is still sent even if building the body fails part way.
        try {
            reqObj.put("EmployeeId", employeeId);
            reqObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            reqObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callMethod(METHOD_SYNC_AGGREGATE_DATA, 1, new JsonRequestContent(reqObj), true, callback);
    }
    /**
     * Function to get my aggregate overtime data for API
     *
     * @param employeeId  Id of the employee
     * @param fromDate From date
     * @param toDate To date
     * @param callback {@code RequestCompletedListener}
     */
    public void GetOverTime(int employeeId,Date fromDate, Date toDate, RequestCompletedListener callback) {

        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            reqObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
            // EmployeeId is sent only for positive ids; zero or negative leaves it out of the
            // body.
            if (employeeId > 0) {
                reqObj.put("EmployeeId", employeeId);
            }
        } catch (Exception e) {
        }
        callMethod(METHOD_SYNC_MY_OVERTIME_DATA, 1, new JsonRequestContent(reqObj), true, callback);
    }

    /**
     * Function to get HR employee aggregate overtime for API
     *
     * @param employeeId  Id of the employee
     * @param fromDate From date
     * @param toDate To date
     * @param callback {@code RequestCompletedListener}
     */
    public void GetHREmployeeOverTime(int employeeId,Date fromDate, Date toDate, RequestCompletedListener callback) {

        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            reqObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
            // Same rule as GetOverTime: EmployeeId is sent only when positive.
            if (employeeId > 0) {
                reqObj.put("EmployeeId", employeeId);
            }
        } catch (Exception e) {
        }
        // Uses the same method name as GetOverTime, so for equal arguments both send identical
        // requests.
        callMethod(METHOD_SYNC_MY_OVERTIME_DATA, 1, new JsonRequestContent(reqObj), true, callback);
    }

    /**
     * Function to get hr today daily aggregate data for API
     *
     * @param date  date
     * @param filter filter
     * @param start start
     * @param count count
     * @param callback {@code RequestCompletedListener}
     */
    public void getHRTodayEmployeeAttendance(Date date, String filter, int start, int count, RequestCompletedListener callback) {
        JSONObject reqObj = new JSONObject();
        // Filter, Start and Count are sent as given; no range or null check is made here.
        try {
            reqObj.put("Date", DateTimeHelper.ISO_FORMAT.format(date));
            reqObj.put("Filter", filter);
            reqObj.put("Start", start);
            reqObj.put("Count", count);
        } catch (Exception e) {
        }
        callMethod(METHOD_HR_TODAY_EMPLOYEE_ATTENDANCE, 1, new JsonRequestContent(reqObj), true, callback);
    }

    /**
     * Function to get hr employee present & absent
     * @param date  date
     * @param callback {@code RequestCompletedListener}
     */
    public void  getEmployeePresentAbsent(Date date, RequestCompletedListener callback){
        JSONObject reqObj = new JSONObject();
        try {
            // The body holds only the date. Failures are swallowed and the request is still sent.
            reqObj.put("Date", DateTimeHelper.ISO_FORMAT.format(date));
        } catch (Exception e) {
        }
        callMethod(METHOD_HR_EMPLOYEE_PRESENT_ABSENT, 1, new JsonRequestContent(reqObj), true, callback);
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
