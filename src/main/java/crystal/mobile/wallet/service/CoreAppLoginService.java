/*
 * Manages the app's login session on top of LoginService. Credentials, the company and user ids,
 * and two flags are kept in preferences, while session cookies live only in the in-memory
 * SessionInfo map. doLogin and doReLogin send requests through AccountWebService, sort the
 * asynchronous reply in a fixed order, save state, and then call the LoginListener. autoLogin
 * replays doLogin from the stored values. A failed automatic login sets the required-login flag,
 * so later automatic attempts stop before sending any request until a successful login clears it.
 */
package crystal.mobile.wallet.service;

import android.content.Context;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.CompanyItemModel;
import crystal.mobile.wallet.beans.UserDetails;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.ErrorJsonModel;
import crystal.mobile.wallet.core.beans.FailedLoginModel;
import crystal.mobile.wallet.core.beans.SuccessJsonDataModel;
import crystal.mobile.wallet.core.beans.SuccessJsonModel;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.EncryptionUtil;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.web.LoginListener;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.core.web.WebService;
import crystal.mobile.wallet.ui.HelperUtils;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.web.AccountWebService;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CoreAppLoginService extends LoginService {

    public static final String USERNAME = "Username";
    public static final String PASSWORD = "Password";
    public static final String USER_ID = "UserId";
    public static final String DISPLAY_NAME = "DisplayName";
    public static final String COMPANY_ID = "CompanyId";
    public static final String COMPANY_NAME = "CompanyInfo";
    public static final String DYNAMIC_FEATURE_ADDED = "Dynamic_feature";
    public static final String BASE_URL = "BaseUrl";
    /**
     * Loaded from the BASE_URL preference at construction and kept in step with that preference by
     * setBaseUrl.
     */
    private String BaseUrl;
    /**
     * Stays null until a login or password change succeeds in this instance. Each success replaces
     * the whole map with the cookies from that response.
     */
    private Map<String,String> SessionInfo;
    private AccountWebService service;

    public CoreAppLoginService(Context context) {
        super(context);
        BaseUrl = PreferenceHelper.getPreference(context, BASE_URL);
        service = new AccountWebService(context, this);
    }

    @Override
    public Map<String,String> getSessionInfo()
    {
        return SessionInfo;
    }
    /**
     * Casts the shared LoginService instance, so it throws ClassCastException if that instance is
     * some other subclass.
     */
    public static CoreAppLoginService getSingleton() {
        return (CoreAppLoginService) LoginService.getInstance();
    }

    @Override
    public boolean autoLogin(final LoginListener listener) {

        // With no stored user id there is nothing to replay.
        if (!isLoggedIn()) {
            return false;
        }

        // A missing company id is unboxed to int when passed to doLogin and throws, as does a
        // failed password decrypt. Both cases end up here and return false.
        try {
            final Integer companyId = getCompanyId();
            final String userName = getUsername();
            final String password = getPassword();
            return doLogin(companyId, userName, password, true, listener);
        } catch (Exception ex) {
            CrystalLog.e("LoginFailed", "Error", ex);
            return false;
        }
    }

    @Override
    public String getBaseURL() {
        return BaseUrl;
    }

    @Override
    public void setBaseUrl(String baseURL) {
        BaseUrl = baseURL;
        saveBaseUrl();
    }

    public void saveBaseUrl() {
        PreferenceHelper.setPreference(getContext(), BASE_URL, getBaseURL());
    }
    public boolean hasBaseUrl() {
        return !StringUtil.isNullOrWhitespace(PreferenceHelper.getPreference(getContext(), BASE_URL));
    }
    public void getVersion( final RequestListener<Object> listener )
    {
        service.Version(new RequestCompletedListenerWrapper<Object>(getContext(), listener));
    }

    public void getCompanies( final RequestListener<List<CompanyItemModel>> listener )
    {
        service.GetCompanies(new RequestCompletedListenerWrapper<List<CompanyItemModel>>(getContext(), listener));
    }
    /**
     * Returns true once the request is sent, and false only when an automatic login is blocked.
     * The outcome arrives later through the listener. The device IMEI, app version name and code,
     * and package name are sent along with the credentials.
     */
    public boolean doLogin(final int companyId, final String UserName, final String Password, final boolean autologin,
                           final LoginListener listener) {


        final String imei = HelperUtils.getPhoneIMEI(getContext());
        final String version = Helper.getVersionName(getContext());
        final int versionCode = Helper.getVersionCode(getContext());
        final String packageName = Helper.getPackageName(getContext());

        // Once an automatic login has been rejected, this flag stops further automatic attempts
        // without contacting the server. A manual login (autologin false) still proceeds.
        if (autologin && isRequiredLogin())
            return false;

        service.Login(companyId, UserName, Password, packageName, version, versionCode, imei, autologin,
                new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int requestCode, int statusCode,
                                           Object response, Header[] headers) {
                // The checks run in this order, and the first match ends the callback: bad status,
                // server error model, rejected credentials, unexpected type, then success.
                if (statusCode != 200) {
                    listener.onLoginFailed(getErrorMessage(statusCode));
                    return;
                }

                if (response instanceof ErrorJsonModel) {
                    final ErrorJsonModel temp = (ErrorJsonModel) response;
                    listener.onLoginFailed(temp.getMessage());
                    return;
                }

                if (response instanceof FailedLoginModel) {
                    // Only automatic logins set the flag. A rejected manual login leaves it as it
                    // was, so a mistyped password on the login screen does not block later
                    // automatic logins.
                    if (autologin)
                        setRequiredLogin(true);

                    final FailedLoginModel temp = (FailedLoginModel) response;
                    listener.onLoginFailed(temp.getError());
                    return;
                }

                if (!(response instanceof SuccessJsonDataModel)) {
                    listener.onLoginFailed(getContext().getString(
                            R.string.UnableToProcessRequest));
                    return;
                }

                SuccessJsonDataModel temp = (SuccessJsonDataModel) response;
                try {
                    // The flag is cleared before saving. If saving then throws, the user sees a
                    // failure, but automatic login is no longer blocked.
                    setRequiredLogin(false);
                    UserDetails userDetails = (UserDetails) temp.getData();
                    SaveLoginInfo(UserName, Password, userDetails, headers);
                    // An expired password still counts as a completed login. The flag is stored,
                    // and the listener gets the password_expired text instead of an empty message.
                    if (userDetails.isPasswordExpired()) {
                        setPasswordExpired(true);
                        listener.onLoginComplete(getContext().getString(R.string.password_expired), UserName);
                    } else {
                        setPasswordExpired(false);
                        listener.onLoginComplete("", UserName);
                    }

                } catch (Exception ex) {
                    listener.onLoginFailed(getContext().getString(
                            R.string.UnableToProcessRequest));
                }
            }
        });

        return true;
    }

    /**
     * Sends a password change. On success it clears the required-login and expired flags, stores
     * the new password and replaces the session cookies; the username and ids are not touched. The
     * listener receives the server's message and a null user name. Success here means a
     * SuccessJsonModel, not the SuccessJsonDataModel that doLogin expects.
     */
    public boolean doReLogin(final String oldPassword, final String newPassword, final String confirmPassword,
                             final Boolean autologin, final LoginListener listener) {
        service.ChangePassword(oldPassword, newPassword, confirmPassword,
                new RequestCompletedListener() {
                    @Override
                    public void onRequestCompleted(int requestCode, int statusCode,
                                                   Object response, Header[] headers) {
                        if (statusCode != 200) {
                            listener.onLoginFailed(getErrorMessage(statusCode));
                            return;
                        }

                        if (response instanceof ErrorJsonModel) {
                            final ErrorJsonModel temp = (ErrorJsonModel) response;
                            listener.onLoginFailed(temp.getMessage());
                            return;
                        }

                        if (response instanceof FailedLoginModel) {
                            final FailedLoginModel temp = (FailedLoginModel) response;
                            listener.onLoginFailed(temp.getError());
                            return;
                        }

                        if (!(response instanceof SuccessJsonModel)) {
                            listener.onLoginFailed(getContext().getString(
                                    R.string.UnableToProcessRequest));
                            return;
                        }

                        SuccessJsonModel temp = (SuccessJsonModel) response;
                        final String message = temp.getMessage();
                        try {
                            setRequiredLogin(false);
                            SaveReLoginInfo(newPassword, headers);
                            setPasswordExpired(false);
                            listener.onLoginComplete(message, null);
                        } catch (Exception ex) {
                            listener.onLoginFailed(getContext().getString(
                                    R.string.UnableToProcessRequest));
                        }
                    }
                });

        return true;
    }

    /**
     * Collects every cookie from every Set-Cookie header, with the header name matched
     * case-insensitively, and a cookie name seen twice keeps the later value. A null company or
     * user id in userDetails throws on intValue, which doLogin reports as UnableToProcessRequest;
     * by that point SessionInfo has already been replaced.
     */
    private void SaveLoginInfo(final String userName, final String password,
                               final UserDetails userDetails, final Header[] headers) throws Exception {

        HashMap<String,String > sessionInfo = new HashMap<String,String>();
        for (Header h : headers)
            if (h.getName().equalsIgnoreCase("Set-Cookie"))
                for (HttpCookie c : HttpCookie.parse(h.getValue()))
                    sessionInfo.put(c.getName(), c.getValue());
        SessionInfo = sessionInfo;
        PreferenceHelper.setPreference(getContext(), COMPANY_ID, userDetails.getCompanyId().intValue());
        PreferenceHelper.setPreference(getContext(), USERNAME, userName);
        // The password is stored encrypted, and getPassword reverses this with
        // EncryptionUtil.Decrypt.
        PreferenceHelper.setPreference(getContext(), PASSWORD,EncryptionUtil.Encrypt(password));
        PreferenceHelper.setPreference(getContext(), DISPLAY_NAME,userDetails.getDisplayName());
        PreferenceHelper.setPreference(getContext(), USER_ID, userDetails.getUserId().intValue());
    }

    /**
     * Uses the same cookie parsing as SaveLoginInfo, but updates only the password in preferences.
     */
    private void SaveReLoginInfo(final String password, final Header[] headers) throws Exception {
        HashMap<String,String > sessionInfo = new HashMap<String,String>();
        for (Header h : headers)
            if (h.getName().equalsIgnoreCase("Set-Cookie"))
                for (HttpCookie c : HttpCookie.parse(h.getValue()))
                    sessionInfo.put(c.getName(), c.getValue());
        SessionInfo = sessionInfo;
        PreferenceHelper.setPreference(getContext(), PASSWORD, EncryptionUtil.Encrypt(password));

    }

    private String getErrorMessage(int statusCode) {
        return WebService.getErrorMessage(getContext(), statusCode);
    }

    /**
     * Integer.MIN_VALUE means "not stored", so any other stored user id counts as logged in.
     */
    public boolean isLoggedIn() {
        return PreferenceHelper.getPreferenceInt(getContext(), USER_ID,
                Integer.MIN_VALUE) != Integer.MIN_VALUE;
    }

    /**
     * Uses the same sentinel as isLoggedIn and returns it to callers as null.
     */
    public Integer getUserId() {
        int userId = PreferenceHelper.getPreferenceInt(getContext(), USER_ID,
                Integer.MIN_VALUE);
        return userId == Integer.MIN_VALUE ? null : userId;
    }

    public Integer getCompanyId() {
        int companyId = PreferenceHelper.getPreferenceInt(getContext(),
                COMPANY_ID, Integer.MIN_VALUE);
        return companyId == Integer.MIN_VALUE ? null : companyId;
    }

    public String getUsername() {
        return PreferenceHelper.getPreference(getContext(), USERNAME);
    }

    /**
     * Returns null when nothing is stored. Otherwise it decrypts the stored value, and any
     * decryption exception reaches the caller.
     */
    public String getPassword() throws Exception{
        String password = PreferenceHelper.getPreference(getContext(), PASSWORD);
        if( password == null )
            return null;
        return EncryptionUtil.Decrypt(password);
    }

    public String getDisplayName() {
        return PreferenceHelper.getPreference(getContext(), DISPLAY_NAME);
    }
    /**
     * The preference key is the text of the password_expired string resource rather than a
     * constant, so it follows that resource's value. The default is false.
     */
    public boolean isPasswordExpired() {
        return PreferenceHelper.getPreferenceBoolean(getContext(), getContext().getString(R.string.password_expired), false);
    }

    public void setPasswordExpired(final boolean bPasswordExpired) {
        PreferenceHelper.setPreference(getContext(), getContext().getString(R.string.password_expired), bPasswordExpired);
    }

    /**
     * Keyed by the text of the login_required string resource, and false when never set. doLogin
     * reads it to block automatic logins.
     */
    public boolean isRequiredLogin(){
        return PreferenceHelper.getPreferenceBoolean(getContext(), getContext().getString(R.string.login_required), false);
    }

    public void setRequiredLogin(final boolean required){
        PreferenceHelper.setPreference(getContext(), getContext().getString(R.string.login_required), required);
    }

    /**
     * The user code is the stored username, and setUserCode writes the same USERNAME preference.
     */
    @Override
    public String getUserCode() {
        return getUsername();
    }

    @Override
    public void setUserCode(String userCode) {
        PreferenceHelper.setPreference(getContext(), USERNAME, userCode);

    }
}
