package crystal.mobile.wallet.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import crystal.mobile.wallet.core.R;
import crystal.mobile.wallet.core.log.CrystalLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class Util {
    private static final String TAG = "Util";
    /**
     * Preference key set once the Huawei prompt has been answered.
     */
    private static final String HUAWEI_ALERT_SHOWN = "HuaweiAlertShown";

    /**
     * Same pattern as DateTimeHelper.DateFormat.
     */
    public static final DateFormat DateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * May be called from any thread; the toast is shown on the main thread. A null context shows
     * nothing.
     */
    public static void showToast(final Context context, final String message, final int duration) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }

    /**
     * Stores the row position on a view of a recycled row, for its click handler.
     */
    public static void setPositionForView(View view, int position) {
        view.setTag(Integer.valueOf(position));
    }

    /**
     * Returns -1 when no position was stored on the view.
     */
    public static int getPositionFromView(View view) {
        Object tag = view.getTag();
        return tag instanceof Integer ? (Integer) tag : -1;
    }

    /**
     * Overwrites dst; its folder must exist. Failures are logged.
     */
    public static void copyFile(File src, File dst) {
        try {
            CopyDBUtil.copyFile(src, dst);
        } catch (IOException e) {
            CrystalLog.e(TAG, "Copy failed: " + src + " to " + dst, e);
        }
    }

    /**
     * Copies until the end of input. Neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * On Huawei devices, asks once to let appName run in the background, since their power
     * manager stops background sync. The answer is remembered; other devices see nothing.
     */
    public static void ifHuaweiAlert(final Activity activity, String appName) {
        try {
            if (activity == null || !"huawei".equalsIgnoreCase(Build.MANUFACTURER)
                    || PreferenceHelper.getPreferenceBoolean(activity, HUAWEI_ALERT_SHOWN, false)) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.huawei_alert_title)
                    .setMessage(activity.getString(R.string.huawei_alert_message, appName))
                    .setCancelable(false)
                    .setPositiveButton(R.string.huawei_alert_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceHelper.setPreference(activity, HUAWEI_ALERT_SHOWN, true);
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                                    "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                                intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                            }
                            try {
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                CrystalLog.e(TAG, "No settings screen", e);
                            }
                        }
                    })
                    .setNegativeButton(R.string.huawei_alert_never, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceHelper.setPreference(activity, HUAWEI_ALERT_SHOWN, true);
                        }
                    })
                    .show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Huawei alert failed", e);
        }
    }
}
