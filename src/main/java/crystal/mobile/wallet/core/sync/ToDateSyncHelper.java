/*
 * Extends the base sync helper with a second stored timestamp, the to-date, kept in default shared
 * preferences under the sync ID plus "_ToDate". Each request from createRequest carries the stored
 * to-date as ISO text. After the base onSync runs, a SyncToDateResponse's to-date replaces the
 * stored one, so the next request sends it. Resetting preferences clears the to-date along with
 * whatever the base helper removes.
 */
package crystal.mobile.wallet.core.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import crystal.mobile.wallet.core.beans.SyncToDateResponse;
import crystal.mobile.wallet.core.db.IDatabaseHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.BaseWebService;

import java.util.Date;

import org.apache.http.Header;

public class ToDateSyncHelper<T> extends SyncHelper<T> {

    public ToDateSyncHelper(Context context,
            Class<? extends BaseWebService> baseWebService, String method,
            Class<T> objectClass) {
        super(context, baseWebService, method, objectClass);
    }

    @Override
    public Date getSyncDate() {
        // Reads the key the base helper is expected to write under the sync ID plus "_SyncDate";
        // with nothing stored the default 0 gives the epoch.
        String syncDatePrefKey = getSyncID() + "_SyncDate";
        return new Date(PreferenceManager.getDefaultSharedPreferences(context)
               .getLong(syncDatePrefKey, 0));
    }

    @Override
    protected void resetSharedPreference(SharedPreferences.Editor edit) {
        // The base reset runs first, then the to-date key is dropped in the same editor, so the
        // next request sends the epoch as its to-date.
        super.resetSharedPreference(edit);
        String toDateKey = getSyncID() + "_ToDate";
        edit.remove(toDateKey);
    }

    @Override
    public SyncRequestBean createRequest() {
        return new ToDateSyncRequestBean();
    }

    @Override
    public void onSync(IDatabaseHelper<T> dbHelper, SQLiteDatabase db, Object data,
            Header[] headers) {
        super.onSync(dbHelper, db, data, headers);
        // Only responses of type SyncToDateResponse move the to-date; any exception while reading
        // or storing it is ignored and the previous value stays.
        if (data instanceof SyncToDateResponse) {
            try {
                setToDate(((SyncToDateResponse) data).getToDate());
            } catch (Exception e) { }
        }
    }

    public Date getToDate() {
        String syncDatePrefKey = getSyncID() + "_ToDate";
        // A to-date never stored reads as 0, so the first request carries the epoch.
        return new Date(PreferenceManager.getDefaultSharedPreferences(context)
               .getLong(syncDatePrefKey, 0));
    }

    public void setToDate(Date toDate) {
        String toDatePrefKey = getSyncID() + "_ToDate";
        // commit writes synchronously, so a request built right after this call sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(toDatePrefKey, toDate.getTime()).commit();
    }
    public class ToDateSyncRequestBean extends SyncRequestBean {
        public String ToDate;
        public ToDateSyncRequestBean() {
            super(ToDateSyncHelper.this);
            // The to-date is read and formatted when the bean is built, so a bean made before
            // onSync stores a new date still holds the old one.
            ToDate = DateTimeHelper.ISO_FORMAT.format(getToDate());
        }
    }
}
