/*
 * Requests an announcement poster by document id through the View method of the Announcement
 * service in the EIP module. The body holds a single id field. DownloadAnnouncementPoster passes 0
 * as callMethod's second argument, whereas the sync services in this package pass 1.
 */
package crystal.mobile.wallet.eip.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONObject;

public class EIPAnnouncementDownloadWebService extends ModuleWebService
{
	private static final String SERVICE_NAME = "Announcement";
	private static final String MODULE_NAME = "EIP";
	public static final String METHOD_DOWNLOAD_POSTER = "View";

	public EIPAnnouncementDownloadWebService(Context context)
	{
		super(context, LoginService.getInstance());
	}

	public EIPAnnouncementDownloadWebService(Context context, LoginService loginService)
	{
		super(context, loginService);
	}

	public void DownloadAnnouncementPoster(String docId, RequestCompletedListener listener)
	{
		JSONObject jObject = new JSONObject();
		try
		{
			// The caller's string goes in unchanged; a null docId removes the key, and any
			// exception from put is ignored, so the request is sent either way.
			jObject.put("id", docId);
		}
		catch (Exception e)
		{
		}
		JsonRequestContent content = new JsonRequestContent(jObject);

		callMethod(METHOD_DOWNLOAD_POSTER, 0, content, true, listener);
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
