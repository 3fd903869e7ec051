package crystal.mobile.wallet.core.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import crystal.mobile.wallet.core.beans.ErrorJsonModel;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.IDatabaseHelper;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.RequestCompletedListener;
import crystal.mobile.wallet.core.web.WebService;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * Posts the helper's request to its sync method and stores the SyncResponse rows by their server
 * key, then keeps the reply's SyncDate so the next request asks only for what changed since.
 */
public class SyncServiceHelper<T> implements ISyncServiceHelper<T>, RequestCompletedListener {
    protected SyncHelper<T> syncHelper;
    /**
     * Null when a subclass starts the request without going through sync(SyncListener).
     */
    protected SyncListener listener;

    public SyncServiceHelper(SyncHelper<T> syncHelper) {
        this.syncHelper = syncHelper;
    }

    protected Context getContext() {
        return syncHelper.getContext();
    }

    @Override
    public void sync(SyncListener listener) {
        this.listener = listener;
        syncHelper.getService().callMethod(
                syncHelper.getSyncMethod(), 0, new JsonRequestContent(
                        syncHelper.createRequest()), syncHelper.isSecure(), this);
    }

    @Override
    public List<T> getList(String selection, String[] selectionArgs, String groupBy, String orderBy) {
        IDatabaseHelper<T> helper = syncHelper.getDatabaseHelper();
        try {
            return helper.getList(selection, selectionArgs, groupBy, orderBy);
        } finally {
            helper.close();
        }
    }

    /**
     * A reply with HasMore set is stored, then the next page is asked for with the sync date it
     * brought.
     */
    @Override
    public void onRequestCompleted(int requestCode, int statusCode, Object response, Header[] headers) {
        if (statusCode != 200) {
            failed(statusCode, WebService.getErrorMessage(getContext(), statusCode));
        } else if (response instanceof ErrorJsonModel) {
            failed(statusCode, ((ErrorJsonModel) response).getMessage());
        } else if (!storeData(response, headers)) {
            failed(statusCode, "Sync data not stored: " + syncHelper.getSyncID());
        } else if (response instanceof SyncResponse && ((SyncResponse) response).isHasMore()) {
            sync(listener);
        } else if (listener != null) {
            listener.onSyncCompleted();
        }
    }

    private void failed(int statusCode, String message) {
        if (listener != null) {
            listener.onSyncFailed(statusCode, message);
        }
    }

    /**
     * Saves every row of the object class in one transaction, with each row's IChangeListener
     * called around its save. The sync date moves forward only after the commit; a reply without
     * one stores the epoch. Returns false when the reply is not a SyncResponse or saving failed.
     */
    protected boolean storeData(Object data, Header[] headers) {
        if (!(data instanceof SyncResponse)) return false;
        SyncResponse response = (SyncResponse) data;
        List<?> rows = response.getData();
        Date syncDate = response.getSyncDate();
        syncDate = syncDate == null ? new Date(0) : syncDate;
        SQLiteDatabase db = null;
        IDatabaseHelper<T> helper = null;
        try {
            helper = syncHelper.getDatabaseHelper();
            synchronized (IDatabaseHelper.lock) {
                db = helper.getWritableDatabase();
                helper.beginTransaction(db);
                if (rows != null) {
                    for (Object row : rows) {
                        if (!syncHelper.getObjectClass().isInstance(row)) {
                            continue;
                        }
                        T object = syncHelper.getObjectClass().cast(row);
                        if (object instanceof IChangeListener) {
                            try {
                                ((IChangeListener) object).onBeforeSave(getContext(), helper, db);
                            } catch (Exception e) {
                                Log.e("IChangeListener", "Failed: onBeforeSave " + object, e);
                            }
                        }
                        helper.insertOrUpdate(db, object);
                        if (object instanceof IChangeListener) {
                            try {
                                ((IChangeListener) object).onChanged(getContext(), helper, db);
                            } catch (Exception e) {
                                Log.e("IChangeListener", "Failed: " + object, e);
                            }
                        }
                    }
                }
                helper.commitTransaction(db);
                syncHelper.setSyncDate(syncDate);
                syncHelper.onSync(helper, db, data, headers);
                return true;
            }
        } catch (Exception e) {
            Log.e("Sync", "Failed to store " + syncHelper.getSyncID(), e);
            return false;
        } finally {
            if (db != null) {
                helper.endTransaction(db);
                db.close();
            }
            if (helper != null) helper.close();
        }
    }
}
