/*
 * Runs the terminology sync helper against a LocalServer. Each run builds a task with a controller
 * whose nextSync sets a flag, runs the task, then pumps the main looper until the flag is set. The
 * server's recorded requests show what the task posted, and the helper's database helper shows
 * what was stored. One test covers upsert by Id with the reply's SyncDate sent back on the next
 * run. The other shows that an unexpired task skips the network.
 */
package crystal.mobile.wallet.core.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import crystal.mobile.wallet.beans.ApiTerminologyModel;
import crystal.mobile.wallet.core.web.BeanFactory;
import crystal.mobile.wallet.core.web.LocalServer;
import crystal.mobile.wallet.core.web.LoginService;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A synced class's task posts its SyncDate, upserts the returned rows by their server Id and
 * sends the reply's SyncDate on the next run.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceHelperTest {
    /**
     * Template for one server row; the three placeholders fill Id, Code and Name in that order.
     */
    private static final String ROW = "{\"__type\":\"ApiTerminologyModel\",\"Id\":\"%s\",\"Code\":\"%s\",\"Name\":\"%s\"}";
    private static final String ID1 = "0b7e3c52-27a5-4d2a-9f43-6a0c1e8d9b11";
    private static final String ID2 = "5d1f0a7c-8e34-4b6f-a2d9-3c7e9b1f4a22";

    private LocalServer server;
    private Context context;
    private boolean completed;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // CoreAppApplication registers this key at start-up.
        BeanFactory.getInstance().AddMapping(ApiTerminologyModel.$TYPE, ApiTerminologyModel.class);
        server = new LocalServer();
        // Installed as the shared login service before any task is built, so the tasks talk to
        // this test's local server.
        LoginService.setInstance(server.login(context));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void runTask(SyncHelper<ApiTerminologyModel> helper) throws Exception {
        runTask(helper, false);
    }

    /**
     * completed is reset first, so await waits for this run's nextSync and not an earlier one.
     * stopSync and addAllTask are ignored. The task is returned so callers can read its expiry.
     */
    private SyncTask runTask(SyncHelper<ApiTerminologyModel> helper, boolean checkExpiry) throws Exception {
        completed = false;
        SyncTask task = helper.getSyncTask(context, new ISyncController() {
            @Override public void stopSync() { }
            @Override public void nextSync() { completed = true; }
            @Override public void addAllTask(List<SyncTask> task) { }
        }, checkExpiry);
        task.run();
        LocalServer.await(() -> completed);
        return task;
    }

    @Test
    public void storesRowsAndSendsSyncDateBack() throws Exception {
        SyncHelper<ApiTerminologyModel> helper = SyncHelper.getSyncHelper(context, ApiTerminologyModel.class);
        server.replies.put("/Api/SyncTerminology", "{\"__type\":\"SyncResponse\",\"SyncDate\":\"2024-05-01T10:00:00.000\",\"HasMore\":false,\"Data\":["
                + String.format(ROW, ID1, "L", "Leave") + "," + String.format(ROW, ID2, "P", "Permission") + "]}");
        runTask(helper);

        // The second reply resends only ID2, with a new Name. After both runs the table should
        // still hold two rows, with ID2's row overwritten and not duplicated.
        server.replies.put("/Api/SyncTerminology", "{\"__type\":\"SyncResponse\",\"SyncDate\":\"2024-05-02T08:00:00.000\",\"HasMore\":false,\"Data\":["
                + String.format(ROW, ID2, "P", "Short leave") + "]}");
        runTask(helper);

        // requests.get(1) is the second run's POST, and it must carry the SyncDate from the first
        // reply. The request text is the failure message.
        assertTrue(server.requests.get(1), server.requests.get(1).contains("\"SyncDate\":\"2024-05-01T10:00:00.000\""));
        // Rows are ordered by Code, so "L" (Leave) comes before "P", which now reads "Short
        // leave".
        List<ApiTerminologyModel> rows = helper.getDatabaseHelper().getList(null, null, "Code", null);
        assertEquals(2, rows.size());
        assertEquals("Leave", rows.get(0).getName());
        assertEquals("Short leave", rows.get(1).getName());
    }

    /** A run before the task expires sends nothing and leaves its expiry where the last sync put it. */
    @Test
    public void unexpiredTaskKeepsItsExpiry() throws Exception {
        SyncHelper<ApiTerminologyModel> helper = SyncHelper.getSyncHelper(context, ApiTerminologyModel.class);
        server.replies.put("/Api/SyncTerminology", "{\"__type\":\"SyncResponse\",\"SyncDate\":\"2024-05-01T10:00:00.000\",\"HasMore\":false,\"Data\":[]}");
        // The first run does not check expiry, so it syncs and sets the expiry. The 20 ms sleep
        // makes any recomputed expiry differ from this one.
        Date expiry = runTask(helper, false).getExpiryDate();
        Thread.sleep(20);

        // With checkExpiry true, the task still reaches nextSync but posts nothing. Only the first
        // run's request is recorded, and the expiry is unchanged.
        assertEquals(expiry, runTask(helper, true).getExpiryDate());
        assertEquals(1, server.requests.size());
    }
}
