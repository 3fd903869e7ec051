/*
 * Keeps a database-backed queue of web-service calls that can be replayed later. submitPost
 * serializes the data, stores a row, and may start a private ManualSync run. getSyncTasks wraps
 * every stored row in a SyncTask. Each task calls doPost, which checks the row still exists,
 * invokes the named service method, and deletes the row only on success. The static manualSync
 * field is shared and guarded by the BackgroundPost.class lock, which startSyncNow, the run's
 * callbacks and nextSync all hold.
 */
package crystal.mobile.wallet.core.sync;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.DatabaseHelper;
import crystal.mobile.wallet.core.db.annotations.Database;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.ClassHelper;
import crystal.mobile.wallet.core.web.BaseWebService;
import crystal.mobile.wallet.core.web.JsonStringContent;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListener;
import crystal.mobile.wallet.core.web.SynchronizationThread;
import crystal.mobile.wallet.core.web.WebService;
import crystal.mobile.wallet.core.web.WebServiceObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Each row is one pending call. ID stays -1 until submitPost writes back the id returned by
 * insertOrUpdate.
 */
@Database(name = "BackgroundPost.db", autoIncrementID = true)
@crystal.mobile.wallet.core.sync.annotation.Module(moduleId = "", defaultSync = true)
public class BackgroundPost implements WebServiceObject {

    // region Fields
    @IsID @SerializedName("ID")
    public long ID = -1;

    /**
     * Fully qualified class name taken from serviceClass.getName() and resolved again through
     * ClassHelper.
     */
    @SerializedName("Service")
    public String ServiceClass;

    /**
     * Name of the service method, either found by reflection in doPost or passed to callMethod.
     */
    @SerializedName("Method")
    public String Method;

    /**
     * Lookup key used by getPost(context, identifier) against the Identifier column.
     */
    @SerializedName("Identifier")
    public String Identifier;

    /**
     * JSON text from WebService.serializeWebServiceObject, handed unchanged to the service.
     */
    @SerializedName("Data")
    public String Data;
    // endregion

    // region Getter Setters
    public Class<? extends BaseWebService> getServiceClass() {
        // Any failure to resolve the class gives null here, while getService throws instead.
        try {
            return (Class<? extends BaseWebService>) ClassHelper.getClass(ServiceClass);
        }
        catch (Exception e) {
            return null;
        }
    }

