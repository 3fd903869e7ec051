/*
 * Shows the current user's late arrivals on the calendar supplied by AbstractLateFragment, filling
 * its hooks for dialogs, refresh, page loading and last-sync lookup. Refresh syncs both aggregate
 * data and time logs, and page loads read the aggregate service. The deviation dialog hooks return
 * null.
 */
package crystal.mobile.wallet.olms.ui.fragments.my;

import android.content.Context;
import android.os.Bundle;

import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.olms.beans.DRequestTypeEnum;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.services.TimeLogService;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractAddEditDeviationRequestDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayDeviationDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayLateDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayTimeLogDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractLateFragment;

import java.util.Date;

public class MyLateFragment extends AbstractLateFragment {

    private AggregateDataService aggService;
    private TimeLogService timeLogService;
    private DRequestTypeEnum deviationRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aggService = new AggregateDataService(getActivity());
        timeLogService = new TimeLogService(getActivity());
    }

    @Override
    protected AbstractDayLateDialog getLateDialog(Date date) {
        return new AbstractDayLateDialog.MyDayLateDialog(getActivity(), date);
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
        // Refresh runs the aggregate sync task first, then the time-log sync task.
        SyncTask[] result = new SyncTask[]{aggService.getMySyncHelper()
                .getSyncTask(context, sync, false),
                timeLogService.getSyncHelper().getSyncTask(
                        context, sync, false)};
        return result;
    }

    @Override
    public void onDateClicked(Date date) {
        // The cache holds one IAggregateData per date; the base late dialog opens only when that
        // date has late data.
        IAggregateData data = (IAggregateData) calendarView
                .getCache(date);
        DateTimeHelper.getTodayDate(-1);
        if (data == null)
            return;
        if (data.getLate() != null)
            showSuperOnDateClicked(date);
    }

    @Override
    protected Date getLastSyncDate() {
        // Keeps the earlier of the two services' last-sync times, capped at d. If neither is
        // before d, the result equals d and null is returned.
        Date d = DateTimeHelper.getTodayDate(10) ;
        Date lastSyncDate;
        if (aggService.getMyLastSync() != null
                && d.getTime() > aggService.getMyLastSync().getTime()) {
            lastSyncDate = aggService.getMyLastSync();
        } else
            lastSyncDate = d;

        if (timeLogService.getLastSync() != null
                && lastSyncDate.getTime() > timeLogService.getLastSync()
                .getTime()) {
            lastSyncDate = timeLogService.getLastSync();
        }
        /*
         * Check if really sync is required.
         */
        if (lastSyncDate.getTime() == d.getTime()) {
            lastSyncDate = null;
        }
        return lastSyncDate;
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData data) {
        return new AbstractDayTimeLogDialog.MyDayTimeLogDialog(getActivity(),
                data);
    }

    public static MyLateFragment create() {
        return new MyLateFragment();
    }

    @Override
    protected boolean loadPageData(Date startDate, Date endDate) {
        // Returns whether a request was sent; results come back to this fragment as listener.
        return aggService.getMyDataInRange(
                startDate,
                endDate, this);
    }

    @Override
    protected AbstractDayDeviationDialog createDayDeviationDialog
            (IAggregateData data) {
        // Both deviation hooks return null.
        return null;
    }

    @Override
    protected AbstractAddEditDeviationRequestDialog createRequestDeviationDialog
            (IAggregateData data) {
        return null;
    }
}
