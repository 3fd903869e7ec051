package crystal.mobile.wallet.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

public class RequestUtilHelper {


    /**
     * Each *_PERMISSIONS array is read alongside the *_MESSAGES array with the same prefix, and
     * checkPermission shows message i for permission i, so each pair must keep the same length and
     * order.
     */
    public static String[] WALLETHR_ALL_PERMISSIONS = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    public static String[] WALLETHR_ALL_MESSAGES    = new String[] {
            "Enable Telephone permission from app settings",
            "Enable Storage permission from app settings",
            "Enable Location permission from app settings"
    };

    public static String[] CRM_ALL_PERMISSIONS = new String[] {
        Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS
    };
    public static String[] CRM_ALL_MESSAGES    = new String[] {
        "Enable Telephone permission from app settings",
            "Enable Storage permission from app settings",
            "Enable call log permission from app settings",
            "No permission to read contacts"
    };

    public static String[] FIELDTRAC_ALL_PERMISSIONS = new String[] {
        Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    public static String[] FIELDTRAC_ALL_MESSAGES    = new String[] {
        "Enable Telephone permission from app settings",
            "Enable Storage permission from app settings",
            "Enable Location permission from app settings"
    };

    public static String[] TICKETING_ALL_PERMISSIONS = new String[] {
        Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static String[] TICKETING_ALL_MESSAGES    = new String[] {
        "Enable Telephone permission from app settings",
            "Enable Storage permission from app settings"
    };

    public static String[] APPRAISAL_ALL_PERMISSIONS = new String[] {
        Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static String[] APPRAISAL_ALL_MESSAGES    = new String[] {
        "Enable Telephone permission from app settings",
            "Enable Storage permission from app settings"
    };

    public static String[] TRAVEL_ALL_PERMISSIONS = new String[] {
        Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static String[] TRAVEL_ALL_MESSAGES    = new String[] {
        "Enable Telephone permission from app settings",
            "Enable Storage permission from app settings"
    };

    public static String[] TASKMANAGER_ALL_PERMISSIONS = new String[] {
        Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static String[] TASKMANAGER_ALL_MESSAGES    = new String[] {
        "Enable Telephone permission from app settings",
            "Enable Storage permission from app settings"
    };


    /**
     * Returns at the first permission not granted, after toasting its message, so the user hears
     * about only one missing permission per call. True means every listed permission is held.
     */
    public static boolean checkPermission(final Context context, final String[] permissions, final String[] messages)
    {
        // Before API 23 (M), permissions are granted at install time, so there is nothing to check
        // at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // Null arrays are treated as nothing to check and pass.
        if (permissions == null || messages == null) return true;

        for (int i=0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                if (messages[i] != null) Util.showToast(context, messages[i], Toast.LENGTH_LONG);
                return false;
            }
        }

        return true;
    }


    /**
     * Returns true only when every permission is already granted. Otherwise it starts a request
     * and returns false, and the outcome arrives later in the activity's
     * onRequestPermissionsResult with the same requestCode.
     */
    public static boolean requestPermissions(final Context context, final int requestCode, final String[] permissions)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        boolean bAllGranted = true; for (int i=0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) { bAllGranted = false; break; }
        }
        if (!bAllGranted) {
            // If the system says a rationale is due for any of the permissions, the request is
            // deferred behind a Snackbar instead of being issued directly.
            boolean bRequestPermissions = false; for (int i=0; i < permissions.length; i++) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[i])) { bRequestPermissions = true; break; }
            }
            if (bRequestPermissions) {
                final View view = ((Activity) context).findViewById(android.R.id.content);
                // LENGTH_INDEFINITE keeps the Snackbar on screen until it is acted on or
                // dismissed, and the request is made only from the ENABLE click.
                Snackbar.make(view, "Please Grant Permissions, otherwise app may not work.",
                                    Snackbar.LENGTH_INDEFINITE)
                            .setAction("ENABLE",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
                                            }
                                        }
                                    }
                            )
                            .show();
            }
            else {
                // No rationale is due, for example on a first request, so the system dialog is
                // requested straight away.
                ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
            }
        }
        else {
            return true;
        }
        return false;
    }


    /**
     * Takes the arrays from the activity's permission callback. Mismatched lengths or an empty
     * result count as not granted, and no Snackbar is shown for them.
     */
    public static boolean handleRequestPermissionResult(final Context context, final String[] permissions, final int[] aGrantResults, final int requestCode)
    {
        if (permissions.length != aGrantResults.length || aGrantResults.length == 0) return false;

        // Stops at the first denial, so it shows one Snackbar per call. Its ENABLE action goes
        // back through requestPermissions, which rechecks everything and may show its own
        // rationale Snackbar instead of the dialog.
        for (int i=0; i < aGrantResults.length; i++) {
            if (aGrantResults[i] != PackageManager.PERMISSION_GRANTED) {
                final View view = ((Activity) context).findViewById(android.R.id.content);
                Snackbar.make(view, "Please Grant Permissions, otherwise app may not work.",
                                    Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(context, requestCode, permissions);
                                        }
                                    }
                                })
                        .show();
                return false;
            }
        }
        return true;
    }

}
