/*
 * Shows today's attendance for HR users in two parts: an expandable summary of daily counts, and a
 * searchable, paged list of employees with a coloured status for each. onCreate builds the service
 * and fixes the date, onCreateView wires the views and adapters, and onActivityCreated adds the
 * listeners, requests the counts and starts an empty search. Typing triggers a search after a 500
 * ms pause, and each search clears the list and asks for offset 0. Scrolling asks for further
 * pages. Every request takes a new loadDrawId, and responses carrying an older id are dropped.
 * Tapping a row opens HRReportFragment for that employee.
 */
package crystal.mobile.wallet.olms.ui.fragments.hr;

import android.os.Bundle;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.EndlessScrollListener;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.models.ApiTodayPresentAbsent;
import crystal.mobile.wallet.olms.beans.ApiAggregateData;
import crystal.mobile.wallet.olms.services.EmployeeService;
import crystal.mobile.wallet.olms.ui.fragments.SummaryExpandableAdapter;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HRTodaySummaryFragment extends Fragment implements EmployeeService.EmployeeTodayAggDataRequestListener, AdapterView.OnItemClickListener {
    protected EmployeeService service;
    protected ListView list;
    protected AutoCompleteTextView editEmployee;
    private View layoutEmployeeList;
    private static final int LOAD_EMPLOYEE_PER_PAGE = 10;
    Adapter subEmpAdapter;

    private ProgressBar mProgressBar;
    /**
     * Request counter. requestDataFromWeb pre-increments it, so only the response to the latest
     * list request matches it in onSuccess or onError.
     */
    private int loadDrawId = 0;

    /**
     * Rows shown by Adapter. They build up across scroll pages and are emptied by setSearchResult
     * when a new search starts.
     */
    private List<ApiAggregateData> employeeList = new ArrayList<>();
    private List<ApiAggregateData> completeList = new ArrayList<>();
    /**
     * Keys of the form "code #name" for rows already in employeeList, so rows repeated across
     * overlapping pages are added only once.
     */
    private Set<String> alreadyPresent = new HashSet<>();
    /**
     * Set once in onCreate from DateTimeHelper.getDatePart, and sent with both the count request
     * and every list request.
     */
    Date today = null;

    SummaryExpandableAdapter summaryExpandableAdapter;
    /**
     * populateSummary refills these same two collections, then calls notifyDataSetChanged on the
     * adapter that setUpViews built from them.
     */
    ArrayList<String> summaryTitle = new ArrayList<>();
    HashMap<String, List<SummaryExpandableAdapter.ChildItem>> summaryChild = new HashMap<>();
    private ApiTodayPresentAbsent daySummary;
    private ExpandableListView summaryList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created before any view exists, because initializeData and
        // requestDataFromWeb send all their requests through it.
        service = new EmployeeService(getActivity());
        // Without this call the fragment's onCreateOptionsMenu would not be invoked, so the help
        // item would not appear.
        setHasOptionsMenu(true);
        today = DateTimeHelper.getDatePart(new Date());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.hr_today_summary, container, false);

        setUpViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeData();
    }

    @Override
    public void onPause() {
        super.onPause();
        Helper.hideSoftKeyboard(getActivity(), getActivity());
    }

    /**
     * Runs after onCreateView, because it uses editEmployee, list and mProgressBar, which
     * setUpViews assigns. The field is cleared before the watcher is attached, so that clearing
     * does not schedule a delayed search. The explicit setSearchResult("") at the end loads the
     * first page instead.
     */
    private void initializeData() {
        editEmployee.setText("");
        editEmployee.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The lower-cased text is captured here; setSearchResultPost later compares it
                // with the field while ignoring case.
                setSearchResultPost(s.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Each page the scroll listener reports is turned into an offset by onScrollLoadData and
        // appended to the current results.
        list.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemCount) {
                onScrollLoadData(page, totalItemCount);
                return true;
            }
        });

        // The counts request is separate from the list requests and is not filtered by loadDrawId.
        // On error nothing happens, and the summary group stays empty.
        service.getHRPresentAbsentCount(today, new EmployeeService.EmployeePresentAbsentListener() {
            @Override
            public void onSuccess(String requestId, ApiTodayPresentAbsent response) {
                daySummary = response;
                populateSummary();
            }

            @Override
            public void onError(String requestId, int error) { }
        });
        setSearchResult("");
    }

    /**
     * Inflates the menu but hides the refresh item. Only action_help is handled, in
     * onOptionsItemSelected.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_refresh, menu);
        menu.findItem(R.id.action_refresh).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            showLegends();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the single summary group. When daySummary is non-null it holds 14 count rows in a
     * fixed order. When daySummary is null the group is left with no children and the adapter is
     * not notified.
     */
    private void populateSummary() {
        summaryTitle.clear();
        summaryChild.clear();
        summaryTitle.add(getString(R.string.summary));

        if (daySummary != null) {
            ArrayList<SummaryExpandableAdapter.ChildItem> child = new ArrayList<>();
            child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getPresent(), getString(R.string.present)));
            child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getAbsent(), getString(R.string.absent)));
            child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getEarlyComing(), getString(R.string.early_coming)));
            child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getEarlyGoing(), getString(R.string.early_going)));
            child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getExcessStay(), getString(R.string.excess_stay)));
            child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getHoliday(), getString(R.string.holiday)));
            child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getLate(), getString(R.string.late)));
            child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getLeave(), getString(R.string.leave)));
            child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getLeaveF(), getString(R.string.leave_full_day)));
            child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getLeaveFH(), getString(R.string.leave_first_half)));
            child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getLeaveSH(), getString(R.string.leave_second_half)));
            child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getShortfall(), getString(R.string.shortfall)));
            child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getUnswipe(), getString(R.string.unswipe)));
            child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getWeekoff(), getString(R.string.week_off)));
            // The key is the same string as the group title added above.
            summaryChild.put(getString(R.string.summary), child);
            summaryExpandableAdapter.notifyDataSetChanged();
        }
    }

    private void setUpViews(View view) {
        layoutEmployeeList = view.findViewById(R.id.layoutEmployeeList);
        editEmployee = view.findViewById(R.id.editEmployee);
        list = view.findViewById(R.id.teamList);

        layoutEmployeeList.setVisibility(View.VISIBLE);
        mProgressBar = view.findViewById(R.id.progress);

        subEmpAdapter = new Adapter();
        list.setAdapter(subEmpAdapter);
        list.setOnItemClickListener(this);

        // The title is added here so the summary group shows before the counts response arrives.
        summaryTitle.clear();
        summaryTitle.add(getString(R.string.summary));
        summaryList = view.findViewById(R.id.summary_list);
        summaryExpandableAdapter = new SummaryExpandableAdapter(getActivity(), summaryTitle, summaryChild);
        summaryList.setAdapter(summaryExpandableAdapter);
    }

    private void onScrollLoadData(int page, int totalItemCount) {
        // Offset is the page index times the page size, for example page 2 gives offset 20 and
        // limit 10. The field text is trimmed the same way setSearchResult trims it.
        requestDataFromWeb(editEmployee.getText().toString().trim(), page * LOAD_EMPLOYEE_PER_PAGE, LOAD_EMPLOYEE_PER_PAGE);
    }

    /**
     * Debounces typing. Every change schedules a check 500 ms later, and only a check whose
     * captured text still equals the field (ignoring case) runs a search. Typing "a", "ab" and
     * "abc" quickly therefore gives one search, for "abc". The getActivity check skips checks that
     * fire after the fragment is detached.
     */
    private void setSearchResultPost(final String searchText) {
        editEmployee.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                if (searchText.equalsIgnoreCase(editEmployee.getText().toString())) {
                    setSearchResult(searchText);
                }
            }
        }, 500);
    }

    /**
     * Starts a fresh search. Rows and dedupe keys are cleared and the list is redrawn empty before
     * the first page is requested at offset 0.
     */
    private void setSearchResult(String searchText) {
        employeeList.clear();
        alreadyPresent.clear();
        subEmpAdapter.notifyDataSetChanged();
        requestDataFromWeb(searchText.trim(), 0, LOAD_EMPLOYEE_PER_PAGE);
    }

    /**
     * Incrementing loadDrawId makes this the current request, so any earlier request still in
     * flight is ignored when it answers. The progress bar is hidden only by the matching response.
     */
    private void requestDataFromWeb(String search, int offset, int limit) {
        mProgressBar.setVisibility(View.VISIBLE);
        service.getHREmployeeAttendanceFromServer(++loadDrawId, today, search, offset, limit, this);
    }

    /**
     * Each colour here repeats the font colour that getView uses for the same label. For example,
     * absent uses f22b2b and present uses 239913, with an FF alpha prefix added here.
     */
    public void showLegends() {
        LegendAdapter.LegendItem[] legends = new LegendAdapter.LegendItem[]{
                new LegendAdapter.LegendItem(0xFFF22B2B, getString(R.string.absent)),      //absent
                new LegendAdapter.LegendItem(0xFF1E5ABC, getString(R.string.no_shift)),      //No Shift
                new LegendAdapter.LegendItem(0xFF3189C4, getString(R.string.unswipe)),      //Uns
                new LegendAdapter.LegendItem(0xFF546E7A, getString(R.string.leave_option)),      //leave
                new LegendAdapter.LegendItem(0xFF6DCFED, getString(R.string.week_off)),      //week off
                new LegendAdapter.LegendItem(0xFF239913, getString(R.string.present)),      //present
        };
        new LegendAdapter().showLegend(getActivity(),
                legends
                );
    }

    /**
     * Copies the tapped row into an ApiEmployeeInfo. The employee id fills both the associate id
     * and the employee id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ApiAggregateData employee = (ApiAggregateData)parent.getItemAtPosition(position);

        ApiEmployeeInfo selectedEmp = new ApiEmployeeInfo();
        selectedEmp.setAssociateId(employee.getEmployeeId());
        selectedEmp.setAssociateCode(employee.getEmployeeCode());
        selectedEmp.setAssociateName(employee.getEmployeeName());
        selectedEmp.setEmployeeId(employee.getEmployeeId());
        // The list layout is hidden before this fragment is replaced in mainContainer. The
        // transaction is added to the back stack, so Back returns here.
        layoutEmployeeList.setVisibility(View.GONE);

        HRReportFragment reportFragment = new HRReportFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("API_EMPLOYEE", selectedEmp);
        reportFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainContainer, reportFragment).addToBackStack(null).commit();
    }

    /**
     * Appends one page of results. Stale pages are dropped, rows whose "code #name" key is already
     * known are skipped, and the progress bar is hidden.
     */
    @Override
    public void onSuccess(int requestId, String message, List<ApiAggregateData> result) {
        if (requestId != loadDrawId) {
            //drop obsolete results
            return;
        }
        completeList = result;

        for(ApiAggregateData employee : result) {
            // For example, an employee with code E01 gives a key that starts with "E01 #",
            // followed by the name, so the same person on two pages is kept once.
            String text = employee.getEmployeeCode() + " #" + employee.getEmployeeName();
            if (!alreadyPresent.contains(text)) {
                employeeList.add(employee);
                alreadyPresent.add(text);
            }
        }
        subEmpAdapter.notifyDataSetChanged();
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Errors from superseded requests are ignored. For the current request, the spinner is hidden
     * and the message is shown in a dialog.
     */
    @Override
    public void onError(int requestId, String error, int errorCode) {
        if (requestId != loadDrawId) {
            return;
        }
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
        DialogHelper.showDialog(getActivity(), null, error);
    }

    /**
     * Reads employeeList from the outer fragment directly, so the list must be redrawn through
     * notifyDataSetChanged after every change to it. getItemId is simply the position.
     */
    public class Adapter extends BaseAdapter {
        /**
         * The inflater is taken when setUpViews builds the adapter, at which point the fragment is
         * attached to its activity.
         */
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public int getCount() {
            return employeeList.size();
        }

        @Override
        public Object getItem(int position) {
            return employeeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Builds the status as an HTML string of coloured font tags, joined with line breaks, and
         * renders it with Html.fromHtml. A recycled row view is reused through ViewHolderMap.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String status = "";
            ApiAggregateData subEmp = (ApiAggregateData) getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.hr_employee_item, parent, false);
            }
            ViewHolderMap vh = ViewHolderMap.getViewHolder(convertView);
            String nameAlias = subEmp.getEmployeeName();
            vh.getTextView(R.id.textEmpName).setText(nameAlias);
            vh.getTextView(R.id.textEmpCode).setText(subEmp.getEmployeeCode());
            TextView textView = vh.getTextView(R.id.textEmpStatus);
            textView.setEms(1);

            // The switch gives the base label for codes 0, 1, 2, 3 and 5. Any other code, such as
            // 4, leaves status empty at this point.
            if(subEmp.getSummary() != null) {
                switch (subEmp.getSummary()) {
                    case 3: // present
                        status = "<font color=#239913 >" + getString(R.string.present) + "</font>";
                        break;
                    case 2: // holiday
                        status = "<font color=#6dcfed >" + getString(R.string.holiday) + "</font>";
                        break;
                    case 1:
                        status = "<font color=#546E7A >" + getString(R.string.holiday) + "</font>";
                        break;
                    case 0: // Absent
                        status = "<font color=#f22b2b >" + getString(R.string.absent) + "</font>";
                        break;
                    case 5: // Unswipe
                        status = "<font color=#3189c4 >" + getString(R.string.unswipe) + "</font>";
                        break;
                }

                // Detail lines are added only for codes 0, 3 and 4. For the other codes, only the
                // base label is shown.
                if (subEmp.getSummary() == 0 || subEmp.getSummary() == 3 || subEmp.getSummary() == 4) { // 0 = Absent, 3=Present
                    if (subEmp.isShortFall()) {
                        status += "<br/><font color=#239913 >" + getString(R.string.shortfall) + "</font>";
                    }

                    // Leave on both halves, whether both approved or both pending, replaces the
                    // whole status, including any shortfall line added above, with the single
                    // leave label. Otherwise a first-half line takes precedence over a second-half
                    // line, and only one of them is added.
                    if ((subEmp.isHasLeaveFH() && subEmp.isHasLeaveSH()) ||  (subEmp.isHasPendingLeaveFH() && subEmp.isHasPendingLeaveSH())) {
                        status = "<font color=#546E7A >" + getString(R.string.leave) + "</font>";
                    } else if (subEmp.isHasLeaveFH() || subEmp.isHasPendingLeaveFH()) {
                        status += "<br/><font color=#546E7A >" + getString(R.string.first_half_day) + "</font>";
                    } else if (subEmp.isHasLeaveSH() || subEmp.isHasPendingLeaveSH()) {
                        status += "<br/><font color=#546E7A >" + getString(R.string.second_half_day) + "</font>";
                    }

                    // Late, early-going and excess-stay values are each formatted with
                    // HH_MM_24_HOURS and appended only when non-null.
                    if (subEmp.getLate() != null) {
                        status += "<br/><font color=#239913>" + getString(R.string.late_by) + DateTimeHelper.HH_MM_24_HOURS.format(subEmp.getLate()) + "</font>";
                    }

                    if (subEmp.getEarlyGoing() != null) {
                        status += "<br/><font color=#239913> " + getString(R.string.early_going_by) + DateTimeHelper.HH_MM_24_HOURS.format(subEmp.getEarlyGoing()) + "</font>";
                    }

                    if (subEmp.getExcessStay() != null) {
                        status += "<br/><font color=#239913> " + getString(R.string.excess_stay_by) + DateTimeHelper.HH_MM_24_HOURS.format(subEmp.getExcessStay()) + "</font>";
                    }

                    // Minutes are converted to milliseconds for getDurationString; for example, 90
                    // minutes gives 90 × 60 × 1000 = 5,400,000 ms.
                    if (subEmp.getEffectiveMins() > 0) {
                        status += "<br/><font color=#239913> " + getString(R.string.effective_hour) + DateTimeHelper.getDurationString(subEmp.getEffectiveMins() * 60 * 1000) + "</font>";
                    }
                }
            } else {
                // A row with no summary code is shown as absent.
                status = "<font color=#f22b2b>" + getString(R.string.absent) + "</font>";
            }
            // An empty status falls back to the leave label. This happens, for example, for code 4
            // with no flags or times, or for any code the switch does not match.
            textView.setText(Html.fromHtml(StringUtil.isNullOrEmpty(status) ? "<font color=#546E7A >" + getString(R.string.leave) + "</font>" : status));

            // Alternates backgrounds by position parity: row 0 gets the even colour and row 1 the
            // odd colour, whichever view is recycled.
            if (position % 2 == 0 ) {
                convertView.setBackgroundColor(getResources().getColor(R.color.even_list_color));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
            }

            return convertView;
        }
    }
}
