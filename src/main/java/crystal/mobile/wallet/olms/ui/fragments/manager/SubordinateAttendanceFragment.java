/*
 * Shows a subordinate's attendance calendar by filling in the hooks of AbstractAttendanceFragment
 * with data scoped to that subordinate. onCreate reads the ApiMySubordinate from the
 * "APIMYSUBORDINATE" argument and builds five data services. Later hooks use the subordinate's
 * employee id to load page data, sync and open per-day dialogs. A refresh runs six sync tasks, and
 * the reported last-sync date is the earliest of five sync times. When the subordinate has an
 * office mail id, an options-menu action composes a mail that lists days with deviations, up to
 * yesterday, in the calendar's current range.
 */
package crystal.mobile.wallet.olms.ui.fragments.manager;

import android.content.Context;
import android.content.Intent;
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
import crystal.mobile.wallet.olms.beans.DRequestTypeEnum;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.services.DeviationService;
import crystal.mobile.wallet.olms.services.LeaveRequestService;
import crystal.mobile.wallet.olms.services.OnDutyService;
import crystal.mobile.wallet.olms.services.PermissionService;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractAttendanceFragment;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDatewiseOnDutyDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayDeviationDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayLateDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayLeaveDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayTimeLogDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractHourlyOdDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractPermissionDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Attendance page for a subordinate employee.
 */
public class SubordinateAttendanceFragment extends AbstractAttendanceFragment {

    public static final String SUBORDINATE = "Subordinate";
    private Drawable drawableStripe;

    private AggregateDataService aggService;
    private DeviationService devService;
    private OnDutyService onDutyService;
    private PermissionService permissionService;
    private LeaveRequestService leaveService;
    private ApiMySubordinate subordinate;
    /**
     * Cached answer of hasRightToRegularize. Null means it has not been looked up yet.
     */
    private Boolean hasRightToRegularize;
    private String emailId;
    private DRequestTypeEnum deviationRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Every field is set before the super.onCreate call at the end of this method. Moving that
        // call first would run the base class's onCreate while these are still null.
        aggService = new AggregateDataService(getActivity());
        devService = new DeviationService(getActivity());
        onDutyService = new OnDutyService(getActivity());
        leaveService = new LeaveRequestService(getActivity());
        permissionService = new PermissionService(getActivity());

        // The arguments must hold an ApiMySubordinate under this key, as create supplies.
        // Otherwise the getOffMailId call below fails.
        subordinate = (ApiMySubordinate) getArguments().getSerializable(
                "APIMYSUBORDINATE");

