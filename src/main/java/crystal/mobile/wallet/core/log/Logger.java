/*
 * Static log hub. Each write builds a LogEntry and passes it to every registered ILogger whose
 * canLog accepts it. The getLogs and getLogsFromLevel queries go either to the listener with a
 * given LogID or to the first one registered. Every method except getApplication is synchronized
 * on the class, so calls from different threads run one at a time, and the nested write calls
 * re-enter the same lock.
 */
package crystal.mobile.wallet.core.log;

import crystal.mobile.wallet.core.log.LogEntry.LogLevel;
import crystal.mobile.wallet.core.util.ObjectPool;

import java.util.ArrayList;
import java.util.Date;

public class Logger
{
	/**
	 * Order matters: the queries that take no LogID read the earliest added listener still
	 * present.
	 */
	private static volatile ArrayList<ILogger> Listeners = new ArrayList<ILogger>();
	private static LogEnabledApplication application;
	private static Thread.UncaughtExceptionHandler defaultHandler = null;
	private static ObjectPool<LogEntry> objectPool = new ObjectPool<LogEntry>(LogEntry.class);

	public synchronized static void write(LogEntry entry)
	{
		for( ILogger listener : Listeners )
		{
			if( listener.canLog(entry) )
				listener.write(entry);
		}
	}
	
	public synchronized static void write(String tag, String message, LogLevel level)
	{
		write(new Date(), tag, message, level);
	}
	
	public synchronized static void write(Date date, String tag, String message, LogLevel level)
	{	
	    // The pool may return null, in which case a fresh entry is made.
	    LogEntry entry = objectPool.get();
	    if( entry == null )
	    	entry = new LogEntry();
	    
		entry.set(date, tag, message, level);
		write(entry);
		// The entry goes back to the pool right after the listeners run, so a listener that keeps
		// a reference may see its fields replaced by a later write.
		objectPool.recycle(entry);
	}
	
	public synchronized static void write(String tag, String message, LogLevel level, Throwable throwable)
	{	
	    Date defaultDate = new Date();
		write(defaultDate, tag, message, level);
		
		try
		{
			// The output follows the printStackTrace layout: the throwable's toString, one "at"
			// line per frame, then each cause with its own frames, all stamped with the same date.
			write(defaultDate, tag, throwable.toString(), level);
			StackTraceElement[] trace = throwable.getStackTrace();
			for( StackTraceElement traceElement : trace )
				Logger.write(defaultDate, tag, "at " + traceElement, level);
	
			Throwable ourCause = throwable.getCause();
			while( ourCause != null )
			{
				write(defaultDate, tag, "Caused by: ", level);
				write(defaultDate, tag, " " + ourCause, level);
				StackTraceElement[] causeTrace = ourCause.getStackTrace();
				// Frames that a cause shares with the trace printed before it are collapsed. For
				// example, parent frames [a, b, c, d] and cause frames [x, c, d] give m = 2, so
				// only "at x" is written, followed by " ... 2 more".
				int m = countDuplicates(causeTrace, trace);
				for( int i = 0; i < causeTrace.length - m; i++ )
					write(defaultDate, tag, "at " + causeTrace[i], level);
				if( m > 0 )
					write(defaultDate, tag, " ... " + m + " more", level);
	
				// go down the chain of causes
				ourCause = ourCause.getCause();
				// Each cause is compared with the trace of the throwable it was nested in, not
				// with the top-level trace.
				trace = causeTrace;
			}
		}
		catch( Exception ex )
		{
			// Any failure while expanding the throwable, such as a null throwable, is printed
			// rather than thrown; the message entry is already written by then.
			ex.printStackTrace();
		}
	}

	private synchronized static int countDuplicates(StackTraceElement[] currentTrace, StackTraceElement[] parentTrace)
	{
		// Walks both arrays backwards from their last elements and counts equal pairs until the
		// first mismatch or until either array runs out; an empty array gives 0.
		int parentIndex = parentTrace.length, childIndex = currentTrace.length, duplicates = 0;
		while( --childIndex >= 0 && --parentIndex >= 0 )
		{
			StackTraceElement parentElement = parentTrace[parentIndex];
			StackTraceElement childElement = currentTrace[childIndex];
			if( !parentElement.equals(childElement) )
				break;
			duplicates++;
		}
		return duplicates;
	}

	public synchronized static void addListener(ILogger listener) throws ListenerAlreadyAddedException
	{
		for( ILogger listen : Listeners )
		{
			// Uniqueness goes by LogID only, so two distinct objects with the same LogID cannot
			// both be registered.
			if( listen.getLogID() == listener.getLogID() )
				throw new ListenerAlreadyAddedException("Listener was already with " + listener.getLogID() + " LogID");
		}
		Listeners.add(listener);
	}

	public synchronized static void removeListener(ILogger listener)
	{
		for( int i = 0; i < Listeners.size(); i++ )
		{
			// Removes the first listener with a matching LogID; an unknown LogID leaves the list
			// unchanged.
			if( Listeners.get(i).getLogID() == listener.getLogID() )
			{
				Listeners.remove(i);
				break;
			}
		}
	}

