package crystal.mobile.wallet.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.Database;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stores the objects of one class in one table. Every instance field of the class itself is a
 * column unless it is static, transient, NonDatabaseField or of a type that cannot be stored; its
 * name is the FieldName, else the field name. The IsID field is the _id key column. Dates are
 * stored as epoch milliseconds, booleans as 0/1 and UUIDs as text. A null db opens and closes a
 * database of its own for the call.
 */
public class TableHelper<T> implements IDatabaseHelper<T> {
    private static final String ID = "_id";

    private static final Map<Class<?>, List<Column>> columnCache = new HashMap<>();

    private final DataSetHelper<?> dataSet;
    private final Class<T> tableClass;
    private final String tableName;
    private final boolean autoIncrementID;
    private final List<Column> columns;
    private Column idColumn;
    private Column subIdColumn;
    private Constructor<T> constructor;

    TableHelper(DataSetHelper<?> dataSet, Class<T> tableClass) {
        this.dataSet = dataSet;
        this.tableClass = tableClass;
        Table table = tableClass.getAnnotation(Table.class);
        Database database = tableClass.getAnnotation(Database.class);
        tableName = table != null ? table.name() : tableClass.getSimpleName();
        autoIncrementID = table != null ? table.autoIncrementID() : database != null && database.autoIncrementID();
        columns = getColumns(tableClass, autoIncrementID);
        for (Column column : columns) {
            if (column.name.equals(ID)) idColumn = column;
            if (column.field.isAnnotationPresent(IsSubID.class)) subIdColumn = column;
        }
    }

    // region Columns
    private static class Column {
        final Field field;
        final String name;
        final String type;
        /**
         * Without SerializedName the server never fills the field, so a null here is not a value.
         */
        final boolean localOnly;

        Column(Field field, String name, String type) {
            this.field = field;
            this.name = name;
            this.type = type;
            this.localOnly = !field.isAnnotationPresent(SerializedName.class);
        }
    }