    public BaseWebService getService(Context context) {
        try {
            // Failure is wrapped in RuntimeException, so doPost ends with an exception rather than
            // calling onSyncFailed.
            return (BaseWebService) ClassHelper.getObject(ServiceClass, context);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    // endregion

    // region Static Helper methods
    public  static DatabaseHelper<BackgroundPost> getDatabaseHelper(Context context)
    {
        return new DatabaseHelper<>(context, BackgroundPost.class);
    }

    /**
     * Loads every stored row with no filter or order. An exception while loading returns the tasks
     * built so far, which may be none. The helper is closed either way.
     */
    public static ArrayList<SyncTask> getSyncTasks(Context context, ISyncController syncController)
    {
        ArrayList<SyncTask> tasks = new ArrayList<>();
        DatabaseHelper<BackgroundPost> helper = null;
        try {
            String selection = null;
            String groupby = null;
            String[] selectionArgs = null;
            String orderBy = null;

            helper = getDatabaseHelper(context);

            List<BackgroundPost> list = helper.getList(selection, selectionArgs, groupby, orderBy);
            for (BackgroundPost post: list) {
                tasks.add(new SyncTask(context, syncController, post));
            }
        } catch (Exception ex) {
            /* Do Nothing */
        } finally {
            if (helper != null) {
                helper.close();
            }
        }
        return tasks;
    }

    public void doPost(Context context, final SyncListener listener) {

        // The row may already be gone, for example after an earlier task posted it. Reporting
        // completion lets the queue move on.
        if (!isPostExist(context, this)) {
            listener.onSyncCompleted();
            return;
        }

        // Captured for the callback, which runs after doPost has returned.
        final Context callbackContext = context;

        RequestCompletedListener requestCompletedListener = new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int requestCode, int statusCode, Object responseObject, Header[] headers) {
                String message = WebService.getErrorMessage(callbackContext, statusCode);
                CrystalLog.v("Post", "Request Completed");
                CrystalLog.v("Post", "Data ------ " + Data);
                CrystalLog.v("Post", "Method ------ " + Method);
                CrystalLog.v("Post", "Service Class ------ " + ServiceClass);
                CrystalLog.v("Post", "StatusCode-----" + statusCode);
                CrystalLog.v("Post", message);

                if (responseObject != null)
                    CrystalLog.v("Post", "Response ------ " + responseObject);

                String errorResponse;

                // A success status whose string body matches this error text, ignoring case,
                // counts as a failure with code 200, so the row stays stored.
                if (statusCode == WebService.REQUEST_SUCCESSFUL && responseObject != null && responseObject instanceof String &&
                        (errorResponse = (String) responseObject).equalsIgnoreCase("An error occured while processing request")) {
                    listener.onSyncFailed(200, errorResponse);
                }

                else if ((statusCode == WebService.REQUEST_SUCCESSFUL && message.equalsIgnoreCase("Successful"))
                        || statusCode == 302) {
                    DatabaseHelper<BackgroundPost> helper = null;
                    try {
                        helper = getDatabaseHelper(callbackContext);
                        helper.delete(ID);
                    } catch (Exception ex) {
                        /* Do Nothing */
                    } finally {
                        if (helper != null) {
                            helper.close();
                        }
                    }
                    listener.onSyncCompleted();

                } else {
                    // Any other outcome leaves the row in the database for a later sync.
                    listener.onSyncFailed(statusCode, message);
                }
            }
        };

        final BaseWebService service = getService(context);

        // Prefer a service method taking (String data, RequestCompletedListener) when one exists
        try {
            // getMethod finds only public methods, inherited ones included. NoSuchMethodException
            // falls through to callMethod below.
            Method method = service.getClass().getMethod(Method, String.class, RequestCompletedListener.class);
            if (method != null) {
                method.invoke(service, Data, requestCompletedListener);
                return;
            }
        } catch (NoSuchMethodException e) {
            /* Do Nothing */
        } catch (Exception e) {
            // Any other reflection failure, including an exception thrown inside the invoked
            // method, is reported as REQUEST_HTTP_ERROR, and callMethod is not tried.
            CrystalLog.e("Post", "Failed to call " + Method, e);
            listener.onSyncFailed(WebService.REQUEST_HTTP_ERROR, e.toString());
            return;
        }

        // Metode HACK tidak di temukan maka methode invoke script akan di panggil
        CrystalLog.d("Background Job is submitting data: ", new JsonStringContent(Data).toString());
        // Uses the same completion listener as the reflective path, with request code 0.
        service.callMethod(Method, 0, new JsonStringContent(Data), true, requestCompletedListener);
    }

    /**
     * Any database error counts as the row not existing, so doPost reports completion without
     * posting.
     */
    private static boolean isPostExist(Context context, BackgroundPost post) {
        DatabaseHelper<BackgroundPost> helper = null;
        try {
            helper = getDatabaseHelper(context);
            return helper.exist(null, post);
        } catch (Exception ex) {
            return false;
        } finally {
            if (helper != null)
            {
                helper.close();
            }
        }
    }

    /**
     * The id is written back to post.ID so a later doPost can delete that row. Without a network,
     * or with startSyncNow false, the row waits for another sync. Database errors are rethrown as
     * RuntimeException.
     */
    public static int submitPost(Context context, BackgroundPost post, boolean startSyncNow) {
        DatabaseHelper<BackgroundPost> helper = null;
        try {
            helper = getDatabaseHelper(context);
            int id = helper.insertOrUpdate(null, post);
            post.ID = id;
            if (startSyncNow && NetworkHelper.isNetworkAvailable(context)) {
                // The application context is passed because the static run keeps its context until
                // it ends.
                startSyncNow(context.getApplicationContext(), post);
            }
            return id;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            if (helper != null) {
                helper.close();
            }
        }
    }

    /**
     * With no run active, a new run queues every stored row, the new one included. Otherwise only
     * this post is appended to the running queue, which nextSync polls under the same lock.
     */
    private static synchronized void startSyncNow (Context context, BackgroundPost post) {
        if (manualSync == null) {
            manualSync = new ManualSync(context) {

                @Override
                protected void syncFailed() {
                    synchronized (BackgroundPost.class) {
                        // The field is cleared only if it still points to this run, so a newer run
                        // is never dropped.
                        if (manualSync == this) manualSync = null;
                    }
                }

                @Override
                protected void syncCompleted() {
                    synchronized (BackgroundPost.class) {
                        if (manualSync == this) manualSync = null;
                    }
                }

                @Override
                public void addAllTask(List<crystal.mobile.wallet.core.sync.SyncTask> tasks) {}
            };

            List<SyncTask> syncTasks = new ArrayList<SyncTask>();
            syncTasks.addAll(getSyncTasks(context, manualSync));

            manualSync.start(syncTasks);

        } else {
            // The running ManualSync serves both as the task's context and as its controller.
            SyncTask postTask = new BackgroundPost.SyncTask(manualSync, manualSync, post);
            manualSync.syncQueue.add(postTask);
        }
    }

