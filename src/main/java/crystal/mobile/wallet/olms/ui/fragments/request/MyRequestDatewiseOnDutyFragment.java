/*
 * Lets the user request on-duty for a range of dates. Each end of the range has a day-type
 * spinner, and there is a reason field. A line names the approving manager, taken from the first
 * locally stored employee record, and the screen closes at once when no record is read. Apply runs
 * valid(), builds a JSON body and passes it to OnDutyService with this fragment as the listener. A
 * blocking progress dialog is shown unless a callback has already arrived. Both callbacks dismiss
 * that dialog and show a result dialog, and confirming the success dialog leaves the screen by a
 * back press.
 */
package crystal.mobile.wallet.olms.ui.fragments.request;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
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
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.views.DatePickerButton;
import crystal.mobile.wallet.olms.beans.ApiMyDateWiseOD;
import crystal.mobile.wallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobile.wallet.olms.services.OnDutyService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRequestDatewiseOnDutyFragment extends Fragment implements RequestListener<ApiMyDateWiseOD> {
    public static final int DATEWISE_ON_DUTY = 3;
    private int type = 0;
    private View view;
    private static final String TYPE = null;
    private DatePickerButton editStartDate;
    private DatePickerButton editEndDate;
    private EditText editReasons;
    private Spinner spinnerStartDateType;
    private Spinner spinnerEndDateType;
    private TextView textManager;
    private ProgressDialog progressDialog;

    /**
     * Set true by both callbacks. onApply reads it after the service call, so a callback that
     * already ran during that call stops the progress dialog from being shown.
     */
    private boolean requestCompleted = false;
    /**
     * One adapter per spinner, each listing every LeaveDayTypeEnum constant in declaration order.
     */
    private ArrayAdapter<LeaveDayTypeEnum> fromDayTypeAdapter;
    private ArrayAdapter<LeaveDayTypeEnum> toDayTypeAdapter;
    private static final String TAG = MyRequestDatewiseOnDutyFragment.class
            .getSimpleName();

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
        View view = inflater.inflate(R.layout.my_request_datewise_onduty,
                container, false);
        // Widgets are looked up and wired before the view is handed back, so the click handlers
        // and defaults exist before the user sees the form.
        setupView(view);
        return view;

    }

    private void setupView(View view) {
        editStartDate = view.findViewById(R.id.editStartDate);
        editEndDate = view.findViewById(R.id.editEndDate);
        spinnerStartDateType = view.findViewById(R.id.spinnerStartDateType);
        spinnerEndDateType = view.findViewById(R.id.spinnerEndDateType);
        editReasons = view.findViewById(R.id.editReasons);
        textManager = view.findViewById(R.id.textmanager);

        fromDayTypeAdapter = new ArrayAdapter(getActivity(),
                R.layout.drop_down_selected_item, LeaveDayTypeEnum.values());
        fromDayTypeAdapter.setDropDownViewResource(R.layout.drop_down_item);
        spinnerStartDateType.setAdapter(fromDayTypeAdapter);
        // Position 0 is the first enum constant, the same index valid() tests on the end spinner.
        spinnerStartDateType.setSelection(0);

        toDayTypeAdapter = new ArrayAdapter(getActivity(),
                R.layout.drop_down_selected_item, LeaveDayTypeEnum.values());
        toDayTypeAdapter.setDropDownViewResource(R.layout.drop_down_item);
        spinnerEndDateType.setAdapter(toDayTypeAdapter);
        spinnerEndDateType.setSelection(0);


        // Both pickers start at the current moment rather than being left empty.
        editStartDate.setDate(Calendar.getInstance().getTime());
        editEndDate.setDate(Calendar.getInstance().getTime());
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
            // Html.fromHtml turns the <b> tags into bold text around the manager name.
            textManager.setText(strText == null || strText.length() <= 0 ? "-"
                    : Html.fromHtml(strText));

        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Util.showToast(
                        activity,
                        getString(R.string.manager_not_assigned),
                        Toast.LENGTH_LONG);
            }
            // Without an employee record the form is closed straight away via a back press.
            onCancel();
        }
    }

    private void onApply() {
        // valid() has already shown a toast for the first failed check, so nothing is sent.
        if (!valid())
            return;

        final Date fromDate = editStartDate.getDate();
        final Date toDate = editEndDate.getDate();
        LeaveDayTypeEnum fromDayType = (LeaveDayTypeEnum) spinnerStartDateType
                .getSelectedItem();
        LeaveDayTypeEnum toDayType = (LeaveDayTypeEnum) spinnerEndDateType
                .getSelectedItem();
        // Trimmed before sending, matching the trimmed test in valid().
        String reasons = editReasons.getText().toString().trim();
        // Cleared before the call so that only a callback made for this request can set it.
        requestCompleted = false;

        OnDutyService service = new OnDutyService(getActivity());
        JSONObject data = new JSONObject();

        try {
            // org.json removes a key that is put with a null value, so the body carries no
            // EmployeeId.
            data.put("EmployeeId", null);
            data.put("FromDate", DateTimeHelper.ISO_FORMAT_TYPE_2.format(fromDate));
            data.put("FromDayType", fromDayType.getKey());
            // The name fields hold the enum value itself, next to its key.
            data.put("FromDayTypeName", fromDayType);
            data.put("ToDate", DateTimeHelper.ISO_FORMAT_TYPE_2.format(toDate));
            data.put("ToDayType", toDayType.getKey());
            data.put("ToDayTypeName", toDayType);
            data.put("Reason", reasons);
            data.put("HR", false);
            data.put("IncludeWeekOff", false);
            data.put("IncludeHoliday", false);

        } catch (JSONException e) {
            CrystalLog.e(TAG, e.getMessage());
        }

        // The outcome comes back through onSuccess or onError on this fragment.
        service.ApplyDatewiseOnDuty(data, this);

        // The null check keeps a second dialog from being stacked over one that is still showing.
        if (!requestCompleted && progressDialog==null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Indeterminate and not cancelable, so only the callbacks can remove it.
                progressDialog = ProgressDialog
                        .show(activity,
                                null,
                                getString(R.string.loading),
                                true, false);

                progressDialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and returns false. Date.equals
     * compares exact millisecond instants, so two dates count as the same day only when the
     * pickers hold the same instant.
     */
    protected boolean valid() {
        final Date fromDate = editStartDate.getDate();
        final Date toDate = editEndDate.getDate();
        LeaveDayTypeEnum fromDayType = (LeaveDayTypeEnum) spinnerStartDateType
                .getSelectedItem();
        LeaveDayTypeEnum toDayType = (LeaveDayTypeEnum) spinnerEndDateType
                .getSelectedItem();
        String reasons = editReasons.getText().toString();

        if (fromDate == null) {
            showToast(getString(R.string.enter_from_date));
            return false;
        }
        if (toDate == null) {
            showToast(getString(R.string.enter_to_date));
            return false;
        }
        if (fromDate.after(toDate)) {
            showToast(getString(R.string.from_date_less_to_date));
            return false;
        }



        // Together with the next two checks, a FIRST_HALF start passes only when the end is also
        // FIRST_HALF on an equal date. For example, FIRST_HALF to FIRST_HALF on the same instant
        // passes, but the same pair one day apart fails the third check with
        // select_full_day_first_half.
        if ((fromDayType == LeaveDayTypeEnum.FIRST_HALF)
                && (toDayType == LeaveDayTypeEnum.SECOND_HALF)) {
            if (fromDate.equals(toDate))
                showToast(getString(R.string.invalid_date));
            else
                showToast(getString(R.string.select_full_day_first_half));

            return false;

        }

        if ((fromDayType == LeaveDayTypeEnum.FIRST_HALF)
                && (toDayType != LeaveDayTypeEnum.FIRST_HALF)) {
            if (fromDate.equals(toDate)) {
                showToast(getString(R.string.invalid_date));
            } else {
                showToast(getString(R.string.select_full_day_first_half));
            }
            return false;
        }

        if ((fromDayType == LeaveDayTypeEnum.FIRST_HALF)
                && (!fromDate.equals(toDate))) {
            {

                showToast(getString(R.string.select_full_day_first_half));
                return false;
            }
        }
        // A SECOND_HALF start is rejected while the end spinner is still on position 0. The
        // message is invalid_date for equal dates and verify_selection otherwise.
        if ((fromDayType == LeaveDayTypeEnum.SECOND_HALF)
                && spinnerEndDateType.getSelectedItemPosition() == 0) {
            if (fromDate.equals(toDate))
                showToast(getString(R.string.invalid_date));
            else
                showToast(getString(R.string.verify_selection));
            return false;
        }


        // The trimmed text is tested, matching what onApply sends.
        if (reasons.trim().isEmpty()) {
            showToast("Enter reason");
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
     * The dialog field is cleared so the next apply can create a new one, and confirming the
     * success dialog closes the screen.
     */
    @Override
    public void onSuccess(String jsonResult, ApiMyDateWiseOD object) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;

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
     * The server's error text is shown, and the form stays open so the user can change it and
     * apply again.
     */
    @Override
    public void onError(String error, int errorCode) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;

        if (getActivity() != null) {
            DialogHelper.showDialog(getActivity(),
                    getString(R.string.apply_onduty),
                    error);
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
