/*
 * Runs the wallet app's jobs after login under Robolectric, against an in-process HR server
 * replacement that each test starts on a free port. setUp starts the server and lets the
 * application's start-time bind arrive. It then registers real service binders so that later binds
 * to WalletHRService and SynchronizerService connect. Every test first calls logIn to point the
 * login service at the server and create the sync account. It then drives work through ManualSync,
 * one table's sync task, the dashboard, the sync adapter binder or the settings screen, polling
 * with await while the main looper idles, and reads results back as WalletDatabase row counts.
 */
package crystal.mobile.wallet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.SyncDelete.SyncDeleteDataSyncTask;
import crystal.mobile.wallet.SynchronizerService;
import crystal.mobile.wallet.WalletHRService;
import crystal.mobile.wallet.beans.ApiMenuModel;
import crystal.mobile.wallet.beans.ApiModuleModel;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.beans.CardSettingModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.ISyncCallback;
import crystal.mobile.wallet.core.ISynchronizerService;
import crystal.mobile.wallet.core.WalletHRServiceClient;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.ISyncController;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.web.LoginListener;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.SynchronizationThread;
import crystal.mobile.wallet.geofence.GeofenceHelper;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.sync.SyncService;
import crystal.mobile.wallet.sync.SyncUtil;
import crystal.mobile.wallet.ui.activities.DashboardActivity;
import crystal.mobile.wallet.ui.activities.LoginActivity;
import crystal.mobile.wallet.ui.activities.SettingsActivity;
import crystal.mobile.wallet.ui.fragments.CardDashboardFragment;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import hrserver.HrServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBinder;

