/*
 * Turns an incoming message type into a handler and runs it. The static table maps each known type
 * string to a handler class, and several keys can share one class. handleMessage builds a new
 * handler for the type and parses the bundle's optional "data" string as JSON. It then passes the
 * type, the bundle and the parsed object, or null, to processFcm. An unknown type or a handler
 * that fails to build ends the call quietly.
 */
package crystal.mobile.wallet.fcm;

import android.content.Context;
import android.os.Bundle;

import crystal.mobile.wallet.core.util.ClassHelper;
import crystal.mobile.wallet.core.web.JsonParser;
import crystal.mobile.wallet.olms.fcm.OlmsFcmMessageHandler;
import crystal.mobile.wallet.timeattendance.fcm.DeletionApprovalFcmHandler;
import crystal.mobile.wallet.timeattendance.fcm.EventEntryApprovalFcmHandler;
import crystal.mobile.wallet.timeattendance.fcm.EventEntryUpdationFcmHandler;
import crystal.mobile.wallet.timeattendance.fcm.ExcessTimeApprovalFcmHandler;
import crystal.mobile.wallet.timeattendance.fcm.ExcessTimeUpdationFcmHandler;
import crystal.mobile.wallet.timeattendance.fcm.FieldPunchApprovalFcmHandler;
import crystal.mobile.wallet.timeattendance.fcm.FieldPunchDeletionFcmHandler;
import crystal.mobile.wallet.timeattendance.fcm.FieldPunchUpdationFcmHandler;
import crystal.mobile.wallet.timeattendance.fcm.MyAttendanceFcmHandler;
import crystal.mobile.wallet.timeattendance.fcm.RegularizationApprovalFcmHandler;
import crystal.mobile.wallet.timeattendance.fcm.RegularizationUpdationFcmHandler;
import crystal.mobile.wallet.timeattendance.fcm.SubAttendanceFcmHandler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class FCMUtil
{
	/**
	 * Keys are matched exactly and case-sensitively. Every olms.* key maps to
	 * OlmsFcmMessageHandler, and DeletionApprovalFcmHandler serves three deletion keys. The table
	 * is filled once in the static block and only read afterwards.
	 */
	private static HashMap<String, Class<? extends FcmMessageHandler>> _Handlers = new HashMap<String, Class<? extends FcmMessageHandler>>();
	
	static {
		_Handlers.put("olms.myleave", OlmsFcmMessageHandler.class);
		_Handlers.put("olms.subordinateleave", OlmsFcmMessageHandler.class);

		_Handlers.put("olms.mypermission", OlmsFcmMessageHandler.class);
		_Handlers.put("olms.subordinatepermission", OlmsFcmMessageHandler.class);

		_Handlers.put("olms.myonduty", OlmsFcmMessageHandler.class);
		_Handlers.put("olms.subordinateonduty", OlmsFcmMessageHandler.class);

		_Handlers.put("olms.myaggregate", OlmsFcmMessageHandler.class);
		_Handlers.put("olms.subordinateaggregate", OlmsFcmMessageHandler.class);

		_Handlers.put("olms.myregularization", OlmsFcmMessageHandler.class);
		_Handlers.put("olms.subregularization", OlmsFcmMessageHandler.class);

		_Handlers.put("olms.mytimegeoapproval", OlmsFcmMessageHandler.class);
		_Handlers.put("olms.subtimegeoapproval", OlmsFcmMessageHandler.class);

		_Handlers.put("TimeAttendance.EventEntryApproval", EventEntryApprovalFcmHandler.class);
		_Handlers.put("TimeAttendance.DeletionApprovalEntry", DeletionApprovalFcmHandler.class);
		_Handlers.put("TimeAttendance.EventEntryOrUpdation", EventEntryUpdationFcmHandler.class);
		_Handlers.put("TimeAttendance.SubAttendance", SubAttendanceFcmHandler.class);
		_Handlers.put("TimeAttendance.MyAttendance", MyAttendanceFcmHandler.class);
		_Handlers.put("TimeAttendance.FieldPunchApproval",FieldPunchApprovalFcmHandler.class);
		_Handlers.put("TimeAttendance.FieldPunchEntryOrUpdation", FieldPunchUpdationFcmHandler.class);
		_Handlers.put("TimeAttendance.FieldPunchDeletionApprovalEntry", FieldPunchDeletionFcmHandler.class);
		_Handlers.put("TimeAttendance.ExcessTimeApproval", ExcessTimeApprovalFcmHandler.class);
		_Handlers.put("TimeAttendance.ExcessTimeEntryOrUpdation", ExcessTimeUpdationFcmHandler.class);
		_Handlers.put("TimeAttendance.DeletionApprovalExcessTimeEntry", DeletionApprovalFcmHandler.class);
		_Handlers.put("TimeAttendance.RegularizationEntryApproval", RegularizationApprovalFcmHandler.class);
		_Handlers.put("TimeAttendance.DeletionApprovalRegularizationEntry", DeletionApprovalFcmHandler.class);
		_Handlers.put("TimeAttendance.RegularizationEntryOrUpdation", RegularizationUpdationFcmHandler.class);
	}
	
	/**
	 * Builds a new instance of the registered class on every call through ClassHelper.getObject,
	 * passing the context. Each reflection failure is printed and falls through to null.
	 */
	private static FcmMessageHandler getHandler(Context context, String type)
	{
		if(_Handlers.containsKey(type))
			try {
				return (FcmMessageHandler) ClassHelper.getObject(_Handlers.get(type), context);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		// Null here means the type is not registered or its handler could not be built.
		return null;
	}
	
	public static void handleMessage(Context context, String type, Bundle bundle)
	{
		FcmMessageHandler fcmHandler = getHandler(context, type);
		// When no handler is found, the call stops before the bundle is touched.
		if(fcmHandler==null)
			return;
		Object obj = null;
		// The bundle is read without a null check, so callers must pass a non-null bundle.
		if(bundle.containsKey("data"))
		{
			String data = bundle.getString("data");
			if(data!= null && data.length()>0)
				try {
					// A parse IOException is swallowed. The handler then gets a null parsedObject,
					// just as when "data" is absent or empty.
					obj = new JsonParser().getObject(data);
				} catch (IOException e) {}
		}
		// The handler also gets the untouched bundle, so the raw "data" string is still there next
		// to the parsed form.
		fcmHandler.processFcm(type, bundle, obj);
	}
}
