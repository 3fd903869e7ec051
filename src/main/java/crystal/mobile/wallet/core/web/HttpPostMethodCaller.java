/*
 * A MethodCaller that builds HttpPostRequest objects for the POST path. Instances come from
 * create, which takes a pooled caller when one is available and otherwise builds a new one.
 */
package crystal.mobile.wallet.core.web;

import android.content.Context;

import crystal.mobile.wallet.core.util.ObjectPool;

public class HttpPostMethodCaller extends MethodCaller
{
	public HttpPostMethodCaller(Context c, IRequestContent request, RequestCompletedListener cl, int rid, boolean isMultiPart, String methodName, LoginService loginService)
	{
		super(c, request, cl, rid, isMultiPart, methodName, loginService);
	}

	@Override
	protected RequestBase createRequest(Context c, int rid, String url, IRequestContent request, RequestCompletedListener cl)
	{
		return new HttpPostRequest(c, rid, url, request, cl);
	}

	public static HttpPostMethodCaller create(Context c, IRequestContent request, RequestCompletedListener cl, int rid, boolean isMultiPart, String methodName, LoginService loginService)
	{
		// An empty pool returns null, so a new caller is built. Otherwise the pooled caller is
		// reset through reuse with the same arguments, so both paths give a caller set up
		// identically.
		HttpPostMethodCaller caller = ObjectPool.getPool(HttpPostMethodCaller.class).get();

		if (caller == null)
		{
			caller = new HttpPostMethodCaller(c, request, cl, rid, isMultiPart, methodName, loginService);
		}
		else
		{
			caller.reuse(c, request, cl, rid, isMultiPart, methodName, loginService);
		}

		return caller;
	}
}