	public synchronized static void clear()
	{
		for( ILogger listener : Listeners )
			listener.clear();
	}

	public synchronized static LogEntry[] getLogs(int LogID) throws ListenerNotFound
	{
		for( ILogger listener : Listeners )
		{
			if( listener.getLogID() == LogID )
				return listener.getLogs();
		}
		// With no listener matching the LogID, this throws instead of returning null.
		throw new ListenerNotFound("Listener with LogID " + LogID + " is not found");
	}
	
	public synchronized static LogEntry[] getLogs() throws ListenerNotFound
	{
		// With no LogID given, the first registered listener answers; an empty list throws
		// instead.
		if( Listeners.size() == 0 )
			throw new ListenerNotFound( "No Listener Added" );
		return Listeners.get( 0 ).getLogs();
	}
	
	public synchronized static LogEntry[] getLogs(int LogID, Date startDate) throws ListenerNotFound
	{
		for( ILogger listener : Listeners )
		{
			if( listener.getLogID() == LogID )
				return listener.getLogs (startDate);
		}
		throw new ListenerNotFound( "Listener with LogID " + LogID + " is not found" );
	}

	public synchronized static LogEntry[] getLogs(Date startDate) throws ListenerNotFound
	{
		if( Listeners.size() == 0 )
			throw new ListenerNotFound( "No Listener Added" );
		return Listeners.get(0).getLogs(startDate);
	}
	
	public synchronized static LogEntry[] getLogs(int LogID, LogLevel levelToReturn) throws ListenerNotFound
	{
		for( ILogger listener : Listeners )
		{
			if( listener.getLogID() == LogID )
				return listener.getLogs(levelToReturn);
		}
		throw new ListenerNotFound( "Listener with LogID " + LogID + " is not found" );
	}
	
	public synchronized static LogEntry[] getLogs(LogLevel levelToReturn) throws ListenerNotFound
	{
		if( Listeners.size() == 0 )
			throw new ListenerNotFound( "No Listener Added" );
		return Listeners.get( 0 ).getLogs( levelToReturn );
	}

	public synchronized static LogEntry[] getLogs(int LogID, Date startDate, LogLevel levelToReturn) throws ListenerNotFound
	{
		for( ILogger listener : Listeners )
		{
			if( listener.getLogID() == LogID )
				return listener.getLogs(startDate, levelToReturn);
		}
		throw new ListenerNotFound( "Listener with LogID " + LogID + " is not found" );
	}

	public synchronized static LogEntry[] getLogs(Date startDate, LogLevel levelToReturn) throws ListenerNotFound
	{
		if( Listeners.size() == 0 )
			throw new ListenerNotFound("No Listener Added");
		return Listeners.get(0).getLogs(startDate, levelToReturn);
	}

	public synchronized static LogEntry[] getLogsFromLevel(int LogID, Date startDate, LogLevel levelToReturn) throws ListenerNotFound
	{
		for( ILogger listener : Listeners )
		{
			if( listener.getLogID() == LogID )
				return listener.getLogsFromLevel(startDate, levelToReturn);
		}
		throw new ListenerNotFound("Listener with LogID " + LogID + " is not found");
	}

	public synchronized static LogEntry[] getLogsFromLevel(Date startDate, LogLevel levelToReturn) throws ListenerNotFound
	{
		if( Listeners.size() == 0 )
			throw new ListenerNotFound("No Listener Added");
		return Listeners.get(0).getLogsFromLevel(startDate, levelToReturn);
	}

	public synchronized static LogEntry[] getLogsFromLevel(int LogID, LogLevel levelToReturn) throws ListenerNotFound
	{
		for( ILogger listener : Listeners )
		{
			if( listener.getLogID() == LogID )
				return listener.getLogsFromLevel(levelToReturn);
		}
		throw new ListenerNotFound("Listener with LogID " + LogID + " is not found");
	}

	public synchronized static LogEntry[] getLogsFromLevel(LogLevel levelToReturn) throws ListenerNotFound
	{
		if( Listeners.size() == 0 )
			throw new ListenerNotFound("No Listener Added");
		return Listeners.get(0).getLogsFromLevel(levelToReturn);
	}

	/**
	 * 
	 * @return {@link ArrayList} of type {@link ILogger}
	 */
	public synchronized static ArrayList<ILogger> getListeners()
	{
		// Returns the live list, not a copy, so changes made through it skip both the LogID check
		// in addListener and the class lock.
		return Listeners;
	}

	public synchronized static void setUncatchExceptions(LogEnabledApplication application)
	{
		Logger.application = application;
		// The handler in place before this call is kept, so the new one can pass the exception on
		// after logging it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable ex)
			{
				// Logging runs first, so the entries are written before the previous handler,
				// which may end the process, receives the exception.
				Logger.write("Uncatch Exception", ex.getMessage() + " was Unhandled", LogLevel.ERROR, ex);
				defaultHandler.uncaughtException(thread, ex);
			}
		});
	}

	/**
	 * 
	 * @return current Application being run as {@link LogEnabledApplication}
	 */
	public static LogEnabledApplication getApplication()
	{
		return application;
	}


}
