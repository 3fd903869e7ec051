package crystal.mobile.wallet.timeattendance;

import static crystal.mobile.wallet.core.web.LocalServer.await;
import static crystal.mobile.wallet.AppTestSupport.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import crystal.mobile.wallet.AppTestSupport;
import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMenuModel;
import crystal.mobile.wallet.beans.ApiModuleModel;
import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.beans.VirtualPunchSettings;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.sync.BackgroundPost;
import crystal.mobile.wallet.core.sync.ISyncController;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.beans.SuccessJsonDataModel;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.DatePickerButton;
import crystal.mobile.wallet.core.views.TillDatePickerButton;
import crystal.mobile.wallet.core.web.LoginListener;
import crystal.mobile.wallet.dashboard.providers.MineAttendanceProvider;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.service.ApiService;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.ui.activities.DashboardActivity;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiCalendarSettings;
import crystal.mobile.wallet.timeattendance.beans.ApiMyAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ApiMyTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.beans.ApiSubTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.beans.ApiValidationGrouping;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.beans.ApiSubApprovalEventEntry;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiAttendanceMyExcessTime;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiAttendanceMyRegularization;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiRegularizationApproval;
import crystal.mobile.wallet.timeattendance.beans.regularization.IRegularization;
import crystal.mobile.wallet.timeattendance.beans.IEventEntry;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiMyFieldPunchApproval;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiSubFieldPunchApproval;
import crystal.mobile.wallet.timeattendance.fieldpunch.FieldPunchFragment;
import crystal.mobile.wallet.timeattendance.fieldpunch.MyFieldPunchApprovalStatusActivity;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.service.AttendanceEmpEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceExcessTimeService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRegularizationService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;
import crystal.mobile.wallet.timeattendance.service.AttendanceTimeLogService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceDataFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceTimeLogDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.hr.HRAttendanceReportFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.manager.AttendanceApprovalFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.manager.SubAttendanceReportFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.manager.SubDaySummaryFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.my.MyAttendanceFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.my.MyAttendanceReportFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.my.MyEventBalanceFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.request.RegularizationEntryFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.request.RequestEntryFragment;
import crystal.mobile.wallet.virtualpunch.VirtualPunchNotifyReceiver;

import hrserver.HrServer;
import playservices.PlayServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Time-attendance jobs through the app's screens and services against the HR server stand-in in TA mode. */
@RunWith(RobolectricTestRunner.class)
public class TaJobsTest {
    private static final String LEAVE = "331497a8-d319-4324-96d3-e14084eb41af";
    private final Context context = RuntimeEnvironment.getApplication();
    private HrServer server;

    @Before
    public void setUp() throws Exception {
        server = new HrServer();
        server.setMode("TA");
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits until the queued post with this identifier has been sent and its queue run has ended. */
    private void awaitSent(String identifier) throws Exception {
        await(() -> BackgroundPost.getPost(context, identifier) == null);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the login screen does, then runs the sync tasks of the given classes. */
    private void login(String user, String password, Class<?>... sync) throws Exception {
        CoreAppLoginService login = CoreAppLoginService.getSingleton();
        login.setBaseUrl("http://127.0.0.1:" + server.getPort());
        final String[] result = new String[1];
        login.doLogin(1, user, password, false, new LoginListener() {
            @Override public void onLoginComplete(String status, String message) { result[0] = "ok"; }
            @Override public void onLoginFailed(String message) { result[0] = "failed: " + message; }
        });
        await(() -> result[0] != null);
        assertEquals("ok", result[0]);
        sync(ApiModuleModel.class, ApiModuleSettingModel.class, ApiMyInfo.class);
        sync(sync);
    }

    private void sync(Class<?>... classes) throws Exception {
        for (Class<?> cls : classes) {
            final int[] state = {0};
            SyncHelper.getSyncHelper(context, cls).getSyncTask(context, new ISyncController() {
                @Override public void stopSync() { state[0] = 2; }
                @Override public void nextSync() { state[0] = 1; }
                @Override public void addAllTask(List<SyncTask> task) { }
            }, false).run();
            await(() -> state[0] != 0);
            assertEquals(cls.getSimpleName(), 1, state[0]);
        }
    }

    /** Shows a screen in the dashboard's own layout, as the drawer and cards do. */
    private AppCompatActivity show(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_main);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The message of the next dialog the screen shows, progress dialogs aside. */
    private static String dialogMessage() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    /** My requests of one category on a day, as the request lists read them. */
    private List<IEventEntry> myRequests(String category, Date day) throws Exception {
        final List<IEventEntry> shown = new ArrayList<>();
        Date from = DateTimeHelper.getDatePart(day);
        new AttendanceRequestService(context).getMyDataInRange(new AttendanceEventService(context).getEventIds(category), from, from, null,
                new RequestListener<List<IEventEntry>>() {
                    @Override public void onSuccess(String url, List<IEventEntry> data) { shown.addAll(data); }
                    @Override public void onError(String message, int code) { fail(message); }
                });
        return shown;
    }

    private static Date workDay(int daysAhead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysAhead);
        while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    /** Picks the first event type on the entry screen once its types are listed; returns the balance it then shows. */
    private static String pickFirstType(AppCompatActivity activity) throws Exception {
        Spinner type = activity.findViewById(R.id.typeSpinner);
        await(() -> type.getCount() > 1);
        type.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout balance = activity.findViewById(R.id.evBalDynamicParent);
        await(() -> balance.getChildCount() > 0);
        return ((TextView) balance.getChildAt(0).findViewById(R.id.days_bal)).getText().toString();
    }

    /** Fills the entry form for one day and presses Apply. */
    private static void apply(AppCompatActivity activity, Date day, String reason) {
        ((DatePickerButton) activity.findViewById(R.id.editStartDate)).setDate(day);
        ((DatePickerButton) activity.findViewById(R.id.editEndDate)).setDate(day);
        ((EditText) activity.findViewById(R.id.editReason)).setText(reason);
        ((Button) activity.findViewById(R.id.buttonApply)).performClick();
    }

    /** A leave applied on the entry screen shows the server's result and balance; the pending entry reaches my requests on sync. */
    @Test
    public void applyEventShowsBalanceAndServerResultThenSyncsPending() throws Exception {
        login("asha", "asha123", ApiAttendanceEventType.class);
        AppCompatActivity activity = show(RequestEntryFragment.createFragment(LEAVE));
        // seed: 12 days opening, one approved day used
        assertEquals("11", pickFirstType(activity));

        Date day = workDay(10);
        apply(activity, day, "Trip");
        assertEquals("Casual Leave applied successfully", dialogMessage());
        // the same days again: the server's rule error is what the screen shows
        ((Button) activity.findViewById(R.id.buttonApply)).performClick();
        assertEquals("An entry already exists for the selected dates", dialogMessage());

        sync(ApiMyAttendanceEventEntry.class);
        List<IEventEntry> mine = myRequests(LEAVE, day);
        assertEquals(1, mine.size());
        assertEquals("Trip", ((ApiMyAttendanceEventEntry) mine.get(0)).getReason());
        assertEquals(EventRequestStatusEnum.PENDING, EventRequestStatusEnum.getStatus(((ApiMyAttendanceEventEntry) mine.get(0)).getStatus()));
    }

    /** Apply while offline says so and leaves the entry screen usable. */
    @Test
    public void applyOfflineSaysNoConnection() throws Exception {
        login("asha", "asha123", ApiAttendanceEventType.class);
        AppCompatActivity activity = show(RequestEntryFragment.createFragment(LEAVE));
        pickFirstType(activity);
        ((DatePickerButton) activity.findViewById(R.id.editStartDate)).setDate(workDay(10));
        ((DatePickerButton) activity.findViewById(R.id.editEndDate)).setDate(workDay(10));
        ((EditText) activity.findViewById(R.id.editReason)).setText("Trip");
        await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the balance of those days has come
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.buttonApply).performClick();
        assertEquals("No Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** My event balance lists each balance type by name with the server's balance. */
    @Test
    public void myEventBalanceShowsServerBalances() throws Exception {
        login("asha", "asha123", ApiAttendanceEventType.class);
        AppCompatActivity activity = show(new MyEventBalanceFragment());
        ExpandableListView list = activity.findViewById(R.id.list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        await(() -> adapter.getGroupCount() > 0);
        assertEquals("Casual Leave", adapter.getGroup(0));
        adapter.getGroupView(0, true, null, list);
        View row = adapter.getChildView(0, 0, true, null, list);
        assertEquals("11", ((TextView) row.findViewById(R.id.days_bal)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.days_used)).getText().toString());
        // the list binds a row again on a re-layout; the group's totals stay the same
        row = adapter.getChildView(0, 0, true, null, list);
        assertEquals("11", ((TextView) row.findViewById(R.id.tot_days_bal)).getText().toString());
    }

    /** The card the approval list binds for an item, found by its id. */
    private static View card(ListView list, Class<?> type, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String itemId = item instanceof ApiSubApprovalEventEntry ? ((ApiSubApprovalEventEntry) item).getId()
                    : item instanceof ApiSubFieldPunchApproval ? ((ApiSubFieldPunchApproval) item).getId() : null;
            if (type.isInstance(item) && id.equals(itemId)) return list.getAdapter().getView(i, null, list);
        }
        return null;
    }

    private static String punchStatus(AppCompatActivity activity) {
        ListView list = activity.findViewById(R.id.lv_approval_punches);
        assertEquals(1, list.getAdapter().getCount());
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_status)).getText().toString();
    }

