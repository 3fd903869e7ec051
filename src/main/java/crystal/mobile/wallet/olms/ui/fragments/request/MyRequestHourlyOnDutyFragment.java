/*
 * Lets the user request on-duty for a span of hours on a single date, using a date picker, start
 * and end time pickers and a reason field. A line names the approving manager, taken from the
 * first locally stored employee record, and the screen closes at once when no record is read.
 * Apply runs isValid(), builds a JSON body and passes it to OnDutyService with this fragment as
 * the listener. A blocking progress dialog is shown unless a callback has already arrived. Both
 * callbacks dismiss that dialog and show a result dialog, and confirming the success dialog leaves
 * the screen.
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
import crystal.mobile.wallet.olms.beans.ApiMyHourlyOD;
import crystal.mobile.wallet.olms.services.OnDutyService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRequestHourlyOnDutyFragment extends Fragment implements RequestListener<ApiMyHourlyOD> {
    public static final int HOURLY_ONDUTY = 2;
    private int type = 0;
    private View view;
    private static final String TYPE = null;
    private TimePickerButton editStartTime;
    private TimePickerButton editEndTime;
    private EditText editReasons;
    private DatePickerButton editOndutyDate;
    private TextView textLabel;
    private ProgressDialog progressDialog;
    /**
     * Set true by both callbacks. onApply reads it after the service call, so a callback that
     * already ran during that call stops the progress dialog from being shown.
     */
    private boolean requestCompleted = false;
    private static final String TAG = "MyRequestHourlyOnDutyFragment";

    /**
     * Filled in setupView and used only there to build the manager line.
     */
    ApiMyInfo employeeInfo = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null && getArguments().containsKey(TYPE))
            type = getArguments().getInt(TYPE);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_request_hourly_onduty,
                container, false);
        setupView(view);
        return view;

    }

    private void setupView(View view) {
        editStartTime = view.findViewById(R.id.editStartTime);
        editEndTime = view.findViewById(R.id.editEndTime);
        editOndutyDate = view.findViewById(R.id.editOndutyDate);
        editReasons = view.findViewById(R.id.editReasons);
        textLabel = view.findViewById(R.id.textLabel);
        // Only the date picker is preset here, to the current moment.
        editOndutyDate.setDate(Calendar.getInstance().getTime());

        view.findViewById(R.id.buttonApply).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onApply();
                    }
                });

        view.findViewById(R.id.buttonCancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onCancel();
                    }
                });
        employeeInfo = getEmployeeInfo();

        // getEmployeeInfo runs a second time here, so the null test queries the table again
        // instead of reading the field.
        if (getEmployeeInfo() != null) {
            String strText = "Your On-Duty would be approved by <b>"
                    + employeeInfo.getManagerName() + "</b>";

            textLabel.setText(strText == null || strText.length() <= 0 ? "-"
                    : Html.fromHtml(strText));

        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Util.showToast(activity, "Manager is not assigned to you.", Toast.LENGTH_LONG);
            }
            // Without an employee record the form is closed straight away via a back press.
            onCancel();
        }

    }

    private void onApply() {


        // isValid() has already shown a toast for the first failed check, so nothing is sent.
        if (!isValid())
            return;

        final Date onDutyDate = editOndutyDate.getDate();
        final Date startTime = editStartTime.getTime();
        final Date endTime = editEndTime.getTime();
        // The reason is sent as typed, without trimming.
        String reasons = editReasons.getText().toString();
        // Cleared before the call so that only a callback made for this request can set it.
        requestCompleted = false;

        OnDutyService service = new OnDutyService(getActivity());
        JSONObject data = new JSONObject();

        try {
            // org.json removes a key that is put with a null value, so the body carries no
            // EmployeeId.
            data.put("EmployeeId", null);
            data.put("OnDutyDate", DateTimeHelper.ISO_FORMAT_TYPE_2.format(onDutyDate));
            // Both times go through the same formatter as the date, so each carries whatever the
            // time picker's Date holds.
            data.put("FromTime",DateTimeHelper.ISO_FORMAT_TYPE_2.format(startTime));
            data.put("ToTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(endTime));
            data.put("Reason", reasons);
            data.put("HR", false);

        } catch (JSONException e) {
            CrystalLog.e(TAG, e.getMessage());
        }
        // The outcome comes back through onSuccess or onError on this fragment.
        service.ApplyHourlyOnDuty(data, this);
        Log.v("Apply OnDuty ",onDutyDate.toString());
        // The null check keeps a second dialog from being stacked over one that is still showing,
        // and the dialog cannot be cancelled by the user.
        if (!requestCompleted && progressDialog == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                progressDialog = ProgressDialog.show(activity,
                        null,
                        getString(R.string.loading),
                        true, false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        }

    }

    /**
     * Checks run in order: date, start, end, reason, then time order, and the first failure toasts
     * and returns false. The end must be strictly later than the start. For example, 10:00 to
     * 09:30 fails the after test and 10:00 to 10:00 fails the equality test, both with the same
     * message. Both tests compare whole Date instants, not only the clock time.
     */
    protected boolean isValid() {

        final Date onDutyDate = editOndutyDate.getDate();
        final Date startTime = editStartTime.getTime();
        final Date endTime = editEndTime.getTime();
        String reasons = editReasons.getText().toString();
        if (onDutyDate == null) {
            showToast(getString(R.string.enter_onDuty_date));
            return false;
        }
        if (startTime == null) {
            showToast(getString(R.string.enter_start_time));
            return false;
        }
        if (endTime == null) {
            showToast(getString(R.string.enter_end_time));
            return false;
        }
        if (StringUtil.isNullOrEmpty(reasons)) {
            showToast(getString(R.string.enter_reason));
            return false;
        }
        if (startTime.after(endTime)) {
            showToast(getString(R.string.start_time_lessthan_end_time));
            return false;
        }
        if (startTime.getTime() == endTime.getTime()) {
            showToast(getString(R.string.start_time_lessthan_end_time));
            return false;
        }

        return true;
    }

    /**
     * The toast is skipped once the fragment is detached, since there is no activity to show it
     * in.
     */
    private void showToast(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Util.showToast(activity, message, Toast.LENGTH_SHORT);
        }
    }


    /**
     * The flag and dialog are reset first, so a detached fragment still releases the progress
     * dialog before returning without the success dialog.
     */
    @Override
    public void onSuccess(String jsonResult, ApiMyHourlyOD object) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        if (getActivity() == null)
            return;

        DialogHelper.showDialog(getActivity(),
                getString(R.string.apply_onduty),
                getString(R.string.onduty_successfull), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeFragment();
                    }
                });

    }

    /**
     * The server's error text is shown, and the form stays open so the user can apply again.
     */
    @Override
    public void onError(String error, int errorCode) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;

        if (getActivity() != null) {
            DialogHelper.showDialog(getActivity(),
                    getString(R.string.apply_onduty), error);
        }

    }

    /**
     * All rows are read with no filter, and the first one is taken. An empty list or any
     * exception, which is logged, yields null. The helper is closed in finally whether or not the
     * read succeeds.
     */
    private ApiMyInfo getEmployeeInfo() {
        DataSetHelper<WalletDatabase> databaseHelper = null;
        ApiMyInfo item = null;
        try {
            databaseHelper = WalletDatabase
                    .getHelper(getActivity());

            List<ApiMyInfo> list = databaseHelper.getTableHelper(
                    ApiMyInfo.class).getList(null, null, null, null);
            if (list != null && list.size() >= 1) {

                item = list.get(0);

            }

        } catch (Exception exception) {
            CrystalLog.e(TAG, "Error fetching MyInfo from db: "
                    + exception);
        } finally {
            if (databaseHelper != null)
                databaseHelper.close();
        }
        return item;
    }

    private void onCancel() {
        closeFragment();
    }

    /**
     * Leaving goes through the host activity's back press rather than a direct fragment
     * transaction.
     */
    private void closeFragment() {
        FragmentActivity activity = getActivity();
        activity.onBackPressed();
    }
}
