/*
 * Shows one subordinate's excess-stay calendar to a manager by implementing the excess-stay base
 * screen's hooks. create packs the subordinate as a serialized argument and onCreate unpacks it.
 * Every data call after that (sync, last sync date, range loading and the two dialogs) uses that
 * subordinate's associate id with AttendanceDataService. A date tap continues to the base handling
 * and the choice dialog only when the cached day has both an excess-stay start and end.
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
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceExcessStayFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceExcessStayDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

public class SubAttendanceExcessStayFragment extends AbstractAttendanceExcessStayFragment {
    private AttendanceDataService service;
    /**
     * Read from arguments in onCreate and used unchecked afterwards, so instances must come from
     * create.
     */
    private ApiMySubordinate subordinate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new AttendanceDataService(getActivity());
        // Throws when no arguments are set. Only create sets them.
        subordinate = (ApiMySubordinate) this.getArguments().getSerializable("APIMYSUBORDINATE");
    }

    @Override
    protected AttendanceExcessStayDialog getExcessStayDialog(Date date) {
        return new AttendanceExcessStayDialog.EmployeeExcessStayDialog(getActivity(), subordinate.getAssociateId(), date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The subordinate is available here because onCreate runs first.
        showEmployeeName(subordinate.getAssociateName());
        return view;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync manual) {
        // A single task, the subordinate's attendance sync. Approvals are not refreshed from this
        // screen.
        return new SyncTask[]{
                service.getSubAttendanceSyncHelper(subordinate.getAssociateId()).getSyncTask(context, manual, false)
        };
    }

    @Override
    protected Date getLastSyncDate() {
        return service.getSubordinateLastSync(subordinate.getAssociateId());
    }

    @Override
    protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance timeAttendance) {
        return new AttendanceTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(), subordinate.getAssociateId(), timeAttendance);
    }

    @Override
    protected boolean loadPageData(Date startDate, Date endDate) {
        // This fragment is handed to the service as the receiver of the loaded range. The boolean
        // result is returned unchanged.
        return service.getSubordinateDataInRange(subordinate.getAssociateId(), startDate, endDate, this);
    }

    @Override
    public void onDateClicked(Date date) {
        ITimeAttendance timeAtt = (ITimeAttendance) calendarView.getCache(date);
        // Here the null check comes before anything else, so an uncached day returns at once.
        if (timeAtt == null) return;
        DateTimeHelper.getTodayDate(-1);
        // Both excess-stay bounds must be set. A day with just one of them ignores the tap.
        if (timeAtt.getExcessStayStart() != null && timeAtt.getExcessStayEnd() != null) {
            showSuperOnDateClicked(date);
        }
    }

    public void showSuperOnDateClicked(Date date) {
        // Base handling first, then a fresh cache lookup feeds the choice dialog. Nothing opens if
        // that lookup is null.
        super.onDateClicked(date);
        ITimeAttendance timeAtt = (ITimeAttendance) calendarView.getCache(date);
        if (timeAtt != null) {
            showChoiceDialog(timeAtt, date);
        }
    }

    public static SubAttendanceExcessStayFragment create(ApiMySubordinate subordinate) {
        SubAttendanceExcessStayFragment fragment = new SubAttendanceExcessStayFragment();
        Bundle args = new Bundle();
        args.putSerializable("APIMYSUBORDINATE", subordinate);
        fragment.setArguments(args);
        return fragment;
    }
}
