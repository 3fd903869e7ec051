/*
 * Builds the drop-down list of attendance reports for one subordinate, choosing entries from that
 * subordinate's enabled calendar settings stored in the local table. buildList, the base's entry
 * point, reads the subordinate from the arguments and loads the settings. It builds the menu at
 * once, or, when no settings are stored, fetches them from the server first; the refresh action
 * repeats that fetch. A fetched response is written to the table and buildMenus then reads the
 * table again, so the menu always reflects the stored rows rather than the response itself.
 * Entries go into the inherited reportList in a fixed order and are then handed to the spinner
 * adapter.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiCalendarSettings;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.ui.fragments.my.MyAttendanceExcessBreakFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.my.MyAttendanceGeneralFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.my.MyAttendanceLeaveFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.my.MyAttendanceOnDutyFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.my.MyAttendancePermissionFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.my.MyAttendanceTimeLogFragment;
import crystal.mobile.wallet.ui.fragments.SubMenuFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <code>SubAttendanceReportFragment</code> returns the view containg selection
 * of calendar in drop down and calender fragment of sub-ordinates
 */
public class SubAttendanceReportFragment extends SubMenuFragment {
    /**
     * Key the subordinate is stored under; the child fragments' create methods use the same
     * literal.
     */
    public static final String API_MY_SUBORDINATE = "APIMYSUBORDINATE";
    private AttendanceDataService attendanceDataService;
    /**
     * Short names of the enabled settings, filled again by both buildList and buildMenus.
     */
    List<String> apiCalendarSettings;

    /**
     * Selects this associate's rows with IsEnabled = 1 and returns their short names in query
     * order, or an empty list when there are none. For associate 42 the arguments are {"42", "1"}.
     */
    public static List<String> getCalendarSettings(Context c, int associateId) {
        TableHelper helper = WalletDatabase.getHelper(c).getTableHelper(
                ApiCalendarSettings.class);
        List<ApiCalendarSettings> querycalenderSettings = helper.getList(
                "AssociateId = ? AND IsEnabled = ?",
                new String[]{associateId + "", 1 + ""}, null, null);
        List<String> newCalendarSettings = new ArrayList<String>();
        for (ApiCalendarSettings data : querycalenderSettings) {
            newCalendarSettings.add(data.getShortName());
        }
        return newCalendarSettings;
    }

    /**
     * Null until buildList reads it from the arguments.
     */
    public ApiMySubordinate subordinate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fetches the subordinate's calendar settings from the server, stores them locally, then
     * rebuilds the menus from the table. All of them are asked for, since the epoch.
     */
    private void onRefreshClicked() {
        showProgress(getString(R.string.refreshing));
        attendanceDataService.getWebService()
                .GetAssociateCalendarSettings(subordinate.getAssociateId(),
                        new Date(0),
                        new RequestCompletedListenerWrapper<SyncResponse>(
                                getActivity(),
                                new RequestListener<SyncResponse>() {


                                    @Override
                                    public void onSuccess(String tag,
                                                          SyncResponse data) {
                                        // Nothing is saved or shown once the report is gone.
                                        if (getActivity() == null) {
                                            hideProgress();
                                            return;
                                        }
                                        // The response payload is used as a list of settings.
                                        List<ApiCalendarSettings> settings = (ArrayList<ApiCalendarSettings>) data
                                                .getData();
                                        TableHelper helper = DataSetHelper
                                                .getTableHelper(
                                                        getActivity(),
                                                        WalletDatabase.class,
                                                        ApiCalendarSettings.class);
                                        SQLiteDatabase db = null;
                                        // All rows are written through one writable database. An
                                        // exception is logged and stops the remaining rows, but
                                        // the progress is still hidden and the menu is still built
                                        // from whatever the table holds.
                                        try {
                                            db = helper.getWritableDatabase();
                                            for (ApiCalendarSettings setting : settings) {
                                                helper.insertOrUpdate(db,
                                                        setting);
                                            }
                                        } catch (Exception ex) {
                                            Log.e("CalendarSettingsData",
                                                    "Error saving", ex);
                                        } finally {
                                            // Closed in finally so the handle is released on both
                                            // paths.
                                            if (db != null)
                                                db.close();
                                        }
                                        hideProgress();
                                        // Reads the table again rather than using the response
                                        // list, so rows saved earlier also count.
                                        buildMenus();
                                    }

                                    @Override
                                    public void onError(String tag, int error) {
                                        // On failure only the progress is hidden; the menu is not
                                        // rebuilt.
                                        hideProgress();
                                    }
                                }));
    }

