/*
 * Logs and calls DateTimeHelper.Init() on every broadcast it receives, ignoring the intent's
 * contents, so the shared date and time formats are rebuilt.
 */
package crystal.mobile.wallet.virtualpunch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;

public class TimeZoneChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		CrystalLog.d(TAG, "Timezone changed DateTimeHelper.Init()");
		DateTimeHelper.Init();//Reset date time formats

	}

    private static final String TAG = TimeZoneChangedReceiver.class.getSimpleName();

}
