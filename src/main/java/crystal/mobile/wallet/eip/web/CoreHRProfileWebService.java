/*
 * Builds JSON request bodies for associate-profile calls and hands each one to the inherited
 * callMethod along with a method name. The CoreHR module name and the ApiAssociateProfile service
 * name come from getModuleName and getServiceName. getMyProfile and getAssociateProfile call the
 * same remote method and differ only in the body: an empty object versus id, Manager and
 * AssociateCode. getFilteredAssociateProfile sends a filter text with Start and Count values under
 * a separate method name. Every call passes 1 and true as callMethod's second and fourth
 * arguments, and results reach the caller only through the supplied listener.
 */
package crystal.mobile.wallet.eip.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreHRProfileWebService extends ModuleWebService
{
	public static final String SERVICE_NAME = "ApiAssociateProfile";
	public static final String METHOD_SYNC_FILTERED_ASSOCIATE_PROFILE = "GetProfileOfFilteredAssociates";
	public static final String METHOD_SYNC_ASSOCIATE_PROFILE = "AssociateProfile";
	public static final String MODULE_NAME = "CoreHR";

	/**
	 * Uses the LoginService returned by LoginService.getInstance(); the two-argument constructor
	 * below takes one from the caller instead.
	 */
	public CoreHRProfileWebService(Context context)
	{
		super(context, LoginService.getInstance());
	}

	public CoreHRProfileWebService(Context context, LoginService loginService)
	{
		super(context, loginService);
	}

	public void getMyProfile(RequestCompletedListener requestCompletedListener)
	{
		// The body carries no fields, unlike getAssociateProfile, which calls the same remote
		// method with id, Manager and AssociateCode.
		JSONObject jsonObject = new JSONObject();
		JsonRequestContent content = new JsonRequestContent(jsonObject);
		this.callMethod(METHOD_SYNC_ASSOCIATE_PROFILE, 1, content, true, requestCompletedListener);
	}

	public void getAssociateProfile(int reqMode, boolean getManager, String associateCode, RequestCompletedListener requestCompletedListener)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("id", reqMode);
			jsonObject.put("Manager", getManager);
			// With org.json, putting a null value removes the key rather than writing JSON null,
			// so a null associateCode leaves AssociateCode out of the body.
			jsonObject.put("AssociateCode", associateCode);

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		JsonRequestContent content = new JsonRequestContent(jsonObject);
		this.callMethod(METHOD_SYNC_ASSOCIATE_PROFILE, 1, content, true, requestCompletedListener);
	}

	public void getFilteredAssociateProfile(String filterParam, int start, int count, RequestCompletedListener requestCompletedListener)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("Filter", filterParam);
			// Start and Count are sent exactly as given, with no range check, so zero or negative
			// values reach the server unchanged.
			jsonObject.put("Start", start);
			jsonObject.put("Count", count);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		JsonRequestContent content = new JsonRequestContent(jsonObject);
		this.callMethod(METHOD_SYNC_FILTERED_ASSOCIATE_PROFILE, 1, content, true, requestCompletedListener);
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
