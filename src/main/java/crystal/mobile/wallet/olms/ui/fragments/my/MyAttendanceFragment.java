/*
 * Supplies the signed-in user's own attendance view on top of a shared attendance fragment base.
 * onCreate builds one service per feature, and the base then calls back for sync tasks, the
 * earliest last-sync date, range data loading and the "My" variant of each day dialog. The
 * services are created in onCreate, so the refresh, last-sync and load methods depend on onCreate
 * having run first. The regularize right is looked up once and then cached in a field.
 */
package crystal.mobile.wallet.olms.ui.fragments.my;

import android.content.Context;
import android.os.Bundle;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.olms.beans.DRequestTypeEnum;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.services.DeviationService;
import crystal.mobile.wallet.olms.services.LeaveRequestService;
import crystal.mobile.wallet.olms.services.OnDutyService;
import crystal.mobile.wallet.olms.services.PermissionService;
import crystal.mobile.wallet.olms.services.TimeLogService;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractAttendanceFragment;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDatewiseOnDutyDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayDeviationDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayLateDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayLeaveDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayTimeLogDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractHourlyOdDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractPermissionDialog;

import java.util.Date;
import java.util.UUID;

public class MyAttendanceFragment extends AbstractAttendanceFragment {

    private AggregateDataService aggService;
    private TimeLogService timeLogService;
    private DeviationService devService;
    private OnDutyService onDutyService;
    private LeaveRequestService leaveService;
    private PermissionService permissionService;
    /**
     * Null means the right has not been looked up yet; after the first lookup it holds the cached
     * answer.
     */
    private Boolean hasRightToRegularize;
    private DRequestTypeEnum deviationRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each service gets the hosting activity, so getActivity() must be non-null here, which
        // holds once the fragment is attached.
        timeLogService = new TimeLogService(getActivity());
        aggService = new AggregateDataService(getActivity());
        devService = new DeviationService(getActivity());
        onDutyService = new OnDutyService(getActivity());
        leaveService = new LeaveRequestService(getActivity());
        permissionService = new PermissionService(getActivity());
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context,ManualSync msync) {

        // Seven tasks in a fixed slot order, two of them from the one on-duty service, which
        // provides separate hourly and datewise sync helpers.
        SyncTask[] syncTasks = new SyncTask[7];
        // Only this slot passes getActivity() instead of the supplied context; every slot passes
        // the same manual-sync handle and false.
        syncTasks[0] = aggService.getMySyncHelper().getSyncTask(getActivity(), msync, false);
        syncTasks[1] = timeLogService.getSyncHelper().getSyncTask(context, msync, false);
        syncTasks[2] = devService.getMyDeviationRequestSyncHelper().getSyncTask(context, msync, false);
        syncTasks[3] = onDutyService.getHourlyOnDutySyncHelper().getSyncTask(context, msync, false);
        syncTasks[4] = onDutyService.getDatewiseOnDutySyncHelper().getSyncTask(context, msync, false);
        syncTasks[5] = leaveService.getMyLeaveRequestSyncHelper().getSyncTask(context, msync, false);
        syncTasks[6] = permissionService.getMyPermissionSyncHelper().getSyncTask(context, msync, false);

        return syncTasks;
    }

    @Override
    protected Date getLastSyncDate() {
        // Reference date that every stored last-sync value is compared against; only an earlier
        // value can replace it.
        Date pastDate = DateTimeHelper.getTodayDate(10);
        Date lastSyncDate = pastDate;
        // Each block skips a service with no recorded sync and otherwise keeps the earlier of the
        // two times, so pastDate ends as the minimum over the six values checked.
        if (null != aggService.getMyLastSync())
            if (pastDate.getTime() > aggService.getMyLastSync().getTime())
                pastDate = aggService.getMyLastSync();
        if (null != timeLogService.getLastSync())
            if (pastDate.getTime() > timeLogService.getLastSync().getTime())
                pastDate = timeLogService.getLastSync();
        if (null != onDutyService.getHourlyOnDutyLastSync())
            if (pastDate.getTime() > onDutyService.getHourlyOnDutyLastSync().getTime())
                pastDate = onDutyService.getHourlyOnDutyLastSync();
        if (null != onDutyService.getDatewiseOnDutyLastSync())
            if (pastDate.getTime() > onDutyService.getDatewiseOnDutyLastSync().getTime())
                pastDate = onDutyService.getDatewiseOnDutyLastSync();
        if (null != leaveService.getMyLeaveRequestLastSync())
            if (pastDate.getTime() > leaveService.getMyLeaveRequestLastSync().getTime())
                pastDate = leaveService.getMyLeaveRequestLastSync();
        if (null != permissionService.getMyPermissionLastSync())
            if (pastDate.getTime() > permissionService.getMyPermissionLastSync().getTime())
                pastDate = permissionService.getMyPermissionLastSync();

        // If nothing moved pastDate below the reference, null is returned. Example: reference at
        // time T and a leave sync at T minus 5 days gives T minus 5 days, but if all six are null
        // or not earlier than T, the method returns null.
        if (lastSyncDate.getTime() == pastDate.getTime())
            lastSyncDate = null;
        else
            lastSyncDate = pastDate;
        return lastSyncDate;
    }

    @Override
    protected AbstractDayDeviationDialog createDayDeviationDialog(IAggregateData agg) {
        return new AbstractDayDeviationDialog.MyDayDeviationDialog(getActivity(), agg.getDate());
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData agg) {
        return new AbstractDayTimeLogDialog.MyDayTimeLogDialog(getActivity(), agg);
    }

    @Override
    protected boolean loadPageData(final Date startDate, final Date endDate) {
        // The result is whatever boolean the aggregate service returns for the range; this
        // fragment is passed along with the dates.
        return aggService.getMyDataInRange(startDate, endDate, this);
    }

    @Override
    protected AbstractDayLeaveDialog getLeaveDialog(Date date) {
        return new AbstractDayLeaveDialog.MyDayLeaveDialog(getActivity(), date);
    }

    @Override
    protected AbstractPermissionDialog getPermissionDialog(Date date) {
        return new AbstractPermissionDialog.MyPermissionDialog(getActivity(), date);
    }

    @Override
    protected AbstractHourlyOdDialog getHourlyOdDialog(Date date) {
        return new AbstractHourlyOdDialog.MyHourlyOnDutyDialog(getActivity(), date);
    }

    @Override
    protected AbstractDatewiseOnDutyDialog getDatewiseOdDialog(Date date) {
        return new AbstractDatewiseOnDutyDialog.MyDatwiseOnDutyDialog(getActivity(), date);
    }

    @Override
    protected AbstractDayLateDialog getLateDialog(Date date) {
        return new AbstractDayLateDialog.MyDayLateDialog(getActivity(), date);
    }

    /**
     * Lets code outside this fragment run the base class's date-click handling for a given date.
     */
    public void showSuperOnDateClicked(Date date) {
        super.onDateClicked(date);
    }

    /**
     * Plain no-argument factory, so the fragment carries no arguments bundle.
     */
    public static MyAttendanceFragment create() {
        return new MyAttendanceFragment();
    }

    @Override
    public boolean hasRightToRegularize() {
        // A cached value is returned immediately, so a changed right is only seen by a new
        // fragment instance.
        if (null != hasRightToRegularize)
            return hasRightToRegularize;
        // getString needs the fragment to be attached to a context, so the first call must happen
        // while attached.
        String rightName = getString(R.string.Employee_Rights);
        // UUID.fromString throws IllegalArgumentException if the resource text is not a valid
        // UUID, and in that case nothing is cached.
        UUID menuUuid = UUID.fromString(getString(R.string.Employee_UUID));
        // The aggregate service checks the named right against the menu UUID, and the answer is
        // stored for later calls.
        hasRightToRegularize = aggService.hasMenuRights(menuUuid,
                rightName);
        return hasRightToRegularize;
    }
}
