package crystal.mobile.wallet.core.log;

import crystal.mobile.wallet.core.log.LogEntry.LogLevel;

import java.util.Date;

/**
 * A log sink registered with Logger, which tells sinks apart by getLogID(). IDs must be unique
 * among registered listeners, and the first one added answers Logger's queries that take no LogID.
 * Entries passed to write are pooled and handed out again after write returns, so implementations
 * must copy any fields they keep.
 */
public interface ILogger
{
	/**
	 * Write the log entry.
	 * @param entry
	 */
	public void write(LogEntry entry);
	/**
	 * Decides whether this log entry should be logged.
	 * @param entry - to be logged
	 * @return if true then log this entry or write method won't be called
	 */
	public boolean canLog(LogEntry entry);
	/**
	 * Remove the logs.
	 */
	public void clear();
	/**
	 * 
	 * @return {@link LogEntry} all the logs
	 */
	public LogEntry[] getLogs();
	/**
	 * 
	 * @param levelToReturn type of {@link LogLevel}
	 * @return {@link LogEntry} of the only perticuler {@link LogLevel}
	 */
	public LogEntry[] getLogs(LogLevel levelToReturn);
	/**
	 * 
	 * @param startDate {@link Date}
	 * @return {@link LogEntry} from startDate to current
	 */
	public LogEntry[] getLogs(Date startDate);
	/**
	 * 
	 * @param startDate from {@link Date}
	 * @param levelToReturn type of {@link LogLevel}
	 * @return {@link LogEntry} of the only perticuler {@link LogLevel} from startDate to current
	 */
	public LogEntry[] getLogs(Date startDate, LogLevel levelToReturn);
	/**
	 * 
	 * @return int as LogID
	 */
	public int getLogID();
	/**
	 * 
	 * @return {@link String} as Log Name
	 */
	public String getLogName();
	/**
	 * 
	 * @param level - type of {@link LogLevel}
	 * @return {@link LogEntry} from the only perticuler {@link LogLevel} and above
	 */
	public LogEntry[] getLogsFromLevel(LogLevel level);
	/**
	 * 
	 * @param startDate from {@link Date}
	 * @param level type of {@link LogLevel}
	 * @return {@link LogEntry} from given date and {@link LogLevel}
	 */
	public LogEntry[] getLogsFromLevel(Date startDate, LogLevel level);

}
