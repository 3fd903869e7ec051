package crystal.mobile.wallet.olms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import crystal.mobile.wallet.AppTestSupport;
import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMenuModel;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.beans.ApiModuleModel;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.sync.BackgroundPost;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.core.web.LocalServer;
import crystal.mobile.wallet.core.web.LoginListener;
import crystal.mobile.wallet.olms.beans.ApiMyDateWiseOD;
import crystal.mobile.wallet.olms.beans.ApiMyLeave;
import crystal.mobile.wallet.olms.beans.ApiMyPermission;
import crystal.mobile.wallet.olms.beans.ApiMyRegularization;
import crystal.mobile.wallet.olms.beans.ApiRegularization;
import crystal.mobile.wallet.olms.beans.ApiSubAggregateData;
import crystal.mobile.wallet.olms.beans.ApiSubDateWiseOD;
import crystal.mobile.wallet.olms.beans.ApiSubLeave;
import crystal.mobile.wallet.olms.beans.ApiSubPermission;
import crystal.mobile.wallet.olms.beans.ApiSubRegularization;
import crystal.mobile.wallet.olms.beans.ILeaveRequest;
import crystal.mobile.wallet.olms.beans.IOverTime;
import crystal.mobile.wallet.olms.services.DeviationService;
import crystal.mobile.wallet.olms.services.LeaveRequestService;
import crystal.mobile.wallet.olms.ui.fragments.SummaryExpandableAdapter;
import crystal.mobile.wallet.olms.ui.fragments.hr.HRDaySummaryFragment;
import crystal.mobile.wallet.olms.ui.fragments.hr.HROvertimeFragment;
import crystal.mobile.wallet.olms.ui.fragments.hr.HREmployeeListFragment;
import crystal.mobile.wallet.olms.ui.fragments.hr.HRReportFragment;
import crystal.mobile.wallet.olms.ui.fragments.hr.HRTodaySummaryFragment;
import crystal.mobile.wallet.olms.ui.fragments.manager.DaySummaryFragment;
import crystal.mobile.wallet.olms.ui.fragments.manager.MyApprovalFragment;
import crystal.mobile.wallet.olms.ui.fragments.manager.MySubordinatesListFragment;
import crystal.mobile.wallet.olms.ui.fragments.manager.SubordinatesReportFragment;
import crystal.mobile.wallet.olms.ui.fragments.manager.TodaySummaryFragment;
import crystal.mobile.wallet.olms.ui.fragments.my.MyLeaveFragment;
import crystal.mobile.wallet.olms.ui.fragments.my.MyOverTimeFragment;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.ui.activities.DashboardActivity;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.OnDayListener;
import crystal.mobile.wallet.core.views.TillDatePickerButton;
import crystal.mobile.wallet.virtualpunch.ApiSubTimeLogGeoApprovalModel;
import crystal.mobile.wallet.virtualpunch.ApiTimeLogApprovalModel;

import com.google.gson.JsonObject;

