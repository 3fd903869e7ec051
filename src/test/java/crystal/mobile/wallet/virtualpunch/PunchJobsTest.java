/*
 * Robolectric tests for field punches, punch-slot reminders, geo-punch approvals and geofence
 * punching, run against an in-process HR server built from a seed JSON. Each test first gets a
 * server, either through start or by building one directly, and then logs in through logIn.
 * Logging in sets the server URL, creates the sync account, syncs the core tables and runs the
 * first sync. The test then drives activities, fragments and services, and waits for background
 * work with LocalServer.await on conditions such as the shared done flag. Main-thread work queued
 * by the app runs only when a test calls idle, so each UI step is followed by one before anything
 * is asserted.
 */
package crystal.mobile.wallet.virtualpunch;

import static crystal.mobile.wallet.AppTestSupport.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import crystal.mobile.wallet.AppTestSupport;
import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiGeofenceModel;
import crystal.mobile.wallet.beans.ApiMenuModel;
import crystal.mobile.wallet.beans.ApiModuleModel;
import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.beans.VirtualPunchSettings;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.BackgroundPost;
import crystal.mobile.wallet.core.sync.ISyncController;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.core.web.LocalServer;
import crystal.mobile.wallet.core.web.LoginListener;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.geofence.GeoFenceJobService;
import crystal.mobile.wallet.geofence.GeofenceBroadcast;
import crystal.mobile.wallet.geofence.GeofenceTransitionsIntentService;
import crystal.mobile.wallet.olms.beans.ApiMyTimeLog;
import crystal.mobile.wallet.olms.services.TimeLogService;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.sync.SyncUtil;
import crystal.mobile.wallet.ui.activities.DashboardActivity;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import hrserver.HrServer;
import playservices.PlayServices;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Config swaps in shadow classes for the fused location, settings, geofencing, fused client
 * and map-fragment APIs, so the app's location and geofence calls run inside the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServices.FusedLocationApi.class, PlayServices.SettingsApi.class, PlayServices.FusedClient.class, PlayServices.Geofencing.class, PlayServices.MapFragment.class})
