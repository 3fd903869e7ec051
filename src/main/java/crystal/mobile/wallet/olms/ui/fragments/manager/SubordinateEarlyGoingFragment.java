/*
 * Shows early-going data for one subordinate on top of AbstractEarlyGoingFragment, pointing its
 * hooks at that subordinate's employee id. onCreate reads the ApiMySubordinate from the
 * "APIMYSUBORDINATE" argument that create sets, and it builds one AggregateDataService. That
 * service then serves the refresh task, the last-sync date, the time-log dialog and the page
 * loads.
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
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractEarlyGoingFragment;

import java.util.Date;

public class SubordinateEarlyGoingFragment extends AbstractEarlyGoingFragment {

    private AggregateDataService service;
    private ApiMySubordinate subordinate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before service and subordinate are assigned, so both are still null
        // during the base class's onCreate.
        super.onCreate(savedInstanceState);
        service = new AggregateDataService(getActivity());
        // The arguments must hold an ApiMySubordinate under this key, as create supplies.
        subordinate = (ApiMySubordinate) getArguments().getSerializable(
                "APIMYSUBORDINATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        showEmployeeName(subordinate.getAssociateName());
        return view;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync refreshType) {
        // A single task that syncs this subordinate's aggregate data.
        return new SyncTask[]{
                service.getSubAggregateSyncHelper(subordinate.getEmployeeId())
                        .getSyncTask(context, refreshType, false),
        };
    }

    @Override
    protected Date getLastSyncDate() {
        return service.getSubordinateLastSync(subordinate.getEmployeeId());
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData aggregateData) {
        return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(),
                subordinate.getEmployeeId(), aggregateData);
    }


    @Override
    protected boolean loadPageData(Date start, Date end) {
        return service.getSubordinateDataInRange(subordinate.getEmployeeId(), start, end, this);
    }

    /**
     * The subordinate goes under "APIMYSUBORDINATE", which onCreate requires.
     */
    public static SubordinateEarlyGoingFragment create(
            ApiMySubordinate item) {
        SubordinateEarlyGoingFragment fragment = new SubordinateEarlyGoingFragment();
        Bundle args = new Bundle();
        args.putSerializable("APIMYSUBORDINATE", item);
        fragment.setArguments(args);
        return fragment;
    }

}
