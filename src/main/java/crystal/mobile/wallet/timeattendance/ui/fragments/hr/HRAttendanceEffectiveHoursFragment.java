/*
 * Shows one employee's effective-hours calendar to an HR user. The employee passed to
 * createfragment goes into the arguments and is read in onCreate. Every later call uses its name
 * or associate id to label the screen, load data and open the day time-log dialog. Refresh and
 * last-sync are switched off.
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
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceEffectiveHoursFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

public class HRAttendanceEffectiveHoursFragment extends AbstractAttendanceEffectiveHoursFragment {

    public static final String EMPLOYEE = "Employee";
    private AttendanceDataService service;
    private ApiEmployeeInfo employee;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new AttendanceDataService(getActivity());
        // Throws if the fragment was made without arguments, so build it through createfragment.
        employee = (ApiEmployeeInfo) getArguments().getSerializable(EMPLOYEE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        showEmployeeName(employee.getAssociateName());
        hideLastSync();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops the refresh action after super inflates the menu, in line with getRefreshTask
        // returning null.
        menu.removeItem(R.id.action_refresh);
    }

    @Override
    protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance item) {
        return new AttendanceTimeLogDialog.HREmployeeDayTimeLogDialog(getActivity(), employee.getAssociateId(), item);
    }

    @Override
    protected boolean loadPageData(Date dateFrom, Date dateUpTo) {
        // Page data comes from the HR range query for this employee's associate id only.
        return service.getHRDataInRange(employee.getAssociateId(), dateFrom, dateUpTo, this);
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync handler) {
        return null;
    }

    @Override
    protected Date getLastSyncDate() {
        return null;
    }

    /**
     * Stores the employee as Serializable under EMPLOYEE, where onCreate expects to find it.
     */
    public static HRAttendanceEffectiveHoursFragment createfragment(ApiEmployeeInfo employee){
        HRAttendanceEffectiveHoursFragment fragment=new HRAttendanceEffectiveHoursFragment();
        Bundle args=new Bundle();
        args.putSerializable(HRAttendanceEffectiveHoursFragment.EMPLOYEE,employee);
        fragment.setArguments(args);
        return fragment;
    }

}
