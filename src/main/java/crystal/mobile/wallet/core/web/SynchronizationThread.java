/*
 * Runs one background thread with its own Looper so runnables can be queued and executed in order
 * off the main thread. connect starts the thread on first use and blocks, checking once a second,
 * until the thread has created its Handler. submit posts work to that Handler, and runOnUIThread
 * posts to the main looper.
 */
package crystal.mobile.wallet.core.web;

import android.os.Handler;
import android.os.Looper;

import crystal.mobile.wallet.core.log.CrystalLog;

public class SynchronizationThread extends Thread {

	private static SynchronizationThread thread;
	private Handler handler;
	private static Handler UIHandler = new Handler(Looper.getMainLooper());
	private static final String TAG = "SyncThread";
	
	private SynchronizationThread() {
	}
	
	@Override
	public void run() {
		setName(TAG);
		Looper.prepare();
		
		handler = new Handler();
		// If a posted runnable throws, the exception is logged and the loop restarts, so the
		// thread keeps serving later work.
		while(true) {
			try {
				Looper.loop();
			} catch (Exception e) {
				CrystalLog.e(TAG, "Looper crashed", e);
			}			
		}
	}
	
	public static SynchronizationThread connect() {
		if(thread == null) {
			thread = new SynchronizationThread();
			thread.start();
			// Wait until the thread has created its handler
			while(true) {
				if(thread.isAlive()) {
					if(thread.handler != null) {
						break;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					
				}
			}
		}
		return thread;
	}
	
	/**
	 * Uses the static thread, so connect must have been called first; it waits the same way until
	 * the Handler exists before posting.
	 */
	public void submit(Runnable runner) {
		while(true) {
			if(thread.isAlive()) {
				if(thread.handler != null) {
					break;
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}
		}
		handler.post(runner);
	}

	/**
	 * Posts the runnable to the main (UI) thread.
	 */
	public static void runOnUIThread(Runnable runner) {
		UIHandler.post(runner);
	}
	
	public static boolean isCurrentThread() {
		return Thread.currentThread() instanceof SynchronizationThread;
	}
}
