/*
 * Requests pay documents from the Pay service of the EIP module. DownloadPaySlip and
 * DownloadTaxSheet each send a body holding only the caller's id string, and differ only in the
 * method name, Payslip or TaxSheet. Both pass 0 and true to callMethod and report through the
 * listener.
 */
package crystal.mobile.wallet.eip.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;

import org.json.JSONObject;

public class EIPPayDownloadService extends ModuleWebService
{
	private static final String SERVICE_NAME = "Pay";
	private static final String MODULE_NAME = "EIP";
	public static final String METHOD_DOWNLOAD_PAYSLIP = "Payslip";
	public static final String METHOD_DOWNLOAD_TAXSHEET = "TaxSheet";

	public EIPPayDownloadService(Context context)
	{
		super(context, LoginService.getInstance());
	}

	public EIPPayDownloadService(Context context, LoginService loginService)
	{
		super(context, loginService);
	}

	public void DownloadPaySlip(String docId, RequestCompletedListener listener)
	{
		JSONObject jObject = new JSONObject();
		try
		{
			// A null docId leaves the body empty, because org.json removes a key put with a null
			// value; any exception is ignored, so the request still goes out.
			jObject.put("id", docId);
		}
		catch (Exception e)
		{
		}
		JsonRequestContent content = new JsonRequestContent(jObject);

		callMethod(METHOD_DOWNLOAD_PAYSLIP, 0, content, true, listener);
	}

	public void DownloadTaxSheet(String docId, RequestCompletedListener listener)
	{
		JSONObject jObject = new JSONObject();
		try
		{
			jObject.put("id", docId);
		}
		catch (Exception e)
		{
		}
		JsonRequestContent content = new JsonRequestContent(jObject);

		callMethod(METHOD_DOWNLOAD_TAXSHEET, 0, content, true, listener);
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
