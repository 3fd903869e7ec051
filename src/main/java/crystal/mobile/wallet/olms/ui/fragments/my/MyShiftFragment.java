/*
 * Plugs the "My" variant of the data into the shared shift screen. Each hook the base class calls
 * is answered through one AggregateDataService, which supplies the sync task, the last sync date
 * and the range loading. The hooks also build the MyDayTimeLogDialog for a day's data.
 */
package crystal.mobile.wallet.olms.ui.fragments.my;

import android.content.Context;
import android.os.Bundle;

import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayTimeLogDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractShiftFragment;

import java.util.Date;

public class MyShiftFragment extends AbstractShiftFragment {

	private AggregateDataService aggService;

	public MyShiftFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here because it needs getActivity(). Every hook below dereferences it, so they
		// assume onCreate has already run.
		aggService = new AggregateDataService(getActivity());
	}

	/**
	 * Wraps the single sync task from the "My" sync helper in a one-element array.
	 */
	protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
		SyncTask syncTask = aggService.getMySyncHelper().getSyncTask(context,
				sync, false);
		return new SyncTask[] { syncTask };
	}

	protected Date getLastSyncDate() {
		return aggService.getMyLastSync();
	}

	protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData logData) {
		return new AbstractDayTimeLogDialog.MyDayTimeLogDialog(getActivity(), logData);
	}

	protected boolean loadPageData(Date startDate, Date endDate) {
		// This fragment is handed over as the receiver of the range results, and the service's
		// boolean is returned unchanged.
		return aggService.getMyDataInRange(startDate, endDate, this);
	}

	public static MyShiftFragment create() {
		return new MyShiftFragment();
	}

	/**
	 * Date taps are ignored on this screen.
	 */
	@Override
	public void onDateClicked(Date date) {
	}

}
