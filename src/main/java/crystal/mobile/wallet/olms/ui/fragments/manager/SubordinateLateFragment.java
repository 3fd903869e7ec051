/*
 * Shows the late-arrival calendar for one subordinate, reusing the base late screen with this
 * employee's data. The subordinate is passed in the arguments by create and read back in onCreate,
 * and every sync, load and dialog call uses its employee id. Day taps go through a filter:
 * onDateClicked looks up the calendar's cached day and continues only when that day has a late
 * record. showSuperOnDateClicked then runs the base handling and opens the choice dialog.
 */
package crystal.mobile.wallet.olms.ui.fragments.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.olms.beans.DRequestTypeEnum;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.services.DeviationService;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayLateDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayTimeLogDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractLateFragment;

import java.util.Date;

public class SubordinateLateFragment extends AbstractLateFragment {

    private DRequestTypeEnum deviationRequest;

    private DeviationService devService;

    private AggregateDataService aggService;

    private ApiMySubordinate subordinate;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        aggService = new AggregateDataService(getActivity());
        // The same argument key as create; the bundle must have been set before the fragment is
        // created.
        subordinate = (ApiMySubordinate) getArguments().getSerializable(SubordinatesReportFragment.API_MY_SUBORDINATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // super.onCreateView must run first so the view exists before the name is shown.
        showEmployeeName(subordinate.getAssociateName());
        return view;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
        return new SyncTask[]{
                aggService.getSubAggregateSyncHelper(subordinate.getEmployeeId()).getSyncTask(context, sync, false)
        };
    }

    @Override
    protected Date getLastSyncDate() {
        return aggService.getSubordinateLastSync(subordinate.getEmployeeId());
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData dayData) {
        return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(), subordinate.getEmployeeId(), dayData);
    }

    @Override
    protected boolean loadPageData(Date date1, Date date2) {
        // Passes this fragment to the service along with the range, and returns the service's flag
        // unchanged.
        return aggService.getSubordinateDataInRange(subordinate.getEmployeeId(), date1, date2, this);
    }

    @Override
    public void onDateClicked(Date date) {
        // Reads the already loaded day from the calendar cache; nothing is fetched here, so a day
        // outside the loaded range has no data.
        IAggregateData dayData = (IAggregateData) calendarView.getCache(date);
        Date yesterday = DateTimeHelper.getTodayDate(-1);
        if (dayData == null)
            return;

        // Only a day with a late record goes on; for an on-time day the tap is ignored.
        if ((dayData.getLate() != null)) {
            showSuperOnDateClicked(date);
        }

    }

    @Override
    public void showSuperOnDateClicked(Date date) {
        // Base click handling runs first, and only after it is the cached day read again and the
        // choice dialog shown.
        super.onDateClicked(date);

        IAggregateData dayData = (IAggregateData) calendarView.getCache(date);

        if (dayData != null) {
            showChoiceDialog(dayData, date);
        }
    }

    @Override
    protected AbstractDayLateDialog getLateDialog(Date date) {
        // The late dialog loads details for the subordinate's employee id and the tapped date.
        return new AbstractDayLateDialog.EmployeeLateDialog(getActivity(), subordinate.getEmployeeId(), date);
    }

    @Override
    public void refresh() {
        // An external refresh request takes the same path as the refresh button.
        onRefreshClicked();
    }

    public static SubordinateLateFragment create(ApiMySubordinate subordinate) {
        SubordinateLateFragment fragment = new SubordinateLateFragment();

        Bundle arguments = new Bundle();
        // The argument key matches the one onCreate reads, so the subordinate survives recreation
        // with the arguments.
        arguments.putSerializable(SubordinatesReportFragment.API_MY_SUBORDINATE, subordinate);
        fragment.setArguments(arguments);
        return fragment;
    }

}
