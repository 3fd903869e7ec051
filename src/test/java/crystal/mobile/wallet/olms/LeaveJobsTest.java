package crystal.mobile.wallet.olms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.core.sync.ISyncController;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.views.DatePickerButton;
import crystal.mobile.wallet.core.web.LocalServer;
import crystal.mobile.wallet.core.web.LoginListener;
import crystal.mobile.wallet.olms.beans.ApiLeaveType;
import crystal.mobile.wallet.olms.beans.ApiMyLeave;
import crystal.mobile.wallet.olms.ui.fragments.request.MyRequestLeaveFragment;
import crystal.mobile.wallet.service.CoreAppLoginService;

import com.google.gson.JsonObject;

import hrserver.HrServer;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Employee leave jobs (OLMS mode) against the HR server replacement, logged in as asha. */
@RunWith(RobolectricTestRunner.class)
public class LeaveJobsTest {
    private HrServer server;
    private Context context;
    private boolean done;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new HrServer().start(0);
        CoreAppLoginService login = CoreAppLoginService.getSingleton();
        login.setBaseUrl("http://127.0.0.1:" + server.getPort());
        done = false;
        login.doLogin(1, "asha", "asha123", false, new LoginListener() {
            @Override public void onLoginComplete(String status, String user) { done = true; }
            @Override public void onLoginFailed(String message) { throw new AssertionError(message); }
        });
        LocalServer.await(() -> done);
        sync(ApiMyInfo.class, ApiLeaveType.class, ApiMyLeave.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void sync(Class<?>... classes) throws Exception {
        for (Class<?> cls : classes) {
            done = false;
            SyncHelper.getSyncHelper(context, cls).getSyncTask(context, new ISyncController() {
                @Override public void stopSync() { done = true; }
                @Override public void nextSync() { done = true; }
                @Override public void addAllTask(List<SyncTask> task) { }
            }, false).run();
            LocalServer.await(() -> done);
        }
    }

    private AppCompatActivity show(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    private static Date workDay(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    @Test
    public void applyLeaveIsStoredPendingAndListedAfterSync() throws Exception {
        AppCompatActivity activity = show(new MyRequestLeaveFragment());
        View v = activity.findViewById(R.id.buttonApply).getRootView();
        Spinner type = v.findViewById(R.id.spinnerTypeOfLeaves);
        DatePickerButton from = v.findViewById(R.id.editStartDate), to = v.findViewById(R.id.editEndDate);
        EditText reason = v.findViewById(R.id.editReason);

        type.setSelection(1); // Casual Leave
        Date day = workDay(10);
        from.setDate(day);
        to.setDate(new Date(day.getTime() - 86400000L));
        v.findViewById(R.id.buttonApply).performClick();
        assertEquals(activity.getString(R.string.from_date_less_to_date), ShadowToast.getTextOfLatestToast());

        to.setDate(day);
        v.findViewById(R.id.buttonApply).performClick();
        assertEquals("Enter reason", ShadowToast.getTextOfLatestToast());

        reason.setText("Wedding");
        v.findViewById(R.id.buttonApply).performClick();
        LocalServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        JsonObject stored = server.find("leaves", "Reason", "Wedding");
        assertNotNull(stored);
        assertEquals("P", stored.get("Status").getAsString());

        sync(ApiMyLeave.class);
        ApiMyLeave mine = SyncHelper.<ApiMyLeave>getSyncHelper(context, ApiMyLeave.class).getDatabaseHelper()
                .getList("Reason = ?", new String[]{"Wedding"}, null, null).get(0);
        assertEquals(1, (int) mine.getLeaveDefinitionId());
    }
}
