/*
 * Opens the log database file through SQLiteOpenHelper and builds log tables on request. onCreate
 * makes nothing, so a table exists only after createTable runs for its name; the column constants
 * are shared with the logger.
 */
package crystal.mobile.wallet.core.log.impl.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Log.db";
    public static final int VERSION = 1;
    public static final String _ID = "_id";
    public static final String LOG_DATE = "LogDate";
    public static final String TAG = "Tag";
    public static final String MESSAGE = "Message";
    public static final String LEVEL = "Level";

    public SqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * The table name is joined into the SQL text, not bound, and "if not exists" makes repeat
     * calls harmless. The autoincrement _id gives rows a rising order, which the logger uses to
     * trim the oldest first.
     */
    public void createTable(String tableName, SQLiteDatabase db) {
        String sql = "create table if not exists " + tableName + " (";
        sql += _ID + " integer primary key autoincrement";
        sql += ", " + LOG_DATE + " integer ";
        sql += ", " + TAG + " text ";
        sql += ", " + MESSAGE + " text ";
        sql += ", " + LEVEL + " integer ";
        sql += " )";
        db.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Tables are created on demand through createTable
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
    }

}
