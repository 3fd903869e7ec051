/*
 * Feeds the current user's own late-attendance data into the shared late-calendar base class.
 * onCreate creates a data service and a time-log service, and every later hook reads them. The
 * refresh hook returns one sync task from each service. Page loads go through
 * service.getMyDataInRange with this fragment passed along. The last-sync date reported to the
 * base class is the earlier of the two services' sync times, or null when neither has synced.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.my;

import android.content.Context;
import android.os.Bundle;

import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.service.AttendanceTimeLogService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceLateFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceLateDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

public class MyAttendanceLateFragment extends AbstractAttendanceLateFragment {

	private AttendanceDataService service;
	private AttendanceTimeLogService timeLogService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both services must exist before the base class calls getRefreshTask, getLastSyncDate or
		// loadPageData, since those methods use them without a null check.
		service = new AttendanceDataService(getActivity());
		timeLogService = new AttendanceTimeLogService(getActivity());
	}

	@Override
	protected AttendanceLateDialog getLateDialog(Date currentDate) {
		return new AttendanceLateDialog.MyDayLateDialog(getActivity(), currentDate);
	}

	@Override
	protected SyncTask[] getRefreshTask(Context appContext, ManualSync manualSync) {
		return new SyncTask[] { service.getMySyncHelper().getSyncTask(appContext, manualSync, false),
				timeLogService.getSyncHelper().getSyncTask(appContext, manualSync, false) };
	}

	@Override
	public void onDateClicked(Date selectedDate) {
		// The base handler runs only for a day whose cached record has both a late start and a
		// late end. An uncached day, whether past or future, and a cached day missing either value
		// both do nothing.
		ITimeAttendance dayDetail = calendarView.<ITimeAttendance> getCache(selectedDate);
		Date yesterday = DateTimeHelper.getTodayDate(-1);
		if (dayDetail == null) {
			if (selectedDate.after(yesterday)) {
				return;
			}
		} else {
			if (dayDetail.getLateStart() != null && dayDetail.getLateEnd() != null) {
				showSuperOnDateClicked(selectedDate);
			}
		}
	}

	@Override
	protected Date getLastSyncDate() {
		// A date ten days ahead serves as a sentinel that any real sync time should be earlier
		// than. The method then keeps the minimum: with my sync at 09:00 and the time-log sync at
		// 08:00, it returns 08:00. If neither value beats the sentinel, the result is null.
		Date todayDate = DateTimeHelper.getTodayDate(10);
		Date lastSyncDate = todayDate;
		if (service.getMyLastSync() != null) {
			if (todayDate.getTime() > service.getMyLastSync().getTime()) {
				lastSyncDate = service.getMyLastSync();
			}
		}
		if (timeLogService.getLastSync() != null) {
			if (lastSyncDate.getTime() > timeLogService.getLastSync().getTime()) {
				lastSyncDate = timeLogService.getLastSync();
			}
		}
		if (lastSyncDate.getTime() == todayDate.getTime()) {
			lastSyncDate = null;
		}
		return lastSyncDate;
	}

	@Override
	protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance apiAttendance) {
		return new AttendanceTimeLogDialog.MyDayTimeLogDialog(getActivity(), apiAttendance);
	}

	public static MyAttendanceLateFragment create() {
		MyAttendanceLateFragment myAttendance = new MyAttendanceLateFragment();
		return myAttendance;
	}

	@Override
	protected boolean loadPageData(Date startDate, Date endDate) {
		return service.getMyDataInRange(startDate, endDate, this);
	}
}
