/*
 * Holds one shared background thread with a Looper that runs WebServiceRunner tasks, along with
 * static helpers shared by request code. connect(Context) starts the thread on first use and
 * blocks until its Handler exists, and later calls can use connect() without a context. The class
 * also defines status codes, turns request objects into JSON text, reads default preferences by
 * type, and maps status codes to localized error messages.
 */
package crystal.mobile.wallet.core.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import crystal.mobile.wallet.core.R;
import crystal.mobile.wallet.core.log.CrystalLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Wrapper for all the Web Service call
 * 
 */
public class WebService extends Thread {
	
	/**
	 * Positive values are HTTP statuses; negative values are local failure codes used in place of
	 * an HTTP status.
	 */
	public static final int REQUEST_SUCCESSFUL = 200;
	public static final int REQUEST_CONNECTION_REFUSED = -1;
	public static final int REQUEST_NO_NETWORK = -2;
	public static final int REQUEST_HOST_NOT_AVAILABLE = -3;
	public static final int REQUEST_HTTP_RESPONSE_NULL = -4;
	public static final int REQUEST_HTTP_ERROR = -5;
	public static final int REQUEST_HTTP_UNKNOWN_HOST = -6;
	public static final int REQUEST_HTTP_LOGIN_FAILED = -7;
	public static final int REQUEST_HTTP_SERVER_ERROR = -8;
	public static final int REQUEST_FORBIDDEN = 403;
	
	public static final int REQUEST_CANCELLED = -9;
	
	public static final String USER_AGENT = "wallethrmobile";
	
	private static WebService webService;
	private Handler handler;
	private static Handler UIHandler = new Handler(Looper.getMainLooper());
	private static final String WEB_SERVICE = "WebService";
	
	private WebService(Context context) {
	}
	
	/**
	 * The context is passed to the constructor, which does not store it, and is only needed for
	 * the first call that creates the thread.
	 */
	public static WebService connect(Context context) {
		
		if(webService == null) {
			webService = new WebService(context);
			webService.start();
			// Wait until the thread has created its handler
			while(true) {
				if(webService.isAlive()) {
					if(webService.handler != null) {
						break;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					
				}
			}
		}
		return webService;
	}
	
	/**
	 * Throws until connect(Context) has created the instance once.
	 */
	public static WebService connect() {
		if(webService == null) {
			throw new IllegalStateException("Required Context at First Time");
		}
		return webService;
	}
	
	@Override
	public void run() {
		setName("WebServiceEngine");
		CrystalLog.v(WEB_SERVICE,"WebService Engine Started");
		Looper.prepare();
		CrystalLog.v(WEB_SERVICE,"WebService Engine Looper Prepared");
		handler = new Handler();
		CrystalLog.v(WEB_SERVICE,"WebService Engine Handler Created");
		CrystalLog.v(WEB_SERVICE,"WebService Engine Starting Loop");
		// If a posted task throws, the exception is logged and the loop restarts so the thread
		// keeps running.
		while(true) {
			try {
				Looper.loop();
			} catch (Exception e) {
				CrystalLog.e(WEB_SERVICE,"Looper crashed");
			}			
		}
	}
	
	/**
	 * Polls once a second until the thread is alive and its Handler is set, then queues the runner
	 * on the background looper.
	 */
	public void submit(WebServiceRunner runner) {
		while(true) {
			if(webService.isAlive()) {
				if(webService.handler != null) {
					break;
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}
		}
		handler.post(runner);
	}
	
	public static void runOnUIThread(Runnable runner) {
		UIHandler.post(runner);
	}
	
	/**
	 * Checks run in order: a JsonString's JSON text is parsed as an object and written back out,
	 * JsonWebObject and org.json values use toString, and everything else goes through
	 * JsonBuilder.
	 */
	public static String serializeWebServiceObject(Object data) throws JSONException {
		JsonBuilder builder = new JsonBuilder();
		
		if(data instanceof JsonString) {
			return new JSONObject(((JsonString)data).JSON).toString();
		}
		if(data instanceof JsonWebObject) {
			return data.toString();
		}
		
		if(data instanceof JSONObject || data instanceof JSONArray) {
			return data.toString();
		}
		
		return builder.toJson(data);
	}
	
	/**
	 * Missing keys return type defaults, for example 0 for Integer or Float, false for Boolean and
	 * null for String, and any other type returns null.
	 */
	public static Object getPreference(Context context, String key, Class<?> type) {
		
		SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(context);
	
		if(type.equals(String.class)) {
			return preferenceManager.getString(key, null);
		}
		
		if(type.equals(Integer.class)) {
			return preferenceManager.getInt(key, 0);
		}
		
		if(type.equals(Long.class)) {
			return preferenceManager.getLong(key, 0);
		}
		
		if(type.equals(Boolean.class)) {
			return preferenceManager.getBoolean(key, false);
		}
		
		if(type.equals(Float.class)) {
			return preferenceManager.getFloat(key, 0);
		}
		
		return null;
	}
	
	/**
	 * Several codes share one text: -8, -5 and any unlisted code such as 500 give
	 * REQUEST_HTTP_ERROR, while 404 reuses the host-not-available text.
	 */
	public static String getErrorMessage(Context context, int statusCode) {
		switch(statusCode) {
		case REQUEST_SUCCESSFUL: return context.getString(R.string.REQUEST_SUCCESSFUL);
		case REQUEST_CONNECTION_REFUSED: return context.getString(R.string.REQUEST_CONNECTION_REFUSED);
		case REQUEST_NO_NETWORK: return context.getString(R.string.REQUEST_NO_NETWORK);
		case REQUEST_HOST_NOT_AVAILABLE: return context.getString(R.string.REQUEST_HOST_NOT_AVAILABLE);
		case REQUEST_HTTP_RESPONSE_NULL: return context.getString(R.string.REQUEST_HTTP_RESPONSE_NULL);
		case REQUEST_HTTP_ERROR: return context.getString(R.string.REQUEST_HTTP_ERROR);
		case REQUEST_HTTP_UNKNOWN_HOST : return context.getString(R.string.REQUEST_HTTP_UNKNOWN_HOST);
		case REQUEST_HTTP_LOGIN_FAILED : return context.getString(R.string.REQUEST_HTTP_LOGIN_FAILED);
		case REQUEST_HTTP_SERVER_ERROR : return context.getString(R.string.REQUEST_HTTP_ERROR);
		case REQUEST_FORBIDDEN : return context.getString(R.string.REQUEST_FORBIDDEN);
		
		
		case 404: return context.getString(R.string.REQUEST_HOST_NOT_AVAILABLE);

			
		default : return context.getString(R.string.REQUEST_HTTP_ERROR);
		}
	}
}
