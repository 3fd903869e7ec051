/*
 * Stores log entries in SQLite tables and reads them back as LogEntry arrays. All instances share
 * one static helper, one writable database and one tag-to-table map, created lazily by init; each
 * database method calls init first, so a closed database is reopened. The constructor makes the
 * instance's own table. write sends an entry to a table picked by its tag and trims the oldest
 * rows against bufferSize, while clear and the queries use only the instance's own table.
 */
package crystal.mobile.wallet.core.log.impl.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import crystal.mobile.wallet.core.log.ILogger;
import crystal.mobile.wallet.core.log.LogEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class SqliteLogger implements ILogger {

	/**
	 * Set only by the first constructor call; later contexts are ignored, and the shared helper is
	 * built from this one.
	 */
	public static Context context;
	private int bufferSize = DEFAULT_BUFFER_SIZE;
	private String LogName;
	private static final int DEFAULT_BUFFER_SIZE = 10000;
	private int LogID;
	private static volatile Map<String, String> logs; // The logs map is the specific log tag/name to table mapping
	private static volatile SQLiteDatabase database; // The database is generic, single instance for the entire log system
	private static volatile SqliteHelper helper;

	public static final String SQLITE_SEQUENCE = "SQLITE_SEQUENCE";

	public SqliteLogger(Context context, String LogName, int bufferSize)
	{
		// Random per instance rather than assigned; returned by getLogID.
		LogID = (new Random()).nextInt();
		
		this.LogName = LogName;
		this.bufferSize = bufferSize;
		
		if(SqliteLogger.context==null)
			SqliteLogger.context = context;
		
		init();
		// init must run first because createTable needs the shared helper and database.
		helper.createTable(LogName, database);
	}

	public SqliteLogger(Context context, String logName) {
		this(context, logName, DEFAULT_BUFFER_SIZE);
	}

	public void moveTagToTable(String tag, String tableName)
	{
		// The first table given for a tag wins: a later call with the same tag keeps the old
		// mapping but still creates the new table. Keys are lowercased and the map also ignores
		// case, so "Net" and "NET" share one entry.
		if (!logs.containsKey(tag.toLowerCase()))
			logs.put(tag.toLowerCase(), tableName);
		
		helper.createTable(tableName, database);
	}

	private void init() {
		if (logs == null) {
			// This map should be case insensitive
			logs = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		}
		if (helper == null) {
			helper = new SqliteHelper(context);
		}

		if (database == null) {
			database = helper.getWritableDatabase();
		}

		// A database that was closed is replaced by a fresh writable handle rather than used.
		if (!database.isOpen()) {
			database = helper.getWritableDatabase();
		}
	}

	@Override
	public synchronized void write(LogEntry entry) {
		init();

		String tableName = LogName;
		// A tag without a mapping falls back to this instance's own table.
		if (logs.containsKey(entry.getTag().toLowerCase())) {
			tableName = logs.get(entry.getTag().toLowerCase());
		}

		// remove the oldest entries if the total table entries would go above the
		// maximum allowed number.
		long removeCount = (DatabaseUtils.queryNumEntries(database, tableName) - bufferSize);
		// Example: bufferSize 10000 and 10003 rows give removeCount 3, so the three rows with the
		// lowest _id, the oldest inserts, are deleted before the new row goes in. At or below
		// bufferSize, nothing is deleted.
		if (removeCount > 0) {
			String sql = "DELETE FROM " + tableName + " WHERE " + SqliteHelper._ID + " IN (SELECT " + SqliteHelper._ID + " FROM " + tableName + " ORDER BY " + SqliteHelper._ID + " LIMIT " + removeCount + ")";
			// Actually clean the database up
			database.execSQL(sql);
		}

		// Insert the new database row
		ContentValues vals = new ContentValues();
		// The date is stored as epoch milliseconds, so queries can compare it as an integer.
		vals.put(SqliteHelper.LOG_DATE, entry.getLogDate().getTime());
		vals.put(SqliteHelper.TAG, entry.getTag());
		vals.put(SqliteHelper.MESSAGE, entry.getText());
		// The level is stored by its numeric ID, which getLogsFromCursor maps back with
		// LogLevel.getLevel.
		vals.put(SqliteHelper.LEVEL, entry.getLevel().getID());
		database.insert(tableName, null, vals);
	}

	@Override
	public void clear() {
		init();
		database.delete(LogName,null,null);
		// Removing this table's SQLITE_SEQUENCE row resets its autoincrement counter, so _id
		// starts over after clearing.
		database.delete(SQLITE_SEQUENCE, "NAME = ?", new String[] { LogName });		
	}

	@Override
	public boolean canLog(LogEntry logEntry) {
		return true;
	}

	@Override
	public LogEntry[] getLogs() {
		// Matches every level whose ID is at least that of VERBOSE, with no date limit.
		return  getLogsFromLevel(null, LogEntry.LogLevel.VERBOSE);
	}

	@Override
	public int getLogID() {
		return LogID;
	}

	@Override
	public String getLogName() {
		return LogName;
	}

	@Override
	public LogEntry[] getLogs(LogEntry.LogLevel level) {
		// Unlike getLogsFromLevel, this path matches one level exactly.
		return getLogs(null, level);
	}

	@Override
	public LogEntry[] getLogs(Date since) {
		return getLogsFromLevel(since, LogEntry.LogLevel.VERBOSE);
	}

	@Override
	public LogEntry[] getLogsFromLevel(LogEntry.LogLevel level) {
		return getLogsFromLevel(null, level);
	}

	@Override
	public LogEntry[] getLogs(Date since, LogEntry.LogLevel level) {
		init();

		ArrayList<String> args = new ArrayList<String>();
		// Example: with since set, the clause becomes "LogDate >= ? AND Level = ?" with args
		// [millis, level ID]; without since, only "Level = ?" remains.
		String where = "";
		if (since != null) {
			where += SqliteHelper.LOG_DATE + " >= ?";
			args.add(Long.toString(since.getTime()));
		}
		if (where.length() > 0) {
			where += " AND ";
		}
		where += SqliteHelper.LEVEL + " = ?";
		args.add(Integer.toString(level.getID()));

		// Only this instance's table is read, so entries sent elsewhere by moveTagToTable are not
		// returned. Rows come back in ascending LogDate order.
		Cursor c = database.query(LogName, null, where, args.toArray(new String[args.size()]), null, null, SqliteHelper.LOG_DATE);
		try {
			return getLogsFromCursor(c);
		}
		finally {
			// Closed in finally, so the cursor is released even if reading a row throws.
			c.close();
		}
	}

	@Override
	public LogEntry[] getLogsFromLevel(Date since, LogEntry.LogLevel level) {
		init();

		ArrayList<String> args = new ArrayList<String>();
		String where = "";
		if (since != null) {
			where += SqliteHelper.LOG_DATE + " >= ?";
			args.add(Long.toString(since.getTime()));
		}
		if (where.length() > 0) {
			where += " AND ";
		}
		where += SqliteHelper.LEVEL + " >= ?";
		// Same as getLogs(Date, LogLevel), except "Level >= ?" selects the given level and every
		// level with a higher ID.
		args.add(Integer.toString(level.getID()));

		Cursor c = database.query(LogName, null, where, args.toArray(new String[args.size()]), null, null, SqliteHelper.LOG_DATE);
		try {
			return getLogsFromCursor(c);
		}
		finally {
			c.close();
		}
	}

	private LogEntry[] getLogsFromCursor(Cursor c) {
		// An empty result yields a zero-length array, never null.
		if (c.getCount() == 0) {
			return new LogEntry[0];
		}
		LogEntry[] ret = new LogEntry[c.getCount()];
		int i = 0;
		// A new cursor sits before its first row, so moveToNext visits each row once and fills the
		// array in query order.
		while (c.moveToNext()) {
			// date
			Date logDate = new Date(c.getLong(c.getColumnIndex(SqliteHelper.LOG_DATE)));
			// tag
			String tag = c.getString(c.getColumnIndex(SqliteHelper.TAG));
			// text
			String text = c.getString(c.getColumnIndex(SqliteHelper.MESSAGE));
			// level
			LogEntry.LogLevel level = LogEntry.LogLevel.getLevel(c.getInt(c.getColumnIndex(SqliteHelper.LEVEL)));

			ret[i++] = new LogEntry(logDate, tag, text, level);
		}
		return ret;
	}
}
