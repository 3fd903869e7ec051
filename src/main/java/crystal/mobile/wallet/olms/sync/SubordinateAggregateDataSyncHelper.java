/*
 * Syncs aggregate data for one subordinate, extending the from/to-date sync helper so that both
 * its sync ID and its request body carry the employee ID. A helper left at the default employee ID
 * of -1 does not sync by itself. Its getSyncTask returns a SubordinateAggregateDataSyncTask, which
 * fetches the subordinate list and builds one helper per employee. reset clears the database and
 * removes every default SharedPreferences entry whose key starts with the unsuffixed sync ID, so
 * the stored state of all employees goes at once. The gcm flag is only passed on to that fan-out
 * task.
 */
package crystal.mobile.wallet.olms.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.ISyncController;
import crystal.mobile.wallet.core.sync.ISyncServiceHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncServiceHelper;
import crystal.mobile.wallet.core.web.BaseWebService;
import crystal.mobile.wallet.olms.beans.ApiSubAggregateData;
import crystal.mobile.wallet.olms.web.OLMSApiAggregateDataWebService;

import java.util.Map;

public class SubordinateAggregateDataSyncHelper extends FromToDateSyncHelper<ApiSubAggregateData> {
	public static final String TAG = SubordinateAggregateDataSyncHelper.class.getSimpleName();
	/**
	 * Here -1 means no single employee, and getSyncTask tests for it to pick the fan-out task. The
	 * service-class constructor never sets this field, so it stays -1.
	 */
	private int employeeId = -1;
	private Context context;
	/**
	 * Set by the three-argument constructor or setGcm, and read only when getSyncTask builds the
	 * fan-out task.
	 */
	private boolean gcm = false;
	private ApiSubAggregateData LastPunch = null;
	private ApiSubAggregateData LastLate = null;
	/**
	 * As we need to sync employee individually, keep sync ID
	 * different from MyAggregate DataSync
	 */

	public SubordinateAggregateDataSyncHelper(Context context, int employeeId) {
		super(context,OLMSApiAggregateDataWebService.class, "SyncSubAggregateData",
				ApiSubAggregateData.class);
		this.context = context;
		this.employeeId = employeeId;
	}

	/**
	 * Leaves employeeId at -1 and the context field unset, so getSyncTask on such an instance
	 * always takes the fan-out path.
	 */
	public SubordinateAggregateDataSyncHelper(Context context,
												 Class<? extends BaseWebService> service, String suffix,
												 Class<ApiSubAggregateData> serviceBeanClass) {
		super(context,service,suffix,serviceBeanClass);
	}

	public SubordinateAggregateDataSyncHelper(Context context,
											  int employeeId,boolean gcm) {
		// Chains to the two-argument constructor so context and employeeId are set first, then
		// adds the flag.
		this(context,employeeId);
		this.gcm = gcm;
	}

	public void setGcm(boolean gcm){
		this.gcm = gcm;
	}

	@Override
	public String getSyncID() {

		// Appending the employee ID gives each subordinate separate sync state. For example,
		// employee 42 gets the base ID plus "_42", while the fan-out helper gets the base ID plus
		// "_-1".
		return superSyncID() + "_" + employeeId;
	}

	/**
	 * Exposes the unsuffixed ID so reset can match the keys of every employee by prefix.
	 */
	private String superSyncID() {
		return super.getSyncID();
	}

	@Override
	public ISyncServiceHelper<ApiSubAggregateData> getServiceHelper() {
		return new ServiceHelper(this);
	}

	@Override
	public SyncRequestBean createRequest() {
		// A new RequestJson is built on each call, so the outgoing request picks up this helper's
		// employeeId.
		return new RequestJson();
	}

	public class RequestJson extends
			FromToDateSyncHelper<ApiSubAggregateData>.FromDateSyncRequestBean {

		/**
		 * Copied from the enclosing helper when the bean is created, so the server request names
		 * this helper's employee.
		 */
		public int EmployeeId = employeeId;
	}

	@Override
	public SyncTask<ApiSubAggregateData> getSyncTask(Context context,
													 ISyncController callback) {
		// With no employee set, the fan-out task is built with check_expiry forced to true.
		if(employeeId == -1)
			return new SubordinateAggregateDataSyncTask(context, callback, true, this,gcm);
		return super.getSyncTask(context, callback);
	}

	@Override
	public SyncTask<ApiSubAggregateData> getSyncTask(Context context,
													 ISyncController callback, boolean import_sync) {
		// Same choice as above, but the caller's import_sync value is passed as the fan-out task's
		// check_expiry.
		if(employeeId == -1)
			return new SubordinateAggregateDataSyncTask(context, callback,
					import_sync, this,gcm);
		return super.getSyncTask(context, callback, import_sync);
	}

	@Override
	public void reset() {

		// Any exception during the reset is logged and swallowed, so the caller is never told that
		// a reset failed part-way.
		try {
			resetDB();

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getContext());

			Map<String, ?> map = preferences.getAll();

			SharedPreferences.Editor editor = preferences.edit();
			String syncid = superSyncID();
			for (Map.Entry<String, ?> next : map.entrySet()) {
				// The prefix test uses the base ID, so for a base ID "X" it removes both "X_42…"
				// and "X_7…". That clears the state of every employee, not only this helper's.
				if (next.getKey().startsWith(syncid)) {
					editor.remove(next.getKey());
				}
			}

			// resetSharedPreference gets the same editor, so its changes and the removals above
			// are written together by the single commit that follows.
			resetSharedPreference(editor);
			editor.commit();
		}catch(Exception e){
			CrystalLog.e(TAG,"Subordinate reset fail",e);
		}
	}

	/**
	 * Passes the sync helper to SyncServiceHelper and adds no behaviour of its own.
	 * getServiceHelper builds a new one on each call.
	 */
	public static class ServiceHelper extends
			SyncServiceHelper<ApiSubAggregateData> {
		@SuppressWarnings("unused")
		private SubordinateAggregateDataSyncHelper syncHelper;

		public ServiceHelper(SubordinateAggregateDataSyncHelper syncHelper) {
			super(syncHelper);
			this.syncHelper = syncHelper;
		}
	}


}
