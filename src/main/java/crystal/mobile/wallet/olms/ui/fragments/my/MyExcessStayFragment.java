/*
 * Fills the shared excess-stay calendar screen with the current user's own aggregate data from an
 * AggregateDataService built in onCreate, which supplies the refresh sync task, the last-sync date
 * and the page data. Clicking a day opens the user's time-log dialog only when the cached record
 * exists and has both a first in-punch and an excess-stay value.
 */
package crystal.mobile.wallet.olms.ui.fragments.my;

import android.content.Context;
import android.os.Bundle;

import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayTimeLogDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractExcessStayFragment;

import java.util.Date;

public class MyExcessStayFragment extends AbstractExcessStayFragment {

    private AggregateDataService aggService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service must exist before the sync, last-sync and page-loading overrides run, so it
        // is created in onCreate.
        aggService = new AggregateDataService(getActivity());
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync syncTaskReceiver) {
        SyncTask myRefreshTask = aggService.getMySyncHelper().getSyncTask(context, syncTaskReceiver, false);
        return new SyncTask[]{myRefreshTask};
    }

    @Override
    protected Date getLastSyncDate() {
        return aggService.getMyLastSync();
    }

    @Override
    public void onDateClicked(Date date) {
        IAggregateData data = (IAggregateData)(calendarView.getCache(date));
        // If any of the three is missing, for example a day not yet loaded or a day with no
        // in-punch, the click ends with no dialog.
        if(data== null || data.getFirstInPunch() == null || data.getExcessStay() == null) return;

        // The time-log dialog opens directly here rather than through the base class's
        // onDateClicked.
        showTimeLogDialog(data);
    }


    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData agg) {
        return new AbstractDayTimeLogDialog.MyDayTimeLogDialog(getActivity(), agg);
    }

    @Override
    protected boolean loadPageData(Date from, Date to) {
        return aggService.getMyDataInRange(from, to, this);
    }

    public static MyExcessStayFragment create() {
        MyExcessStayFragment fragment = new MyExcessStayFragment();
        return fragment;
    }

}
