/*
 * Shows one employee's late records on the calendar that AbstractLateFragment manages. The
 * employee arrives as a serializable argument. Page data is loaded through AggregateDataService
 * for that employee's id, with this fragment passed as the listener. Taps open the HR employee
 * variants of the late and time-log dialogs. The deviation dialogs, last-sync date and refresh
 * tasks are all answered with null, and the refresh menu item is removed.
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
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.olms.beans.DRequestTypeEnum;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractAddEditDeviationRequestDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayDeviationDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayLateDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayTimeLogDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractLateFragment;

import java.util.Date;

public class HRLateFragment extends AbstractLateFragment
{
    public static final String EMPLOYEE = "Employee";
    private AggregateDataService service;
    private ApiEmployeeInfo employee;
    private DRequestTypeEnum deviationRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new AggregateDataService(getActivity());
        // Requires an ApiEmployeeInfo under EMPLOYEE, as createfragment supplies; onCreateView and
        // the dialog factories read it without a null check.
        employee = (ApiEmployeeInfo) getArguments().getSerializable(EMPLOYEE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view =super.onCreateView(inflater, container, savedInstanceState);
        // Puts the employee's name in the header and hides the last-sync text.
        showEmployeeName(employee.getAssociateName());
        hideLastSync();
        return view;
    }

    @Override
    protected AbstractDayDeviationDialog createDayDeviationDialog(IAggregateData item)
    {
        return null;
    }

    @Override
    protected Date getLastSyncDate()
    {
        return null;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync manSync) {
        return null;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item is removed after the base class has inflated the menu, because removing it
        // earlier would leave nothing to remove.
        menu.removeItem(R.id.action_refresh);
    }

    @Override
    public void  onDateClicked(Date date)
    {
        IAggregateData aggregateData = (IAggregateData) calendarView.getCache(date);
        if (aggregateData == null) return;
        DateTimeHelper.getTodayDate(-1);
        // Only days whose cached aggregate has a late value react to a tap; all other days do
        // nothing.
        if (aggregateData.getLate() != null)
        {
            showSuperOnDateClicked(date);
        }
    }
    @Override
    public void showSuperOnDateClicked(Date date)
    {
        // Runs the base tap handling first, then shows the choice dialog only if the day still has
        // cached data.
        super.onDateClicked(date);
        IAggregateData aggregateData = (IAggregateData) calendarView.getCache(date);
        if (aggregateData != null)
        {
            showChoiceDialog(aggregateData, date);
        }
    }

    @Override
    protected AbstractAddEditDeviationRequestDialog createRequestDeviationDialog(IAggregateData aggregateData) {
        return null;
    }

    @Override
    protected AbstractDayLateDialog getLateDialog(Date date) {
        return new AbstractDayLateDialog.HREmployeeLateDialog(getActivity() ,employee.getEmployeeId(), date);
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData aggregateData)
    {
        return new AbstractDayTimeLogDialog.HREmployeeDayTimeLogDialog(getActivity(), employee.getEmployeeId(), aggregateData);
    }
    @Override
    protected boolean loadPageData(Date fromDate, Date toDate) {
        // The result of the service call is passed straight back as loadPageData's return value.
        return service.getHRDataInRange(employee.getEmployeeId(), fromDate, toDate, this);
    }

    /**
     * Stores the whole employee object, so ApiEmployeeInfo must be serializable for the bundle.
     */
    public static HRLateFragment createfragment(ApiEmployeeInfo employee)
    {
        HRLateFragment fragment = new HRLateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EMPLOYEE, employee);
        fragment.setArguments(bundle);
        return fragment;
    }
}
