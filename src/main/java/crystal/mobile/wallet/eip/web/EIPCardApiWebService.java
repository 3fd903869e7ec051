/*
 * Sends incremental-sync requests to the CardApi service of the EIP module, with one public method
 * per card kind. Each method formats the given Date with DateTimeHelper.ISO_FORMAT into a SyncDate
 * field and wraps the object in JsonRequestContent. It then calls callMethod with the matching
 * method-name constant, 1 and true, and the reply goes to the listener. GetApiBirthday alone adds
 * a ToDate field. The new-joinee, promotion, service-anniversary and wedding-anniversary constants
 * have no sending method here and are only exposed to other code.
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

public class EIPCardApiWebService extends ModuleWebService
{
	private static final String SERVICE_NAME = "CardApi";
	private static final String MODULE_NAME = "EIP";

	/**
	 * Remote method names passed as callMethod's first argument; each of these four has exactly
	 * one Get method below.
	 */
	public static final String METHOD_SYNC_EVENT_TYPE = "SyncEvent";
	public static final String METHOD_SYNC_POLLING_TYPE = "SyncPolling";
	public static final String METHOD_SYNC_THOUGHT_TYPE = "SyncThoughts";
	public static final String METHOD_SYNC_ANNOUNCEMENT_TYPE = "SyncAnnouncement";

	/**
	 * Of this group, only SyncBirthday is sent by this class, from GetApiBirthday.
	 */
	public static final String METHOD_SYNC_NEW_JOINEE_TYPE = "SyncNewJoinees";
	public static final String METHOD_SYNC_BIRTHDAY_TYPE = "SyncBirthday";
	public static final String METHOD_SYNC_PROMOTION_TYPE = "SyncPromotion";
	public static final String METHOD_SYNC_SERVICE_ANNIVERSARY_TYPE = "SyncServiceAnniversary";
	public static final String METHOD_SYNC_WEDDING_ANNIVERSARY_TYPE = "SyncWeddingAnniversary";

	public EIPCardApiWebService(Context context)
	{
		super(context, LoginService.getInstance());
	}

	public EIPCardApiWebService(Context context, LoginService loginService)
	{
		super(context, loginService);
	}

	public void GetApiEvent(Date syncDate, RequestCompletedListener listener)
	{
		JSONObject jObject = new JSONObject();
		try
		{
			// The handler catches only JSONException, so any other exception raised while
			// formatting syncDate propagates to the caller and no request is made.
			jObject.put("SyncDate", DateTimeHelper.ISO_FORMAT.format(syncDate));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		JsonRequestContent content = new JsonRequestContent(jObject);

		// The same skeleton repeats in the methods below; each changes only the constant passed
		// here.
		this.callMethod(METHOD_SYNC_EVENT_TYPE, 1, content, true, listener);
	}

	public void GetApiPolling(Date syncDate, RequestCompletedListener listener)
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

		this.callMethod(METHOD_SYNC_POLLING_TYPE, 1, content, true, listener);
	}

	public void GetApiThoughts(Date syncDate, RequestCompletedListener listener)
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

		this.callMethod(METHOD_SYNC_THOUGHT_TYPE, 1, content, true, listener);
	}

	public void GetApiAnnouncement(Date syncDate, RequestCompletedListener listener)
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

		this.callMethod(METHOD_SYNC_ANNOUNCEMENT_TYPE, 1, content, true, listener);
	}

	public void GetApiBirthday(Date syncDate, Date toDate, RequestCompletedListener listener)
	{
		JSONObject jObject = new JSONObject();
		try
		{
			jObject.put("SyncDate", DateTimeHelper.ISO_FORMAT.format(syncDate));
			// ToDate is formatted with the same ISO_FORMAT as SyncDate; nothing here checks that
			// toDate comes after syncDate.
			jObject.put("ToDate", DateTimeHelper.ISO_FORMAT.format(toDate));

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		JsonRequestContent content = new JsonRequestContent(jObject);

		this.callMethod(METHOD_SYNC_BIRTHDAY_TYPE, 1, content, true, listener);
	}

	/**
	 * The module and service names are fixed constants, so every call made through this class goes
	 * to EIP and CardApi.
	 */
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
