/*
 * Turns a broadcast carrying ID and TITLE extras into a punch reminder notification titled with
 * the virtual_punch string.
 */
package crystal.mobile.wallet.virtualpunch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.notification.NotificationHelper;

public class VirtualPunchNotifyReceiver extends BroadcastReceiver {

    public VirtualPunchNotifyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing ID extra falls back to 0 as the notification id.
        int id = intent.getIntExtra("ID", 0);
        String title = intent.getStringExtra("TITLE");
        // A null or empty TITLE posts nothing; otherwise the message is time_to_punch followed
        // directly by the title, with the fixed action string passed along.
        if(!StringUtil.isNullOrEmpty(title)) {
            NotificationHelper.showNotification(context, id, context.getString(R.string.virtual_punch), "crystal.mobile.wallet.action.WIFI_IN_OUT_PUNCH", title, context.getString(R.string.time_to_punch) + title, title);
        }
    }
}
