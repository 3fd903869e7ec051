/*
 * Shows the general attendance calendar of one employee to an HR user. The employee passed to
 * createfragment is read from the arguments in onCreate, and its associate id scopes both the data
 * query and each of the eight dialog factories. The base class decides which factory to call.
 * Refresh and last-sync are disabled, and getTimeLogDialog returns null.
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
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceEarlyComingDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceEarlyGoingDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceExcessStayDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceGeneralDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceLateDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceLeaveDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceOnDutyDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendancePermissionDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.hr.base.HRAbstractAttendanceFragment;

import java.util.Date;

public class HRAttendanceFragment extends HRAbstractAttendanceFragment {

    /**
     * Bundle key that createfragment writes and onCreate reads; it has the same value as in the
     * sibling HR fragments.
     */
    public static final String EMPLOYEE = "Employee";
    private AttendanceDataService attService;
    private ApiEmployeeInfo employee;

    /**
     * The only path here that sets the arguments onCreate relies on; without them getArguments()
     * is null and onCreate throws.
     */
    public static HRAttendanceFragment createfragment(ApiEmployeeInfo employee) {
        HRAttendanceFragment myTeamAttendance = new HRAttendanceFragment();
        Bundle args = new Bundle();
        args.putSerializable(HRAttendanceFragment.EMPLOYEE, employee);
        myTeamAttendance.setArguments(args);
        return myTeamAttendance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attService = new AttendanceDataService(getActivity());
        employee = (ApiEmployeeInfo) getArguments().getSerializable(EMPLOYEE);
        // Opts the fragment into the options menu so that onCreateOptionsMenu runs and can remove
        // the refresh item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // employee is non-null here only because onCreate has already read it from the arguments.
        showEmployeeName(employee.getAssociateName());
        hideLastSync();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu.removeItem ignores an id that is missing, so this is harmless if super did not add
        // the item.
        menu.removeItem(R.id.action_refresh);
    }

    /**
     * Public entry point that runs the inherited onDateClicked directly.
     */
    public void showSuperOnDateClicked(Date date) {
        super.onDateClicked(date);
    }

    @Override
    protected boolean loadPageData(Date dateFrom, Date dateUpTo) {
        // Every page of data is fetched for this one employee's associate id over the given range.
        return attService.getHRDataInRange(employee.getAssociateId(), dateFrom, dateUpTo, this);
    }


    @Override
    protected AttendanceLeaveDialog getLeaveDialog(Date d) {
        // Each dialog factory below builds the HR variant for this employee's associate id and the
        // date passed in.
        return new AttendanceLeaveDialog.HREmployeeLeaveDialog(getActivity(), employee.getAssociateId(), d);
    }

    @Override
    protected AttendanceLateDialog getLateDialog(Date d) {
        return new AttendanceLateDialog.HREmployeeLateDialog(getActivity(), employee.getAssociateId(), d);
    }

    @Override
    protected AttendancePermissionDialog getPermissionDialog(Date d) {
        return new AttendancePermissionDialog.HREmployeePermissionDialog(getActivity(), employee.getAssociateId(), d);
    }

    @Override
    protected AttendanceOnDutyDialog getOnDutyDialog(Date d) {
        // Uses the date-wise on-duty variant, in contrast to the plain names of the other
        // factories.
        return new AttendanceOnDutyDialog.HREmployeeDatewiseOnDutyDialog(getActivity(), employee.getAssociateId(), d);
    }

    @Override
    protected AttendanceGeneralDialog getGeneralDialog(Date d) {
        return new AttendanceGeneralDialog.HREmployeeGeneralDialog(getActivity(), employee.getAssociateId(), d);
    }

    @Override
    protected AttendanceEarlyGoingDialog getEarlyGoingDialog(Date d) {
        return new AttendanceEarlyGoingDialog.HREmployeeEarlyGoingDialog(getActivity(), employee.getAssociateId(), d);
    }

    @Override
    protected AttendanceEarlyComingDialog getEarlyComingDialog(Date d) {
        return new AttendanceEarlyComingDialog.HREmployeeEarlyComingDialog(getActivity(), employee.getAssociateId(), d);
    }

    @Override
    protected AttendanceExcessStayDialog getExcessStayDialog(Date d) {
        return new AttendanceExcessStayDialog.HREmployeeExcessStayDialog(getActivity(), employee.getAssociateId(), d);
    }

    @Override
    protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance item) {
        // Returns null, unlike the HR effective-hours, early-going and excess-stay fragments,
        // which build an HR day time-log dialog.
        return null;
    }

    @Override
    protected Date getLastSyncDate() {
        return null;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync handler) {
        // Returns null because refresh is disabled; the refresh menu item is removed in
        // onCreateOptionsMenu.
        return null;
    }
}
