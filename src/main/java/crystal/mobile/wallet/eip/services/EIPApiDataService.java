/*
 * Gives the app one entry point to data kept in the local WalletDatabase: announcements, thoughts,
 * events, employee occasions, polls, policies, magazines and pay details. Each kind has a
 * last-sync accessor backed by its SyncHelper and a TableHelper accessor, and most kinds also have
 * a query method. A query opens a data set, reads the rows that match today's timestamp, closes
 * both handles in finally, and yields an empty list on any exception. File methods first resolve a
 * target path under a named folder with getFileInFolder. They then return a cached file
 * synchronously, or call a download web service and copy the first returned file to that path
 * before notifying the listener. Policy and magazine listings either read the table alone or fetch
 * from the server and append the server's results to the stored rows.
 */
package crystal.mobile.wallet.eip.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.ToDateSyncHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.FileTypeHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.web.FileResponseList;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.eip.beans.cards.ApiAnnouncement;
import crystal.mobile.wallet.eip.beans.cards.ApiBirthdayEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiEvent;
import crystal.mobile.wallet.eip.beans.cards.ApiNewJoineesEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiPolling;
import crystal.mobile.wallet.eip.beans.cards.ApiPromotionEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiServiceAnniversaryEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiThoughts;
import crystal.mobile.wallet.eip.beans.cards.ApiWeddingAnniversaryEmployee;
import crystal.mobile.wallet.eip.beans.files.ApiMagazine;
import crystal.mobile.wallet.eip.beans.files.ApiPolicy;
import crystal.mobile.wallet.eip.beans.pay.ApiPayDetails;
import crystal.mobile.wallet.eip.web.EIPAnnouncementDownloadWebService;
import crystal.mobile.wallet.eip.web.EIPCardApiWebService;
import crystal.mobile.wallet.eip.web.EIPFileApiWebService;
import crystal.mobile.wallet.eip.web.EIPMagazineDownloadWebService;
import crystal.mobile.wallet.eip.web.EIPPayApiWebService;
import crystal.mobile.wallet.eip.web.EIPPayDownloadService;
import crystal.mobile.wallet.eip.web.EIPPolicyDownloadWebService;
import crystal.mobile.wallet.eip.web.ProfileDocumentWebService;
import crystal.mobile.wallet.eip.web.SendPollChoiceWebService;
import crystal.mobile.wallet.eip.web.SendWishesWebService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class EIPApiDataService {
	/**
	 * Tag passed to CrystalLog when a download method catches an exception.
	 */
	public static final String TAG = EIPApiDataService.class.getSimpleName();
	/**
	 * Context shared by every web service, sync helper and table helper this instance creates; it
	 * is also used to read the default shared preferences and string resources.
	 */
	private Context context;

	/**
	 * Only stores ctx; every helper and web service is created later, on demand.
	 */
	public EIPApiDataService(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Resolves name inside folder under the app's file root and throws IOException unless the
	 * file's canonical path lies below the folder's canonical path. For example, "a.pdf" in
	 * "Policies" passes, while "../x.pdf" resolves beside the folder and is rejected. The
	 * separator appended to the base stops a sibling such as "Policies2" from passing the prefix
	 * test. The download methods below catch this exception and only log it.
	 */
	private File getFileInFolder(String folder, String name) throws Exception {
		File base = FileTypeHelper.getFileInRoot(this.context, folder);
		File file = FileTypeHelper.getFileInRoot(this.context, folder + "/" + name);
		String basePath = base.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * This getter and the other web-service getters below build a new instance on every call; none
	 * is kept on this object.
	 */
	public EIPCardApiWebService getCardWebService() {
		return new EIPCardApiWebService(this.context);
	}

	public EIPFileApiWebService getFileWebService() {
		return new EIPFileApiWebService(this.context);
	}

	public EIPPayApiWebService getPayWebService() {
		return new EIPPayApiWebService(this.context);
	}

	public EIPMagazineDownloadWebService getMagazineDownloadWebService() {
		return new EIPMagazineDownloadWebService(this.context);
	}

	public EIPPayDownloadService getPayDownloadWebService() {
		return new EIPPayDownloadService(this.context);
	}

	public EIPPolicyDownloadWebService getPolicyDownloadWebService() {
		return new EIPPolicyDownloadWebService(this.context);
	}
	
	public SendWishesWebService getSendWishesWebService() {
		return new SendWishesWebService(this.context);
	}
	
	public SendPollChoiceWebService getSendPollChoiceWebService() {
		return new SendPollChoiceWebService(this.context);
	}

	public EIPAnnouncementDownloadWebService getAnnouncementDownloadWebService() {
		return new EIPAnnouncementDownloadWebService(this.context);
	}

	/**
	 * Reads the last sync time held by the announcement SyncHelper; the other *LastSync methods
	 * follow the same pattern for their own bean class.
	 */
	public Date getAnnouncementLastSync() {
		return getAnnouncementSyncHelper().getLastSync();
	}

	/**
	 * The helper is looked up through the static factory, keyed by the bean class, on each call.
	 */
	public SyncHelper<ApiAnnouncement> getAnnouncementSyncHelper() {
		return SyncHelper.getSyncHelper(this.context, ApiAnnouncement.class);
	}

	/**
	 * Returns the announcement table of WalletDatabase; within this class, callers of such table
	 * getters open and close their own SQLiteDatabase from it.
	 */
	public TableHelper<ApiAnnouncement> getAnnouncementDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class,
				ApiAnnouncement.class);
	}

	/**
	 * Returns announcements with active = 1 whose fromDate..toDate range contains today's
	 * timestamp. A failure while opening or reading gives an empty list instead of an exception.
	 */
	public List<ApiAnnouncement> getActiveAnnouncements() {
		DataSetHelper<WalletDatabase>  dataSet = null;
		SQLiteDatabase db = null;
		List<ApiAnnouncement> announcementList = new ArrayList<ApiAnnouncement>();
		// Computed once and bound as the same epoch-millisecond string to both placeholders, so
		// the range test uses one instant.
		long todayDate = DateTimeHelper.getTodayDate().getTime();
		try {
			dataSet = DataSetHelper.createDataSet(this.context,
					WalletDatabase.class);
			db = dataSet.getReadableDatabase();
			TableHelper<ApiAnnouncement> announcementTable = dataSet
					.getTableHelper(ApiAnnouncement.class);
			announcementList = announcementTable.getList(db, "fromDate <= ? AND toDate >= ? AND active = 1", new String[] {
					Long.toString(todayDate), Long.toString(todayDate) }, null, null);
		} catch (Exception e) {
			announcementList = new ArrayList<ApiAnnouncement>();
		}finally {
			// The database is closed before the data set that produced it; both are null-checked
			// because either assignment in try may not have happened.
			if (db != null) {
				db.close();
			}
			if (dataSet != null) {
				dataSet.close();
			}
		}
		return announcementList;
	}

	// Returns false when the poster is already stored locally, true otherwise.
	public boolean DownloadAnncouncementPoster(final ApiAnnouncement card,
                                                final RequestListener<File> listener) {
		// If resolving the path or starting the request throws, the error is only logged, the
		// listener is never called, and true is still returned.
		try {
			// The local path uses getFileName, while the server is asked for getSaveName, so the
			// two names can differ.
			final File file = getFileInFolder("Announcement", card.getFileName());
			// A cached file is reported to the listener synchronously, before this method returns.
			if (file.exists()) {
				listener.onSuccess("", file);
				return false;
			}

			EIPAnnouncementDownloadWebService webservice = getAnnouncementDownloadWebService();
			webservice.DownloadAnnouncementPoster(card.getSaveName(),
					new RequestCompletedListenerWrapper<FileResponseList>(context, new RequestListener<FileResponseList>() {
						@Override
						public void onSuccess(String message,
											  FileResponseList obj) {
							// Only the first file in the response is copied; the listener then
							// receives the target path, not the response file.
							Util.copyFile(obj.get(0), file);
							listener.onSuccess("", file);
						}

						@Override
						public void onError(String message, int errorCode) {
							// Server errors pass through unchanged, and nothing is written to
							// disk.
							listener.onError(message, errorCode);
						}
					}));
		} catch (Exception e) {
			CrystalLog.e(TAG, "Download Announcement poster Fail", e);
		}
		return true;
	}

	public Date getThoughtsLastSync() {
		return getThoughtsSyncHelper().getLastSync();
	}

	public SyncHelper<ApiThoughts> getThoughtsSyncHelper() {
		return SyncHelper.getSyncHelper(this.context, ApiThoughts.class);
	}

	public TableHelper<ApiThoughts> getApiThoughtsDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class,
				ApiThoughts.class);
	}

	/**
	 * Returns thoughts with Active = 1 whose PublishDate equals today's value exactly. A row whose
	 * PublishDate holds any other value does not match, even if it falls on the same day. Failures
	 * give an empty list.
	 */
	public List<ApiThoughts> getActiveThoughts() {
		DataSetHelper<WalletDatabase>  dataSet = null;
		SQLiteDatabase db = null;
		List<ApiThoughts> thoughtList = new ArrayList<ApiThoughts>();
		long todayDate = DateTimeHelper.getTodayDate().getTime();
		try {
			dataSet = DataSetHelper.createDataSet(this.context,
					WalletDatabase.class);
			db = dataSet.getReadableDatabase();
			TableHelper<ApiThoughts> thoughtsTable = dataSet
					.getTableHelper(ApiThoughts.class);
			thoughtList = thoughtsTable.getList(db,
					"Active = 1 and PublishDate = ? ", new String[] {
						Long.toString(todayDate) }, null, null);
		} catch (Exception e) {
			thoughtList = new ArrayList<ApiThoughts>();
		}finally {
			if (db != null) {
				db.close();
			}
			if (dataSet != null) {
				dataSet.close();
			}
		}
		return thoughtList;
	}

	public Date getEventLastSync() {
		return getEventSyncHelper().getLastSync();
	}

	public SyncHelper<ApiEvent> getEventSyncHelper() {
		return SyncHelper.getSyncHelper(this.context, ApiEvent.class);
	}

	public TableHelper<ApiEvent> getApiEventDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class,
				ApiEvent.class);
	}

	/**
	 * Same window rule as getActiveAnnouncements: active events whose fromDate..toDate range
	 * contains today's timestamp, or an empty list on failure.
	 */
	public List<ApiEvent> getActiveEvent() {
		DataSetHelper<WalletDatabase> dataSet = null;
		SQLiteDatabase db = null;
		List<ApiEvent> eventList = new ArrayList<ApiEvent>();
		long todayDate = DateTimeHelper.getTodayDate().getTime();
		try {
			dataSet = DataSetHelper.createDataSet(this.context,
					WalletDatabase.class);
			db = dataSet.getReadableDatabase();
			TableHelper<ApiEvent> eventTable = dataSet
					.getTableHelper(ApiEvent.class);
			eventList = eventTable.getList(db, "fromDate <= ? AND toDate >= ? AND active = 1", new String[] {
					 Long.toString(todayDate),  Long.toString(todayDate) }, null, null);
		} catch (Exception e) {
			eventList = new ArrayList<ApiEvent>();
		}finally {
			if (db != null) {
				db.close();
			}
			if (dataSet != null) {
				dataSet.close();
			}
		}
		return eventList;
	}

	public Date getBirthdayLastSync() {
		return getBirthdaySyncHelper().getLastSync();
	}

	/**
	 * The cast relies on SyncHelper.getSyncHelper returning a ToDateSyncHelper for this bean
	 * class; any other helper type raises ClassCastException here. The new-joinee, promotion,
	 * service and wedding anniversary helpers below rely on the same.
	 */
	public ToDateSyncHelper<ApiBirthdayEmployee> getBirthdaySyncHelper() {
		return (ToDateSyncHelper<ApiBirthdayEmployee>) SyncHelper.getSyncHelper(
				this.context, ApiBirthdayEmployee.class);
	}

	public TableHelper<ApiBirthdayEmployee> getApiBirthdayDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class,
				ApiBirthdayEmployee.class);
	}

	/**
	 * Both bounds are today's value, so the range reduces to Date equal to it, and only rows
	 * stored with exactly that timestamp are returned.
	 */
	public List<ApiBirthdayEmployee> getBirthdays() {
		DataSetHelper<WalletDatabase>  dataSet = null;
		SQLiteDatabase db = null;
		List<ApiBirthdayEmployee> eventList = new ArrayList<ApiBirthdayEmployee>();
		long todayDate = DateTimeHelper.getTodayDate().getTime();

		try {
			dataSet = DataSetHelper.createDataSet(this.context,
					WalletDatabase.class);
			db = dataSet.getReadableDatabase();
			TableHelper<ApiBirthdayEmployee> birthdayTable = dataSet
					.getTableHelper(ApiBirthdayEmployee.class);
			eventList = birthdayTable.getList(db, " Date >= ? AND Date <= ? ", new String[] {
					Long.toString(todayDate),Long.toString(todayDate) }, null, null);
		} catch (Exception e) {
			eventList = new ArrayList<ApiBirthdayEmployee>();
		}finally {
			if (db != null) {
				db.close();
			}
			if (dataSet != null) {
				dataSet.close();
			}
		}
		return eventList;
	}

	public Date getNewJoineesLastSync() {
		return getNewJoineesSyncHelper().getLastSync();
	}

	public ToDateSyncHelper<ApiNewJoineesEmployee> getNewJoineesSyncHelper() {
		return (ToDateSyncHelper<ApiNewJoineesEmployee>) SyncHelper.getSyncHelper(
				this.context, ApiNewJoineesEmployee.class);
	}

	public TableHelper<ApiNewJoineesEmployee> getApiNewJoineesDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class,
				ApiNewJoineesEmployee.class);
	}

	/**
	 * The window runs from getTodayDate(-(days+1)) up to today. For days = 7 the offset passed is
	 * -8, one step further back than days itself. Rows whose Dismissed column is NULL or 0 are
	 * kept. Failures give an empty list.
	 */
	public List<ApiNewJoineesEmployee> getNewJoinees(int days) {
		DataSetHelper<WalletDatabase> dataSet = null;
		SQLiteDatabase db = null;
		List<ApiNewJoineesEmployee> eventList = new ArrayList<ApiNewJoineesEmployee>();
		long todayDate = DateTimeHelper.getTodayDate().getTime();
		long syncDate = DateTimeHelper.getTodayDate(-(days+1)).getTime();

		try {
			dataSet = DataSetHelper.createDataSet(this.context,
					WalletDatabase.class);
			db = dataSet.getReadableDatabase();
			TableHelper<ApiNewJoineesEmployee> newJoineesTable = dataSet
					.getTableHelper(ApiNewJoineesEmployee.class);
			// NULL is tested explicitly because "Dismissed = 0" alone is not true for a NULL
			// column in SQL, so rows never given a Dismissed value would drop out.
			eventList = newJoineesTable.getList(db, " Date >= ? AND Date <= ? AND (Dismissed IS NULL OR Dismissed = 0)", new String[] {
					 Long.toString(syncDate),  Long.toString(todayDate) }, null, null);
		} catch (Exception e) {
			eventList = new ArrayList<ApiNewJoineesEmployee>();
		}finally {
			if (db != null) {
				db.close();
			}
			if (dataSet != null) {
				dataSet.close();
			}
		}
		return eventList;
	}

	public Date getPromotionLastSync() {
		return getPromotionSyncHelper().getLastSync();
	}

	public ToDateSyncHelper<ApiPromotionEmployee> getPromotionSyncHelper() {
		return (ToDateSyncHelper<ApiPromotionEmployee>) SyncHelper.getSyncHelper(
				this.context, ApiPromotionEmployee.class);
	}

	public TableHelper<ApiPromotionEmployee> getApiPromotionDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class,
				ApiPromotionEmployee.class);
	}

	/**
	 * Uses a fixed window from getTodayDate(-30) up to today. Unlike getNewJoinees, it takes no
	 * parameter and has no dismissed filter.
	 */
	public List<ApiPromotionEmployee> getPromotion() {
		DataSetHelper<WalletDatabase>  dataSet = null;
		SQLiteDatabase db = null;
		List<ApiPromotionEmployee> eventList = new ArrayList<ApiPromotionEmployee>();
		long todayDate = DateTimeHelper.getTodayDate().getTime();
		long syncDate = DateTimeHelper.getTodayDate(-30).getTime();

		try {
			dataSet = DataSetHelper.createDataSet(this.context,
					WalletDatabase.class);
			db = dataSet.getReadableDatabase();
			TableHelper<ApiPromotionEmployee> promotionTable = dataSet
					.getTableHelper(ApiPromotionEmployee.class);
			eventList = promotionTable.getList(db, " Date >= ? AND Date <= ? ", new String[] {
					 Long.toString(syncDate),  Long.toString(todayDate) }, null, null);
		} catch (Exception e) {
			eventList = new ArrayList<ApiPromotionEmployee>();
		}finally {
			if (db != null) {
				db.close();
			}
			if (dataSet != null) {
				dataSet.close();
			}
		}
		return eventList;
	}

	public Date getServiceAnniversaryLastSync() {
		return getServiceAnniversarySyncHelper().getLastSync();
	}

	public ToDateSyncHelper<ApiServiceAnniversaryEmployee> getServiceAnniversarySyncHelper() {
		return (ToDateSyncHelper<ApiServiceAnniversaryEmployee>) SyncHelper
				.getSyncHelper(this.context,
						ApiServiceAnniversaryEmployee.class);
	}

	public TableHelper<ApiServiceAnniversaryEmployee> getApiServiceAnniversaryDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class,
				ApiServiceAnniversaryEmployee.class);
	}

	/**
	 * Service anniversaries whose Date equals today's value exactly, by the same collapsed range
	 * as getBirthdays; failures give an empty list.
	 */
	public List<ApiServiceAnniversaryEmployee> getServiceAnniversary() {
		DataSetHelper<WalletDatabase>  dataSet = null;
		SQLiteDatabase db = null;
		List<ApiServiceAnniversaryEmployee> eventList = new ArrayList<ApiServiceAnniversaryEmployee>();
		long todayDate = DateTimeHelper.getTodayDate().getTime();

		try {
			dataSet = DataSetHelper.createDataSet(this.context,
					WalletDatabase.class);
			db = dataSet.getReadableDatabase();
			TableHelper<ApiServiceAnniversaryEmployee> serviceAnniversaryTable = dataSet
					.getTableHelper(ApiServiceAnniversaryEmployee.class);
			eventList = serviceAnniversaryTable.getList(db,
					" Date >= ? AND Date <= ? ", new String[] {
							Long.toString(todayDate),  Long.toString(todayDate)}, null, null);
		} catch (Exception e) {
			eventList = new ArrayList<ApiServiceAnniversaryEmployee>();
		}finally {
			if (db != null) {
				db.close();
			}
			if (dataSet != null) {
				dataSet.close();
			}
		}
		return eventList;
	}

	public Date getWeddingAnniversaryLastSync() {
		return getWeddingAnniversarySyncHelper().getLastSync();
	}

	public ToDateSyncHelper<ApiWeddingAnniversaryEmployee> getWeddingAnniversarySyncHelper() {
		return (ToDateSyncHelper<ApiWeddingAnniversaryEmployee>) SyncHelper
				.getSyncHelper(this.context,
						ApiWeddingAnniversaryEmployee.class);
	}

	public TableHelper<ApiWeddingAnniversaryEmployee> getApiWeddingAnniversaryDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class,
				ApiWeddingAnniversaryEmployee.class);
	}

	/**
	 * Wedding anniversaries whose Date equals today's value exactly; same pattern and failure
	 * handling as getServiceAnniversary.
	 */
	public List<ApiWeddingAnniversaryEmployee> getWeddingAnniversary() {
		DataSetHelper<WalletDatabase>  dataSet = null;
		SQLiteDatabase db = null;
		List<ApiWeddingAnniversaryEmployee> eventList = new ArrayList<ApiWeddingAnniversaryEmployee>();
		long todayDate = DateTimeHelper.getTodayDate().getTime();

		try {
			dataSet = DataSetHelper.createDataSet(this.context,
					WalletDatabase.class);
			db = dataSet.getReadableDatabase();
			TableHelper<ApiWeddingAnniversaryEmployee> weddingAnniversaryTable = dataSet
					.getTableHelper(ApiWeddingAnniversaryEmployee.class);
			eventList = weddingAnniversaryTable.getList(db,
					" Date >= ? AND Date <= ? ", new String[] {
							Long.toString(todayDate),  Long.toString(todayDate) }, null, null);
		} catch (Exception e) {
			eventList = new ArrayList<ApiWeddingAnniversaryEmployee>();
		}finally {
			if (db != null) {
				db.close();
			}
			if (dataSet != null) {
				dataSet.close();
			}
		}
		return eventList;
	}
	
	public Date getPollingLastSync() {
		return getPollingSyncHelper().getLastSync();
	}

	public SyncHelper<ApiPolling> getPollingSyncHelper() {
		return SyncHelper.getSyncHelper(this.context, ApiPolling.class);
	}

	public TableHelper<ApiPolling> getApiPollingDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class,
				ApiPolling.class);
	}

	/**
	 * Returns polls with active = 1 whose PollingStartDate..PollingEndDate range contains today's
	 * timestamp, or an empty list on failure.
	 */
	public List<ApiPolling> getActivePolling() {
		DataSetHelper<WalletDatabase>  dataSet = null;
		SQLiteDatabase db = null;
		List<ApiPolling> eventList = new ArrayList<ApiPolling>();
		long todayDate = DateTimeHelper.getTodayDate().getTime();
		try {
			dataSet = DataSetHelper.createDataSet(this.context,
					WalletDatabase.class);
			db = dataSet.getReadableDatabase();
			TableHelper<ApiPolling> pollingTable = dataSet
					.getTableHelper(ApiPolling.class);
			eventList = pollingTable.getList(db, "PollingStartDate <= ? AND PollingEndDate >= ? AND active = 1", new String[] {
					 Long.toString(todayDate),  Long.toString(todayDate) }, null, null);
		} catch (Exception e) {
			eventList = new ArrayList<ApiPolling>();
		}finally {
			if (db != null) {
				db.close();
			}
			if (dataSet != null) {
				dataSet.close();
			}
		}
		return eventList;
	}

	public Date getPoliciesLastSync() {
		return getPoliciesSyncHelper().getLastSync();
	}

	public SyncHelper<ApiPolicy> getPoliciesSyncHelper() {
		return SyncHelper.getSyncHelper(this.context, ApiPolicy.class);
	}

	public TableHelper<ApiPolicy> getApiPoliciesDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class,
				ApiPolicy.class);
	}

	/**
	 * Returns false when the answer comes from the local table: the listener has already been
	 * called, either with all stored rows or with the unable-to-process message and code 503.
	 * Returns true when a server request was started, and the listener is then called later by
	 * GetPolicy.
	 */
	public boolean getAllPolicies(boolean isDownloadingRequired,
								  RequestListener<List<ApiPolicy>> requestListener) {
		final TableHelper<ApiPolicy> table = getApiPoliciesDatabase();
		if (!isDownloadingRequired) {
			SQLiteDatabase db = null;
			try {
				db = table.getReadableDatabase();
				List<ApiPolicy> data = table.getList(db, null, null, null, null);
				requestListener.onSuccess("", data);
				// Returning inside try still runs finally, so the database is closed before the
				// caller sees false.
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				requestListener.onError(
						context.getString(R.string.unable_to_process_msg), 503);
			}finally {
				if (db != null) {
					db.close();
				}
			}
		} else {
			GetPolicy(requestListener, table);
			return true;
		}
		// Reached only after the local read threw and onError was already called.
		return false;

	}

	/**
	 * Requests policies with the current time as the sync date. On success it reads every stored
	 * policy and appends the server's list after them. The server rows go to the listener but are
	 * not written to the table here.
	 */
	public void GetPolicy(final RequestListener<List<ApiPolicy>> requestListener,
						  final TableHelper<ApiPolicy> table) {
		Date lastSyncDate = new Date();
		EIPFileApiWebService webservice = getFileWebService();
		webservice.GetPolicy(lastSyncDate, new RequestCompletedListenerWrapper<>(this.context, new RequestListener<SyncResponse>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String message, SyncResponse syncResponse) {
				// Unchecked cast that assumes the response data for this call is a list of
				// ApiPolicy; a data object of another class throws ClassCastException before the
				// try.
				List<ApiPolicy> apiPolicies = (ArrayList<ApiPolicy>) syncResponse
						.getData();
				SQLiteDatabase db = null;
				try {
					db = table.getReadableDatabase();
					List<ApiPolicy> data = table.getList(db, null, null, null, null);
					// A null server list makes this loop throw inside try, so the listener
					// receives the 503 error and the database is still closed.
					for (ApiPolicy policy : apiPolicies) {
						data.add(policy);
					}
					requestListener.onSuccess("", data);
				} catch (Exception e) {
					e.printStackTrace();
					requestListener.onError(
							context.getString(R.string.unable_to_process_msg), 503);
				}finally {
					if (db != null) {
						db.close();
					}
				}
			}

			@Override
			public void onError(String message, int errorCode) {
				requestListener.onError(message, errorCode);
			}
		}));
	}

	/**
	 * Same contract as the announcement poster: returns false with a synchronous callback when the
	 * file named by getPolicyName exists under Policies, and true otherwise. A caught exception is
	 * only logged, with no callback. The server is asked by policy id, not by name.
	 */
	public boolean DownloadPolicy(final ApiPolicy policy,
								  final RequestListener<File> listener) {
		try {
			final File file = getFileInFolder("Policies", policy.getPolicyName());
			if (file.exists()) {
				listener.onSuccess("", file);
				return false;
			}

			EIPPolicyDownloadWebService webservice = getPolicyDownloadWebService();
			webservice.DownloadPolicy(policy.getId(),
					new RequestCompletedListenerWrapper<FileResponseList>(context, new RequestListener<FileResponseList>() {
						@Override
						public void onSuccess(String message,
											  FileResponseList obj) {
							// Copies only the first returned file to the resolved path, then
							// reports that path.
							Util.copyFile(obj.get(0), file);
							listener.onSuccess("", file);
						}

						@Override
						public void onError(String message, int errorCode) {
							listener.onError(message, errorCode);
						}
					}));
		} catch (Exception e) {
			CrystalLog.e(TAG, "Download Policy Fail", e);
		}
		return true;
	}

	public Date getMagazinesLastSync() {
		return getMagazineSyncHelper().getLastSync();
	}

	public SyncHelper<ApiMagazine> getMagazineSyncHelper() {
		return SyncHelper.getSyncHelper(this.context, ApiMagazine.class);
	}

	public TableHelper<ApiMagazine> getApiMagazineDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class,
				ApiMagazine.class);
	}

	/**
	 * Magazine counterpart of getAllPolicies, with the same return contract: false after a local
	 * answer or error, true once GetMagazine has started a request.
	 */
	public boolean getAllMagazines(boolean isDownloadingRequired,
								   RequestListener<List<ApiMagazine>> requestListener) {
		final TableHelper<ApiMagazine> table = getApiMagazineDatabase();
		if (!isDownloadingRequired) {
			SQLiteDatabase db = null;
			try {
				db = table.getReadableDatabase();
				List<ApiMagazine> data = table.getList(db, null, null, null, null);
				requestListener.onSuccess("", data);
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				requestListener.onError(
						context.getString(R.string.unable_to_process_msg), 503);
			}finally {
				if (db != null) {
					db.close();
				}
			}
		} else {
			GetMagazine(requestListener, table);
			return true;
		}
		return false;
	}

	/**
	 * Requests magazines with the current time as the sync date and, on success, appends the
	 * server's list after every stored magazine. The server rows are not saved to the table here.
	 */
	public void GetMagazine(RequestListener<List<ApiMagazine>> requestListener,
							final TableHelper<ApiMagazine> table) {
		Date lastSyncDate = new Date();
		EIPFileApiWebService webservice = getFileWebService();
		webservice.GetMagazines(lastSyncDate,
				new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String message, SyncResponse syncResponse) {
						List<ApiMagazine> apiMagazines = (ArrayList<ApiMagazine>) syncResponse
								.getData();
						SQLiteDatabase db = null;
						try {
							db = table.getReadableDatabase();
							List<ApiMagazine> data = table.getList(db,
									null, null, null, null);
							// A null server list throws inside try, which turns into the 503 error
							// callback.
							for (ApiMagazine magazin : apiMagazines) {
								data.add(magazin);
							}
							requestListener.onSuccess("", data);
						} catch (Exception e) {
							e.printStackTrace();
							requestListener.onError(context
									.getString(R.string.unable_to_process_msg), 503);
						}finally {
							if (db != null) {
								db.close();
							}
						}
					}

					@Override
					public void onError(String message, int errorCode) {
						requestListener.onError(message, errorCode);
					}
				}));
	}

	/**
	 * Caches under Magazines by getMagazineName and downloads by id; same return and error
	 * contract as DownloadPolicy.
	 */
	public boolean DownloadMagazine(final ApiMagazine magazine,
									final RequestListener<File> listener) {
		try {
			final File file = getFileInFolder("Magazines", magazine.getMagazineName());
			if (file.exists()) {
				listener.onSuccess("", file);
				return false;
			}

			EIPMagazineDownloadWebService webservice = getMagazineDownloadWebService();
			webservice.DownloadMagazine(magazine.getId(),
					new RequestCompletedListenerWrapper<FileResponseList>(context, new RequestListener<FileResponseList>() {
						@Override
						public void onSuccess(String message,
											  FileResponseList obj) {
							Util.copyFile(obj.get(0), file);
							listener.onSuccess("", file);
						}

						@Override
						public void onError(String message, int errorCode) {
							listener.onError(message, errorCode);
						}
					}));
		} catch (Exception e) {
			CrystalLog.e(TAG, "DownloadMagazine Fail", e);
		}
		return true;
	}

	/**
	 * docName is both the local file name under Documents and the name sent to the server.
	 * associateCode goes only to the server, so the local path depends on docName alone. Same
	 * return contract as the other download methods.
	 */
	public boolean DownloadDocument(String associateCode, String docName,
									final RequestListener<File> listener) {
		try {
			final File file = getFileInFolder("Documents", docName);
			if (file.exists()) {
				listener.onSuccess("", file);
				return false;
			}

			// Built directly rather than through a getter, but like the getters it is a new
			// instance per call.
			ProfileDocumentWebService webservice = new ProfileDocumentWebService(
					this.context);
			webservice.getDocument(associateCode, docName,
					new RequestCompletedListenerWrapper<FileResponseList>(context, new RequestListener<FileResponseList>() {
						@Override
						public void onSuccess(String message,
											  FileResponseList obj) {
							Util.copyFile(obj.get(0), file);
							listener.onSuccess("", file);
						}

						@Override
						public void onError(String message, int errorCode) {
							listener.onError(message, errorCode);
						}
					}));
		} catch (Exception e) {
			CrystalLog.e(TAG, "Download Document Fail", e);
		}
		return true;
	}

	public Date getPayslipTaxPFLastSync() {
		return getPayslipTaxPFSyncHelper().getLastSync();
	}

	public SyncHelper<ApiPayDetails> getPayslipTaxPFSyncHelper() {
		return SyncHelper.getSyncHelper(this.context, ApiPayDetails.class);
	}

	public TableHelper<ApiPayDetails> getApiPayslipTaxPFDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class,
				ApiPayDetails.class);
	}

	/**
	 * The caller supplies dataSet and db and keeps ownership; this method closes neither. Returns
	 * every stored pay-details row, or an empty list if the read throws.
	 */
	public List<ApiPayDetails> getActivePayDetails(DataSetHelper<WalletDatabase> dataSet, SQLiteDatabase db) {
		List<ApiPayDetails> eventList;
		try {
			TableHelper<ApiPayDetails> payDetailsTable = dataSet
					.getTableHelper(ApiPayDetails.class);
			eventList = payDetailsTable.getList(db, null, null, null, null);
		} catch (Exception e) {
			eventList = new ArrayList<ApiPayDetails>();
		}
		return eventList;
	}

	/**
	 * Looks up the row whose Month and Year match the given strings and returns whatever getItem
	 * yields. A fresh, empty ApiPayDetails is returned only when the read throws.
	 */
	public ApiPayDetails getApiPayDetails(String month, String year) {
		TableHelper<ApiPayDetails> table = getApiPayslipTaxPFDatabase();
		SQLiteDatabase db = null;
		ApiPayDetails data = new ApiPayDetails();
		try {
			db = table.getReadableDatabase();
			ApiPayDetails details = table.getItem(db,
					"Month = ? and Year = ?", new String[] { month,
							String.valueOf(year) }, null);
			return details;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (db != null) {
				db.close();
			}
		}

		return data;
	}

	// Any older copy is deleted so the pay slip is always fetched again.
	public boolean DownloadPaySlip(ApiPayDetails paydetails,
								   final RequestListener<File> listener) {
		// A missing "TOEmployeeId" preference gives -1, so the file is named "PaySlip--1-...".
		// With an id of 42 it would be "PaySlip-42-<month>-<year>.pdf" under the Payslip folder.
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			final int empID = settings.getInt("TOEmployeeId", -1);

			final File file = getFileInFolder("Payslip",
					"PaySlip-" + empID + "-"
							+ paydetails.getMonth() + "-"
							+ paydetails.getYear() + ".pdf");
			// After deletion the path stays absent until a download succeeds, so an error callback
			// leaves no older copy behind. There is no cached shortcut, and the method always
			// returns true.
			if (file.exists()) {
				file.delete();
			} 
			
			EIPPayDownloadService pay = getPayDownloadWebService();

			// The server key is month and year concatenated with no separator.
			pay.DownloadPaySlip(paydetails.getMonth()
					+ paydetails.getYear(),
					new RequestCompletedListenerWrapper<FileResponseList>(context, new RequestListener<FileResponseList>() {
						@Override
						public void onSuccess(String message,
											  FileResponseList obj) {
							// Writes only the first returned file to the employee-specific path,
							// then reports that path.
							Util.copyFile(obj.get(0), file);
							listener.onSuccess("", file);
						}

						@Override
						public void onError(String message, int errorCode) {
							listener.onError(message, errorCode);
						}
					}));
		} catch (Exception e) {
			CrystalLog.e(TAG, "Download PaySlip Fail", e);
		}
		return true;
	}

	/**
	 * Same scheme as DownloadPaySlip but with the "TaxSheet" folder and file prefix. Any existing
	 * copy is deleted first, and the same month-and-year key is sent to the server. Always returns
	 * true; caught exceptions are only logged.
	 */
	public boolean DownloadTaxSheet(ApiPayDetails paydetails,
									final RequestListener<File> listener) {
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			final int empID = settings.getInt("TOEmployeeId", -1);

			final File file = getFileInFolder("TaxSheet",
					"TaxSheet-" + empID + "-"
							+ paydetails.getMonth() + "-"
							+ paydetails.getYear() + ".pdf");
			if (file.exists()) {
				file.delete();
			} 
			
			EIPPayDownloadService pay = getPayDownloadWebService();

			pay.DownloadTaxSheet(paydetails.getMonth()
					+ paydetails.getYear(),
					new RequestCompletedListenerWrapper<FileResponseList>(context, new RequestListener<FileResponseList>() {
						@Override
						public void onSuccess(String message,
											  FileResponseList obj) {
							Util.copyFile(obj.get(0), file);
							listener.onSuccess("", file);
						}

						@Override
						public void onError(String message, int errorCode) {
							listener.onError(message, errorCode);
						}
					}));
		} catch (Exception e) {
			CrystalLog.e(TAG, "Download TaxSheet Fail", e);
		}
		return true;
	}

	/**
	 * Passes every argument to the wishes web service unchanged. The inner listener relays the
	 * server's own message and result object; the wrapper is given the Context.
	 */
	public void SendWishes(int wishType, String subject, String empcode, String message, int action,
						   String actionParameter, final RequestListener<Object> listener) {

		SendWishesWebService exe = getSendWishesWebService();
		exe.SendWish(wishType, subject, empcode, message, action, actionParameter, new RequestCompletedListenerWrapper<Object>(context, new RequestListener<Object>() {
			@Override
			public void onSuccess(String message, Object obj) {
				listener.onSuccess(message, obj);
			}

			@Override
			public void onError(String message, int errorCode) {
				listener.onError(message, errorCode);
			}
		}));
	}
	
	/**
	 * Sends the chosen option for a poll, relaying the server's message and result or its error
	 * unchanged to listener.
	 */
	public void SendPollChoice(UUID pollId, int choiceId, final RequestListener<Object> listener) {

		SendPollChoiceWebService exe = getSendPollChoiceWebService();
		exe.SendPollChiceToServer(pollId, choiceId, new RequestCompletedListenerWrapper<Object>(context, new RequestListener<Object>() {
			@Override
			public void onSuccess(String message, Object obj) {
				listener.onSuccess(message, obj);
			}

			@Override
			public void onError(String message, int errorCode) {
				listener.onError(message, errorCode);
			}
		}));
	}

	/**
	 * This lookup and the four below it resolve the relevant table and return its first row for
	 * associateId, or null, via getEIPObject with the caller's db.
	 */
	public Object getBirthday(SQLiteDatabase db, int associateId) {
		TableHelper<ApiBirthdayEmployee> employeeBirthday = getApiBirthdayDatabase();
		return getEIPObject(employeeBirthday, db, associateId);
	}

	public Object getWedding(SQLiteDatabase db, int associateId) {
		TableHelper<ApiWeddingAnniversaryEmployee> employeeWedding = getApiWeddingAnniversaryDatabase();
		return getEIPObject(employeeWedding, db, associateId);
	}

	public Object getNewJoiners(SQLiteDatabase db, int associateId) {
		TableHelper<ApiNewJoineesEmployee> employeeNewjoiners = getApiNewJoineesDatabase();
		return getEIPObject(employeeNewjoiners, db, associateId);
	}

	public Object getPromotion(SQLiteDatabase db, int associateId) {
		TableHelper<ApiPromotionEmployee> employeePromotion = getApiPromotionDatabase();
		return getEIPObject(employeePromotion, db, associateId);
	}

	public Object getServiceAnniversary(SQLiteDatabase db, int associateId) {
		TableHelper<ApiServiceAnniversaryEmployee> employeeServiceAnniversary = getApiServiceAnniversaryDatabase();
		return getEIPObject(employeeServiceAnniversary, db, associateId);
	}

	/**
	 * With db null, it uses the table helper's getList overload that takes no database; that path
	 * has no catch, so any unchecked exception reaches the caller. With a db, it logs and returns
	 * null on failure and leaves db open for the caller.
	 */
	public Object getEIPObject(TableHelper<?> entityTable, SQLiteDatabase db, int associateId) {
		List<?> data = null;

		if (db == null) {
			data = entityTable.getList("AssociateId = ?", new String[] { Integer.toString(associateId) }, null, null);
		} else {
			try {
				data = entityTable.getList(db, "AssociateId = ?", new String[] { Integer.toString(associateId) }, null, null);
			} catch (Exception e) {
				Log.e("Error", "getEIPObject", e);
				return null;
			}
		}

		// An empty result gives null; when several rows share the AssociateId, only the first in
		// returned order is used.
		return data.size() > 0 ? data.get(0) : null;
	}

	/**
	 * Returns every stored pay-details row from a database it opens and closes itself, or an empty
	 * list if the read throws.
	 */
	public List<ApiPayDetails> getOverallApiPayDetails() {
		TableHelper<ApiPayDetails> table = getApiPayslipTaxPFDatabase();
		SQLiteDatabase db = null;
		List<ApiPayDetails> data = new ArrayList<ApiPayDetails>();
		try {
			db = table.getReadableDatabase();
			data = table.getList(db, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (db != null) {
				db.close();
			}
		}
		return data;
	}
}
