/*
 * Wraps a single TableHelper for a class that owns its database file and forwards each
 * IDatabaseHelper call to it. The constructor builds a DataSetHelper at version 1 whose only
 * listed table is the class, then takes its table helper, which creates the table or adds missing
 * columns.
 */
package crystal.mobile.wallet.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crystal.mobile.wallet.core.db.annotations.Database;

import java.util.List;

/**
 * A database of its own for a class carrying Database: the file is named by the annotation and
 * its only table stores the class.
 */
public class DatabaseHelper<T> implements IDatabaseHelper<T> {
    private final TableHelper<T> table;

    public DatabaseHelper(Context context, Class<T> databaseClass) {
        // The version stays 1, so a stored file never takes the upgrade path; new fields become
        // columns through getTableHelper's createTable on first use in the process.
        DataSetHelper<T> dataSet = new DataSetHelper<T>(context, databaseClass.getAnnotation(Database.class).name(),
                1, new Class<?>[]{databaseClass});
        table = dataSet.getTableHelper(databaseClass);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return table.getWritableDatabase();
    }

    @Override
    public void beginTransaction(SQLiteDatabase db) {
        table.beginTransaction(db);
    }

    @Override
    public void commitTransaction(SQLiteDatabase db) {
        table.commitTransaction(db);
    }

    @Override
    public void endTransaction(SQLiteDatabase db) {
        table.endTransaction(db);
    }

    @Override
    public int insertOrUpdate(SQLiteDatabase db, T obj) {
        return table.insertOrUpdate(db, obj);
    }

    /**
     * Whether a row with the _id of obj is stored.
     */
    public boolean exist(SQLiteDatabase db, T obj) {
        // getID gives null without an IsID field or, on an auto-increment table, for a value of 0
        // or less, so such objects count as absent without a query.
        Long id = table.getID(obj);
        return id != null && table.getItem(db, id) != null;
    }

    @Override
    public T getItem(SQLiteDatabase db, Object id) {
        return table.getItem(db, id);
    }

    @Override
    public T getItem(SQLiteDatabase db, String selection, String[] selectionArgs, String orderBy) {
        return table.getItem(db, selection, selectionArgs, orderBy);
    }

    @Override
    public List<T> getList(String selection, String[] selectionArgs, String orderBy, String limit) {
        return table.getList(selection, selectionArgs, orderBy, limit);
    }

    public int delete(long id) {
        // A null db makes TableHelper open and close its own writable database; an id of 42 is
        // bound as "42".
        return table.delete(null, "_id = ?", new String[]{Long.toString(id)});
    }

    @Override
    public int delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        return table.delete(db, whereClause, whereArgs);
    }

    @Override
    public void close() {
        // Reaches DataSetHelper.close, which does nothing; the shared connection stays open.
        table.close();
    }
}
