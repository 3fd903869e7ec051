/*
 * Spreads subordinate aggregate-data sync across the current user's subordinates. doSync only
 * starts an asynchronous request for the subordinate list. onSuccess then builds a
 * SubordinateAggregateDataSyncHelper for each entry that has an ID, runs each resulting task's
 * doSync in list order, and marks this task complete. A failed list request stops the whole sync
 * through the controller. The gcm flag and checkExpiry are passed to every child helper and task.
 */
package crystal.mobile.wallet.olms.sync;

import android.content.Context;
import android.text.format.DateUtils;

import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.sync.ISyncController;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.olms.beans.ApiSubAggregateData;
import crystal.mobile.wallet.service.ApiService;

import java.util.ArrayList;
import java.util.List;

public class SubordinateAggregateDataSyncTask extends SyncHelper.SyncTask<ApiSubAggregateData> implements RequestListener<List<ApiMySubordinate>> {

	private boolean gcm = false;
	public SubordinateAggregateDataSyncTask(Context context,
										 ISyncController callback, boolean check_expiry,
										 SyncHelper<ApiSubAggregateData> syncHelper,boolean gcm) {
		super(context, callback, check_expiry, syncHelper);
		this.gcm = gcm;
	}

	@Override
	public boolean doSync() {
		// The inherited service object is wrapped for the API call. The same object serves as the
		// Context for the child helpers in onSuccess.
		final ApiService service = new ApiService(this.service);
		service.getMySubordinates(false,this);
		// Returns true at once. Completion is reported later, through taskCompleted in onSuccess
		// or stopSync in onError.
		return true;
	}

	@Override
	public void onSuccess(String serviceID, List<ApiMySubordinate> responseBean) {
		List<SyncTask> tasks = new ArrayList<SyncTask>();
		for (ApiMySubordinate employee : responseBean) {
			Integer employeeId = null;
			// The employee ID is preferred, with the associate ID as fallback. An entry with
			// neither is skipped.
			if (employee.getEmployeeId() != null)
				employeeId = employee.getEmployeeId();
			else
				employeeId = employee.getAssociateId();

			if (employeeId != null) {
				SubordinateAggregateDataSyncHelper syncHelper = new SubordinateAggregateDataSyncHelper(
						service, employeeId,gcm);
				// For any ID other than -1, getSyncTask returns the base date-range task rather
				// than another fan-out task.
				SyncTask task = syncHelper.getSyncTask(service, callback, checkExpiry);
				tasks.add(task);
			}
		}

		// All tasks are built first and then run on the calling thread. taskCompleted runs as soon
		// as the last doSync call returns.
		for (SyncTask task : tasks) {
			task.doSync();
		}
		taskCompleted();
	}

	@Override
	public void onError(String tag, int code) {
		// No child tasks exist yet at this point, so stopping the controller ends the sync.
		callback.stopSync();
	}

	@Override
	public long getSyncAgainIn() {
		// Five minutes, which is 300,000 ms.
		return 5 * DateUtils.MINUTE_IN_MILLIS;
	}

	@Override
	public String getSyncID() {
		// A fixed ID, unlike the per-employee IDs of the child helpers.
		return  "SyncApiSubAggregateData";
	}
}
