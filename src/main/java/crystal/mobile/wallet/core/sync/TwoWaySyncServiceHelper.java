/*
 * Runs one two-way sync round: sync collects the local rows whose flag column equals 1, sends them
 * as FromClient in a request and keeps the same list. When the reply reaches storeData, it writes
 * every server row with its flag cleared, then re-saves the kept client rows with their flag
 * cleared, all in one transaction under the shared database lock. Only after commit does it store
 * the response's sync date and call the helper's onSync. storeData therefore depends on sync
 * having run first to fill the kept list.
 */
package crystal.mobile.wallet.core.sync;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import crystal.mobile.wallet.core.beans.ITwoWaySync;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.IDatabaseHelper;
import crystal.mobile.wallet.core.sync.annotation.TwoWaySync;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.WebServiceArray;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class TwoWaySyncServiceHelper<T extends ITwoWaySync> extends
        SyncServiceHelper<T> implements ISyncServiceHelper<T> {
    /**
     * Holds the rows sent by the latest sync call; storeData clears their flag once the reply is
     * stored.
     */
    private List<ITwoWaySync> list;
    public TwoWaySyncServiceHelper(SyncHelper<T> syncHelper) {
        super(syncHelper);
    }
    @Override
    public void sync(SyncListener listener) {
        TwoSyncRequest request = createRequest();
        // The same list object is sent and kept, so storeData re-saves exactly the rows that went
        // out.
        request.FromClient = getToSyncArray();
        list = request.FromClient;
        syncHelper.getService().callMethod(
                syncHelper.getSyncMethod(), 0, new JsonRequestContent(
                        request), syncHelper.isSecure(), this);
    }

    @SuppressWarnings("unchecked")
    private List<ITwoWaySync> getToSyncArray() {
        // The object class must carry @TwoWaySync; with the default column this builds the
        // selection "toSync = 1".
        String selection = getTwoWaySyncAnnotation().toSyncColumn() + " = 1";
        // The double cast through List<?> lets the typed query result be viewed as ITwoWaySync
        // rows.
        return (List<ITwoWaySync>) (List<?>) getList(selection, null, null,
                null);
    }

    private TwoWaySync getTwoWaySyncAnnotation() {
        return syncHelper.getObjectClass()
                .getAnnotation(TwoWaySync.class);
    }
    private TwoSyncRequest createRequest() {
        return new TwoSyncRequest(syncHelper);
    }
    @Override
    protected boolean storeData(Object data, Header[] headers) {
        // Any reply that is not a SyncResponse is rejected without touching the database.
        if (!(data instanceof SyncResponse)) return false;
        SyncResponse response = (SyncResponse) data;
        WebServiceArray<T> array = (WebServiceArray<T>) response.getData();
        Date maxDate = response.getSyncDate();
        // A reply without a sync date stores the epoch, so the next round asks from the start.
        maxDate = maxDate == null ? new Date(0) : maxDate;
        SQLiteDatabase db = null;
        IDatabaseHelper helper = null;
        try {
            helper = syncHelper.getDatabaseHelper();
            // The whole write runs under the shared IDatabaseHelper lock so other writers using it
            // wait for this transaction.
            synchronized (IDatabaseHelper.lock) {
                db = helper.getWritableDatabase();
                helper.beginTransaction(db);
                for (T object : array) {
                    // Server rows are saved as already synced so the next sync call does not send
                    // them back.
                    object.setToSync(false);
                    if (object instanceof IChangeListener) {
                        try {
                            Log.v("IChangeListener",
                                    "Called: onBeforeSave "
                                            + object.toString());
                            ((IChangeListener) object).onBeforeSave(
                                    getContext(), helper, db);
                        } catch (Exception e) {
                            // A failing onBeforeSave is logged and the row is still saved.
                            Log.e("IChangeListener",
                                    "Failed: onBeforeSave "
                                            + object.toString(), e);
                        }
                    }
                    helper.insertOrUpdate(db, object);
                    if (object instanceof IChangeListener) {
                        try {
                            Log.v("IChangeListener",
                                    "Called: " + object.toString());
                            ((IChangeListener) object).onChanged(
                                    getContext(), helper, db);
                        } catch (Exception e) {
                            // A failing onChanged is logged and the loop goes on to the next row.
                            Log.e("IChangeListener",
                                    "Failed: " + object.toString(), e);
                        }
                    }
                }

                // Client rows are re-saved after all server rows, inside the same transaction.
                for (ITwoWaySync itwoWay : list) {
                    itwoWay.setToSync(false);
                    helper.insertOrUpdate(db, itwoWay);
                }
                // The sync date and the onSync callback follow the commit, so a failure earlier
                // leaves the old sync date in place.
                helper.commitTransaction(db);
                syncHelper.setSyncDate(maxDate);
                syncHelper.onSync(helper, db, data, headers);
                return true;
            }
        } catch (Exception e) {
            Log.e("TwoWaySyncServiceHelper", "Failed to store sync data", e);
        } finally {
            // The transaction is ended and the connections closed on every path, success or
            // exception.
            if (db != null) {
                if(helper != null)helper.endTransaction(db);
                db.close();
            }
            if (helper != null) helper.close();
        }
        return false;
    }

    /**
     * Request body: the base request fields plus FromClient, the list of locally flagged rows.
     */
    public class TwoSyncRequest extends SyncHelper.SyncRequestBean {
        public List<ITwoWaySync> FromClient;
        public TwoSyncRequest(SyncHelper syncHelper) {
            super(syncHelper);
        }
    }
}
