/*
 * Records a choice in a poll by calling UpdatePoll on the Polling service of the EIP module.
 * SendPollChiceToServer sends the poll's UUID and the chosen option, both as strings. It passes 1
 * and true to callMethod, and the outcome is reported to the listener.
 */
package crystal.mobile.wallet.eip.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPollChoiceWebService extends ModuleWebService
{
	private static final String SERVICE_NAME = "Polling";
	private static final String MODULE_NAME = "EIP";

	public static final String METHOD_SYNC_UPDATE_POLL = "UpdatePoll";


	public SendPollChoiceWebService(Context context)
	{
		super(context, LoginService.getInstance());
	}

	public SendPollChoiceWebService(Context context, LoginService loginService)
	{
		super(context, loginService);
	}

	public void SendPollChiceToServer(UUID pollId, int choiceIndex, RequestCompletedListener listener)
	{
		JSONObject jObject = new JSONObject();
		try
		{
			// A null pollId throws NullPointerException from toString; the JSONException handler
			// does not catch it, so it reaches the caller before any request is made.
			jObject.put("PollId", pollId.toString());
			// The index is sent as text, so 2 becomes "2"; it is not checked against the poll's
			// options here.
			jObject.put("Option", Integer.toString(choiceIndex));
		}catch (JSONException e)
		{
			e.printStackTrace();
		}

		JsonRequestContent content = new JsonRequestContent(jObject);

		this.callMethod(METHOD_SYNC_UPDATE_POLL, 1, content, true, listener);
		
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
