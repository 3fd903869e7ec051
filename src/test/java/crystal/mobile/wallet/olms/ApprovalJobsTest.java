package crystal.mobile.wallet.olms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.sync.BackgroundPost;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.web.LocalServer;
import crystal.mobile.wallet.core.web.LoginListener;
import crystal.mobile.wallet.olms.beans.ApiMyLeave;
import crystal.mobile.wallet.olms.beans.ApiSubLeave;
import crystal.mobile.wallet.olms.ui.fragments.manager.MyApprovalFragment;
import crystal.mobile.wallet.service.CoreAppLoginService;

import hrserver.HrServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 48-54: a manager's and HR's leave-management screens against the HR server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HrServer server;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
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

    private static <T> T row(Class<T> bean, String selection) throws Exception {
        List<T> rows = ((SyncHelper<T>) SyncHelper.getSyncHelper(RuntimeEnvironment.getApplication(), bean))
                .getDatabaseHelper().getList(selection, null, null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private ListView approvalList() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        Fragment fragment = new MyApprovalFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return (ListView) fragment.getView();
    }

    private static View card(ListView list, int index) {
        return list.getAdapter().getView(index, null, list);
    }

    /** Job 48: the manager approves a pending leave on the approval screen; the queued post reaches the server and both sides' next sync shows it approved. */
    @Test
    public void managerApprovesLeave() throws Exception {
        login("ravi", "ravi123");
        ListView list = approvalList();
        LocalServer.await(() -> list.getAdapter().getCount() > 0);
        int index = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof ApiSubLeave && ((ApiSubLeave) list.getAdapter().getItem(i)).getLeaveDetailsId() == 502) index = i;
        assertTrue("leave 502 listed", index >= 0);
        card(list, index).findViewById(R.id.buttonApprove).performClick();
        LocalServer.await(() -> BackgroundPost.getSyncTasks(context, null).isEmpty());

        sync(ApiSubLeave.class);
        assertEquals("A", row(ApiSubLeave.class, "LeaveDetailsId = 502").getStatus());
        login("asha", "asha123");
        sync(ApiMyLeave.class);
        assertEquals("A", row(ApiMyLeave.class, "LeaveDetailsId = 502").getStatus());
    }
}
