/*
 * Turns the target string of a push message into the list of sync tasks to run, covering leave,
 * permission, on-duty, aggregate, regularization and time-log geo approval data for the user and
 * for their subordinates. getSyncTasks lower-cases the target, then picks one branch by exact
 * name. Each branch builds new service objects with this handler passed in, gets the service's
 * sync helper and adds that helper's task. The same manualSync and the flag false go to every
 * task, and the caller gets the list in the order the tasks were added.
 */
package crystal.mobile.wallet.olms.fcm;

import android.content.Context;

import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.fcm.SyncFcmMessageHandler;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.services.DeviationService;
import crystal.mobile.wallet.olms.services.LeaveRequestService;
import crystal.mobile.wallet.olms.services.OnDutyService;
import crystal.mobile.wallet.olms.services.PermissionService;
import crystal.mobile.wallet.olms.services.TimeLogService;
import crystal.mobile.wallet.virtualpunch.ApiSubTimeLogGeoApprovalModel;
import crystal.mobile.wallet.virtualpunch.ApiTimeLogApprovalModel;

import java.util.ArrayList;
import java.util.List;

public class OlmsFcmMessageHandler extends SyncFcmMessageHandler {

	public OlmsFcmMessageHandler(Context context) {
		super(context);
	}

	@Override
	public List<SyncTask> getSyncTasks(String target, ManualSync manualSync) {
		List<SyncTask> syncTasks = new ArrayList<SyncTask>();
		// Lower-casing first makes the match case-insensitive, so "OLMS.MyLeave" takes the same
		// branch as "olms.myleave". A null target throws a NullPointerException here.
		target = target.toLowerCase();
		// Each of the "my" leave, permission and on-duty targets adds the user's aggregate and
		// time-log syncs after its own request sync, so one message refreshes all three.
		if (target.equals("olms.myleave")) {
			syncTasks.add(new LeaveRequestService(this)
					.getMyLeaveRequestSyncHelper().getSyncTask(this,
							manualSync, false));
			syncTasks.add(new AggregateDataService(this).getMySyncHelper()
					.getSyncTask(this, manualSync, false));
			syncTasks.add(new TimeLogService(this).getSyncHelper().getSyncTask(
					this, manualSync, false));
		} else if (target.equals("olms.subordinateleave")) {
			syncTasks.add(new LeaveRequestService(this)
					.getSubordinateLeaveSyncHelper().getSyncTask(this,
							manualSync, false));
			// Each subordinate leave, permission and on-duty target pairs its request sync with
			// the subordinate aggregate helper, always fetched with the argument -1.
			syncTasks
					.add(new AggregateDataService(this).getSubAggregateSyncHelper(-1)
							.getSyncTask(this, manualSync, false));
		} else if (target.equals("olms.mypermission")) {
			syncTasks.add(new PermissionService(this)
					.getMyPermissionSyncHelper().getSyncTask(this,
							manualSync, false));
			syncTasks.add(new AggregateDataService(this).getMySyncHelper()
					.getSyncTask(this, manualSync, false));
			syncTasks.add(new TimeLogService(this).getSyncHelper().getSyncTask(
					this, manualSync, false));
		} else if (target.equals("olms.subordinatepermission")) {
			syncTasks.add(new PermissionService(this)
					.getSubordinatePODSyncHelper().getSyncTask(this,
							manualSync, false));
			syncTasks
					.add(new AggregateDataService(this).getSubAggregateSyncHelper(-1)
							.getSyncTask(this, manualSync, false));
		} else if (target.equals("olms.myonduty")) {
			// Both the datewise and the hourly on-duty helpers are queued, each from its own
			// OnDutyService instance.
			syncTasks.add(new OnDutyService(this).getDatewiseOnDutySyncHelper()
					.getSyncTask(this, manualSync, false));
			syncTasks.add(new OnDutyService(this).getHourlyOnDutySyncHelper()
					.getSyncTask(this, manualSync, false));
			syncTasks.add(new AggregateDataService(this).getMySyncHelper()
					.getSyncTask(this, manualSync, false));
			syncTasks.add(new TimeLogService(this).getSyncHelper().getSyncTask(
					this, manualSync, false));
		} else if (target.equals("olms.subordinateonduty")) {
			syncTasks
					.add(new OnDutyService(this).getSubordinateHourlyODSyncHelper()
							.getSyncTask(this, manualSync, false));
			syncTasks.add(new OnDutyService(this)
					.getSubordinateDatewiseODSyncHelper().getSyncTask(this,
							manualSync, false));
			syncTasks
					.add(new AggregateDataService(this).getSubAggregateSyncHelper(-1)
							.getSyncTask(this, manualSync, false));
		} else if (target.equals("olms.myaggregate")) {
			syncTasks.add(new AggregateDataService(this).getMySyncHelper()
					.getSyncTask(this, manualSync, false));
			syncTasks.add(new TimeLogService(this).getSyncHelper().getSyncTask(
					this, manualSync, false));
		} else if (target.equals("olms.subordinateaggregate")) {
			syncTasks
					.add(new AggregateDataService(this).getSubAggregateSyncHelper(-1)
							.getSyncTask(this, manualSync, false));
		} else if (target.equals("olms.myregularization")) {
			// The regularization targets add only the deviation request sync, with no aggregate or
			// time-log refresh.
			syncTasks.add(new DeviationService(this)
					.getMyDeviationRequestSyncHelper().getSyncTask(this,
							manualSync, false));
		} else if (target.equals("olms.subregularization")) {
			syncTasks.add(new DeviationService(this)
					.getSubordinateDeviationSyncHelper().getSyncTask(this,
							manualSync, false));
		} else if (target.equals("olms.mytimegeoapproval")) {
			// The geo approval targets have no service wrapper, so SyncHelper.getSyncHelper builds
			// the helper straight from the model class.
			syncTasks
					.add(SyncHelper
							.getSyncHelper(this, ApiTimeLogApprovalModel.class)
							.getSyncTask(this, manualSync, false));
		} else if (target.equals("olms.subtimegeoapproval")) {
			syncTasks
					.add(SyncHelper.getSyncHelper(this,
							ApiSubTimeLogGeoApprovalModel.class).getSyncTask(
							this, manualSync, false));
		}
		// A target that matches no branch returns an empty, non-null list, so nothing is synced.
		return syncTasks;
	}
}
