/*
 * Shows the current user's effective working hours on a calendar and opens a detail choice only
 * for days with non-zero effective minutes. The attendance service built in onCreate backs the
 * refresh task, the last-sync date and page loading. onCreate must therefore run before the base
 * fragment calls them.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.my;

import android.content.Context;
import android.os.Bundle;

import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceEffectiveHoursFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

public class MyAttendanceEffectiveHoursFragment extends	AbstractAttendanceEffectiveHoursFragment {




	private  AttendanceDataService attService;
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		attService = new  AttendanceDataService(getActivity()) ;
	}

	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync userManual) {

		// Only the user's attendance data is synced here, with no time-log task.
		return new  SyncTask[]{
				attService.getMySyncHelper().getSyncTask(context,
			userManual, false)};
	}

	@Override
	protected Date getLastSyncDate() {

		// The service's value is returned unchanged, null included, with no comparison against
		// today.
		return attService.getMyLastSync();
	}

	@Override
	public void onDateClicked(Date date) {
		ITimeAttendance timeAtt = (ITimeAttendance) calendarView.getCache(date);
		DateTimeHelper.getTodayDate(-1);

		if(timeAtt==null)
			return;

		// A day whose effective minutes are zero opens nothing, while any other value, negative
		// included, passes.
		if (timeAtt.getEffectiveHoursMins() !=0 ) {
			showSupperOnDateClicked(date);
		}



	}

	private void showSupperOnDateClicked(Date date) {

		super.onDateClicked(date);

		// The entry is re-read after the base handler, and the choice dialog needs it to be
		// non-null.
		ITimeAttendance timeAtt = (ITimeAttendance) calendarView.getCache(date);
		if(timeAtt!=null){
			showChoiceDialog(timeAtt,date);
		}
	}

	

	@Override
	protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance timeAtt) {
		return new AttendanceTimeLogDialog.MyDayTimeLogDialog(getActivity(), timeAtt);
	}

	

	@Override
	protected boolean loadPageData(Date startDate, Date endDate) {
		// Page data comes from the attendance service for the given range, with this fragment
		// passed as the third argument.
		return attService.getMyDataInRange(startDate, endDate, this);
	}

	public static MyAttendanceEffectiveHoursFragment create() {
		return new MyAttendanceEffectiveHoursFragment();
	}
}
