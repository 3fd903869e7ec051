/*
 * Application base class that, at startup, installs MultiDex, registers a SQLite-backed log
 * listener with Logger and routes uncaught exceptions through Logger. It can also start a spare
 * thread that runs its own Looper.
 */
package crystal.mobile.wallet.core.log;

import android.app.Application;
import android.os.Looper;

import androidx.multidex.MultiDex;

import crystal.mobile.wallet.core.log.impl.sqlite.SqliteLogger;

public class LogEnabledApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		MultiDex.install(this);

		try
		{
			SqliteLogger sqlLogger = new SqliteLogger(this, "General");
			sqlLogger.moveTagToTable("WalletHRServiceClient", "Web");
			sqlLogger.moveTagToTable("Sync", "Web");
			sqlLogger.moveTagToTable("HttpPost", "Web");
			sqlLogger.moveTagToTable("Web", "Web");
			// This throws if a listener with the same LogID is already registered; the exception
			// is only printed.
			Logger.addListener(sqlLogger);
		}
		catch( ListenerAlreadyAddedException e )
		{
			e.printStackTrace();
		}
		// Runs after the listener is added, so uncaught exceptions reach the SQLite log.
		Logger.setUncatchExceptions(this);
	}
	
	public void initAlternateMainLooper()
	{
		AlternateMainLooper t = new AlternateMainLooper();
		t.start();
	}

	/**
	 * Runs a second looper on its own thread
	 */
	public class AlternateMainLooper extends Thread
	{
		@Override
		public void run()
		{
			Thread.currentThread().setName("Alternate Main Looper");

			try
			{
				// prepare attaches a new Looper to this thread, and loop then blocks here while
				// processing its messages.
				Looper.prepare();
				Looper.loop();
			}
			catch( Exception e )
			{
			}
		}
	}


}
