/*
 * Builds JSON request bodies for the account-level remote calls (login, password change, version
 * check and company list) and hands each one to the inherited callMethod under its method-name
 * constant, so the base class makes the call and reports back through the given
 * RequestCompletedListener. Every call here passes 1 and false as callMethod's second and fourth
 * arguments. getServiceName supplies "Account" to the base class. Instances either share the
 * LoginService singleton or take one passed in.
 */
package crystal.mobile.wallet.web;

import android.content.Context;

import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.web.BaseWebService;
import crystal.mobile.wallet.core.web.EmptyJson;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONObject;

public class AccountWebService extends BaseWebService {

    private final static String TAG = "AccountWebService";

    /**
     * getServiceName returns this value, so the base class files the method names below under this
     * service.
     */
    public final static String SERVICE_NAME = "Account";

    public final static String METHOD_LOGIN = "Login";
    public final static String METHOD_CHANGE_PASSWORD = "ChangePassword";
    public final static String METHOD_VERSION = "Version";
    public final static String METHOD_GET_COMPANIES = "GetCompanies";

    /**
     * Uses the shared LoginService singleton; the second constructor lets a caller pass in a
     * different one.
     */
    public AccountWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public AccountWebService(Context context, LoginService loginService) {
        super(context, loginService);
    }


    /**
     * The JSON keys are case-sensitive and must match what the server reads. Most are capitalised,
     * but packageName, versionCode and versionName are not, and apiVersion is sent under
     * "versionCode".
     */
    public void Login(int companyId, String userName, String password, String packageName, String versionName, int apiVersion, String imei, boolean autoLogin, RequestCompletedListener listener) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("CompanyId", companyId);
            jsonInput.put("Username", userName);
            jsonInput.put("Password", password);
            jsonInput.put("packageName", packageName);

            jsonInput.put("versionCode", apiVersion);
            jsonInput.put("versionName", versionName);

            jsonInput.put("Password", password);
            jsonInput.put("IMEI", imei);
            // The "From" value is fixed and does not come from any parameter.
            jsonInput.put("From", "Wallet HR(Mobile)");


            jsonInput.put("AutoLogin", autoLogin);
        } catch (Exception x) {
            // If a put throws, the error is logged and the request is still sent with whatever
            // keys were added before the failure.
            CrystalLog.e(TAG, "Login(): ", x);
        }
        JsonRequestContent reqContent = new JsonRequestContent(jsonInput);
        this.callMethod(METHOD_LOGIN, 1, reqContent, false, listener);
    }

    public void ChangePassword(String oldPassword, String newPassword, String confirmPassword, RequestCompletedListener listener) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("OldPassword", oldPassword);
            jsonInput.put("NewPassword", newPassword);
            jsonInput.put("ConfirmPassword", confirmPassword);
        } catch (Exception x) {
            CrystalLog.e(TAG, "ChangePassword(): ", x);
        }
        JsonRequestContent reqContent = new JsonRequestContent(jsonInput);
        this.callMethod(METHOD_CHANGE_PASSWORD, 1, reqContent, false, listener);
    }

    public void Version(RequestCompletedListener listener) {
        // Version and GetCompanies take no input, so they send an EmptyJson body instead of a
        // built JSONObject.
        JsonRequestContent reqContent = new JsonRequestContent(new EmptyJson());
        this.callMethod(METHOD_VERSION, 1, reqContent, false, listener);
    }

    public void GetCompanies(RequestCompletedListener listener) {
        JsonRequestContent reqContent = new JsonRequestContent(new EmptyJson());
        this.callMethod(METHOD_GET_COMPANIES, 1, reqContent, false, listener);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
