/*
 * Base for web service clients. A subclass supplies the service name, and callMethod posts a
 * request to "serviceName/methodName" through a pooled HttpPostMethodCaller, using the stored
 * context and login service. The four-argument callMethod forwards with isMultiPart false, so
 * overriding the five-argument form changes both.
 */
package crystal.mobile.wallet.core.web;

import android.content.Context;

public abstract class BaseWebService
{
	private LoginService loginService;
	private Context context;
	private BeanFactory beanFactory;

	public BaseWebService(Context c, BeanFactory beanFactory, LoginService loginService)
	{
		this.loginService = loginService;
		this.context = c;
		this.beanFactory = beanFactory;
	}
	
	/**
	 * Falls back to the shared BeanFactory singleton.
	 */
	public BaseWebService(Context c, LoginService loginService)
	{
		this(c, BeanFactory.getInstance(), loginService);	
	}
	
	public abstract String getServiceName();

	public MethodCaller.MethodCallerController callMethod(String methodName, int rid, IRequestContent requestContent, RequestCompletedListener requestCompletedListener)
	{
		return callMethod(methodName, rid, requestContent, false, requestCompletedListener);
	}

	public LoginService getLoginService()
	{
		return loginService;
	}

	/**
	 * run() is called before the controller is attached, and the returned controller wraps this
	 * caller. For example, service "Tasks" with method "Get" gives the path "Tasks/Get".
	 */
	public MethodCaller.MethodCallerController callMethod(String methodName, int rid, IRequestContent request, boolean isMultiPart, RequestCompletedListener cl)
	{
		HttpPostMethodCaller methodCaller = HttpPostMethodCaller.create(getContext(), request, cl, rid, isMultiPart, getServiceName() + "/" + methodName, loginService);

		methodCaller.run();

		methodCaller.setController(new MethodCaller.MethodCallerController(methodCaller));

		return methodCaller.getController();
	}

	public Context getContext()
	{
		return context;
	}
}