    private void buildMenus() {
        apiCalendarSettings = getCalendarSettings(getActivity(),
                subordinate.getAssociateId());
        // Cleared so that a rebuild after a refresh does not duplicate entries.
        reportList.clear();
        AttendanceEventService eventService = new AttendanceEventService(
                getActivity());
        List<ApiAttendanceEventType> eventTypes = eventService.getCategories();
        // Attendance is always the first entry, whatever the settings.
        reportList.add(new Item(getString(R.string.attendance),
                SubAttendanceFragment.create(subordinate)));
        // contains is an exact, case-sensitive match on the short names, so "Late" would not add
        // this entry.
        if (apiCalendarSettings.contains("late"))
            reportList.add(new Item(getString(R.string.late),
                    SubAttendanceLateFragment.create(subordinate)));
        if (apiCalendarSettings.contains("excessbreak"))
            reportList
                    .add(new Item(
                            getString(R.string.excess_break),
                            MyAttendanceExcessBreakFragment
                                    .createForEmployee(subordinate)));
        if (apiCalendarSettings.contains("excessStay"))
            reportList
                    .add(new Item(getString(R.string.excess_stay),
                            SubAttendanceExcessStayFragment.create(subordinate)));
        if (apiCalendarSettings.contains("effectiveHours"))
            reportList
                    .add(new Item(getString(R.string.effective_hour),
                            SubAttendanceEffectiveHoursFragment
                                    .create(subordinate)));
        if (apiCalendarSettings.contains("earlyGoing"))
            reportList.add(new Item(getString(R.string.early_going),
                    SubAttendanceEarlyGoingFragment.create(subordinate)));
        if (apiCalendarSettings.contains("earlyExcessStay"))
            reportList.add(new Item(getString(R.string.early_coming),
                    SubAttendanceEarlyComingFragment.create(subordinate)));
        if (apiCalendarSettings.contains("shift"))
            reportList.add(new Item(getString(R.string.shift),
                    SubAttendanceShiftFragment.create(subordinate)));

        if (apiCalendarSettings.contains("punch"))
            reportList
                    .add(new Item(
                            getString(R.string.time_log),
                            MyAttendanceTimeLogFragment
                                    .createForEmployee(subordinate)));
        // Every event entry needs event_DateWise. Leave needs nothing more, Permission also needs
        // event_Hourly, and OnDuty and General are added whenever event_DateWise is present. Null
        // types or names are skipped.
        for (ApiAttendanceEventType attendanceEventType : eventTypes) {
            if (attendanceEventType != null
                    && attendanceEventType.getCategoryName() != null) {
                if (apiCalendarSettings.contains("event_DateWise")) {
                    // Category names are matched ignoring case. Each matching category adds its
                    // own entry, so two categories named "Leave" give two entries.
                    if (attendanceEventType.getCategoryName()
                            .equalsIgnoreCase("Leave")) {
                        reportList.add(new Item(
                                "Leave",
                                MyAttendanceLeaveFragment
                                        .createForEmployee(
                                                subordinate,
                                                attendanceEventType
                                                        .getCategoryId())));

                    } else if (attendanceEventType.getCategoryName()
                            .equalsIgnoreCase("Permission")) {
                        if (apiCalendarSettings.contains("event_Hourly")) {


                            reportList
                                    .add(new Item(
                                            "Permission",
                                            MyAttendancePermissionFragment
                                                    .createForEmployee(
                                                            subordinate,
                                                            attendanceEventType
                                                                    .getCategoryId())));


                        }
                    } else if (attendanceEventType.getCategoryName()
                            .equalsIgnoreCase("Onduty")) {
                        if ((apiCalendarSettings.contains("event_Hourly")) || (apiCalendarSettings.contains("event_DateWise"))) {

                            reportList
                                    .add(new Item(
                                            "OnDuty",
                                            MyAttendanceOnDutyFragment
                                                    .createForEmployee(
                                                            subordinate,
                                                            attendanceEventType
                                                                    .getCategoryId())));
                        }

                    } else if (attendanceEventType.getCategoryName()
                            .equalsIgnoreCase("General")) {
                        if (apiCalendarSettings.contains("event_DateWise")) {
                            reportList
                                    .add(new Item(
                                            "General",
                                            MyAttendanceGeneralFragment
                                                    .createForEmployee(
                                                            subordinate,
                                                            attendanceEventType
                                                                    .getCategoryId())));
                        }
                    }
                }
            }
        }
        // Hands the rebuilt list to the drop-down.
        setSpinnerAdapter();
    }

    @Override
    protected void buildList() {
        subordinate = (ApiMySubordinate) getArguments().getSerializable(
                API_MY_SUBORDINATE);
        apiCalendarSettings = getCalendarSettings(getActivity(),
                subordinate.getAssociateId());
        // Created before onRefreshClicked can run, since the fetch goes through it.
        attendanceDataService = new AttendanceDataService(getActivity());
        // With an empty table the menu is built only later, in the fetch's success callback.
        if (apiCalendarSettings.size() == 0) {
            onRefreshClicked();
        } else {
            buildMenus();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the refresh action before the base adds its own items.
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handling refresh here does not stop the item from also reaching the base, whose result
        // is returned.
        if (item.getItemId() == R.id.action_refresh) {
            onRefreshClicked();
        }
        return super.onOptionsItemSelected(item);
    }

}
