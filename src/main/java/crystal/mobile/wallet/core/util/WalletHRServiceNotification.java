/*
 * Builds the ongoing notification for a foreground service, with the caller's text as the title
 * and the channel name as ticker and body text. On API 26 and later it also registers a
 * high-importance channel with a fixed id and binds the builder to it before building.
 */
package crystal.mobile.wallet.core.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import crystal.mobile.wallet.core.R;

public class WalletHRServiceNotification {
    public static int FOREGROUND_SERVICE = 103;
    public static String CHANNEL_ID_FOR_SERVICE = "10495856";
    public static String CHANNEL_NAME = "Service High Priority";
    public static Notification getNotification(Context context, String text) {
        Notification notification = null;
        // The empty channel id is replaced below on API 26 and later, and older versions ignore
        // channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"");
        builder.setContentTitle(text)
                .setTicker(CHANNEL_NAME)
                .setContentText(CHANNEL_NAME)
                .setSmallIcon(R.mipmap.twotone_label_important_black_48dp)
                .setOngoing(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 26 버전 이상
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel Settings
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_FOR_SERVICE, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            builder.setChannelId(CHANNEL_ID_FOR_SERVICE);
            // Registering again with an existing id adds no second channel, so each call can
            // safely repeat this.
            notificationManager.createNotificationChannel(channel);
        }
        notification = builder.build();
        return notification;
    }
}
