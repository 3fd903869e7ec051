package crystal.mobile.wallet.core.web;

import android.content.Context;

/**
 * Web service template which use to call web method whose path is described as follows:
 * 
 * Modules/MyFirstModule/MyFirstService/MyFirstMethod
 * 
 * where `MyFirstModule` and `MyFirstService` is defined by getModuleName() and  
 * getServiceName() respectively. `MyFirstMethod` is the parameter of callMethod().
 * 
 */
public abstract class ModuleWebService extends BaseWebService {

    public ModuleWebService(Context context, BeanFactory factory, LoginService loginService) {
        super(context, factory, loginService);

    }

    public ModuleWebService(Context context, LoginService loginService) {
        super(context, loginService);

    }

    /**
     * Module name
     * @return to be used in the url
     */
    public abstract String getModuleName();

    /**
     * Call service method.
     * 
     * @param methodName  Method name which corresponding to the web api who will be called.
     * @param requestCode which represent the operation or event which are executing this method.
     * @param content request content to be posted
     * @param handleError passed to the method caller to control its error handling
     * @param requestListener notified when the request completes
     * @return controller of the started call
     */
    @Override
    public MethodCaller.MethodCallerController callMethod(String methodName, int requestCode,
            IRequestContent content, boolean handleError, RequestCompletedListener requestListener) {

        // Path is relative and built by plain concatenation, with nothing encoded or checked;
        // module "Pay", service "Card" and method "List" give "Modules/Pay/Card/List".
        String url = "Modules/" + getModuleName() + "/" + getServiceName() + "/" + methodName;

        HttpPostMethodCaller caller = HttpPostMethodCaller.create(getContext(), content,
                requestListener, requestCode, handleError, url, getLoginService());
        // The controller is attached only after run() returns, so the caller gets it only then.
        caller.run();
        caller.setController(new MethodCaller.MethodCallerController(caller));

        return caller.getController();
    }

    /**
     * Call a method of the specified module name and service name.
     */
    public MethodCaller.MethodCallerController callMethod(String moduleName, String serviceName,
            String methodName, int requestCode, IRequestContent content, boolean handleError,
            RequestCompletedListener requestListener) {
        // This overload ignores getModuleName() and getServiceName(), so one service object can
        // reach any module and service path.
        String url = "Modules/" + moduleName + "/" + serviceName + "/" + methodName;
        HttpPostMethodCaller caller = HttpPostMethodCaller.create(getContext(), content,
                requestListener, requestCode, handleError, url, getLoginService());
        caller.run();
        caller.setController(new MethodCaller.MethodCallerController(caller));
        return caller.getController();
    }
}
