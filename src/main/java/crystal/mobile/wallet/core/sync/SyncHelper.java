package crystal.mobile.wallet.core.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.preference.PreferenceManager;

import crystal.mobile.wallet.core.db.DatabaseHelperFactory;
import crystal.mobile.wallet.core.db.IDatabaseHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.sync.annotation.TwoWaySync;
import crystal.mobile.wallet.core.util.ClassHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.BaseWebService;

import java.util.Date;

import org.apache.http.Header;

/**
 * SyncHelper is the main class that handles and takes care of Synchronizing data from the server to the local database.
 * SyncHelper couples with the Sync annotation and is the main class that need to be used.
 * Only Annotating a model class with Sync annotation will not work. The annotation itself
 * must have a SyncHelper reference. This SyncHelper will only know about the database and the web service calls that is involved
 * with this class. 
 * 
 * @see {@link Sync}
 *
 * @param <T> The model class that is synchronized
 */
public class SyncHelper<T> {
    /**
     * Only this field decides between the two-way and the plain service helper. TwoWaySync is read
     * from dataClass itself, while Sync is searched up the superclass chain.
     */
    private Class<T> objectClass;
    private TwoWaySync twoWaySync;
    private Sync sync;
    private BaseWebService service;
    private String syncMethod;
    Context context;

