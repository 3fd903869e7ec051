package crystal.mobile.wallet.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import crystal.mobile.wallet.AppTestSupport;
import crystal.mobile.wallet.SynchronizerService;
import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.olms.beans.ApiMyLeave;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.services.LeaveRequestService;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.fcmsyncupdatestatus.FcmNewTokenSyncTask;
import crystal.mobile.wallet.ui.activities.DashboardActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push token, push messages, feedback, in-app update and the dynamic module, run from a logged-in app. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private AppTestSupport app;

    @Before
    public void logIn() throws Exception {
        app = new AppTestSupport();
        app.logIn("asha", "asha123");
        // The host's part of binding the app's own SynchronizerService.
        ComponentName sync = new ComponentName(app.app, SynchronizerService.class);
        shadowOf(app.app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(sync), sync,
                Robolectric.buildService(SynchronizerService.class).create().get().onBind(null));
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** Delivers a message as Firebase does: on a worker thread, its data GZIP-compressed in Base64. */
    private void push(String type, String json) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        RemoteMessage message = new RemoteMessage.Builder("server").addData("GcmType", type)
                .addData("data", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).build();
        WalletFcmListenerService service = Robolectric.buildService(WalletFcmListenerService.class).create().get();
        Thread worker = new Thread(() -> service.onMessageReceived(message));
        worker.start();
        AppTestSupport.await(() -> !worker.isAlive());
    }

    @Test
    public void leaveStatusPushSyncsTheLeaveAndNotifies() throws Exception {
        PreferenceManager.setDefaultValues(app.app, R.xml.settings_fragment, false);
        TableHelper<ApiMyLeave> leaves = new LeaveRequestService(app.app).getMyLeaveRequestDatabase();
        push("olms.myleave", "{\"__type\":\"ApiMyLeave\",\"Id\":502}");
        AppTestSupport.await(() -> leaves.getItem(leaves.getReadableDatabase(), 502) != null);
        // Once the first sync is over, a changed status notifies.
        PreferenceHelper.setPreference(app.app, "FirstTimeSync", true);
        for (JsonObject leave : app.server.table("leaves"))
            if (leave.get("Id").getAsInt() == 502) leave.addProperty("Status", "A");
        push("olms.myleave", "{\"__type\":\"ApiMyLeave\",\"Id\":502}");
        NotificationManager notifications = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.await(() -> shadowOf(notifications).size() > 0);
        assertEquals(RequestStatusEnum.APPROVED, leaves.getItem(leaves.getReadableDatabase(), 502).getLeaveStatus());
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text").endsWith("is Approved"));
    }

    @Test
    public void storedTokenReachesTheServer() throws Exception {
        DashboardActivity.storeGcmToken(app.app, "token-1");
        boolean[] done = new boolean[1];
        ManualSync sync = new ManualSync(app.app) {
            protected void syncFailed() { }
            protected void syncCompleted() { done[0] = true; }
        };
        sync.start(Collections.singletonList(new FcmNewTokenSyncTask(app.app, sync, "StoreUserGcmRegistrationId")));
        AppTestSupport.await(() -> done[0]);
        assertEquals("token-1", app.server.table("gcm").get(0).get("RegistrationId").getAsString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.app).getBoolean("GCM_Registration_Update_Newtoken", false));
    }
}