public class PunchJobsTest {
    // Created by start or by a test directly, and stopped in tearDown so the next test can start
    // its own.
    private HrServer server;
    private Context context;
    // Completion flag that the login, sync and first-sync callbacks set and LocalServer.await
    // polls; every step resets it to false first, so a true left by the previous step cannot end
    // the next wait at once.
    private boolean done;
    private ManualSync.ManualSyncListener firstSync;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Granted before any activity or service is built, so code started later sees phone-state,
        // storage and fine-location permission as already granted.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Guarded because start can throw before server is assigned.
        if (server != null) server.stop();
    }

    /** The seed server with the given OLMS module settings (name, value pairs) changed, and asha logged in. */
    private void start(String... settings) throws Exception {
        // Parses the bundled seed into a mutable tree, so the settings rows can be edited before
        // the server reads them.
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(HrServer.class.getResourceAsStream("/hr-server/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // Settings come as name/value pairs; for example, start("A", "FALSE") sets Value to
        // "FALSE" on every moduleSettings row whose Name is A. A name that is absent from the seed
        // is ignored, and an odd number of arguments throws on settings[i + 1].
        for (JsonElement row : seed.getAsJsonObject("tables").getAsJsonArray("moduleSettings"))
            for (int i = 0; i < settings.length; i += 2)
                if (row.getAsJsonObject().get("Name").getAsString().equals(settings[i]))
                    row.getAsJsonObject().addProperty("Value", settings[i + 1]);
        // The edited seed is serialized back into a stream for the server, and logIn reads the
        // chosen port back through getPort rather than fixing one.
        server = new HrServer(new ByteArrayInputStream(seed.toString().getBytes(StandardCharsets.UTF_8))).start(0);
        logIn("asha", "asha123");
    }

    /** As LoginFragment and the first sync leave the app: session, stored user, sync account, modules, settings, my info. */
    private void logIn(String user, String password) throws Exception {
        CoreAppLoginService login = (CoreAppLoginService) LoginService.getInstance();
        login.setBaseUrl("http://127.0.0.1:" + server.getPort());
        done = false;
        // A failed login throws an AssertionError from the callback instead of leaving the wait to
        // spin.
        login.doLogin(1, user, password, false, new LoginListener() {
            @Override public void onLoginComplete(String status, String userName) { done = true; }
            @Override public void onLoginFailed(String message) { throw new AssertionError(message); }
        });
        LocalServer.await(() -> done);
        // The sync account must exist before the table syncs. The four classes are synced one at a
        // time, each awaited, before the first sync runs.
        SyncUtil.CreateSyncAccountIfNotExist(context, user);
        sync(ApiModuleModel.class, ApiMenuModel.class, ApiModuleSettingModel.class, ApiMyInfo.class);
        done = false;
        // ManualSync holds its listener weakly, so the test keeps it
        firstSync = new ManualSync.ManualSyncListener() {
            @Override public void updateProgress(int totalTasks, int completedTasks) { }
            @Override public void onSyncCompleted() { done = true; }
            @Override public void onSyncFailed(int statusCode, String message) { throw new AssertionError(message); }
        };
        ManualSync.doFirstSync(context, firstSync);
        LocalServer.await(() -> done);
    }

    private void sync(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            done = false;
            // Runs one class's sync task directly. Either stopSync or nextSync counts as finished,
            // and tasks offered through addAllTask are dropped, so only this class is synced.
            SyncHelper.getSyncHelper(context, c).getSyncTask(context, new ISyncController() {
                @Override public void stopSync() { done = true; }
                @Override public void nextSync() { done = true; }
                @Override public void addAllTask(List<SyncTask> task) { }
            }, false).run();
            LocalServer.await(() -> done);
        }
    }

    private DashboardActivity openDashboard() {
        // Drives the full create/start/resume lifecycle and then idles, so fragment transactions
        // and other posted work have run before the test looks at views.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).create().start().resume().get();
        idle();
        return dashboard;
    }

    private void openFieldPunch(DashboardActivity dashboard) {
        // Takes the same path as tapping the drawer's field-punch item.
        dashboard.onNavigationItemSelected(((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(R.id.fieldPunch));
        idle();
    }

    private static void idle() {
        // Runs everything queued on the main looper; queued work does not run until the test calls
        // this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drawer field punch; without a fix, or without the mandatory remarks, the code's message; then In is stored, posted, and comes back in the time log. */
    @Test
    public void virtualPunchIsPostedAndShowsInTimeLog() throws Exception {
        // Turns the timing-slot setting off and makes remarks mandatory, so the punch button leads
        // straight to the remarks dialog instead of a slot list.
        start("Mobile_FieldPunch_OLMS_VirtualPunchTimingSettings", "FALSE", "Mobile_FieldPunch_RemarksMandatory", "TRUE");
        DashboardActivity dashboard = openDashboard();
        openFieldPunch(dashboard);
        VirtualPunchFragment fragment = (VirtualPunchFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        Button punch = fragment.getView().findViewById(R.id.buttonPunch);

        // No location fix exists yet, so the punch is refused with the current_location toast and
        // no dialog opens.
        punch.performClick();
        idle();
        assertEquals(context.getString(R.string.current_location), ShadowToast.getTextOfLatestToast());

        // The fix is 13.0800 when the button is clicked and is moved to 13.0827 before the remarks
        // are confirmed. The stored latitude of 13.0827 shows that the location is taken at
        // confirm time.
        fix(13.0800, 80.2700);
        punch.performClick();
        idle();
        fix(13.0827, 80.2707);
        AlertDialog remarks = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with empty remarks is refused with the enter_remark toast and leaves the
        // dialog usable for the second try.
        remarks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(context.getString(R.string.enter_remark), ShadowToast.getTextOfLatestToast());
        ((EditText) remarks.findViewById(R.id.editRemarks)).setText("Client visit");
        remarks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TableHelper<VirtualPunch> punches = DataSetHelper.getTableHelper(context, WalletDatabase.class, VirtualPunch.class);
        // All-null arguments return the first row, which is the only punch stored in this test.
        VirtualPunch row = punches.getItem(null, null, null, null);
        assertEquals(VirtualPunchFragment.IN_OUT_PUNCH_IN, row.getInOut());
        assertEquals(13.0827, row.getLatitude(), 1e-6);
        // Waits until this punch's background post is gone. It then advances the main looper by
        // three seconds, so delayed main-thread work can run before isSynced is checked.
        LocalServer.await(() -> BackgroundPost.getPost(context, row.getRequestId()) == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(punches.getItem(null, null, null, null).isSynced());

        // The time log syncs the punch back from the server. It is found by its remarks text,
        // InOut 1 stands for In, and the longitude matches the fix given at confirm time.
        sync(ApiMyTimeLog.class);
        ApiMyTimeLog log = new TimeLogService(context).getDatabase().getItem(null, "Remarks = ?", new String[]{"Client visit"}, null);
        assertEquals(1, log.getInOut().intValue());
        assertEquals(80.2707, log.getLongitude(), 1e-6);
    }

    /** The punch screen fetches the slot settings; each becomes its own daily alarm whose broadcast shows the reminder, which opens
     *  the punch screen on top; the punch button then offers the slots, and an open slot is marked punched only when its punch goes ahead. */
    @Test
    public void punchSlotReminderShowsNotification() throws Exception {
        start();
        // Clones the second seeded slot under a new SettingId and name, so the server serves three
        // slots. FromTime is today's midnight and ToTime is midnight plus 86,400,000 − 60,000 ms,
        // which is 23:59, so the slot is open whenever the test runs.
        JsonObject late = server.table("virtualPunchSettings").get(1).deepCopy();
        late.addProperty("SettingId", "d0000001-0000-4000-8000-000000000003");
        late.addProperty("DisplayName", "Late punch");
        Date today = DateTimeHelper.getDatePart(new Date());
        late.addProperty("FromTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(today)); // open all day
        late.addProperty("ToTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(new Date(today.getTime() + AlarmManager.INTERVAL_DAY - 60000)));
        server.table("virtualPunchSettings").add(late);
        DashboardActivity dashboard = openDashboard();
        openFieldPunch(dashboard);
        TableHelper<VirtualPunchSettings> slots = DataSetHelper.getTableHelper(context, WalletDatabase.class, VirtualPunchSettings.class);
        // Opening the punch screen fetches the slots in the background, so the test waits until
        // all three are stored.
        LocalServer.await(() -> slots.getList(null, null, null, null).size() == 3);

        ShadowAlarmManager.ScheduledAlarm alarm = null;
        int reminders = 0;
        // Keeps only the alarms whose PendingIntent targets VirtualPunchNotifyReceiver. alarm ends
        // as the last match, and there must be exactly one match per slot, each repeating daily.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (VirtualPunchNotifyReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) { alarm = a; reminders++; }
        assertEquals(3, reminders);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Fires the alarm's PendingIntent as the alarm manager would. The notification is then
        // looked up by the intent's ID extra, and its title and text must be built from the TITLE
        // extra.
        alarm.operation.send();
        idle();
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(reminder.getIntExtra("ID", 0));
        assertEquals(reminder.getStringExtra("TITLE"), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.time_to_punch) + reminder.getStringExtra("TITLE"), shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(AppTestSupport.tap(shown) instanceof VirtualPunchFragment);

        // Reopens the punch screen after the notification tap; with slot timing on by default, the
        // punch button now shows the slot dialog.
        openFieldPunch(dashboard);
        ((Button) dashboard.findViewById(R.id.buttonPunch)).performClick();
        LinearLayout shownSlots = ShadowDialog.getLatestDialog().findViewById(R.id.container);
        assertEquals(3, shownSlots.getChildCount());
        // The added slot lists first because its FromTime of midnight is the earliest.
        assertEquals("Late punch", ((TextView) shownSlots.getChildAt(0).findViewById(R.id.title)).getText().toString()); // slots in time order

        // the open slot, punched without a fix, is refused and stays unpunched; with one it is punched
        Button open = shownSlots.getChildAt(0).findViewById(R.id.btnPress);
        open.performClick();
        assertEquals(context.getString(R.string.current_location), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.punch_now), open.getText().toString());
        assertFalse(slots.getItem(null, "DisplayName = ?", new String[]{"Late punch"}, null).IsPunchedToday());
        fix(13.0827, 80.2707);
        open.performClick();
        assertEquals(context.getString(R.string.punched), open.getText().toString());
        assertTrue(slots.getItem(null, "DisplayName = ?", new String[]{"Late punch"}, null).IsPunchedToday());
    }

    /** My geo punches sent for approval, synced from ApiTimeLog/SyncMyTimeLogGeoApproval, listed with their status. */
    @Test
    public void myGeoPunchApprovalStatusListsSyncedPunches() throws Exception {
        start();
        // The approval rows are synced before the screen opens, so its list is already filled from
        // the local table.
        sync(ApiTimeLogApprovalModel.class);
        DashboardActivity dashboard = openDashboard();
        // The status screen is placed with a fragment replace and commitNow, which runs the
        // transaction at once instead of queuing it.
        dashboard.getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, new MyGeoPunchApprovalStatusActivity()).commitNow();
        idle();
        ListView list = dashboard.findViewById(R.id.lv_approval_punches);
        View row = list.getAdapter().getView(0, null, list);
        // The expected status keeps its trailing space, because the match is exact.
        assertEquals("Pending ", ((TextView) row.findViewById(R.id.text_status)).getText().toString());
        assertEquals("Client site, Chennai", ((TextView) row.findViewById(R.id.textPunchAddress)).getText().toString());
    }

    /** The sub geo-punch approval screen (nothing in the app starts it) lists the team's pending geo punches; Approve and Reject
     *  post the decision, which the server records. */
    @Test
    public void subGeoPunchApprovalButtonsPostTheDecision() throws Exception {
        // Default seed and no settings changes; the approver logs in with the second seeded
        // account.
        server = new HrServer().start(0);
        JsonObject approved = server.table("geoApprovals").get(0); // asha's pending seed punch
        // The copy gets a new RecordId, so there are two pending rows. The final assertions read
        // these same two objects, so they pass only if the server writes its decisions into them.
        JsonObject rejected = approved.deepCopy();
        rejected.addProperty("RecordId", "c0000001-0000-4000-8000-000000000002");
        server.table("geoApprovals").add(rejected);
        logIn("ravi", "ravi123");
        sync(ApiSubTimeLogGeoApprovalModel.class);
        // setup() runs the whole activity lifecycle; the idle after it lets the list lay out its
        // rows.
        ListView list = Robolectric.buildActivity(SubGeoPunchApprovalRequestActivity.class).setup().get().findViewById(R.id.lv_approval_punches);
        idle();
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            // A positive height shows that each row was laid out and is not merely attached.
            assertTrue(row.getHeight() > 0);
            assertEquals("Asha Rao", ((TextView) row.findViewById(R.id.textEmployeeName)).getText().toString());
            String id = ((ApiSubTimeLogGeoApprovalModel) list.getAdapter().getItem(i)).getRecordId().toString();
            // Rows are matched by RecordId rather than by position: the original record is
            // approved and the copy is rejected, whatever order the adapter uses.
            row.findViewById(id.equals(approved.get("RecordId").getAsString()) ? R.id.buttonApprove : R.id.buttonReject).performClick();
        }
        // Waits until every queued background post has been sent, so the server holds both
        // decisions.
        LocalServer.await(() -> BackgroundPost.getSyncTasks(context, null).isEmpty());
        // Approve stores 1. Reject stores -1 together with the remark "Rejected".
        assertEquals(1, approved.get("ApprovalStatus").getAsInt());
        assertEquals(-1, rejected.get("ApprovalStatus").getAsInt());
        assertEquals("Rejected", rejected.get("RejectRemark").getAsString());
    }

    /** After boot the hourly geofence job registers the synced fences; entering one punches In once for that fence and day. */
    @Test
    public void geofenceEnterPunchesOncePerFenceAndDay() throws Exception {
        start();
        sync(ApiGeofenceModel.class);
        // Turns on the setting stored under the show-geofence-punches key before the job runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SettingsFragment.KEY_EMP_SHOW_GEOFENCE_PUNCHES, true).commit();
        // The first fix is outside the fence; the fix at 13.0830, 80.2710 is set only after the
        // fences are registered.
        fix(13.1000, 80.3000);
        // The boot broadcast should schedule the periodic geofence job under the id the test then
        // reads back.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        idle();
        assertTrue(((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1259).isPeriodic());
        // Runs the job body directly. The stored last-added time becoming non-zero is the sign
        // that the fences were registered.
        Robolectric.buildService(GeoFenceJobService.class).create().get().onStartJob(null);
        LocalServer.await(() -> PreferenceHelper.getPreferenceLong(context, "Pref_last_geofences_added_time", 0) > 0);

        fix(13.0830, 80.2710);
        Intent event = null;
        // Keeps the last broadcast addressed to GeofenceBroadcast, which is the transition event
        // raised after the fix moved inside the fence.
        for (Intent sent : shadowOf((Application) context).getBroadcastIntents())
            if (sent.getComponent() != null && sent.getComponent().getClassName().equals(GeofenceBroadcast.class.getName())) event = sent;
        // the same fence entered again later that day (as the hourly re-registration reports it)
        Intent again = new Intent(event).putExtra(GeofenceTransitionsIntentService.DATE_TIME_OF_PENDING_INTENT,
                DateTimeHelper.ISO_FORMAT_TYPE_2.format(new Date(System.currentTimeMillis() + 1000)));
        // onHandleWork is invoked through reflection with the original event and then its copy,
        // dated one second later, so both transitions are handled on the test thread in order.
        GeofenceTransitionsIntentService service = Robolectric.buildService(GeofenceTransitionsIntentService.class).create().get();
        for (Intent work : new Intent[]{event, again})
            ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, work));
        // Notification id 200 must report a Geofence Punch In at the fence's address.
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(200);
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).endsWith("Geofence Punch In @ Head office, Chennai"));

        LocalServer.await(() -> BackgroundPost.getSyncTasks(context, null).isEmpty());
        sync(ApiMyTimeLog.class);
        // Exactly one time-log row carries the fence's address, so the second entry the same day
        // did not punch again.
        assertEquals(1, new TimeLogService(context).getDatabase().getList("Address = ?", new String[]{"Head office, Chennai"}, null, null).size());
    }

    /** Past the separation date the geofence job logs the user out and clears the stored data instead of adding fences. */
    @Test
    public void separationDateLogsOut() throws Exception {
        start();
        TableHelper<ApiMyInfo> info = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiMyInfo.class);
        SQLiteDatabase db = info.getWritableDatabase();
        // Sets SeparationDate to yesterday, in milliseconds, on every MyInfo row, and closes the
        // database before the job reads it.
        db.execSQL("UPDATE MyInfo SET SeparationDate = ?", new Object[]{DateTimeHelper.getTodayDate(-1).getTime()});
        db.close();
        Robolectric.buildService(GeoFenceJobService.class).create().get().onStartJob(null);
        // The job runs in the background; the test waits for MyInfo to be emptied before checking
        // that the session is logged out.
        LocalServer.await(() -> info.getList(null, null, null, null).isEmpty());
        assertFalse(((CoreAppLoginService) LoginService.getInstance()).isLoggedIn());
    }
}
