/*
 * Shows a form for regularizing one employee's attendance on a single date and posts the chosen
 * correction to the server. The date and employee id arrive through the arguments set by
 * newInstance and are read in onCreate. onCreateView builds the views, and each onResume fetches
 * the entry data, turns its method and event type lists into spinner rows and fills the
 * regularization and shift spinners. Picking a row shows or hides the day type and shift sections,
 * and Apply reads the spinners and remarks, builds a JSON body and sends it. The load and the save
 * share one progress dialog field.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SuccessJsonDataModel;
import crystal.mobile.wallet.core.beans.SuccessJsonModel;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.timeattendance.beans.DayTypeEnum;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiEventTypeSelect2Data;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiRegularizationEntry;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiRegularizeMethodSelect2Data;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiShiftSelect2Data;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRegularizationEntryService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRegularizationService;
import crystal.mobile.wallet.util.BaseFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * regularizationEntry holds the fetched data between the load and the save, and
 * regularizationDataList holds the flattened spinner rows, which are rebuilt on every load.
 */
public class RegularizationEntryFragment extends BaseFragment {
    private ProgressDialog progressDialog;
    private String r_date;
    private TextView mRegDate;
    private Spinner mDayTypeSpinner, mRegularizationSpinner, mShiftChangeSpinner;
    private EditText mRemarks;
    private List<RegularizationData> regularizationDataList = new ArrayList<>();
    private AttendanceRegularizationEntryService regularizationEntryService;
    private AttendanceRegularizationService regularizationService;
    private LinearLayout mDayTypeLayout, mShiftChangeLayout;
    private Date date;
    private ApiRegularizationEntry regularizationEntry;
    private int mEmployeeId;

