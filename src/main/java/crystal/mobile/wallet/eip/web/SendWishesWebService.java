/*
 * Sends a greeting for an employee through the SendWish method of the service and module that are
 * both named EIP. SendWish picks a subject and builds a nested model object with Subject,
 * EmployeeCode, Message and an empty To field. It wraps that model with the action id, the current
 * time and an action string, then calls callMethod with 1 and true. The five int constants choose
 * the default subject when the caller gives none.
 */
package crystal.mobile.wallet.eip.web;

import android.content.Context;

import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import java.util.Date;

import org.json.JSONObject;

public class SendWishesWebService extends ModuleWebService
{

	private static final String SERVICE_NAME = "EIP";
	private static final String MODULE_NAME = "EIP";

	public static final String METHOD_SYNC = "SendWish";

	/**
	 * Wish-type codes read by SendWish; a value outside 1 to 5 gets no default subject.
	 */
	public static final int BIRTHDAY_WISH_TYPE = 1;
	public static final int NEW_JOINEE_WISH_TYPE = 2;
	public static final int PROMOTION_WISH_TYPE = 3;
	public static final int SERVICE_ANNIVERSARY_WISH_TYPE = 4;
	public static final int WEDDING_ANNIVERSARY_WISH_TYPE = 5;

	public SendWishesWebService(Context context)
	{
		super(context, LoginService.getInstance());
	}

	public SendWishesWebService(Context context, LoginService loginService)
	{
		super(context, loginService);
	}

	public void SendWish(int wishType, String subject, String empcode, String message, int action, String actionParameter, RequestCompletedListener listener)
	{
		JSONObject jObject = new JSONObject();

		try
		{

			String sub = "";

			// At most one of these five tests can match, so the rest stay empty and joining them
			// gives the single matching subject. For example, wishType 3 with an empty subject
			// yields "Congrats for promotion", while an unknown type such as 9 yields "".
			String birthdayWishSubject = wishType == BIRTHDAY_WISH_TYPE ? "Birthday Wish" : "";
			String newJoineeWishSubject = wishType == NEW_JOINEE_WISH_TYPE ? "Welcome aboard" : "";
			String promotionWishSubject = wishType == PROMOTION_WISH_TYPE ? "Congrats for promotion" : "";
			String serviceAnniversarySubject = wishType == SERVICE_ANNIVERSARY_WISH_TYPE ? "Serivce anniversary wish" : "";
			String weddingAnniversarySubject = wishType == WEDDING_ANNIVERSARY_WISH_TYPE ? "Wedding anniversary wish" : "";

			// Fall back to the default subject for the wish type when none is given
			if (StringUtil.isNullOrEmpty(subject))
			{
				sub = birthdayWishSubject + newJoineeWishSubject + promotionWishSubject + serviceAnniversarySubject + weddingAnniversarySubject;
			} else
			{
				sub = subject;
			}

			JSONObject entityModel = new JSONObject();
			entityModel.put("Subject", sub);
			entityModel.put("EmployeeCode", empcode);
			entityModel.put("Message", message);
			entityModel.put("To", "");

			jObject.put("model", entityModel);
			jObject.put("id", action);
			// The date is the device's current time at the moment of the call, formatted with
			// ISO_FORMAT_TYPE_2 rather than the ISO_FORMAT used by the sync services.
			jObject.put("date", DateTimeHelper.ISO_FORMAT_TYPE_2.format(new Date()));
			// A null actionParameter is sent as an empty string, so the action key is always
			// present.
			if (actionParameter != null)
				jObject.put("action", actionParameter);
			else
				jObject.put("action", "");
		}
		catch (Exception e)
		{
			// Every exception is caught here, so a failure partway through leaves a partly filled
			// body, which is still sent below.
			e.printStackTrace();
		}

		JsonRequestContent content = new JsonRequestContent(jObject);

		this.callMethod(METHOD_SYNC, 1, content, true, listener);
	}

	@Override
	public String getServiceName()
	{
		return SERVICE_NAME;
	}

	@Override
	public String getModuleName()
	{
		return MODULE_NAME;
	}
}
