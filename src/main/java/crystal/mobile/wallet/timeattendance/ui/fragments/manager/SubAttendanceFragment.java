/*
 * Gives a manager one subordinate's full attendance calendar with deviation mailing and
 * per-category dialogs, built on SubAbstractAttendanceFragment. create stores the subordinate as
 * an argument, and onCreate turns it into the services, the mail address and a stripe drawable
 * before the base class's onCreate runs. Refresh syncs both the subordinate's attendance and the
 * approval data, and getLastSyncDate reports the earlier of the two. The mail action walks the
 * calendar's cached days for the shown range and mails a deviation list to the subordinate's
 * address. Each dialog factory binds its dialog to the subordinate's associate id.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.SendUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceEarlyComingDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceEarlyGoingDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceExcessStayDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceGeneralDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceLateDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceLeaveDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceOnDutyDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendancePermissionDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.manager.base.SubAbstractAttendanceFragment;

import java.util.Calendar;
import java.util.Date;

public class SubAttendanceFragment extends SubAbstractAttendanceFragment {
    private AttendanceDataService attService;
    /**
     * Set in onCreate and used unchecked by every hook, so the fragment must be built with create.
     */
    private ApiMySubordinate subordinate;
    /**
     * Subordinate's office mail address. When it is null or empty, the options menu is not built
     * at all.
     */
    private String emailId;
    private Drawable drawableStripe;
    private AttendanceRequestService requestService;
    /**
     * Not assigned or read by any method shown here.
     */
    private Boolean hasRightToRegularize;

    /**
     * Not used by create, which stores the subordinate under a different key.
     */
    public static final String SUBORDINATE = "Subordinate";

    public static SubAttendanceFragment create(ApiMySubordinate subordinate) {
        SubAttendanceFragment fragment = new SubAttendanceFragment();
        Bundle args = new Bundle();
        args.putSerializable("APIMYSUBORDINATE", subordinate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All fields are assigned before super.onCreate, so anything the base class's onCreate
        // calls back into this class finds them already set.
        attService = new AttendanceDataService(getActivity());
        requestService = new AttendanceRequestService(getActivity());
        this.subordinate = ((ApiMySubordinate) getArguments().getSerializable("APIMYSUBORDINATE"));
        emailId = subordinate.getOffMailId();
        // Loaded here but not read by any method shown here.
        drawableStripe = getResources().getDrawable(R.drawable.stripe);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With no mail address the base menu is skipped entirely, so the mail action cannot be
        // chosen.
        if (emailId != null && emailId.length() > 0)
            super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The mail is composed first, and the base class still sees the same item afterwards.
        if (item.getItemId() == R.id.action_mail)
            sendAttendanceMail();
        return super.onOptionsItemSelected(item);
    }

    private void sendAttendanceMail() {
        // Clones are passed so getFromDate and getToDate cannot alter the calendar view's own
        // Calendar.
        Date startDate = ApiMySubordinate.getFromDate((Calendar) this.calendarView.getCalendar().clone());
        Date endDate = ApiMySubordinate.getToDate((Calendar) this.calendarView.getCalendar().clone());
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        // Upper cut-off: days after this date are never examined, even if they fall inside the
        // shown range.
        Date todayDate = DateTimeHelper.getTodayDate(-1);
        String text = "";
        Date startDayDate = startCal.getTime();
        // Walks day by day from start to end inclusive and stops at whichever comes first, the
        // range end or the cut-off. startDayDate is refreshed in the update clause after startCal
        // has advanced.
        for (; !startCal.after(endCal) && !startDayDate.after(todayDate); startDayDate = startCal.getTime()) {
            ITimeAttendance timeAtt = (ITimeAttendance) calendarView.getCache(startDayDate);
            // Days with no cached record are skipped silently.
            if (timeAtt != null) {
                String attDate = DateTimeHelper.DATE_FORMAT.format(timeAtt.getAttendanceDate());
                // At most one line per day, checked in this order. For example, a holiday flagged
                // no-out-punch that is also single-punch falls through to the "Single punch" line;
                // if it is not single-punch but has 30 shortfall minutes, it gets "Shortfall".
                if (timeAtt.isNoOutPunch() && !timeAtt.isHoliday() && !timeAtt.isWeekOff()) {
                    text += attDate+"\t\tNo in-out punch\n";
                } else if (timeAtt.isSinglePunch()) text += attDate+"\t\tSingle punch\n";
                else if (timeAtt.getShortfallMins() > 0) text += attDate+"\t\tShortfall\n";
            }
            // Advances by one calendar day. The loop condition then compares the new date with
            // both limits.
            startCal.add(Calendar.DATE, 1);
        }
        // Nothing to report means a toast and no mail.
        if (text.length() == 0) {
            showToast(getString(R.string.no_deviation_send));
            return;
        }
        // The header and a blank line go in front only when at least one deviation line exists.
        text = "Check the below Deviations" + '\n' + '\n' + text;
        Log.v("Details", text);
        // Opens the mail composer addressed only to the subordinate's office address.
        startActivity(SendUtil.composeMail(getContext(), text, new String[]{emailId}));
    }

    private void showToast(String string) {
        FragmentActivity activity = getActivity();
        // getActivity() is null once the fragment is detached, in which case no toast is shown.
        if (activity != null) Util.showToast(activity, string, Toast.LENGTH_SHORT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // onCreate has already set the subordinate before the view is built.
        showEmployeeName(subordinate.getAssociateName());
        return view;
    }

    public void showSuperOnDateClicked(Date date) {
        // Exposes the base class's date handling directly. This class does not override
        // onDateClicked.
        super.onDateClicked(date);
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync manual) {
        // Two tasks run on refresh: this subordinate's attendance sync and the approval sync,
        // which is not tied to an associate id.
        return new SyncTask[]{
                attService.getSubAttendanceSyncHelper(subordinate.getAssociateId()).getSyncTask(context, manual, false),
                requestService.getApprovalSyncHelper().getSyncTask(context, manual, false)
        };
    }

    @Override
    protected Date getLastSyncDate() {
        // This value serves as a "no sync yet" marker. Any real sync time earlier than it can
        // replace it.
        Date todayTime = DateTimeHelper.getTodayDate(10);
        Date lastSync;
        // Earliest of both sync dates; todayTime marks "never synced"
        if (attService.getSubordinateLastSync(subordinate.getAssociateId()) != null
                && (todayTime.getTime() > attService.getSubordinateLastSync(subordinate.getAssociateId()).getTime())) {
            lastSync = attService.getSubordinateLastSync(subordinate.getAssociateId());
        } else {
            lastSync = todayTime;
        }
        // For example, with attendance synced at 09:00 and requests at 08:00, lastSync becomes
        // 08:00. A request time later than the current value is ignored.
        if (requestService.getSubordinateLastSync() != null) {
            if (lastSync.getTime() > requestService.getSubordinateLastSync().getTime())
                lastSync = requestService.getSubordinateLastSync();
        }
        // If neither service produced an earlier time, the marker remains and null is returned.
        // This also happens when only the request sync exists and is later than the marker.
        return lastSync.getTime() == todayTime.getTime() ? null : lastSync;
    }

    @Override
    protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance timeAttendance) {
        return new AttendanceTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(), subordinate.getAssociateId(), timeAttendance);
    }

    @Override
    protected boolean loadPageData(Date startDate, Date endDate) {
        // The fragment receives the loaded range from the service, and the flag goes back to the
        // base class unchanged.
        return attService.getSubordinateDataInRange(subordinate.getAssociateId(), startDate, endDate, this);
    }

    @Override
    protected AttendanceLeaveDialog getLeaveDialog(Date date) {
        return new AttendanceLeaveDialog.EmployeeLeaveDialog(getActivity(), subordinate.getAssociateId(), date);
    }

    @Override
    protected AttendancePermissionDialog getPermissionDialog(Date date) {
        return new AttendancePermissionDialog.EmployeePermissionDialog(getActivity(), subordinate.getAssociateId(), date);
    }

    @Override
    protected AttendanceOnDutyDialog getOnDutyDialog(Date date) {
        // The on-duty dialog uses the date-wise employee variant.
        return new AttendanceOnDutyDialog.EmployeeDatewiseOnDutyDialog(getActivity(), subordinate.getAssociateId(), date);
    }

    @Override
    protected AttendanceGeneralDialog getGeneralDialog(Date date) {
        return new AttendanceGeneralDialog.EmployeeGeneralDialog(getActivity(), subordinate.getAssociateId(), date);
    }

    @Override
    protected AttendanceLateDialog getLateDialog(Date date) {
        return new AttendanceLateDialog.EmployeeLateDialog(getActivity(), subordinate.getAssociateId(), date);
    }

    @Override
    protected AttendanceEarlyGoingDialog getEarlyGoingDialog(Date date) {
        return new AttendanceEarlyGoingDialog.EmployeeEarlyGoingDialog(getActivity(), subordinate.getAssociateId(), date);
    }

    @Override
    protected AttendanceEarlyComingDialog getEarlyComingDialog(Date date) {
        return new AttendanceEarlyComingDialog.EmployeeEarlyComingDialog(getActivity(), subordinate.getAssociateId(), date);
    }

    @Override
    protected AttendanceExcessStayDialog getExcessStayDialog(Date date) {
        // Unlike the other factories here, excess stay uses the HR employee variant of its dialog.
        return new AttendanceExcessStayDialog.HREmployeeExcessStayDialog(getActivity(), subordinate.getAssociateId(), date);
    }

    @Override
    public void refresh() {
        // Refresh runs the same action as the refresh control, which uses both sync tasks above.
        onRefreshClicked();
    }
}
