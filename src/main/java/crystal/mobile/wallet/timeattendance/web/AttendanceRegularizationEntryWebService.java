/*
 * Fetches regularization data for one associate on one date from GetRegularizationData on the
 * RegularizationEntry service. The body is built from the arguments and posted through the
 * inherited callMethod, with the same flags the other sync calls in this package use.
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

public class AttendanceRegularizationEntryWebService extends ModuleWebService {
    public static final String MODULE_NAME = "TimeAttendance";
    public static final String SERVICE_NAME = "RegularizationEntry";
    public static final String METHOD_SYNC_REGULARIZATION_DATA = "GetRegularizationData";

    public AttendanceRegularizationEntryWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public AttendanceRegularizationEntryWebService(Context context, LoginService loginService) {
        super(context, loginService);
    }

    /**
     * Sends AssociateId as given and the date formatted with DateTimeHelper.ISO_FORMAT. callMethod
     * sits inside the try, so if building the body or starting the call throws, nothing is sent
     * and the listener is never invoked. The caller then gets no success or error callback at all.
     */
    public void GetRegularizationData(Date date, int associateId, RequestCompletedListener listener) {
        JSONObject jBodyRoot = new JSONObject();
        try {
            jBodyRoot.put("AssociateId", associateId);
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
