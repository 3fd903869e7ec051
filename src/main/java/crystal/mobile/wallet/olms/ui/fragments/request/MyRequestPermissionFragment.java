/*
 * Shows a form for requesting a permission or on-duty slot on a chosen date, with the window
 * allowed that day and the used and balance counts and hours. Opening the view loads the employee
 * record from the local database and fetches date details for today, and fetches them again each
 * time the date picker changes. Apply validates the inputs, posts a JSON request through
 * PermissionService with this fragment as listener, and shows a blocking progress dialog.
 * onSuccess and onError then dismiss that dialog and report the result in an alert, and success
 * closes the fragment.
 */
package crystal.mobile.wallet.olms.ui.fragments.request;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.views.DatePickerButton;
import crystal.mobile.wallet.core.views.TimePickerButton;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.olms.beans.ApiMyPermission;
import crystal.mobile.wallet.olms.beans.DateDetails;
import crystal.mobile.wallet.olms.services.PermissionService;
import crystal.mobile.wallet.olms.web.PermissionRequestWebService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRequestPermissionFragment extends Fragment implements RequestListener<ApiMyPermission> {
    private static final String TAG = MyRequestPermissionFragment.class.getSimpleName();
    public static final int PERMISSION = 1;
    public static final int ONDUTY = 2;
    private static final String TYPE = null;
    private TimePickerButton editStartTime;
    private TimePickerButton editEndTime;
    private DatePickerButton editPermissionDate;
    private EditText editReasons;
    private TextView textManager;
    private TextView permissionText;
    private TextView usedHrs;
    private TextView balHrs;
    private TextView balCount;
    private TextView usedCount;
    private TextView entitlementHrs;
    private TextView entitlementCount;
    private ProgressDialog progressDialog;
    /**
     * Reset to false before each apply call and set true by onSuccess or onError, so onApply can
     * tell whether the listener already ran before ApplyPermission returned.
     */
    private boolean requestCompleted = false;
    private View view;
    private ApiMyInfo employeeInfo = null;
    private int type = 0; //1-permission 2-onduty

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(TYPE)) {
            type = getArguments().getInt(TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_request_permission, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        editStartTime = view.findViewById(R.id.editStartTime);
        editEndTime = view.findViewById(R.id.editEndTime);
        editPermissionDate = view.findViewById(R.id.editPermissionDate);
        editReasons = view.findViewById(R.id.editReasons);
        textManager = view.findViewById(R.id.textManager);
        balHrs = view.findViewById(R.id.balHrs);
        balCount = view.findViewById(R.id.balCount);
        entitlementCount = view.findViewById(R.id.entitlementCount);
        entitlementHrs = view.findViewById(R.id.entitlementHrs);
        usedCount = view.findViewById(R.id.usedCount);
        usedHrs = view.findViewById(R.id.usedHrs);
        permissionText=view.findViewById(R.id.permissionText);
        // The picker starts at today, and today's details are fetched right away so the summary
        // fields are filled before the user picks anything.
        editPermissionDate.setDate(Calendar.getInstance().getTime());
        getPermissionDetails(Calendar.getInstance().getTime());
        editPermissionDate.setOnDateChangedListener(newDate -> {
            getPermissionDetails(newDate);
        });
        view.findViewById(R.id.buttonApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onApply();
            }
        });
        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        // The first stored employee record supplies the manager name; without one the user is told
        // no manager is assigned and the screen closes.
        employeeInfo = getEmployeeInfo();
        if (employeeInfo != null) {
            // The manager name is wrapped in bold markup, which Html.fromHtml turns into styled
            // text for the TextView.
            String mgr = "Your permission would be approved by <b>" + employeeInfo.getManagerName() + "</b>";
            textManager.setText(Html.fromHtml(mgr));
        } else {
            final FragmentActivity activity = getActivity();
            if (activity != null)
                Util.showToast(activity, getString(R.string.manager_not_assigned), Toast.LENGTH_LONG);
            onCancel();
        }
    }

    private void onApply() {
        if (!isValid())
            return;
        Date date = editPermissionDate.getDate();
        Date stime = editStartTime.getTime();
        Date etime = editEndTime.getTime();
        String reason = editReasons.getText().toString();
        // Cleared here so that a result from an earlier request cannot stop the progress dialog
        // for this one.
        requestCompleted = false;
        PermissionService permissionService = new PermissionService(this.getActivity());
        JSONObject permission = new JSONObject();
        // A JSONException is only logged, so the request still goes out with whatever fields were
        // put before the failure.
        try {
            permission.put("EmployeeId", null);
            permission.put("PermissionDate", DateTimeHelper.ISO_FORMAT_TYPE_2.format(date));
            permission.put("FromTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(stime));
            permission.put("ToTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(etime));
            permission.put("Reason", reason);
            permission.put("Special", false);
            permission.put("HR", false);
        } catch (JSONException e) {
            CrystalLog.e(TAG, e.getMessage());
        }
        permissionService.ApplyPermission(permission, this);
        Log.v("Apply Permission ",date.toString());
        // The dialog is shown only if no result has come back yet and none is already open, so two
        // quick taps do not stack two dialogs.
        if (!requestCompleted && progressDialog == null) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                // Indeterminate and not cancelable, so the back key cannot dismiss it; only
                // onSuccess or onError removes it.
                progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    /**
     * Queries the server for the allowed window and the entitlement, used and balance figures on
     * applydate, and writes them into the summary views. A failed call or a body that is not
     * DateDetails leaves the views showing their previous values.
     */
    public void getPermissionDetails(Date applydate) {
        ApiMyInfo info = getEmployeeInfo();
        // Without employee info there is nothing to query; setupViews reports it
        if (info == null)
            return;
        PermissionRequestWebService permissionWebService = new PermissionRequestWebService(getActivity());
        permissionWebService.GetPermissionDateDetails(info.getEmployeeId(), applydate, new RequestCompletedListenerWrapper<>(getActivity(), new RequestListener<Object>() {
            @Override
            public void onSuccess(String txnid, Object body) {
                if (body instanceof DateDetails) {
                    DateDetails permissionDetails = (DateDetails) body;
                    // Builds a line such as "Permission can be applied on <date> from <start> to
                    // <end>", using the date and time formats from DateTimeHelper.
                    permissionText.setText("Permission can be applied on "+DateTimeHelper.DateFormat.format(applydate)+" from "+ DateTimeHelper.TimeFormat.format(permissionDetails.getApplyFrom())+" to "+DateTimeHelper.TimeFormat.format(permissionDetails.getApplyTo()));
                    String TotalHrs = permissionDetails.getHoursOpening();
                    int TotalCount = permissionDetails.getNoOfPermissionOpening();
                    int UsedCount = permissionDetails.getNoOfPermissionUsed();
                    int BalCount = permissionDetails.getNoOfPermissionBalance();

                    // The count is concatenated with an empty string because TextView.setText(int)
                    // would treat the number as a string resource id rather than as text.
                    entitlementCount.setText("" + TotalCount);
                    entitlementHrs.setText(TotalHrs);

                    usedCount.setText("" + UsedCount);
                    usedHrs.setText(  permissionDetails.getHoursUsed());

                    balCount.setText("" + BalCount);
                    balHrs.setText(permissionDetails.getHoursBalance());
                }
            }

            @Override
            public void onError(String txnid, int statusCode) {

            }
        }));
    }

    /**
     * Checks run in a fixed order, date, start, end, reason, then time order, and only the first
     * failure is shown as a toast.
     */
    protected boolean isValid() {
        Date date = editPermissionDate.getDate();
        Date stime = editStartTime.getTime();
        Date etime = editEndTime.getTime();
        String reason = editReasons.getText().toString();
        if (date == null) {
            showToast(getString(R.string.enter_permission_date));
            return false;
        }
        if (stime == null) {
            showToast(getString(R.string.enter_start_time));
            return false;
        }
        if (etime == null) {
            showToast(getString(R.string.enter_end_time));
            return false;
        }
        if (StringUtil.isNullOrEmpty(reason)) {
            showToast(getString(R.string.enter_reason));
            return false;
        }
        // Equal times are rejected as well as reversed ones: a start of 10:00 with an end of 10:00
        // fails, as does 11:00 to 10:00, while 10:00 to 11:00 passes.
        if (stime.after(etime) || stime.getTime() == etime.getTime()) {
            showToast(getString(R.string.start_time_lessthan_end_time));
            return false;
        }
        return true;
    }

    /**
     * Skips the toast when the fragment is no longer attached, since there is no activity to show
     * it in.
     */
    private void showToast(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Util.showToast(activity, message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Handles a successful apply: the progress dialog goes first, then if the fragment is still
     * attached an alert reports success, and confirming that alert closes the screen.
     */
    @Override
    public void onSuccess(String s, ApiMyPermission m) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        // Cleared even when already null, so the next apply can open a fresh dialog.
        progressDialog = null;
        if (getActivity() == null)
            return;
        DialogHelper.showDialog(getActivity(), getString(R.string.apply_permission), getString(R.string.permission_successful), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeFragment();
            }
        });
    }

    /**
     * Handles a failed apply the same way as success for the progress dialog, but the alert shows
     * the error text and the form stays open for another try.
     */
    @Override
    public void onError(String error, int errorCode) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        if (getActivity() == null)
            return;
        DialogHelper.showDialog(getActivity(), getString(R.string.apply_permission), error);
    }

    /**
     * Reads the employee record from the local database, passing no filter arguments and taking
     * the first row. It returns null when the table is empty or the read throws; the exception is
     * logged, and the helper is closed in finally on both paths.
     */
    private ApiMyInfo getEmployeeInfo(){
        DataSetHelper<WalletDatabase> oHelperCat = null;
        ApiMyInfo info = null;
        try {
            oHelperCat = WalletDatabase.getHelper(getActivity());
            List infoList = oHelperCat.getTableHelper(ApiMyInfo.class).getList(null, null, null, null);
            if (infoList != null && infoList.size() >= 1) {
                info = (ApiMyInfo) infoList.get(0);
            }
        } catch (Exception e) {
            CrystalLog.e(TAG, "Error fetching MyInfo from db: " + e);
        } finally {
            if (oHelperCat != null) {
                oHelperCat.close();
            }

        }
        return info;
    }

    private void onCancel() {
        closeFragment();
    }

    /**
     * Leaves the screen by handing the back press to the host activity rather than removing the
     * fragment directly.
     */
    private void closeFragment() {
        final FragmentActivity activity = getActivity();
        activity.onBackPressed();
    }

    /**
     * Any tracked dialog is dismissed first so at most one is referenced; unlike the dialog in
     * onApply, this one has a title and can be cancelled with back.
     */
    private void showProgress(String message) {
        ProgressDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.Please_wait), message, true, true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Dismisses and forgets the tracked dialog; does nothing when none is open.
     */
    private void hideProgress() {
        ProgressDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }
    }
}
