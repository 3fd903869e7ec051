/*
 * Shows one subordinate's early-coming calendar to a manager by filling in the hooks of the
 * early-coming base screen. create stores the subordinate as a serialized argument and onCreate
 * reads it back. From then on the sync task, last sync date, page loading and both dialogs key off
 * that subordinate's associate id through AttendanceDataService. A date tap reaches the base click
 * handling and the choice dialog only when the cached record for that day has both an early-coming
 * start and end.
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
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceEarlyComingFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceEarlyComingDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

public class SubAttendanceEarlyComingFragment extends AbstractAttendanceEarlyComingFragment {

    private AttendanceDataService attService;
    /**
     * Set once in onCreate from the arguments. Every other method dereferences it without a null
     * check, so the fragment must be built through create.
     */
    private ApiMySubordinate subordinate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attService = new AttendanceDataService(getActivity());
        // getArguments() is null if the fragment was not made by create, and this line would then
        // throw.
        subordinate = (ApiMySubordinate) this.getArguments().getSerializable("APIMYSUBORDINATE");
    }

    @Override
    protected AttendanceEarlyComingDialog getEarlyComingDialog(Date date) {
        return new AttendanceEarlyComingDialog.EmployeeEarlyComingDialog(getActivity(), subordinate.getAssociateId(), date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The subordinate is already known here because onCreate runs before onCreateView.
        showEmployeeName(subordinate.getAssociateName());
        return view;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync manual) {
        // A single sync task that refreshes only this subordinate's attendance. The false flag
        // goes to getSyncTask unchanged.
        return new SyncTask[]{
                attService.getSubAttendanceSyncHelper(subordinate.getAssociateId()).getSyncTask(context, manual, false)
        };
    }

    @Override
    protected Date getLastSyncDate() {
        return attService.getSubordinateLastSync(subordinate.getAssociateId());
    }

    @Override
    protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance timeAttendance) {
        return new AttendanceTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(), subordinate.getAssociateId(), timeAttendance);
    }

    @Override
    protected boolean loadPageData(Date startDate, Date endDate) {
        // Passes this fragment as the receiver the service delivers the range's data to. The
        // boolean result is handed back to the base class as is.
        return attService.getSubordinateDataInRange(subordinate.getAssociateId(), startDate, endDate, this);
    }

    public static SubAttendanceEarlyComingFragment create(ApiMySubordinate subordinate) {
        SubAttendanceEarlyComingFragment fragment = new SubAttendanceEarlyComingFragment();
        Bundle args = new Bundle();
        args.putSerializable("APIMYSUBORDINATE", subordinate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDateClicked(Date date) {
        ITimeAttendance timeAtt = (ITimeAttendance) calendarView.getCache(date);
        DateTimeHelper.getTodayDate(-1);
        // A day with no cached record ignores the tap.
        if (timeAtt == null) return;
        // Both bounds must be present. A record with a start but a null end, for example, is also
        // ignored.
        if (timeAtt.getEarlyComingStart() != null && timeAtt.getEarlyComingEnd() != null) {
            showSuperOnDateClicked(date);
        }
    }

    public void showSuperOnDateClicked(Date date) {
        // The base click handling runs first, then the cache is read again so the choice dialog
        // receives the record as it stands after that call.
        super.onDateClicked(date);
        ITimeAttendance timeAtt = (ITimeAttendance) calendarView.getCache(date);
        if (timeAtt != null) {
            showChoiceDialog(timeAtt, date);
        }
    }

    @Override
    public void refresh() {
        // Refresh goes through the same path as tapping the refresh control.
        onRefreshClicked();
    }
}
