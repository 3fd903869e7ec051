/*
 * Shows a manager one day's attendance for their subordinates as a list of rows with coloured
 * status text, plus an expandable summary that counts rows by category. Loading takes two steps:
 * loadSubOrdData asks EmployeeService for the subordinates with this fragment as listener, then
 * onSuccess asks AttendanceDataService for the records of the picked date. processList then joins
 * the two results by associate id into EmployeeDetail rows, which feed both the list Adapter and
 * populateSummaryData. A single progressDialog field is shown when a load or refresh starts, and
 * each callback that ends one dismisses it and sets it to null. The refresh menu item syncs both
 * services and then reloads, and tapping a row hides the list and opens that subordinate's report.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.TillDatePickerButton;
import crystal.mobile.wallet.olms.beans.SummaryEnum;
import crystal.mobile.wallet.olms.services.EmployeeService;
import crystal.mobile.wallet.olms.ui.fragments.SummaryExpandableAdapter;
import crystal.mobile.wallet.timeattendance.beans.ApiSubTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.util.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the listener for the first loading step (the subordinate list) and for taps on rows of
 * the employee list.
 */
public class SubDaySummaryFragment extends BaseFragment implements RequestListener<List<ApiMySubordinate>>, AdapterView.OnItemClickListener {

    /**
     * Container of the employee list; setupViews shows it and onItemClick hides it while the
     * report fragment is shown.
     */
    private View layoutEmployeeList;
    /**
     * Built in setupViews from summaryTitle and summaryChild; populateSummaryData refills those
     * same two instances and then notifies this adapter.
     */
    SummaryExpandableAdapter summaryExpandableAdapter;
    /**
     * Group titles for the expandable summary; it only ever holds the one localized "summary"
     * string.
     */
    ArrayList<String> summaryTitle = new ArrayList<>();
    TillDatePickerButton tvDatePicker;
    private TextView textLastSync;
    private ListView sublist;
    private Adapter adapter;
    private ExpandableListView summaryList;
    private EmployeeService service;
    private AttendanceDataService attendanceDataService;
    /**
     * Rows backing the Adapter, kept in the same order as the list view; loadSubOrdData clears it
     * and processList refills it.
     */
    private List<EmployeeDetail> list = new ArrayList<>();
    /**
     * Keyed by the same localized "summary" string that is the only entry of summaryTitle, mapping
     * it to the counter rows.
     */
    HashMap<String, List<SummaryExpandableAdapter.ChildItem>> summaryChild = new HashMap<>();
    /**
     * Null means no dialog is showing; each starter checks for null so that a second load or
     * refresh reuses a dialog that is already open.
     */
    private ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both services are created here because onActivityCreated, which runs later, calls
        // fillLastSync and loadSubOrdData, and both need them.
        service = new EmployeeService(getActivity()); attendanceDataService = new AttendanceDataService(getActivity());
        // Without this the fragment would never receive onCreateOptionsMenu, and the refresh
        // action would not appear.
        setHasOptionsMenu(true);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {//view creation
        // setupViews runs here so that tvDatePicker and the adapters exist before
        // onActivityCreated attaches the date listener and starts the first load.
        View baseView= inflater.inflate(R.layout.day_summary, container, false);
        setupViews(baseView);
        return baseView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every date change starts a fresh two-step load for the new date; a load already in
        // flight is not cancelled.
        tvDatePicker.setOnDateChangedListener(new TillDatePickerButton.OnDateChangedListener() {
            @Override
            public void onDateChanged(Date newDate) {
                loadSubOrdData();
            }
        });

        // First display: the last-sync label, then the data for today, the default date set in
        // setupViews.
        fillLastSync();
        loadSubOrdData();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Hides any open soft keyboard when the fragment leaves the foreground.
        Helper.hideSoftKeyboard(getActivity(), getActivity());
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh,menu);//inflating menu for action bar
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Only the refresh item is handled here; any other id goes to the superclass.
        switch (id) {
            case R.id.action_refresh:
                onRefreshClicked();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
    private void setupViews(View view) {//fill list and summary of sub employees
        layoutEmployeeList= view.findViewById(R.id.layoutEmployeeList);
        sublist= (ListView) view.findViewById(R.id.teamList);
        textLastSync = (TextView) view.findViewById(R.id.textLastSync);


        tvDatePicker = view.findViewById(R.id.editDate);
        // The picker starts at the current date, so the first load shows today's attendance.
        tvDatePicker.setDate(new Date());

        layoutEmployeeList.setVisibility(View.VISIBLE);
        adapter = new Adapter();
        sublist.setAdapter(adapter);
        sublist.setOnItemClickListener(this);

        // The fields outlive the view, so clearing before adding keeps a recreated view from
        // showing a duplicate summary group.
        summaryTitle.clear();
        summaryTitle.add(getString(R.string.summary));
        summaryList = (ExpandableListView) view.findViewById(R.id.summary_list);
        summaryExpandableAdapter = new SummaryExpandableAdapter(getActivity(), summaryTitle, summaryChild);
        summaryList.setAdapter(summaryExpandableAdapter);
    }
    /**
     * Rebuilds the summary counters from list; each employee can raise several counters at once,
     * for example holiday and present both count.
     */
    private void populateSummaryData() {
        summaryTitle.clear();
        summaryChild.clear();
        summaryTitle.add(getString(R.string.summary));

        int presentCount = 0, absentCount = 0, leaveCount = 0, holidayCount = 0, weekOffCount = 0, earlyComingCount = 0, earlyGoingCount = 0, lateCount = 0, presentFirstHalfCount = 0, presentSecondHalfCount = 0, absentFirstHalfCount = 0, absentSecondHalfCount = 0, leaveFirstHalfCount = 0, leaveSecondHalfCount = 0, unswipeCount = 0, excessStayCount =0;
        for (EmployeeDetail element : list) {

            // A subordinate with no attendance record for the date counts as absent for the whole
            // day, which matches the row text shown by the Adapter.
            if (element.data == null) {
                absentCount++;
            } else {

                if (element.data.isHoliday()) {
                    holidayCount++;
                }
                if (element.data.isWeekOff()) {
                    weekOffCount++;
                }
                // Both halves set raises the full-day counter, and only one half raises that
                // half's counter. For example FH true and SH false adds 1 to absentFirstHalfCount
                // and leaves absentCount unchanged. The present and leave blocks below follow the
                // same rule.
                if (element.data.getIsAbsentFH() && element.data.getIsAbsentSH()) {
                    absentCount++;
                }else if (element.data.getIsAbsentFH()){
                    absentFirstHalfCount++;
                }else if(element.data.getIsAbsentSH()){
                    absentSecondHalfCount++;
                }
                if (element.data.getIsPresentFH() && element.data.getIsPresentSH()) {
                    presentCount++;
                }else if (element.data.getIsPresentFH()){
                    presentFirstHalfCount++;
                }else if(element.data.getIsPresentSH()){
                    presentSecondHalfCount++;
                }
                if (element.data.isLeaveFH() && element.data.isLeaveSH()) {
                    leaveCount++;
                }else if (element.data.isLeaveFH()){
                    leaveFirstHalfCount++;
                }else if(element.data.isLeaveSH()){
                    leaveSecondHalfCount++;
                }
                if (element.data.isUnswipe()) {
                    unswipeCount++;
                }
                // These counters count employees, not minutes: a subordinate who is 45 minutes
                // late adds exactly 1 to lateCount.
                if (element.data.getEarlyComingMins() > 0) {
                    earlyComingCount++;
                }
                if (element.data.getEarlyGoingMins() > 0) {
                    earlyGoingCount++;
                }
                if (element.data.getLateMins() > 0) {
                    lateCount++;
                }
                if (element.data.getExcessStayMins() > 0) {
                    excessStayCount++;
                }
            }
        }
        // A fresh child list replaces the previous one, and the child rows are added in this fixed
        // order, which is the display order inside the summary group.
        summaryChild.put(getString(R.string.summary), new ArrayList<>());
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(presentCount, getString(R.string.present)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(presentFirstHalfCount, getString(R.string.present_first_half)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(presentSecondHalfCount, getString(R.string.present_second_half)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(absentCount, getString(R.string.absent)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(absentFirstHalfCount, getString(R.string.absent_first_half)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(absentSecondHalfCount, getString(R.string.absent_second_half)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(leaveCount, getString(R.string.leave)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(leaveFirstHalfCount, getString(R.string.leave_first_half)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(leaveSecondHalfCount, getString(R.string.leave_second_half)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(earlyComingCount, getString(R.string.early_coming)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(earlyGoingCount, getString(R.string.early_going)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(lateCount, getString(R.string.late)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(excessStayCount, getString(R.string.excess_stay)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(holidayCount, getString(R.string.holiday)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(weekOffCount, getString(R.string.week_off)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(unswipeCount, getString(R.string.unswipe)));
        // Redraws the summary after both backing collections have been refilled.
        summaryExpandableAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the last-sync time from the employee service's sync helper only, showing a "not yet
     * synced" text when it is null.
     */
    private void fillLastSync() {
        Date lastSync = service.getSyncHelper().getLastSync();

        if (lastSync == null) {
            textLastSync.setText(R.string.not_yet_synced);
        } else {
            textLastSync.setText(Helper.formatLastSync(getActivity(), lastSync));
        }
    }
    private void onRefreshClicked() {
        // The application context goes to the sync tasks, while the activity is used for
        // ManualSync and the dialog.
        Context context = getActivity().getApplicationContext();
        ManualSync manualSync = new ManualSync(getActivity()) {
            @Override
            protected void syncFailed() {
                // A failed sync closes the dialog and clears the field so the next load can open
                // its own, then shows an error toast.
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                progressDialog = null;
                showToast(getString(R.string.unable_to_refresh));
            }

            @Override
            protected void syncCompleted() {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                progressDialog = null;
                // On success the list and summary are reloaded from the services and the last-sync
                // label is refreshed.
                loadSubOrdData();
                fillLastSync();
            }
        };

        List<SyncTask> syncTasks = new ArrayList<>();
        // Two tasks run in one manual sync: the subordinate list and the subordinates' attendance
        // data.
        syncTasks.add(service.getSyncHelper().getSyncTask(context, manualSync, false));

        syncTasks.add(attendanceDataService.getSubAttendanceSyncHelper(-1).getSyncTask(context, manualSync, false));

        // A dialog left open by a running load is reused instead of a second one being stacked on
        // top.
        if (progressDialog == null){
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.refreshing), true, true);
        }
        manualSync.start(syncTasks);
    }

    /**
     * Clears and redraws the list at once so rows from the previous date disappear, while the
     * summary keeps its old counts until processList runs.
     */
    public void loadSubOrdData() {
        list.clear();
        adapter.notifyDataSetChanged();
        final FragmentActivity activity = getActivity();
        // A detached fragment has no activity for the dialog, so the load stops here with the list
        // already emptied.
        if (activity == null) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
        }
        // The dialog can be dismissed by touching outside it; the request still continues and
        // later callbacks still clear the field.
        progressDialog.setCanceledOnTouchOutside(true);

        // The result arrives in this fragment's onSuccess or onError, which begins or ends the
        // second step.
        service.getMySubordinates(false, this);
    }

    private void showToast(String message){
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            Util.showToast(activity, message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Joins the two lists by scanning data once for each employee, so the cost grows with their
     * product. The first record whose id matches wins; an employee with a null id, or with no
     * matching record, keeps data null and is shown and counted as absent.
     */
    protected void processList(List<ApiMySubordinate> employees, List<ApiSubTimeAttendanceData> data) {
        list.clear();
        for (ApiMySubordinate apiEmployee : employees) {
            EmployeeDetail employeeDetail = new EmployeeDetail();
            employeeDetail.employee = apiEmployee;

            for (ApiSubTimeAttendanceData empData : data) {

                // The null check comes first because intValue on a null Integer would throw.
                if (apiEmployee.getAssociateId() != null && apiEmployee.getAssociateId().intValue() == empData.getAssociateId()) {
                    employeeDetail.data = empData;
                    break;
                }
            }
            list.add(employeeDetail);
        }
        // Collections.sort is stable, so rows with equal order values keep the order in which the
        // service returned the employees.
        Collections.sort(list, (o1, o2) -> (o1.order - o2.order));
        adapter.notifyDataSetChanged();
        populateSummaryData();
    }

    @Override
    public void onSuccess(String message, List<ApiMySubordinate> employees) {
        // Second step: fetches the picked date's attendance while the dialog from loadSubOrdData
        // stays open across both requests.
        RequestListener requestListener = new RequestListener<List<ApiSubTimeAttendanceData>>() {
            @Override
            public void onSuccess(String message, List<ApiSubTimeAttendanceData> data) {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                progressDialog=null;
                processList(employees, data);
            }

            @Override
            public void onError(String message, int errorId) {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                progressDialog=null;
                showToast(message);
            }
        };
        // The date is read when the subordinate list arrives, so a date changed in between is the
        // one that gets loaded.
        attendanceDataService.getSubordinatesAttendanceList(tvDatePicker.getDate(), requestListener);
    }

    /**
     * Failure of the first step: closes the dialog, clears the field and shows the service's
     * message.
     */
    @Override
    public void onError(String message, int errorId) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        showToast(message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item is the EmployeeDetail returned by Adapter.getItem for that position.
        ApiMySubordinate employee = ((EmployeeDetail) parent.getItemAtPosition(position)).employee;
        // The list is hidden while the report fragment is shown on top.
        layoutEmployeeList.setVisibility(View.GONE);
        SubAttendanceReportFragment fragment = new SubAttendanceReportFragment();
        Bundle args = new Bundle();
        // The report fragment receives the selected subordinate under this key.
        args.putSerializable("APIMYSUBORDINATE", employee);
        fragment.setArguments(args);
        showFragment(fragment, getString(R.string.report), true);
    }


    /**
     * One list row: the subordinate plus their attendance record for the picked date, where data
     * is null when no record matched.
     */
    public class EmployeeDetail {
        public ApiMySubordinate employee;
        public ApiSubTimeAttendanceData data;
        public String status;
        public int order;
    }
    /**
     * Reads the fragment's list directly, so every change to list must be followed by
     * notifyDataSetChanged.
     */
    public class Adapter extends BaseAdapter {

        private LayoutInflater inflater;

        public Adapter() {
            // Created in setupViews, so getActivity is not null at this point.
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row view is reused when the list supplies one; a new one is inflated only
            // otherwise.
            if (view == null) {
                view = inflater.inflate(R.layout.employee_item, parent, false);
            }

            EmployeeDetail item = (EmployeeDetail) getItem(position);
            // Looks up the row's child views through ViewHolderMap, which is handed the recycled
            // or new row view.
            ViewHolderMap holder = ViewHolderMap.getViewHolder(view);

            ApiMySubordinate employee = item.employee;
            holder.getTextView(R.id.textEmpName).setText(employee.getAssociateName());
            holder.getTextView(R.id.textEmpCode).setText(employee.getAssociateCode());
            if (item.data == null) {
                holder.getTextView(R.id.textEmpStatus).setText(SummaryEnum.ABSENT.getValue());
            }
            TextView textView = holder.getTextView(R.id.textEmpStatus);
            // The status is built as HTML: plain assignments replace everything written so far and
            // "+=" appends a new line. The later blocks therefore take precedence: full absent
            // overrides full leave, which overrides present, which overrides week off, holiday and
            // unswipe.
            String message = "";
            ApiSubTimeAttendanceData data = item.data;
            if (data != null) {

                // This shortfall line survives only when none of the later full-status assignments
                // fire.
                if (data.getShortfallMins() > 0) {
                    message += "<br/><font color='#e91e63'>"+ getString(R.string.shortfall) + "</font>";
                }
                if (data.isWeekOff()){
                    message = "<font color='yellow'>" + getString(R.string.week_off) + "</font>";
                } else if (data.isHoliday()) {
                    message = "<font color='red'>" + getString(R.string.holiday) + "</font>";
                } else if (data.isUnswipe()) {
                    message = "<font color='yellow'>" + getString(R.string.unswipe) + "</font>";
                }

                // For example, a day that is a week off but with both halves present ends up
                // showing only "present".
                if (data.getIsPresentFH() && data.getIsPresentSH()) {
                    message = "<font color='blue'>" + getString(R.string.present) + "</font>";
                }else if (data.getIsPresentFH()){
                    message = "<font color='blue'>" + getString(R.string.present_first_half) + "</font>";
                } else if (data.getIsPresentSH()){
                    message = "<font color='blue'>" + getString(R.string.present_second_half) + "</font>";
                }
                // Half-day leave is appended below the current status, so both halves present with
                // leave in the first half shows both lines.
                if (data.isLeaveFH() && data.isLeaveSH()) {
                    message = "<font color='red'>" + getString(R.string.leave) + "</font>";
                } else if (data.isLeaveFH()) {
                    message += "<br/><font color='red'>" + getString(R.string.leave_first_half) + "</font>";
                }else if(data.isLeaveSH()){
                    message += "<br/><font color='red'>" + getString(R.string.leave_second_half) + "</font>";
                }
                // Full-day absence replaces the whole message, including any half-day leave line
                // appended before it.
                if (data.getIsAbsentFH() && data.getIsAbsentSH()) {
                    message = "<font color='red'>" + getString(R.string.absent) + "</font>";
                } else if (data.getIsAbsentFH()) {
                    message += "<br/><font color='red'>" + getString(R.string.absent_first_half) + "</font>";
                }else if(data.getIsAbsentSH()){
                    message += "<br/><font color='red'>" + getString(R.string.absent_second_half) + "</font>";
                }
                // The minute-based details are appended after the status, one per line and each
                // formatted by DateTimeHelper. For example, present with 20 late minutes gives a
                // present line followed by a "late by" line.
                if (data.getLateMins() > 0) {
                    message += "<br/><font color='#FF1493'>" + getString(R.string.late_by) + DateTimeHelper.formatHoursAndMinutes(data.getLateMins()) + "</font>";
                }
                if (data.getEarlyGoingMins() > 0) {
                    message += "<br/><font color='#FF1493'> " + getString(R.string.early_going_by) + DateTimeHelper.formatHoursAndMinutes(data.getEarlyGoingMins()) + "</font>";
                }
                if (data.getEarlyComingMins() > 0) {
                    message += "<br/><font color='#FF1493'> " + getString(R.string.early_coming) + DateTimeHelper.formatHoursAndMinutes(data.getEarlyComingMins()) + "</font>";
                }
                if (data.getExcessStayMins() > 0) {
                    message += "<br/><font color='#008000'> " + getString(R.string.excess_stay_by) + DateTimeHelper.formatHoursAndMinutes(data.getExcessStayMins()) + "</font>";
                }
                if (data.getEffectiveHoursMins() > 0) {
                    message += "<br/><font color='#008000'> " + getString(R.string.effective_hour) + DateTimeHelper.formatHoursAndMinutes(data.getEffectiveHoursMins()) + "</font>";
                }

            }
            // An empty message means no flag and no minutes applied, or no record at all, and in
            // that case the row shows absent.
            message =  StringUtil.isNullOrEmpty(message) ? "<font color='red'>" + getString(R.string.absent) + "</font>" : message;
            // Html.fromHtml turns the font colours and line breaks into styled text for the status
            // view.
            textView.setText(Html.fromHtml(message));

            return view;
        }
    }

}
