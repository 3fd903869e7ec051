/*
 * Shows the excess-stay calendar for one chosen subordinate on top of the shared base screen. The
 * subordinate object goes into the arguments in create and is read back in onCreate under the key
 * from SubordinatesReportFragment. Each data hook uses its employee id: refresh syncs that
 * subordinate's aggregates, the last sync date and range loads come from the same service, and
 * tapping a day opens the employee time-log dialog.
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
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractExcessStayFragment;

import java.util.Date;

public class SubordinateExcessStayFragment extends AbstractExcessStayFragment {

    private AggregateDataService service;

    private ApiMySubordinate subordinate;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        service = new AggregateDataService(getActivity());
        // Relies on create having set the arguments; without that bundle, getArguments returns
        // null here.
        subordinate = (ApiMySubordinate) getArguments().getSerializable(SubordinatesReportFragment.API_MY_SUBORDINATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after super.onCreateView so the view that shows the name already exists.
        showEmployeeName(subordinate.getAssociateName());
        return view;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
        // The array holds exactly one task, syncing only this subordinate's aggregate records.
        return new SyncTask[]{
                service.getSubAggregateSyncHelper(subordinate.getEmployeeId()).getSyncTask(context, sync, false)
        };
    }

    @Override
    protected Date getLastSyncDate() {
        // The last-sync time is tracked per subordinate, not for the signed-in user.
        return service.getSubordinateLastSync(subordinate.getEmployeeId());
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData dayData) {
        return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(), subordinate.getEmployeeId(), dayData);
    }

    @Override
    protected boolean loadPageData(Date date1, Date date2) {
        // This fragment is handed to the service along with the range; the boolean result goes
        // straight back to the base class.
        return service.getSubordinateDataInRange(subordinate.getEmployeeId(), date1, date2, this);
    }

    public static SubordinateExcessStayFragment create(ApiMySubordinate subordinate) {
        SubordinateExcessStayFragment fragment = new SubordinateExcessStayFragment();

        Bundle arguments = new Bundle();
        // The subordinate is stored as Serializable so it outlives fragment recreation along with
        // the arguments.
        arguments.putSerializable(SubordinatesReportFragment.API_MY_SUBORDINATE, subordinate);
        fragment.setArguments(arguments);
        return fragment;
    }

}
