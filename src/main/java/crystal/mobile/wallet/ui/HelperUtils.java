/*
 * Static Android helpers for UI code: they open the dashboard as a fresh task with a slide
 * animation, read a device identifier, decide whether a settings entry may be shown, and open the
 * dialer with a number. The methods share no state and may be called in any order.
 */
package crystal.mobile.wallet.ui;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.eip.beans.profile.SettingsItem;
import crystal.mobile.wallet.ui.activities.DashboardActivity;

import java.util.HashMap;

public class HelperUtils {

    /**
     * The three flags together start the dashboard as the root of a new task and drop the existing
     * back stack, so pressing Back there does not return to the calling screen.
     */
    public static void gotoDashboardScreen(Context context) {
        Intent dashboard = new Intent(context, DashboardActivity.class);
        dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle opts = ActivityOptions.makeCustomAnimation(context, R.anim.pull_in_right, R.anim.push_out_left).toBundle();
        if (context != null)
            context.startActivity(dashboard, opts);
    }

    /**
     * On API levels above 28 this returns Settings.Secure.ANDROID_ID. On 28 and below it returns
     * the telephony device ID, or null when READ_PHONE_STATE has not been granted.
     */
    public static String getPhoneIMEI(Context context) {
        if (Build.VERSION.SDK_INT > 28) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            return telephonyManager.getDeviceId();
        }

    }

    /**
     * A key with no entry in the map counts as viewable; only an entry whose getViewable() is
     * false hides it. For example, an empty map gives true for any key.
     */
    public static boolean isViewableInSettings(HashMap<String, SettingsItem> settingsItems, String param) {
        SettingsItem settingsItem = settingsItems.get(param);
        return settingsItem == null || settingsItem.getViewable();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    public static void makeCall(Context context, String contact) {
        Uri uri = Uri.parse("tel:" + contact);
        context.startActivity(new Intent(Intent.ACTION_DIAL).setData(uri));
    }

}
