/*
 * Gives the signed-in user a monthly attendance calendar by filling the hooks of
 * AbstractAttendanceFragment. A refresh runs five sync tasks: attendance, time log, requests,
 * regularization and validation grouping. The date shown as the last sync is the oldest of their
 * five sync dates. Page data comes from the user's own attendance query, and each day dialog is
 * the "My" variant. The four services are created in onCreate, so any base-class call into these
 * hooks must come after it.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.my;

import android.content.Context;
import android.os.Bundle;

import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRegularizationService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;
import crystal.mobile.wallet.timeattendance.service.AttendanceTimeLogService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceEarlyComingDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceEarlyGoingDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceExcessStayDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceGeneralDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceLateDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceLeaveDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceOnDutyDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendancePermissionDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceRegularizationDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

/**
 * My Attendance UI fragment to show monthly calendar.
 * 
 * @see AbstractAttendanceFragment
 */
public class MyAttendanceFragment extends AbstractAttendanceFragment {

	/** Utility APIs for time attendance data for logged in user */
	private AttendanceDataService attService;

	/** Services for the remaining syncs */
	private AttendanceTimeLogService timeLogService;
	private AttendanceRequestService requestService;
	private AttendanceRegularizationService regularizationService;

	public static MyAttendanceFragment create() {
		return new MyAttendanceFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		attService = new AttendanceDataService(getActivity());
		timeLogService = new AttendanceTimeLogService(getActivity());
		requestService = new AttendanceRequestService(getActivity());
		regularizationService = new AttendanceRegularizationService(getActivity());
	}

	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
		// time attendance, timelog, request, regularization and validation grouping sync tasks
		return new SyncTask[] {
				attService.getMySyncHelper().getSyncTask(getActivity(), sync, false),
				timeLogService.getSyncHelper().getSyncTask(context, sync, false),
				requestService.getMyRequestSyncHelper().getSyncTask(getActivity(), sync, false),
				regularizationService.getMySyncHelper().getSyncTask(context, sync, false),
				attService.getValidationGroupingSyncHelper().getSyncTask(context, sync, false) };
	}

	/**
	 * Starts from today at 10:00 and keeps the oldest non-null sync date among the five sources.
	 * For example, if attendance last synced yesterday at 18:00 and the time log today at 08:00,
	 * the result is yesterday at 18:00. If every source is null, or none is earlier than 10:00
	 * today, the result is null.
	 */
	@Override
	protected Date getLastSyncDate() {
		// getting the oldest last sync date from each source.
		// today's 10:00 AM
		Date todayDate = DateTimeHelper.getTodayDate(10);
		Date lastSync = todayDate;
		// get Time Attendance last sync;
		if (attService.getMyLastSync() != null && (lastSync.getTime() > attService.getMyLastSync().getTime())) {
			lastSync = attService.getMyLastSync();
		}
		if (timeLogService.getLastSync() != null && (lastSync.getTime() > timeLogService.getLastSync().getTime())) {
			lastSync = timeLogService.getLastSync();
		}
		if (requestService.getMyRequestLastSync() != null
				&& (lastSync.getTime() > requestService.getMyRequestLastSync().getTime())) {
			lastSync = requestService.getMyRequestLastSync();
		}
		if (regularizationService.getMyLastSync() != null
				&& (lastSync.getTime() > regularizationService.getMyLastSync().getTime())) {
			lastSync = regularizationService.getMyLastSync();
		}
		if (attService.getValidationGroupingLastSync() != null
				&& (lastSync.getTime() > attService.getValidationGroupingLastSync().getTime())) {
			lastSync = attService.getValidationGroupingLastSync();
		}

		// null when no source has a sync older than today's 10:00 AM
		return (todayDate.getTime() == lastSync.getTime()) ? null : lastSync;
	}

	@Override
	protected boolean loadPageData(Date from, Date to) {
		// Calendar pages load only the signed-in user's attendance, with this fragment receiving
		// the result.
		return attService.getMyDataInRange(from, to, this);
	}

	@Override
	protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance attendance) {
		return new AttendanceTimeLogDialog.MyDayTimeLogDialog(getActivity(), attendance);
	}

	/**
	 * Each dialog factory builds the signed-in user's variant of its dialog on the host activity.
	 */
	@Override
	protected AttendanceLeaveDialog getLeaveDialog(Date date) {
		return new AttendanceLeaveDialog.MyDayLeaveDialog(getActivity(), date);
	}

	@Override
	protected AttendanceLateDialog getLateDialog(Date date) {
		return new AttendanceLateDialog.MyDayLateDialog(getActivity(), date);
	}

	@Override
	protected AttendanceEarlyGoingDialog getEarlyGoingDialog(Date date) {
		return new AttendanceEarlyGoingDialog.MyEarlyGoingDialog(getActivity(), date);
	}

	@Override
	protected AttendanceEarlyComingDialog getEarlyComingDialog(Date date) {
		return new AttendanceEarlyComingDialog.MyEarlyComingDialog(getActivity(), date);
	}

	@Override
	protected AttendanceExcessStayDialog getExcessStayDialog(Date date) {
		return new AttendanceExcessStayDialog.MyExcessStayDialog(getActivity(), date);
	}

	@Override
	protected AttendancePermissionDialog getPermissionDialog(Date date) {
		return new AttendancePermissionDialog.MyPermissionDialog(getActivity(), date);
	}

	@Override
	protected AttendanceOnDutyDialog getOnDutyDialog(Date date) {
		return new AttendanceOnDutyDialog.MyDatwiseOnDutyDialog(getActivity(), date);
	}

	@Override
	protected AttendanceGeneralDialog getGeneralDialog(Date date) {
		return new AttendanceGeneralDialog.MyGeneralDialog(getActivity(), date);
	}

	@Override
	protected AttendanceRegularizationDialog getRegularizationDialog(Date date) {
		return new AttendanceRegularizationDialog.MyRegularizationDialog(getActivity(), date);
	}

	/**
	 * A public way in to the base class's onDateClicked for the given date.
	 */
	public void showSuperOnDateClicked(Date date) {
		super.onDateClicked(date);
	}
}
