/*
 * Shows one subordinate's effective-hours calendar for a manager by supplying the
 * subordinate-specific pieces the effective-hours base screen asks for. The subordinate comes in
 * as a serialized argument from create and is read in onCreate. After that, syncing, last-sync
 * lookup, range loading and the time log dialog all go through AttendanceDataService with that
 * subordinate's associate id. Date taps keep the base class behaviour unchanged.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceEffectiveHoursFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;

import java.util.Date;

public class SubAttendanceEffectiveHoursFragment extends AbstractAttendanceEffectiveHoursFragment {
    private AttendanceDataService service;
    /**
     * Assigned in onCreate. All hooks below rely on it being non-null, which holds only when the
     * fragment was made by create.
     */
    private ApiMySubordinate subordinate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new AttendanceDataService(getActivity());
        // Fails if arguments are absent, so building the fragment without create is not supported.
        subordinate = (ApiMySubordinate) this.getArguments().getSerializable("APIMYSUBORDINATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // onCreate has already set the subordinate by the time the view is created.
        showEmployeeName(subordinate.getAssociateName());
        return view;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync manual) {
        // Refresh syncs only this subordinate's attendance. The false flag is forwarded unchanged.
        return new SyncTask[]{
                service.getSubAttendanceSyncHelper(subordinate.getAssociateId()).getSyncTask(context, manual, false)
        };
    }

    @Override
    protected Date getLastSyncDate() {
        // May return whatever the service holds for this id, including null, and the base class
        // receives it as is.
        return service.getSubordinateLastSync(subordinate.getAssociateId());
    }

    @Override
    protected AttendanceTimeLogDialog getTimeLogDialog(ITimeAttendance timeAttendance) {
        return new AttendanceTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(), subordinate.getAssociateId(), timeAttendance);
    }

    @Override
    protected boolean loadPageData(Date startDate, Date endDate) {
        // The fragment itself receives the loaded data from the service. The result flag is passed
        // back unchanged.
        return service.getSubordinateDataInRange(subordinate.getAssociateId(), startDate, endDate, this);
    }

    public static SubAttendanceEffectiveHoursFragment create(ApiMySubordinate subordinate) {
        SubAttendanceEffectiveHoursFragment fragment = new SubAttendanceEffectiveHoursFragment();
        Bundle args = new Bundle();
        args.putSerializable("APIMYSUBORDINATE", subordinate);
        fragment.setArguments(args);
        return fragment;
    }

}
