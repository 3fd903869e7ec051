/*
 * Shows the effective-hours calendar for one subordinate instead of the signed-in user. It reuses
 * the base fragment's screen and supplies only the data. The subordinate travels in the fragment
 * arguments: create stores it, and onCreate reads it back under the same key. Every later hook
 * then keys its service call on that subordinate's employee id, to sync, report the last sync
 * date, load a date range or open the day time-log dialog.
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
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractEffectiveHoursFragment;

import java.util.Date;

public class SubordinateEffectiveHoursFragment extends AbstractEffectiveHoursFragment {

    private AggregateDataService service;

    private ApiMySubordinate subordinate;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        service = new AggregateDataService(getActivity());
        // Expects the bundle written by create; the key is the constant shared with
        // SubordinatesReportFragment, so both sides must use the same one.
        subordinate = (ApiMySubordinate) getArguments().getSerializable(SubordinatesReportFragment.API_MY_SUBORDINATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The base class builds the view first, so the subordinate's name is shown only after
        // super.onCreateView has returned it.
        showEmployeeName(subordinate.getAssociateName());
        return view;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
        // A single sync task, scoped to this subordinate's aggregate data rather than the user's
        // own.
        return new SyncTask[]{
                service.getSubAggregateSyncHelper(subordinate.getEmployeeId()).getSyncTask(context, sync, false)
        };
    }

    @Override
    protected Date getLastSyncDate() {
        return service.getSubordinateLastSync(subordinate.getEmployeeId());
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData dayData) {
        return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(), subordinate.getEmployeeId(), dayData);
    }

    @Override
    protected boolean loadPageData(Date date1, Date date2) {
        // Passes this fragment to the service along with the range, and returns the service's flag
        // to the base class as is.
        return service.getSubordinateDataInRange(subordinate.getEmployeeId(), date1, date2, this);
    }

    public static SubordinateEffectiveHoursFragment create(ApiMySubordinate subordinate) {
        SubordinateEffectiveHoursFragment fragment = new SubordinateEffectiveHoursFragment();

        Bundle arguments = new Bundle();
        // Android keeps fragment arguments when it recreates the fragment, so the subordinate is
        // still there for onCreate after a restore.
        arguments.putSerializable(SubordinatesReportFragment.API_MY_SUBORDINATE, subordinate);
        fragment.setArguments(arguments);
        return fragment;
    }

}
