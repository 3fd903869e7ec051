/*
 * Drives the employee portal features end to end against an in-process HR server. Each test logs
 * in through the app's login service and runs the app's sync passes, so the local database holds
 * the server's seeded tables. It then opens DashboardActivity under Robolectric and acts on cards,
 * drawer screens, alarms and notifications. The helpers wait on the shared outcome slot or on view
 * state by pumping the main looper. They find views by text, and they find the files handed to
 * viewers through the app's FileProvider. Tests may edit the server's tables before a forced sync,
 * and several of them read those tables back after the app posts.
 */
package crystal.mobile.wallet.eip;

import static crystal.mobile.wallet.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import crystal.mobile.wallet.AppTestSupport;
import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.web.LoginListener;
import crystal.mobile.wallet.beans.CardSettingModel;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.eip.beans.cards.ApiAnnouncement;
import crystal.mobile.wallet.eip.beans.cards.ApiBirthdayEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiPolling;
import crystal.mobile.wallet.eip.beans.pay.ApiPayDetails;
import crystal.mobile.wallet.eip.fragments.associates.AssociatesProfileFragment;
import crystal.mobile.wallet.eip.eipnotification.EIPNotificationReceiver;
import crystal.mobile.wallet.eip.fragments.EIPHomeFragment;
import crystal.mobile.wallet.eip.provider.PollProvider;
import crystal.mobile.wallet.eip.service.NotificationAlarmIntentService;
import crystal.mobile.wallet.eip.service.NotificationBroadcaster;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.olms.services.ProfileService;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.sync.SyncUtil;
import crystal.mobile.wallet.ui.activities.DashboardActivity;
import crystal.mobile.wallet.ui.fragments.CardDashboardFragment;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import com.google.gson.JsonObject;

