/*
 * Presents a form for applying an attendance event, either for the signed-in employee (built with
 * a category id) or for a team member (built with an associate id, code and name). onCreate picks
 * the request type from the arguments and loads event types, from the local wallet database for
 * employees or from a team service for managers, and setupView binds the widgets and fills the
 * type spinner through setSpinner. Choosing a type or changing a date calls eventBalanceService,
 * whose listener stores the returned balance, copies the week-off and holiday flags and rebuilds
 * the balance table row by row through createBalanceView. Apply runs valid(), builds a JSON body
 * in onSave and sends it with this fragment as listener, whose onSuccess and onError show the
 * server message. One progressDialog field is shared by the type load, the balance requests and
 * the apply request, and each path dismisses it through the same field.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.request;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SuccessJsonDataModel;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.ConnectionUtil;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.views.DatePickerButton;
import crystal.mobile.wallet.core.views.TimePickerButton;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiEventBalanceInfo;
import crystal.mobile.wallet.timeattendance.beans.AttendanceEventBalance;
import crystal.mobile.wallet.timeattendance.beans.DayTypeEnum;
import crystal.mobile.wallet.timeattendance.beans.IEventType;
import crystal.mobile.wallet.timeattendance.service.AttendanceEmpEventService;
import crystal.mobile.wallet.web.ApiAttendanceTeamEntryEventService;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Fragment} subclass used to apply for an attendance event for the employee or for a team member.
 */
public class RequestEntryFragment extends Fragment implements RequestListener<SuccessJsonDataModel> {
    /**
     * Employee is chosen when the fragment is built with a category id, Manager when it is built
     * with a nonzero associate id; the value is passed on to applyEvent and getApiEventBalanceData
     * and decides whether AssociateId is added to the apply body.
     */
    public static enum RequestType{Employee, Manager}
    public  final String TAG="RequestEntryFragment";
    /**
     * Placeholder shown at position 0 of the type spinner; the selection listener compares against
     * this exact instance and valid() compares with equals. It is static, so every instance of the
     * fragment shares it, and setSpinner rewrites its fields on each call.
     */
    private static final ApiAttendanceEventType SELECT_EVENT_TYPE = new ApiAttendanceEventType();
    private DatePickerButton editStartDate,editEndDate,editEntryDate;
    private TimePickerButton editStartTime,editEndTime;
    private EditText editReason;
    private Button buttonCancel, buttonApply;
    private AttendanceEmpEventService empEventService;
    private Spinner typeSpinner,spinnerStartDateType,spinnerEndDateType;
    private LinearLayout typeLayout,entryDateLayout, hourlyLayout,dateWiseLayout,balanceLayout;
    private RelativeLayout switchLayout;
    private SwitchCompat isHourlySwitch;
    private  ProgressDialog progressDialog;
    /**
     * Set to false by onSave just before sending and to true by either apply callback; onSave
     * reads it after applyEvent returns to decide whether a progress dialog is still needed.
     */
    private boolean requestCompleted = false;
    private ArrayAdapter<DayTypeEnum> fromDayTypeAdapter,toDayTypeAdapter;
    private ArrayAdapter<IEventType> eventTypesAdapter;
    private LinearLayout evBalDynamicParent;
    private TextView txtApplyEvent;
    private RequestType requestType;
    /**
     * Bundle keys written by the createFragment factories and read back in onCreate.
     */
    private static String CATEGORY_ID = "CategoryId";
    private static String ASSOCIATE_ID="AssociateId";
    private String categoryId;
    /**
     * Stays 0 when the argument is missing, because onCreate reads it with a default of 0;
     * onCreate treats 0 as "no team member".
     */
    private int associateId;
    /**
     * Latest balance response; createBalanceView compares its row index with this object's balance
     * count to tell period rows from the total row, so it must be set before rows are built.
     */
    private AttendanceEventBalance eventBalance;
    /**
     * Item last picked in the type spinner; read by the date listeners and by createBalanceView to
     * choose day or hour formatting.
     */
    private IEventType eventType;
    private static String ASSOCIATE_CODE="AssociateCode";
    private static String ASSOCIATE_NAME="AssociateName";
    private String associateCode, associateName;
    private TextView tv_associateName;
    /**
     * Copied from the latest balance response and sent with the apply request; both stay false
     * until a balance response arrives, so types without a balance always send false.
     */
    private boolean includingWeekOff, includingHoliday;

