/*
 * Shows the shift calendar for one subordinate, with the base shift fragment supplying the screen.
 * create puts the subordinate into the arguments and onCreate reads it back. Sync, last-sync date,
 * range loading and the time-log dialog are all keyed on that subordinate's employee id. Date
 * clicks are overridden to do nothing, so this view is read-only.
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
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayTimeLogDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractShiftFragment;

import java.util.Date;

public class SubordinateShiftFragment extends AbstractShiftFragment {

    private AggregateDataService service;

    private ApiMySubordinate subordinate;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        service = new AggregateDataService(getActivity());
        // Needs the bundle from create; the key is the constant from SubordinatesReportFragment.
        subordinate = (ApiMySubordinate) getArguments().getSerializable(SubordinatesReportFragment.API_MY_SUBORDINATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Shown after super.onCreateView returns, so the base view is already built.
        showEmployeeName(subordinate.getAssociateName());
        return view;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
        // Just one sync task, fetching this subordinate's aggregate data with the service's
        // helper.
        return new SyncTask[]{
                service.getSubAggregateSyncHelper(subordinate.getEmployeeId()).getSyncTask(context, sync, false)
        };
    }

    @Override
    protected Date getLastSyncDate() {
        // The date of this subordinate's last sync, used instead of the user's own.
        return service.getSubordinateLastSync(subordinate.getEmployeeId());
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData dayData) {
        return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(), subordinate.getEmployeeId(), dayData);
    }

    @Override
    protected boolean loadPageData(Date date1, Date date2) {
        // This fragment goes to the service along with the range, and the boolean result is
        // returned to the base class.
        return service.getSubordinateDataInRange(subordinate.getEmployeeId(), date1, date2, this);
    }

    /**
     * The empty body replaces the base click handling, so tapping a day here opens no dialog.
     */
    @Override
    public void onDateClicked(Date date) {

    }

    public static SubordinateShiftFragment create(ApiMySubordinate subordinate) {
        SubordinateShiftFragment fragment = new SubordinateShiftFragment();

        Bundle arguments = new Bundle();
        // Serializable arguments are kept across fragment recreation, so the subordinate is still
        // there afterwards.
        arguments.putSerializable(SubordinatesReportFragment.API_MY_SUBORDINATE, subordinate);
        fragment.setArguments(arguments);
        return fragment;
    }

}
