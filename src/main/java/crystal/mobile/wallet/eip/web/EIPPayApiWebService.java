/*
 * Supplies the PayApi service name and EIP module name and publishes the SyncDetails method name
 * as a constant. No method in this class sends a request, and METHOD_SYNC_PAY_DETAILS is not
 * referenced inside it.
 */
package crystal.mobile.wallet.eip.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;

public class EIPPayApiWebService extends ModuleWebService
{
	private static final String SERVICE_NAME = "PayApi";
	private static final String MODULE_NAME = "EIP";

	public static final String METHOD_SYNC_PAY_DETAILS = "SyncDetails";


	public EIPPayApiWebService(Context context)
	{
		super(context, LoginService.getInstance());
	}

	public EIPPayApiWebService(Context context, LoginService loginService)
	{
		super(context, loginService);
	}

	@Override
	public String getModuleName()
	{
		return MODULE_NAME;
	}

	@Override
	public String getServiceName()
	{
		return SERVICE_NAME;
	}
}
