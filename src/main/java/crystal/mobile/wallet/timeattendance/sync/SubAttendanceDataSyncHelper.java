/*
 * Syncs subordinate attendance data either for one associate or, when no associate is given, for
 * every subordinate. With an associate id, the helper behaves as a normal from/to-date sync and
 * tags both its sync id and its request with that id. With the default id of -1, both getSyncTask
 * overloads return a SubAttendanceDataSyncTask. That task fetches the subordinate list and builds
 * one helper of this class per associate. reset clears stored state for all associates at once.
 */
package crystal.mobile.wallet.timeattendance.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.ISyncController;
import crystal.mobile.wallet.core.sync.ISyncServiceHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncServiceHelper;
import crystal.mobile.wallet.core.web.BaseWebService;
import crystal.mobile.wallet.timeattendance.beans.ApiSubTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.web.AttendanceDataWebService;

import java.util.Map;

public class SubAttendanceDataSyncHelper extends FromToDateSyncHelper<ApiSubTimeAttendanceData> {

    public static final String TAG = SubAttendanceDataSyncHelper.class.getSimpleName();

    /**
     * -1 marks a helper with no particular associate, which turns getSyncTask into the fan-out
     * path.
     */
    private int associateId = -1;

    private boolean gcm = false;

    /**
     * Sets associateId, so getSyncTask takes the base class path, and getSyncID and request beans
     * carry this id.
     */
    public SubAttendanceDataSyncHelper(Context context, int associateId) {
        super(context, AttendanceDataWebService.class,"SyncSubordinateAttendance",ApiSubTimeAttendanceData.class);
        this.context = context;
        this.associateId = associateId;
    }

    /**
     * Leaves associateId at -1, so a helper built this way syncs every subordinate through
     * SubAttendanceDataSyncTask.
     */
    public SubAttendanceDataSyncHelper(Context context, Class<? extends BaseWebService> classObj, String syncId, Class<ApiSubTimeAttendanceData> swipeEntryClass) {
        super(context, classObj, syncId, swipeEntryClass);
    }

    /**
     * The gcm flag is handed on to any SubAttendanceDataSyncTask this helper creates.
     */
    public SubAttendanceDataSyncHelper(Context context, int associateId, boolean gcm) {
        this(context, associateId);
        this.gcm = gcm;
    }

    public void setGcm(boolean gcm) {
        this.gcm = gcm;
    }

    private Context context;

    @Override
    public String getSyncID() {
        // Appends the associate so each subordinate keeps separate sync state; a base id B with
        // associate 42 gives "B_42", and the fan-out helper gives "B_-1".
        return superSyncID() + "_" + associateId;
    }

    private String superSyncID() {
        return super.getSyncID();
    }

    @Override
    public SyncHelper.SyncRequestBean createRequest() {
        return new RequestJson();
    }

    /**
     * Inner class, so each bean copies associateId from the helper that created it at construction
     * time.
     */
    public class RequestJson extends FromToDateSyncHelper<ApiSubTimeAttendanceData>.FromDateSyncRequestBean {
        public int AssociateId = SubAttendanceDataSyncHelper.this.associateId;
    }

    // Without a specific associate, a task is returned that syncs every subordinate
    @Override
    public SyncHelper.SyncTask<ApiSubTimeAttendanceData> getSyncTask(Context context, ISyncController callback) {
        if (associateId == -1) {
            return new SubAttendanceDataSyncTask(context, callback, true, this, gcm);
        }
        return super.getSyncTask(context, callback);
    }

    @Override
    public SyncHelper.SyncTask<ApiSubTimeAttendanceData> getSyncTask(Context context, ISyncController callback, boolean checkExpiry) {
        if (associateId == -1) {
            return new SubAttendanceDataSyncTask(context, callback, checkExpiry, this, gcm);
        }
        return super.getSyncTask(context, callback, checkExpiry);
    }

    @Override
    public void reset() {

        try {

            resetDB();

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());

            Map<String, ?> allpref = pref.getAll();

            SharedPreferences.Editor editor = pref.edit();

            String id = superSyncID();

            for (Map.Entry<String, ?> entry : allpref.entrySet()) {
                if (entry.getKey().startsWith(id)) {
                    editor.remove(entry.getKey());
                }
            }

            resetSharedPreference(editor);

            editor.commit();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Subordinate reset fail", e);
        }
    }

    @Override
    public ISyncServiceHelper<ApiSubTimeAttendanceData> getServiceHelper() {
        return new ServiceHelper(this);
    }

    public static class ServiceHelper extends SyncServiceHelper<ApiSubTimeAttendanceData> {

        /**
         * Keeps the helper at its concrete type in addition to the reference passed to the base
         * class.
         */
        private SubAttendanceDataSyncHelper syncHelper;

        public ServiceHelper(SubAttendanceDataSyncHelper syncHelper) {
            super(syncHelper);
            this.syncHelper = syncHelper;
        }

    }
}
