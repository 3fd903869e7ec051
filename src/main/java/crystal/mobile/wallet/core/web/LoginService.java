/*
 * Abstract source of session cookies, base URL and user code for web requests. One instance is
 * registered through setInstance, and getInstance returns null until then. MethodCaller calls
 * autoLogin when a session is missing and treats false as failure.
 */
package crystal.mobile.wallet.core.web;

import android.content.Context;

import java.util.Map;

public abstract class LoginService {

    //#region Singleton Pattern

    private static LoginService ourInstance = null;

    protected LoginService(Context _context){
        context = _context;
    }

    public static void setInstance(LoginService service) {
        LoginService.ourInstance = service;
    }

    public static LoginService getInstance() {
        if(ourInstance!=null)
            return ourInstance;

        return null;
    }

    //#endregion

    private Context context;
    public Context getContext() {
        return context;
    }
    public abstract boolean autoLogin(LoginListener listener);
    public abstract Map<String,String> getSessionInfo();
    public abstract String getBaseURL();
    public abstract String getUserCode();

    public abstract void setUserCode(String usercode);
    public abstract void setBaseUrl(String baseUrl);
}
