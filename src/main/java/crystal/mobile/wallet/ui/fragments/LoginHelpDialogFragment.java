/*
 * Builds a help dialog from the dialog_help layout with an OK button that closes it and a neutral
 * button that sends logs. The neutral button passes the context, fixed subject texts, a support
 * address and the CC addresses from ApiService to LogUtil, which copies the logs and mails them.
 */
package crystal.mobile.wallet.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.log.LogUtil;
import crystal.mobile.wallet.service.ApiService;

public class LoginHelpDialogFragment extends DialogFragment {

    private Context mContext;
    View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_help, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);
        builder.setTitle(getString(R.string.help));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(R.string.send_logs_btn_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mContext, set in onAttach, is used for copying the logs, while getActivity
                // supplies the context for the ApiService that returns the CC list.
                LogUtil.copyLogsAndSendMail(mContext, "Error Log", "Login problem", "support@helpdesk.example",
                        new ApiService(getActivity()).getCCMails());
            }
        });


        // Create the AlertDialog object and return it
        return builder.create();
    }

}
