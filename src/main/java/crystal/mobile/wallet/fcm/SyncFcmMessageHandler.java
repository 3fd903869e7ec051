/*
 * Handles a message by asking the subclass for the sync tasks matching the type. It starts them on
 * a ManualSync whose completion and failure callbacks do nothing.
 */
package crystal.mobile.wallet.fcm;

import android.content.Context;
import android.os.Bundle;

import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;

import java.util.List;

public abstract class SyncFcmMessageHandler extends FcmMessageHandler
{
	private Context context;

	public SyncFcmMessageHandler(Context context) {
		super(context);
		this.context = context;
	}

	public abstract List<SyncTask> getSyncTasks(String type, ManualSync manualSync);

	@Override
	public void processFcm(String type, Bundle bundle, Object parsedObject) {

		ManualSync manualSync = new ManualSync(this) {

			@Override
			protected void syncFailed() {

			}

			@Override
			protected void syncCompleted() {

			}
		};

		// The subclass gets the same ManualSync that then runs the returned list.
		List<SyncTask> syncs = getSyncTasks(type, manualSync);
		manualSync.start(syncs);
	}

}
