/*
 * Fills the shared effective-hours calendar screen with the current user's own aggregate data. The
 * AggregateDataService built in onCreate supplies the single refresh sync task, the last-sync date
 * and the page data, and a day's details open in the user's own time-log dialog.
 */
package crystal.mobile.wallet.olms.ui.fragments.my;

import android.content.Context;
import android.os.Bundle;

import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayTimeLogDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractEffectiveHoursFragment;

import java.util.Date;

public class MyEffectiveHoursFragment extends AbstractEffectiveHoursFragment {

    private AggregateDataService aggService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created here, so every later override relies on onCreate having run
        // first.
        aggService = new AggregateDataService(getActivity());
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync syncTaskReceiver) {
        SyncTask myRefreshTask = aggService.getMySyncHelper().getSyncTask(context, syncTaskReceiver, false);
        return new SyncTask[]{myRefreshTask};
    }

    @Override
    protected Date getLastSyncDate() {
        // The value is returned as is, so a null from the service passes straight through.
        return aggService.getMyLastSync();
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData agg) {
        return new AbstractDayTimeLogDialog.MyDayTimeLogDialog(getActivity(), agg);
    }

    @Override
    protected boolean loadPageData(Date from, Date to) {
        // The from–to range and this fragment go to the service, and the service's boolean is
        // returned unchanged.
        return aggService.getMyDataInRange(from, to, this);
    }

    public static MyEffectiveHoursFragment create() {
        MyEffectiveHoursFragment fragment = new MyEffectiveHoursFragment();
        return fragment;
    }

}
