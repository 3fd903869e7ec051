/*
 * Shows the attendance calendar of one employee picked by an HR user. The employee is read from
 * the fragment arguments in onCreate, and its ID drives every page load and every day dialog. Each
 * dialog factory returns the HR-employee variant of the matching dialog, built with that ID. Data
 * comes from AggregateDataService.getHRDataInRange. There is no last-sync date and no refresh
 * task, and the refresh menu item is removed. Instances should be built with createfragment so the
 * EMPLOYEE argument exists before onCreate runs.
 */
package crystal.mobile.wallet.olms.ui.fragments.hr;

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
import crystal.mobile.wallet.olms.beans.DRequestTypeEnum;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractAttendanceFragment;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDatewiseOnDutyDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayDeviationDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayLateDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayLeaveDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayTimeLogDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractHourlyOdDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractPermissionDialog;

import java.util.Date;
import java.util.UUID;

public class HRAttendanceFragment extends AbstractAttendanceFragment {

    /**
     * Argument key under which createfragment stores the serialized employee and onCreate reads it
     * back.
     */
    public static final String EMPLOYEE = "Employee";

    private ApiEmployeeInfo employee;
    private AggregateDataService service;
    private DRequestTypeEnum deviationRequest;
    /**
     * Cached result of hasRightToRegularize. Null means not yet asked, so the service is queried
     * only until one call completes.
     */
    private Boolean hasRightToRegularize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new AggregateDataService(getActivity());
        // getArguments() must be non-null here, which createfragment ensures. employee is used by
        // onCreateView and by every dialog factory, so it must be set first.
        employee = (ApiEmployeeInfo) getArguments().getSerializable(EMPLOYEE);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        showEmployeeName(employee.getAssociateName());
        // The calendar belongs to another employee, so their name is shown and the sync label
        // hidden, in line with getLastSyncDate returning null.
        hideLastSync();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removed after the superclass has added its items, in line with getRefreshTask supplying
        // no sync tasks here.
        menu.removeItem(R.id.action_refresh);
    }

    @Override
    protected AbstractDayDeviationDialog createDayDeviationDialog(IAggregateData data) {
        return new AbstractDayDeviationDialog.HREmployeeDeviationDialog(getActivity(), employee.getEmployeeId(), data.getDate());
    }

    /**
     * Public entry to the inherited onDateClicked, which this class does not override.
     */
    public void showSuperOnDateClicked(Date date) {
        super.onDateClicked(date);
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData data) {
        return new AbstractDayTimeLogDialog.HREmployeeDayTimeLogDialog(getActivity(), employee.getEmployeeId(), data);
    }

    @Override
    protected boolean loadPageData(Date from, Date to) {
        // Passes this fragment with the employee ID and date range, and returns the service's
        // boolean unchanged.
        return service.getHRDataInRange(employee.getEmployeeId(), from, to, this);
    }

    @Override
    protected Date getLastSyncDate() {
        return null;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
        return null;
    }

    @Override
    protected AbstractDayLeaveDialog getLeaveDialog(Date date) {
        return new AbstractDayLeaveDialog.HREmployeeLeaveDialog(getActivity(), employee.getEmployeeId(), date);
    }
    @Override
    protected AbstractPermissionDialog getPermissionDialog(Date date) {
        return new AbstractPermissionDialog.HREmployeePermissionDialog(getActivity(), employee.getEmployeeId(), date);
    }

    @Override
    protected AbstractHourlyOdDialog getHourlyOdDialog(Date date) {
        return new AbstractHourlyOdDialog.HREmployeeHourlyOnDutyDialog(getActivity(), employee.getEmployeeId(), date);
    }
    @Override
    protected AbstractDatewiseOnDutyDialog getDatewiseOdDialog(Date date) {
        return new AbstractDatewiseOnDutyDialog.HREmployeeDatewiseOnDutyDialog(getActivity(), employee.getEmployeeId(), date);
    }
    @Override
    protected AbstractDayLateDialog getLateDialog(Date date) {
        return new AbstractDayLateDialog.HREmployeeLateDialog(getActivity(), employee.getEmployeeId(), date);
    }

    @Override
    public boolean hasRightToRegularize() {
        // After the first successful lookup the stored Boolean is unboxed and returned without
        // another service call.
        if (hasRightToRegularize != null) return hasRightToRegularize;
        String rightsName = getString(R.string.HR_Rights);
        // UUID.fromString throws IllegalArgumentException if the HR_UUID string is not a valid
        // UUID, and then nothing is cached.
        UUID hierarchyId = UUID.fromString(getString(R.string.HR_UUID));
        // The assignment stores the service's answer and also yields it as the return value.
        return hasRightToRegularize = service.hasMenuRights(hierarchyId, rightsName);
    }

    /**
     * Wraps the employee in an arguments Bundle under EMPLOYEE; onCreate later casts it back to
     * ApiEmployeeInfo.
     */
    public static HRAttendanceFragment createfragment(ApiEmployeeInfo apiEmployeeInfo) {
        HRAttendanceFragment attfregment=new HRAttendanceFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable(EMPLOYEE,apiEmployeeInfo);
        attfregment.setArguments(bundle);
        return attfregment;
    }


}
