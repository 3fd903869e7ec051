/*
 * Gives the signed-in user an excess-stay calendar by plugging the user's own data source into
 * AbstractAttendanceExcessStayFragment. The base class calls hooks here for its refresh sync task,
 * its last-sync date, its page data and its dialogs. Day taps are filtered so that only days with
 * a full excess-stay period reach the base click handling and the choice dialog.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.my;

import android.content.Context;
import android.os.Bundle;

import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceExcessStayFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceExcessStayDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

public class MyAttendanceExcessStayFragment extends AbstractAttendanceExcessStayFragment {

	/** Attendance data source */
	private AttendanceDataService attService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		attService = new AttendanceDataService(getActivity());
	}

	@Override
	protected AttendanceExcessStayDialog getExcessStayDialog(Date date) {
		return new AttendanceExcessStayDialog.MyExcessStayDialog(getActivity(), date);
	}

	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
		// A single sync task, covering only the user's own attendance data.
		return new SyncTask[] {
				attService.getMySyncHelper().getSyncTask(context, sync, false)
		};
	}

	@Override
	protected Date getLastSyncDate() {
		return attService.getMyLastSync();
	}

	@Override
	public void onDateClicked(Date date) {

		// In this calendar the cache holds one ITimeAttendance per day rather than a list.
		ITimeAttendance data = (ITimeAttendance) calendarView.getCache(date);
		DateTimeHelper.getTodayDate(-1);
		if (data == null) {
			return;
		}
		// showing dialog only for days with an excess stay
		if (data.getExcessStayStart() == null || data.getExcessStayEnd() == null) {
			return;
		} else {
			showSupperOnDateClicked(date);
		}
	}

	private void showSupperOnDateClicked(Date date) {

		// Runs the base class's click handling first, then reads the cached record again and opens
		// the choice dialog if it is still present.
		super.onDateClicked(date);
		ITimeAttendance attendance = (ITimeAttendance) calendarView.getCache(date);
		if (attendance != null)
			showChoiceDialog(attendance, date);
	}

	@Override
	protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance attendance) {
		return new AttendanceTimeLogDialog.MyDayTimeLogDialog(getActivity(), attendance);
	}

	@Override
	protected boolean loadPageData(Date from, Date to) {
		// Loads the signed-in user's own records and passes this fragment as the listener.
		return attService.getMyDataInRange(from, to, this);
	}

	public static MyAttendanceExcessStayFragment create() {
		return new MyAttendanceExcessStayFragment();
	}
}
