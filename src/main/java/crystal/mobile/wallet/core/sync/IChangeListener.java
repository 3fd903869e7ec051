/*
 * Callback pair; each hook gets a context, a typed database helper and the open SQLiteDatabase for
 * X records.
 */
package crystal.mobile.wallet.core.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crystal.mobile.wallet.core.db.IDatabaseHelper;

public interface IChangeListener<X> {
    void onBeforeSave(Context context, IDatabaseHelper<X> databaseHelper, SQLiteDatabase db);
    void onChanged(Context context, IDatabaseHelper<X> databaseHelper, SQLiteDatabase db);
}