    /**
     * @param category : For fetching list of event types available for specific category
     * @return A new instance of fragment {@link RequestEntryFragment}
     */
    public static RequestEntryFragment createFragment(String category){
        // Only the category is stored, so associateId reads as 0 in onCreate and the fragment runs
        // as an Employee request.
        RequestEntryFragment requestEntryFragment = new RequestEntryFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY_ID, category);
        requestEntryFragment.setArguments(args);
        return requestEntryFragment;
    }

    /**
     * @param assocId : Associate id for the employee for whom request has to be sent
     * @param code : Associate code for the employee for whom request has to be sent
     * @param name : Associate name for the employee for whom request has to be sent
     * @return  A new instance of fragment {@link RequestEntryFragment}
     */
    public static RequestEntryFragment createFragment(int assocId, String code, String name){
        // No category is stored, so categoryId is null and a nonzero assocId makes onCreate choose
        // Manager; with assocId 0 neither type is chosen and no event types are loaded.
        RequestEntryFragment requestEntryFragment = new RequestEntryFragment();
        Bundle args = new Bundle();
        args.putInt(ASSOCIATE_ID, assocId);
        args.putString(ASSOCIATE_CODE, code);
        args.putString(ASSOCIATE_NAME, name);
        requestEntryFragment.setArguments(args);
        return requestEntryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field stays null or 0 and requestType stays null.
        if (getArguments() != null) {
            categoryId = getArguments().getString(CATEGORY_ID);
            associateId = getArguments().getInt(ASSOCIATE_ID, 0);
            associateCode= getArguments().getString(ASSOCIATE_CODE);
            associateName= getArguments().getString(ASSOCIATE_NAME);

        }
        // The category is checked first, so if both a category and an associate id were present
        // the request would run as Employee.
        if(categoryId != null){
            requestType = RequestType.Employee;
        }
        else if(associateId != 0){
            requestType=RequestType.Manager;
        }
        // Created before any load because eventBalanceService and onSave both send through this
        // service.
        empEventService=new AttendanceEmpEventService(getActivity());
        // The employee list is read synchronously from the database before the view exists; the
        // manager list arrives asynchronously and its callback calls setSpinner again once the
        // spinner has been bound.
        if(requestType == RequestType.Employee){
            getEventTypesList(categoryId);
        }
        if(requestType == RequestType.Manager){
            getTeamEventTypesList(associateId);
        }
    }

    /**
     * @param savedInstanceState {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.event_entry_fragment, container, false);
        // Views and listeners are bound on every view creation, after onCreate has already started
        // loading event types.
        setupView(view);
        return view;
    }
    /**
     * Instantiates the UI elements and the corresponding listeners
     * @param view the inflated fragment layout
     */
    private void setupView(View view) {
        editStartDate= (DatePickerButton) view.findViewById(R.id.editStartDate);
        editEndDate=(DatePickerButton) view.findViewById(R.id.editEndDate);
        editStartTime= (TimePickerButton) view.findViewById(R.id.editStartTime);
        editEndTime=(TimePickerButton) view.findViewById(R.id.editEndTime);
        editEntryDate=(DatePickerButton) view.findViewById(R.id.editEntryDate);
        typeSpinner=(Spinner)view.findViewById(R.id.typeSpinner);
        typeLayout=(LinearLayout)view.findViewById(R.id.typeLayout);
        this.spinnerStartDateType = (Spinner) view.findViewById(R.id.spinnerStartDateType);
        this.spinnerEndDateType = (Spinner) view.findViewById(R.id.spinnerEndDateType);
        editReason=(EditText)view.findViewById(R.id.editReason);
        isHourlySwitch=(SwitchCompat)view.findViewById(R.id.isHourlySwitch);
        switchLayout=(RelativeLayout)view.findViewById(R.id.switchLayout);
        dateWiseLayout=(LinearLayout)view.findViewById(R.id.dateWiseLayout);
        hourlyLayout=(LinearLayout)view.findViewById(R.id.hourlyLayout);
        entryDateLayout=(LinearLayout) view.findViewById(R.id.entryDateLayout);
        balanceLayout = (LinearLayout) view.findViewById(R.id.balanceLayout);
        editReason =(EditText)view.findViewById(R.id.editReason);
        buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
        buttonApply = (Button) view.findViewById(R.id.buttonApply);
        evBalDynamicParent = (LinearLayout) view.findViewById(R.id.evBalDynamicParent);
        txtApplyEvent = (TextView)view.findViewById(R.id.txtApplyEvent);
        tv_associateName = (TextView) view.findViewById(R.id.tv_associateName);

        // Both day-type spinners list DayTypeEnum.values() in declaration order and preselect
        // index 1; valid() later reads the end spinner by position, so the constant order matters.
        this.fromDayTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.drop_down_selected_item, DayTypeEnum.values());
        this.fromDayTypeAdapter.setDropDownViewResource(R.layout.drop_down_item);
        this.spinnerStartDateType.setAdapter(fromDayTypeAdapter);
        this.spinnerStartDateType.setSelection(1);

        this.toDayTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.drop_down_selected_item, DayTypeEnum.values());
        this.toDayTypeAdapter.setDropDownViewResource(R.layout.drop_down_item);
        this.spinnerEndDateType.setAdapter(toDayTypeAdapter);
        this.spinnerEndDateType.setSelection(1);
        // Start and end both default to today, so a one-day date-wise request passes the null
        // checks without the user touching the pickers.
        this.editStartDate.setDate(Calendar.getInstance().getTime());
        this.editEndDate.setDate(Calendar.getInstance().getTime());
        // Shown as name followed by the code in brackets, for example "name[E102]", only for
        // Manager requests.
        if(requestType== RequestType.Manager){
            tv_associateName.setText(associateName + "[" + associateCode + "]");
        }
        // Builds the spinner from whatever attendanceEventTypes holds now: the database list for
        // employees, or an empty list for managers until the team service answers.
        setSpinner();

        // The switch only matters for types that are both hourly and date-wise, where it picks
        // which input section is visible.
        isHourlySwitch.setOnCheckedChangeListener(checkedChangeListener);

        // An entry date change asks for the balance of that single day, passing the same date as
        // start and end; start and end changes ask for the whole range.
        editEntryDate.setOnDateChangedListener(new DatePickerButton.OnDateChangedListener() {
            @Override
            public void onDateChanged(Date date) {
                eventBalanceService(eventType, editEntryDate.getDate(), editEntryDate.getDate());
            }
        });
        editStartDate.setOnDateChangedListener(new DatePickerButton.OnDateChangedListener() {
            @Override
            public void onDateChanged(Date date) {
                eventBalanceService(eventType, editStartDate.getDate(), editEndDate.getDate());
            }
        });
        editEndDate.setOnDateChangedListener(new DatePickerButton.OnDateChangedListener() {
            @Override
            public void onDateChanged(Date date) {
                eventBalanceService(eventType, editStartDate.getDate(), editEndDate.getDate());
            }
        });

        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

    }

    /**
     * Only section visibility changes here; onSave reads the switch itself to set IsHourly, and
     * valid() checks only visible sections, so toggling the switch also changes which fields are
     * validated.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                hourlyLayout.setVisibility(View.VISIBLE);
                dateWiseLayout.setVisibility(View.GONE);
                entryDateLayout.setVisibility(View.VISIBLE);
                txtApplyEvent.setVisibility(View.VISIBLE);
            } else {
                dateWiseLayout.setVisibility(View.VISIBLE);
                hourlyLayout.setVisibility(View.GONE);
                entryDateLayout.setVisibility(View.GONE);
                txtApplyEvent.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Starts empty and is replaced either by the database query or by the team service result.
     */
    private List<IEventType> attendanceEventTypes = new ArrayList<>();
    /**
     *sets up spinner data
     */
    private void setSpinner(){
        // A fresh list is built each call so the placeholder never enters attendanceEventTypes;
        // real types therefore sit at adapter positions shifted by one.
        List<IEventType> events = new ArrayList<>();
        SELECT_EVENT_TYPE.setCategoryName("--SELECT--");
        SELECT_EVENT_TYPE.setDescription("");
        SELECT_EVENT_TYPE.setHasbalance(false);
        SELECT_EVENT_TYPE.setHourly(false);
        SELECT_EVENT_TYPE.setShortName("Select");
        SELECT_EVENT_TYPE.setEventName("--SELECT--");
        events.add(0, SELECT_EVENT_TYPE);
        events.addAll(attendanceEventTypes);

        eventTypesAdapter = new ArrayAdapter<IEventType>(getActivity(), R.layout.drop_down_selected_item, events);
        eventTypesAdapter.setDropDownViewResource(R.layout.drop_down_item);
        typeSpinner.setAdapter(eventTypesAdapter);
        // With exactly one real type, position 1 is that type and it is preselected; with zero or
        // several types the spinner stays on the placeholder.
        if(attendanceEventTypes.size() == 1){
            typeSpinner.setSelection(1);
        }
        typeSpinner.setOnItemSelectedListener(eventSelectedListener);

    }
    /**
     * Receives every balance request sent by eventBalanceService and always dismisses the shared
     * progress dialog first.
     */
    RequestListener<AttendanceEventBalance> getEventBalanceListener = new RequestListener<AttendanceEventBalance>() {
        @Override
        public void onSuccess(String url, AttendanceEventBalance requestData) {
            hideProgress();
            // Stored before the null check, so a null response clears the previous balance while
            // leaving the old table on screen.
            eventBalance = requestData;
            if(requestData != null){
                includingWeekOff = requestData.isShowIncludingWeekOff();
                includingHoliday = requestData.isShowIncludingHoliday();
                // In pure date-wise mode a balance hides the shift text; in hourly mode (switch
                // on, or an hourly-only type) the allowed shift window is always shown, as "Event
                // Can be applied from <shift start> to <shift end>". In date-wise mode without a
                // balance the shift text keeps its previous state.
                if (!isHourlySwitch.isChecked() && eventType.getIsDatewise()) {
                    if (requestData.isHasBalance()) {
                        balanceLayout.setVisibility(View.VISIBLE);
                        txtApplyEvent.setVisibility(View.GONE);
                    } else {
                        balanceLayout.setVisibility(View.GONE);
                    }
                }
                else {
                    if (requestData.isHasBalance()) {
                        balanceLayout.setVisibility(View.VISIBLE);
                    } else {
                        balanceLayout.setVisibility(View.GONE);
                    }
                    txtApplyEvent.setVisibility(View.VISIBLE);
                    txtApplyEvent.setText(("Event Can be applied from " + DateTimeHelper.DD_MM_YYYY_HH_MM_12_HOURS.format(requestData.getShiftStart()) + " to " + DateTimeHelper.DD_MM_YYYY_HH_MM_12_HOURS.format(requestData.getShiftEnd())));
                }

                // Old rows are removed first so repeated date changes do not stack tables. Rows
                // use index 0 to size-1 for periods and index size for the total, for example two
                // balances give rows 0 and 1 plus total row 2.
                evBalDynamicParent.removeAllViews();
                if (requestData.isHasBalance()) {
                    for (int i = 0; i < requestData.getBalances().size(); i++) {
                        createBalanceView(i, requestData.getBalances().get(i));
                    }
                    createBalanceView(requestData.getBalances().size(), requestData.getBalanceTotal());
                }
            }

        }

        @Override
        public void onError(String errorResponse, int requestCode) {
            // Failures are only logged; the previous table and flags remain.
            hideProgress();
            Log.e("Error", String.valueOf(requestCode));
        }
    };

    /**
     * Inflates one table block per call. Index 0 also shows both header rows and the first
     * divider, an index below the balance count shows the content row, and an index equal to the
     * count shows the total row and second divider instead, so the caller must pass the total with
     * index equal to the count.
     */
    private void createBalanceView(int i, ApiEventBalanceInfo data) {
        View tableView = getLayoutInflater().inflate(R.layout.table_layout, null);
        TableRow header = (TableRow) tableView.findViewById(R.id.header);
        TableRow header1 = (TableRow) tableView.findViewById(R.id.header1);
        TableRow totalLayout = (TableRow) tableView.findViewById(R.id.totalLayout);
        TableRow contentPanel = (TableRow) tableView.findViewById(R.id.contentPanel);
        View dividerView1 = (View) tableView.findViewById(R.id.dividerView1);
        View dividerView2 = (View) tableView.findViewById(R.id.dividerView2);
        if (i == 0) {
            header.setVisibility(View.VISIBLE);
            header1.setVisibility(View.VISIBLE);
            dividerView1.setVisibility(View.VISIBLE);
        }
        if(i != eventBalance.getBalances().size()){
            contentPanel.setVisibility(View.VISIBLE);
        }
        TextView txtDate = (TextView) tableView.findViewById(R.id.txtDate);
        TextView daysOpening = (TextView) tableView.findViewById(R.id.days_opening);
        TextView daysBal = (TextView) tableView.findViewById(R.id.days_bal);
        TextView daysUsed = (TextView) tableView.findViewById(R.id.days_used);
        TextView countOpening = (TextView) tableView.findViewById(R.id.count_opening);
        TextView countUsed = (TextView) tableView.findViewById(R.id.count_used);
        TextView countBal = (TextView) tableView.findViewById(R.id.count_bal);
        TextView totDaysOpening = (TextView) tableView.findViewById(R.id.tot_days_opening);
        TextView totDaysUsed = (TextView) tableView.findViewById(R.id.tot_days_used);
        TextView totDaysBal = (TextView) tableView.findViewById(R.id.tot_days_bal);
        TextView totCountOpening = (TextView) tableView.findViewById(R.id.tot_count_opening);
        TextView totCountUsed = (TextView) tableView.findViewById(R.id.tot_count_used);
        TextView totCountBal = (TextView) tableView.findViewById(R.id.tot_count_bal);
        TextView title = (TextView) tableView.findViewById(R.id.title);

        // The period label needs both dates; expired periods get a red "(Expired)" suffix rendered
        // through Html.fromHtml.
        if(data.getFromDate() != null && data.getToDate() != null){
            if(!data.isExpired()){
                txtDate.setText(DateTimeHelper.DATE_FORMAT.format(data.getFromDate()) + "-\n" + DateTimeHelper.DATE_FORMAT.format(data.getToDate()));
            }
            else{
                txtDate.setText(Html.fromHtml(DateTimeHelper.DATE_FORMAT.format(data.getFromDate()) + "-\n" + DateTimeHelper.DATE_FORMAT.format(data.getToDate()) + "<font color='red'>" +" (Expired)" + "</font>"));
            }
        }

        // Date-wise types show day values with the default locale number format; other types
        // relabel the column "Hours" and show minutes through formatHoursAndMinutes. An expired
        // period always shows a zero balance whatever the data holds.
        if(eventType.getIsDatewise()){
            daysOpening.setText(NumberFormat.getInstance().format(data.getOpeningDays()));
            if(!data.isExpired()){
                daysBal.setText(NumberFormat.getInstance().format(data.getBalanceDays()));
            }
            else {
                daysBal.setText(NumberFormat.getInstance().format(0));
            }
            daysUsed.setText(NumberFormat.getInstance().format(data.getUsedDays()));
        }
        else{
            title.setText("Hours");
            daysOpening.setText(DateTimeHelper.formatHoursAndMinutes(data.getOpeningMins()));
            if(!data.isExpired()){
                daysBal.setText(DateTimeHelper.formatHoursAndMinutes(data.getBalanceMins()));
            }
            else {
                daysBal.setText(DateTimeHelper.formatHoursAndMinutes(0));
            }
            daysUsed.setText(DateTimeHelper.formatHoursAndMinutes(data.getUsedMins()));
        }
        // The total row shows the data's balance even when it is marked expired, unlike the
        // content row, and always fills the count columns.
        if(i == eventBalance.getBalances().size()){
            totalLayout.setVisibility(View.VISIBLE);
            dividerView2.setVisibility(View.VISIBLE);
            if(eventType.getIsDatewise()){
                totDaysOpening.setText(NumberFormat.getInstance().format(data.getOpeningDays()));
                totDaysUsed.setText(NumberFormat.getInstance().format(data.getUsedDays()));
                totDaysBal.setText(NumberFormat.getInstance().format(data.getBalanceDays()));
                totCountOpening.setText(NumberFormat.getInstance().format(data.getCount()));
                totCountUsed.setText(NumberFormat.getInstance().format(data.getUsedCount()));
                totCountBal.setText(NumberFormat.getInstance().format(data.getBalanceCount()));
            }else {
                totDaysOpening.setText(DateTimeHelper.formatHoursAndMinutes(data.getOpeningMins()));
                totDaysUsed.setText(DateTimeHelper.formatHoursAndMinutes(data.getUsedMins()));
                totDaysBal.setText(DateTimeHelper.formatHoursAndMinutes(data.getBalanceMins()));
                totCountOpening.setText(NumberFormat.getInstance().format(data.getCount()));
                totCountUsed.setText(NumberFormat.getInstance().format(data.getUsedCount()));
                totCountBal.setText(NumberFormat.getInstance().format(data.getBalanceCount()));
            }

        }
        // Count columns of the content row are filled only for a nonzero count, otherwise they
        // keep the layout's defaults.
        if(data.getCount() != 0){
            countOpening.setText(NumberFormat.getInstance().format(data.getCount()));
            countUsed.setText(NumberFormat.getInstance().format(data.getUsedCount()));
            countBal.setText(NumberFormat.getInstance().format(data.getBalanceCount()));
        }
        evBalDynamicParent.addView(tableView);
    }

    /**
     * Fires on every selection change, including the placeholder, and both refreshes the balance
     * and switches input sections.
     */
    public AdapterView.OnItemSelectedListener eventSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            eventType = eventTypesAdapter.getItem(position);
            // Identity comparison with the placeholder instance; picking it hides the balance and
            // shift text and sends no request.
            if (typeSpinner.getSelectedItem() == SELECT_EVENT_TYPE) {
                txtApplyEvent.setVisibility(View.GONE);
                balanceLayout.setVisibility(View.GONE);
            } else {
                // Only types with a balance trigger a request. Any type flagged hourly, including
                // one that is also date-wise, is queried with the entry date, while date-wise-only
                // types use the start and end range.
                if (eventType.getHasbalance()) {
                    if(eventType.getIsHourly()){
                        eventBalanceService(eventType, editEntryDate.getDate(), editEntryDate.getDate());
                    }
                    else {
                        eventBalanceService(eventType, editStartDate.getDate(), editEndDate.getDate());
                    }
                } else {
                    txtApplyEvent.setVisibility(View.GONE);
                    balanceLayout.setVisibility(View.GONE);
                }

            }
            // Four cases: hourly and date-wise shows the switch reset to off with the date range;
            // hourly only shows entry date and times; date-wise only shows the date range; neither
            // hides all inputs. The explicit visibility calls after setChecked(false) are needed
            // because the change listener does not fire when the switch was already off.
            if (eventType.getIsHourly() && eventType.getIsDatewise()) {
                switchLayout.setVisibility(View.VISIBLE);
                isHourlySwitch.setChecked(false);
                entryDateLayout.setVisibility(View.GONE);
                hourlyLayout.setVisibility(View.GONE);
                dateWiseLayout.setVisibility(View.VISIBLE);
            } else if(eventType.getIsHourly()) {
                switchLayout.setVisibility(View.GONE);
                entryDateLayout.setVisibility(View.VISIBLE);
                hourlyLayout.setVisibility(View.VISIBLE);
                dateWiseLayout.setVisibility(View.GONE);
            }else if(eventType.getIsDatewise()){
                dateWiseLayout.setVisibility(View.VISIBLE);
                switchLayout.setVisibility(View.GONE);
                entryDateLayout.setVisibility(View.GONE);
                hourlyLayout.setVisibility(View.GONE);
            } else{
                dateWiseLayout.setVisibility(View.GONE);
                switchLayout.setVisibility(View.GONE);
                entryDateLayout.setVisibility(View.GONE);
                hourlyLayout.setVisibility(View.GONE);

            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Apply succeeded: marks the request finished, drops the dialog and shows the server message
     * titled with the first event type's category name; pressing the dialog button closes the
     * fragment.
     */
    @Override
    public void onSuccess(String url, SuccessJsonDataModel responseModel) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        DialogHelper.showDialog(getActivity(), attendanceEventTypes.get(0).getCategoryName(), responseModel.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeFragment();
                    }
                }
        );
    }

    /**
     *
     * @param errorResponse {@inheritDoc}
     * @param requestCode {@inheritDoc}
     */
    @Override
    public void onError(String errorResponse, int requestCode) {
        // Apply failed: the same cleanup as success, but the fragment stays open so the user can
        // correct and resend; it returns early when detached because the dialog needs an activity.
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        if (getActivity() == null) {
            return;
        }
        DialogHelper.showDialog(getActivity(), attendanceEventTypes.get(0).getCategoryName(), errorResponse);
    }

    private void onCancel(){
        closeFragment();
    }
    /**
     * Closing relies on the host activity's back handling and needs the fragment to be attached.
     */
    private void closeFragment() {
        getActivity().onBackPressed();
    }
    /**
     * Validation runs first and stops the save without sending anything when a check fails.
     */
    private void onSave() {
        if (!valid())
            return;

        // Every widget is read whatever the mode; only the values of the chosen mode are put into
        // the request body.
        final Date startDate = editStartDate.getDate();
        final Date endDate = editEndDate.getDate();
        final Date startTime = editStartTime.getTime();
        final Date endTime = editEndTime.getTime();
        final Date entryDate=editEntryDate.getDate();
        final DayTypeEnum startDateType = (DayTypeEnum) this.spinnerStartDateType.getSelectedItem();
        final DayTypeEnum endDateType = (DayTypeEnum) this.spinnerEndDateType.getSelectedItem();
        IEventType type=(IEventType)typeSpinner.getSelectedItem();
        final String reason = editReason.getText().toString().trim();
        requestCompleted = false;
        JSONObject object = new JSONObject();
        boolean hourly;
        // Types that are both hourly and date-wise follow the switch; others use their own hourly
        // flag. For example an hourly-only type gives hourly true and sends FromDateTime,
        // ToDateTime and EntryDate, never the day types.
        if(type.getIsHourly() && type.getIsDatewise()){
            hourly = isHourlySwitch.isChecked();
        }
        else{
            hourly = type.getIsHourly();
        }
        try {
            object.put("EventTypeId", type.getEventTypeId());
            object.put("IsHourly", hourly);
            if(hourly){
                // Times and dates share the ISO_FORMAT_TYPE_2 pattern; date-wise requests send
                // each day type as its getKey() value.
                object.put("FromDateTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(startTime));
                object.put("ToDateTime", DateTimeHelper.ISO_FORMAT_TYPE_2.format(endTime));
                object.put("EntryDate", DateTimeHelper.ISO_FORMAT_TYPE_2.format(entryDate));
            }
            else{
                object.put("FromDate", DateTimeHelper.ISO_FORMAT_TYPE_2.format(startDate));
                object.put("FromDayType",startDateType.getKey());
                object.put("ToDate", DateTimeHelper.ISO_FORMAT_TYPE_2.format(endDate));
                object.put("ToDayType",endDateType.getKey());
            }
            object.put("Reason",reason);
            object.put("IncludingWeekOff", includingWeekOff);
            object.put("IncludingHoliday", includingHoliday);
            // A fixed EntryVia value sent unchanged with every request.
            object.put("EntryVia", "B7070B19-8CCC-45CC-B759-CBCF7F123F59");
            // Only team requests carry AssociateId; employee requests carry none.
            if(requestType == RequestType.Manager){
                object.put("AssociateId",associateId);
            }
        } catch (JSONException e) {

            // A JSON failure is only logged, and the request still goes out with whatever keys
            // were added before it.
            CrystalLog.e(TAG,e.getMessage());
        }
        // Offline nothing is sent; the block below then shows the toast instead.
        if(ConnectionUtil.isNetworkConnected(getActivity())){
            empEventService.applyEvent(object,requestType,this);
        }
        // The callbacks set requestCompleted to true and clear progressDialog, so if applyEvent
        // reports back synchronously no dialog is opened afterwards. Otherwise a non-cancelable
        // dialog stays up until onSuccess, onError or hideProgress dismisses it. Offline, a
        // "No Connection" message is shown instead.
        if (!requestCompleted && progressDialog == null) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (!ConnectionUtil.isNetworkConnected(getActivity())) {
                showToast("No Connection");
                return;
            } else {
                progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, false);
            }
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }
    /**
     * Checks run in order and stop at the first failure with a toast. Each check applies only when
     * its section is visible, so hidden inputs are never validated, and the type check applies
     * only while the type layout is visible.
     */
    protected boolean valid() {
        final Date entryDate = editEntryDate.getDate();
        final Date startDate = editStartDate.getDate();
        final Date endDate = editEndDate.getDate();
        final Date startTime = editStartTime.getTime();
        final Date endTime = editEndTime.getTime();

        final DayTypeEnum startDateType = (DayTypeEnum) this.spinnerStartDateType.getSelectedItem();
        final DayTypeEnum endDateType = (DayTypeEnum) this.spinnerEndDateType.getSelectedItem();
        IEventType type=(IEventType)typeSpinner.getSelectedItem();
        final String reason = editReason.getText().toString().trim();
        if (typeLayout.getVisibility() == View.VISIBLE && type.equals(SELECT_EVENT_TYPE)) {
            showToast(getString(R.string.select_leave_type));
            return false;
        }
        if (dateWiseLayout.getVisibility() == View.VISIBLE && startDate==null) {
            showToast(getString(R.string.enter_from_date));
            return false;
        }
        if (dateWiseLayout.getVisibility() == View.VISIBLE && endDate==null) {
            showToast(getString(R.string.enter_to_date));
            return false;
        }
        // Equal dates pass; only a from date after the to date fails.
        if (dateWiseLayout.getVisibility() == View.VISIBLE && startDate.after(endDate)) {
            showToast(getString(R.string.from_date_less_to_date));
            return false;
        }
        if (entryDateLayout.getVisibility() == View.VISIBLE && entryDate==null) {
            showToast(getString(R.string.enter_entry_date));
            return false;
        }
        if (hourlyLayout.getVisibility() == View.VISIBLE && startTime==null) {
            showToast(getString(R.string.enter_start_time));
            return false;
        }
        if (hourlyLayout.getVisibility() == View.VISIBLE && endTime==null) {
            showToast(getString(R.string.enter_end_time));
            return false;
        }
        // The start time must be strictly before the end time: 10:00 to 10:00 fails as well as
        // 11:00 to 10:00.
        if (hourlyLayout.getVisibility() == View.VISIBLE && (startTime.after(endTime)||startTime.getTime()==endTime.getTime())) {
            showToast(getString(R.string.start_time_lessthan_end_time));
            return false;
        }
        // Taken together, the next three checks let a FIRST_HALF start pass only when the end is
        // also FIRST_HALF on the same date; for example FIRST_HALF to SECOND_HALF on one date
        // shows invalid_date, and on different dates shows select_full_day_first_half.
        if (dateWiseLayout.getVisibility() == View.VISIBLE && startDateType == DayTypeEnum.FIRST_HALF && endDateType == DayTypeEnum.SECOND_HALF) {
            if (startDate.equals(endDate)) {
                showToast(getString(R.string.invalid_date));
            } else {
                showToast(getString(R.string.select_full_day_first_half));
            }
            return false;
        }
        if (dateWiseLayout.getVisibility() == View.VISIBLE && startDateType == DayTypeEnum.FIRST_HALF && endDateType != DayTypeEnum.FIRST_HALF) {
            if (startDate.equals(endDate)) {
                showToast(getString(R.string.invalid_date));
            } else {
                showToast(getString(R.string.select_full_day_first_half));
            }
            return false;
        }
        if (dateWiseLayout.getVisibility() == View.VISIBLE && startDateType == DayTypeEnum.FIRST_HALF && !startDate.equals(endDate)) {
            showToast(getString(R.string.select_full_day_first_half));
            return false;
        }
        // A SECOND_HALF start fails when the end spinner sits on position 0, the first DayTypeEnum
        // constant, with the message depending on whether both dates are equal.
        if (dateWiseLayout.getVisibility() == View.VISIBLE && startDateType == DayTypeEnum.SECOND_HALF && spinnerEndDateType.getSelectedItemPosition()==0) {
            if (startDate.equals(endDate)) {
                showToast(getString(R.string.invalid_date));
            } else {
                showToast(getString(R.string.verify_selection));
            }
            return false;
        }
        // A reason is required in every mode; it was trimmed above, so whitespace alone fails.
        if(StringUtil.isNullOrEmpty(reason)){
            showToast("Enter reason");
            return false;
        }
        return true;
    }
    /**
     * Does nothing when the fragment is detached.
     */
    private void showToast(String msg) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            Util.showToast(activity, msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * @param categoryId used for fetching list of event types from wallet database available for specific category
     */
    private void getEventTypesList(String categoryId){
        // Reads the category's rows that are applicable, not deleted and addable, sorted by
        // EventName, and stores them through a raw List cast as event types.
        this.attendanceEventTypes =(List) DataSetHelper.getTableHelper(getActivity(), WalletDatabase.class, ApiAttendanceEventType.class).getList("CategoryId = ? AND IsApplicable = 1 AND IsDeleted = 0 AND AllowAdd = 1",new String[] {categoryId},"EventName ASC",null);
    }

    /**
     * Shows the shared progress dialog, then replaces the type list and rebuilds the spinner on
     * success; on error the list keeps its previous contents and the spinner keeps whatever it
     * showed.
     */
    private void getTeamEventTypesList(int associateId) {
        showProgress(getActivity().getResources().getString(R.string.please_wait));
        ApiAttendanceTeamEntryEventService service = new ApiAttendanceTeamEntryEventService(getActivity());
        service.GetEventTypes(associateId, new RequestCompletedListenerWrapper<>(getActivity(), new RequestListener<Object>() {
            @Override
            public void onSuccess(String serviceUrl, Object requestData) {
                attendanceEventTypes = (List) requestData;
                setSpinner();
                hideProgress();
            }

            @Override
            public void onError(String errorResponse, int requestCode) {
                hideProgress();
            }
        }));
    }

    /**
     * Always opens the progress dialog first, replacing any open one; getEventBalanceListener
     * closes it when the reply arrives. Employee requests take the associate id from the first
     * stored ApiMyInfo row and stop with the dialog closed when none exists; Manager requests use
     * the team member's id.
     */
    private void eventBalanceService(IEventType eventType, Date startDate, Date endDate) {
        showProgress(getActivity().getResources().getString(R.string.please_wait));

        if (requestType == RequestType.Employee) {
            ApiMyInfo empInfo = getEmployeeInfo();
            if (empInfo == null) {
                hideProgress();
                return;
            }
            empEventService.getApiEventBalanceData(requestType, eventType.getEventTypeId(), eventType.getIsHourly(), startDate, endDate, empInfo.getAssociateId(), getEventBalanceListener);
        }
        if (requestType == RequestType.Manager) {
            empEventService.getApiEventBalanceData(requestType, eventType.getEventTypeId(), eventType.getIsHourly(), startDate, endDate, associateId, getEventBalanceListener);
        }
    }

    /**
     * Returns the first ApiMyInfo row, or null when the table is empty or the query throws; the
     * helper is closed in finally on both paths.
     */
    private ApiMyInfo getEmployeeInfo(){
        ApiMyInfo empInfo = null;
        DataSetHelper<WalletDatabase> walletDatabase=null;
        try{
            walletDatabase = WalletDatabase.getHelper(getActivity());
            List<ApiMyInfo> list = walletDatabase.getTableHelper(ApiMyInfo.class).getList(null, null, null, null);
            if(list != null && list.size() >= 1){
                empInfo = list.get(0);
            }
        }
        catch (Exception ex){
            CrystalLog.e("RequestEntryFragment", "Error fetching MyInfo from db: " + ex);
        }
        finally {
            if(walletDatabase != null){
                walletDatabase.close();
            }
        }
        return empInfo;
    }

    /**
     * Any open dialog is dismissed first so the field tracks a single dialog. The dialog can be
     * cancelled with back but not by touching outside it.
     */
    private void showProgress(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(getActivity(),
                getString(R.string.Please_wait), message, true, true);
        progressDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Does nothing when no dialog is open, so callbacks can call it without checking.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
