/*
 * Builds the list of personal calendar report screens, each a ReportItem that pairs a title, a
 * fragment and a code. The attendance item is always added, and each other item only when its flag
 * in the CalendarSettingModel is on. buildList loads the settings, fills reportList and sets the
 * spinner adapter. showDefaultFragment opens the item whose code equals the ShowCode argument
 * passed to create, and otherwise falls back to the superclass default.
 */
package crystal.mobile.wallet.olms.ui.fragments.my;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.olms.beans.CalendarSettingModel;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractAggregateDataFragment;
import crystal.mobile.wallet.ui.fragments.SubMenuFragment;

import java.util.List;

/**
 * reportList, Item, showItem and setSpinnerAdapter come from SubMenuFragment.
 */
public class MyReportFragment extends SubMenuFragment {

    /**
     * The codes identify items for the ShowCode lookup, which uses a case-sensitive equals, so
     * "Late" matches but "late" does not.
     */
    public final static String CODE_ATTENDANCE = "Attendance";
    public final static String CODE_LATE = "Late";
    public final static String CODE_EARLY_GOING = "Early Going";
    public final static String CODE_EXCESS_STAY = "Excess Stay";
    public final static String CODE_EFFECTIVE_HOURS = "Effective hours";
    public final static String CODE_SHIFT = "Shift";
    public final static String CODE_DEVIATION = "Deviation";
    public final static String CODE_LEAVE = "Leave";
    public final static String CODE_TIME_LOG = "Time Log";
    public final static String CODE_PERMISSION = "Permission";
    public final static String CODE_HOURLY_ONDUTY = "Hourly Onduty";
    public final static String CODE_DATEWISE_ONDUTY = "Datewise Onduty";
    public final static String CODE_REGULARIZATION = "Regularization";

    public final static String SHOW_CODE = "ShowCode";

    private CalendarSettingModel calendarSettingModel;
    private String showCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments showCode stays null and the default fragment is shown.
        if (getArguments() != null) {
            showCode = getArguments().getString(SHOW_CODE);
        }
    }

    @Override
    protected void buildList() {
        // The settings are read again on every buildList call, so the list reflects the current
        // flags.
        calendarSettingModel = AbstractAggregateDataFragment.getCalendarSettingModel(getActivity());
        addMenu(calendarSettingModel);
    }

    private void addMenu(CalendarSettingModel calendarSettingModel) {
        // Items keep this fixed order, e.g. with only the Late and Leave flags on the list is
        // Attendance, Late, Leave.
        reportList.add(new ReportItem(getString(R.string.attendance), MyAttendanceFragment.create(), CODE_ATTENDANCE));
        if (calendarSettingModel.getCalendarEventLate()) {
            reportList.add(new ReportItem(getString(R.string.late), MyLateFragment.create(), CODE_LATE));
        }
        if (calendarSettingModel.getCalendarEventEarlyGoing()) {
            reportList.add(new ReportItem(getString(R.string.early_going), MyEarlyGoingFragment.create(), CODE_EARLY_GOING));
        }
        if (calendarSettingModel.getCalendarEventExcessStay()) {
            reportList.add(new ReportItem(getString(R.string.excess_stay), MyExcessStayFragment.create(), CODE_EXCESS_STAY));
        }
        if (calendarSettingModel.getCalendarEventEffectiveHours()) {
            reportList.add(new ReportItem(getString(R.string.effective_hour), MyEffectiveHoursFragment.create(), CODE_EFFECTIVE_HOURS));
        }
        if (calendarSettingModel.getCalendarEventShift()) {
            reportList.add(new ReportItem(getString(R.string.shift), MyShiftFragment.create(), CODE_SHIFT));
        }
        if (calendarSettingModel.getCalendarEventShortFall()) {
            // The deviation report is tied to the ShortFall flag.
            reportList.add(new ReportItem(getString(R.string.deviation), MyDeviationFragment.create(), CODE_DEVIATION));
        }
        // The same calendar lists the regularization requests, under the Regularization setting.
        if (calendarSettingModel.getCalendarEventRegularization()) {
            reportList.add(new ReportItem(getString(R.string.regularization), MyDeviationFragment.create(), CODE_REGULARIZATION));
        }
        if (calendarSettingModel.getCalendarEventLeave()) {
            reportList.add(new ReportItem(getString(R.string.leave), MyLeaveFragment.create(), CODE_LEAVE));
        }
        if (calendarSettingModel.getCalendarEventPunch()) {
            reportList.add(new ReportItem(getString(R.string.time_log), MyTimeLogFragment.create(), CODE_TIME_LOG));
        }
        if (calendarSettingModel.getCalendarEventPermission()) {
            reportList.add(new ReportItem(getString(R.string.permission), MyPermissionLogFragment.create(), CODE_PERMISSION));
        }
        if (calendarSettingModel.getCalendarEventOnDuty()) {
            reportList.add(new ReportItem(getString(R.string.hourly_oduty), MyHourlyOnDutyFragment.create(), CODE_HOURLY_ONDUTY));
        }
        if (calendarSettingModel.getCalendarEventDateOnDuty()) {
            reportList.add(new ReportItem(getString(R.string.datewise_onduty), MyDatewiseOnDutyFragment.create(), CODE_DATEWISE_ONDUTY));
        }
        // Called after every item is added, so the spinner shows the complete list.
        setSpinnerAdapter();


    }

    @Override
    protected void showDefaultFragment() {
        // The first ReportItem whose code matches is shown, and the method returns so the default
        // does not replace it; entries of other Item types are skipped.
        if (!StringUtil.isNullOrEmpty(showCode)) {
            List<Item> list = reportList;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof ReportItem) {
                    ReportItem item = (ReportItem) list.get(i);
                    if (item.code.equals(showCode)) {
                        showItem(item);
                        return;
                    }
                }
            }
        }
        // Used when no code was given or nothing matched, for example the Permission code while
        // the permission flag is off.
        super.showDefaultFragment();
    }

    /**
     * The code should be one of the CODE_ constants above for the lookup in showDefaultFragment to
     * match.
     */
    public static MyReportFragment create(String code) {
        Bundle b = new Bundle();
        b.putString(SHOW_CODE, code);

        MyReportFragment fragment = new MyReportFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Adds only a code, which showDefaultFragment compares against the requested ShowCode.
     */
    public class ReportItem extends Item {

        private final String code;

        ReportItem(String title, Fragment fragment, String code) {
            super(title, fragment);
            this.code = code;
        }
    }

}
