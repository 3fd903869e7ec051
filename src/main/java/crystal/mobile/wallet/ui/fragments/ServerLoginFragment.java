/*
 * Asks for a server address, checks it, and moves on to the login screen once the server responds.
 * Connect trims the input, adds an https scheme when missing, and validates it. It then sets it as
 * the base URL on the shared CoreAppLoginService and requests the version. On success the URL is
 * saved and the company list is fetched, written to the local database, and the container is
 * replaced with LoginFragment. One progressDialog field spans both requests: cancelling sets it to
 * null, and the success callbacks stop when it is null or no activity is attached. The typed URL
 * survives recreation through the saved-state bundle.
 */
package crystal.mobile.wallet.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.CompanyItemModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.service.CoreAppLoginService;

import java.util.List;
import java.util.regex.Pattern;

public class ServerLoginFragment extends Fragment {
    /**
     * Bundle key under which the typed URL is saved and restored.
     */
    public static final String URL = "Url";

    private View rootView;

    private Button mCancelButton;
    private Button mConnectButton;

    private EditText mServerUrlText;

    // Used to showing progressDialog
    private ProgressDialog progressDialog;

    private CoreAppLoginService loginService;

    private static final String TAG = "ServerLoginFragment";
    private static final String APP_VERSION = "1.0.0.0";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_server_login, container,
                false);

        initializeViewsAndMemberVariable(savedInstanceState);

        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        loginService = CoreAppLoginService.getSingleton();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initializeViewsAndMemberVariable(Bundle savedInstanceState) {

        mServerUrlText = rootView.findViewById(R.id.et_server_url);

        mCancelButton = rootView.findViewById(R.id.btn_cancel);
        mCancelButton.setOnClickListener(mButtonClickListener);

        mConnectButton = rootView.findViewById(R.id.btn_connect);
        mConnectButton.setOnClickListener(mButtonClickListener);

        if (savedInstanceState != null) {
            // Restores the text saved in onSaveInstanceState; a missing key yields an empty field.
            mServerUrlText.setText(savedInstanceState.getString(URL, ""));
        }
        forBuildVariant();
    }

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            switch (v.getId()) {

                case R.id.btn_connect:
                    handlerConnectClick();
                    break;

                case R.id.btn_cancel:
                    // Cancel sends the whole task to the background instead of finishing the
                    // activity.
                    getActivity().moveTaskToBack(true);
                    break;

                default:
                    break;
            }
        }

    };

    private void handlerConnectClick() {

        String url = mServerUrlText.getText().toString();
        // Only a zero-length field is rejected here; a value of spaces passes and is trimmed later
        // in baseUrlHandler.
        if (TextUtils.isEmpty(url)) {

            showErrorDialog(getString(R.string.url_cant_be_empty));
        } else {

            baseUrlHandler(url);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Saving Server URL to pre populate when the fragment is recreated
        outState.putString(URL, mServerUrlText.getText().toString());
    }

    private void baseUrlHandler(String url) {
        loginService = CoreAppLoginService.getSingleton();
        url = url.trim();

        if (!url.startsWith("http")) {
            url = "https://" + url;
        }

        if (!URLUtil.isValidUrl(url) &&
                !(Pattern.compile("^(http:\\/\\/|https:\\/\\/)?(?:(?:1\\d\\d|2[0-5][0-5]|2[0-4]\\d|0?[1-9]\\d|0?0?\\d)\\.){3}(?:1\\d\\d|2[0-5][0-5]|2[0-4]\\d|0?[1-9]\\d|0?0?\\d)$").matcher(url).matches())) {
            showErrorDialog("Invalid URL");
            return;
        }

        CrystalLog.v(TAG, "Saving base URL");
        // setBaseUrl is called before the version request so that request can use it, while
        // saveBaseUrl is called only after the request succeeds.
        loginService.setBaseUrl(url);
        showProgress(getString(R.string.coonecting_server),
                new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Clearing the field makes the version callbacks ignore a late reply.
                        progressDialog = null;
                    }
                });

        CrystalLog.v(TAG, "Web call for Version");

        loginService.getVersion(
                new RequestListener<Object>() {
                    @Override
                    public void onSuccess(String version, Object response) {
                        if (progressDialog != null && getActivity() != null) {
                            CrystalLog.v(TAG, "Version call success");
                            // The version dialog is hidden before loadCompanies opens its own, so
                            // only one dialog is ever tracked.
                            hideProgress();
                            loginService.saveBaseUrl();
                            loadCompanies();
                        }

                    }

                    @Override
                    public void onError(String errorMsg, int httpStatusCode) {

                        if (progressDialog != null && getActivity() != null) {
                            CrystalLog.v(TAG, "Version call failed" + errorMsg);
                            hideProgress();
                            // The server's error text is shown as it is, and the user stays on
                            // this screen to edit the URL.
                            showErrorDialog(errorMsg);
                        }
                    }
                });

    }

    /**
     * Second step of the chain, reached only after a successful version call; the result arrives
     * in mRequestListener.
     */
    public void loadCompanies() {
        showProgress(getString(R.string.load_companies),
                new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        progressDialog = null;
                    }
                });
        CrystalLog.v(TAG, "Web call to load companies");
        loginService
                .getCompanies(mRequestListener);
    }

    private RequestListener<List<CompanyItemModel>> mRequestListener = new RequestListener<List<CompanyItemModel>>() {
        @Override
        public void onSuccess(String resultMsg,
                              List<CompanyItemModel> companyListItemModel) {
            // Returns early when the user cancelled the companies dialog or the fragment has
            // detached, so nothing is saved and no navigation happens.
            if (progressDialog == null || getActivity() == null) {
                return;
            }
            CrystalLog.v(TAG, "Company list populated");
            // Companies are stored before navigation, so the database is filled before
            // LoginFragment is created.
            saveCompanyList(companyListItemModel);

            hideProgress();

            navigateToLoginFragment();

        }

        @Override
        public void onError(String errorMsg, int httpStatusCode) {

            // This path has no guard: the dialog is hidden regardless, no message is shown, and
            // the user stays on the URL screen.
            CrystalLog.v(TAG, "Error: Company list NOT populated");
            hideProgress();
        }
    };

    /**
     * Each company goes through insertOrUpdate, so an existing entry is updated rather than
     * duplicated, and an empty list writes nothing. Any exception, including one from a null list,
     * is logged and ends the loop, leaving rows written before it in place.
     */
    private void saveCompanyList(List<CompanyItemModel> companyListItemModel) {
        CrystalLog.v(TAG, "Saving companies in DB");
        DataSetHelper<WalletDatabase> helper = null;
        SQLiteDatabase db = null;
        try {
            helper = WalletDatabase.getHelper(getActivity());
            //noinspection unchecked
            TableHelper<CompanyItemModel> companyTableHelper = helper.getTableHelper(CompanyItemModel.class);
            db = helper.getWritableDatabase();
            for (CompanyItemModel eachItem : companyListItemModel) {
                companyTableHelper.insertOrUpdate(db, eachItem);
            }
        } catch (Exception e) {
            CrystalLog.e("LoadCompany", "Error", e);
        } finally {
            // The database is closed before its helper, and each is closed only if it was obtained
            // before a failure.
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }

    }

    public void navigateToLoginFragment() {
        FragmentActivity fragmentActivity = getActivity();
        // Without an attached activity there is no fragment manager, so navigation is skipped.
        if (fragmentActivity != null) {
            CrystalLog.v(TAG, "Navigating to LoginFragment");
            FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.pull_in_right,
                    R.anim.push_out_left);
            // commitAllowingStateLoss lets the swap happen even after the activity has saved its
            // state, which can occur because this runs from a network callback.
            fragmentTransaction.replace(R.id.fl_authLoginContainer,
                    LoginFragment.getLoginFragment(false)).commitAllowingStateLoss();
        }
    }

    /**
     * Shows the generic progress dialog with given message & callback.
     *
     * @param message   Progress message to be displayed.
     * @param listener  Any callback for the progress.
     */
    public ProgressDialog showProgress(String message, OnCancelListener listener)
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            // A visible dialog is dismissed before the single tracked field is replaced.
            progressDialog.dismiss();
        }

        progressDialog = DialogHelper.showProgressDialog(this.getActivity(), null, message, true, true);
        if (listener != null)
        {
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
        boolean hidden = false;
        if (progressDialog != null)
        {
            // Returns false when no dialog is tracked or it was already dismissed; the field is
            // cleared either way.
            hidden = progressDialog.isShowing();
            progressDialog.dismiss();
        }
        progressDialog = null;
        return hidden;
    }

    public void showErrorDialog(String errorMsg) {
        FragmentActivity fragmentActivity = getActivity();
        // The dialog is built on the current activity, so it is skipped once the fragment has
        // detached.
        if (fragmentActivity == null) {
            return;
        }
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    fragmentActivity);
            dialogBuilder.setTitle(getString(R.string.error));
            dialogBuilder.setMessage(errorMsg);
            dialogBuilder.setPositiveButton(android.R.string.ok, null);
            dialogBuilder.create().show();

        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    private void forBuildVariant() {

    }

}