    /**
     * Defaults to starting the sync immediately.
     */
    public static int submitPost(Context context, Class<? extends BaseWebService> serviceClass, String method, String Identifier, Object data) throws JSONException{
        return submitPost(context, serviceClass, method, Identifier, data, true);
    }

    public static int submitPost(Context context, Class<? extends BaseWebService> serviceClass, String method, String Identifier, Object data, boolean startSyncNow) throws  JSONException{
        BackgroundPost post = new BackgroundPost();
        post.ServiceClass = serviceClass.getName();
        post.Method = method;
        post.Identifier = Identifier;
        // Serialization happens here, so a JSONException surfaces before anything is stored.
        post.Data = WebService.serializeWebServiceObject(data);
        return submitPost(context, post, startSyncNow);
    }

    /**
     * The helper is closed even when getItem throws.
     */
    public static BackgroundPost getPost(Context context, int id) {
        DatabaseHelper<BackgroundPost> helper = getDatabaseHelper(context);
        try {
            return helper.getItem(null, id);
        } finally {
            helper.close();
        }
    }

    public static BackgroundPost getPost(Context context, String identifier) {
        DatabaseHelper<BackgroundPost> helper = getDatabaseHelper(context);
        try {
            // Matches rows by the Identifier column.
            return helper.getItem(null, "Identifier = ?", new String[] {identifier}, null);
        } finally {
            helper.close();
        }
    }
    // endregion

    // region Sync Helper
    @NonDatabaseField
    private static ManualSync manualSync;

    /**
     * Wraps one stored post so a sync controller can run it.
     */
    public static class SyncTask extends crystal.mobile.wallet.core.sync.SyncTask {
        private BackgroundPost post;

        public SyncTask(Context context, ISyncController syncController, BackgroundPost post) {
            super(context, syncController, false);
            this.post = post;
        }

        @Override
        public String getSyncID() {
            /* @WARNING DO NOT CHANGE */
            return "Post";
        }

        @Override
        public boolean doSync() {
            post.doPost(getContext(), this);
            return true;
        }

        @Override
        public long getSyncAgainIn() {
            return 1000;
        }
    }

    /**
     * Private queue runner used only by startSyncNow. It differs from the public ManualSync by
     * locking on BackgroundPost.class and clearing the static field when its queue runs out.
     */
    private static abstract class ManualSync extends ContextWrapper implements ISyncController
    {
        protected  static final String TAG = "ManualSync";
        protected LinkedList<SyncTask> syncQueue = new LinkedList<>();
        /**
         * Static, so every instance submits to the same executor, connected once when the class is
         * initialised.
         */
        protected static SynchronizationThread syncExecutor = SynchronizationThread.connect();

        public ManualSync(Context context)
        {
            super(context);
        }

        protected abstract void syncFailed();

        protected abstract void syncCompleted();

        /**
         * Only the first task is submitted here. Each of the others waits for a later call to
         * nextSync.
         */
        public void start(List<SyncTask> tasks)
        {
            for (SyncTask task: tasks){
                syncQueue.add(task);
            }

            nextSync();
        }

        @Override
        public void stopSync() {

            // The queue is left untouched. The run ends through syncFailed on the UI thread, which
            // clears the static field.
            WebService.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    syncFailed();
                }
            });
        }

        @Override
        public void nextSync() {

            // This lock is shared with startSyncNow, so a post added at the same moment is either
            // polled here or goes into a fresh run.
            synchronized (BackgroundPost.class) {
            if (syncQueue.size() > 0) {

                SyncTask task = syncQueue.poll();
                Log.v(TAG, "SyncTask " + task.toString() + " submitted to ThreadPool");
                syncExecutor.submit(task);

            }

            else {

                // Cleared under the lock before syncCompleted is posted, so a later startSyncNow
                // starts a new run instead of adding to a finished queue.
                if (manualSync == this) manualSync = null;
                WebService.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        syncCompleted();
                    }
                });

            }
            }
        }
    }
    //endregion
}