    /**
     * Any failure to build the web service is rethrown unchecked, so a SyncHelper never exists
     * without its service.
     */
    public SyncHelper(Context context, Class<? extends BaseWebService> webServiceClass, String method, Class<T> dataClass) {
        this.context = context;
        syncMethod = method;
        objectClass = dataClass;

        twoWaySync = dataClass.getAnnotation(TwoWaySync.class);
        try {
            service = (BaseWebService) ClassHelper.getObject(webServiceClass, context);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a new helper on each call; a class carrying TwoWaySync always gets the two-way
     * variant.
     */
    public ISyncServiceHelper<T> getServiceHelper() {
        if (twoWaySync != null) {
            return new TwoWaySyncServiceHelper(this);
        }
        return new SyncServiceHelper<T>(this);
    }

    public IDatabaseHelper<T> getDatabaseHelper() {
        return DatabaseHelperFactory.createInstance(context, objectClass);
    }

    public SyncTask<T> getSyncTask(Context service, ISyncController callback, boolean checkExpiry) {
        return new SyncTask<T>(service, callback, checkExpiry, this);
    }

    public SyncTask<T> getSyncTask(Context service, ISyncController callback) {
        return new SyncTask<T>(service, callback, this);
    }

    public Class<T> getObjectClass() {
        return objectClass;
    }

    public Context getContext() {
        return context;
    }

    public BaseWebService getService() {
        return service;
    }

    public String getSyncMethod() {
        return syncMethod;
    }

    public boolean isSecure() {
        return getSyncAnnotation().isSecure();
    }

    /**
     * Throws when neither the field nor the class hierarchy supplies Sync, so getSyncID, isSecure,
     * getSyncEvery and getSyncDate all fail for an unannotated model.
     */
    protected Sync getSyncAnnotation() {
        if (sync == null) {
            // Try to get annotation from class
            Sync sync = getSyncAnnotationFromClass(getObjectClass());
            if (sync == null) {
                throw new IllegalArgumentException("Sync not supplied");
            }
            return sync;
        }
        return sync;
    }

    /**
     * Walks from dataClass toward Object and returns the nearest Sync, so a subclass annotation
     * wins over a parent's. Returns null for Object itself, and for interfaces, whose superclass
     * is null. A null dataClass throws.
     */
    public static Sync getSyncAnnotationFromClass(Class<?> dataClass) {
        Sync sync = null;
        while (!dataClass.equals(Object.class)) {
            if (dataClass.isAnnotationPresent(Sync.class)) {
                try {
                    sync = dataClass.getAnnotation(Sync.class);
                    break;
                } catch (Exception ex) {
                }
            }

            dataClass = dataClass.getSuperclass();
            if (dataClass == null) {
                break;
            }
        }
        return sync;
    }

    /**
     * Key is "<syncID>_SyncDate". Before the first setSyncDate this returns the epoch, Date(0), so
     * the first request carries the epoch date.
     */
    public Date getSyncDate() {
        String key = getSyncID() + "_SyncDate";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return new Date(sp.getLong(key, 0));
    }

    public String getSyncID() {
        return getSyncAnnotation().syncID();
    }

    /**
     * This must be set after Synchronization has been completed.
     *
     */
    public void setSyncDate(Date synchronizedDate) {
        // commit() writes synchronously before returning. synchronizedDate must not be null, since
        // it is logged first.
        String key = getSyncID() + "_SyncDate";
        Log.v("SyncDate", key + " = " + synchronizedDate.toString());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putLong(key, synchronizedDate.getTime()).commit();
    }

    /**
     * This reset the Local Database as well as all {@link SyncHelper} related {@link SharedPreferences}
     *
     */
    public void reset() {
        // The database is cleared before the preferences. resetDB swallows its own errors, so the
        // preferences are cleared even when the delete fails.
        CrystalLog.v("SyncHelper: ", "Resetting: " + getSyncID());
        resetDB();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        resetSharedPreference(editor);
        editor.commit();
    }

    /**
     * Use to reset {@link SyncHelper} related {@link SharedPreferences}.
     * This is called right after the Local Database if being reset.
     * <p><b>Note:</b></p> A successful call to {@link SharedPreferences.Editor#commit()} will
     * commit changes all at once.
     *
     * @param editor The {@link SharedPreferences.Editor} to be use to make changes.
     */
    protected void resetSharedPreference(SharedPreferences.Editor editor) {
        // Removes three keys: the request date, the "_LastSync" time written by SyncTask, and the
        // bare syncID that SyncTask stores as its expiry. With no expiry stored, the task reads as
        // expired on the next pass.
        editor.remove(getSyncID() + "_SyncDate");
        editor.remove(getSyncID() + "_LastSync");
        editor.remove(getSyncID());
    }

    /**
     * Use to reset Local database.
     *
     */
    protected void resetDB() {
        try {
            // Errors are logged and dropped so that reset() still goes on to clear the
            // preferences.
            getDatabaseHelper().delete(null, null, null);
        } catch (Exception e) {
            Log.e("Error", "Error", e);

        }
    }

    public SyncRequestBean createRequest() {
        return new SyncRequestBean(this);
    }

    public long getSyncEvery() {
        return getSyncAnnotation().syncEvery();
    }

    /**
     * Returns null when no sync was ever recorded, unlike getSyncDate, which falls back to the
     * epoch.
     */
    public Date getLastSync() {
        String key = getSyncID() + "_LastSync";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sp.contains(key)) {
            return null;
        }
        return new Date(sp.getLong(key, 0));
    }

    public static class SyncRequestBean {
        public String SyncDate;

        public SyncRequestBean(SyncHelper syncHelper) {
            // The date is formatted once, when the bean is built, from the stored sync date.
            SyncDate = DateTimeHelper.ISO_FORMAT.format(syncHelper.getSyncDate());
        }
    }

    /**
     * Adapts a SyncHelper to the abstract SyncTask: the interval comes from Sync.syncEvery and the
     * preference key from Sync.syncID.
     */
    public static class SyncTask<T> extends crystal.mobile.wallet.core.sync.SyncTask {
        private SyncHelper<T> helper;

        public SyncTask(Context service, ISyncController callback, boolean checkExpiry, SyncHelper<T> helper) {
            super(service, callback, checkExpiry);
            this.helper = helper;
        }

        public SyncTask(Context service, ISyncController callback, SyncHelper<T> helper) {
            super(service, callback);
            this.helper = helper;
        }

        @Override
        public long getSyncAgainIn() {
            return helper.getSyncEvery();
        }

        @Override
        public String getSyncID() {
            return helper.getSyncID();
        }

        @Override
        public boolean doSync() {
            // Passes this task so the service helper can report back through the SyncListener
            // methods. The method always returns true.
            ISyncServiceHelper<T> serviceHelper = helper.getServiceHelper();
            serviceHelper.sync(this);
            return true;
        }
    }

    /**
     * Builds sync.syncHelper() reflectively with (context, webService, methodName, dataClass), so
     * that class needs a constructor of this shape. Returns null when there is no Sync or when
     * construction fails.
     */
    public static <X> SyncHelper<X> getSyncHelper(Context context, Class<? extends X> dataClass) {
        Sync sync = SyncHelper.getSyncAnnotationFromClass(dataClass);
        if (sync == null) {
            return null;
        }

        try {
            return (SyncHelper<X>) ClassHelper.getObject(sync.syncHelper(), context, sync.webService(), sync.methodName(), dataClass);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Called after the request data from the server has been fetched and before the data has been deployed
     * onto the local database.
     *
     * @param dbHelper The Database helper
     * @param db The SQL Database
     * @param source The Object Source that is going to be deployed into the database.
     * @param headers The response headers
     */
    public void onSync(IDatabaseHelper<T> dbHelper, SQLiteDatabase db, Object source, Header[] headers) {

    }
}
