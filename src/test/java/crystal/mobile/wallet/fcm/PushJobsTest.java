/*
 * Robolectric tests that log a user into the app against a local test server, then drive push
 * delivery, push-token registration, the store update check, feedback submission and the drawer's
 * module list. Each test starts from logIn, which also lets binding the app's SynchronizerService
 * connect to a real service instance, and ends with stop. Most steps run asynchronously, so each
 * test polls a server table, the local database, notifications or preferences with
 * AppTestSupport.await. The push helper builds messages as the app receives them, and the
 * dashboard helper opens the dashboard and waits out its first sync.
 */
package crystal.mobile.wallet.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Menu;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import crystal.mobile.wallet.AppTestSupport;
import crystal.mobile.wallet.R;
import crystal.mobile.wallet.SynchronizerService;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.fcmsyncupdatestatus.FcmNewTokenSyncTask;
import crystal.mobile.wallet.olms.beans.ApiMyLeave;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.services.LeaveRequestService;
import crystal.mobile.wallet.olms.ui.fragments.my.MyReportFragment;
import crystal.mobile.wallet.ui.activities.DashboardActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import playservices.FirebaseIid;

/** Push token, push messages, feedback, in-app update and the dynamic module, run from a logged-in app. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Replaced before each test; app.app is the application context and app.server holds the
     * server tables the tests read and edit.
     */
    private AppTestSupport app;

    @Before
    public void logIn() throws Exception {
        app = new AppTestSupport();
        app.logIn("asha", "asha123");
        // The host's part of binding the app's own SynchronizerService.
        ComponentName sync = new ComponentName(app.app, SynchronizerService.class);
        // The binder comes from one freshly created service; bindService for that component is
        // then answered with it, with no system service manager involved.
        shadowOf(app.app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(sync), sync,
                Robolectric.buildService(SynchronizerService.class).create().get().onBind(null));
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** Delivers a message as Firebase does: on a worker thread, its data GZIP-compressed in Base64. */
    private void push(String type, String json) throws Exception {
        // The try-with-resources must close the GZIP stream before toByteArray, since closing
        // writes the trailer; without it the payload would be truncated.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // GcmType selects the handler and data carries the payload; NO_WRAP keeps the Base64 on a
        // single line.
        RemoteMessage message = new RemoteMessage.Builder("server").addData("GcmType", type)
                .addData("data", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).build();
        WalletFcmListenerService service = Robolectric.buildService(WalletFcmListenerService.class).create().get();
        // onMessageReceived runs off the main thread as Firebase calls it; the wait only ends when
        // the handler returns, and work it starts may still be running, hence the further awaits
        // in the tests.
        Thread worker = new Thread(() -> service.onMessageReceived(message));
        worker.start();
        AppTestSupport.await(() -> !worker.isAlive());
    }

    @Test
    public void leaveStatusPushSyncsTheLeaveAndNotifies() throws Exception {
        // Loads the settings screen's default values into shared preferences before any push is
        // handled; false leaves values that are already set untouched.
        PreferenceManager.setDefaultValues(app.app, R.xml.settings_fragment, false);
        TableHelper<ApiMyLeave> leaves = new LeaveRequestService(app.app).getMyLeaveRequestDatabase();
        push("olms.myleave", "{\"__type\":\"ApiMyLeave\",\"Id\":502}");
        // The first push only stores leave 502 from the server; no notification is expected yet
        // because FirstTimeSync is unset.
        AppTestSupport.await(() -> leaves.getItem(leaves.getReadableDatabase(), 502) != null);
        // The leaves are stored; once the first sync is over (as the dashboard records it), a changed status notifies.
        PreferenceHelper.setPreference(app.app, "FirstTimeSync", true);
        // Flips the server's copy of leave 502 to status A, which the app reads back as APPROVED,
        // as the assertion below checks.
        for (JsonObject leave : app.server.table("leaves"))
            if (leave.get("Id").getAsInt() == 502) leave.addProperty("Status", "A");
        push("olms.myleave", "{\"__type\":\"ApiMyLeave\",\"Id\":502}");
        NotificationManager notifications = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.await(() -> shadowOf(notifications).size() > 0);
        assertEquals(RequestStatusEnum.APPROVED, leaves.getItem(leaves.getReadableDatabase(), 502).getLeaveStatus());
        // android.text is the notification's main text extra.
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text").endsWith("is Approved"));
        // its tap opens my leave report on top
        assertTrue(AppTestSupport.tap(shadowOf(notifications).getAllNotifications().get(0)) instanceof MyReportFragment);
    }

    @Test
    public void storedTokenReachesTheServer() throws Exception {
        DashboardActivity.storeGcmToken(app.app, "token-1");
        // A one-element array lets the anonymous class set the flag; a failed sync never sets it,
        // so the wait below cannot succeed.
        boolean[] done = new boolean[1];
        ManualSync sync = new ManualSync(app.app) {
            protected void syncFailed() { }
            protected void syncCompleted() { done[0] = true; }
        };
        // Runs only the token task; its last argument names the server call it makes.
        sync.start(Collections.singletonList(new FcmNewTokenSyncTask(app.app, sync, "StoreUserGcmRegistrationId")));
        AppTestSupport.await(() -> done[0]);
        // The token must arrive as the first row of the gcm table, and the app must then mark the
        // new token as sent.
        assertEquals("token-1", app.server.table("gcm").get(0).get("RegistrationId").getAsString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.app).getBoolean("GCM_Registration_Update_Newtoken", false));
    }

    @Test
    @Config(shadows = FirebaseIid.class)
    public void newTokenIsFetchedStoredAndRegistered() throws Exception {
        // The FirebaseIid shadow from the Config annotation supplies this token without Play
        // services.
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(WalletFcmListenerService.class).create().get().onNewToken(token);
        // onNewToken only queues a job, so the pending job under JOB_ID_FOR_ENQUEUE is the first
        // evidence.
        assertNotNull(((JobScheduler) app.app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(WalletFcmServerRegistrationService.JOB_ID_FOR_ENQUEUE));
        // the job system hands the queued work to the service
        Robolectric.buildService(WalletFcmServerRegistrationService.class).create().get().onHandleWork(new Intent(app.app, WalletFcmServerRegistrationService.class));
        AppTestSupport.await(() -> PreferenceManager.getDefaultSharedPreferences(app.app).getBoolean("GCM_Registration_Update_Newtoken", false));
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app.app).getString("GCM_Registration_Id", ""));
        JsonObject stored = app.server.table("gcm").get(0);
        // The record is tied to the logged-in user's associate id, 1001.
        assertEquals(1001, stored.get("AssociateId").getAsInt());
        assertEquals(token, stored.get("RegistrationId").getAsString());
    }

    /** Opens the dashboard and waits for its first sync, after which the drawer unlocks. */
    private DashboardActivity dashboard() throws Exception {
        // setup() takes the activity through create, start and resume.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, new Intent(app.app, DashboardActivity.class)).setup().get();
        DrawerLayout layout = dashboard.findViewById(R.id.drawer_layout);
        // Up to six waits; a timed-out wait's AssertionError is swallowed so a slow first sync
        // gets more time, and a drawer still locked after six is returned anyway, failing the
        // caller's later steps.
        for (int i = 0; i < 6 && layout.getDrawerLockMode(GravityCompat.START) != DrawerLayout.LOCK_MODE_UNLOCKED; i++)
            try { AppTestSupport.await(() -> layout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED); } catch (AssertionError e) { }
        return dashboard;
    }

    @Test
    public void newerStoreVersionOpensTheStorePage() throws Exception {
        // Sets a store version code of 1000, expected to be newer than the app's; the finally
        // block clears it so it does not leak into other tests in the same JVM.
        System.setProperty("playstore.availableVersionCode", "1000");
        try {
            dashboard();
            // Waits for a started VIEW intent, which must point at the app's store page.
            Intent store = AppTestSupport.awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
            assertEquals("market://details?id=crystal.mobile.wallet", store.getDataString());
        } finally {
            System.clearProperty("playstore.availableVersionCode");
        }
    }

    @Test
    public void feedbackUploadsTheLogsAndStoresTheRecord() throws Exception {
        // FileProvider keeps each authority's roots process-wide; an earlier test's are in another temporary folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        DashboardActivity dashboard = dashboard();
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        // Selects the feedback item as a drawer tap would; the dialog it opens is then the latest
        // one.
        dashboard.onNavigationItemSelected(drawer.getMenu().findItem(R.id.feedback));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.designRating)).setRating(4);
        ((RatingBar) dialog.findViewById(R.id.lookFeel)).setRating(3);
        ((RatingBar) dialog.findViewById(R.id.performance)).setRating(5);
        ((TextView) dialog.findViewById(R.id.suggestions)).setText("Dark mode");
        dialog.findViewById(R.id.submit).performClick();
        Method root = FirebaseDatabase.class.getDeclaredMethod("getRoot");
        root.setAccessible(true);
        // getRoot is not public; invoking it reflectively returns the database's whole tree as
        // nested maps, polled until a feedback node appears.
        Map<?, ?> tree = (Map<?, ?>) root.invoke(FirebaseDatabase.getInstance());
        AppTestSupport.await(() -> tree.containsKey("feedback"));
        // feedback/<associate code>/<key>: the ratings, the text and the uploaded logs.
        Map<?, ?> record = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) tree.get("feedback")).get("1001")).values().iterator().next();
        // The ratings are stored as Float, so these compare with float literals; a double 4.0
        // would not be equal.
        assertEquals(4.0f, record.get("designRating"));
        assertEquals(5.0f, record.get("performanceRating"));
        assertEquals("Dark mode", record.get("suggestions"));
        // filePath is a URI string whose path must name a non-empty file, showing the logs were
        // written and uploaded.
        assertTrue(new File(Uri.parse((String) record.get("filePath")).getPath()).length() > 0);
    }

    @Test
    public void withNoModuleInstalledTheDrawerListsNoModules() throws Exception {
        DashboardActivity dashboard = dashboard();
        dashboard.loadNavItems(); // as a sync or the nav-update broadcast rebuilds the drawer
        Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        // modules starts at -1 so a missing Modules header fails differently from an empty one,
        // and headers catches a duplicated header.
        int modules = -1, headers = 0;
        for (int i = 0; i < menu.size(); i++)
            if ("Modules".contentEquals(menu.getItem(i).getTitle())) { modules = menu.getItem(i).getSubMenu().size(); headers++; }
        assertEquals(0, modules);
        assertEquals(1, headers);
    }
}
