/*
 * Implements LoginService by forwarding each call to a WalletHRServiceClient, passing a 3000 ms
 * connection wait where the client takes one. Any exception becomes null, false, or a silent
 * return, so callers never see RemoteException.
 */
package crystal.mobile.wallet.core;

import android.content.Context;

import crystal.mobile.wallet.core.web.LoginListener;
import crystal.mobile.wallet.core.web.LoginService;

import java.util.Map;

public class WalletLoginService extends LoginService {

    private WalletHRServiceClient client;
    public WalletLoginService(Context context, WalletHRServiceClient client) {
        super(context);
        this.client = client;
    }

    @Override
    public Map<String, String> getSessionInfo() {
        try {
            // 3000 is a wait in milliseconds. If session info is already cached, the client
            // returns it without waiting or contacting the service.
            return client.getSessionInfo(3000);
        }
        catch(Exception e){
            return null;
        }
    }

    @Override
    public boolean autoLogin(final LoginListener listener) {
        try {
            return client.autoLogin(3000, listener);
        }
        catch(Exception e){
            return false;
        }
    }

    @Override
    public String getBaseURL() {
        try {
            return client.getBaseURL(3000);
        }
        catch(Exception e){
            return null;
        }
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        try {
            client.setBaseUrl(baseUrl);
        }
        catch(Exception e){
        }
    }

    @Override
    public void setUserCode(String userCode) {
        try {
            client.setUserCode(userCode);
        }
        catch(Exception e){
        }
    }
    @Override
    public String getUserCode() {
        try {
            return client.getUserCode();
        }
        catch(Exception e){
            return null;
        }
    }
}
