/*
 * Binds the shared early-going calendar screen to the current user's own data. onCreate builds an
 * AggregateDataService and a TimeLogService, and these supply the page data, the two refresh sync
 * tasks and the last-sync date. A day click reaches the base handling only when that day's cached
 * record has an early-going value. Both deviation dialog factories return null.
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
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayTimeLogDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractEarlyGoingFragment;

import java.util.Date;

public class MyEarlyGoingFragment extends AbstractEarlyGoingFragment{
    private TimeLogService timeLogService;

    private DRequestTypeEnum deviationRequest;

    private AggregateDataService aggService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both services are created here, so getRefreshTask, getLastSyncDate and loadPageData rely
        // on onCreate having run first.
        aggService = new AggregateDataService(getActivity());
        timeLogService = new TimeLogService(getActivity());
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync syncTaskReceiver) {
        SyncTask myRefreshTask = aggService.getMySyncHelper().getSyncTask(context, syncTaskReceiver, false);

        SyncTask diffTask = timeLogService.getSyncHelper().getSyncTask(context, syncTaskReceiver, false);

        return new SyncTask[]{myRefreshTask, diffTask};
    }



    @Override
    public void onDateClicked(Date date) {
        // The day's record comes from the calendar's cache, not the service, so a day that is not
        // yet loaded gives null and the click is ignored.
        IAggregateData data = (IAggregateData)(calendarView.getCache(date));
        Date yesterday = DateTimeHelper.getTodayDate(-1);
       if(data == null) return;



            // A day without an early-going value does nothing, so the base click handling runs
            // only for days that have one.
            if(data.getEarlyGoing() != null){

                showSupperOnDateClicked(date);

             }





    }

    /**
     * This private wrapper lets the override reach the base class's onDateClicked.
     */
    private void showSupperOnDateClicked(Date date) {
        super.onDateClicked(date);
    }

    @Override
    protected Date getLastSyncDate() {
        // The getTodayDate(10) value acts as a ceiling, and each service's last-sync time replaces
        // the candidate when it is earlier, so the result is the older of the two. For example,
        // aggregates synced at 09:00 and time logs at 08:00 give 08:00. If neither replaces the
        // ceiling, null is returned.
        Date todayDate = DateTimeHelper.getTodayDate(10);
        Date lastSyncDate = todayDate;
        if (aggService.getMyLastSync() != null && lastSyncDate.getTime() > aggService.getMyLastSync().getTime())
            lastSyncDate = aggService.getMyLastSync();
        if (timeLogService.getLastSync() != null && lastSyncDate.getTime() > timeLogService.getLastSync().getTime())
            lastSyncDate = timeLogService.getLastSync();
        if (lastSyncDate.getTime() == todayDate.getTime())
            return null;
        return lastSyncDate;
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData agg) {
        return new AbstractDayTimeLogDialog.MyDayTimeLogDialog(getActivity(), agg);
    }

    @Override
    protected AbstractDayDeviationDialog createDayDeviationDialog(IAggregateData aggData) {
        // Returning null here and in createRequestDeviationDialog means this screen supplies
        // neither deviation dialog.
        return null;
    }

    @Override
    protected AbstractAddEditDeviationRequestDialog createRequestDeviationDialog(IAggregateData aggData) {
        return null;
    }
    @Override
    protected boolean loadPageData(Date from, Date to) {
        return aggService.getMyDataInRange(from, to, this);
    }
    public static MyEarlyGoingFragment create() {
        MyEarlyGoingFragment fragment = new MyEarlyGoingFragment();
        return fragment;
    }

}
