/*
 * Sends leave requests to the OLMS "Leave" service through the inherited callMethod, and results
 * go to the caller's listener. ApplyLeave forwards a caller-built JSONObject unchanged.
 * uploadAttachment builds multipart content around a file that is already encoded.
 * downloadAttachment builds its own JSON model, whose fields depend on whether a leave id is
 * known.
 */
package crystal.mobile.wallet.olms.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.MultiPartContent;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OLMSApplyLeaveWebService extends ModuleWebService {

    public final static String SERVICE_NAME = "Leave";
    public final static String MODULE_NAME = "OLMS";
    private static final String METHOD_APPLY_LEAVE = "Apply";
    private static final String METHOD_UPLOAD_ATTACHMENT = "UploadMultipleAttachments";
    private static final String METHOD_DOWNLOAD_ATTACHMENT = "ViewAttachment";

    public OLMSApplyLeaveWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public OLMSApplyLeaveWebService(Context context, LoginService loginService) {
        super(context, loginService);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    public void ApplyLeave(JSONObject model, RequestCompletedListener listener) {
        callMethod(METHOD_APPLY_LEAVE, 0, new JsonRequestContent(model), true, listener);
    }

    public void uploadAttachment(String filename, String encodedFile, RequestCompletedListener listener) {
        // Each of the three lists gets exactly one entry: a "FileName" form parameter, a "file"
        // part carrying encodedFile as given (no encoding happens here), and the file name again
        // in requestNames.
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        List<NameValuePair> files = new ArrayList<NameValuePair>();
        List<String> requestNames = new ArrayList<String>();
        try {
            parameters.add(new BasicNameValuePair("FileName", filename));
            files.add(new BasicNameValuePair("file", encodedFile));
            requestNames.add(filename);
        } catch (Exception e) {

        }
        callMethod(METHOD_UPLOAD_ATTACHMENT, 0, new MultiPartContent(parameters, files, requestNames), true, listener);
    }

    public void downloadAttachment(String filename, int id,  RequestCompletedListener listener) {
        JSONObject model = new JSONObject();
        try {
            model.put("FileName", filename);
            // A positive id adds "LeaveId" and sets "tempFile" to false, while zero or a negative
            // id omits "LeaveId" and sets "tempFile" to true. For example, id 42 gives {FileName,
            // LeaveId: 42, tempFile: false}, while id 0 gives {FileName, tempFile: true}.
            if(id >0)
                model.put("LeaveId", id);
            if(id <=0)
                model.put("tempFile", true);
            else
                model.put("tempFile", false);
        }catch(Exception e){

        }
        callMethod(METHOD_DOWNLOAD_ATTACHMENT, 0, new JsonRequestContent(model), true, listener);
    }
}
