/*
 * Talks to the OLMS ApiTimeLog service: it fetches time logs for the user, a subordinate or a
 * given employee, reads virtual-punch settings, and submits geo punches either directly or for
 * approval. Before a punch is sent, resolveData fills in address fields by reverse geocoding when
 * the payload has none. A SubmitTime shifted to the payload's time-zone offset is then added.
 * After a direct punch succeeds, the returned time log is stored in the local wallet database, the
 * matching queued virtual punch is marked synced, and an aggregate-data sync is started; only then
 * does the caller's listener hear success.
 */
package crystal.mobile.wallet.olms.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.util.Log;

import crystal.mobile.wallet.beans.ApiMenuModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.MapHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;
import crystal.mobile.wallet.core.web.RequestCompletedListener;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.olms.beans.ApiMyTimeLog;
import crystal.mobile.wallet.olms.beans.ApiTimeLog;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.services.TimeLogService;
import crystal.mobile.wallet.virtualpunch.VirtualPunch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OLMSApiTimeLogWebService extends ModuleWebService {

	public static final String METHOD_INSERT_GEO_PUNCH = "InsertGeoPunch";
	public static final String METHOD_VIRTUAL_PUNCH_SETTING = "ApiVirtualPunchSettings";
	public static final String METHOD_INSERT_GEOPUNCH_APPROVAL = "InsertGeoPunchForApproval";
	public static final String METHOD_SYNC_MY_GEOPUNCH_APPROVAL = "SyncMyTimeLogGeoApproval";
	public static final String METHOD_GEOPUNCH_APPROVAL_ACCEPT_REJECT = "GeoPunchApprove";
	public static final String METHOD_SYNC_MY_TIME_LOG_DATA = "SyncMyTimeLog";
	public static final String METHOD_SYNC_TIME_LOG_DATA = "SyncTimeLog";
	public static final String METHOD_SYNC_SUB_TIME_LOG_DATA = "SyncSubTimeLog";
	public static final String METHOD_SYNC_SUB_GEOPUNCH_APPROVAL = "SyncSubTimeLogApproval";

	public static final String MODULE_NAME = "OLMS";
	public static final String SERVICE_NAME = "ApiTimeLog";
	/**
	 * Milliseconds in a minute, used to turn TimeZone raw offsets, which are in milliseconds, into
	 * minutes.
	 */
	public static final int ONE_MINUTE = 60 * 1000;

	private ProgressDialog progressDialog;

	/**
	 * Held separately from the base class's context. The response wrappers and the menu table
	 * lookup use this field, while the database and sync work use getContext().
	 */
	Context context;

	public OLMSApiTimeLogWebService(Context context) {
		super(context, LoginService.getInstance());
		this.context = context;
	}

	public OLMSApiTimeLogWebService(Context context, LoginService loginService) {
		super(context, loginService);
		this.context = context;
	}

	/**
	 * A positive employeeId selects SyncSubTimeLog and adds EmployeeId as a number. Zero or a
	 * negative id selects SyncMyTimeLog with only the dates, so -1 fetches the user's own log.
	 */
	public void GetTimeLog(int employeeId, Date from, Date to, RequestCompletedListener listener) {

		JSONObject data = new JSONObject();
		try {
			data.put("FromDate", DateTimeHelper.ISO_FORMAT.format(from));
			data.put("ToDate", DateTimeHelper.ISO_FORMAT.format(to));

			if (employeeId > 0) {
				data.put("EmployeeId", employeeId);
				JsonRequestContent content = new JsonRequestContent(data);
				callMethod(METHOD_SYNC_SUB_TIME_LOG_DATA, 1, content, true, listener);
			} else {
				JsonRequestContent content = new JsonRequestContent(data);
				callMethod(METHOD_SYNC_MY_TIME_LOG_DATA, 1, content, true, listener);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always posts to SyncTimeLog with EmployeeId, even when the id is zero or negative.
	 */
	public void GetHRTimeLog(int employeeId, Date from, Date to, RequestCompletedListener listener) {

		JSONObject data = new JSONObject();
		try {
			data.put("FromDate", DateTimeHelper.ISO_FORMAT.format(from));
			data.put("ToDate", DateTimeHelper.ISO_FORMAT.format(to));
			data.put("EmployeeId", employeeId);

			JsonRequestContent content = new JsonRequestContent(data);
			callMethod(METHOD_SYNC_TIME_LOG_DATA, 1, content, true, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the punch payload. When its Address is null or empty, it reverse geocodes Latitude
	 * and Longitude and writes the first match's address line, locality, admin areas, postal code,
	 * country code and street into the object.
	 */
	public JSONObject resolveData(String data) {
		JSONObject json = new JSONObject();
		try {
			json = new JSONObject(data);
			String address = json.getString("Address");
			double latitude = json.getDouble("Latitude");
			double longitude = json.getDouble("Longitude");

			// Reverse-geocode only when the caller sent no address
			if (StringUtil.isNullOrEmpty(address)) {
				List<Address> addrs = MapHelper.getAddress(getContext(), latitude, longitude);
				if (addrs != null && addrs.size() > 0) {

					Address addr = addrs.get(0);

					// address
					String addrStr = MapHelper.getAddress(addr);
					// A blank formatted address leaves Address as it was, while the finer fields
					// below are still written.
					if (!StringUtil.isNullOrEmpty(addrStr)) {
						json.put("Address", addrStr);
					}

					json.put("SubLocality", addr.getSubLocality());

					json.put("Locality", addr.getLocality());

					json.put("SubAdminArea", addr.getSubAdminArea());
					// admin area (state)
					json.put("AdminArea", addr.getAdminArea());
					json.put("PostalCode", addr.getPostalCode());

					json.put("Country", addr.getCountryCode());

					json.put("Route", addr.getThoroughfare());
				}
			}

		} catch (Exception e) {
			// Any failure is logged and the object built so far is returned. This includes a
			// payload that is not JSON or lacks Address, Latitude or Longitude. The result is an
			// empty object if parsing failed, otherwise the parsed payload without geocoded
			// fields.
			CrystalLog.e("resolveData: ", " MapHelper.getAddress", e);
		}

		return json;
	}

	/**
	 * Submits a punch to InsertGeoPunch with body format 0. The listener gets status 200 once the
	 * local bookkeeping ends, whether or not that bookkeeping succeeds, or the server's status and
	 * error text on failure.
	 */
	public void InsertGeoPunch(final String data, final RequestCompletedListener listener) {
		JSONObject json = new JSONObject();

		try {
			json = resolveData(data);
			Calendar c = Calendar.getInstance();
			TimeZone tz = c.getTimeZone();
			int tmpTimeZone = 330;// default timezone of mumbai
			if (json.has("TimeZone")) {
				tmpTimeZone = json.getInt("TimeZone");
			}
			c.setTime(new Date());
			// Shifts the current time by (target offset − device raw offset) minutes, where the
			// target is the payload's TimeZone or else 330. A device at UTC+1 (raw 60) with
			// TimeZone 330 gets +270 minutes; a device whose raw offset is already 330 gets no
			// shift. The raw offset leaves out daylight saving.
			int min = (tz.getRawOffset() / ONE_MINUTE);
			c.add(Calendar.MINUTE, -1 * min + tmpTimeZone);

			Date d = c.getTime();

			Log.d("KP Punch: ", "SubmitTime Raw: " + d.toString());
			Log.d("KP Punch: ", "SubmitTime: " + DateTimeHelper.ISO_FORMAT_TYPE_2.format(d));
			Log.d("KP Punch: ", "SubmitTime Timezone: " + (tz.getRawOffset() / ONE_MINUTE));

			json.put("SubmitTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(d));
		} catch (Exception ex) {
			// If anything here throws, the punch is still sent, carrying whatever resolveData
			// returned and possibly no SubmitTime.
			CrystalLog.e("GeoPunch-SubmitTime", ex.getMessage());
		}

		final String inOut = json.optString("InOut");
		final String EntryMethod = json.optString("EntryMethod");
		// optString gives an empty string when a key is absent, so a payload without _RequestId
		// queries virtual punches with an empty string.
		final String requestId = json.optString("_RequestId");

		JsonRequestContent content = new JsonRequestContent(json);
		callMethod(METHOD_INSERT_GEO_PUNCH, 0, content, true, new RequestCompletedListenerWrapper(context, new RequestListener<ApiTimeLog>() {

			@Override
			public void onSuccess(String response, ApiTimeLog apiTimeLog) {

				DataSetHelper<WalletDatabase> dataSetHelper = null;
				SQLiteDatabase db = null;
				try {
					dataSetHelper = WalletDatabase.getHelper(OLMSApiTimeLogWebService.this.getContext());
					// The writable database is opened here and closed, together with its helper,
					// in the finally block, so every exit path releases it.
					db = dataSetHelper.getWritableDatabase();
					ApiMyTimeLog timeLog = null;
					TimeLogService mService = null;

					if (apiTimeLog != null) {

						timeLog = new ApiMyTimeLog(apiTimeLog);
					}
					TableHelper<ApiMyTimeLog> tableHelper = dataSetHelper.getTableHelper(ApiMyTimeLog.class);
					TableHelper<VirtualPunch> virtualPunchTableHelper = dataSetHelper.getTableHelper(VirtualPunch.class);
					// The queued virtual punch is matched on the payload's _RequestId, and only an
					// unsynced one is updated. It takes the server's in/out time and its date part
					// when the response carried a time log.
					VirtualPunch virtualPunch = virtualPunchTableHelper.getItem(db, "RequestId = ?", new String[] { requestId }, null);

					if (virtualPunch != null && !virtualPunch.isSynced()) {
						if (timeLog != null) {
							virtualPunch.setPunchDateTime(timeLog.getInOutDateTime());
							virtualPunch.setPunchDate(DateTimeHelper.getDatePart(timeLog.getInOutDateTime()));
						}

						// It is marked synced even when the response had no time log, in which
						// case it keeps its local times.
						virtualPunch.setSynced(true);
						virtualPunchTableHelper.update(db, virtualPunch);
					}
					if (timeLog != null) {

						mService = new TimeLogService(OLMSApiTimeLogWebService.this.getContext());
						mService.insertGeoPunch(tableHelper, db, timeLog);

						// Aggregates are refreshed only when a time log was stored; this starts a
						// manual sync with the application context.
						syncMyAggregateDataNow(OLMSApiTimeLogWebService.this.getContext().getApplicationContext());

						inOut.equalsIgnoreCase("I");
						DateTimeHelper.HH_MM_12_HOURS.format(timeLog.getInOutDateTime()).toUpperCase();
						EntryMethod.equals("V");

						DataSetHelper<WalletDatabase> mAppDb = WalletDatabase.getHelper(context);
						TableHelper<ApiMenuModel> menuHelper = mAppDb.getTableHelper(ApiMenuModel.class);
						List<ApiMenuModel> appIcons = menuHelper.getList(null, null, null, null);

						UUID crystalCatalogGroupId = UUID.fromString("571a838a-10cc-453a-82f7-7dfe10ae1def");
						if (appIcons != null) {
							for (ApiMenuModel model : appIcons) {
								if (model.getId().equals(crystalCatalogGroupId)) {
									break;
								}
							}
						}
					}
				} catch (Exception ex) {
					Log.e("InsertGeoPunch Response", "Error", ex);
				} finally {
					if (db != null) {
						db.close();
					}
					if (dataSetHelper != null) {
						dataSetHelper.close();
					}
				}
				// Reached after the finally block, so a local database error still reports success
				// to the caller.
				listener.onRequestCompleted(0, 200, null, new Header[0]);
			}

			@Override
			public void onError(String errorString, int statusCode) {
				// On failure nothing is written locally, so an unsynced virtual punch stays
				// unsynced.
				listener.onRequestCompleted(0, statusCode, errorString, new Header[0]);
				CrystalLog.e("InsertGeoPunch Response", "Failed To Sync Punch: " + errorString);
			}
		}));
	}

	/**
	 * Runs a one-task manual sync built from AggregateDataService's own-data sync helper. Its
	 * callbacks are empty, so the outcome is not reported anywhere.
	 */
	protected void syncMyAggregateDataNow(Context appContext) {
		ManualSync ms = new ManualSync(appContext) {

			@Override
			protected void syncFailed() {

			}

			@Override
			protected void syncCompleted() {

			}
		};

		List<SyncTask> task = new ArrayList<SyncTask>();
		AggregateDataService aggrSyncService = new AggregateDataService(appContext);
		SyncTask mySyncTask = aggrSyncService.getMySyncHelper().getSyncTask(appContext, ms, false);
		task.add(mySyncTask);
		ms.start(task);
	}

	/**
	 * Posts an empty JSON object to ApiVirtualPunchSettings with body format 1.
	 */
	public void GetVirtualPunchSetting(RequestCompletedListener listener) {
		JSONObject data = new JSONObject();
		JsonRequestContent content = new JsonRequestContent(data);
		callMethod(METHOD_VIRTUAL_PUNCH_SETTING, 1, content, true, listener);
	}

	/**
	 * Uses the same payload preparation and SubmitTime shift as InsertGeoPunch, but posts to
	 * InsertGeoPunchForApproval and writes nothing to the local database. Success maps to status
	 * 200, and errors pass through with their status and text.
	 */
	public void InsertGeoPunchForApproval(String data, final RequestCompletedListener listener) {
		JSONObject json = new JSONObject();

		try {
			json = resolveData(data);
			Calendar c = Calendar.getInstance();
			TimeZone tz = c.getTimeZone();
			int tmpTimeZone = 330;// default timezone of mumbai
			if (json.has("TimeZone")) {
				tmpTimeZone = json.getInt("TimeZone");
			}
			c.setTime(new Date());
			int min = (tz.getRawOffset() / ONE_MINUTE);
			c.add(Calendar.MINUTE, -1 * min + tmpTimeZone);

			Date d = c.getTime();

			json.put("SubmitTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(d));

		} catch (Exception ex) {
			CrystalLog.e("GeoPunchApproval-SubmitTime", ex.getMessage());
		}

		final String inOut = json.optString("InOut");
		final String EntryMethod = json.optString("EntryMethod");
		final String requestId = json.optString("_RequestId");

		JsonRequestContent content = new JsonRequestContent(json);
		callMethod(METHOD_INSERT_GEOPUNCH_APPROVAL, 0, content, true, new RequestCompletedListenerWrapper(context, new RequestListener<Object>() {

			@Override
			public void onSuccess(String response, Object obj) {
				listener.onRequestCompleted(0, 200, null, new Header[0]);
			}

			@Override
			public void onError(String errorString, int statusCode) {
				listener.onRequestCompleted(0, statusCode, errorString, new Header[0]);
			}
		}));
	}

	private void showProgress(String message) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(context, null, message, true, true);
		progressDialog.setCancelable(false);
	}

	void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Report OLMS and ApiTimeLog as the module and service names.
	 */
	@Override
	public String getModuleName() {
		return MODULE_NAME;
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

}
