package crystal.mobile.wallet.core.log;

import java.util.Date;

/**
 * One log line. Logger pools and reuses entries through set(), so a listener must copy what it
 * keeps.
 */
public class LogEntry
{
	private Date logDate;
	private String tag;
	private String text;
	private LogLevel level;

	public LogEntry()
	{
	}

	public LogEntry(Date logDate, String tag, String text, LogLevel level)
	{
		set(logDate, tag, text, level);
	}

	/**
	 * A null tag is stored as "", because listeners lower-case it to pick their table.
	 */
	public void set(Date logDate, String tag, String text, LogLevel level)
	{
		this.logDate = logDate;
		this.tag = tag == null ? "" : tag;
		this.text = text;
		this.level = level;
	}

	public Date getLogDate()
	{
		return logDate;
	}

	public String getTag()
	{
		return tag;
	}

	public String getText()
	{
		return text;
	}

	public LogLevel getLevel()
	{
		return level;
	}

	/**
	 * IDs follow android.util.Log's priorities, so they rise with severity and "Level >= ?"
	 * selects a level and everything above it.
	 */
	public enum LogLevel
	{
		VERBOSE(android.util.Log.VERBOSE),
		DEBUG(android.util.Log.DEBUG),
		INFO(android.util.Log.INFO),
		WARN(android.util.Log.WARN),
		ERROR(android.util.Log.ERROR);

		private final int id;

		LogLevel(int id)
		{
			this.id = id;
		}

		public int getID()
		{
			return id;
		}

		/**
		 * An ID no level has, e.g. from an older log table, reads as VERBOSE.
		 */
		public static LogLevel getLevel(int id)
		{
			for (LogLevel level : values())
			{
				if (level.id == id)
					return level;
			}
			return VERBOSE;
		}
	}
}
