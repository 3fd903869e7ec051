package crystal.mobile.wallet.core.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialogs shown from the UI thread. A null title shows no title.
 */
public class DialogHelper {

    public static void showDialog(Context context, String title, String message) {
        showDialog(context, title, message, null);
    }

    /**
     * With onOk the dialog cannot be dismissed without OK, so onOk always runs; callers close
     * their screen in it.
     */
    public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, onOk);
        if (onOk != null) {
            builder.setCancelable(false);
        }
        builder.show();
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positiveText, String negativeText,
                                                DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positive);
        builder.setNegativeButton(negativeText, negative);
        return builder.show();
    }

    /**
     * Returns the dialog already shown, like ProgressDialog.show.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean indeterminate, boolean cancelable) {
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }
}
