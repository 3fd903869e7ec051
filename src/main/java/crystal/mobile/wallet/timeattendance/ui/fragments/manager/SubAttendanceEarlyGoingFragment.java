/*
 * Shows one subordinate's early-going calendar to a manager on top of the early-going base screen.
 * The subordinate travels as a serialized argument written by create and read in onCreate.
 * Syncing, last-sync lookup, range loading and the dialogs all use its associate id with
 * AttendanceDataService. Tapping a date continues to the base handling and the choice dialog only
 * when the day's cached record carries both an early-going start and end.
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
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceEarlyGoingFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceEarlyGoingDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

public class SubAttendanceEarlyGoingFragment extends AbstractAttendanceEarlyGoingFragment {
    private AttendanceDataService attService;
    /**
     * Filled in onCreate and read by every hook without a null check, so the instance has to come
     * from create.
     */
    private ApiMySubordinate subordinate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attService = new AttendanceDataService(getActivity());
        // Throws if the fragment has no arguments. create is what supplies them under this key.
        subordinate = (ApiMySubordinate) this.getArguments().getSerializable("APIMYSUBORDINATE");
    }

    @Override
    protected AttendanceEarlyGoingDialog getEarlyGoingDialog(Date date) {
        return new AttendanceEarlyGoingDialog.EmployeeEarlyGoingDialog(getActivity(), subordinate.getAssociateId(), date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Safe to read the subordinate here because onCreate has already run.
        showEmployeeName(subordinate.getAssociateName());
        return view;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync manual) {
        // Only the subordinate's attendance sync runs on refresh. No approval sync is included on
        // this screen.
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
        // This fragment is the listener the service reports the loaded range to. Its boolean goes
        // straight back to the caller.
        return attService.getSubordinateDataInRange(subordinate.getAssociateId(), startDate, endDate, this);
    }

    @Override
    public void onDateClicked(Date date) {
        ITimeAttendance timeAtt = (ITimeAttendance) calendarView.getCache(date);
        DateTimeHelper.getTodayDate(-1);
        // Without a cached record for the date, the tap does nothing.
        if (timeAtt == null) return;
        // Both early-going bounds are required. A day with only one of them set shows nothing.
        if (timeAtt.getEarlyGoingStart() != null && timeAtt.getEarlyGoingEnd() != null) {
            showSuperOnDateClicked(date);
        }
    }

    /**
     * Gives outside callers the subordinate's id. It is valid only after onCreate, since
     * subordinate is null before that.
     */
    public int getAssociateId(){
        return subordinate.getAssociateId();
    }

    public void showSuperOnDateClicked(Date date) {
        // Runs the base class's date handling, then looks the record up again and opens the choice
        // dialog if one exists.
        super.onDateClicked(date);
        ITimeAttendance timeAtt = (ITimeAttendance) calendarView.getCache(date);
        if (timeAtt != null) {
            showChoiceDialog(timeAtt, date);
        }
    }

    @Override
    public void refresh() {
        // Delegates to the same refresh action the refresh control triggers.
        onRefreshClicked();
    }

    public static SubAttendanceEarlyGoingFragment create(ApiMySubordinate subordinate) {
        SubAttendanceEarlyGoingFragment fragment = new SubAttendanceEarlyGoingFragment();
        Bundle args = new Bundle();
        args.putSerializable("APIMYSUBORDINATE", subordinate);
        fragment.setArguments(args);
        return fragment;
    }
}
