/*
 * Fetches a document belonging to an associate by calling OpenDocument on the AssociateMaster
 * service in the CoreHR module. getDocument sends AssociateCode and FileName together in one body.
 * Unlike the EIP download services in this package, it passes 1 rather than 0 as callMethod's
 * second argument. The listener receives the reply.
 */
package crystal.mobile.wallet.eip.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDocumentWebService extends ModuleWebService
{
	public static final String SERVICE_NAME = "AssociateMaster";
	public static final String METHOD_DOWNLOAD_DOCUMENT = "OpenDocument";
	public static final String MODULE_NAME = "CoreHR";

	public ProfileDocumentWebService(Context context)
	{
		super(context, LoginService.getInstance());
	}

	public ProfileDocumentWebService(Context context, LoginService loginService)
	{
		super(context, loginService);
	}

	public void getDocument( String associateCode, String fileName, RequestCompletedListener requestCompletedListener)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("AssociateCode", associateCode);
			// A null associateCode or fileName removes that key from the body instead of sending
			// JSON null.
			jsonObject.put("FileName", fileName);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		JsonRequestContent content = new JsonRequestContent(jsonObject);
		this.callMethod(METHOD_DOWNLOAD_DOCUMENT, 1, content, true, requestCompletedListener);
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
