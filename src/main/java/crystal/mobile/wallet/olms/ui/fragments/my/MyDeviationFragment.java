/*
 * Deviation calendar for the signed-in user, built on AbstractDeviationFragment by supplying
 * own-data services and dialogs. A refresh syncs aggregate data and time logs together, each page
 * loads aggregate data for its range, and clicked days open the "My" variants of the day deviation
 * and time-log dialogs. isHR and isManager both return false.
 */
package crystal.mobile.wallet.olms.ui.fragments.my;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.olms.beans.DRequestTypeEnum;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.services.TimeLogService;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayDeviationDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayTimeLogDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDeviationFragment;

import java.util.Date;

public class MyDeviationFragment extends AbstractDeviationFragment {

    private Drawable drawableStripe;
    private AggregateDataService aggService;
    private TimeLogService timeLogService;
    private DRequestTypeEnum deviationRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aggService = new AggregateDataService(getActivity());
        timeLogService = new TimeLogService(getActivity());
        drawableStripe = getResources().getDrawable(R.drawable.stripe);
    }

    @Override
    protected SyncTask[] getRefreshTask(Context ctx, ManualSync ms) {
        return new SyncTask[]{
                aggService.getMySyncHelper().getSyncTask(ctx, ms, false),
                timeLogService.getSyncHelper().getSyncTask(ctx, ms, false)};
    }

    /**
     * Reports the earlier of the two last-sync dates, using the value from
     * DateTimeHelper.getTodayDate(10) as the upper bound. With aggregate data synced at 09:00 and
     * time logs at 08:00, it returns 08:00; when neither date is earlier than that bound, it
     * returns null.
     */
    @Override
    protected Date getLastSyncDate() {
        Date todayDate = DateTimeHelper.getTodayDate(10);
        Date date = todayDate;
        if (aggService.getMyLastSync() != null
                && date.getTime() > aggService.getMyLastSync().getTime())
            date = aggService.getMyLastSync();

        if (timeLogService.getLastSync() != null
                && date.getTime() > timeLogService.getLastSync().getTime())
            date = timeLogService.getLastSync();

        if (date.getTime() == todayDate.getTime())
            return null;
        else
            return date;
    }

    @Override
    public boolean isHR() {
        return false;
    }

    @Override
    public boolean isManager() {
        return false;
    }

    @Override
    protected AbstractDayDeviationDialog createDayDeviationDialog(
            IAggregateData iAggregateData) {
        return new AbstractDayDeviationDialog.MyDayDeviationDialog(
                getActivity(), iAggregateData.getDate());
    }

    /**
     * Gives callers direct access to the base class's date-click handling.
     */
    public void showSuperOnDateClicked(Date date) {
        super.onDateClicked(date);
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(
            IAggregateData iAggregateData) {
        return new AbstractDayTimeLogDialog.MyDayTimeLogDialog(getActivity(),
                iAggregateData);
    }

    @Override
    protected boolean loadPageData(Date dateRangeFrom, Date dateRangeTo) {
        // Passes this fragment as the listener and returns whether a request was actually sent.
        return aggService.getMyDataInRange(dateRangeFrom, dateRangeTo, this);
    }

    public static MyDeviationFragment create() {
        return new MyDeviationFragment();
    }
}
