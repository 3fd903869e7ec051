/*
 * Asks the Policy service of the EIP module for one policy through its View method. DownloadPolicy
 * converts its int id to text, for example 7 to "7", and sends it as the only field. It calls
 * callMethod with 0 and true, and the listener receives the reply.
 */
package crystal.mobile.wallet.eip.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONObject;

public class EIPPolicyDownloadWebService extends ModuleWebService
{
	private static final String SERVICE_NAME = "Policy";
	private static final String MODULE_NAME = "EIP";
	public static final String METHOD_DOWNLOAD_POLICY = "View";

	public EIPPolicyDownloadWebService(Context context)
	{
		super(context, LoginService.getInstance());
	}

	public EIPPolicyDownloadWebService(Context context, LoginService loginService)
	{
		super(context, loginService);
	}

	public void DownloadPolicy(int docId, RequestCompletedListener listener)
	{
		JSONObject jObject = new JSONObject();
		try
		{
			// Any exception here is ignored, so the request is sent even if id was not added.
			jObject.put("id", Integer.toString(docId));
		}
		catch (Exception e)
		{
		}
		JsonRequestContent content = new JsonRequestContent(jObject);

		callMethod(METHOD_DOWNLOAD_POLICY, 0, content, true, listener);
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
