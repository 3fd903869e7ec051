/*
 * Sends sync requests for policies and for magazines to the FileApi service of the EIP module.
 * Both methods write the ISO_FORMAT text of the given Date into a SyncDate field. They pass the
 * wrapped body to callMethod with 1 and true and differ only in the method-name constant. Single
 * items are requested by id through EIPPolicyDownloadWebService and EIPMagazineDownloadWebService,
 * which call a View method instead.
 */
package crystal.mobile.wallet.eip.web;

import android.content.Context;

import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EIPFileApiWebService extends ModuleWebService
{
	private static final String SERVICE_NAME = "FileApi";
	private static final String MODULE_NAME = "EIP";

	public static final String METHOD_SYNC_POLICY = "SyncPolicies";
	public static final String METHOD_SYNC_MAGAZINES = "SyncMagazines";


	public EIPFileApiWebService(Context context)
	{
		super(context, LoginService.getInstance());
	}

	public EIPFileApiWebService(Context context, LoginService loginService)
	{
		super(context, loginService);
	}

	public void GetPolicy(Date syncDate, RequestCompletedListener listener)
	{
		JSONObject jObject = new JSONObject();
		try
		{
			// Only JSONException is caught, so anything else raised while formatting syncDate
			// reaches the caller and the request is not sent.
			jObject.put("SyncDate", DateTimeHelper.ISO_FORMAT.format(syncDate));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		JsonRequestContent content = new JsonRequestContent(jObject);

		// The download services in this package pass 0 as the second argument; these sync calls
		// pass 1.
		callMethod(METHOD_SYNC_POLICY, 1, content, true, listener);
	}

	public void GetMagazines(Date syncDate, RequestCompletedListener listener)
	{
		JSONObject jObject = new JSONObject();
		try
		{
			jObject.put("SyncDate", DateTimeHelper.ISO_FORMAT.format(syncDate));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		JsonRequestContent content = new JsonRequestContent(jObject);

		callMethod(METHOD_SYNC_MAGAZINES, 1, content, true, listener);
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
