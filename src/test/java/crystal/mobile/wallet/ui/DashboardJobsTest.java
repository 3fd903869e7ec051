package crystal.mobile.wallet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.SynchronizerService;
import crystal.mobile.wallet.WalletHRService;
import crystal.mobile.wallet.beans.ApiMenuModel;
import crystal.mobile.wallet.beans.ApiModuleModel;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.web.LoginListener;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.sync.SyncUtil;
import crystal.mobile.wallet.ui.activities.DashboardActivity;
import crystal.mobile.wallet.ui.fragments.CardDashboardFragment;

import hrserver.HrServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Dashboard, sync, service API, settings and log out (jobs 8–11, 15–19, 23) against the HR server
 * replacement, from the state a successful login leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
    private HrServer server;
    private Application app;
    private CoreAppLoginService login;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = new HrServer().start(0);
        app = RuntimeEnvironment.getApplication();
        // The host's part: bindService to these components reaches the real services' binders.
        bind(WalletHRService.class);
        bind(SynchronizerService.class);
        login = (CoreAppLoginService) LoginService.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void bind(Class<? extends Service> cls) {
        Service service = Robolectric.buildService(cls).create().get();
        Intent intent = new Intent().setComponent(new ComponentName(app, cls));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    /** What LoginFragment leaves after a successful login: stored credentials and the sync account. */
    private void logIn(String user, String password) throws Exception {
        login.setBaseUrl("http://127.0.0.1:" + server.getPort());
        final boolean[] done = {false};
        login.doLogin(1, user, password, false, new LoginListener() {
            @Override public void onLoginComplete(String status, String message) { done[0] = true; }
            @Override public void onLoginFailed(String message) { throw new AssertionError(message); }
        });
        await(() -> done[0]);
        SyncUtil.CreateSyncAccountIfNotExist(app, user);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private int rows(Class<?> cls) {
        return WalletDatabase.getHelper(app).getTableHelper(cls).getList(null, null, null, null).size();
    }

    @Test
    public void firstSyncFillsTheDatabaseAndTheDrawer() throws Exception {
        logIn("ravi", "ravi123");
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        await(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof CardDashboardFragment);
        assertTrue(ManualSync.firstSyncDone(app));
        assertTrue(rows(ApiMyInfo.class) == 1);
        assertTrue(rows(ApiModuleModel.class) > 0);
        assertTrue(rows(ApiMenuModel.class) > 0);
        assertEquals(2, rows(ApiMySubordinate.class));
        Menu menu = ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.myTeam).isVisible());
        assertFalse(menu.findItem(R.id.hr).isVisible());
    }
}
