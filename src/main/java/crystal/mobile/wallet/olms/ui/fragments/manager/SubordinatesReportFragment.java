/*
 * Builds the report menu for one subordinate: each entry pairs a label with a fragment already
 * created for that person. The subordinate comes from the arguments under API_MY_SUBORDINATE, and
 * the same object is passed to every child fragment's factory. buildList fills the list and then
 * sets the spinner adapter, unless the employee id is missing, in which case only a toast is
 * shown.
 */
package crystal.mobile.wallet.olms.ui.fragments.manager;

import android.os.Bundle;
import android.widget.Toast;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.olms.ui.fragments.my.MyDatewiseOnDutyFragment;
import crystal.mobile.wallet.olms.ui.fragments.my.MyHourlyOnDutyFragment;
import crystal.mobile.wallet.olms.ui.fragments.my.MyLeaveFragment;
import crystal.mobile.wallet.olms.ui.fragments.my.MyPermissionLogFragment;
import crystal.mobile.wallet.olms.ui.fragments.my.MyTimeLogFragment;
import crystal.mobile.wallet.ui.fragments.SubMenuFragment;

public class SubordinatesReportFragment  extends SubMenuFragment {

    /**
     * The same key is used by every Subordinate fragment here to store and read the subordinate in
     * its arguments.
     */
    public static final String API_MY_SUBORDINATE = "APIMYSUBORDINATE";

    public ApiMySubordinate subordinate;

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Set before super.onCreate so the field is ready for any base-class work during creation.
        subordinate = (ApiMySubordinate) getArguments().getSerializable(API_MY_SUBORDINATE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void buildList() {
        // The list is cleared first so that calling buildList again replaces the entries instead
        // of adding to them.
        reportList.clear();

        // With no employee id, none of the child fragments could load data, so the method stops
        // with an empty list and never sets the spinner adapter.
        if (subordinate.getEmployeeId() == null) {
            Util.showToast(getContext(), "Discrepancy in data", Toast.LENGTH_LONG);
            return;
        }
        // The order of these adds is the order of the entries in the spinner, eleven in all.
        reportList.add(new Item(getString(R.string.attendance), SubordinateAttendanceFragment.create(subordinate)));
        reportList.add(new Item(getString(R.string.late), SubordinateLateFragment.create(subordinate)));
        reportList.add(new Item(getString(R.string.excess_stay), SubordinateExcessStayFragment.create(subordinate)));
        reportList.add(new Item(getString(R.string.effective_hour), SubordinateEffectiveHoursFragment.create(subordinate)));
        reportList.add(new Item(getString(R.string.early_going), SubordinateEarlyGoingFragment.create(subordinate)));
        reportList.add(new Item(getString(R.string.shift), SubordinateShiftFragment.create(subordinate)));
        // The last five entries reuse the user's own report fragments through their
        // employee-specific factories.
        reportList.add(new Item(getString(R.string.leave), MyLeaveFragment.createForEmployee(subordinate)));
        reportList.add(new Item(getString(R.string.time_log), MyTimeLogFragment.createForEmployee(subordinate)));
        reportList.add(new Item(getString(R.string.permission), MyPermissionLogFragment.createForEmployee(subordinate)));
        reportList.add(new Item(getString(R.string.hourly_oduty), MyHourlyOnDutyFragment.createForEmployee(subordinate)));
        reportList.add(new Item(getString(R.string.datewise_onduty), MyDatewiseOnDutyFragment.createForEmployee(subordinate)));

        setSpinnerAdapter();
    }
}
