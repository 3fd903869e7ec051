/*
 * Callback for the outcome of the automatic login that LoginService.autoLogin starts.
 */
package crystal.mobile.wallet.core.web;

public interface LoginListener {
    void onLoginComplete(String userCode, String baseURL);
    void onLoginFailed(String result);
}