    /** The dashboard as it opens after the first sync, with a drawer entry tapped; the entry must be shown for this user. */
    private DashboardActivity openFromDrawer(int item) {
        PreferenceHelper.setPreference(context, "FirstTimeSync", true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        MenuItem entry = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(item);
        assertTrue(entry.isVisible());
        dashboard.onNavigationItemSelected(entry);
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    private static FieldPunchFragment openFieldPunch(DashboardActivity dashboard) {
        dashboard.onNavigationItemSelected(((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(R.id.fieldPunch));
        shadowOf(Looper.getMainLooper()).idle();
        return (FieldPunchFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /** Drawer field punch in TA mode refuses In without a fix; with one, In and remarks reach the server
     *  pending approval (TA setting) and the punch menu lists it pending; the manager is notified and approves its card; my status then
     *  reads approved, with its notification. */
    @Test
    @Config(shadows = {PlayServices.FusedLocationApi.class, PlayServices.SettingsApi.class, PlayServices.MapFragment.class})
    public void fieldPunchNeedsApprovalAndShowsItsStatus() throws Exception {
        server.find("moduleSettings", "Id", "000005e7-0000-4000-8000-00000000001a").addProperty("Value", "FALSE"); // In/Out without time slots
        shadowOf((Application) context).grantPermissions(RequestUtilHelper.WALLETHR_ALL_PERMISSIONS);
        login("asha", "asha123");
        PreferenceHelper.setPreference(context, "FirstTimeSync", true); // the first full sync is over
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        FieldPunchFragment screen = openFieldPunch(dashboard);
        Button in = screen.getView().findViewById(R.id.buttonInPunch);
        in.performClick();
        assertEquals(context.getString(R.string.current_location), ShadowToast.getTextOfLatestToast());
        fix(12.9716, 77.5946);
        in.performClick();
        fix(12.9718, 77.5950);
        androidx.appcompat.app.AlertDialog remarks = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) remarks.findViewById(R.id.editRemarks)).setText("Client site");
        remarks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(context.getString(R.string.REQUEST_SUCCESSFUL), dialogMessage());
        JsonObject stored = server.find("fieldPunches", "Remarks", "Client site");
        assertEquals(77.5950, stored.get("Longitude").getAsDouble(), 1e-6);
        String id = stored.get("Id").getAsString();

        RoboMenu menu = new RoboMenu(context);
        screen.onCreateOptionsMenu(menu, dashboard.getMenuInflater());
        screen.onOptionsItemSelected(menu.findItem(R.id.menuGeoPunchApprovalStatus));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pending ", punchStatus(dashboard));

        SettingsFragment.setHasApprovalMenuId(context, true); // the dashboard finds ravi's approval menu
        login("ravi", "ravi123", ApiAttendanceEventType.class, ApiSubFieldPunchApproval.class);
        assertTrue(notificationTitles().toString(), notificationTitles().contains("Asha Rao requested geo punch approval"));
        AttendanceApprovalFragment approvals = new AttendanceApprovalFragment();
        show(approvals);
        ListView list = (ListView) approvals.getView();
        await(() -> card(list, ApiSubFieldPunchApproval.class, id) != null);
        View card = card(list, ApiSubFieldPunchApproval.class, id);
        assertEquals("Client site", ((TextView) card.findViewById(R.id.textRemarks)).getText().toString());
        card.findViewById(R.id.buttonApprove).performClick();
        awaitSent("FieldPunch-Approval-" + id);

        login("asha", "asha123", ApiMyFieldPunchApproval.class);
        assertEquals("Approved ", punchStatus(show(new MyFieldPunchApprovalStatusActivity())));
        assertTrue(notificationTitles().toString(), notificationTitles().contains("Your GeoPunch status "));
    }

    /** In TA with remarks mandatory, Punch with blank remarks keeps the remarks dialog open with the code's message; the remarks then typed are sent. */
    @Test
    @Config(shadows = {PlayServices.FusedLocationApi.class, PlayServices.SettingsApi.class, PlayServices.MapFragment.class})
    public void fieldPunchWithMandatoryRemarksWaitsForThem() throws Exception {
        server.find("moduleSettings", "Id", "000005e7-0000-4000-8000-00000000001a").addProperty("Value", "FALSE"); // In/Out without time slots
        server.find("moduleSettings", "Id", "000005e7-0000-4000-8000-00000000000b").addProperty("Value", "TRUE"); // remarks mandatory
        shadowOf((Application) context).grantPermissions(RequestUtilHelper.WALLETHR_ALL_PERMISSIONS);
        login("asha", "asha123");
        PreferenceHelper.setPreference(context, "FirstTimeSync", true); // the first full sync is over
        FieldPunchFragment screen = openFieldPunch(Robolectric.buildActivity(DashboardActivity.class).setup().get());
        fix(12.9716, 77.5946);
        screen.getView().findViewById(R.id.buttonInPunch).performClick();
        fix(12.9718, 77.5950);
        androidx.appcompat.app.AlertDialog remarks = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        remarks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.enter_remark), ShadowToast.getTextOfLatestToast());
        assertTrue(remarks.isShowing());
        ((EditText) remarks.findViewById(R.id.editRemarks)).setText("Client site");
        remarks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(context.getString(R.string.REQUEST_SUCCESSFUL), dialogMessage());
        assertNotNull(server.find("fieldPunches", "Remarks", "Client site"));
    }

    /** In TA, the field punch screen loads the punch slots (the timing setting, sent once for the TA module); each slot gets its own
     *  daily reminder and In then offers the slots; an open slot is marked punched only when its punch goes ahead. */
    @Test
    @Config(shadows = {PlayServices.FusedLocationApi.class, PlayServices.SettingsApi.class, PlayServices.MapFragment.class})
    public void fieldPunchSlotsEachGetAReminder() throws Exception {
        Date today = DateTimeHelper.getDatePart(new Date());
        JsonObject morning = server.find("virtualPunchSettings", "DisplayName", "Morning punch");
        morning.addProperty("FromTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(today)); // open all day
        morning.addProperty("ToTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(new Date(today.getTime() + AlarmManager.INTERVAL_DAY - 60000)));
        shadowOf((Application) context).grantPermissions(RequestUtilHelper.WALLETHR_ALL_PERMISSIONS);
        login("asha", "asha123");
        PreferenceHelper.setPreference(context, "FirstTimeSync", true); // the first full sync is over
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        openFieldPunch(dashboard);
        await(() -> WalletDatabase.getHelper(context).getTableHelper(VirtualPunchSettings.class).getList(null, null, null, null).size() == 2);
        int reminders = 0;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (VirtualPunchNotifyReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) reminders++;
        assertEquals(2, reminders);

        openFieldPunch(dashboard).getView().findViewById(R.id.buttonInPunch).performClick();
        LinearLayout shownSlots = ShadowDialog.getLatestDialog().findViewById(R.id.container);
        assertEquals(2, shownSlots.getChildCount());

        // the open slot, punched without a fix, is refused and stays unpunched; with one it is punched
        Button open = shownSlots.getChildAt(0).findViewById(R.id.btnPress);
        open.performClick();
        assertEquals(context.getString(R.string.current_location), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.punch_now), open.getText().toString());
        fix(12.9716, 77.5946);
        open.performClick();
        assertEquals(context.getString(R.string.punched), open.getText().toString());
    }

    /** In TA, a slot whose time has already passed today gets its daily reminder tomorrow at that time, not at once. */
    @Test
    public void passedFieldPunchSlotIsRemindedTomorrow() throws Exception {
        Date today = DateTimeHelper.getDatePart(new Date());
        server.find("virtualPunchSettings", "DisplayName", "Morning punch").addProperty("FromTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(today)); // 00:00
        login("asha", "asha123");
        new AttendanceTimeLogService(context).getVirtualPunchSetting(new RequestListener<List<VirtualPunchSettings>>() { // as the field punch screen loads its slots
            @Override public void onSuccess(String message, List<VirtualPunchSettings> data) { }
            @Override public void onError(String message, int code) { }
        });
        await(() -> WalletDatabase.getHelper(context).getTableHelper(VirtualPunchSettings.class).getList(null, null, null, null).size() == 2);
        List<Long> reminders = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (VirtualPunchNotifyReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) reminders.add(a.triggerAtTime);
        assertTrue(reminders.toString(), reminders.contains(today.getTime() + AlarmManager.INTERVAL_DAY));
    }

    /** A manager's range reaching back before the cached team entries is fetched from the server, and the list gets her entries. */
    @Test
    public void teamRequestsBeforeTheCacheComeFromTheServer() throws Exception {
        login("ravi", "ravi123", ApiAttendanceEventType.class);
        Date leaveDay = DateTimeHelper.getDatePart(workDay(-8)); // seed: asha's approved leave
        Calendar from = Calendar.getInstance();
        from.setTime(leaveDay);
        from.add(Calendar.MONTH, -2);
        AttendanceRequestService service = new AttendanceRequestService(context);
        final List<String> shown = new ArrayList<>();
        final boolean[] done = {false};
        assertTrue(service.getSubordinateDataInRange(new AttendanceEventService(context).getEventIds(LEAVE), 1001, from.getTime(),
                DateTimeHelper.getDayEndTime(leaveDay), service.getSubEntryLastSync(), new RequestListener<List<IEventEntry>>() {
                    @Override public void onSuccess(String url, List<IEventEntry> data) { for (IEventEntry e : data) shown.add(e.getReason()); done[0] = true; }
                    @Override public void onError(String message, int code) { fail(message); }
                }));
        await(() -> done[0]);
        assertTrue(shown.toString(), shown.contains("Family function"));
    }

    /** My calendar marks a day with the request of that day, not with the latest request applied for any day. */
    @Test
    public void calendarDayTakesTheRequestOfThatDay() throws Exception {
        login("asha", "asha123", ApiAttendanceEventType.class, ApiMyAttendanceEventEntry.class);
        assertEquals("Medical appointment", new AttendanceRequestService(context).getAttendanceEventEntry(DateTimeHelper.getDatePart(workDay(5))).getReason());
    }

    /** A field punch the manager rejected reads rejected on my status screen, with his reason. */
    @Test
    public void rejectedFieldPunchShowsItsReason() throws Exception {
        String now = DateTimeHelper.ISO_FORMAT_TYPE_2.format(new Date());
        server.table("fieldPunches").add(HrServer.obj("Id", "f0000001-0000-4000-8000-000000000001", "AssociateId", 1001, "InOutDateTime", now,
                "InOut", "I", "Address", "Client site", "EntryDate", now, "AppliedDate", now, "Remarks", "Client site",
                "ApprovalRemarks", "Not at the site", "Status", 99, "IsAccepted", false, "IsCancelledOrRejected", true, "Latitude", 12.97, "Longitude", 77.59));
        login("asha", "asha123", ApiMyFieldPunchApproval.class);
        assertEquals("Rejected  - Not at the site", punchStatus(show(new MyFieldPunchApprovalStatusActivity())));
    }

    /** The manager approves a team leave and rejects (with a reason) a permission from the approval cards; the queued post reaches the server and both sides see it after sync. */
    @Test
    public void managerApprovesEventEntryAndBothSidesSeeIt() throws Exception {
        String sickLeave = "e2000001-0000-4000-8000-000000000002"; // asha's pending seed entry
        login("ravi", "ravi123", ApiAttendanceEventType.class, ApiValidationGrouping.class);
        AttendanceApprovalFragment approvals = new AttendanceApprovalFragment();
        show(approvals);
        ListView list = (ListView) approvals.getView();
        await(() -> card(list, ApiSubApprovalEventEntry.class, sickLeave) != null);
        View card = card(list, ApiSubApprovalEventEntry.class, sickLeave);
        assertEquals("Sick Leave", ((TextView) card.findViewById(R.id.textTitle)).getText().toString());
        card.findViewById(R.id.buttonApprove).performClick();
        awaitSent("approval-" + sickLeave);
        assertNull(card(list, ApiSubApprovalEventEntry.class, sickLeave));

        // meena's pending permission: a reject is sent only with a reason
        String permission = "e2000001-0000-4000-8000-000000000003";
        card(list, ApiSubApprovalEventEntry.class, permission).findViewById(R.id.buttonReject).performClick();
        androidx.appcompat.app.AlertDialog reject = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        reject.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(reject.isShowing());
        ((EditText) reject.findViewById(R.id.editRejectReason)).setText("Month end");
        reject.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitSent("approval-" + permission);

        sync(ApiSubApprovalEventEntry.class);
        assertEquals(EventRequestStatusEnum.APPROVED.getStatus(), new AttendanceRequestService(context).getSubApprovalDatabase()
                .getItem(null, "Id = ?", new String[]{sickLeave}, null).getStatus());
        assertEquals(EventRequestStatusEnum.REJECTED.getStatus(), new AttendanceRequestService(context).getSubApprovalDatabase()
                .getItem(null, "Id = ?", new String[]{permission}, null).getStatus());
        login("asha", "asha123", ApiMyAttendanceEventEntry.class);
        List<IEventEntry> mine = myRequests(LEAVE, workDay(5));
        assertEquals(EventRequestStatusEnum.APPROVED, EventRequestStatusEnum.getStatus(((ApiMyAttendanceEventEntry) mine.get(0)).getStatus()));
    }

    /** On asha's two-level entry (seed On Duty, ApprovalLevels 2) ravi's card shows the forward icon and Approve forwards it
     *  to his manager hari, whose Approve is final; asha's sync reads it approved. */
    @Test
    public void twoLevelEntryIsForwardedThenApprovedByTheNextManager() throws Exception {
        String onDuty = "e2000001-0000-4000-8000-000000000004";
        for (String[] user : new String[][]{{"ravi", "ravi123"}, {"hari", "hari123"}}) {
            login(user[0], user[1], ApiAttendanceEventType.class, ApiSubApprovalEventEntry.class); // the next manager syncs after the forward
            AttendanceApprovalFragment approvals = new AttendanceApprovalFragment();
            show(approvals);
            ListView list = (ListView) approvals.getView();
            await(() -> card(list, ApiSubApprovalEventEntry.class, onDuty) != null);
            View card = card(list, ApiSubApprovalEventEntry.class, onDuty);
            boolean forward = user[0].equals("ravi");
            Drawable icon = ((ImageView) card.findViewById(R.id.approvalIcon)).getDrawable();
            assertEquals(forward, icon != null && shadowOf(icon).getCreatedFromResId() == R.mipmap.ic_reply_black_24dp);
            card.findViewById(R.id.buttonApprove).performClick();
            awaitSent("approval-" + onDuty);
            JsonObject row = server.find("taEvents", "Id", onDuty);
            assertEquals(forward ? 100 : 1000, row.get("Status").getAsInt());
            assertEquals(1004, row.get("ForwardedTo").getAsInt());
        }
        login("asha", "asha123", ApiMyAttendanceEventEntry.class);
        assertEquals(EventRequestStatusEnum.APPROVED.getStatus(), new AttendanceRequestService(context).getMyEventRequestDatabase()
                .getItem(null, "Id = ?", new String[]{onDuty}, null).getStatus());
    }

    /** Picks the tab of this title in the action-bar list of an ActionMenuFragment screen. */
    private static void tab(View view, String title) {
        if (view instanceof Spinner) {
            Spinner tabs = (Spinner) view;
            for (int i = 0; i < tabs.getCount(); i++) if (title.equals(tabs.getItemAtPosition(i))) tabs.setSelection(i);
        } else if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) tab(((android.view.ViewGroup) view).getChildAt(i), title);
    }

    /** From their tabs the manager approves asha's regularization and rejects her excess time with a reason; the server's rows change and her sync shows both. */
    @Test
    public void managerDecidesRegularizationAndExcessTimeFromTheirTabs() throws Exception {
        String regularization = "e3000001-0000-4000-8000-000000000001", excessTime = "e4000001-0000-4000-8000-000000000001"; // seed
        PreferenceManager.setDefaultValues(context, R.xml.settings_fragment, false); // as the dashboard does
        login("asha", "asha123", ApiAttendanceMyRegularization.class, ApiAttendanceMyExcessTime.class);
        PreferenceHelper.setPreference(context, "FirstTimeSync", true); // the first full sync is over
        login("ravi", "ravi123", ApiAttendanceEventType.class, ApiMenuModel.class, ApiValidationGrouping.class);
        SettingsFragment.setHasApprovalMenuId(context, true); // the dashboard finds ravi's approval menu
        AttendanceApprovalFragment approvals = new AttendanceApprovalFragment();
        AppCompatActivity activity = show(approvals);
        ListView list = (ListView) approvals.getView();
        tab(activity.getWindow().getDecorView(), AttendanceApprovalFragment.APPROVAL_REGULARIZATION);
        await(() -> list.getAdapter().getCount() == 1);
        View card = list.getAdapter().getView(0, null, list);
        assertEquals("Forgot to punch out", ((TextView) card.findViewById(R.id.textReason)).getText().toString());
        card.findViewById(R.id.buttonApprove).performClick();
        awaitSent("Regularization-Approval-" + regularization);

        tab(activity.getWindow().getDecorView(), AttendanceApprovalFragment.APPROVAL_EXCESSTIME);
        await(() -> list.getAdapter().getCount() == 1);
        assertTrue(notificationTitles().contains("ExcessTime Request")); // the team's request
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonReject).performClick();
        androidx.appcompat.app.AlertDialog reject = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) reject.findViewById(R.id.editRejectReason)).setText("Not planned");
        reject.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitSent("ExcessTime-Approval-" + excessTime);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(1000, server.find("taRegularizations", "Id", regularization).get("Status").getAsInt());
        assertEquals("Not planned", server.find("excessTimes", "ExcessTimeApprovalId", excessTime).get("RejectRemarks").getAsString());

        login("asha", "asha123", ApiAttendanceMyRegularization.class, ApiAttendanceMyExcessTime.class);
        assertEquals("Approved", new AttendanceRegularizationService(context).getMyRegularizeDatabase().getItem(null, "Id = ?", new String[]{regularization}, null).getStatusName());
        ApiAttendanceMyExcessTime mine = new AttendanceExcessTimeService(context).getMyExcessTimeDatabase().getItem(null, "ExcessTimeApprovalId = ?", new String[]{excessTime}, null);
        assertEquals(EventRequestStatusEnum.REJECTED.getStatus(), mine.getStatus());
        assertEquals("Not planned", mine.getRejectionRemarks());
        assertTrue(notificationTitles().containsAll(Arrays.asList("ExcessTime", "Regularization"))); // my decisions
    }