import hrserver.HrServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The employee portal jobs, from a logged-in, synced app against the HR server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class EipJobsTest {
    /**
     * Started on a free port in setUp and stopped in tearDown, so each test gets fresh seed data.
     */
    private HrServer server;
    private Context context;
    /**
     * Shared result slot. The login listener and ManualSync's hooks set it to "ok" or to a failure
     * text. It is reset to null before each operation, so await sees only the current outcome.
     */
    private String outcome;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // each test has its own app folders, while FileProvider keeps the roots it first read in a static cache
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is opened by reflection and its map is cleared
        // in place.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // start(0) takes a free port, which login reads back through getPort.
        server = new HrServer().start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logged in and through the first sync, as the app is when the dashboard opens. */
    private void signIn(String user, String password) throws Exception {
        login(user, password);
        syncAll();
    }

    /** As the login screen does: server address through the app's setter, then Account/Login. */
    private void login(String user, String password) throws Exception {
        CoreAppLoginService login = CoreAppLoginService.getSingleton();
        // The port comes from the running server, so every test logs in against its own instance.
        login.setBaseUrl("http://127.0.0.1:" + server.getPort());
        outcome = null;
        login.doLogin(1, user, password, false, new LoginListener() {
            @Override public void onLoginComplete(String message, String userName) { outcome = "ok"; }
            @Override public void onLoginFailed(String message) { outcome = message; }
        });
        // Waits for either callback. Asserting "ok" makes a rejected login fail with the server's
        // message shown.
        await(() -> outcome != null);
        assertEquals("ok", outcome);
    }

    /** The app's sync pass, run until the modules it brings add no more tasks; then the first sync counts as done. */
    private void syncAll() throws Exception {
        // Fixed at two passes: tasks from modules that the first pass brings in are returned only
        // by the second call to getSyncTasks.
        for (int pass = 0; pass < 2; pass++) {
            ManualSync sync = manualSync();
            sync.start(SyncUtil.getSyncTasks(context, sync));
            await(() -> outcome != null);
            assertEquals("ok", outcome);
        }
        // Set by hand after the passes. Rows that arrive in later syncs then count as new, which
        // the notification test depends on.
        PreferenceHelper.setPreference(context, "FirstTimeSync", true);
    }

    /** A forced sync of the given classes, as the EIP screens' refresh does. */
    private void sync(Class<?>... classes) throws Exception {
        ManualSync sync = manualSync();
        List<SyncTask> tasks = new ArrayList<>();
        // checkExpiry is false, so every listed class syncs with the server even if its task has
        // not expired.
        for (Class<?> c : classes) tasks.add(SyncHelper.getSyncHelper(context, c).getSyncTask(context, sync, false));
        sync.start(tasks);
        await(() -> outcome != null);
        assertEquals("ok", outcome);
    }

    private ManualSync manualSync() {
        outcome = null;
        // The two hooks report the sync's end into outcome, which sync and syncAll wait on.
        return new ManualSync(context) {
            @Override protected void syncFailed() { outcome = "failed"; }
            @Override protected void syncCompleted() { outcome = "ok"; }
        };
    }

    /** The dashboard as it opens after the first sync; DashboardService only reads packages signed like this one. */
    private ActivityController<DashboardActivity> openDashboard() {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[]{new Signature("01")};
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // the work posted during those steps.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Signed in with every permission the app asks for granted, on the dashboard. */
    private ActivityController<DashboardActivity> openDashboard(String user, String password) throws Exception {
        signIn(user, password);
        // Granted before the activity is built, so that no permission request stands between the
        // test and the screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RequestUtilHelper.WALLETHR_ALL_PERMISSIONS);
        return openDashboard();
    }

    /** A drawer entry, as the user taps it; it must be shown for this user. */
    private static void navigate(ActivityController<DashboardActivity> dashboard, int item) {
        MenuItem entry = dashboard.get().navigationView.getMenu().findItem(item);
        assertTrue(entry.isVisible());
        // Calls the activity's handler directly, as a tap on the entry would. The idle lets the
        // resulting fragment transaction commit.
        dashboard.get().onNavigationItemSelected(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that stops at the first TextView whose text contains the given text, so a
     * match inside a longer label counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** The file a viewer was started for, through the app's FileProvider. */
    private String openedFile(ActivityController<DashboardActivity> dashboard) throws Exception {
        Intent[] viewer = new Intent[1];
        // Polls until an activity start is recorded. getNextStartedActivity consumes the intent,
        // so a second call waits for the next viewer.
        await(() -> (viewer[0] = shadowOf(dashboard.get()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        // The URI must come from the app's own provider authority, the package name plus
        // ".fileprovider".
        assertEquals(context.getPackageName() + ".fileprovider", viewer[0].getData().getAuthority());
        // Only the last path segment is used. The file is looked up by that name, first under the
        // external files folder and then the internal one, and the first match wins. The empty
        // string returned when nothing matches fails the callers' contains checks.
        String name = viewer[0].getData().getLastPathSegment();
        for (File root : new File[]{context.getExternalFilesDir(null), context.getFilesDir()})
            try (Stream<Path> files = Files.walk(root.toPath())) {
                Optional<Path> file = files.filter(f -> f.getFileName().toString().equals(name)).findFirst();
                // ISO-8859-1 maps every byte to one char, so binary files such as images can be
                // checked by their leading bytes.
                if (file.isPresent()) return new String(Files.readAllBytes(file.get()), StandardCharsets.ISO_8859_1);
            }
        return "";
    }

    /** The list of the screen now in the main container, its rows bound. */
    private static ListView screenList(ActivityController<DashboardActivity> dashboard, int id) throws Exception {
        ListView list = dashboard.get().getSupportFragmentManager().findFragmentById(R.id.mainContainer).getView().findViewById(id);
        // Rows are waited for, because the screen loads its data after it is shown.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static int count(List<AbstractDashboardCard> cards, Class<?> type) {
        int n = 0;
        for (AbstractDashboardCard c : cards) if (type.isInstance(c)) n++;
        return n;
    }

    /** The list row showing the first card of this type, scrolled into view. */
    private static View cardView(ActivityController<DashboardActivity> dashboard, Class<?> type) {
        ListView list = dashboard.get().findViewById(R.id.card_list);
        List<AbstractDashboardCard> cards = CardDashboardFragment.mCardsListToShow;
        // Uses the position of the first card of the type. get() throws if the dashboard shows no
        // such card.
        int position = cards.indexOf(cards.stream().filter(type::isInstance).findFirst().get());
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt takes an index among the visible rows, so the first visible position is
        // subtracted. For example, position 5 with row 3 at the top gives child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View button(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text matches; get(0) throws if there is none.
        return found.get(0);
    }

    private static void swipe(ListView list, View row) {
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        // Starts 10 px inside the row at its vertical middle. The moves go right by 40% and then
        // 80% of the list width, all on the row's line, which makes a horizontal swipe.
        float x = at[0] + 10, y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + list.getWidth() * 0.4f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + list.getWidth() * 0.8f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y, 0));
        // Two seconds of clock time let the dismiss animation and its callbacks finish before
        // counts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The cards come from the synced rows; a swiped card stays gone after the next sync. */
    @Test
    public void dashboardShowsSyncedCardsAndSwipedCardStaysDismissed() throws Exception {
        signIn("asha", "asha123");
        // Turns off the poll provider's card setting on the server. Syncing CardSettingModel then
        // brings that change to the device, so no poll card is shown.
        for (JsonObject setting : server.table("cardSettings"))
            if (setting.get("CardProviderId").getAsString().equals(PollProvider.PROVIDER_ID)) setting.addProperty("IsEnabled", false);
        sync(CardSettingModel.class);
        ActivityController<DashboardActivity> dashboard = openDashboard();
        List<AbstractDashboardCard> cards = CardDashboardFragment.mCardsListToShow;
        assertEquals(2, count(cards, ApiAnnouncement.class));
        assertEquals(1, count(cards, ApiBirthdayEmployee.class));
        assertEquals(0, count(cards, ApiPolling.class));
        // Two announcements before the swipe and one after it.
        swipe(dashboard.get().findViewById(R.id.card_list), cardView(dashboard, ApiAnnouncement.class));
        assertEquals(1, count(cards, ApiAnnouncement.class));

        // A forced re-sync of announcements must not bring the swiped card back. Pause and resume
        // rebuild the dashboard's card list.
        sync(ApiAnnouncement.class);
        dashboard.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(CardDashboardFragment.mCardsListToShow, ApiAnnouncement.class));
    }

    /** A vote from the poll card changes the counts on the server and, after sync, on the device. */
    @Test
    public void pollVoteFromCardReachesServerAndComesBackWithSync() throws Exception {
        signIn("asha", "asha123");
        ActivityController<DashboardActivity> dashboard = openDashboard();
        View poll = cardView(dashboard, ApiPolling.class);
        // Choosing "no" and submitting records option 2 on the server, under _votes keyed by the
        // voter's employee code.
        poll.findViewById(R.id.btn_no).performClick();
        button(poll, "Submit").performClick();
        JsonObject stored = server.table("polls").get(0);
        // The vote is posted asynchronously, so the server-side row is polled until _votes
        // appears.
        await(() -> stored.has("_votes"));
        assertEquals(2, stored.getAsJsonObject("_votes").get("1001").getAsInt());

        sync(ApiPolling.class);
        ApiPolling row = new EIPApiDataService(context).getActivePolling().get(0);
        // After the sync, the device's row has the user's choice, 2, with option 2 counted once
        // and option 1 not at all.
        assertEquals(Integer.valueOf(2), row.getMySelection());
        assertEquals(Integer.valueOf(1), row.getOption2Count());
        assertEquals(Integer.valueOf(0), row.getOption1Count());
    }

    /** Wishes from the birthday card reach the server and the card leaves the dashboard. */
    @Test
    public void wishesFromBirthdayCardAreSentAndCardIsDismissed() throws Exception {
        signIn("asha", "asha123");
        ActivityController<DashboardActivity> dashboard = openDashboard();
        button(cardView(dashboard, ApiBirthdayEmployee.class), "Send wishes").performClick();
        // The most recent dialog is the message box opened by the card's button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextMessage)).setText("Happy birthday!");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> count(CardDashboardFragment.mCardsListToShow, ApiBirthdayEmployee.class) == 0);

        JsonObject wish = server.table("wishes").get(0);
        // The server row carries the card's employee code and the typed message.
        assertEquals("1003", wish.get("EmployeeCode").getAsString());
        assertEquals("Happy birthday!", wish.get("Message").getAsString());
        // The dismissal holds across pause and resume, which rebuild the card list.
        dashboard.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(CardDashboardFragment.mCardsListToShow, ApiBirthdayEmployee.class));
    }

    /** My profile opens with one tab per viewable section, each showing its part of the profile record. */
    @Test
    public void profileTabsShowTheProfileRecord() throws Exception {
        ActivityController<DashboardActivity> dashboard = openDashboard("asha", "asha123");
        navigate(dashboard, R.id.profile);
        Spinner tabs = dashboard.get().findViewById(R.id.spinner);
        await(() -> tabs.getAdapter() != null);
        // One expected text per tab, in spinner order; the count must match the adapter. A null
        // entry means that tab is only selected, with no text checked.
        String[] expected = {"Asha Rao", "TN/MAS/12345", "000123456789", "Basic", "Laptop", "B.Com", "Old Corp", "12 Main Road",
                "Lakshmi", null, "Annual review", "Excel", "offer-letter.pdf"};
        assertEquals(expected.length, tabs.getAdapter().getCount());
        Fragment profile = dashboard.get().getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        for (int i = 0; i < expected.length; i++) {
            tabs.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            // Each selection replaces the child fragment in fragmentContainer, so it is looked up
            // again after the idle.
            Fragment tab = profile.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);

            if (expected[i] != null) assertTrue(tabs.getAdapter().getItem(i) + " shows " + expected[i], shows(tab.getView(), expected[i]));
        }
        // The document in the last tab opens in a viewer
        ListView documents = profile.getChildFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.card_list);
        // A row view built from the adapter for position 0 is passed as the clicked view.
        documents.performItemClick(documents.getAdapter().getView(0, null, documents), 0, 0);
        assertTrue(openedFile(dashboard).contains("Document offer-letter.pdf"));
    }

    /** Salary details list the synced pay months; a month's payslip and tax sheet open in a viewer. */
    @Test
    public void payslipAndTaxSheetOpenForASyncedMonth() throws Exception {
        ActivityController<DashboardActivity> dashboard = openDashboard("asha", "asha123");
        navigate(dashboard, R.id.salaryDetails);
        ListView years = screenList(dashboard, R.id.list);
        // Opening the first year replaces the screen, so screenList is called again to get the
        // months list.
        years.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView months = screenList(dashboard, R.id.list);
        // The last month is used, and its model gives the month and year that the payslip text
        // must contain.
        int last = months.getAdapter().getCount() - 1;
        View month = months.getAdapter().getView(last, null, months);
        ApiPayDetails pay = (ApiPayDetails) months.getAdapter().getItem(last);
        month.findViewById(R.id.btn_view_payslip).performClick();
        String payslip = openedFile(dashboard);
        // The file text is the failure message, so a wrong document can be seen in the output.
        assertTrue(payslip, payslip.contains("Payslip " + pay.getMonth() + " " + pay.getYear()) && payslip.contains("Asha Rao"));
        month.findViewById(R.id.btn_view_tax_sheet).performClick();
        assertTrue(openedFile(dashboard).contains("TaxSheet " + pay.getMonth()));
    }

    /** The synced policies and magazines list in their screens and open in a viewer. */
    @Test
    public void policyAndMagazineOpenFromTheirLists() throws Exception {
        ActivityController<DashboardActivity> dashboard = openDashboard("asha", "asha123");
        navigate(dashboard, R.id.policy);
        ListView policies = screenList(dashboard, R.id.card_list);
        assertEquals(2, policies.getAdapter().getCount());
        // Position 1 is the second of the two synced policies.
        policies.performItemClick(null, 1, 1);
        String policy = openedFile(dashboard);
        assertTrue(policy, policy.contains("Policy: Travel Policy"));

        navigate(dashboard, R.id.magazine);
        ListView magazines = screenList(dashboard, R.id.card_list);
        magazines.performItemClick(null, 0, 0);
        assertTrue(openedFile(dashboard).contains("Magazine: Company News"));
    }

    /** The notification showing this text. */
    private Notification notification(String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().stream()
                .filter(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)).findFirst().get();
    }

    /** Once the first sync is done, a new announcement and a new poll from the next sync raise notifications; a tap opens the feed on top. */
    @Test
    public void newAnnouncementAfterFirstSyncIsNotified() throws Exception {
        signIn("asha", "asha123");
        // Writes the settings screen's default values only where no value is stored yet, so the
        // notification switches read as their defaults.
        PreferenceManager.setDefaultValues(context, R.xml.settings_fragment, false);
        // Each new row copies the seed's first row with a fresh Id and Description, so the next
        // sync sees it as new.
        JsonObject added = server.table("announcements").get(0).deepCopy();
        added.addProperty("Id", "a0000001-0000-4000-8000-000000000003");
        added.addProperty("Description", "Canteen closed on Monday");
        server.table("announcements").add(added);
        JsonObject poll = server.table("polls").get(0).deepCopy();
        poll.addProperty("Id", "90000001-0000-4000-8000-000000000002");
        poll.addProperty("Description", "Shall we start at nine?");
        server.table("polls").add(poll);
        // FirstTimeSync is already set by signIn, so these new rows raise notifications, and the
        // notification helper finds them by Description.
        sync(ApiAnnouncement.class, ApiPolling.class);

        assertTrue(AppTestSupport.tap(notification("Canteen closed on Monday")) instanceof EIPHomeFragment);
        assertTrue(AppTestSupport.tap(notification("Shall we start at nine?")) instanceof EIPHomeFragment);
    }

    /** Leaving the app while my profile refreshes is safe; the refresh ends after the screen is gone. */
    @Test
    public void leavingTheProfileDuringItsRefreshIsSafe() throws Exception {
        ActivityController<DashboardActivity> dashboard = openDashboard("asha", "asha123");
        // The profile helper's last-sync key is its sync id plus "_LastSync". Removing it makes
        // opening the profile start a refresh that writes the key again.
        String lastSync = new ProfileService(context).getMyProfileSyncHelper().getSyncID() + "_LastSync";
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(lastSync).commit();
        navigate(dashboard, R.id.profile);
        // The activity is torn down right after the profile screen opens, while the refresh is
        // still running.
        dashboard.pause().stop().destroy();
        // The key reappearing marks the refresh's end. The one-second idle then runs any callbacks
        // it posted against the destroyed screen.
        await(() -> PreferenceManager.getDefaultSharedPreferences(context).contains(lastSync));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Types the search in the people list on screen, taps the one row left and tells whether the opened profile shows the name. */
    private static boolean searchAndOpenProfile(ActivityController<DashboardActivity> dashboard, String search, String name) throws Exception {
        View screen = dashboard.get().getSupportFragmentManager().findFragmentById(R.id.mainContainer).getView();
        RecyclerView people = screen.findViewById(R.id.employeeList);
        ((EditText) screen.findViewById(R.id.editEmployee)).setText(search);
        // One second of clock time lets the search text take effect before the result count is
        // polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> people.getAdapter().getItemCount() == 1);
        // The RecyclerView is measured and laid out by hand at 480 by 800, so its first row exists
        // with real bounds to touch.
        people.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        people.layout(0, 0, 480, 800);
        View row = people.getChildAt(0);
        assertTrue(shows(row, name));
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // A down and an up at the same point, 50 ms apart, form a tap on the row, 20 px from its
        // left edge and halfway down it.
        people.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        people.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Spinner tabs = dashboard.get().findViewById(R.id.spinner);
        await(() -> tabs.getAdapter() != null);
        Fragment profile = dashboard.get().getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        // True when the first profile tab shown shows the name.
        return shows(profile.getChildFragmentManager().findFragmentById(R.id.fragmentContainer).getView(), name);
    }

    /** The intent of the scheduled alarm for this receiver (and reminder type). */
    private static Intent alarm(ShadowAlarmManager alarms, Class<?> receiver, String type) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms without a PendingIntent are skipped. A match needs the receiver's class name
            // and, when a type is given, the same TYPE extra. The first match is returned.
            Intent saved = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (saved != null && saved.getComponent() != null && saved.getComponent().getClassName().equals(receiver.getName())
                    && (type == null || type.equals(saved.getStringExtra(NotificationAlarmIntentService.TYPE)))) return saved;
        }
        // Fails the test when no scheduled alarm matches.
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    /** The dashboard sets the daily reminder; it schedules each of today's five reminders (the wedding one by its own switch), whose work posts five notifications; a tap opens the feed. */
    @Test
    public void dailyReminderNotifiesTodaysBirthday() throws Exception {
        for (String name : new String[]{"Ravi Kumar", "Kiran Shah"}) { // with the seed's: three birthdays, a service and a wedding anniversary
            JsonObject birthday = server.table("birthdays").get(0).deepCopy();
            // The copies get their own associate ids and names, so they are distinct rows next to
            // the seed's.
            birthday.addProperty("AssociateId", name.equals("Ravi Kumar") ? 1002 : 1005);
            birthday.addProperty("AssociateName", name);
            server.table("birthdays").add(birthday);
        }
        signIn("asha", "asha123");
        openDashboard();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The service anniversary switch is off for the first firing of the daily receiver. The
        // wedding anniversary reminder must be scheduled anyway, which shows it follows its own
        // switch.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SettingsFragment.KEY_EIP_SERVICE_ANNIVERSARY, false).commit();
        context.sendBroadcast(alarm(alarms, EIPNotificationReceiver.class, null));
        shadowOf(Looper.getMainLooper()).idle();
        alarm(alarms, NotificationBroadcaster.class, DashboardActivity.ACTION_EIP_WEDDING_ANNIVERSARY);
        // The switch is turned on and the receiver fired again, so the service anniversary
        // reminder is scheduled as well, making the full set of five.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SettingsFragment.KEY_EIP_SERVICE_ANNIVERSARY, true).commit();
        context.sendBroadcast(alarm(alarms, EIPNotificationReceiver.class, null));
        shadowOf(Looper.getMainLooper()).idle();
        Intent reminder = alarm(alarms, NotificationBroadcaster.class, DashboardActivity.ACTION_EIP_BIRTHDAY);
        // Firing the birthday reminder must enqueue the notification service's job.
        context.sendBroadcast(reminder);
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(NotificationAlarmIntentService.JOB_ID_FOR_ENQUEUE));

        // the job system hands each reminder's work to the service
        Method work = NotificationAlarmIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        // onHandleWork is not public, so reflection is used to call it as the job system would.
        work.setAccessible(true);
        int reminders = 0;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(NotificationBroadcaster.class.getName())) {
                work.invoke(Robolectric.buildService(NotificationAlarmIntentService.class).create().get(), shadowOf(a.operation).getSavedIntent());
                reminders++;
            }
        assertEquals(5, reminders);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(5, shadowOf(manager).size());
        assertTrue(AppTestSupport.tap(notification("Meena Iyer")) instanceof EIPHomeFragment);
    }

    /** The portal feed filters by category and keeps it on resume; an announcement's poster opens in a viewer. */
    @Test
    public void feedFiltersByCategoryAndPosterOpens() throws Exception {
        ActivityController<DashboardActivity> dashboard = openDashboard("asha", "asha123");
        navigate(dashboard, R.id.events);
        Spinner categories = dashboard.get().findViewById(R.id.spinner);
        ListView feed = (ListView) dashboard.get().getSupportFragmentManager().findFragmentById(R.id.mainContainer).getView();
        // Waits until the feed holds more than two items, so the category filter has something to
        // remove.
        await(() -> categories.getAdapter() != null && feed.getAdapter().getCount() > 2);
        // Finds the "Announcement" entry by its label, not by a fixed position.
        for (int i = 0; i < categories.getAdapter().getCount(); i++)
            if (categories.getAdapter().getItem(i).equals("Announcement")) categories.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, feed.getAdapter().getCount());
        // The chosen category stays when the app comes back to the feed.
        dashboard.pause().resume();
        // After pause and resume, the feed still shows only the two announcements.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, feed.getAdapter().getCount());

        View announcement = feed.getAdapter().getView(0, null, feed);
        assertTrue(shows(announcement, "Quarterly town hall"));
        announcement.findViewById(R.id.card_img).performClick();
        assertTrue(openedFile(dashboard).startsWith("\u0089PNG"));
    }

    /** PF details list the synced months with the month's PF and the running total. */
    @Test
    public void pfDetailsShowMonthlyAndCumulativePf() throws Exception {
        ActivityController<DashboardActivity> dashboard = openDashboard("asha", "asha123");
        navigate(dashboard, R.id.pfDetails);
        ListView years = screenList(dashboard, R.id.list);
        // The click is sent to the year row's outer view, which handles it, not through the list's
        // item click.
        years.getAdapter().getView(0, null, years).findViewById(R.id.outer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView months = screenList(dashboard, R.id.list);
        // The first year lists six synced months.
        assertEquals(6, months.getAdapter().getCount());
        View second = months.getAdapter().getView(1, null, months);
        NumberFormat rupees = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
        // The second month shows 5040 as its PF and 10080 as the running total, that is, 5040 from
        // each of the first two months. Both are formatted as Indian rupee currency.
        assertEquals(rupees.format(5040), ((TextView) second.findViewById(R.id.month_value)).getText().toString());
        assertEquals(rupees.format(10080), ((TextView) second.findViewById(R.id.cumulative_value)).getText().toString());
    }

    /** A manager finds a team member by search and opens that member's profile from the server. */
    @Test
    public void managerOpensTeamMemberProfile() throws Exception {
        ActivityController<DashboardActivity> dashboard = openDashboard("ravi", "ravi123");
        navigate(dashboard, R.id.myTeamProfile);
        RecyclerView team = dashboard.get().getSupportFragmentManager().findFragmentById(R.id.mainContainer).getView().findViewById(R.id.employeeList);
        // A manager's team list shows two members before any search.
        await(() -> team.getAdapter().getItemCount() == 2);
        assertTrue(searchAndOpenProfile(dashboard, "meena", "Meena Iyer"));
    }

    /** HR searches all employees on the server and opens one's profile. */
    @Test
    public void hrSearchesEmployeesAndOpensProfile() throws Exception {
        ActivityController<DashboardActivity> dashboard = openDashboard("hari", "hari123");
        navigate(dashboard, R.id.employeeProfile);
        RecyclerView employees = dashboard.get().getSupportFragmentManager().findFragmentById(R.id.mainContainer).getView().findViewById(R.id.employeeList);
        // An HR account sees more than two employees, since it searches everyone on the server.
        await(() -> employees.getAdapter().getItemCount() > 2);
        assertTrue(searchAndOpenProfile(dashboard, "kiran", "Kiran Shah"));
    }

    /** The associates directory, added to the dashboard's container as the drawer adds screens, lists the server's associates. */
    @Test
    public void associatesDirectoryListsTheServersAssociates() throws Exception {
        ActivityController<DashboardActivity> dashboard = openDashboard("asha", "asha123");
        // Added directly to the container, not through a drawer entry.
        dashboard.get().showFragment(new AssociatesProfileFragment(), "Associates");
        shadowOf(Looper.getMainLooper()).idle();
        ListView associates = screenList(dashboard, R.id.employeeList);
        // Waits until the first row is laid out with a height, because the list fills after its
        // data loads.
        await(() -> associates.getChildCount() > 0 && associates.getChildAt(0).getHeight() > 0);
        assertTrue(shows(associates.getChildAt(0), "Asha Rao (1001)"));
        assertTrue(shows(associates.getChildAt(0), "Executive"));
    }
}
