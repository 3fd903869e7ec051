/*
 * Builds the list of attendance report pages for one employee. It starts with eight fixed reports
 * and then adds one page for each attendance category named Leave, Permission, Onduty or General.
 * Each page is created through its fragment's factory with the employee, and category pages also
 * receive the category id. The filled list is then handed to the base class's spinner.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.hr;

import android.os.Bundle;
import android.widget.Toast;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.ui.fragments.SubMenuFragment;

import java.util.List;

public class HRAttendanceReportFragment extends SubMenuFragment {

    public static final String API_EMPLOYEE = "API_EMPLOYEE";

    public ApiEmployeeInfo employee;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The employee is read before super.onCreate, so it is already set if the base class uses
        // it during its own creation.
        employee = (ApiEmployeeInfo) getArguments().getSerializable(API_EMPLOYEE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void buildList() {
        // The list is cleared first, so repeated calls rebuild it from scratch instead of adding
        // to it.
        reportList.clear();
        // Without an associate id, a toast is shown and the method returns before any item is
        // added or the spinner adapter is set.
        if(employee.getAssociateId() == null) {
            Util.showToast(getContext(), "Discrepancy in data", Toast.LENGTH_LONG);
            return;
        }
        List<ApiAttendanceEventType> eventTypes = new AttendanceEventService(getActivity()).getCategories();
        reportList.add(new Item(getString(R.string.attendance), HRAttendanceFragment.createfragment(employee)));
        reportList.add(new Item(getString(R.string.late), HRAttendanceLateFragment.createfragment(employee)));
        reportList.add(new Item(getString(R.string.excess_stay), HRAttendanceExcessStayFragment.createfragment(employee)));
        reportList.add(new Item(getString(R.string.early_coming), HRAttendanceEarlyComingFragment.createfragment(employee)));
        reportList.add(new Item(getString(R.string.early_going), HRAttendanceEarlyGoingFragment.createfragment(employee)));
        reportList.add(new Item(getString(R.string.effective_hour), HRAttendanceEffectiveHoursFragment.createfragment(employee)));
        reportList.add(new Item(getString(R.string.shift), HRAttendanceShiftFragment.createfragment((employee))));
        reportList.add(new Item(getString(R.string.time_log), HRAttendanceTimeLogFragment.createForEmployee(employee)));

        // Category names are compared without regard to case, and other names are skipped. The
        // labels are fixed strings, and pages follow the order the service returns the categories
        // in.
        for (ApiAttendanceEventType attendanceEventType : eventTypes) {
            if (attendanceEventType != null && attendanceEventType.getCategoryName() != null){
                if (attendanceEventType.getCategoryName().equalsIgnoreCase("Leave")) {
                    reportList.add(new Item("Leave", HRAttendanceLeaveFragment.createForEmployee(employee, attendanceEventType.getCategoryId())));
                } else if (attendanceEventType.getCategoryName().equalsIgnoreCase("Permission")) {
                    reportList.add(new Item("Permission", HRAttendancePermissionFragment.createForEmployee(employee, attendanceEventType.getCategoryId())));
                } else if (attendanceEventType.getCategoryName().equalsIgnoreCase("Onduty")) {
                    reportList.add(new Item("OnDuty", HRAttendanceOnDutyFragment.createForEmployee(employee, attendanceEventType.getCategoryId())));
                } else if (attendanceEventType.getCategoryName().equalsIgnoreCase("General")) {
                    reportList.add(new Item("General", HRAttendanceGeneralFragment.createForEmployee(employee, attendanceEventType.getCategoryId())));
                }
            }

        }
        setSpinnerAdapter();
    }

}
