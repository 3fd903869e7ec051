/*
 * Fetches excess-time entries from the ApiExcessTime service: the user's own entries within a date
 * range, and the approval entries since a sync date. Both methods call callMethod inside the try.
 * So a throw while building the body means no request is sent and this code makes no listener
 * callback.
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

public class AttendanceExcessTimeWebService extends ModuleWebService {
    public static final String MODULE_NAME = "TimeAttendance";
    public static final String SERVICE_NAME = "ApiExcessTime";
    public static final String METHOD_SYNC_MY_EXCESSTIME_ENTRIES = "SyncMyExcessTimeEntries";
    public static final String METHOD_SYNC_SUB_EXCESSTIME_ENTRIES = "SyncMyExcesstimeApprovalEntries";
    private Context context;

    public AttendanceExcessTimeWebService(Context context) {
        super(context, LoginService.getInstance());
        this.context = context;
    }

    public AttendanceExcessTimeWebService(Context context, LoginService loginService) {
        super(context, loginService);
        this.context = context;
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
     * Sends only SyncDate, formatted from the caller's date, under the
     * SyncMyExcesstimeApprovalEntries method name.
     */
    public void GetSubExcessTimeEntries(Date syncDate, RequestCompletedListener listener) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("SyncDate", DateTimeHelper.ISO_FORMAT.format(syncDate));
            callMethod(METHOD_SYNC_SUB_EXCESSTIME_ENTRIES, 1, new JsonRequestContent(jsonObj), true, listener);
        } catch (Exception ex) {
        }
    }

    /**
     * Sends FromDate, ToDate and SyncDate, all three formatted with ISO_FORMAT. If any one of them
     * fails, the request is skipped.
     */
    public void GetMyExcessTimeEntries(Date fromDate, Date toDate, Date syncDate, RequestCompletedListener listener) {
        JSONObject jsonObj = new JSONObject();
        try {

            jsonObj.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            jsonObj.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
            jsonObj.put("SyncDate", DateTimeHelper.ISO_FORMAT.format(syncDate));

            callMethod(METHOD_SYNC_MY_EXCESSTIME_ENTRIES, 1, new JsonRequestContent(jsonObj), true, listener);
        } catch (Exception ex) {
        }
    }
}
