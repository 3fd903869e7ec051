/*
 * Shows the early-coming calendar for one employee, read from the fragment's arguments under
 * EMPLOYEE. createfragment builds the fragment with those arguments, and onCreate reads them, so
 * they must be set before the fragment is created. Page loads go to getHRDataInRange, and both
 * dialogs use the employee's associate id; refresh tasks, the last-sync display and the refresh
 * menu item are all turned off. A date click opens the choice dialog only for a cached day that
 * has both an early-coming start and end.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.hr;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceEarlyComingFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceEarlyComingDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

public class HRAttendanceEarlyComingFragment extends AbstractAttendanceEarlyComingFragment{

	public static final String EMPLOYEE = "Employee";
	private ApiEmployeeInfo employee;
	private AttendanceDataService service;
	
	public HRAttendanceEarlyComingFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service=new AttendanceDataService(getActivity());
		// Requires arguments set by createfragment; without them getArguments returns null and
		// this line throws.
		employee=(ApiEmployeeInfo)getArguments().getSerializable(EMPLOYEE);
	}
	
	@Override
	protected AttendanceEarlyComingDialog getEarlyComingDialog(Date date) {
		return new AttendanceEarlyComingDialog.HREmployeeEarlyComingDialog(getActivity(), employee.getAssociateId(), date);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The name is set only after the base class has built the view.
		showEmployeeName(employee.getAssociateName());
		hideLastSync();
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The menu item is removed to match getRefreshTask, which supplies no tasks.
		menu.removeItem(R.id.action_refresh);
	}
	
	@Override
    protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance attendance)
    {
        return new AttendanceTimeLogDialog.HREmployeeDayTimeLogDialog(getActivity(),employee.getAssociateId(),attendance);
    }

	@Override
	protected boolean loadPageData(Date startDate, Date endDate) {
		// Returns the service's boolean result directly to the base class.
		return service.getHRDataInRange(employee.getAssociateId(), startDate,
				endDate, this);
	}

	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync drawer) {
		return null;
	}

	@Override
	public void onDateClicked(Date date) {
		// A null entry means no data has been cached for that day, so the click is ignored.
		ITimeAttendance attendance = (ITimeAttendance) calendarView.getCache(date);
		
		DateTimeHelper.getTodayDate(-1);
		
		if(attendance == null)
			return;
		
		// Only days with an early-coming window open the dialog
		if(attendance.getEarlyComingStart() == null || attendance.getEarlyComingEnd() == null)
			return;
		
		// Runs the base click handling, then opens the choice dialog.
		showSupperOnDateClicked(date);
	}

	private void showSupperOnDateClicked(Date date) {
		super.onDateClicked(date);
		ITimeAttendance attendance = (ITimeAttendance) calendarView.getCache(date);
		// Reads the cache again after the base handler has run and checks it for null before
		// showing the dialog.
		if(attendance != null)
			showChoiceDialog(attendance, date);
	}
	
	/**
	 * Use this to build the fragment; it stores the employee under the EMPLOYEE key that onCreate
	 * reads.
	 */
	public static HRAttendanceEarlyComingFragment createfragment(ApiEmployeeInfo employee)
	{
		HRAttendanceEarlyComingFragment fragment = new HRAttendanceEarlyComingFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EMPLOYEE, employee);
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	protected Date getLastSyncDate() {
		// Returns null because this view has no last sync; onCreateView also hides that display.
		return null;
	}

}
