/*
 * Builds and posts system notifications and schedules alarms that later trigger them. Each show
 * method sets title, text, ticker, sound and big-text style, then wraps an Intent whose action is
 * the targetActivity string in a PendingIntent; on Android O and later it creates the shared
 * channel before posting. Approve/reject and poll notifications add buttons and post under
 * requestTypeCode plus the record id, while plain and geo notifications post under the bare id,
 * and cancelNotification must be given the same sum. createAlarmForNotification sends a broadcast
 * to NotificationBroadcaster at a given time.
 */
package crystal.mobile.wallet.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.eip.service.NotificationBroadcaster;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;

public class NotificationHelper {
    /**
     * These are type offsets added to a record id to form the posted notification id, so records
     * of different types with the same id get separate notifications. For example, LEAVE_REQUEST
     * with record 42 posts as 100042 and PERMISSION with 42 posts as 200042. The 100000 spacing
     * keeps types apart only while record ids stay below 100000.
     */
    public static final int LEAVE_REQUEST = 100000;
    public static final int PERMISSION = 200000;
    public static final int HOURLY_ONDUTY = 300000;
    public static final int DATEWISE_ONDUTY = 400000;
    public static final int REGULARIZATION = 500000;
    public static final int SUB_GEOPUNCH_APPROVAL = 600000;
    public static final int SUB_REGULARIZATION_APPROVAL = 700000;
    public static final int SUB_EXCESSTIME_APPROVAL = 800000;
    public static final int EIP_BIRTHDAY = 900000;
    public static final int EIP_SERVICE_ANNIVERSARY = 1000000;
    public static final int EIP_WEDDING_ANNIVERSARY = 1100000;
    /**
     * This channel id is shared by every notification posted here; CHANNEL_NAME is the name the
     * user sees for it in system settings.
     */
    public static final String OLMS_EIP_NOTIFICATION_CHANNEL = "1434393";
    /**
     * These are poll kinds, and nothing in this class reads them.
     */
    public static final int POLL_YES_NO = 100001;
    public static final int POLL_AGREE_DISAGREE = 100002;
    private static final String CHANNEL_NAME = "Low Priority";

