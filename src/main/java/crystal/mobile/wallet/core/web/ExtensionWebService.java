/*
 * A web service client whose calls go under an extension path: "Extensions/", then the extension
 * name, service name and method, joined by "/". The override sends both inherited callMethod
 * overloads there. A seven-argument overload takes the extension and service names per call
 * instead of the subclass's values.
 */
package crystal.mobile.wallet.core.web;

import android.content.Context;

public abstract class ExtensionWebService extends BaseWebService
{
	public ExtensionWebService(Context c, BeanFactory beanFactory, LoginService loginService)
	{
		super(c, beanFactory, loginService);
	}
	
	public ExtensionWebService(Context c, LoginService loginService)
	{
		super(c, loginService);	
	}
	
	public abstract String getExtensionName();
	
	@Override
	public MethodCaller.MethodCallerController callMethod(String methodName, int rid, IRequestContent request, boolean isMultiPart, RequestCompletedListener cl)
	{
		// For extension "Ext", service "Svc" and method "Do", the path is "Extensions/Ext/Svc/Do".
		// As in the base class, run() comes before the controller is attached.
		HttpPostMethodCaller methodCaller = HttpPostMethodCaller.create(getContext(), request, cl, rid, isMultiPart, "Extensions/" + getExtensionName() + "/" + getServiceName() + "/" + methodName, getLoginService());

		methodCaller.run();

		methodCaller.setController(new MethodCaller.MethodCallerController(methodCaller));

		return methodCaller.getController();
	}
	
	public MethodCaller.MethodCallerController callMethod(String extensionName, String serviceName, String methodName, int rid, IRequestContent request, boolean isMultiPart, RequestCompletedListener cl)
	{
		// Builds the path from the given arguments, ignoring getExtensionName and getServiceName.
		HttpPostMethodCaller methodCaller = HttpPostMethodCaller.create(getContext(), request, cl, rid, isMultiPart, "Extensions/" + extensionName + "/" + serviceName + "/" + methodName, getLoginService());

		methodCaller.run();

		methodCaller.setController(new MethodCaller.MethodCallerController(methodCaller));

		return methodCaller.getController();
	}
}
