/*
 * Shows the current user's early-coming attendance on a calendar and opens a detail choice only
 * for days with both an early-coming start and end. onCreate builds the attendance and time-log
 * services that every other override uses. It must therefore run before the base fragment asks for
 * refresh tasks, sync dates or page data.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.my;

import android.content.Context;
import android.os.Bundle;

import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.olms.beans.DRequestTypeEnum;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.service.AttendanceTimeLogService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceEarlyComingFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceEarlyComingDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

public class MyAttendanceEarlyComingFragment extends AbstractAttendanceEarlyComingFragment {

	private DRequestTypeEnum deviationRequest;


	private  AttendanceDataService attDataService;
	private  AttendanceTimeLogService timeLogService;
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		attDataService = new  AttendanceDataService(getActivity());
		timeLogService = new  AttendanceTimeLogService(getActivity());
	}

	@Override
	protected AttendanceEarlyComingDialog getEarlyComingDialog(Date date) {
		return new AttendanceEarlyComingDialog.MyEarlyComingDialog(
				getActivity(), date);
	}

	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync userManual) {

		// Two tasks are returned, one for the user's attendance data and one for time logs, and
		// both get the same context, manual-sync object and false flag.
		return new  SyncTask[]{
				 attDataService.getMySyncHelper().getSyncTask(context,
				 userManual, false),timeLogService.getSyncHelper().getSyncTask(context,userManual,false)};
	}

	@Override
	public void onDateClicked(Date date) {
		ITimeAttendance timeAtt = (ITimeAttendance) calendarView.getCache(date);
		DateTimeHelper.getTodayDate(-1);

		// A day with no cached attendance is ignored, so a tap before its page has loaded does
		// nothing.
		if(timeAtt==null)
			return;

		// Both bounds must be set, so a day with only a start or only an end opens no dialog.
		if (timeAtt.getEarlyComingStart() != null && timeAtt.getEarlyComingEnd() != null) {
			showSupperOnDateClicked(date);
		}



	}

	private void showSupperOnDateClicked(Date date) {

		super.onDateClicked(date);

		// The day is read from the cache again after the base handler runs, and the choice dialog
		// opens only if the entry is still there.
		ITimeAttendance timeAtt = (ITimeAttendance) calendarView.getCache(date);
		if(timeAtt!=null){
			showChoiceDialog(timeAtt,date);
		}
	}

	@Override
	protected Date getLastSyncDate() {
		Date todayDate=DateTimeHelper.getTodayDate(10);
		Date date=todayDate;

		// The result is the earlier of the two last-sync times, and each counts only if it is
		// before the getTodayDate(10) reference. For example, attendance synced at 09:00 and time
		// logs at 08:00 give 08:00.
		if(attDataService.getMyLastSync()!=null  && todayDate.getTime()>attDataService.getMyLastSync().getTime()){
			date=attDataService.getMyLastSync();
		}

		if(timeLogService.getLastSync()!=null && date.getTime()>timeLogService.getLastSync().getTime()  )
			date=timeLogService.getLastSync();
		
		// If neither service has an earlier sync, date still holds the reference and null is
		// returned instead.
		return date.getTime()==todayDate.getTime()?null:date;

	}

	
	@Override
	protected boolean loadPageData(Date startDate, Date endDate) {
		return attDataService.getMyDataInRange(startDate, endDate, this);
	}

	public static MyAttendanceEarlyComingFragment create() {
		return new MyAttendanceEarlyComingFragment();
	}


	@Override
	protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance timeAtt) {
		return new AttendanceTimeLogDialog.MyDayTimeLogDialog(getActivity(), timeAtt);
	}



}
