/*
 * Shows a login screen where the user picks a company from a spinner filled from the local company
 * table, types a username and password, and logs in through the shared login service. After a
 * successful login it ensures a sync account exists. If the status is "PasswordExpired" it opens a
 * password reset fragment; otherwise it fetches the module list, stores each module in the
 * database and moves to the dashboard. A relogin flag from the arguments, read in onAttach before
 * onCreateView builds the views, limits the spinner to the company saved by an earlier login and
 * locks the username field. One progressDialog field serves both network steps: cancelling the
 * dialog sets it to null, and each callback checks for null so that responses arriving after a
 * cancel are dropped.
 */
package crystal.mobile.wallet.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiModuleModel;
import crystal.mobile.wallet.beans.CompanyItemModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.web.LoginListener;
import crystal.mobile.wallet.service.ApiService;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.sync.SyncUtil;
import crystal.mobile.wallet.ui.HelperUtils;

import java.util.List;

public class LoginFragment extends Fragment {

    private static final String TAG = "LoginFragment";
    /**
     * Set in onAttach and used for toasts, the spinner adapter and the failure dialog builder.
     */
    private Context mContext;

    private boolean mRelogin = false;           // Relogin required (because of session ended)
    /**
     * Argument key under which getLoginFragment stores the relogin flag and onAttach reads it
     * back.
     */
    private static final String RELOGIN_REQUIRED = "Relogin_Required";
    private EditText mUsername;
    private EditText mPassword;
    /**
     * Backing list for the spinner; it stays null when the company lookup returns nothing or
     * fails, which onResume reports as "No company found".
     */
    private List<CompanyItemModel> mCompanyList;
    private CoreAppLoginService loginService;
    private Spinner mCompanySpinner;
    private Button mLoginButton;
    private Button mCancelButton;
    /**
     * Shared by the first request and by both ENABLE snackbar actions, and matched in
     * onRequestPermissionsResult.
     */
    private static final int ASK_MULTIPLE_PERMISSION_REQUEST_CODE = 123;
    private View rootView;
    /**
     * The progress dialog now shown, or null once it has been hidden or cancelled; the login and
     * module callbacks treat null as a cancel and ignore the response.
     */
    private ProgressDialog progressDialog;

    // Listener for loading modules (after completion of login service)
    private RequestListener<SyncResponse> mRequestListener = new RequestListener<SyncResponse>() {
        // The response data is cast unchecked to a list of ApiModuleModel. The modules are saved
        // before the dialog is hidden and the dashboard started, so the table is written first.
        @Override
        public void onSuccess(String message, SyncResponse response) {
            CrystalLog.v(TAG, "modules list populated");
            // The progress dialog is cleared on cancel, and the fragment may have been detached.
            if (progressDialog == null || getActivity() == null) {
                return;
            }
            List<ApiModuleModel> data = (List) response.getData();

            // Save modules in DB
            saveModulesList(data);

            // Remove progress
            hideProgress();

            // Goto Dashboard screen
            HelperUtils.gotoDashboardScreen(getContext());
        }

        // Only the progress dialog is removed; the user stays on the login screen with no message
        // shown and can press login again.
        @Override
        public void onError(String message, int code) {
            CrystalLog.v(TAG, "Error: modules list NOT populated" + message + "---"
                    + code);
            hideProgress();
        }
    };

