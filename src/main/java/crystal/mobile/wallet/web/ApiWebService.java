/*
 * Wraps the "Api" service. Each public method packs its arguments into a JSON body and forwards it
 * through the inherited callMethod under one of the method-name constants, and results are
 * delivered to the listener. Only getEmployees returns the MethodCallerController that callMethod
 * produces, so its caller can keep hold of the pending request. getModules sends an empty body and
 * passes false as callMethod's fourth argument, while the other methods pass true.
 */
package crystal.mobile.wallet.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.BaseWebService;
import crystal.mobile.wallet.core.web.EmptyJson;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.MethodCaller;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiWebService extends BaseWebService {
    public final static String SERVICE_NAME = "Api";

    public final static String METHOD_SYNC_MODULES = "SyncModules";
    public final static String METHOD_SYNC_MODULE_SETTING = "SyncModuleSettings";
    public final static String METHOD_CARD_SETTINGS = "SyncCardSettings";
    public final static String METHOD_STORE_GCM_REG_ID = "StoreUserGcmRegistrationId";
    public final static String METHOD_GEO_LOCATION_ADDRESS = "GetGeoLocationAddress";
    public final static String METHOD_SYNC_TERMINOLOGY = "SyncTerminology";
    public final static String METHOD_SYNC_MENUS = "SyncMenus";
    public final static String METHOD_SYNC_EMPLOYEE = "SyncEmployee";
    public final static String METHOD_SYNC_MY_SUBORDINATE = "SyncMySubordinate";
    public final static String METHOD_SYNC_MY_INFO = "SyncMyInfo";

    public ApiWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public ApiWebService(Context context, LoginService loginService) {
        super(context, loginService);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Filter, Start and Count are forwarded unchanged, so any paging or filtering of employees is
     * done by the server.
     */
    public MethodCaller.MethodCallerController getEmployees(
            String filter, int start, int count, String moduleId,
            RequestCompletedListener listener) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("Filter", filter);
            jsonInput.put("Start", start);
            jsonInput.put("Count", count);
            // A null moduleId is sent as an empty string so that the key is kept, because
            // JSONObject.put with a null value removes the key.
            jsonInput.put("ModuleId", (moduleId == null) ? "" : moduleId);
        } catch (JSONException x) {
            // On a JSONException, the stack trace is printed and the request still goes out with
            // the keys added so far.
            x.printStackTrace();
        }
        JsonRequestContent reqContent = new JsonRequestContent(jsonInput);
        return this.callMethod(METHOD_SYNC_EMPLOYEE, 1, reqContent, true, listener);
    }

    /**
     * The parameters map in order to the JSON keys RegistrationId, IMEI, ProviderType and AppKey,
     * and the request is stored under METHOD_STORE_GCM_REG_ID.
     */
    public void sendGcmRegistrationId(String gcmRegId, String imei, String prividerType, String appKey,
                                      RequestCompletedListener listener) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("RegistrationId", gcmRegId);
            jsonInput.put("IMEI", imei);
            jsonInput.put("ProviderType", prividerType);
            jsonInput.put("AppKey", appKey);
        } catch (JSONException x) {
            x.printStackTrace();
        }
        JsonRequestContent reqContent = new JsonRequestContent(jsonInput);
        this.callMethod(METHOD_STORE_GCM_REG_ID, 1, reqContent, true, listener);
    }

    public void getCoreGeoLocationAddress(double latitude, double longitude, RequestCompletedListener listener) {
        JSONObject jsonInput = new JSONObject();
        try {
            // JSONObject.put throws for a NaN or infinite double. A bad latitude therefore skips
            // both puts, and the request is sent with neither coordinate.
            jsonInput.put("Latitude", latitude);
            jsonInput.put("Longitude", longitude);
        } catch (JSONException x) {
            x.printStackTrace();
        }
        JsonRequestContent reqContent = new JsonRequestContent(jsonInput);
        this.callMethod(ApiWebService.METHOD_GEO_LOCATION_ADDRESS, 1, reqContent, true, listener);
    }

    public void getModules(RequestCompletedListener listener) {
        // getModules takes no input, so it sends an EmptyJson body.
        JsonRequestContent reqContent = new JsonRequestContent(new EmptyJson());
        this.callMethod(METHOD_SYNC_MODULES, 1, reqContent, false, listener);
    }


}
