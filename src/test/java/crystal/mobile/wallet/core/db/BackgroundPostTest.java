/*
 * Tests BackgroundPost's local queue. A post naming a web service class, method, identifier and
 * JSON data is submitted, then read back by identifier and by row id and counted among the pending
 * sync tasks. After deleting its row, the post is gone from lookups and the queue, and doPost on
 * the same object reports completion at once.
 */
package crystal.mobile.wallet.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import crystal.mobile.wallet.core.sync.BackgroundPost;
import crystal.mobile.wallet.core.sync.SyncListener;
import crystal.mobile.wallet.olms.web.OLMSApiTimeLogWebService;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPostTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A queued post is stored, found and listed until deleted; a deleted one counts as sent. */
    @Test
    public void postIsQueuedUntilDeleted() {
        BackgroundPost post = new BackgroundPost();
        post.ServiceClass = OLMSApiTimeLogWebService.class.getName();
        post.Method = "InsertGeoPunch";
        post.Identifier = "punch-1";
        post.Data = "{\"InOut\":1}";
        // The returned id is the new row's id and is used for the later lookups and the delete.
        int id = BackgroundPost.submitPost(context, post, false);

        assertTrue(id > 0);
        assertEquals("InsertGeoPunch", BackgroundPost.getPost(context, "punch-1").Method);
        assertEquals("{\"InOut\":1}", BackgroundPost.getPost(context, id).Data);
        // Exactly one pending task means the post was queued once.
        assertEquals(1, BackgroundPost.getSyncTasks(context, null).size());

        // Deleting through the database helper removes the row directly, without sending anything.
        BackgroundPost.getDatabaseHelper(context).delete(id);
        assertNull(BackgroundPost.getPost(context, id));
        assertTrue(BackgroundPost.getSyncTasks(context, null).isEmpty());
        final boolean[] completed = new boolean[1];
        post.doPost(context, new SyncListener() {
            @Override
            public void onSyncCompleted() {
                completed[0] = true;
            }

            @Override
            public void onSyncFailed(int statusCode, String message) {
            }
        });
        // The flag is checked right after doPost, so onSyncCompleted has to be called before
        // doPost returns.
        assertTrue(completed[0]);
    }
}