    /**
     * The IsID field goes to _id; on a table keyed by the object's own value, a FieldName other
     * than _id also keeps a copy, so queries on either name work.
     */
    private static List<Column> getColumns(Class<?> cls, boolean autoIncrementID) {
        synchronized (columnCache) {
            List<Column> columns = columnCache.get(cls);
            if (columns != null) return columns;
            columns = new ArrayList<>();
            Set<String> names = new HashSet<>();
            names.add(ID);
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                String type = getSqlType(field.getType());
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(NonDatabaseField.class) || type == null) {
                    continue;
                }
                field.setAccessible(true);
                FieldName fieldName = field.getAnnotation(FieldName.class);
                String name = fieldName != null ? fieldName.value() : field.getName();
                if (field.isAnnotationPresent(IsID.class)) {
                    columns.add(0, new Column(field, ID, type));
                    if (autoIncrementID || fieldName == null) continue;
                }
                if (names.add(name.toLowerCase(Locale.US))) {
                    columns.add(new Column(field, name, type));
                }
            }
            columnCache.put(cls, columns);
            return columns;
        }
    }

    private static String getSqlType(Class<?> type) {
        if (type == String.class || type == UUID.class) return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == Date.class) return "INTEGER";
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "REAL";
        if (type == byte[].class) return "BLOB";
        return null;
    }

    /**
     * Creates the table when it is missing and adds the columns a stored table lacks, keeping its
     * rows.
     */
    void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " (" + ID
                + " INTEGER PRIMARY KEY" + (autoIncrementID ? " AUTOINCREMENT" : ""));
        for (Column column : columns) {
            if (column != idColumn) sql.append(", \"").append(column.name).append("\" ").append(column.type);
        }
        db.execSQL(sql.append(")").toString());

        Set<String> stored = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            while (cursor.moveToNext()) {
                stored.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        for (Column column : columns) {
            if (!stored.contains(column.name.toLowerCase(Locale.US))) {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN \"" + column.name + "\" " + column.type);
            }
        }
    }
    // endregion

    // region Values
    private static Object get(Column column, Object obj) {
        try {
            return column.field.get(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object toSql(Object value) {
        if (value instanceof Date) return ((Date) value).getTime();
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        if (value instanceof UUID) return value.toString();
        return value;
    }

    private static void put(ContentValues values, String name, Object value) {
        value = toSql(value);
        if (value == null) values.putNull(name);
        else if (value instanceof Integer) values.put(name, (Integer) value);
        else if (value instanceof Long) values.put(name, (Long) value);
        else if (value instanceof Double) values.put(name, (Double) value);
        else if (value instanceof Float) values.put(name, (Float) value);
        else if (value instanceof byte[]) values.put(name, (byte[]) value);
        else values.put(name, value.toString());
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) return cursor.getString(index);
        if (type == UUID.class) return UUID.fromString(cursor.getString(index));
        if (type == Date.class) return new Date(cursor.getLong(index));
        if (type == boolean.class || type == Boolean.class) return cursor.getLong(index) != 0;
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        return cursor.getBlob(index);
    }

    /**
     * skipLocalNulls leaves out the null local-only fields, so the stored values stay.
     */
    private ContentValues getValues(T obj, boolean withId, boolean skipLocalNulls) {
        ContentValues values = new ContentValues();
        for (Column column : columns) {
            Object value = get(column, obj);
            if ((column == idColumn && !withId) || (value == null && skipLocalNulls && column.localOnly)) continue;
            put(values, column.name, value);
        }
        return values;
    }

    /**
     * The _id of obj, or null when it has none: null, or not above 0 on an auto-increment table.
     */
    Long getID(T obj) {
        Object value = idColumn == null ? null : get(idColumn, obj);
        if (value == null || (autoIncrementID && ((Number) value).longValue() <= 0)) return null;
        return ((Number) value).longValue();
    }

    private void setID(T obj, long id) {
        if (idColumn == null) return;
        Class<?> type = idColumn.field.getType();
        try {
            idColumn.field.set(obj, type == long.class || type == Long.class ? (Object) id : (Object) (int) id);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds an object from the cursor's current row. Columns the row lacks are left as the
     * constructor set them; a NULL leaves a primitive field unchanged.
     */
    public T createObject(Cursor cursor) {
        try {
            if (constructor == null) {
                constructor = tableClass.getDeclaredConstructor();
                constructor.setAccessible(true);
            }
            T obj = constructor.newInstance();
            for (Column column : columns) {
                int index = cursor.getColumnIndex(column.name);
                Class<?> type = column.field.getType();
                if (index < 0 || (cursor.isNull(index) && type.isPrimitive())) continue;
                column.field.set(obj, cursor.isNull(index) ? null : read(cursor, index, type));
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private List<T> toList(Cursor cursor) {
        List<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(createObject(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
    // endregion

    // region Database
    public SQLiteDatabase getReadableDatabase() {
        return dataSet.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return dataSet.getWritableDatabase();
    }

    @Override
    public void beginTransaction(SQLiteDatabase db) {
        db.beginTransaction();
    }

    @Override
    public void commitTransaction(SQLiteDatabase db) {
        db.setTransactionSuccessful();
    }

    /**
     * Commits when commitTransaction was called, else rolls back. Does nothing outside a
     * transaction.
     */
    @Override
    public void endTransaction(SQLiteDatabase db) {
        if (db.inTransaction()) db.endTransaction();
    }

    @Override
    public void close() {
        dataSet.close();
    }
    // endregion

    // region Queries
    @Override
    public List<T> getList(String selection, String[] selectionArgs, String orderBy, String limit) {
        return getList(null, selection, selectionArgs, orderBy, limit);
    }

    public List<T> getList(SQLiteDatabase db, String selection, String[] selectionArgs, String orderBy, String limit) {
        SQLiteDatabase database = db != null ? db : getReadableDatabase();
        try {
            return toList(database.query(tableName, null, selection, selectionArgs, null, null, orderBy, limit));
        } finally {
            if (db == null) database.close();
        }
    }

    /**
     * SELECT DISTINCT of the given columns; the objects have only those columns filled.
     */
    public List<T> getDistinctList(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs,
                                   String groupBy, String having, String orderBy, String limit) {
        SQLiteDatabase database = db != null ? db : getReadableDatabase();
        try {
            return toList(database.query(true, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
        } finally {
            if (db == null) database.close();
        }
    }

    public List<T> rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
        SQLiteDatabase database = db != null ? db : getReadableDatabase();
        try {
            return toList(database.rawQuery(sql, selectionArgs));
        } finally {
            if (db == null) database.close();
        }
    }

    @Override
    public T getItem(SQLiteDatabase db, String selection, String[] selectionArgs, String orderBy) {
        List<T> list = getList(db, selection, selectionArgs, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public T getItem(SQLiteDatabase db, Object id) {
        return getItem(db, ID + " = ?", new String[]{String.valueOf(id)}, null);
    }

    private Long findID(SQLiteDatabase db, String selection, String arg) {
        Cursor cursor = db.query(tableName, new String[]{ID}, selection, new String[]{arg}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }
    // endregion

    // region Changes
    /**
     * Inserts obj and writes the new row id into its IsID field. An auto-increment table assigns
     * the id unless obj already has one above 0. Throws when the row cannot be stored.
     */
    public long insert(SQLiteDatabase db, T obj) {
        return insert(db, obj, getID(obj) != null);
    }

    private long insert(SQLiteDatabase db, T obj, boolean withId) {
        SQLiteDatabase database = db != null ? db : getWritableDatabase();
        try {
            long id = database.insertOrThrow(tableName, null, getValues(obj, withId, false));
            setID(obj, id);
            return id;
        } finally {
            if (db == null) database.close();
        }
    }

    /**
     * Writes every column of obj into the row with its _id, or, when it has none, into the row
     * with its IsSubID value. _id itself is never written. Returns the number of rows changed.
     */
    public int update(SQLiteDatabase db, T obj) {
        Long id = getID(obj);
        Object subId = subIdColumn == null ? null : get(subIdColumn, obj);
        if (id == null && subId == null) return 0;
        SQLiteDatabase database = db != null ? db : getWritableDatabase();
        try {
            return database.update(tableName, getValues(obj, false, false),
                    id != null ? ID + " = ?" : subIdColumn.name + " = ?",
                    new String[]{String.valueOf(id != null ? id : toSql(subId))});
        } finally {
            if (db == null) database.close();
        }
    }

    /**
     * Finds the stored row by the IsSubID value, or by _id when the object has no sub-ID value.
     * A found row is updated, keeping its stored local-only values where obj holds null, and its
     * _id is written into obj; else obj is inserted. Returns the row's _id.
     */
    @Override
    public int insertOrUpdate(SQLiteDatabase db, T obj) {
        SQLiteDatabase database = db != null ? db : getWritableDatabase();
        try {
            Object subId = subIdColumn == null ? null : get(subIdColumn, obj);
            Long id = getID(obj);
            Long stored = null;
            if (subId != null) {
                stored = findID(database, subIdColumn.name + " = ?", String.valueOf(toSql(subId)));
            } else if (id != null) {
                stored = findID(database, ID + " = ?", id.toString());
            }
            if (stored == null) {
                // A new server row gets a new local _id.
                return (int) insert(database, obj, subId == null && id != null);
            }
            database.update(tableName, getValues(obj, false, true), ID + " = ?", new String[]{stored.toString()});
            setID(obj, stored);
            return stored.intValue();
        } finally {
            if (db == null) database.close();
        }
    }

    @Override
    public int delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        SQLiteDatabase database = db != null ? db : getWritableDatabase();
        try {
            return database.delete(tableName, whereClause, whereArgs);
        } finally {
            if (db == null) database.close();
        }
    }
    // endregion
}
