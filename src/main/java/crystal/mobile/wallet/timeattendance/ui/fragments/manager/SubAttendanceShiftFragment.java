/*
 * Shows one subordinate's shift calendar by giving the shared shift-calendar base fragment
 * subordinate-specific data access. The subordinate is stored in the arguments by create and read
 * in onCreate along with the data service. The sync, last-sync, time-log dialog and page-loading
 * hooks all key on its associate id, and clicks on a day do nothing.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceShiftFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

/**
 * <code>SubAttendanceShiftFragment</code> is creates the view to show currents
 * month's shift details
 */
public class SubAttendanceShiftFragment extends AbstractAttendanceShiftFragment {

    private ApiMySubordinate subordinate;
    private AttendanceDataService service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new AttendanceDataService(getActivity());
        // Reads the key that create writes; without these arguments there is no subordinate for
        // the hooks below.
        subordinate = (ApiMySubordinate) getArguments().getSerializable(
                "APIMYSUBORDINATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Runs only after the base fragment has returned its view.
        showEmployeeName(subordinate.getAssociateName());
        return v;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync manualEvent) {
        // Refreshing syncs only this subordinate's attendance, as a single task.
        return new SyncTask[]{
                service.getSubAttendanceSyncHelper(
                        subordinate.getAssociateId()).getSyncTask(context,
                        manualEvent, false)};
    }

    @Override
    protected Date getLastSyncDate() {
        return service.getSubordinateLastSync(subordinate.getAssociateId());
    }

    @Override
    protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance rec) {
        return new AttendanceTimeLogDialog.EmployeeDayTimeLogDialog(
                getActivity(), subordinate.getAssociateId(), rec);
    }

    @Override
    protected boolean loadPageData(Date from, Date to) {
        // This fragment is passed to the service with the range, and the service's boolean result
        // goes back to the base.
        return service.getSubordinateDataInRange(subordinate.getAssociateId(),
                from, to, this);
    }

    /**
     * Stores the subordinate under the key onCreate reads, so fragments should be made here.
     */
    public static SubAttendanceShiftFragment create(ApiMySubordinate sub) {
        SubAttendanceShiftFragment frag = new SubAttendanceShiftFragment();
        Bundle data = new Bundle();
        data.putSerializable("APIMYSUBORDINATE", sub);
        frag.setArguments(data);
        return frag;
    }

    /**
     * Overriding with an empty body stops the base's click handling as well.
     */
    @Override
    public void onDateClicked(Date date) {
        // Day clicks are ignored in the shift view
    }

}