/**
 * Dashboard, sync, service API, settings and log out against the HR server
 * replacement, from the state a successful login leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
    /**
     * The authority used both to start the sync adapter and to read back periodic syncs; the
     * interval test's get(0) finds an entry only if the app schedules under this same authority.
     */
    private static final String AUTHORITY = "crystal.mobile.wallet.sync.WalletContentProvider";
    private HrServer server;
    private Application app;
    private CoreAppLoginService login;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; logIn and the service API test read it back
        // through getPort.
        server = new HrServer().start(0);
        app = RuntimeEnvironment.getApplication();
        // The binding the application asked for at its start is delivered first (without a binder).
        shadowOf(Looper.getMainLooper()).idle();
        // The host's part: a bind to these components gets the real service's binder.
        bind(WalletHRService.class);
        bind(SynchronizerService.class);
        // The cast assumes the application has already installed a CoreAppLoginService as the
        // shared LoginService, and this test keeps that object to check login state later.
        login = (CoreAppLoginService) LoginService.getInstance();
        // A device with auto-sync on, as the app expects.
        ContentResolver.setMasterSyncAutomatically(true);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The process-wide client holds this test's application.
        Field singleton = WalletHRServiceClient.class.getDeclaredField("_singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /**
     * Creates the service through Robolectric and registers its onBind binder for an intent naming
     * that component, so any bindService on the component gets this binder rather than no
     * connection.
     */
    private void bind(Class<? extends Service> cls) {
        Intent intent = new Intent().setComponent(new ComponentName(app, cls));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.buildService(cls).create().get().onBind(intent));
    }

    /** What LoginFragment leaves after a successful login: stored credentials and the sync account. */
    private void logIn(String user, String password) throws Exception {
        // The base URL must point at this test's server before doLogin, since the login request
        // goes to it.
        login.setBaseUrl("http://127.0.0.1:" + server.getPort());
        // A one-element array lets the anonymous listener flip a flag that the await condition
        // reads.
        final boolean[] done = {false};
        login.doLogin(1, user, password, false, new LoginListener() {
            @Override public void onLoginComplete(String status, String message) { done[0] = true; }
            // Any login failure is turned into an assertion error carrying the server's message.
            @Override public void onLoginFailed(String message) { throw new AssertionError(message); }
        });
        await(() -> done[0]);
        // Creating the sync account here is what later lets the sync adapter, interval and log-out
        // tests find or remove an account of SyncUtil.ACCOUNT_TYPE.
        SyncUtil.CreateSyncAccountIfNotExist(app, user);
    }

    /**
     * Polls the condition for up to 60 seconds, idling the main looper before each 20 ms sleep so
     * callbacks posted to it can run; for example, a condition that turns true after the third
     * idle returns after about 40 to 60 ms, and one that never turns true throws "timed out".
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The forced sync of every app part that the dashboard starts (first, manual and retry). */
    private void sync() throws Exception {
        final boolean[] done = {false};
        ManualSync.ManualSyncListener listener = new ManualSync.ManualSyncListener() {
            @Override public void updateProgress(int total, int completed) { }
            @Override public void onSyncCompleted() { done[0] = true; }
            @Override public void onSyncFailed(int code, String message) { throw new AssertionError(message); }
        };
        // doFirstSync reports through the listener; only onSyncCompleted sets the flag, and a
        // failure ends the test with the failure message.
        ManualSync.doFirstSync(app, listener);
        await(() -> done[0]);
    }

    /** One table's sync task, as the sync runs it. */
    private void syncTable(Class<?> table) throws Exception {
        final boolean[] done = {false};
        // The controller stands in for the sync queue: nextSync marks this task finished, stopSync
        // fails the test, and tasks handed to addAllTask are ignored, so only this table's task
        // runs.
        SyncHelper.getSyncHelper(app, table).getSyncTask(app, new ISyncController() {
            @Override public void stopSync() { throw new AssertionError("sync stopped"); }
            @Override public void nextSync() { done[0] = true; }
            @Override public void addAllTask(List<SyncTask> tasks) { }
        }, false).run();
        await(() -> done[0]);
        // The table must hold at least one row afterwards, which shows the task stored what the
        // server sent.
        assertTrue(rows(table) > 0);
    }

    private int rows(Class<?> cls) {
        // Passing null for every query argument counts every row of the table behind the bean
        // class.
        return WalletDatabase.getHelper(app).getTableHelper(cls).getList(null, null, null, null).size();
    }

    private ActivityController<DashboardActivity> dashboard() throws Exception {
        // setup takes the activity to resumed; the wait then lasts until the main container holds
        // the card dashboard, which can follow another screen such as the first-time setup
        // fragment.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        await(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof CardDashboardFragment);
        return controller;
    }

    private static Menu drawer(DashboardActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private SettingsFragment settings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // SettingsActivity's fragment is looked up in the platform fragment manager under the
        // content view's id.
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        // Calls the preference's click listener directly, so the test fails if the key has no
        // preference or no listener.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /** The first full sync stores the server's rows, then the drawer and its header follow them. */
    @Test
    public void firstSyncFillsTheDatabaseTheDrawerAndTheHeader() throws Exception {
        // This user's first sync is expected to bring one profile row, three modules and two
        // subordinates.
        logIn("ravi", "ravi123");
        DashboardActivity activity = dashboard().get();

        assertTrue(ManualSync.firstSyncDone(app));
        assertEquals(1, rows(ApiMyInfo.class));
        assertEquals(3, rows(ApiModuleModel.class));
        assertTrue(rows(ApiMenuModel.class) > 0);
        assertEquals(2, rows(ApiMySubordinate.class));
        Menu menu = drawer(activity);
        // The team entry is visible here because the user has subordinates; the HR entry stays
        // hidden because the server does not mark this user as HR.
        assertTrue(menu.findItem(R.id.profile).isVisible());
        assertTrue(menu.findItem(R.id.myTeam).isVisible());
        assertFalse(menu.findItem(R.id.hr).isVisible());
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ravi Kumar", ((TextView) header.findViewById(R.id.name)).getText().toString());
        // The photo comes from the server through Glide, which starts once the view is drawn.
        ImageView photo = header.findViewById(R.id.photo);
        // Each poll idles the looper for 50 ms so Glide's delayed loading can move forward; a
        // crossfade shows a TransitionDrawable, whose layer 1 is the loaded image, so that layer
        // is checked instead of the wrapper.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Drawable shown = photo.getDrawable();
            return (shown instanceof TransitionDrawable ? ((TransitionDrawable) shown).getDrawable(1) : shown) instanceof GlideDrawable;
        });
    }

    /** The dashboard's gate: without the mobile-app module the synced dashboard shows only the unauthorised dialog. */
    @Test
    public void withoutTheMobileAppModuleTheDashboardRefuses() throws Exception {
        // The module row with this id is removed from the server table before login, so the synced
        // modules lack it.
        server.table("modules").removeIf(m -> m.get("Id").getAsString().equals("5333c595-9600-43d7-a2fb-97c0c088db66"));
        logIn("asha", "asha123");
        // The activity is built directly rather than through dashboard(), because the card
        // dashboard is never shown for this user.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        String refusal = app.getString(R.string.unauthorised_access);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && refusal.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal comes after the sync, which still stored the profile row.
        assertEquals(1, rows(ApiMyInfo.class));
        // The dialog's positive button is expected to finish the dashboard once the looper runs
        // the click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** For a user granted the task module, whose split cannot be installed without a Play Store, the first sync ends with the sync-failure dialog. */
    @Test
    public void taskModuleInstallFailureEndsTheFirstSync() throws Exception {
        // This user's account grants the task module, which ends the first sync with the failure
        // dialog instead of the card dashboard.
        logIn("kiran", "kiran123");
        Robolectric.buildActivity(DashboardActivity.class).setup();
        String failed = app.getString(R.string.unable_to_sync);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The failure dialog offers Retry and a send-logs action.
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(R.string.send_logs_btn_label), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // A first sync that fails must not be recorded as done.
        assertFalse(ManualSync.firstSyncDone(app));
    }

    /** "Sync now" in the drawer syncs again and the drawer shows what the server now grants. */
    @Test
    public void manualSyncFromTheDrawerRefreshesTheMenus() throws Exception {
        logIn("ravi", "ravi123");
        DashboardActivity activity = dashboard().get();
        // Before the server change, the employee-profile entry is hidden for this user.
        assertFalse(drawer(activity).findItem(R.id.employeeProfile).isVisible());

        // Marking the user as HR on the server is the change the next sync has to bring into the
        // drawer.
        server.person(1002).addProperty("IsHR", true);
        activity.onNavigationItemSelected(drawer(activity).findItem(R.id.syncNow));
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the item is handled, the container holds the first-time setup fragment, so a
        // manual sync goes through the same setup screen as the first sync.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof DashboardActivity.FirstTimeSetupFragment);
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof CardDashboardFragment);

        assertTrue(drawer(activity).findItem(R.id.hr).isVisible());
        assertTrue(drawer(activity).findItem(R.id.employeeProfile).isVisible());
    }

    /** The system's call into the sync adapter service syncs the app's data. */
    @Test
    public void syncAdapterServiceSyncsTheData() throws Exception {
        logIn("asha", "asha123");
        Account account = SyncUtil.GetSyncAccount(app);
        // The adapter binder is taken straight from the created SyncService and wrapped as the
        // platform ISyncAdapter interface.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get().onBind(null));
        final SyncResult[] result = {null};
        // The caller is the system's sync manager.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The sync context stub stores the result in onFinished, which is what ends the wait
        // below.
        adapter.startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() { }
            @Override public void onFinished(SyncResult syncResult) { result[0] = syncResult; }
        }, AUTHORITY, account, new Bundle());
        await(() -> result[0] != null);

        assertEquals(1, rows(ApiMyInfo.class));
        assertEquals(3, rows(ApiModuleModel.class));
        // This user has no subordinates, so the subordinate table stays empty.
        assertEquals(0, rows(ApiMySubordinate.class));
    }

    /** A deletion the server feeds removes the local row at the next sync. */
    @Test
    public void serverDeletionRemovesTheLocalRow() throws Exception {
        String magazine = "b4b11063-7dea-4f39-8e87-94b00d4a039f";
        logIn("asha", "asha123");
        sync();
        TableHelper<ApiMenuModel> menus = WalletDatabase.getHelper(app).getTableHelper(ApiMenuModel.class);
        int before = rows(ApiMenuModel.class);
        // After the first sync the row with this id is present exactly once.
        assertEquals(1, menus.getList("Id = ?", new String[]{magazine}, null, null).size());

        // The magazine menu is withdrawn; the server feeds its deletion.
        server.table("menus").removeIf(m -> m.get("Id").getAsString().equals(magazine));
        // Records a deletion for that id in the server's deletion feed under the menu table's
        // name.
        server.deleted("Wallet", "wallet.menus", 0, magazine, 0);
        sync();

        // Exactly one row fewer shows that the deletion removed only the withdrawn menu.
        assertEquals(before - 1, rows(ApiMenuModel.class));
        assertEquals(0, menus.getList("Id = ?", new String[]{magazine}, null, null).size());
    }

    /** A deletion fed for a table the app has no rule for leaves that table's other rows. */
    @Test
    public void serverDeletionWithoutARuleKeepsTheOtherRows() throws Exception {
        logIn("asha", "asha123");
        sync();
        TableHelper<CardSettingModel> cards = WalletDatabase.getHelper(app).getTableHelper(CardSettingModel.class);
        // The first card setting on the server is the one whose deletion is fed.
        String withdrawn = server.table("cardSettings").get(0).get("CardSettingId").getAsString();
        int others = rows(CardSettingModel.class) - 1;
        // At least two card rows are needed, or keeping the other rows would prove nothing.
        assertTrue(others > 0);

        server.deleted("Wallet", "wallet.ApiCardSettings", 0, withdrawn, 0);
        final boolean[] done = {false};
        // The deletion task alone, on the sync thread as the synchronizer runs it (a full sync refills the table).
        SynchronizationThread.connect().submit(new SyncDeleteDataSyncTask(app, new ISyncController() {
            @Override public void stopSync() { throw new AssertionError("sync stopped"); }
            @Override public void nextSync() { done[0] = true; }
            @Override public void addAllTask(List<SyncTask> tasks) { }
        }, "WalletSyncDelete"));
        await(() -> done[0]);

        // Only rows other than the withdrawn id are counted, and every one of them must still be
        // there.
        assertEquals(others, cards.getList("CardSettingId <> ?", new String[]{withdrawn}, null, null).size());
    }

    /** A sibling app's client gets URL, session and login state from WalletHRService, and drives a sync through SynchronizerService. */
    @Test
    public void serviceApiAnswersSiblingApps() throws Exception {
        logIn("ravi", "ravi123");
        WalletHRServiceClient client = WalletHRServiceClient.getInstance(app);
        // Idling after connectIfNot lets the service connection deliver the WalletHRService binder
        // registered in setUp.
        client.connectIfNot(false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://127.0.0.1:" + server.getPort(), client.getBaseURL(-1));
        assertTrue(client.isLoggedIn(-1));
        Map<String, String> session = client.getSessionInfo(-1);
        // The session a sibling app sees must carry the same session id as the login service's own
        // session.
        assertEquals(login.getSessionInfo().get("SessionId"), session.get("SessionId"));
        final String[] relogged = {null};
        // autoLogin must accept the request, and its listener records either the user name or a
        // failure text, so the wait ends on both outcomes.
        assertTrue(client.autoLogin(-1, new LoginListener() {
            @Override public void onLoginComplete(String status, String user) { relogged[0] = user; }
            @Override public void onLoginFailed(String message) { relogged[0] = "failed: " + message; }
        }));
        await(() -> relogged[0] != null);
        assertEquals("ravi", relogged[0]);

        Intent intent = new Intent().setComponent(new ComponentName(app, SynchronizerService.class));
        ISynchronizerService synchronizer = ISynchronizerService.Stub.asInterface(
                Robolectric.buildService(SynchronizerService.class).create().get().onBind(intent));
        final boolean[] completed = {false};
        synchronizer.startSync(true, new ISyncCallback.Stub() {
            @Override public void onSyncCompleted() { completed[0] = true; }
            @Override public void onSyncFailed() { throw new AssertionError("sync failed"); }
        });
        // This is checked before any looper idle, so startSync must mark the service as
        // synchronizing before it returns.
        assertTrue(synchronizer.isSynchronizing());
        await(() -> completed[0]);
        assertFalse(synchronizer.isSynchronizing());
        assertTrue(synchronizer.getTotalTasks() > 0);
        // The full sync stores the same two subordinate rows as the dashboard's first sync does
        // for this user.
        assertEquals(2, rows(ApiMySubordinate.class));
    }

    /** A manager's settings offer the team notifications; a new sync interval reschedules the periodic sync. */
    @Test
    public void syncIntervalSettingReschedulesThePeriodicSync() throws Exception {
        logIn("ravi", "ravi123");
        // Only the menu table is synced before the settings screen opens.
        syncTable(ApiMenuModel.class);
        SettingsFragment fragment = settings();
        assertTrue(fragment.findPreference(SettingsFragment.KEY_MGR_SHOW_NOTIFICATION).isEnabled());
        assertNull(fragment.findPreference(SettingsFragment.KEY_MANUAL_SYNC)); // no row that nothing handles
        ListPreference interval = (ListPreference) fragment.findPreference(SettingsFragment.KEY_SYNC_INTERVAL);
        // The list values are in milliseconds: 3600000 ms is one hour.
        interval.setValue("3600000");

        Account account = SyncUtil.GetSyncAccount(app);
        // Periodic syncs report their period in seconds, so one hour reads back as 3600.
        assertEquals(3600, ContentResolver.getPeriodicSyncs(account, AUTHORITY).get(0).period);
        assertEquals("Every hour", interval.getSummary().toString());
    }

    /** Sending logs from the settings asks for a message, then opens a mail with the zipped logs. */
    @Test
    public void sendLogsOpensAMailWithTheLogs() throws Exception {
        logIn("ravi", "ravi123");
        click(settings(), SettingsFragment.KEY_SEND_LOGS_MAIL);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing send with no message keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.edSendLogMessage)).setText("Sync does not finish");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The started activity is a wrapper whose EXTRA_INTENT holds the mail itself.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // startsWith accepts both single and multiple send actions, and the actual action is the
        // failure message.
        assertTrue(mail.getAction(), mail.getAction().startsWith(Intent.ACTION_SEND));
        assertTrue(mail.hasExtra(Intent.EXTRA_STREAM));
    }

    /** Log out clears the stored login and data and returns to the login screen. */
    @Test
    public void logOutClearsTheLoginAndData() throws Exception {
        logIn("ravi", "ravi123");
        // The profile table is synced first so log-out has stored data to clear.
        syncTable(ApiMyInfo.class);
        click(settings(), SettingsFragment.KEY_LOGOUT);

        assertFalse(login.isLoggedIn());
        assertFalse(ManualSync.firstSyncDone(app));
        // Log-out must delete the database file itself, not just empty its tables.
        assertFalse(app.getDatabasePath("Wallet.db").exists());
        assertEquals(0, AccountManager.get(app).getAccountsByType(SyncUtil.ACCOUNT_TYPE).length);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is started with the exit flag set.
        assertTrue(next.getBooleanExtra(SettingsFragment.EXIT_APP, false));
    }

    /** Once the synced separation date has passed, the geofence job logs the user out. */
    @Test
    public void separationDateLogsOut() throws Exception {
        JsonObject ravi = server.person(1002);
        // A separation date already past is set on the server before login, so the profile sync
        // brings it down.
        ravi.addProperty("SeparationDate", "2020-01-31T00:00:00");
        logIn("ravi", "ravi123");
        syncTable(ApiMyInfo.class);
        assertTrue(login.isLoggedIn());

        // Nothing is awaited after this call, so the logout must finish before it returns.
        GeofenceHelper.addGeoFences(app, null);

        assertFalse(login.isLoggedIn());
        assertEquals(0, rows(ApiMyInfo.class));
        assertEquals(0, AccountManager.get(app).getAccountsByType(SyncUtil.ACCOUNT_TYPE).length);
    }
}
