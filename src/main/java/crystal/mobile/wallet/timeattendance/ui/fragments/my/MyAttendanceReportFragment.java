/*
 * Builds the attendance report sub-menu from calendar settings and event categories, and can open
 * one chosen entry at start. A caller creates it through create with a code, which onCreate reads
 * back from the arguments into showCode. When the base class calls buildList, the settings list is
 * fetched and addMenu appends a ReportItem for each enabled report in a fixed order, then sets the
 * spinner adapter. showDefaultFragment then looks for the item whose code equals showCode and
 * falls back to the base behaviour when none matches.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.my;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceDataFragment;
import crystal.mobile.wallet.ui.fragments.SubMenuFragment;

import java.util.List;

public class MyAttendanceReportFragment extends SubMenuFragment {

    /**
     * These codes tag each ReportItem; a caller passes one of them to create to pick which report
     * opens first, matched by exact, case-sensitive equality in showDefaultFragment.
     */
    public static final String CODE_ATTENDANCE = "Attendance";
    public static final String CODE_LATE = "Late";
    public static final String CODE_EXCESS_BREAK = "Excess Break";
    public static final String CODE_EXCESS_STAY = "Excess Stay";
    public static final String CODE_EFFECTIVE_HOURS = "Effective Hours";
    public static final String CODE_EARLY_GOING = "Early Going";
    public static final String CODE_EARLY_COMING = "Early Coming";
    public static final String CODE_LEAVE = "Leave";
    public static final String CODE_PERMISSION = "Permission";
    public static final String CODE_ONDUTY = "OnDuty";
    public static final String CODE_GENERAL = "General";
    public static final String CODE_SHIFT = "Shift";
    public static final String CODE_TIME_LOG = "Time Log";
    public static final String CODE_REGULARIZATION= "Regularization";
    public static final String CODE_WFH= "Work From Home";

    /**
     * Setting keys fetched in buildList; each optional report below is added only when its key is
     * present in this list.
     */
    private List<String> apiCalendarSettings;
    private String showCode;
    public static final String SHOW_CODE = "ShowCode";
    /**
     * The code is stored under SHOW_CODE in the arguments so it survives the fragment being
     * re-created, which a constructor argument would not.
     */
    public static MyAttendanceReportFragment create(String showCode) {
        Bundle args = new Bundle();
        args.putString(SHOW_CODE, showCode);
        MyAttendanceReportFragment fragment = new MyAttendanceReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built without create; showCode then stays
        // null and the base default applies.
        if (getArguments() != null) {
            showCode = getArguments().getString(SHOW_CODE);
        }
    }

    @Override
    protected void buildList() {
        // Fetched again on each build, so the menu reflects the settings at the time buildList
        // runs.
        apiCalendarSettings = AbstractAttendanceDataFragment.getCalendarSettings(getActivity());
        addMenu(apiCalendarSettings);
    }

    private void addMenu(List<String> apiCalendarSettings) {
        // Each matching category's id is passed into the fragment built for that category below.
        List<ApiAttendanceEventType> categories = new AttendanceEventService(getActivity()).getCategories();

        // The attendance report is always added first, whatever the settings hold.
        reportList.add(new ReportItem(getString(R.string.attendance), MyAttendanceFragment.create(), CODE_ATTENDANCE));
        // contains is case-sensitive, so keys must match exactly as written, e.g. "late" but
        // "excessStay".
        if (apiCalendarSettings.contains("late")) {
            reportList.add(new ReportItem(getString(R.string.late), MyAttendanceLateFragment.create(), CODE_LATE));
        }

        if (apiCalendarSettings.contains("excessbreak")) {
            reportList.add(new ReportItem(getString(R.string.excess_break), MyAttendanceExcessBreakFragment.create(), CODE_EXCESS_BREAK));
        }
        if (apiCalendarSettings.contains("excessStay")) {
            reportList.add(new ReportItem(getString(R.string.excess_stay), MyAttendanceExcessStayFragment.create(), CODE_EXCESS_STAY));
        }
        if (apiCalendarSettings.contains("effectiveHours")) {
            reportList.add(new ReportItem(getString(R.string.effective_hour), MyAttendanceEffectiveHoursFragment.create(), CODE_EFFECTIVE_HOURS));
        }
        if (apiCalendarSettings.contains("earlyGoing")) {
            reportList.add(new ReportItem(getString(R.string.early_going), MyAttendanceEarlyGoingFragment.create(), CODE_EARLY_GOING));
        }
        // Early coming is enabled by the earlyExcessStay key.
        if (apiCalendarSettings.contains("earlyExcessStay")) {
            reportList.add(new ReportItem(getString(R.string.early_coming), MyAttendanceEarlyComingFragment.create(), CODE_EARLY_COMING));
        }


        // Categories are matched by name ignoring case, and any other name is skipped; duplicated
        // names add one item each, in the order the service returns them.
        for (ApiAttendanceEventType d : categories) {
            // Null entries and null names are skipped so equalsIgnoreCase cannot throw.
            if (d == null || d.getCategoryName() == null)
                continue;

            if (d.getCategoryName().equalsIgnoreCase("Leave")) {
                if (apiCalendarSettings.contains("event_DateWise")) {
                    reportList.add(new ReportItem("Leave", MyAttendanceLeaveFragment.create(d.getCategoryId()), CODE_LEAVE));
                }
            } else if (d.getCategoryName().equalsIgnoreCase("Permission")) {
                if (apiCalendarSettings.contains("event_Hourly")) {
                    reportList.add(new ReportItem("Permission", MyAttendancePermissionFragment.create(d.getCategoryId()), CODE_PERMISSION));
                }
            } else if (d.getCategoryName().equalsIgnoreCase("Onduty")) {
                // On duty appears with either hourly or date-wise events enabled, e.g. settings
                // holding only event_Hourly still add it.
                if (apiCalendarSettings.contains("event_Hourly") || apiCalendarSettings.contains("event_DateWise")) {
                    reportList.add(new ReportItem("OnDuty", MyAttendanceOnDutyFragment.create(d.getCategoryId()), CODE_ONDUTY));
                }
            } else if (d.getCategoryName().equalsIgnoreCase("General")) {
                if (apiCalendarSettings.contains("event_DateWise")) {
                    reportList.add(new ReportItem("General", MyAttendanceGeneralFragment.create(d.getCategoryId()), CODE_GENERAL));
                }
            }
        }
        // Shift and time log come after all category items, so their position in the menu depends
        // on how many categories matched.
        if (apiCalendarSettings.contains("shift")) {
            reportList.add(new ReportItem(getString(R.string.shift), MyAttendanceShiftFragment.create(), CODE_SHIFT));
        }
        if (apiCalendarSettings.contains("punch")) {
            reportList.add(new ReportItem(getString(R.string.time_log), MyAttendanceTimeLogFragment.create(), CODE_TIME_LOG));
        }
        // Called only after every item is in reportList so the spinner receives the full menu.
        setSpinnerAdapter();
    }
    @Override
    protected void showDefaultFragment() {
        // With no requested code, or none that matches, the base class picks the default.
        if(!StringUtil.isNullOrEmpty(showCode)) {
            for (Item item : reportList) {
                if (item instanceof ReportItem) {
                    // Returns on the first match; e.g. showCode "Late" opens the late report only
                    // when the late setting added it, otherwise the base default shows.
                    if (((ReportItem) item).code.equals(showCode)) {
                        showItem(item);
                        return;
                    }
                }
            }
        }
        super.showDefaultFragment();
    }

    /**
     * Menu item carrying the code used to find it in showDefaultFragment; the constructor's label
     * parameter is that code, not display text.
     */
    public class ReportItem extends SubMenuFragment.Item {
        private final String code;
        ReportItem(String name, Fragment fragment, String label) {
            super(name, fragment);
            this.code = label;
        }
    }
}
