package crystal.mobile.wallet.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import crystal.mobile.wallet.core.db.annotations.Database;
import crystal.mobile.wallet.core.db.annotations.DataSet;
import crystal.mobile.wallet.core.db.annotations.Table;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Opens the SQLite file of a data set class D, named by its DataSet annotation, and hands out the
 * helpers of its tables. The tables listed in D's public static TABLES array are created with the
 * file; a table used but not listed is created on first use. Opening a file of an older version
 * adds the missing tables and columns and keeps the rows.
 *
 * <p>One connection per file is shared by the whole process. Each database handed out holds its
 * own reference, so its close() releases only that reference and the connection stays open for
 * the other users. A file deleted from outside is opened anew.
 */
public class DataSetHelper<D> {
    private static final Map<String, Connection> connections = new HashMap<>();

    private final Context context;
    private final String name;
    private final int version;
    private final Class<?>[] tables;

    protected DataSetHelper(Context context, Class<D> dataSet) {
        this(context, dataSet.getAnnotation(DataSet.class).name(), dataSet.getAnnotation(DataSet.class).version(),
                getTables(dataSet));
    }

    DataSetHelper(Context context, String name, int version, Class<?>[] tables) {
        this.context = context.getApplicationContext();
        this.name = name;
        this.version = version;
        this.tables = tables;
    }

    private static Class<?>[] getTables(Class<?> dataSet) {
        try {
            return (Class<?>[]) dataSet.getField("TABLES").get(null);
        } catch (ReflectiveOperationException e) {
            return new Class<?>[0];
        }
    }

    public static <D> DataSetHelper<D> createDataSet(Context context, Class<D> dataSet) {
        return new DataSetHelper<>(context, dataSet);
    }

    public static <D, X> TableHelper<X> getTableHelper(Context context, Class<D> dataSet, Class<X> table) {
        return createDataSet(context, dataSet).getTableHelper(table);
    }

    /**
     * The first call for a table in this process creates it, or adds its missing columns. A class
     * without Table or Database gets a helper whose table is never created.
     */
    public <X> TableHelper<X> getTableHelper(Class<X> table) {
        TableHelper<X> helper = new TableHelper<>(this, table);
        if (!table.isAnnotationPresent(Table.class) && !table.isAnnotationPresent(Database.class)) {
            return helper;
        }
        Connection connection = getConnection();
        if (!connection.created.contains(table)) {
            SQLiteDatabase db = acquire(connection, true);
            try {
                db.beginTransaction();
                helper.createTable(db);
                db.setTransactionSuccessful();
                connection.created.add(table);
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return helper;
    }

    public SQLiteDatabase getReadableDatabase() {
        return acquire(getConnection(), false);
    }

    public SQLiteDatabase getWritableDatabase() {
        return acquire(getConnection(), true);
    }

    /**
     * The connection stays open for the process; each database handed out is released by its own
     * close().
     */
    public void close() {
    }

    private SQLiteDatabase acquire(Connection connection, boolean writable) {
        // SQLiteOpenHelper locks on itself too, so a stale connection cannot be closed between
        // the open and the acquire.
        synchronized (connection) {
            SQLiteDatabase db = writable ? connection.getWritableDatabase() : connection.getReadableDatabase();
            db.acquireReference();
            return db;
        }
    }

    private Connection getConnection() {
        synchronized (connections) {
            File path = context.getDatabasePath(name);
            Connection connection = connections.get(name);
            if (connection != null && (!connection.path.equals(path) || !path.exists())) {
                connection.close();
                connection = null;
            }
            if (connection == null) {
                connection = new Connection(this, path);
                connections.put(name, connection);
            }
            return connection;
        }
    }

    private static class Connection extends SQLiteOpenHelper {
        private final DataSetHelper<?> dataSet;
        private final File path;
        /**
         * Tables already created or brought up to date on this connection.
         */
        private final Set<Class<?>> created = Collections.synchronizedSet(new HashSet<Class<?>>());

        Connection(DataSetHelper<?> dataSet, File path) {
            super(dataSet.context, dataSet.name, null, dataSet.version);
            this.dataSet = dataSet;
            this.path = path;
        }

        private void createTables(SQLiteDatabase db) {
            for (Class<?> table : dataSet.tables) {
                new TableHelper<>(dataSet, table).createTable(db);
                created.add(table);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createTables(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createTables(db);
        }
    }
}
