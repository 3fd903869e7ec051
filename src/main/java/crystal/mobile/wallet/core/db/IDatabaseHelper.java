package crystal.mobile.wallet.core.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Reads and writes the rows of one stored class. A null db opens and closes a database of its own
 * for the call.
 */
public interface IDatabaseHelper<T> {

    /**
     * Writers that batch many rows in one transaction hold this lock for the whole batch.
     */
    Object lock = new Object();

    /**
     * The caller closes the returned database.
     */
    SQLiteDatabase getWritableDatabase();

    void beginTransaction(SQLiteDatabase db);

    /**
     * Marks the open transaction successful; endTransaction then commits it.
     */
    void commitTransaction(SQLiteDatabase db);

    void endTransaction(SQLiteDatabase db);

    /**
     * Updates the stored row of obj, else inserts it, and returns the row's _id.
     */
    int insertOrUpdate(SQLiteDatabase db, T obj);

    /**
     * The row whose _id is id, or null.
     */
    T getItem(SQLiteDatabase db, Object id);

    /**
     * The first matching row, or null.
     */
    T getItem(SQLiteDatabase db, String selection, String[] selectionArgs, String orderBy);

    /**
     * Every matching row; never null.
     */
    List<T> getList(String selection, String[] selectionArgs, String orderBy, String limit);

    /**
     * A null whereClause deletes every row. Returns the number of rows deleted.
     */
    int delete(SQLiteDatabase db, String whereClause, String[] whereArgs);

    void close();
}