    /**
     * Handles both buttons; cancel finishes the whole host activity rather than removing only this
     * fragment.
     */
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_cancel) {
                getActivity().finish();
            } else if (id == R.id.btn_login) {
                onLoginClicked();
            }
        }
    };

    /**
     * Stores the relogin flag in the fragment arguments, which the framework keeps when it
     * recreates the fragment, so onAttach can read the flag each time.
     */
    public static LoginFragment getLoginFragment(boolean isRelogin) {
        LoginFragment loginFragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(RELOGIN_REQUIRED, isRelogin);
        loginFragment.setArguments(bundle);
        return loginFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated into rootView first, because
        // initializeViewsAndMemberVariables looks up every view from it.
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        initializeViewsAndMemberVariables();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        loginService = CoreAppLoginService.getSingleton();
        if (getArguments() != null) {
            mRelogin = getArguments().getBoolean(RELOGIN_REQUIRED);
        }
    }

    /**
     * Finds the views, points both buttons at one listener and loads the company list. It relies
     * on mRelogin having been set already by onAttach.
     */
    private void initializeViewsAndMemberVariables() {
        mUsername = rootView.findViewById(R.id.et_username);
        mPassword = rootView.findViewById(R.id.et_password);
        mLoginButton = rootView.findViewById(R.id.btn_login);
        mLoginButton.setOnClickListener(mBtnClickListener);
        mCancelButton = rootView.findViewById(R.id.btn_cancel);
        mCancelButton.setOnClickListener(mBtnClickListener);
        mCompanySpinner = rootView.findViewById(R.id.spn_company_names);
        if (mRelogin) {
            //Lock username and company spinner if this screen appears after session ended

            DataSetHelper<WalletDatabase> helper = null;
            try {
                helper = WalletDatabase.getHelper(getActivity());
                TableHelper<CompanyItemModel> tableHelper =
                        (TableHelper<CompanyItemModel>) helper.getTableHelper(CompanyItemModel.class);
                // The company id and username saved by an earlier login; the id is -1 when none
                // was saved.
                int previousCompanyId = PreferenceHelper.getPreferenceInt(getActivity(), "CompanyId", -1);
                String username = PreferenceHelper.getPreference(getActivity(), "Username");

                List<CompanyItemModel> companies =
                        tableHelper.getList("_id = " + previousCompanyId, null, null, null);
                // An empty or null result leaves mCompanyList as it was (null on a new fragment),
                // which leads to the data discrepancy toast below.
                if (companies != null && companies.size() > 0) {
                    this.mCompanyList = companies;
                }
                // Locking needs exactly one matching company and a non-empty saved username. For
                // example, an empty saved username shows the discrepancy toast and leaves the
                // fields editable.
                if (this.mCompanyList != null && this.mCompanyList.size() == 1 && !StringUtil.isNullOrEmpty(username)) {
                    mUsername.setText(username);
                    mPassword.setText("");
                    mPassword.requestFocus();
                    mUsername.setEnabled(false);
                    mCompanySpinner.setEnabled(false);
                    // onResume calls populateSpinner again, and each call installs a fresh adapter
                    // over the same list.
                    populateSpinner();
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Util.showToast(activity, getString(R.string.data_discrepancy), Toast.LENGTH_LONG);
                    }
                }
            } catch (Exception e) {
                // Database errors are only logged; the screen still opens, and onResume shows "No
                // company found" if the list was never set.
                CrystalLog.e("LoadCompany", "Error", e);
            } finally {
                if (helper != null) helper.close();
            }

        } else {
            //Load company list if this screen appears when opening app first time
            DataSetHelper<WalletDatabase> helper = null;
            try {
                helper = WalletDatabase.getHelper(getActivity());
                TableHelper<CompanyItemModel> tableHelper =
                        helper.getTableHelper(CompanyItemModel.class);
                List<CompanyItemModel> list = tableHelper.getList(null, null, null, null);
                // An empty table leaves mCompanyList null, so onResume shows the no-company toast
                // instead of filling the spinner.
                if (list.size() > 0) {
                    mCompanyList = list;
                }
            } catch (Exception e) {
                CrystalLog.e("LoadCompany", "Error", e);
            } finally {
                if (helper != null) helper.close();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the toast or the spinner refresh repeats each time the user
        // comes back from another screen.
        if (mCompanyList == null || mCompanyList.size() == 0) {
            Util.showToast(mContext, "No company found", Toast.LENGTH_SHORT);
        } else {
            populateSpinner();
        }

        // ask for permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        }
    }

    /**
     * Check for all permissions, ask for if not available.
     */
    private void requestPermissions() {
        // The flow is skipped only when all four permissions are granted; one missing permission
        // is enough to ask for all four.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {

            // shouldShowRequestPermissionRationale is false both for a permission never asked for
            // and for one denied with "don't ask again". Only when it is false for all four does
            // the system dialog open directly.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CALL_PHONE)) {

                // Requested through the activity, so the result goes to the activity's callback.
                // The snackbar actions call the fragment's own requestPermissions, whose results
                // come back to onRequestPermissionsResult here.
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CALL_PHONE},
                        ASK_MULTIPLE_PERMISSION_REQUEST_CODE);
            } else {
                // User has denied previously or checked never show again earlier

                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.grant_permission),
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.CALL_PHONE}, ASK_MULTIPLE_PERMISSION_REQUEST_CODE);
                        }
                    }
                }).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Other request codes are ignored.
        switch (requestCode) {
            case ASK_MULTIPLE_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays will be empty.
                if (grantResults.length > 0
                        && (grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[2] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[3] != PackageManager.PERMISSION_GRANTED)) {

                    Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.grant_permission),
                            Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.CALL_PHONE}, ASK_MULTIPLE_PERMISSION_REQUEST_CODE);
                            }
                            // User has clicked ENABLE button, which means, user wants to Allow access this permission
                        }
                    }).show();
                }
                return;
            }
        }
    }

    /**
     * This method handles click event of login button.
     */
    private void onLoginClicked() {
        // Null when the spinner has no adapter or an empty one, for example when no companies were
        // loaded.
        CompanyItemModel companyItemModel = (CompanyItemModel) mCompanySpinner.getSelectedItem();

        if (companyItemModel == null) {
            Util.showToast(mContext, getString(R.string.select_company), Toast.LENGTH_LONG);
        } else {
            int companyId = companyItemModel.getCompanyId();
            // Both values are trimmed, and empty ones are not checked here; the login service
            // receives them as they are.
            String userName = mUsername.getText().toString().trim();
            String password = mPassword.getText().toString().trim();
            // Cancelling only clears the field. The login request keeps running, and its callbacks
            // later find progressDialog null and drop the result.
            showProgress(getString(R.string.logging), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog = null;
                }
            });   //Show a progress dialog

            loginService.doLogin(companyId, userName, password, false, new LoginListener() {
                @Override
                public void onLoginComplete(String loginStatus, String responseMessage) {
                    // Guards against a cancelled dialog and a detached fragment, because
                    // getActivity and getFragmentManager are used below.
                    if (progressDialog != null && getActivity() != null) {
                        hideProgress();
                        // Only an exact "PasswordExpired" status leads to the reset screen; any
                        // other status, including null, goes on to module loading. The sync
                        // account is created in both branches from the response message.
                        if (loginStatus != null && loginStatus.equals("PasswordExpired")) {
                            SyncUtil.CreateSyncAccountIfNotExist(getActivity(), responseMessage);
                            // The reset fragment is added on top in the auth container without a
                            // back stack entry, and this fragment stays underneath.
                            getFragmentManager().beginTransaction().add(R.id.fl_authLoginContainer, PasswordResetFragment.getPasswordResetFragment()).commit();
                        } else {
                            SyncUtil.CreateSyncAccountIfNotExist(getActivity(), responseMessage);
                            loadModules();
                        }
                    }
                }

                @Override
                public void onLoginFailed(String message) {
                    if (progressDialog != null && getActivity() != null) {
                        hideProgress();
                        showLoginFailedDialog(message);
                    }
                }
            });

        }
    }

    /*
     * This method invoke modules loading web service
     */
    private void loadModules() {
        // show progress dialog before making web call
        showProgress("Loading modules ....", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressDialog = null;
            }
        });

        CrystalLog.v(TAG, "Web call to load modules");
        // Each call creates a new ApiService; the result comes back through mRequestListener.
        ApiService apiService = new ApiService(getContext());
        apiService.getModules(mRequestListener);
    }

    /**
     * This methods saves the modules in table
     */
    private void saveModulesList(List<ApiModuleModel> list) {
        // Writes each module through insertOrUpdate on one writable database. An exception stops
        // the loop and is only logged, and the caller still opens the dashboard afterwards.
        DataSetHelper<WalletDatabase> helper = null;
        SQLiteDatabase db = null;
        try {
            CrystalLog.v(TAG, "Saving modules in DB");
            helper = WalletDatabase.getHelper(getActivity());
            TableHelper<ApiModuleModel> tableHelper =
                    helper.getTableHelper(ApiModuleModel.class);

            db = helper.getWritableDatabase();
            for (ApiModuleModel item : list) {
                //Insert or Update api modules
                tableHelper.insertOrUpdate(db, item);
            }


        } catch (Exception e) {
            CrystalLog.e("Load Modules in table", "Error", e);
        } finally {
            // The database is closed before its helper, in finally, so both paths release them.
            if (db != null) db.close();
            if (helper != null) helper.close();
        }
    }

    // --- Sub functions
    private void populateSpinner() {
        // mCompanyList backs the adapter directly; each company is shown through its toString, as
        // ArrayAdapter does by default.
        ArrayAdapter<CompanyItemModel> adapter = new ArrayAdapter<CompanyItemModel>(mContext,
                android.R.layout.simple_spinner_item, mCompanyList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCompanySpinner.setAdapter(adapter);
    }

    /**
     * When the message contains "Please update the app", OK opens the app's store page; any other
     * message gets a plain OK. A null message throws at contains, and the catch below only logs
     * it.
     */
    public void showLoginFailedDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setTitle(getString(R.string.login_failed));
            builder.setMessage(message);
            if (message.contains("Please update the app")) {
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String appPackageName = getActivity().getPackageName();
                    try {
                        // Tries the market scheme, handled by an installed store app, first; if no
                        // activity can handle it, the same page opens as a web address.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                });
            } else {
                builder.setPositiveButton(android.R.string.ok, null);
            }

            AlertDialog build = builder.create();
            build.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    // (showProgress) Display progress dialog to user

    public ProgressDialog showProgress(String message, DialogInterface.OnCancelListener cancelListener) {
        // Only one progress dialog exists at a time: a visible one is dismissed before its
        // replacement is created and stored.
        if (progressDialog != null) {
            // Dismiss the dialog that is already showing before a new one is shown

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        progressDialog = DialogHelper.showProgressDialog(getActivity(), null, message, true, true);  //Show a progress dialog

        if (cancelListener != null) {
            progressDialog.setOnCancelListener(cancelListener);
        }

        return progressDialog;
    }

    // Hides the progress dialog
    // @return Return true if dialog was visible

    public boolean hideProgress() {
        // Returns whether the dialog was on screen. The field is cleared even when it was already
        // null, so later callbacks treat the operation as cancelled.
        boolean dialogWasVisible = false;

        if (progressDialog != null) {
            // Dismiss the progress dialog

            dialogWasVisible = progressDialog.isShowing();
            progressDialog.dismiss();
        }

        progressDialog = null;
        return dialogWasVisible;
    }
}