        emailId = subordinate.getOffMailId();
        drawableStripe = this.getResources().getDrawable(R.drawable.stripe);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The mail action is offered only for a non-empty office mail id, which sendAttendanceMail
        // uses as the recipient.
        if (emailId != null && emailId.length() > 0) {
            inflater.inflate(R.menu.menu_mail, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_mail) {
            sendAttendanceMail();
        }
        // The base class still receives every item, including the mail action.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Walks the calendar's current range one day at a time, stopping at the range end or at
     * yesterday, whichever comes first. Each day is read from the calendar view's cache, and days
     * missing from the cache are skipped. Each day adds at most one line, in priority order: no
     * in-out punch (only on days that are neither holiday nor week-off), then single punch, then
     * shortfall. A day that is both a single punch and a shortfall is listed only as "Single
     * punch".
     */
    private void sendAttendanceMail() {
        // Clones are passed, so the calendar view's own Calendar object is not the one handed to
        // getFromDate and getToDate.
        Date fromDate = ApiMySubordinate.getFromDate((Calendar) calendarView
                .getCalendar().clone());
        Date toDate = ApiMySubordinate.getToDate((Calendar) calendarView
                .getCalendar().clone());
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(fromDate);

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(toDate);

        Date yesterday = DateTimeHelper.getTodayDate(-1);
        Date tempDate = startDate.getTime();

        String details = "";

        IAggregateData dayData;
        // Both bounds are inclusive because after() is false on equal dates. For example, a range
        // from the 1st to the 31st with yesterday on the 10th visits days 1 to 10.
        while (!startDate.after(endDate) && !tempDate.after(yesterday)) {
            dayData = (IAggregateData) calendarView.getCache(tempDate);

            if (dayData != null) {
                String dateStr = DateTimeHelper.DATE_FORMAT.format(dayData.getDate());
                if (dayData.isNoInOutPunch() && !dayData.isHoliday() && !dayData.isWeekOff()) {
                    details += dateStr + "\t\tNo in-out punch\n";
                } else if (dayData.isSinglePunch()) {
                    details += dateStr + "\t\tSingle punch\n";
                } else if (dayData.isShortFall()) {
                    details += dateStr + "\t\tShortfall\n";
                }
            }
            // startDate and tempDate advance together, because tempDate is what the cache lookup
            // and the yesterday check read.
            startDate.add(Calendar.DATE, 1);
            tempDate = startDate.getTime();

        }

        // When nothing is found, a toast is shown instead of opening a mail composer.
        if (details.length() == 0) {
            showToast(getString(R.string.no_deviation_send));
        } else {

            details = "Check the below Deviations\n" + "\n" + details;
            Log.v("Details", details);
            Intent emailComposer = SendUtil.composeMail(getContext(),
                    details, new String[]{emailId});
            startActivity(emailComposer);
        }

    }

    private void showToast(String msg) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Util.showToast(activity, msg,
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Gives callers direct access to the base class's onDateClicked.
     */
    public void showSuperOnDateClicked(Date date) {
        super.onDateClicked(date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Called after super.onCreateView, so the base layout is already built when the name is
        // set.
        showEmployeeName(subordinate.getAssociateName());
        return view;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync refreshType) {
        return new SyncTask[]{
                aggService.getSubAggregateSyncHelper(subordinate.getEmployeeId())
                        .getSyncTask(context, refreshType, false),
                onDutyService.getSubordinateDatewiseODSyncHelper().getSyncTask(context,
                        refreshType, false),
                onDutyService.getSubordinateHourlyODSyncHelper().getSyncTask(
                        context, refreshType, false),
                permissionService.getSubordinatePODSyncHelper().getSyncTask(context,
                        refreshType, false),
                leaveService.getSubordinateLeaveSyncHelper().getSyncTask(context, refreshType, false),
                devService.getSubordinateDeviationSyncHelper().getSyncTask(context, refreshType, false)
        };
    }

    @Override
    protected Date getLastSyncDate() {
        Date todayDate = DateTimeHelper.getTodayDate(10);
        Date lastChecked;
        lastChecked = todayDate;
        if (aggService.getSubordinateLastSync(subordinate.getEmployeeId()) != null && todayDate.getTime() > aggService.getSubordinateLastSync(subordinate.getEmployeeId()).getTime()) {
            lastChecked = aggService.getSubordinateLastSync(subordinate.getEmployeeId());
        }
        if (onDutyService.getSubordinateDatewiseODLastSync() != null && lastChecked.getTime() > onDutyService.getSubordinateDatewiseODLastSync().getTime()) {
            lastChecked = onDutyService.getSubordinateDatewiseODLastSync();
        }
        if (onDutyService.getSubordinateHourlyODLastSync() != null && lastChecked.getTime() > onDutyService.getSubordinateHourlyODLastSync().getTime()) {
            lastChecked = onDutyService.getSubordinateHourlyODLastSync();
        }
        if (permissionService.getSubordinatePODLastSync() != null && lastChecked.getTime() > permissionService.getSubordinatePODLastSync().getTime()) {
            lastChecked = permissionService.getSubordinatePODLastSync();
        }
        if (leaveService.getSubLeaveLastSync() != null && lastChecked.getTime() > leaveService.getSubLeaveLastSync().getTime()) {
            lastChecked = leaveService.getSubLeaveLastSync();
        }
        // Still equal to the sentinel means no sync time was earlier, and that case reports null.
        return lastChecked.getTime() == todayDate.getTime() ? null : lastChecked;
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData aggregateData) {
        return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(),
                subordinate.getEmployeeId(), aggregateData);
    }


    @Override
    protected boolean loadPageData(Date start, Date end) {
        return aggService.getSubordinateDataInRange(subordinate.getEmployeeId(), start, end, this);
    }

    @Override
    protected AbstractDayDeviationDialog createDayDeviationDialog(IAggregateData selectedDayData) {
        return new AbstractDayDeviationDialog.EmployeeDeviationDialog(getActivity(), subordinate.getEmployeeId(), selectedDayData.getDate());
    }



    @Override
    protected AbstractDayLeaveDialog getLeaveDialog(Date dateSelected) {
        return new AbstractDayLeaveDialog.EmployeeLeaveDialog(getActivity(), subordinate.getEmployeeId(), dateSelected);
    }

    @Override
    protected AbstractPermissionDialog getPermissionDialog(Date dateSelected) {
        return new AbstractPermissionDialog.EmployeePermissionDialog(getActivity(), subordinate.getEmployeeId(), dateSelected);
    }

    @Override
    protected AbstractHourlyOdDialog getHourlyOdDialog(Date dateSelected) {
        return new AbstractHourlyOdDialog.EmployeeHourlyOnDutyDialog(getActivity(), subordinate.getEmployeeId(), dateSelected);
    }

    @Override
    protected AbstractDatewiseOnDutyDialog getDatewiseOdDialog(Date dateSelected) {
        return new AbstractDatewiseOnDutyDialog.EmployeeDatewiseOnDutyDialog(getActivity(), subordinate.getEmployeeId(), dateSelected);
    }

    @Override
    protected AbstractDayLateDialog getLateDialog(Date dateSelected) {
        return new AbstractDayLateDialog.EmployeeLateDialog(getActivity(), subordinate.getEmployeeId(), dateSelected);
    }

    @Override
    public boolean hasRightToRegularize() {
        if (hasRightToRegularize != null) return hasRightToRegularize;
        String rightToRegularize = getString(R.string.Manager_Rights);
        UUID rightToRegularizeID = UUID.fromString(getString(R.string.Manager_UUID));
        hasRightToRegularize = aggService.hasMenuRights(rightToRegularizeID, rightToRegularize);
        return hasRightToRegularize;
    }
    /**
     * Stores the subordinate under the same "APIMYSUBORDINATE" key that onCreate reads.
     */
    public static SubordinateAttendanceFragment create(
            ApiMySubordinate item) {
        SubordinateAttendanceFragment fragment = new SubordinateAttendanceFragment();
        Bundle args = new Bundle();
        args.putSerializable("APIMYSUBORDINATE", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refresh() {
        onRefreshClicked();
    }

}