    /**
     * Posts a plain notification under the bare notificationId, so posting again with the same id
     * replaces it. To remove it, cancelNotification needs requestTypeCode 0.
     */
    public static void showNotification(Context context, int notificationId, String type, String targetActivity, String notificationTitle, String notificationMessage, String tickerText) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setContentTitle(notificationTitle);
        mBuilder.setContentText(notificationMessage);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setTicker(tickerText);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // The action is the targetActivity string, so the activity must declare an intent filter
        // for it. The data URI wallet:type#id makes intents for different records unequal, which
        // keeps their PendingIntents from being merged.
        Intent pendingNotificationIntent = new Intent(targetActivity);
        pendingNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingNotificationIntent.putExtra("Id", notificationId);
        pendingNotificationIntent.setData(Uri.fromParts("wallet", type, Integer.toString(notificationId)));

        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage));
        // The time-based request code rarely matches an earlier PendingIntent. When it does,
        // FLAG_UPDATE_CURRENT keeps that PendingIntent and replaces its extras with these.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, randomInt(), pendingNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O. Creating a channel that already exists does not
        // reset the user's settings for it, so repeating this on every post leaves those settings
        // as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(OLMS_EIP_NOTIFICATION_CHANNEL, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mBuilder.setChannelId(OLMS_EIP_NOTIFICATION_CHANNEL);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }

        mNotifyMgr.notify(notificationId, mBuilder.build());
    }

    /**
     * Returns the current time in milliseconds modulo 100000007, a value from 0 to 100000006 that
     * fits in an int. For example, ms 100000010 gives 3. Two calls in the same millisecond return
     * the same value.
     */
    private static int randomInt() {
        long ms = System.currentTimeMillis();
        return (int) (ms % 100000007);
    }

    /**
     * Posts a notification whose body opens targetActivity and which carries two buttons: Approve
     * or Forward, depending on isForward, and Reject. Each button sends an Action extra holding a
     * RequestStatusEnum key, and the notification posts under requestTypeCode plus notificationId.
     */
    public static void showApproveRejectNotification(Context context, int notificationId, String type, int requestTypeCode, String targetActivity, String notificationTitle, String notificationMessage, String tickerText,boolean isForward) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setContentTitle(notificationTitle);
        mBuilder.setContentText(notificationMessage);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setTicker(tickerText);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        //Details activity
        Intent pendingNotificationIntent = new Intent(targetActivity);
        // setFlags replaces any flags already set. CLEAR_TASK together with NEW_TASK clears the
        // task the activity starts in before launching it.
        pendingNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pendingNotificationIntent.putExtra("Id", notificationId);
        pendingNotificationIntent.setData(Uri.fromParts("wallet", type, Integer.toString(notificationId)));

        // The body intent gets a time-based request code, so it rarely equals an earlier one;
        // FLAG_CANCEL_CURRENT cancels one that does before making a new one.
        PendingIntent detailsPendingIntent = PendingIntent.getActivity(context, randomInt(), pendingNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(detailsPendingIntent);


        //Approve Intent
        Intent approveIntent = new Intent(targetActivity);
        approveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        approveIntent.putExtra("Id", notificationId);
        // The /action/approve/ suffix in the data makes this intent differ from the body and
        // reject intents. That difference is what keeps the three PendingIntents apart, even
        // though both buttons use request code 0.
        approveIntent.setData(Uri.fromParts("wallet", type + "/action/approve/", Integer.toString(notificationId)));

        // With isForward the button reads Forward and carries the FORWARDED key, but the data URI
        // still holds /action/approve/. The target must therefore tell the two apart by the Action
        // extra.
        if(!isForward) {
            approveIntent.putExtra("Action", RequestStatusEnum.APPROVED.getKey());
            // Request code 0 and the same data mean a new notification for the same type and id
            // cancels the earlier button PendingIntent. The buttons on an older notification for
            // that record then stop working.
            PendingIntent approvePendingIntent = PendingIntent.getActivity(context, 0, approveIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.addAction(0, "Approve", approvePendingIntent);
        }else{
            approveIntent.putExtra("Action", RequestStatusEnum.FORWARDED.getKey());
            PendingIntent approvePendingIntent = PendingIntent.getActivity(context, 0, approveIntent,PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.addAction(0, "Forward", approvePendingIntent);
        }

        //Reject Intent
        Intent rejectIntent = new Intent(targetActivity);
        rejectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        rejectIntent.putExtra("Id", notificationId);
        rejectIntent.setData(Uri.fromParts("wallet", type + "/action/reject/", Integer.toString(notificationId)));
        rejectIntent.putExtra("Action", RequestStatusEnum.REJECTED.getKey());

        PendingIntent rejectPendingIntent = PendingIntent.getActivity(context, 0, rejectIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.addAction(0, "Reject", rejectPendingIntent);

        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage));
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(OLMS_EIP_NOTIFICATION_CHANNEL, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mBuilder.setChannelId(OLMS_EIP_NOTIFICATION_CHANNEL);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }

        // This uses the same sum that cancelNotification expects. For example, requestTypeCode
        // 700000 with id 15 posts, and later cancels, as 700015.
        mNotifyMgr.notify(requestTypeCode + notificationId, mBuilder.build());
    }

    /**
     * Schedules a broadcast to NotificationBroadcaster. The record id is the request code and the
     * data URI carries type and id, so each record of each type has its own alarm; scheduling the
     * same record again replaces its alarm.
     */
    public static void createAlarmForNotification(Context context, int notificationId, String type, long millisTime) {
        Log.e("EIPNotification", "NotificationHelper.createAlarmForNotification");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent broadCastIntent = new Intent(context, NotificationBroadcaster.class);
        broadCastIntent.putExtra("noti_record_Id", notificationId);
        broadCastIntent.putExtra("type_as_in_olmsactivity", type);
        broadCastIntent.setData(Uri.fromParts("wallet", type, Integer.toString(notificationId)));
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, notificationId, broadCastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A time not in the future is moved to five seconds from now, so a millisTime already past
        // fires about 5000 ms after this call. set is inexact from Android KitKat on, so delivery
        // may come later still.
        long alarmTime = millisTime > System.currentTimeMillis() ? millisTime : System.currentTimeMillis() + 5000;
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent);
    }

    /**
     * Removes a posted notification by the id it was posted under. Pass the same requestTypeCode
     * used when posting, or 0 for notifications posted by showNotification or showGeoNotification.
     */
    public static void cancelNotification(Context context, int notificationId, int requestTypeCode) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(requestTypeCode + notificationId);
    }

    /**
     * Posts a notification with two buttons labelled firstOption and secondOption. Each option
     * string serves as the button label, the Action extra and part of the data URI.
     */
    public static void showPollNotification(Context context, int notificationId, String type, int requestTypeCode, String targetActivity, String notificationTitle, String notificationMessage, String tickerText, String firstOption, String secondOption) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setContentTitle(notificationTitle);
        mBuilder.setContentText(notificationMessage);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setTicker(tickerText);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Intent pendingNotificationIntent = new Intent(targetActivity);
        pendingNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingNotificationIntent.putExtra("Id", notificationId);
        pendingNotificationIntent.setData(Uri.fromParts("wallet", type, Integer.toString(notificationId)));
        PendingIntent detailsPendingIntent = PendingIntent.getActivity(context, randomInt(), pendingNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(detailsPendingIntent);

        //FirstOption Intent
        Intent firstOptionIntent = new Intent(targetActivity);
        firstOptionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        firstOptionIntent.putExtra("Id", notificationId);
        firstOptionIntent.setData(Uri.fromParts("wallet", type + "/action/" + firstOption + "/", Integer.toString(notificationId)));
        firstOptionIntent.putExtra("Action", firstOption);
        // If both option strings are equal, the two intents are equal too. Creating the second
        // PendingIntent with FLAG_CANCEL_CURRENT then cancels the first, and its button no longer
        // works.
        PendingIntent firstOptionPendingIntent = PendingIntent.getActivity(context, 0, firstOptionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.addAction(0, firstOption, firstOptionPendingIntent);

        //secondOption Intent
        Intent secondOptionIntent = new Intent(targetActivity);
        secondOptionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        secondOptionIntent.putExtra("Id", notificationId);
        secondOptionIntent.setData(Uri.fromParts("wallet", type + "/action/" + secondOption + "/", Integer.toString(notificationId)));
        secondOptionIntent.putExtra("Action", secondOption);
        PendingIntent secondOptionPendingIntent = PendingIntent.getActivity(context, 0, secondOptionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.addAction(0, secondOption, secondOptionPendingIntent);

        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage));
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(OLMS_EIP_NOTIFICATION_CHANNEL, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mBuilder.setChannelId(OLMS_EIP_NOTIFICATION_CHANNEL);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        mNotifyMgr.notify(requestTypeCode + notificationId, mBuilder.build());
    }

    /**
     * Posts under the bare notificationId, like showNotification, but with a location pin icon.
     * The coordinates are added as the double extras latitude and longitude for the target
     * activity.
     */
    public static void showGeoNotification(Context context, int notificationId, String type, String targetActivity, String notificationTitle,
                                           String notificationMessage, String tickerText, double latitude, double longitude) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setContentTitle(notificationTitle);
        mBuilder.setContentText(notificationMessage);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.mipmap.ic_person_pin_circle_white_48dp);
        mBuilder.setTicker(tickerText);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Intent pendingNotificationIntent = new Intent(targetActivity);
        pendingNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingNotificationIntent.putExtra("Id", notificationId);
        pendingNotificationIntent.putExtra("latitude", latitude);
        pendingNotificationIntent.putExtra("longitude", longitude);
        pendingNotificationIntent.setData(Uri.fromParts("wallet", type, Integer.toString(notificationId)));

        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage));
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, randomInt(), pendingNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(OLMS_EIP_NOTIFICATION_CHANNEL, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mBuilder.setChannelId(OLMS_EIP_NOTIFICATION_CHANNEL);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        mNotifyMgr.notify(notificationId, mBuilder.build());
    }
}