    /** The manager's rejection of a regularization, from the approvals tab or from its dashboard card, goes to the server with the reason typed for it. */
    @Test
    public void managerRejectsRegularizationWithItsReason() throws Exception {
        String tabbed = "e3000001-0000-4000-8000-000000000001", carded = "e3000001-0000-4000-8000-0000000000ff"; // the seed's and a copy
        JsonObject copy = server.find("taRegularizations", "Id", tabbed).deepCopy();
        copy.addProperty("Id", carded);
        server.table("taRegularizations").add(copy);
        login("ravi", "ravi123", ApiAttendanceEventType.class, ApiMenuModel.class, ApiValidationGrouping.class);
        SettingsFragment.setHasApprovalMenuId(context, true);
        AttendanceApprovalFragment approvals = new AttendanceApprovalFragment();
        AppCompatActivity activity = show(approvals);
        ListView list = (ListView) approvals.getView();
        tab(activity.getWindow().getDecorView(), AttendanceApprovalFragment.APPROVAL_REGULARIZATION);
        await(() -> list.getAdapter().getCount() == 2);
        int at = ((ApiRegularizationApproval) list.getAdapter().getItem(0)).getId().equals(tabbed) ? 0 : 1;
        ApiRegularizationApproval card = (ApiRegularizationApproval) list.getAdapter().getItem(1 - at);
        reject(list.getAdapter().getView(at, null, list), "Punch was found");
        awaitSent("Regularization-Approval-" + tabbed);
        List<AbstractDashboardCard> cards = new ArrayList<>(Collections.singletonList(card));
        reject(card.getBody(activity, LayoutInflater.from(activity), new FrameLayout(activity), new CardDismissal(cards, null, 0)), "Shift was swapped");
        awaitSent("Regularization-Approval-" + carded);
        assertEquals("Punch was found", server.find("taRegularizations", "Id", tabbed).get("ApprovalRemarks").getAsString());
        assertEquals("Shift was swapped", server.find("taRegularizations", "Id", carded).get("ApprovalRemarks").getAsString());
    }

