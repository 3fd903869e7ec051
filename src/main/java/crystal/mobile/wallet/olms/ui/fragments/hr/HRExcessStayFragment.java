/*
 * Shows the excess-stay view of AbstractExcessStayFragment for one employee picked by HR and
 * passed in as a serialized argument. Data for a date range is loaded through AggregateDataService
 * by that employee's id, and the time-log dialog is opened for the same id. Refresh is turned off:
 * the refresh menu item is removed, the last-sync line is hidden, and no refresh tasks or last
 * sync date are supplied.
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
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayTimeLogDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractExcessStayFragment;

import java.util.Date;

public class HRExcessStayFragment extends AbstractExcessStayFragment {

    public static final String EMPLOYEE = "Employee";
    private ApiEmployeeInfo employee;
    private AggregateDataService service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        service = new AggregateDataService(this.getActivity());
        Bundle args = getArguments();
        // Needs arguments holding EMPLOYEE, as createfragment sets them; without arguments this
        // line throws.
        employee =(ApiEmployeeInfo) args.getSerializable(EMPLOYEE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the base view is built, since the name and sync views belong to that layout.
        this.showEmployeeName(this.employee.getAssociateName());
        this.hideLastSync();

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.removeItem(R.id.action_refresh);
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync manualSync) {
        // No sync tasks, matching the removed refresh item.
        return null;
    }

    @Override
    protected Date getLastSyncDate() {
        return null;
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData data) {

        return new AbstractDayTimeLogDialog.HREmployeeDayTimeLogDialog(getActivity(), employee.getEmployeeId(), data);
    }

    @Override
    protected boolean loadPageData(Date start, Date end) {
        // The service's result goes back to the base class, and this fragment receives the loaded
        // data as its listener.
        return service.getHRDataInRange(employee.getEmployeeId(), start, end, this);
    }


    /**
     * Puts the employee in the arguments, which onCreate reads back and which are kept when the
     * system recreates the fragment.
     */
    public static HRExcessStayFragment createfragment(ApiEmployeeInfo employee) {
        HRExcessStayFragment fragment = new HRExcessStayFragment();
        final Bundle args = new Bundle();
        args.putSerializable(EMPLOYEE, employee);
        fragment.setArguments(args);
        return fragment;
    }

}
