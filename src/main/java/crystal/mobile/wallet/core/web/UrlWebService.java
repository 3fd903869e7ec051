/*
 * Sends POST requests to a full URL given by the caller instead of composing the path from module
 * and service names. Each call builds an HttpPostMethodCaller with the context and login service,
 * runs it, and returns a controller that wraps that caller.
 */
package crystal.mobile.wallet.core.web;

import android.content.Context;

public class UrlWebService extends BaseWebService {

    public UrlWebService(Context context, BeanFactory factory, LoginService loginService) {
        super(context, factory, loginService);
    }

    public UrlWebService(Context context, LoginService loginService) {
        super(context, loginService);
    }

    @Override
    public String getServiceName() {
        // Returns an empty name because the service name plays no part in the URL this class posts
        // to.
        return "";
    }

    @Override
    public MethodCaller.MethodCallerController callMethod(String url, int requestCode,
                                                IRequestContent content, boolean handleError,
                                                RequestCompletedListener requestListener) {

        HttpPostMethodCaller caller = HttpPostMethodCaller.create(getContext(), content,
                requestListener, requestCode, handleError, url, getLoginService());
        // run is invoked before the controller is attached, and the controller returned is the one
        // wrapping this same caller.
        caller.run();
        caller.setController(new MethodCaller.MethodCallerController(caller));

        return caller.getController();
    }

}
