/*
 * Shows one subordinate's late-arrival calendar by giving the shared late-calendar base fragment
 * subordinate-specific data access. The subordinate is stored in the arguments by create, then
 * read in onCreate along with the data service. Every later hook (sync task, last-sync date, page
 * loading and both dialogs) keys on that subordinate's associate id, so all of them depend on
 * onCreate having run first. A day click reaches the base handling and the choice dialog only when
 * the cached record for that day has both a late start and a late end.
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
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceLateFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceLateDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

/**
 * <code>SubAttendanceLateFragment</code> is creates the view to show currents
 * month's late coming details
 */
public class SubAttendanceLateFragment extends AbstractAttendanceLateFragment {

    private ApiMySubordinate subordinate;
    private AttendanceDataService attService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attService = new AttendanceDataService(getActivity());
        // Reads the same key that create writes; a fragment built without these arguments has no
        // subordinate, and every hook below would fail.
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
        // Refreshing syncs just this subordinate's attendance, as a single task.
        return new SyncTask[]{
                attService.getSubAttendanceSyncHelper(
                        subordinate.getAssociateId()).getSyncTask(context,
                        manualEvent, false)};
    }

    @Override
    protected Date getLastSyncDate() {
        return attService.getSubordinateLastSync(subordinate.getAssociateId());
    }

    @Override
    protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance rec) {
        return new AttendanceTimeLogDialog.EmployeeDayTimeLogDialog(
                getActivity(), subordinate.getAssociateId(), rec);
    }

    public int getAssociateId() {
        return subordinate.getAssociateId();
    }

    @Override
    protected boolean loadPageData(Date from, Date to) {
        // Passes this fragment to the service along with the range, and returns the service's
        // boolean result to the base.
        return attService.getSubordinateDataInRange(
                subordinate.getAssociateId(), from, to, this);
    }

    @Override
    public void onDateClicked(Date date) {
        // The calendar's cache holds the record for each day; null means there is no data for that
        // day, so nothing opens.
        ITimeAttendance att = (ITimeAttendance) calendarView.getCache(date);
        DateTimeHelper.getTodayDate(-1);
        if (att == null) {
            return;
        }

        // Both late times must be set. For example, a day with a late start but no late end is
        // ignored.
        if (att.getLateStart() != null && att.getLateEnd() != null)
            showSuperOnDateClicked(date);
    }

    @Override
    public void showSuperOnDateClicked(Date date) {
        // The base click handling runs first, and the cache is then read again so the choice
        // dialog gets the current record.
        super.onDateClicked(date);
        ITimeAttendance att = (ITimeAttendance) calendarView.getCache(date);
        if (att != null)
            showChoiceDialog(att, date);
    }

    @Override
    protected AttendanceLateDialog getLateDialog(Date date) {
        return new AttendanceLateDialog.EmployeeLateDialog(getActivity(),
                subordinate.getAssociateId(), date);
    }

    /**
     * The only place shown that stores the subordinate under the key onCreate reads.
     */
    public static SubAttendanceLateFragment create(ApiMySubordinate sub) {
        SubAttendanceLateFragment frag = new SubAttendanceLateFragment();
        Bundle data = new Bundle();
        data.putSerializable("APIMYSUBORDINATE", sub);
        frag.setArguments(data);

        return frag;
    }

    @Override
    public void refresh() {
        // An outside refresh request follows the same path as the refresh button.
        onRefreshClicked();
    }
}
