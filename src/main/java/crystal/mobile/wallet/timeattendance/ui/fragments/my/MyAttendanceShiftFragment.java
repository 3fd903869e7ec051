/*
 * Shows the current user's own attendance on the shift calendar by supplying the data hooks that
 * AbstractAttendanceShiftFragment calls. The service is created in onCreate, so the refresh task,
 * last sync date, time log dialog and page loading all rely on onCreate having run first.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.my;

import android.content.Context;
import android.os.Bundle;

import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceShiftFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

public class MyAttendanceShiftFragment extends AbstractAttendanceShiftFragment {
    private AttendanceDataService attService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attService = new AttendanceDataService(getActivity());
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync manualSync) {
        // A single sync task for the user's own data; the false flag is passed through as is.
        return new SyncTask[]{attService.getMySyncHelper().getSyncTask(context, manualSync, false)};
    }

    @Override
    protected Date getLastSyncDate() {
        return attService.getMyLastSync();
    }

    @Override
    protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance data) {
        return new AttendanceTimeLogDialog.MyDayTimeLogDialog(getActivity(), data);
    }

    @Override
    protected boolean loadPageData(Date fromDate, Date toDate) {
        // This fragment is passed as the listener, so results return through the base class
        // callbacks; the service's boolean is returned unchanged.
        return attService.getMyDataInRange(fromDate, toDate, this);
    }

    /**
     * Date taps have no effect in this view.
     */
    @Override
    public void onDateClicked(Date day) {
        // do nothing
    }

    public static MyAttendanceShiftFragment create() {
        return new MyAttendanceShiftFragment();
    }
}
