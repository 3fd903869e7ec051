/*
 * Shows one employee's shift calendar for HR staff, on top of a base shift fragment that drives
 * the paging and drawing. The employee is passed in through createfragment and read back in
 * onCreate. Page data is loaded by that employee's associate id, and a day's time log opens in the
 * HR dialog variant. There is no manual refresh, last-sync date or day-click action.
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
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceShiftFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

public class HRAttendanceShiftFragment extends AbstractAttendanceShiftFragment {

	public static final String EMPLOYEE = "Employee";
	private AttendanceDataService service;
	private ApiEmployeeInfo employee;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service and employee are set here, before onCreateView and loadPageData read them.
		service = new AttendanceDataService(getActivity());
		employee = (ApiEmployeeInfo) getArguments().getSerializable(EMPLOYEE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The employee name replaces the last-sync line, since this view is about another person's
		// records.
		showEmployeeName(employee.getAssociateName());
		hideLastSync();
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The base menu is built first, so its refresh item exists when it is removed here.
		super.onCreateOptionsMenu(menu, inflater);
		menu.removeItem(R.id.action_refresh);
	}

	@Override
	public void onDateClicked(Date date) {

	}

	@Override
	protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance attendance) {
		return new AttendanceTimeLogDialog.HREmployeeDayTimeLogDialog(getActivity(), employee.getAssociateId(), attendance);
	}

	@Override
	protected boolean loadPageData(Date fromDate, Date toDate) {
		// Passes the base class's page range and the employee's associate id to the service, and
		// returns the service's result unchanged.
		return service.getHRDataInRange(employee.getAssociateId(), fromDate, toDate, this);
	}

	/**
	 * Stores the whole employee object as a serializable argument, so onCreate can restore it
	 * after recreation.
	 */
	public static HRAttendanceShiftFragment createfragment(ApiEmployeeInfo employee) {
		HRAttendanceShiftFragment fragment = new HRAttendanceShiftFragment();
		Bundle args = new Bundle();
		args.putSerializable(EMPLOYEE, employee);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync manualSync) {
		// No refresh tasks are provided, in line with the refresh item being removed from the
		// menu.
		return null;
	}

	@Override
	protected Date getLastSyncDate() {
		return null;
	}
}
