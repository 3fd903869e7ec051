/*
 * Shows an HR view of one day's attendance: a collapsible summary of counts for the chosen date,
 * and a searchable, paged list of employees with a colored status for each. The date picker and
 * onResume both go through initializeData, which resets the search box, requests the day's counts
 * and loads the first page of employees. Typing and scrolling send further page requests through
 * requestDataFromWeb. Each list request carries a fresh loadDrawId, and onSuccess and onError drop
 * replies whose id is not the latest, so only the newest search fills employeeList. Tapping a row
 * opens HRReportFragment for that employee.
 */
package crystal.mobile.wallet.olms.ui.fragments.hr;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.EndlessScrollListener;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.AssociateImageView;
import crystal.mobile.wallet.core.views.TillDatePickerButton;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.models.ApiTodayPresentAbsent;
import crystal.mobile.wallet.olms.beans.ApiAggregateData;
import crystal.mobile.wallet.olms.services.EmployeeService;
import crystal.mobile.wallet.olms.ui.fragments.SummaryExpandableAdapter;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HRDaySummaryFragment extends BaseFragment implements EmployeeService.EmployeeTodayAggDataRequestListener,
        AdapterView.OnItemClickListener {
    /**
     * Page size for employee requests. Scroll offsets are multiples of it, so page 2 asks for
     * offset 20 with limit 10.
     */
    private static final int LOAD_EMPLOYEE_PER_PAGE = 10;
    private TillDatePickerButton dayPicker;
    protected ListView list;
    private SearchView searchView;
    protected AutoCompleteTextView editEmployee;
    private TextWatcher searchWatcher;
    protected EmployeeService service;
    private ProgressBar mProgressBar;
    private View layoutEmployeeList;
    /**
     * Date part of the chosen day. onCreate sets it to today and every picker change replaces it.
     * Count replies for any other day are discarded by comparing against it.
     */
    private Date selectedDay;
    /**
     * Row adapter for the employee list; it reads employeeList directly, so changes to that list
     * show after notifyDataSetChanged.
     */
    Adapter subEmpAdapter;
    private ApiTodayPresentAbsent daySummary;
    /**
     * Group titles and per-title rows for the summary list. populateSummary refills these same
     * objects in place because the expandable adapter was built with them.
     */
    ArrayList<String> summaryTitle = new ArrayList<>();
    HashMap<String, List<SummaryExpandableAdapter.ChildItem>> summaryChild = new HashMap<>();
    SummaryExpandableAdapter summaryExpandableAdapter;
    private ExpandableListView summaryList;
    /**
     * Id of the most recent list request; it is incremented before each call, so a reply carrying
     * an older id is ignored.
     */
    private int loadDrawId = 0;
    /**
     * Rows currently shown, accumulated across pages and cleared whenever a new search starts.
     */
    private List<ApiAggregateData> employeeList = new ArrayList<>();
    /**
     * Holds only the list from the latest accepted reply; each success replaces it rather than
     * adding to it.
     */
    private List<ApiAggregateData> completeList = new ArrayList<>();
    /**
     * Keys of the form code + " #" + name already added to employeeList, so an employee returned
     * on two pages is shown once.
     */
    private Set<String> alreadyPresent = new HashSet<>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists because initializeData and requestDataFromWeb both use
        // it.
        service = new EmployeeService(getActivity());
        // Strips the time so this date compares equal to later picker dates for the same day.
        selectedDay = DateTimeHelper.getDatePart(new Date());
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.hr_day_summary, container, false);
        setUpViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the report screen reloads the counts and
        // restarts the list from the first page with an empty search.
        initializeData();
    }

    @Override
    public void onPause() {
        super.onPause();
        Helper.hideSoftKeyboard(getActivity(), getActivity());
    }

    private void initializeData() {
        // The old watcher is removed before the text is cleared, so setText("") does not post a
        // search. The new watcher is stored so the next call can remove it; otherwise each resume
        // would stack another watcher.
        editEmployee.removeTextChangedListener(searchWatcher);
        editEmployee.setText("");
        editEmployee.addTextChangedListener(searchWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Lowercased text is searched after a delay, not at once.
                setSearchResultPost(s.toString().toLowerCase());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Each call installs a new scroll listener, which starts its own page count afresh. Each
        // load-more asks for the next page with the current search text.
        list.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                onScrollLoadData(page, totalItemsCount);
                return true;
            }
        });
        // Captured so the callback can tell whether the picker moved while the request was in
        // flight.
        final Date requestedDay = selectedDay;
        service.getHRPresentAbsentCount(selectedDay, new EmployeeService.EmployeePresentAbsentListener() {
            @Override
            public void onSuccess(String message, ApiTodayPresentAbsent dayPresentAbsent) {
                // A reply for a day no longer selected is dropped; replies may arrive out of order.
                if (!requestedDay.equals(selectedDay)) return;
                summaryExpandableAdapter.notifyDataSetChanged();
                daySummary = dayPresentAbsent;
                populateSummary();
            }

            @Override
            public void onError(String message, int status) {
            }
        });
        // Clears the rows and loads the first page for an empty search, after the watcher has been
        // reattached.
        setSearchResult("");

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }
    public SearchView getSearchView() {
        return searchView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The help action opens the color legend; any other item goes to the base class.
            case R.id.action_help:
                showLegends();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the single summary group from daySummary as fourteen rows in a fixed order, each a
     * count with its label. getString needs an attached fragment, so both steps check isAdded.
     * When daySummary is null, the title is added but the group gets no rows.
     */
    private void populateSummary() {
        summaryTitle.clear();
        summaryChild.clear();
        if (isAdded()) {
            summaryTitle.add(getString(R.string.summary));
        }
        if (daySummary != null && isAdded()) {
            List<SummaryExpandableAdapter.ChildItem> summarys = new ArrayList<>();
            summarys.add(new SummaryExpandableAdapter.ChildItem(daySummary.getPresent(), getString(R.string.present)));
            summarys.add(new SummaryExpandableAdapter.ChildItem(daySummary.getAbsent(), getString(R.string.absent)));
            summarys.add(new SummaryExpandableAdapter.ChildItem(daySummary.getEarlyComing(), getString(R.string.early_coming)));
            summarys.add(new SummaryExpandableAdapter.ChildItem(daySummary.getEarlyGoing(), getString(R.string.early_going)));
            summarys.add(new SummaryExpandableAdapter.ChildItem(daySummary.getExcessStay(), getString(R.string.excess_stay)));
            summarys.add(new SummaryExpandableAdapter.ChildItem(daySummary.getHoliday(), getString(R.string.holiday)));
            summarys.add(new SummaryExpandableAdapter.ChildItem(daySummary.getLate(), getString(R.string.late)));
            summarys.add(new SummaryExpandableAdapter.ChildItem(daySummary.getLeave(), getString(R.string.leave)));
            summarys.add(new SummaryExpandableAdapter.ChildItem(daySummary.getLeaveF(), getString(R.string.leave_full_day)));
            summarys.add(new SummaryExpandableAdapter.ChildItem(daySummary.getLeaveFH(), getString(R.string.leave_first_half)));
            summarys.add(new SummaryExpandableAdapter.ChildItem(daySummary.getLeaveSH(), getString(R.string.leave_second_half)));
            summarys.add(new SummaryExpandableAdapter.ChildItem(daySummary.getShortfall(), getString(R.string.shortfall)));
            summarys.add(new SummaryExpandableAdapter.ChildItem(daySummary.getUnswipe(), getString(R.string.unswipe)));
            summarys.add(new SummaryExpandableAdapter.ChildItem(daySummary.getWeekoff(), getString(R.string.week_off)));
            summaryChild.put(getString(R.string.summary), summarys);
            summaryExpandableAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Binds views and wires listeners. It is called from onCreateView, so editEmployee, list,
     * dayPicker and both adapters exist before onResume calls initializeData.
     */
    private void setUpViews(View view) {
        layoutEmployeeList = view.findViewById(R.id.layoutEmployeeList);
        editEmployee = view.findViewById(R.id.editEmployee);
        dayPicker = view.findViewById(R.id.editDate);
        dayPicker.setDate(selectedDay);

        list = view.findViewById(R.id.teamList);
        layoutEmployeeList.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        subEmpAdapter = new Adapter();
        list.setAdapter(subEmpAdapter);
        list.setOnItemClickListener(this);
        dayPicker.setOnDateChangedListener(new TillDatePickerButton.OnDateChangedListener() {
            @Override
            public void onDateChanged(Date date) {
                // Keeps only the date part, then reloads; initializeData also resets the search
                // text.
                selectedDay = DateTimeHelper.getDatePart(date);
                initializeData();
            }
        });
        // The title is seeded so the summary header shows before the first count reply arrives.
        summaryTitle.clear();
        summaryTitle.add(getString(R.string.summary));
        summaryList = (ExpandableListView) view.findViewById(R.id.summary_list);
        summaryExpandableAdapter = new SummaryExpandableAdapter(getActivity(), summaryTitle, summaryChild);
        summaryList.setAdapter(summaryExpandableAdapter);
    }
    /**
     * Offset is page times page size; the trimmed, lowercased search text keeps the next page
     * inside the same filter.
     */
    private void onScrollLoadData(int page, int totalItemsCount) {
        String empName = editEmployee.getText().toString().toLowerCase().trim();
        requestDataFromWeb(empName, page * LOAD_EMPLOYEE_PER_PAGE, LOAD_EMPLOYEE_PER_PAGE);
    }
    /**
     * Each text change schedules its own search 500 ms later on the current thread's looper. If
     * several fire, each sends a request, and only the last one's reply passes the draw-id check.
     */
    private void setSearchResultPost(final String empName) {
        // Post data to let other UI action get done then perform search
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSearchResult(empName);
            }
        }, 500);
    }
    /**
     * A new search empties both the rows and the duplicate keys before asking for offset 0, so
     * rows from the previous filter never mix with the new ones.
     */
    private void setSearchResult(String empName) {
        employeeList.clear();
        alreadyPresent.clear();
        subEmpAdapter.notifyDataSetChanged();
        requestDataFromWeb(empName.trim(), 0, LOAD_EMPLOYEE_PER_PAGE);
    }
    private void requestDataFromWeb(String empName, int offset, int limit) {
        mProgressBar.setVisibility(View.VISIBLE);
        // The date comes from the picker, not from selectedDay. The pre-increment gives this
        // request an id larger than any earlier one.
        service.getHREmployeeAttendanceFromServer(++loadDrawId, dayPicker.getDate(), empName, offset, limit, this);
    }

    /**
     * Shows a dialog that maps status colors to labels for six statuses, in the order passed to
     * showLegend.
     */
    public void showLegends(){
        LegendAdapter.LegendItem noshift = new LegendAdapter.LegendItem(0xFF1E5ABC, getString(R.string.no_shift));
        LegendAdapter.LegendItem unswipe = new LegendAdapter.LegendItem(0xFF3189C4, getString(R.string.unswipe));
        LegendAdapter.LegendItem weekoff = new LegendAdapter.LegendItem(0xFF6DCFED, getString(R.string.week_off));
        LegendAdapter.LegendItem present = new LegendAdapter.LegendItem(0xFF239913, getString(R.string.present));
        LegendAdapter.LegendItem leave = new LegendAdapter.LegendItem(0xFF546E7A, getString(R.string.leave_option));
        LegendAdapter.LegendItem absent = new LegendAdapter.LegendItem(0xFFf22b2b, getString(R.string.absent));
        new LegendAdapter().showLegend(getActivity(), absent, noshift, unswipe, leave, weekoff, present);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View paramView,
                            int position, long paramLong) {
        // The clicked item comes from the adapter, so it is an ApiAggregateData taken from
        // employeeList.
        ApiAggregateData data = (ApiAggregateData) parent.getItemAtPosition(position);
        ApiEmployeeInfo employee = new ApiEmployeeInfo();
        // The row's employee id fills both the associate id and the employee id of the object
        // passed on.
        employee.setAssociateId(data.getEmployeeId());
        employee.setAssociateCode(data.getEmployeeCode());
        employee.setAssociateName(data.getEmployeeName());
        employee.setEmployeeId(data.getEmployeeId());

        // The list is hidden before the report opens; setUpViews makes it visible again when the
        // view is rebuilt.
        layoutEmployeeList.setVisibility(View.GONE);
        HRReportFragment fragment = new HRReportFragment();
        Bundle arguments = new Bundle();
        // The employee travels in the arguments under the "API_EMPLOYEE" key.
        arguments.putSerializable("API_EMPLOYEE", employee);
        fragment.setArguments(arguments);
        showFragment(fragment, getString(R.string.report), true);
    }
    @Override
    public void onSuccess(int drawId, String message, List<ApiAggregateData> employeeDataList) {
        // A newer request has been sent since this one, so these rows belong to an older search or
        // page.
        if (drawId != loadDrawId)
            return;
        if (mProgressBar.getVisibility() == View.VISIBLE)
            mProgressBar.setVisibility(View.GONE);
        completeList = employeeDataList;
        // Only rows whose "code #name" key is new are appended. For example, if page 2 repeats an
        // employee from page 1, that row is skipped.
        for (ApiAggregateData _employeeData : employeeDataList) {
            String key = _employeeData.getEmployeeCode() + " #" + _employeeData.getEmployeeName();
            if (!alreadyPresent.contains(key)) {
                employeeList.add(_employeeData);
                alreadyPresent.add(key);
            }
        }
        subEmpAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int drawId, String message, int status) {
        // Errors from superseded requests are ignored too, so an old failure cannot put a dialog
        // over a newer result.
        if (drawId != loadDrawId)
            return;
        if (mProgressBar.getVisibility() == View.VISIBLE)
            mProgressBar.setVisibility(View.GONE);
        DialogHelper.showDialog(getActivity(), null, message);
    }

    /**
     * Reads the enclosing fragment's employeeList; the row position doubles as its id.
     */
    public class Adapter extends BaseAdapter {

        private LayoutInflater inflater;

        public Adapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        public int getCount() {
            return employeeList.size();
        }

        public Object getItem(int position) {
            return employeeList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Every row is clickable.
         */
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Builds an HTML status string for each row and renders it with Html.fromHtml. A null
         * summary shows Absent. An unknown code leaves the string empty, and the final check turns
         * that into Leave.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            String summary;
            ApiAggregateData data = (ApiAggregateData) getItem(position);
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.hr_employee_item, parent,false);
            }
            ViewHolderMap holder = ViewHolderMap.getViewHolder(view);
            final String empName = data.getEmployeeName();
            holder.getTextView(R.id.textEmpName).setText(empName);
            holder.getTextView(R.id.textEmpCode).setText(data.getEmployeeCode());
            AssociateImageView perPic = (AssociateImageView) view.findViewById(R.id.perPic);
            // The photo lookup needs an employee code, so rows without one skip it.
            if (!StringUtil.isNullOrEmpty(data.getEmployeeCode())) {
                perPic.setAssociateCode(data.getEmployeeCode());
            }

            TextView textEmpStatus = holder.getTextView(R.id.textEmpStatus);
            if (data.getSummary()!=null){
                // 0 absent, 1 holiday, 2 week off, 3 present, 4 leave, 5 unswipe
                switch (data.getSummary()){
                    case 3:
                        summary ="<font color=#1B66E4 >"+getString(R.string.present)+"</font>";
                        break;
                    case 4:
                        summary ="<font color=#f22b2b>"+getString(R.string.leave)+"</font>";
                        break;
                    case 0:
                        summary ="<font color=#f22b2b >"+getString(R.string.absent)+"</font>";
                        break;
                    case 1:
                        summary ="<font color=#546E7A >"+getString(R.string.holiday)+"</font>";
                        break;
                    case 2:
                        summary ="<font color=#6dcfed >"+getString(R.string.week_off)+"</font>";
                        break;
                    case 5:
                        summary ="<font color=#7F007F >"+getString(R.string.unswipe)+"</font>";
                        break;
                    default:
                        summary ="";
                }
                // Detail lines are added only for absent, present and leave codes. For example,
                // code 3 with a shortfall and only a first-half leave gives Present, then
                // Shortfall, then the first-half line.
                if(data.getSummary() == 0 || data.getSummary() == 3 || data.getSummary() == 4) {
                    if (data.isShortFall()) {
                        summary += "<br/><font color=#e91e63 >" + getString(R.string.shortfall) + "</font>";
                    }
                    // A full day of leave, either both halves approved or both halves pending,
                    // replaces everything built so far, including the shortfall line, with a
                    // single Leave line. A single half adds one line instead.
                    if ((data.isHasLeaveFH() && data.isHasLeaveSH()) || (data.isHasPendingLeaveFH() && data.isHasPendingLeaveSH())) {
                        summary = "<font color=#546E7A >" + getString(R.string.leave) + "</font>";
                    } else if (data.isHasLeaveFH() || data.isHasPendingLeaveFH()) {
                        summary += "<br/><font color=#546E7A >" + getString(R.string.first_half_day) + "</font>";
                    } else if (data.isHasLeaveSH() || data.isHasPendingLeaveSH()) {
                        summary += "<br/><font color=#546E7A >" + getString(R.string.second_half_day) + "</font>";
                    }

                    if (data.getLate() != null) {
                        // Late, early-going and excess-stay values are each formatted as 24-hour
                        // HH:mm.
                        summary += "<br/><font color=#4E4E4E>" + getString(R.string.late_by) + DateTimeHelper.HH_MM_24_HOURS.format(data.getLate()) + "</font>";
                    }
                    if (data.getEarlyGoing() != null) {
                        summary += "<br/><font color=#4E4E4E> " + getString(R.string.early_going_by) + DateTimeHelper.HH_MM_24_HOURS.format(data.getEarlyGoing()) + "</font>";
                    }
                    if (data.getExcessStay() != null) {
                        summary += "<br/><font color=#4E4E4E> " + getString(R.string.excess_stay_by) + DateTimeHelper.HH_MM_24_HOURS.format(data.getExcessStay()) + "</font>";
                    }
                    if (data.getEffectiveMins() > 0) {
                        // Minutes are converted to milliseconds; 90 minutes becomes 90 * 60 * 1000
                        // = 5,400,000.
                        summary += "<br/><font color=#4E4E4E> " + getString(R.string.effective_hour) + DateTimeHelper.getDurationString(data.getEffectiveMins() * 60 * 1000) + "</font>";
                    }
                }

            }else{
                summary ="<font color=#f22b2b>"+getString(R.string.absent)+"</font>";
            }
            // Reached only for codes outside 0 to 5, whose case left the string empty.
            if (StringUtil.isNullOrEmpty(summary)){
                summary = "<font color=#546E7A >"+getString(R.string.leave)+"</font>";
            }
            textEmpStatus.setText(Html.fromHtml(summary));
            return view;
        }
    }
}
