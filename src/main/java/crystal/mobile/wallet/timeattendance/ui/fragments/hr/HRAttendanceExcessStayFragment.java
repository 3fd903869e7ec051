/*
 * Shows one employee's excess-stay calendar to an HR user, with every load and dialog keyed by
 * that employee's associate id. createfragment stores the employee in the arguments, and onCreate
 * copies it into a field before onCreateView and the other callbacks use it. Refresh and last-sync
 * are turned off. A date tap goes further only when the cached item has both an excess-stay start
 * and an end.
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
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceExcessStayFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceExcessStayDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

public class HRAttendanceExcessStayFragment extends AbstractAttendanceExcessStayFragment {

    /**
     * Bundle key shared between createfragment and onCreate.
     */
    public static final String EMPLOYEE = "Employee";
    private AttendanceDataService service;
    private ApiEmployeeInfo employee;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new AttendanceDataService(getActivity());
        // getArguments() is null if the fragment was not made by createfragment, and this line
        // then throws.
        employee = (ApiEmployeeInfo) getArguments().getSerializable(EMPLOYEE);

    }

    @Override
    protected AttendanceExcessStayDialog getExcessStayDialog(Date d) {
       // Builds the HR variant of the excess-stay dialog for the tapped date and this employee's
       // id.
       return new AttendanceExcessStayDialog.HREmployeeExcessStayDialog(getActivity(),employee.getAssociateId(), d);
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
        // The refresh action is removed once the base menu exists; getRefreshTask returns null to
        // match.
        menu.removeItem(R.id.action_refresh);
    }

    @Override
    protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance item) {
        return new AttendanceTimeLogDialog.HREmployeeDayTimeLogDialog(getActivity(), employee.getAssociateId(), item);
    }

    @Override
    protected boolean loadPageData(Date dateFrom, Date dateUpTo) {
        // Loads the requested date range for this employee only and returns the service's boolean
        // unchanged.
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

    @Override
    public void onDateClicked(Date date) {
        ITimeAttendance cacheItem = (ITimeAttendance) calendarView.getCache(date);
        DateTimeHelper.getTodayDate(-1);

        // A date with no cached item is ignored.
        if (cacheItem == null) {
            return;
        }
        // Only an item with both excess-stay bounds goes on; for example, a start with a null end
        // leaves the empty branch doing nothing.
        if (cacheItem.getExcessStayStart() == null || cacheItem.getExcessStayEnd() == null) {

        } else {
            showSupperOnDateClicked(date);
        }
    }

    private void showSupperOnDateClicked(Date date) {
        // Base handling runs first; the item is then fetched again, and the choice dialog opens
        // only if it is non-null.
        super.onDateClicked(date);
        ITimeAttendance cacheItem = (ITimeAttendance) calendarView.getCache(date);
        if (cacheItem != null)
            showChoiceDialog(cacheItem, date);
    }

    public static HRAttendanceExcessStayFragment createfragment(ApiEmployeeInfo employee){
        HRAttendanceExcessStayFragment fragment=new HRAttendanceExcessStayFragment();
        Bundle args=new Bundle();
        args.putSerializable(HRAttendanceExcessStayFragment.EMPLOYEE,employee);
        fragment.setArguments(args);
        return fragment;

    }
}