import hrserver.HrServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A manager's and HR's leave-management screens against the HR server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HrServer server;

    @Before
    public void setUp() throws Exception {
        server = new HrServer().start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in as the app does after the server screen: base URL through the setter, then Account/Login. */
    private void login(String user, String password) throws Exception {
        CoreAppLoginService login = CoreAppLoginService.getSingleton();
        login.setBaseUrl("http://127.0.0.1:" + server.getPort());
        final String[] done = new String[1];
        login.doLogin(1, user, password, false, new LoginListener() {
            @Override public void onLoginComplete(String status, String userName) { done[0] = "ok"; }
            @Override public void onLoginFailed(String message) { done[0] = "failed: " + message; }
        });
        LocalServer.await(() -> done[0] != null);
        assertEquals("ok", done[0]);
    }

    /** Runs the given sync helpers through the app's ManualSync queue. */
    private void sync(Class<?>... beans) throws Exception {
        final boolean[] done = new boolean[2];
        ManualSync sync = new ManualSync(context) {
            @Override protected void syncFailed() { done[0] = true; }
            @Override protected void syncCompleted() { done[0] = done[1] = true; }
        };
        List<SyncTask> tasks = new ArrayList<>();
        for (Class<?> bean : beans) tasks.add(SyncHelper.getSyncHelper(context, bean).getSyncTask(context, sync, false));
        sync.start(tasks);
        LocalServer.await(() -> done[0]);
        assertTrue("sync failed", done[1]);
    }

    /**
     * The dashboard's state after the first sync: the modules, menus and team requests it shows, synced
     * through their helpers, and the first-sync mark the full sync sets (that sync runs in the bound sync service).
     */
    private void dashboardReady() throws Exception {
        sync(ApiModuleModel.class, ApiMenuModel.class, ApiSubLeave.class, ApiSubPermission.class, ApiSubTimeLogGeoApprovalModel.class);
        PreferenceHelper.setPreference(context, "FirstTimeSync", true);
    }

    /** The last weekday before today: the server's seed has everyone's punches on it. */
    private static Date lastWorkDay() {
        Calendar day = Calendar.getInstance();
        do day.add(Calendar.DATE, -1); while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        return day.getTime();
    }

    private static <T> T row(Class<T> bean, String selection) throws Exception {
        List<T> rows = ((SyncHelper<T>) SyncHelper.getSyncHelper(RuntimeEnvironment.getApplication(), bean))
                .getDatabaseHelper().getList(selection, null, null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Shows the screen in an activity laid out as the dashboard, whose main container the app's screens replace. */
    private static AppCompatActivity show(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_main);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.mainContainer, fragment).commitNow();
        return activity;
    }

    private ListView approvalList() throws Exception {
        Fragment fragment = new MyApprovalFragment();
        show(fragment);
        ListView list = (ListView) fragment.getView();
        // the screen refreshes the team's requests behind a progress dialog, then lists them
        LocalServer.await(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getAdapter().getCount() > 0);
        return list;
    }

    private static int indexOf(ListView list, Class<?> type, int id) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (type.isInstance(item) && ((Number) type.getMethod("getId").invoke(item)).intValue() == id) return i;
        }
        throw new AssertionError(type.getSimpleName() + " " + id + " not listed");
    }

    private static String name(RecyclerView list, int position) {
        View child = list.getLayoutManager().findViewByPosition(position);
        TextView name = child == null ? null : child.findViewById(R.id.person_name);
        return name == null ? null : name.getText().toString();
    }

    /** Taps the list item at this position as a finger would. */
    private static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View child = list.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View card(ListView list, int index) {
        return list.getAdapter().getView(index, null, list);
    }

    /** The manager approves a pending leave on the approval screen; the queued post reaches the server and both sides' next sync shows it approved. */
    @Test
    public void managerApprovesLeave() throws Exception {
        login("ravi", "ravi123");
        ListView list = approvalList();
        card(list, indexOf(list, ApiSubLeave.class, 502)).findViewById(R.id.buttonApprove).performClick();
        LocalServer.await(() -> BackgroundPost.getSyncTasks(context, null).isEmpty());

        sync(ApiSubLeave.class);
        assertEquals("A", row(ApiSubLeave.class, "LeaveDetailsId = 502").getStatus());
        login("asha", "asha123");
        sync(ApiMyLeave.class);
        assertEquals("A", row(ApiMyLeave.class, "LeaveDetailsId = 502").getStatus());
    }

    /** A two-level leave: its first manager's card shows the forward icon and forwards it; the next manager's sync lists it as his to decide finally. */
    @Test
    public void managerForwardsLeaveToTheNextManager() throws Exception {
        login("ravi", "ravi123");
        ListView list = approvalList();
        View card = card(list, indexOf(list, ApiSubLeave.class, 503));
        assertEquals(R.mipmap.ic_reply_black_24dp, shadowOf(((ImageView) card.findViewById(R.id.approvalIcon)).getDrawable()).getCreatedFromResId());
        card.findViewById(R.id.buttonApprove).performClick();
        LocalServer.await(() -> BackgroundPost.getSyncTasks(context, null).isEmpty());
        assertEquals("F", server.find("leaves", "Id", "503").get("Status").getAsString());
        assertEquals(1004, server.find("leaves", "Id", "503").get("ForwardedTo").getAsInt());

        login("hari", "hari123");
        sync(ApiSubLeave.class);
        ListView next = approvalList();
        int index = indexOf(next, ApiSubLeave.class, 503);
        assertTrue(((ApiSubLeave) next.getAdapter().getItem(index)).isLastManager());
        card(next, index).findViewById(R.id.buttonApprove).performClick();
        LocalServer.await(() -> BackgroundPost.getSyncTasks(context, null).isEmpty());
        login("meena", "meena123");
        sync(ApiMyLeave.class);
        assertEquals("A", row(ApiMyLeave.class, "LeaveDetailsId = 503").getStatus());
    }

    /** A regularization an employee applied for is listed to her manager, who approves it from the screen the drawer opens. */
    @Test
    public void managerApprovesRegularization() throws Exception {
        login("asha", "asha123");
        JSONObject request = new JSONObject().put("Date", DateTimeHelper.ISO_FORMAT_TYPE_2.format(lastWorkDay()))
                .put("DayStatus", "P").put("TakenAs", "F").put("Reason", "Forgot to punch");
        final boolean[] applied = new boolean[1];
        new DeviationService(context).ApplyDeviation(DeviationService.MY, request, new RequestListener<ApiRegularization>() {
            @Override public void onSuccess(String msg, ApiRegularization result) { applied[0] = true; }
            @Override public void onError(String msg, int code) { }
        });
        LocalServer.await(() -> applied[0]);

        login("ravi", "ravi123");
        dashboardReady();
        sync(ApiMyInfo.class, ApiSubRegularization.class);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.onNavigationItemSelected(((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(R.id.myApproval));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) dashboard.getSupportFragmentManager().findFragmentById(R.id.mainContainer).getView();
        int index = 0;
        while (!(list.getAdapter().getItem(index) instanceof ApiSubRegularization)) index++;
        ApiSubRegularization pending = (ApiSubRegularization) list.getAdapter().getItem(index);
        card(list, index).findViewById(R.id.buttonApprove).performClick();
        LocalServer.await(() -> BackgroundPost.getSyncTasks(context, null).isEmpty());

        login("asha", "asha123");
        sync(ApiMyRegularization.class);
        assertEquals("A", row(ApiMyRegularization.class, "Id = " + pending.getId()).getStatus());
    }

    /** A rejection needs a reason; the requester's next sync shows the request rejected with it. */
    @Test
    public void managerRejectsPermissionWithReason() throws Exception {
        login("ravi", "ravi123");
        ListView list = approvalList();
        card(list, indexOf(list, ApiSubPermission.class, 601)).findViewById(R.id.buttonReject).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("a reason is asked for", dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editRejectReason)).setText("Month-end closing");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        LocalServer.await(() -> BackgroundPost.getSyncTasks(context, null).isEmpty());

        login("meena", "meena123");
        sync(ApiMyPermission.class);
        ApiMyPermission mine = row(ApiMyPermission.class, "OLMSPODUPId = 601");
        assertEquals("R", mine.getStatus());
        assertEquals("Month-end closing", mine.getRejectReason());
    }

    /** A geo punch rejected from the approval screen's GeoPunch list reaches the requester's next sync with its remark. */
    @Test
    public void managerRejectsGeoPunch() throws Exception {
        login("ravi", "ravi123");
        sync(ApiMenuModel.class);
        ListView list = approvalList();
        ActionBar bar = ((AppCompatActivity) list.getContext()).getSupportActionBar();
        bar.setSelectedNavigationItem(bar.getNavigationItemCount() - 1);
        LocalServer.await(() -> list.getAdapter().getCount() == 1);
        assertTrue(list.getAdapter().getItem(0) instanceof ApiSubTimeLogGeoApprovalModel);
        card(list, 0).findViewById(R.id.buttonReject).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editRejectReason)).setText("Not at the client site");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LocalServer.await(() -> BackgroundPost.getSyncTasks(context, null).isEmpty());

        login("asha", "asha123");
        sync(ApiTimeLogApprovalModel.class);
        ApiTimeLogApprovalModel mine = row(ApiTimeLogApprovalModel.class, null);
        assertEquals(-1, mine.getApprovalStatus());
        assertEquals("Not at the client site", mine.getRejectRemark());
    }

    /**
     * The team list shows the synced subordinates; tapping one opens the report, which syncs that person's day data,
     * and every report it offers shows the server's data for them (meena gets a copy of asha's hourly on-duty).
     */
    @Test
    public void teamReportOfSubordinate() throws Exception {
        JsonObject od = server.table("hourlyOD").get(0).deepCopy();
        od.addProperty("EmployeeId", 1003);
        server.table("hourlyOD").add(od);
        login("ravi", "ravi123");
        sync(ApiMySubordinate.class);
        AppCompatActivity activity = show(MySubordinatesListFragment.newInstance("OLMS"));
        RecyclerView list = activity.findViewById(R.id.employeeList);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Meena Iyer", name(list, 1));
        tap(list, 1);
        Fragment report = activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        assertTrue(report instanceof SubordinatesReportFragment);
        assertEquals(1003, ((SubordinatesReportFragment) report).subordinate.getEmployeeId().intValue());
        LocalServer.await(() -> row(ApiSubAggregateData.class, "EmployeeId = 1003") != null);
        Spinner reports = activity.findViewById(R.id.spinner);
        assertEquals(11, reports.getCount());
        LeaveJobsTest.everyReportShowsData(reports, report);
    }

    /** A team member's leave calendar syncs the team's leaves when they were never synced, though the manager's own leaves just were. */
    @Test
    public void teamLeaveCalendarSyncsTeamLeavesAfterOwnLeaveSync() throws Exception {
        login("ravi", "ravi123");
        sync(ApiMyLeave.class, ApiMySubordinate.class);
        AppCompatActivity activity = show(MyLeaveFragment.createForEmployee(row(ApiMySubordinate.class, "EmployeeId = 1003")));
        TextView lastSync = activity.findViewById(R.id.textLastSync);
        LocalServer.await(() -> lastSync.getText().toString().startsWith("Last Sync"));
    }

    /** A subordinate's gate punch today, synced with the team's day data, raises a notification that opens their report. */
    @Test
    public void teamPunchAlertOpensReport() throws Exception {
        login("ravi", "ravi123");
        dashboardReady();
        sync(ApiMySubordinate.class);
        Robolectric.buildActivity(DashboardActivity.class).setup();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        server.table("timelogs").add(HrServer.obj("Id", 990001L, "EmployeeId", 1001, "DeviceId", 1, "DeviceName", "Main gate",
                "InOutDateTime", iso.format(new Date(System.currentTimeMillis() - 1000)), "InOut", 0, "IsGeo", false,
                "Latitude", 0, "Longitude", 0, "Accuracy", 0, "Provider", "", "Address", "", "Remarks", ""));
        sync(ApiSubAggregateData.class);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        LocalServer.await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(DashboardActivity.ACTION_TEAM_PUNCHES_NOTIFY, shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent().getAction());
        Fragment report = AppTestSupport.tap(shadowOf(manager).getAllNotifications().get(0));
        assertEquals(1001, ((SubordinatesReportFragment) report).subordinate.getEmployeeId().intValue());
    }

    /** With team machine-punch alerts off and team geo-punch alerts on, a subordinate's geo punch today still raises the geo notification. */
    @Test
    public void teamGeoPunchAlertWithMachinePunchAlertsOff() throws Exception {
        login("ravi", "ravi123");
        dashboardReady();
        sync(ApiMySubordinate.class);
        Robolectric.buildActivity(DashboardActivity.class).setup();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SettingsFragment.KEY_MGR_SHOW_TEAM_MACHINE_PUNCHES_NOTIFICATION, false)
                .putBoolean(SettingsFragment.KEY_MGR_GEOPUNCH_MAIN, true).commit();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        server.table("timelogs").add(HrServer.obj("Id", 990002L, "EmployeeId", 1001, "DeviceId", 0, "DeviceName", "Mobile",
                "InOutDateTime", iso.format(new Date(System.currentTimeMillis() - 1000)), "InOut", 0, "IsGeo", true,
                "Latitude", 12.97, "Longitude", 77.59, "Accuracy", 5, "Provider", "gps", "Address", "Client site", "Remarks", ""));
        sync(ApiSubAggregateData.class);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        LocalServer.await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(DashboardActivity.ACTION_GEO_PUNCHES_NOTIFY, shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent().getAction());
    }

    /** A subordinate's leave of two days is found on its last day, for the range the day's leave dialog asks for. */
    @Test
    public void subordinateLeaveIsFoundOnItsLastDay() throws Exception {
        login("ravi", "ravi123");
        sync(ApiSubLeave.class);
        Date last = row(ApiSubLeave.class, "Reason = 'Medical appointment'").getToDate();
        List<ILeaveRequest> found = new ArrayList<>();
        new LeaveRequestService(context).getSubordinateLeaveDataInRange(1001, DateTimeHelper.getDatePart(last), DateTimeHelper.getDayEndTime(last), new RequestListener<List<ILeaveRequest>>() {
            @Override public void onSuccess(String msg, List<ILeaveRequest> result) { found.addAll(result); }
            @Override public void onError(String msg, int code) { }
        });
        assertEquals(1, found.size());
        assertEquals("Medical appointment", found.get(0).getReason());
    }

    /** The team day's report refreshes the team's day data and counts a past work day's punches as present. */
    @Test
    public void teamDayReport() throws Exception {
        login("ravi", "ravi123");
        DaySummaryFragment fragment = new DaySummaryFragment();
        AppCompatActivity activity = show(fragment);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        ExpandableListView summary = activity.findViewById(R.id.summary_list);
        LocalServer.await(() -> row(ApiSubAggregateData.class, null) != null);
        shadowOf(Looper.getMainLooper()).idle();
        ((TillDatePickerButton) activity.findViewById(R.id.editDate)).setDate(lastWorkDay());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) activity.findViewById(R.id.teamList)).getAdapter().getCount());
        SummaryExpandableAdapter.ChildItem present = (SummaryExpandableAdapter.ChildItem) summary.getExpandableListAdapter().getChild(0, 0);
        assertEquals(2, present.getCount());
    }

    /** HR's day summary counts the company's present employees on a past work day and lists each one's day. */
    @Test
    public void hrDaySummary() throws Exception {
        login("hari", "hari123");
        AppCompatActivity activity = show(new HRDaySummaryFragment());
        ((TillDatePickerButton) activity.findViewById(R.id.editDate)).setDate(lastWorkDay());
        ListView list = activity.findViewById(R.id.teamList);
        ExpandableListView summary = activity.findViewById(R.id.summary_list);
        // the screen asks for today's counts first and the chosen day's next; the later reply is shown
        LocalServer.await(() -> list.getAdapter().getCount() == 5 && summary.getExpandableListAdapter().getChildrenCount(0) > 0
                && ((SummaryExpandableAdapter.ChildItem) summary.getExpandableListAdapter().getChild(0, 0)).getCount() == 5);
    }

    /** Tapping a person on the team's or HR's today summary opens that person's report. */
    @Test
    public void todaySummaryOpensTheTappedPersonsReport() throws Exception {
        login("ravi", "ravi123");
        assertTrue(tapFirstPerson(new TodaySummaryFragment()) instanceof SubordinatesReportFragment);
        login("hari", "hari123");
        assertTrue(tapFirstPerson(new HRTodaySummaryFragment()) instanceof HRReportFragment);
    }

    /** Shows the summary, taps the first person it lists and returns the fragment then on top. */
    private static Fragment tapFirstPerson(Fragment summary) throws Exception {
        AppCompatActivity activity = show(summary);
        ListView list = activity.findViewById(R.id.teamList);
        LocalServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /** HR sees every employee page by page, narrows the list by a search and opens one employee's report, each of whose entries shows data. */
    @Test
    public void hrEmployeeListSearchAndReport() throws Exception {
        JsonObject od = server.table("hourlyOD").get(0).deepCopy(); // meena has none in the seed
        od.addProperty("EmployeeId", 1003);
        server.table("hourlyOD").add(od);
        login("hari", "hari123");
        AppCompatActivity activity = show(HREmployeeListFragment.newInstance());
        RecyclerView list = activity.findViewById(R.id.employeeList);
        LocalServer.await(() -> list.getAdapter().getItemCount() >= 5);
        ((EditText) activity.findViewById(R.id.editEmployee)).setText("meena");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        LocalServer.await(() -> list.getAdapter().getItemCount() == 1 && "Meena Iyer".equals(name(list, 0)));
        tap(list, 0);
        Fragment report = activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        assertTrue(report instanceof HRReportFragment);
        LeaveJobsTest.everyReportShowsData(activity.findViewById(R.id.spinner), report);
    }

    /**
     * Pages the overtime calendar to last month (the seed's punches cover it), clicks the first day the server reported
     * overtime on and returns the popup's start and end times.
     */
    private static String overtimePopup(AppCompatActivity activity, OnDayListener screen) throws Exception {
        CalendarView calendar = activity.findViewById(R.id.calendarView);
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        calendar.setCalendar(month);
        IOverTime[] day = new IOverTime[1];
        LocalServer.await(() -> {
            for (int i = -70; i < 0 && day[0] == null; i++) day[0] = calendar.getCache(DateTimeHelper.getTodayDate(i));
            return day[0] != null;
        });
        assertTrue(calendar.getHeight() > 0);
        screen.onDateClicked(day[0].getEntryDate());
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) popup.findViewById(R.id.textOvrTmeStartTime)).getText() + " to " + ((TextView) popup.findViewById(R.id.textOvrTmeEndTime)).getText();
    }

    /** The overtime screen for a team member shows a day she stayed past the shift's 6 PM end, as the server computed it from her punches. */
    @Test
    public void myOvertimeOfTeamMemberShowsServerOvertimeDay() throws Exception {
        login("ravi", "ravi123");
        sync(ApiMySubordinate.class);
        MyOverTimeFragment screen = MyOverTimeFragment.createForEmployee(row(ApiMySubordinate.class, "EmployeeId = 1001"));
        String times = overtimePopup(show(screen), screen);
        assertTrue(times, times.matches("06:00 PM to 06:(0[1-9]|[12]\\d) PM"));
    }

    /** A user's own overtime screen syncs her days into the local table, tells when it last synced and shows a day she stayed past 6 PM. */
    @Test
    public void myOwnOvertimeShowsSyncedOvertimeDay() throws Exception {
        login("asha", "asha123");
        MyOverTimeFragment screen = MyOverTimeFragment.create();
        AppCompatActivity activity = show(screen);
        TextView lastSync = activity.findViewById(R.id.textLastSync);
        LocalServer.await(() -> lastSync.getText().toString().startsWith("Last Sync"));
        String times = overtimePopup(activity, screen);
        assertTrue(times, times.matches("06:00 PM to 06:(0[1-9]|[12]\\d) PM"));
    }

    /** HR's overtime calendar of an employee shows a day he stayed past the shift's end, from the server's day data. */
    @Test
    public void hrOvertimeShowsServerOvertimeDay() throws Exception {
        login("hari", "hari123");
        sync(ApiMySubordinate.class);
        HROvertimeFragment screen = HROvertimeFragment.createForEmployee(row(ApiMySubordinate.class, "EmployeeId = 1002"));
        String times = overtimePopup(show(screen), screen);
        assertTrue(times, times.matches("06:00 PM to 06:(0[1-9]|[12]\\d) PM"));
    }

    /** The drawer opens the approval screen; a pending request synced afterwards raises a notification whose Reject button decides it. */
    @Test
    public void notificationRejectsDatewiseOnDuty() throws Exception {
        login("ravi", "ravi123");
        dashboardReady();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.myApproval).isVisible());
        dashboard.onNavigationItemSelected(drawer.getMenu().findItem(R.id.myApproval));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof MyApprovalFragment);

        sync(ApiSubDateWiseOD.class);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(400000 + 701);
        Notification.Action reject = notification.actions[1];
        assertEquals("Reject", reject.title.toString());
        Robolectric.buildActivity(DashboardActivity.class, shadowOf(reject.actionIntent).getSavedIntent()).setup();
        LocalServer.await(() -> BackgroundPost.getSyncTasks(context, null).isEmpty());
        assertNull(shadowOf(manager).getNotification(400000 + 701));

        login("meena", "meena123");
        sync(ApiMyDateWiseOD.class);
        assertEquals("R", row(ApiMyDateWiseOD.class, "Id = 701").getStatus());
    }
}
