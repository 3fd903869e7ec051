/*
 * Shows a chosen employee's late-attendance calendar for an HR viewer, built on
 * AbstractAttendanceLateFragment. The employee travels as a serializable argument, and its
 * associate id drives page loading through AttendanceDataService as well as the time-log and late
 * dialogs. No refresh tasks or last-sync date are supplied, and the refresh menu item and
 * last-sync label are removed.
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
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceLateFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceLateDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

public class HRAttendanceLateFragment extends AbstractAttendanceLateFragment {

    public static final String EMPLOYEE = "Employee";
    private AttendanceDataService service;
    private ApiEmployeeInfo employee;

    public static HRAttendanceLateFragment createfragment(ApiEmployeeInfo employeeInfo) {
        HRAttendanceLateFragment fragment = new HRAttendanceLateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EMPLOYEE, employeeInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.service = new AttendanceDataService(getActivity());
        // Assumes the arguments bundle set by createfragment; without it this line throws.
        employee = (ApiEmployeeInfo) getArguments().getSerializable(EMPLOYEE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView so the base layout exists before the name is shown and
        // last-sync is hidden.
        showEmployeeName(employee.getAssociateName());
        hideLastSync();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removed after super inflates the menu, since the item only exists once inflated.
        menu.removeItem(R.id.action_refresh);
    }

    @Override
    protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance timeAttendance) {
        return new AttendanceTimeLogDialog.HREmployeeDayTimeLogDialog(getActivity(), employee.getAssociateId(),
                timeAttendance);
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
        return null;
    }

    @Override
    protected Date getLastSyncDate() {
        return null;
    }

    /**
     * Ignores days with no cached record or without both a late start and a late end; only then
     * does it pass to showSuperOnDateClicked.
     */
    @Override
    public void onDateClicked(Date date) {
        ITimeAttendance timeAttendance = (ITimeAttendance) calendarView.getCache(date);
        if (timeAttendance == null) {
            return;
        }
        Date todayWithoutTime = DateTimeHelper.getTodayDate(-1);

        if (timeAttendance.getLateStart() == null || timeAttendance.getLateEnd() == null) {
            return;
        }

        showSuperOnDateClicked(date);
    }

    /**
     * Runs the base click handling first, then offers the choice dialog for the same cached
     * record.
     */
    @Override
    public void showSuperOnDateClicked(Date date) {
        super.onDateClicked(date);
        ITimeAttendance timeAttendance = (ITimeAttendance) calendarView.getCache(date);
        if (timeAttendance != null) {
            showChoiceDialog(timeAttendance, date);
        }
    }

    @Override
    protected AttendanceLateDialog getLateDialog(Date date) {
        return new AttendanceLateDialog.HREmployeeLateDialog(getActivity(), employee.getAssociateId(), date);
    }

    @Override
    protected boolean loadPageData(Date fromDate, Date toDate) {
        // Loads the page for this employee's associate id and passes this fragment as the
        // listener; the service's boolean result is returned unchanged.
        return service.getHRDataInRange(employee.getAssociateId(), fromDate, toDate, HRAttendanceLateFragment.this);
    }
}
