/*
 * Lets a signed-in user change a password. onAttach keeps the host activity as the context and
 * fetches the shared CoreAppLoginService, and onCreateView inflates the form and wires both
 * buttons to one click listener. Reset checks the three trimmed fields locally, then shows a
 * cancelable progress dialog and calls doReLogin. The progressDialog field is shared between the
 * request and its callbacks: cancelling the dialog sets it to null, and each callback acts only
 * while the field is non-null and an activity is attached, so a cancelled or detached screen
 * ignores late results.
 */
package crystal.mobile.wallet.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.web.LoginListener;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.ui.HelperUtils;

public class PasswordResetFragment extends Fragment {
    private View rootView;
    private static final String TAG = "PasswordResetFragment";

    private Context mContext;

    private Button mCancelButton;
    private Button mResetButton;

    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mConfirmPassword;

    /**
     * Holds the dialog of the pending request, or null; the login callbacks read null as "request
     * abandoned", so every path that drops the dialog must also clear this field.
     */
    private ProgressDialog progressDialog;

    private CoreAppLoginService loginService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_reset_password,
                container, false);

        // Must run after inflation because every view lookup goes through rootView.
        initializeViewsAndMemberVariables();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used for toasts and the failure dialog; it is only set once the fragment is attached.
        this.mContext = activity;
        loginService = CoreAppLoginService.getSingleton();
    }

    private void initializeViewsAndMemberVariables() {

        mOldPassword = rootView.findViewById(R.id.et_old_password);
        mNewPassword = rootView.findViewById(R.id.et_new_passoword);
        mConfirmPassword = rootView.findViewById(R.id.et_confirm_password);

        mResetButton = rootView.findViewById(R.id.btn_reset);
        // Both buttons share one listener, which dispatches on the clicked view's id.
        mResetButton.setOnClickListener(mBtnClickListener);

        mCancelButton = rootView.findViewById(R.id.btn_cancel);
        mCancelButton.setOnClickListener(mBtnClickListener);

    }

    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {

        public void onClick(final View v) {
            switch (v.getId()) {

                case R.id.btn_reset:
                    onLoginClicked();
                    break;

                case R.id.btn_cancel:
                    // Cancel finishes the whole host activity rather than just removing this
                    // fragment.
                    getActivity().finish();
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Checks run in a fixed order, and the first one that fails shows its toast and returns
     * without a request; for example old "a", new "b", confirm "c" passes the three empty checks
     * and stops on the mismatch toast. The comparison runs on trimmed text, so "pw " and "pw"
     * count as equal.
     */
    private void onLoginClicked() {
        String oldPassword = mOldPassword.getText().toString().trim();
        String newPassword = mNewPassword.getText().toString().trim();
        String confirmPassword = mConfirmPassword.getText().toString().trim();

        try {
            if (StringUtil.isNullOrEmpty(oldPassword)) {

                Util.showToast(mContext, getString(R.string.old_pasword_not_empty), Toast.LENGTH_SHORT);
                return;
            } else if (StringUtil.isNullOrEmpty(newPassword)) {

                Util.showToast(mContext, getString(R.string.new_pasword_not_empty), Toast.LENGTH_SHORT);
                return;
            } else if (StringUtil.isNullOrEmpty(confirmPassword)) {

                Util.showToast(mContext, getString(R.string.conform_pasword_not_empty), Toast.LENGTH_SHORT);
                return;
            } else if (!newPassword.equals(confirmPassword)) {

                Util.showToast(mContext, getString(R.string.password_mismatch), Toast.LENGTH_SHORT);
                return;

            }
        } catch (Exception e) {
            // An exception from the checks is only printed, and execution continues to the request
            // below.
            e.printStackTrace();
        }

        showProgress(getString(R.string.logging),
                new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Clearing the field makes both callbacks below skip their work after the
                        // user cancels.
                        progressDialog = null;
                    }
                });
        // The confirmation is sent as well, and at this point it is known to equal the new
        // password.
        loginService.doReLogin(oldPassword, newPassword, confirmPassword, false,
                new LoginListener() {

                    @Override
                    public void onLoginComplete(String message, String failureReasonCode) {
                        // The same guard in both callbacks stops UI work after a cancel or after
                        // the fragment has left its activity.
                        if (progressDialog != null && getActivity() != null) {

                            hideProgress();
                            Util.showToast(mContext, message, Toast.LENGTH_SHORT);
                            HelperUtils.gotoDashboardScreen(getActivity());


                        }
                    }

                    @Override
                    public void onLoginFailed(String failureMessage) {
                        if (progressDialog != null && getActivity() != null) {
                            hideProgress();
                            // All three fields are cleared before the dialog appears, so the user
                            // must type every value again.
                            mOldPassword.setText("");
                            mNewPassword.setText("");
                            mConfirmPassword.setText("");
                            showLoginFailedDialog(failureMessage);

                        }
                    }
                });

    }

    /**
     * Shows the server's failure text in a dialog with a single OK button; an error while building
     * it is logged, not rethrown.
     */
    public void showLoginFailedDialog(String failureMessage) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            dialogBuilder.setTitle(getString(R.string.passord_reset_failed));
            dialogBuilder.setMessage(failureMessage);
            dialogBuilder.setPositiveButton(android.R.string.ok, null);
            dialogBuilder.create().show();

        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    /**
     * Shows the generic progress dialog with given message & callback.
     *
     * @param message     Progress message to be displayed.
     * @param listener    Any callback for the progress.
     */
    public ProgressDialog showProgress(String message, OnCancelListener listener)
    {
        // Only one progress dialog is tracked. A visible one is dismissed before the field is
        // replaced.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        progressDialog = DialogHelper.showProgressDialog(this.getActivity(), null, message, true, true);
        if (listener != null)
        {
            // The listener is attached after the dialog is created, so a cancel clears the field
            // only for this dialog.
            progressDialog.setOnCancelListener(listener);
        }
        return progressDialog;
    }
    /**
     * Closes the progress dialog previously opened.
     *
     * @return If the progress dialog was showing.
     */
    public boolean hideProgress()
    {
        // Returns false when no dialog is tracked or it is already dismissed.
        boolean hidden = false;
        if (progressDialog != null)
        {
            hidden = progressDialog.isShowing();
            progressDialog.dismiss();
        }
        // The field is cleared even when nothing was showing, so any later callback sees null and
        // does nothing.
        progressDialog = null;
        return hidden;
    }

    /**
     * Plain factory that passes no arguments.
     */
    public static PasswordResetFragment getPasswordResetFragment() {
        return new PasswordResetFragment();
    }

}
