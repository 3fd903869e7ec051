/*
 * Drop-in versions of android.util.Log's v, d, i, w and e calls. Each one first sends the message
 * to Logger at the matching level, so every registered listener can store it. It then writes the
 * message to logcat and returns logcat's result.
 */
package crystal.mobile.wallet.core.log;

import android.util.Log;

import crystal.mobile.wallet.core.log.LogEntry.LogLevel;

public class CrystalLog
{
	public static int v(String tag, String msg)
	{
		Logger.write(tag, msg, LogLevel.VERBOSE);
		return android.util.Log.v(tag, msg);
	}

	public static int v(String tag, String msg, Throwable tr)
	{
		// With a throwable, Logger writes one entry for the message, then further entries for the
		// throwable, each stack frame and each cause.
		Logger.write(tag, msg, LogLevel.VERBOSE, tr);
		return android.util.Log.v(tag, msg, tr);
	}

	public static int d(String tag, String msg)
	{
		Logger.write(tag, msg, LogLevel.DEBUG);
		return android.util.Log.d(tag, msg);
	}

	public static int d(String tag, String msg, Throwable tr)
	{
		Logger.write(tag, msg, LogLevel.DEBUG, tr);
		return android.util.Log.d(tag, msg, tr);
	}

	public static int i(String tag, String msg)
	{
		Logger.write(tag, msg, LogLevel.INFO);
		return android.util.Log.i(tag, msg);
	}

	public static int i(String tag, String msg, Throwable tr)
	{
		Logger.write(tag, msg, LogLevel.INFO, tr);
		return android.util.Log.i(tag, msg, tr);
	}

	public static int w(String tag, String msg)
	{
		Logger.write(tag, msg, LogLevel.WARN);
		return android.util.Log.w(tag, msg);
	}

	public static int w(String tag, String msg, Throwable tr)
	{
		Logger.write(tag, msg, LogLevel.WARN, tr);
		return android.util.Log.w(tag, msg, tr);
	}

	public static int w(String tag, Throwable tr)
	{
		// Logger needs a message here, so an empty one is passed; the throwable's text and trace
		// follow as separate entries.
		Logger.write(tag, "", LogLevel.WARN, tr);
		return android.util.Log.w(tag, tr);
	}

	public static int e(String tag, String msg)
	{
		Logger.write(tag, msg, LogLevel.ERROR);
		return android.util.Log.e(tag, msg);
	}

	public static int e(String tag, String msg, Throwable tr)
	{
		Logger.write(tag, msg, LogLevel.ERROR, tr);
		return android.util.Log.e(tag, msg, tr);
	}
}
