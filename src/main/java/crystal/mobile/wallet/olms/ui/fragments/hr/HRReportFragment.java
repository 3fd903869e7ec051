/*
 * Builds the menu of HR report screens for one employee, which arrives as a serialized argument.
 * buildList fills reportList with one titled item per report, in display order, then binds the
 * spinner. A null employee id leaves the list empty and shows a toast.
 */
package crystal.mobile.wallet.olms.ui.fragments.hr;

import android.os.Bundle;
import android.widget.Toast;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.ui.fragments.SubMenuFragment;

public class HRReportFragment extends SubMenuFragment {
	public final static String API_EMPLOYEE = "API_EMPLOYEE";

	public ApiEmployeeInfo employee;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the field is already set for any buildList call the base
		// class makes during its own creation.
		employee = (ApiEmployeeInfo) getArguments().getSerializable(API_EMPLOYEE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void buildList() {
		reportList.clear();
		// Stops before any factory call. This also keeps HRPermissionFragment.createForEmployee
		// from unboxing a null id, and setSpinnerAdapter is skipped.
		if(employee.getEmployeeId() == null){
			Util.showToast(getContext(), "Discrepancy in data", Toast.LENGTH_LONG);
			return;
		}
		reportList.add(new Item(getString(R.string.attendance),HRAttendanceFragment.createfragment(employee)));
		reportList.add(new Item(getString(R.string.late), HRLateFragment.createfragment(employee)));
		reportList.add(new Item(getString(R.string.excess_stay), HRExcessStayFragment.createfragment(employee)));
		reportList.add(new Item(getString(R.string.effective_hour), HREffectiveHoursFragment.createfragment(employee)));
		reportList.add(new Item(getString(R.string.early_going),HREarlyGoingFragment.createfragment(employee)));
		reportList.add(new Item(getString(R.string.shift),HRShiftFragment.createfragment(employee)));
		reportList.add(new Item(getString(R.string.leave),HRLeaveFragment.createForEmployee(employee)));
		reportList.add(new Item(getString(R.string.time_log),HRTimeLogFragment.createForEmployee(employee)));
		reportList.add(new Item(getString(R.string.permission), HRPermissionFragment.createForEmployee(employee)));
		reportList.add(new Item(getString(R.string.hourly_oduty), HRHourlyOnDutyFragment.createForEmployee(employee)));
		reportList.add(new Item(getString(R.string.datewise_onduty), HRDatewiseOnDutyFragment.createForEmployee(employee)));
		
		setSpinnerAdapter();
	}
}
