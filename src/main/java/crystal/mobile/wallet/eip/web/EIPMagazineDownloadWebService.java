/*
 * Asks the Magazine service of the EIP module for one magazine through its View method.
 * DownloadMagazine turns its int id into text and sends it as the only field. It passes 0 and true
 * to callMethod, and the listener receives the reply.
 */
package crystal.mobile.wallet.eip.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONObject;

public class EIPMagazineDownloadWebService extends ModuleWebService
{
	private static final String SERVICE_NAME = "Magazine";
	private static final String MODULE_NAME = "EIP";
	public static final String METHOD_DOWNLOAD_MAGAZINE = "View";

	public EIPMagazineDownloadWebService(Context context)
	{
		super(context, LoginService.getInstance());
	}

	public EIPMagazineDownloadWebService(Context context, LoginService loginService)
	{
		super(context, loginService);
	}

	public void DownloadMagazine(int docId, RequestCompletedListener listener)
	{
		JSONObject jObject = new JSONObject();
		try
		{
			// The int is sent as a JSON string, so 42 becomes "42", the same string form the
			// announcement and pay downloads send for id.
			jObject.put("id", Integer.toString(docId));
		}
		catch (Exception e)
		{
		}
		JsonRequestContent content = new JsonRequestContent(jObject);

		callMethod(METHOD_DOWNLOAD_MAGAZINE, 0, content, true, listener);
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
