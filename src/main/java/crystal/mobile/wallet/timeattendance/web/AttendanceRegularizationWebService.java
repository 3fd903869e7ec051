/*
 * Wraps three sync calls on the ApiRegularizationEntry service: the
 * SyncMyApprovalRegularizationEntries list filtered by event type, the user's own entries over a
 * date range, and one associate's data for a single date. Each method builds a small JSON body and
 * formats every date with DateTimeHelper.ISO_FORMAT. It then posts the body through the inherited
 * callMethod with identical flags, so results reach the caller's listener. When building the body
 * throws, no request goes out and the listener is never called.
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

public class AttendanceRegularizationWebService extends ModuleWebService {
    public static final String MODULE_NAME = "TimeAttendance";
    public static final String SERVICE_NAME = "ApiRegularizationEntry";
    public static final String METHOD_SYNC_REGULARIZATION_DATA = "ApiGetRegularizationData";
    public static final String METHOD_SYNC_REGULARIZATION_ENTRIES = "SyncMyRegularizationEntries";
    public static final String METHOD_SYNC_SUB_REGULARIZATION_ENTRIES = "SyncMyApprovalRegularizationEntries";
    private Context context;

    public static final int ONE_MINUTE = 60 * 1000;

    public AttendanceRegularizationWebService(Context context) {
        super(context, LoginService.getInstance());
        this.context = context;
    }

    public AttendanceRegularizationWebService(Context context, LoginService loginService) {
        super(context, loginService);
        this.context = context;
    }

    /**
     * eventTypeId is put without checks. org.json removes a key whose value is null, so a null id
     * leaves EventTypeId out of the body while SyncDate is still sent.
     */
    public void GetSubRegularizationEntries(String eventTypeId, Date syncDate, RequestCompletedListener listener) {
        JSONObject jBodyRoot = new JSONObject();
        try {
            jBodyRoot.put("EventTypeId", eventTypeId);
            jBodyRoot.put("SyncDate", DateTimeHelper.ISO_FORMAT.format(syncDate));

            JsonRequestContent requestContent = new JsonRequestContent(jBodyRoot);
            callMethod(METHOD_SYNC_SUB_REGULARIZATION_ENTRIES, 1, requestContent, true, listener);
        } catch (Exception e) {
        }

    }

    /**
     * Posts to SyncMyRegularizationEntries. FromDate, ToDate and SyncDate all go through ISO_FORMAT.
     */
    public void GetMyRegularizeEntries(Date fromDate, Date toDate, Date syncDate, RequestCompletedListener listener) {
        JSONObject jBodyRoot = new JSONObject();
        try {
            // fromDate and toDate are sent as given. Nothing here checks that fromDate is not
            // after toDate.
            jBodyRoot.put("FromDate", DateTimeHelper.ISO_FORMAT.format(fromDate));
            jBodyRoot.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));
            jBodyRoot.put("SyncDate", DateTimeHelper.ISO_FORMAT.format(syncDate));

            JsonRequestContent requestContent = new JsonRequestContent(jBodyRoot);
            callMethod(METHOD_SYNC_REGULARIZATION_ENTRIES, 1, requestContent, true, listener);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the same AssociateId and Date body as
     * AttendanceRegularizationEntryWebService.GetRegularizationData. It posts to
     * ApiGetRegularizationData on this class's ApiRegularizationEntry service instead.
     */
    public void GetRegularizationData(Date date, int iAssociateId, RequestCompletedListener listener) {
        JSONObject jBodyRoot = new JSONObject();
        try {
            jBodyRoot.put("AssociateId", iAssociateId);
            jBodyRoot.put("Date", DateTimeHelper.ISO_FORMAT.format(date));

            JsonRequestContent requestContent = new JsonRequestContent(jBodyRoot);
            callMethod(METHOD_SYNC_REGULARIZATION_DATA, 1, requestContent, true, listener);
        } catch (Exception e) {
        }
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