    /** Taps the view's reject button and rejects with the reason. */
    private static void reject(View view, String reason) {
        view.findViewById(R.id.buttonReject).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editRejectReason)).setText(reason);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Paging my regularizations back past the synced range fetches my own older entries. */
    @Test
    public void myRegularizationsBeforeTheCacheAreMine() throws Exception {
        login("asha", "asha123", ApiAttendanceMyRegularization.class);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -3);
        Date day = DateTimeHelper.getDatePart(c.getTime());
        JsonObject old = server.find("taRegularizations", "Id", "e3000001-0000-4000-8000-000000000001").deepCopy(); // seed
        old.addProperty("Id", "e3000001-0000-4000-8000-000000000009");
        old.addProperty("EntryDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(day));
        old.addProperty("Remarks", "Night shift swap");
        server.table("taRegularizations").add(old);
        AttendanceRegularizationService service = new AttendanceRegularizationService(context);
        final List<String> shown = new ArrayList<>();
        final boolean[] done = {false};
        service.getMyDataInRange(day, day, service.getMyLastSync(), new RequestListener<List<IRegularization>>() {
            @Override public void onSuccess(String url, List<IRegularization> data) { for (IRegularization r : data) shown.add(r.getRemarks()); done[0] = true; }
            @Override public void onError(String message, int code) { fail(message); }
        });
        await(() -> done[0]);
        assertEquals(Collections.singletonList("Night shift swap"), shown);
    }

    /** A manager enters a leave for a team member; team types and balance come from TeamEntry, the entry waits for approval. */
    @Test
    public void teamEntryForSubordinateWaitsForApproval() throws Exception {
        login("ravi", "ravi123", ApiAttendanceEventType.class);
        AppCompatActivity activity = show(RequestEntryFragment.createFragment(1003, "1003", "Meena Iyer"));
        assertEquals("12", pickFirstType(activity));

        Date day = workDay(12);
        apply(activity, day, "Called in sick");
        assertEquals("Casual Leave applied successfully", dialogMessage());

        sync(ApiSubApprovalEventEntry.class);
        ApiSubApprovalEventEntry entry = new AttendanceRequestService(context).getSubApprovalDatabase()
                .getItem(null, "AssociateId = ? AND FromDate = ?", new String[]{"1003", Long.toString(DateTimeHelper.getDatePart(day).getTime())}, null);
        assertEquals("Called in sick", entry.getReason());
        assertEquals(EventRequestStatusEnum.PENDING.getStatus(), entry.getStatus());
    }

    /** Cancelling my pending request from its card asks a reason, the server cancels it and my requests show it cancelled after sync. */
    @Test
    public void cancelOwnPendingRequestFromItsCard() throws Exception {
        login("asha", "asha123", ApiAttendanceEventType.class, ApiMyAttendanceEventEntry.class);
        Date day = workDay(5);
        List<IEventEntry> mine = myRequests(LEAVE, day);
        ApiMyAttendanceEventEntry pending = (ApiMyAttendanceEventEntry) mine.get(0);
        assertEquals("Medical appointment", pending.getReason());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<AbstractDashboardCard> cards = new ArrayList<>(Collections.singletonList(pending));
        View card = pending.getBody(activity, activity.getLayoutInflater(), null, new CardDismissal(cards, null, 0));
        card.findViewById(R.id.buttonCancel).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editRejectReason)).setText("Feeling better");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(cards.isEmpty());
        await(() -> "Entry cancelled".equals(ShadowToast.getTextOfLatestToast()));

        sync(ApiMyAttendanceEventEntry.class);
        ApiMyAttendanceEventEntry after = (ApiMyAttendanceEventEntry) myRequests(LEAVE, day).get(0);
        assertEquals(EventRequestStatusEnum.CANCELLED.getStatus(), after.getStatus());
        assertEquals("Feeling better", after.getCancelRemarks());
    }

    /** Cancelling my approved leave asks the manager; he approves the cancellation card and my request reads cancelled after sync. */
    @Test
    public void cancelApprovedRequestGoesThroughManager() throws Exception {
        login("asha", "asha123", ApiAttendanceEventType.class, ApiMyAttendanceEventEntry.class);
        ApiMyAttendanceEventEntry approved = (ApiMyAttendanceEventEntry) myRequests(LEAVE, workDay(-8)).get(0);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        approved.getBody(activity, activity.getLayoutInflater(), null, new CardDismissal(new ArrayList<>(Collections.singletonList(approved)), null, 0))
                .findViewById(R.id.buttonCancel).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editRejectReason)).setText("Trip called off");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Cancel request sent".equals(ShadowToast.getTextOfLatestToast()));

        login("ravi", "ravi123");
        AttendanceApprovalFragment approvals = new AttendanceApprovalFragment();
        show(approvals);
        ListView list = (ListView) approvals.getView();
        await(() -> card(list, ApiSubApprovalEventEntry.class, approved.getId()) != null);
        View card = card(list, ApiSubApprovalEventEntry.class, approved.getId());
        assertEquals("Cancel", ((TextView) card.findViewById(R.id.textTitle)).getText().toString());
        // a day-wise cancellation shows its dates, as its approval card does
        assertTrue(((TextView) card.findViewById(R.id.textFromDateAndType)).getText().toString().startsWith(DateTimeHelper.DATE_FORMAT.format(workDay(-8))));
        card.findViewById(R.id.buttonApprove).performClick();
        awaitSent("approval-" + approved.getId());

        login("asha", "asha123", ApiMyAttendanceEventEntry.class);
        assertEquals(EventRequestStatusEnum.CANCELLED.getStatus(), ((ApiMyAttendanceEventEntry) myRequests(LEAVE, workDay(-8)).get(0)).getStatus());
    }

    /** My pending request's card offers Delete; with a reason the server holds it as a delete request for the approver and my sync reads it so. */
    @Test
    public void deleteOwnPendingRequestFromItsCard() throws Exception {
        login("asha", "asha123", ApiAttendanceEventType.class, ApiMyAttendanceEventEntry.class);
        ApiMyAttendanceEventEntry pending = (ApiMyAttendanceEventEntry) myRequests(LEAVE, workDay(5)).get(0);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View delete = pending.getBody(activity, activity.getLayoutInflater(), null, new CardDismissal(new ArrayList<>(Collections.singletonList(pending)), null, 0))
                .findViewById(R.id.buttonDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editRejectReason)).setText("Applied twice");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Delete request sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Applied twice", server.find("taEvents", "Id", pending.getId()).get("CancelRemarks").getAsString());

        sync(ApiMyAttendanceEventEntry.class);
        ApiMyAttendanceEventEntry after = (ApiMyAttendanceEventEntry) myRequests(LEAVE, workDay(5)).get(0);
        assertEquals(EventRequestStatusEnum.REQUESTED_DELETE.getStatus(), after.getStatus());
        assertEquals("Delete Requested", after.getStatusName());
    }

    /** My attendance report from the drawer (which offers asha no OLMS or HR entries in TA mode) syncs its days into a calendar
     *  with a height; tapping the day of my approved leave opens the leave dialog with that entry. */
    @Test
    public void attendanceCalendarDayShowsApprovedLeave() throws Exception {
        login("asha", "asha123", ApiAttendanceEventType.class, ApiCalendarSettings.class, ApiMenuModel.class);
        DashboardActivity activity = openFromDrawer(R.id.myAttendanceReport);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int item : new int[]{R.id.myReport, R.id.myTeamReport, R.id.employeeReport, R.id.a_HrReport, R.id.a_HrDayReport, R.id.a_HrProfile})
            assertFalse(drawer.findItem(item).getTitle().toString(), drawer.findItem(item).isVisible());
        CalendarView calendar = activity.findViewById(R.id.calendarView);
        Date leaveDay = DateTimeHelper.getDatePart(workDay(-8)); // seed: approved casual leave
        await(() -> calendar.getCache(leaveDay) != null);
        ITimeAttendance day = calendar.getCache(leaveDay);
        assertTrue(day.isLeaveFH() && day.isLeaveSH());
        assertTrue(calendar.getHeight() > 0);

        MyAttendanceFragment report = (MyAttendanceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer).getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        report.onDateClicked(leaveDay);
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView entries = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, entries.getAdapter().getCount());
        assertEquals("Family function", ((IEventEntry) entries.getAdapter().getItem(0)).getReason());
    }

    /** Refreshing my attendance report shows a progress dialog until the sync ends. */
    @Test
    public void attendanceRefreshShowsProgressUntilItEnds() throws Exception {
        login("asha", "asha123", ApiAttendanceEventType.class, ApiCalendarSettings.class);
        AppCompatActivity activity = show(MyAttendanceReportFragment.create(MyAttendanceReportFragment.CODE_ATTENDANCE));
        Fragment report = activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer).getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        report.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(progress), progress instanceof ProgressDialog && progress.isShowing());
        await(() -> !progress.isShowing());
    }

    /** Gives asha a permission and, on her last day, a break and an early exit, so each report kind has a day with data. */
    private void permissionBreakAndEarlyExit() {
        JsonObject permission = server.find("taEvents", "Reason", "Bank visit").deepCopy(); // seed: Meena's hourly permission
        permission.addProperty("Id", "e2000001-0000-4000-8000-0000000000ff");
        permission.addProperty("AssociateId", 1001);
        server.table("taEvents").add(permission);
        JsonObject out = null;
        for (JsonObject t : server.table("timelogs")) if (t.get("EmployeeId").getAsInt() == 1001 && t.get("InOut").getAsInt() == 0) out = t;
        String day = out.get("InOutDateTime").getAsString().substring(0, 11);
        for (String[] punch : new String[][]{{"13:00", "0"}, {"13:45", "1"}}) {
            JsonObject p = out.deepCopy();
            p.addProperty("Id", (long) server.newId());
            p.addProperty("InOutDateTime", day + punch[0] + ":00.000");
            p.addProperty("InOut", Integer.parseInt(punch[1]));
            server.table("timelogs").add(p);
        }
        out.addProperty("InOutDateTime", out.get("InOutDateTime").getAsString().replace("T18:", "T17:"));
    }

    /** Opens each report the screen's spinner offers; the titles of those whose calendar draws nothing but day numbers. */
    private List<String> reportsShowingNothing(AppCompatActivity activity) throws Exception {
        Fragment menu = activity.getSupportFragmentManager().getFragments().get(0);
        Spinner kinds = activity.findViewById(R.id.spinner);
        await(() -> kinds.getCount() > 0); // the team screen fetches the subordinate's calendar settings first
        List<String> silent = new ArrayList<>();
        for (int i = 0; i < kinds.getCount(); i++) {
            kinds.setSelection(i);
            final List<String> drawn = new ArrayList<>();
            Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
                @Override public void drawText(String text, float x, float y, Paint paint) {
                    if (!text.trim().isEmpty() && paint.getTextAlign() != Paint.Align.CENTER) drawn.add(text); // day numbers are centred
                }
            };
            for (int tries = 0; drawn.isEmpty() && tries < 50; tries++) {
                shadowOf(Looper.getMainLooper()).idle();
                CalendarView calendar = menu.getChildFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.calendarView);
                if (tries == 25) { // early in a month the seeded days may all lie on last month's page
                    Calendar month = Calendar.getInstance();
                    month.add(Calendar.MONTH, -1);
                    calendar.setCalendar(month);
                }
                calendar.draw(canvas);
                Thread.sleep(100);
            }
            if (drawn.isEmpty()) silent.add(kinds.getItemAtPosition(i).toString().trim());
        }
        return silent;
    }

    /** Each report my attendance screen offers (calendar, late, excess break/stay, effective hours, early going/coming, leave, on-duty, permission, shift, time log) draws the server's values. */
    @Test
    public void everyMyAttendanceReportShowsServerData() throws Exception {
        permissionBreakAndEarlyExit();
        login("asha", "asha123", ApiAttendanceEventType.class, ApiCalendarSettings.class);
        AppCompatActivity activity = show(MyAttendanceReportFragment.create(MyAttendanceReportFragment.CODE_ATTENDANCE));
        assertEquals(12, ((Spinner) activity.findViewById(R.id.spinner)).getCount());
        assertEquals(Collections.emptyList(), reportsShowingNothing(activity));
    }

    /** Each report the team screen (of a subordinate) and the HR screen (of an associate) offers draws the server's values. */
    @Test
    public void everyTeamAndHrReportShowsServerData() throws Exception {
        permissionBreakAndEarlyExit();
        login("ravi", "ravi123", ApiAttendanceEventType.class, ApiMySubordinate.class);
        Bundle args = new Bundle();
        args.putSerializable(SubAttendanceReportFragment.API_MY_SUBORDINATE,
                WalletDatabase.getHelper(context).getTableHelper(ApiMySubordinate.class).getItem(null, "AssociateId = ?", new String[]{"1001"}, null));
        SubAttendanceReportFragment team = new SubAttendanceReportFragment();
        team.setArguments(args);
        assertEquals(Collections.emptyList(), reportsShowingNothing(show(team)));

        login("hari", "hari123", ApiAttendanceEventType.class);
        ApiEmployeeInfo asha = new ApiEmployeeInfo();
        asha.setAssociateId(1001);
        asha.setAssociateName("Asha Rao");
        args.putSerializable(HRAttendanceReportFragment.API_EMPLOYEE, asha); // as the associate list opens it
        HRAttendanceReportFragment hr = new HRAttendanceReportFragment();
        hr.setArguments(args);
        AppCompatActivity activity = show(hr);
        assertEquals(11, ((Spinner) activity.findViewById(R.id.spinner)).getCount());
        assertEquals(Collections.emptyList(), reportsShowingNothing(activity));
    }

    private List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        return titles;
    }

    /** After the first sync, a new team request notifies the manager (EVENT_REQUEST) and its approval notifies the employee (EVENT_APPROVED). */
    @Test
    public void eventRequestAndDecisionNotifyAfterSync() throws Exception {
        PreferenceManager.setDefaultValues(context, R.xml.settings_fragment, false); // as the dashboard does
        login("ravi", "ravi123", ApiAttendanceEventType.class, ApiSubApprovalEventEntry.class);
        SettingsFragment.setHasApprovalMenuId(context, true); // the dashboard finds ravi's approval menu
        login("asha", "asha123", ApiMyAttendanceEventEntry.class);
        PreferenceHelper.setPreference(context, "FirstTimeSync", true); // the first full sync is over

        // asha applies as the entry screen sends it
        JSONObject body = new JSONObject().put("EventTypeId", "e1000001-0000-4000-8000-000000000001").put("IsHourly", false)
                .put("FromDate", DateTimeHelper.ISO_FORMAT_TYPE_2.format(workDay(15))).put("FromDayType", 2)
                .put("ToDate", DateTimeHelper.ISO_FORMAT_TYPE_2.format(workDay(15))).put("ToDayType", 2).put("Reason", "Wedding");
        final String[] applied = new String[1];
        new AttendanceEmpEventService(context).applyEvent(body, RequestEntryFragment.RequestType.Employee, new RequestListener<SuccessJsonDataModel>() {
            @Override public void onSuccess(String message, SuccessJsonDataModel data) { applied[0] = message; }
            @Override public void onError(String message, int code) { applied[0] = message; }
        });
        await(() -> applied[0] != null);
        sync(ApiMyAttendanceEventEntry.class);

        login("ravi", "ravi123", ApiSubApprovalEventEntry.class);
        assertTrue(notificationTitles().toString(), notificationTitles().contains("Asha Rao requested Leave"));
        ApiSubApprovalEventEntry request = new AttendanceRequestService(context).getSubApprovalDatabase().getItem(null, "Reason = ?", new String[]{"Wedding"}, null);
        new AttendanceRequestService(context).RequestApproval(request, EventRequestStatusEnum.APPROVED, "");
        awaitSent("approval-" + request.getId());

        login("asha", "asha123", ApiMyAttendanceEventEntry.class);
        assertTrue(notificationTitles().toString(), notificationTitles().contains("Leave Approved"));
        Notification approved = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .filter(n -> "Leave Approved".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().get();
        assertTrue(AppTestSupport.tap(approved) instanceof MyAttendanceReportFragment); // its tap opens my attendance on top
    }

    /** The team attendance report of a subordinate picked from my team syncs her days; her approved leave day shows as leave; refresh fetches her report settings again, and one left early ends quietly. */
    @Test
    public void teamAttendanceReportShowsSubordinateLeave() throws Exception {
        login("ravi", "ravi123", ApiAttendanceEventType.class, ApiMySubordinate.class);
        final List<ApiMySubordinate> team = new ArrayList<>();
        new ApiService(context).getMySubordinates(false, new RequestListener<List<ApiMySubordinate>>() {
            @Override public void onSuccess(String url, List<ApiMySubordinate> data) { team.addAll(data); }
            @Override public void onError(String message, int code) { }
        });
        ApiMySubordinate asha = team.get(0);
        assertEquals(1001, (int) asha.getAssociateId());
        JsonObject late = server.find("calendarEventItems", "ShortName", "late");
        late.addProperty("IsEnable", false);
        SubAttendanceReportFragment report = new SubAttendanceReportFragment();
        Bundle args = new Bundle();
        args.putSerializable(SubAttendanceReportFragment.API_MY_SUBORDINATE, asha); // as the team list opens it
        report.setArguments(args);
        AppCompatActivity activity = show(report);

        assertAshasLeaveDayShown(activity);

        // refresh asks for her settings again: a report the server turns on joins the list
        Spinner reports = activity.findViewById(R.id.spinner);
        int count = reports.getCount();
        late.addProperty("IsEnable", true);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        await(() -> reports.getCount() == count + 1 // and the replaced calendar's refresh progress closes too
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        // a refresh left before its reply ends quietly
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        android.app.Dialog progress = ShadowDialog.getShownDialogs().get(shown); // the report's own, before its calendar's
        activity.getSupportFragmentManager().beginTransaction().remove(report).commitNow();
        await(() -> !progress.isShowing());
    }

    /** HR opens the associate list (Api/SyncEmployee) from the drawer, taps an associate and her attendance report shows her leave day. */
    @Test
    public void hrAttendanceReportOfAnAssociate() throws Exception {
        login("hari", "hari123", ApiAttendanceEventType.class, ApiMenuModel.class);
        DashboardActivity activity = openFromDrawer(R.id.a_HrReport);
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.a_HrProfile).isVisible());
        RecyclerView employees = activity.findViewById(R.id.employeeList);
        View[] row = new View[1];
        await(() -> { // until her row is laid out
            for (int i = 0; i < employees.getChildCount(); i++)
                if (textOf(employees.getChildAt(i)).contains("Asha Rao")) row[0] = employees.getChildAt(i);
            return row[0] != null;
        });
        View asha = row[0];
        long now = System.currentTimeMillis();
        float x = asha.getLeft() + 5, y = asha.getTop() + 5;
        employees.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        employees.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertAshasLeaveDayShown(activity);

        // a day of her punches, as HR's reports open it: the server's punches show, and the report's progress ends with them
        CalendarView calendar = activity.findViewById(R.id.calendarView);
        ITimeAttendance punched = null;
        for (int i = -1; punched == null; i--) {
            ITimeAttendance day = calendar.getCache(DateTimeHelper.getDatePart(workDay(i)));
            if (day != null && day.getFirstInPunch() != null) punched = day;
        }
        new AttendanceTimeLogDialog.HREmployeeDayTimeLogDialog(activity, 1001, punched).showDialog((AbstractAttendanceDataFragment) activity
                .getSupportFragmentManager().findFragmentById(R.id.mainContainer).getChildFragmentManager().findFragmentById(R.id.fragmentContainer));
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
    }

    /** The report's calendar, drawn with a height, shows asha's approved seed leave day as a full leave day. */
    private static void assertAshasLeaveDayShown(AppCompatActivity activity) throws Exception {
        Date leaveDay = DateTimeHelper.getDatePart(workDay(-8));
        await(() -> activity.findViewById(R.id.calendarView) != null && ((CalendarView) activity.findViewById(R.id.calendarView)).getCache(leaveDay) != null);
        assertTrue(activity.findViewById(R.id.calendarView).getHeight() > 0);
        ITimeAttendance day = ((CalendarView) activity.findViewById(R.id.calendarView)).getCache(leaveDay);
        assertEquals(1001, day.getAssociateId());
        assertTrue(day.isLeaveFH() && day.isLeaveSH());
    }

    /** The manager's team day report for a past day shows a subordinate on leave. */
    @Test
    public void teamDayReportShowsLeaveStatus() throws Exception {
        login("ravi", "ravi123", ApiAttendanceEventType.class, ApiMySubordinate.class);
        SubDaySummaryFragment report = new SubDaySummaryFragment();
        AppCompatActivity activity = show(report);
        report.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh)); // the team's days sync on refresh
        ((TillDatePickerButton) activity.findViewById(R.id.editDate)).setDate(workDay(-8));
        ListView list = activity.findViewById(R.id.teamList);
        await(() -> "Leave".equals(status(list, "Asha Rao")));
    }

    /** When the server refuses the regularization options, the blocking dialog closes and its message shows. */
    @Test
    public void regularizationEntryLoadFailureClosesItsDialog() throws Exception {
        login("asha", "asha123", ApiAttendanceEventType.class);
        server.route("Modules/TimeAttendance/ApiRegularizationEntry/ApiGetRegularizationData", true, c -> HrServer.err("Attendance is not processed yet"));
        show(RegularizationEntryFragment.newInstance(DateTimeHelper.DATE_FORMAT.format(workDay(-6)), 1001));
        await(() -> "Attendance is not processed yet".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The regularization entry lists the server's methods, "Add an event" as one entry per event type that can be added, and the shift;
     * a shift change and an added event for a past day are saved under their methods.
     */
    @Test
    public void regularizationEntryAppliesShiftChangeAndEvent() throws Exception {
        login("asha", "asha123", ApiAttendanceEventType.class);
        String day = DateTimeHelper.DATE_FORMAT.format(workDay(-6));
        AppCompatActivity activity = show(RegularizationEntryFragment.newInstance(day, 1001));
        Spinner method = activity.findViewById(R.id.regularization);
        await(() -> method.getCount() == 8);
        method.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Shift change", textOf(method.getSelectedView()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shiftChangeLayout).getVisibility());
        assertEquals("General Shift", textOf(((Spinner) activity.findViewById(R.id.shiftChange)).getSelectedView()));
        ((EditText) activity.findViewById(R.id.editRemarks)).setText("Worked the general shift");
        activity.findViewById(R.id.buttonApply).performClick();
        assertEquals("Regularization saved", dialogMessage());
        assertEquals("Shift change", server.find("taRegularizations", "Remarks", "Worked the general shift").get("RegularizationName").getAsString());

        activity = show(RegularizationEntryFragment.newInstance(day, 1001));
        Spinner event = activity.findViewById(R.id.regularization);
        await(() -> event.getCount() == 8);
        event.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Casual Leave", textOf(event.getSelectedView()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dayTypeLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shiftChangeLayout).getVisibility());
        ((Spinner) activity.findViewById(R.id.dayType)).setSelection(1);
        ((EditText) activity.findViewById(R.id.editRemarks)).setText("Was on leave");
        activity.findViewById(R.id.buttonApply).performClick();
        assertEquals("Regularization saved", dialogMessage());
        JsonObject added = server.find("taRegularizations", "Remarks", "Was on leave");
        assertEquals("0fe83af2-8a3d-4a32-93c9-525890cf5843", added.get("RegularizationMethod").getAsString());
        assertEquals("Casual Leave", added.get("EventTypeName").getAsString());
    }

    /** The status text of one person's row in a day report list, or null. */
    private static String status(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (textOf(row).contains(name)) return ((TextView) row.findViewById(R.id.textEmpStatus)).getText().toString();
        }
        return null;
    }

    /** HR's day report from the drawer, for a past day, lists each associate's status; my approved leave day reads Leave. */
    @Test
    public void hrDayReportShowsLeaveStatus() throws Exception {
        login("hari", "hari123", ApiAttendanceEventType.class, ApiMenuModel.class);
        DashboardActivity activity = openFromDrawer(R.id.a_HrDayReport);
        ((TillDatePickerButton) activity.findViewById(R.id.editDate)).setDate(workDay(-8));
        ListView list = activity.findViewById(R.id.teamList);
        await(() -> "Leave".equals(status(list, "Asha Rao")));
    }

    /** Dashboard (TA): my attendance card of the last work day, on which only the in punch was recorded, reads odd punch. */
    @Test
    public void lastWorkDayWithOnlyAnInPunchReadsOddPunch() throws Exception {
        JsonObject out = null;
        for (JsonObject t : server.table("timelogs"))
            if (t.get("EmployeeId").getAsInt() == 1001 && t.get("InOut").getAsInt() == 0
                    && (out == null || t.get("InOutDateTime").getAsString().compareTo(out.get("InOutDateTime").getAsString()) > 0)) out = t;
        server.table("timelogs").remove(out); // her last out punch was never recorded
        login("asha", "asha123", ApiMyTimeAttendanceData.class);
        AbstractDashboardCard day = new MineAttendanceProvider(context).getDataFromDB().get(0);
        View footer = day.getFooter(context, new FrameLayout(context));
        assertTrue(textOf(footer), textOf(footer.findViewById(R.id.tvFooter)).startsWith("You have odd punch"));
    }

    /** A subordinate's days as the team report reads them: from the server outside her kept window, else from the table. */
    private List<ITimeAttendance> teamDays(int who, Date from, Date to) throws Exception {
        final List<ITimeAttendance> days = new ArrayList<>();
        final boolean[] done = {false};
        new AttendanceDataService(context).getSubordinateDataInRange(who, from, to, new RequestListener<List<ITimeAttendance>>() {
            @Override public void onSuccess(String url, List<ITimeAttendance> data) { days.addAll(data); done[0] = true; }
            @Override public void onError(String message, int code) { fail(message); }
        });
        await(() -> done[0]);
        return days;
    }

    /** The weekly prune run by one subordinate's report keeps the older days another's report has already fetched. */
    @Test
    public void pruneOnOneSubordinateKeepsAnothersFetchedDays() throws Exception {
        login("ravi", "ravi123");
        Date min = ApiSubTimeAttendanceData.getDefaultFromDate();
        Calendar c = Calendar.getInstance();
        c.setTime(min);
        c.add(Calendar.DATE, -7);
        int fetched = teamDays(1001, c.getTime(), min).size(); // asha's window now starts a week earlier
        new AttendanceDataService(context).setSubClearDataDate(DateTimeHelper.getTodayDate(-1)); // the prune is due
        teamDays(1003, DateTimeHelper.getTodayDate(), DateTimeHelper.getTodayDate()); // meena's report runs it
        assertEquals(fetched, teamDays(1001, c.getTime(), min).size());
    }

    private static String textOf(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) text.append(textOf(((android.view.ViewGroup) view).getChildAt(i))).append(' ');
        return text.toString();
    }
}