    /**
     * Stores the date under "Date" and the employee id under "EmployeeId"; onCreate reads them
     * back with these exact keys, so both places must change together. The date string is parsed
     * with DateTimeHelper.DATE_FORMAT and also shown as it is in the date label.
     */
    public static RegularizationEntryFragment newInstance(String date, int employeeId) {
        RegularizationEntryFragment f = new RegularizationEntryFragment();
        Bundle args = new Bundle();
        args.putString("Date", date);
        args.putInt("EmployeeId", employeeId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.regularizationEntryService = new AttendanceRegularizationEntryService(getActivity());
        this.regularizationService = new AttendanceRegularizationService(getActivity());

        // This relies on the arguments set by newInstance; a missing employee id falls back to -1,
        // which is then passed on to both requests as it is.
        r_date = getArguments().getString("Date");
        this.mEmployeeId = getArguments().getInt("EmployeeId", -1);
        try {
            // If parsing fails, the exception is only printed and date stays null, and that null
            // is what loadData and buildJsonData then receive.
            date = DateTimeHelper.DATE_FORMAT.parse(r_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading on every resume means coming back to this screen fetches the data again and
        // replaces both spinner adapters. onCreateView has already run by then, so the spinners
        // exist when the callback sets their adapters.
        this.loadData();
    }

    /**
     * Flattens the server's methods into spinner rows in method order. For example, two methods
     * where the first is the expanded one, plus three event types of which two can be added, give
     * three rows: the two event type rows, then the second method.
     */
    private void loadData() {
        this.showProgress("Loading");

        // Both callbacks hide the progress dialog that was opened just above.
        this.regularizationService.getMyDataFromServer(date, mEmployeeId, new RequestListener<SuccessJsonDataModel>() {
            @Override
            public void onSuccess(String message, SuccessJsonDataModel result) {


                // The cast assumes this service returns an ApiRegularizationEntry as its data; it
                // is kept in the field because onSave later reads its validation group id.
                regularizationEntry = (ApiRegularizationEntry) result.getData();
                hideProgress();
                // Clearing first stops rows from a previous resume from being listed twice.
                regularizationDataList.clear();
                for (ApiRegularizeMethodSelect2Data data : regularizationEntry.getRegularizationMethodSelect2Data()) {
                    // This method is expanded into one entry per event type that can be added
                    if (data.getId().equalsIgnoreCase("0fe83af2-8a3d-4a32-93c9-525890cf5843")) {
                        for (ApiEventTypeSelect2Data typeSelect2Data : regularizationEntry.getEventTypeSelect2Data()) {
                            if (typeSelect2Data.isCanAdd()) {
                                RegularizationData regularizationData = new RegularizationData();
                                regularizationData.setRegMethod(data.getId());
                                regularizationData.setId(typeSelect2Data.getId());
                                regularizationData.setName(typeSelect2Data.getText());
                                regularizationData.setHourly(typeSelect2Data.isHourly());
                                regularizationData.setDatewise(typeSelect2Data.isDateWise());
                                // An expanded row carries the event type's id as id and the method
                                // id as regMethod. Its event type id comes from a new
                                // AttendanceEventService, which looks it up by the event type's
                                // display text.
                                regularizationData.setEventTypeId(new AttendanceEventService(getActivity()).getEventTypeID(typeSelect2Data.getText()).getEventTypeId());

                                regularizationDataList.add(regularizationData);
                            }
                        }
                    } else {
                        // A plain method row uses the method id as both id and regMethod and has
                        // no event type id. That null later makes buildJsonData send the selected
                        // shift.
                        RegularizationData regularizationData = new RegularizationData();
                        regularizationData.setId(data.getId());
                        regularizationData.setRegMethod(data.getId());

                        regularizationData.setName(data.getText());
                        regularizationData.setHourly(false);
                        regularizationData.setDatewise(false);
                        regularizationData.setEventTypeId(null);

                        regularizationDataList.add(regularizationData);
                    }
                }
                // ArrayAdapter labels each row through RegularizationData.toString, which returns
                // the row's name.
                ArrayAdapter<RegularizationData> adapter2 = new ArrayAdapter<RegularizationData>(getActivity(),
                        android.R.layout.simple_spinner_item, regularizationDataList);
                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                mRegularizationSpinner.setAdapter(adapter2);

                // The shift list is handed straight to a plain ArrayAdapter, so each shift is
                // labelled by its own toString.
                ArrayAdapter<ApiShiftSelect2Data> adapter3 = new ArrayAdapter<ApiShiftSelect2Data>(getActivity(),
                        android.R.layout.simple_spinner_item, regularizationEntry.getShiftSelect2Data());
                adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                mShiftChangeSpinner.setAdapter(adapter3);
            }

            @Override
            public void onError(String errorMessage, int statusCode) {
                // The progress dialog is hidden and a toast is shown. showToast skips it when the
                // fragment is no longer attached.
                hideProgress();
                showToast(errorMessage);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.regularization_entry_fragment, container, false);
        this.mRegDate = view.findViewById(R.id.reg_date);
        // r_date is already set here because onCreate runs before onCreateView.
        this.mRegDate.setText(r_date);
        this.mDayTypeSpinner = view.findViewById(R.id.dayType);
        this.mRemarks = view.findViewById(R.id.editRemarks);
        this.mDayTypeLayout = view.findViewById(R.id.dayTypeLayout);
        this.mRegularizationSpinner = view.findViewById(R.id.regularization);
        this.mShiftChangeSpinner = view.findViewById(R.id.shiftChange);
        this.mShiftChangeLayout = view.findViewById(R.id.shiftChangeLayout);

        List<DayTypeEnum> list = new ArrayList<>();
        list.add(DayTypeEnum.SELECT);
        list.add(DayTypeEnum.FIRST_HALF);
        list.add(DayTypeEnum.SECOND_HALF);
        list.add(DayTypeEnum.FULL_DAY);

        // The day type spinner lists every DayTypeEnum constant in declaration order. It uses the
        // app's own layout for the closed view and the platform layout for the drop-down.
        ArrayAdapter<DayTypeEnum> adapter = new ArrayAdapter<DayTypeEnum>(getActivity(),
                R.layout.drop_down_selected_item, DayTypeEnum.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mDayTypeSpinner.setAdapter(adapter);

        mRegularizationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because this spinner's adapter holds only RegularizationData
                // rows.
                RegularizationData data = (RegularizationData) mRegularizationSpinner.getSelectedItem();
                // The day type section appears only for date-wise event type rows. Plain method
                // rows are built with isDatewise false, so it stays hidden for them.
                if (data.isDatewise) {
                    mDayTypeLayout.setVisibility(View.VISIBLE);
                } else {
                    mDayTypeLayout.setVisibility(View.GONE);
                }

                // Shift selection is shown only for the shift change method
                if (data.getId().equalsIgnoreCase("5e12cbba-454e-4aa1-8111-cdaf2f8cecaa")) {
                    mShiftChangeLayout.setVisibility(View.VISIBLE);
                } else {
                    mShiftChangeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        view.findViewById(R.id.buttonApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });

        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        return view;
    }

    private void onCancel() {
        closeFragment();
    }

    private void closeFragment() {
        // Leaves by sending a back press to the host activity, so where the user ends up depends
        // on how that activity handles back.
        this.getActivity().onBackPressed();
    }

    /**
     * Reads the current selections and remarks, then submits them. It needs loadData to have
     * succeeded first, because it reads regularizationEntry and the selected regularization row.
     */
    private void onSave() {

        RegularizationData regData = (RegularizationData) this.mRegularizationSpinner.getSelectedItem();

        DayTypeEnum dayTypeEnum = (DayTypeEnum) this.mDayTypeSpinner.getSelectedItem();

        // When the server sends no shifts, the shift spinner is empty, getSelectedItem returns
        // null, and the shift id is passed as null.
        ApiShiftSelect2Data selectedShift = (ApiShiftSelect2Data) this.mShiftChangeSpinner.getSelectedItem();

        String remarks = this.mRemarks.getText().toString();


        this.showProgress("Applying regularization");
        // The row's id goes out as the regularization input and regMethod as the method; these
        // differ for expanded rows and are the same for plain rows. The day type key is sent even
        // when the day type section is hidden.
        JSONObject json = this.buildJsonData(mEmployeeId, this.date, this.regularizationEntry.getValidationGroupId(), regData.getEventTypeId(),
                regData.getRegMethod(), regData.getId(), selectedShift != null ? selectedShift.getShiftId() : null, regData.isDatewise, dayTypeEnum.getKey(), remarks);

        // The user sees the server's message in a dialog on success and on failure.
        this.regularizationEntryService.ApplyRegularization(json, new RequestListener<SuccessJsonModel>() {
            @Override
            public void onSuccess(String message, SuccessJsonModel result) {
                hideProgress();
                DialogHelper.showDialog(getActivity(), "Regularization", message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The screen closes straight after the dialog is shown, without waiting for the
                // user to tap it.
                closeFragment();
            }

            @Override
            public void onError(String errorMessage, int statusCode) {
                hideProgress();
                DialogHelper.showDialog(getActivity(), "Regularization", errorMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Builds the request body under fixed key names; each value is put in the order shown, and any
     * JSONException stops the remaining puts.
     */
    private JSONObject buildJsonData(int associateId, Date date, String validationGroupId, String eventTypeId,
                                     String regularizationMethod, String regularizationInput, String shiftId,
                                     boolean isDateWise, int dayType, String remarks) {

        JSONObject json = new JSONObject();

        try {
            json.put("AssociateId", associateId);
            // The entry date goes out in ISO_FORMAT_TYPE_2, not in the DATE_FORMAT used for the
            // argument.
            json.put("EntryDate", DateTimeHelper.ISO_FORMAT_TYPE_2.format(date));
            json.put("ValidationGroupId", validationGroupId);
            json.put("RegularizationMethod", regularizationMethod);
            json.put("EventTypeId", eventTypeId);
            json.put("IsDateWise", isDateWise);
            json.put("RegularizationInput", regularizationInput);
            // A day type key of -1 is sent as an empty string; any other key, such as 2, goes out
            // as the number 2.
            if (dayType != -1) {
                json.put("DayType", dayType);
            } else {
                json.put("DayType", "");
            }
            // Only rows without an event type id, which are the plain method rows, send the chosen
            // shift; expanded rows send an empty string. With org.json, putting a null shift id
            // leaves the ShiftId key out altogether.
            if (eventTypeId == null) {
                json.put("ShiftId", shiftId);
            } else {
                json.put("ShiftId", "");
            }
            json.put("Remarks", remarks);


        } catch (JSONException e) {
            // A failed put is only logged, and the partly filled object is still returned and
            // sent.
            Log.e("Att_RegularizationEntry", e.getMessage());
        }
        return json;
    }

    /**
     * Skips the toast when the fragment no longer has an activity, as when a response arrives
     * after the user has left.
     */
    private void showToast(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Util.showToast(activity, message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Dismisses any dialog still open, so the load and the save never stack two dialogs and the
     * field always points to the one on screen.
     */
    private void showProgress(String message) {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(getActivity(), null, message, true, true);
        // show is called with cancelable true, and this line then makes the dialog non-cancelable,
        // so it stays until hideProgress runs.
        progressDialog.setCancelable(false);
    }

    /**
     * Does nothing when no dialog is open, so every callback can call it without checking first.
     */
    void hideProgress() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * One row of the regularization spinner, standing either for a plain method or for one event
     * type of the expanded method.
     */
    public class RegularizationData {
        /**
         * Holds the event type id for expanded rows and the method id for plain rows;
         * onItemSelected compares it, and onSave sends it as RegularizationInput.
         */
        private String id;
        private String name;
        private boolean isHourly, isDatewise;

        /**
         * Null for plain method rows; buildJsonData uses that null to decide whether the shift id
         * is sent.
         */
        private String eventTypeId;

        /**
         * Always the id of the server method the row came from, even for expanded event type rows.
         */
        private String regMethod;


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isHourly() {
            return isHourly;
        }

        public void setHourly(boolean hourly) {
            isHourly = hourly;
        }

        public boolean isDatewise() {
            return isDatewise;
        }

        public void setDatewise(boolean datewise) {
            isDatewise = datewise;
        }

        @NonNull
        @Override
        public String toString() {
            return name;
        }

        public String getRegMethod() {
            return regMethod;
        }

        public void setRegMethod(String regMethod) {
            this.regMethod = regMethod;
        }

        public String getEventTypeId() {
            return eventTypeId;
        }

        public void setEventTypeId(String eventTypeId) {
            this.eventTypeId = eventTypeId;
        }
    }

    /**
     * The superclass is built without items, so getCount and getItem read the list held here
     * instead. Each row fills the day_status_list text with the shift's text through
     * ViewHolderMap.
     */
    private class ShiftAdapter extends ArrayAdapter<ApiShiftSelect2Data> {

        private List<ApiShiftSelect2Data> shiftSelect2Data;

        ShiftAdapter(@NonNull Context context, int resource, List<ApiShiftSelect2Data> list) {
            super(context, resource);
            this.shiftSelect2Data = list;
        }

        @Override
        public int getCount() {
            return this.shiftSelect2Data.size();
        }

        @Override
        public ApiShiftSelect2Data getItem(int position) {
            return this.shiftSelect2Data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view to reuse; otherwise the
            // recycled view's text is overwritten.
            if (convertView == null)
                convertView = RegularizationEntryFragment.this.getLayoutInflater().inflate(R.layout.regularization_day_status, parent, false);

            ApiShiftSelect2Data itemData = this.getItem(position);
            ViewHolderMap holderMap = ViewHolderMap.getViewHolder(convertView);
            holderMap.getTextView(R.id.day_status_list).setText(itemData.getText());

            return convertView;
        }
    }
}
