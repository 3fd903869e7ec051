/*
 * Shows a manager's subordinates with today's attendance status, a search filter over them, and a
 * block of counts per status. On start the fragment either runs a server sync or reads stored data
 * directly. Loading is a chain: subordinates are fetched, then today's aggregate records, and
 * processList joins the two by employee id into list. From list, repopulateShowList derives the
 * filtered showList that the row adapter reads, and populateSummaryData derives the counts. The
 * single progressDialog field is shared by the refresh and load paths; each final callback
 * dismisses it and sets it to null. Tapping a row opens a per-employee report fragment in place of
 * this screen.
 */
package crystal.mobile.wallet.olms.ui.fragments.manager;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.olms.beans.ApiSubAggregateData;
import crystal.mobile.wallet.olms.beans.SummaryEnum;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.services.EmployeeService;
import crystal.mobile.wallet.olms.ui.fragments.SummaryExpandableAdapter;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TodaySummaryFragment extends Fragment implements
        RequestListener<List<ApiMySubordinate>>, AdapterView.OnItemClickListener {

    /**
     * One row of the screen: a subordinate paired with the aggregate record that has the same
     * employee id.
     */
    public class EmployeeDetail {
        public int order;
        public ApiMySubordinate employee;
        /**
         * Null when no aggregate record matched; both the row text and the summary counts then
         * treat the employee as absent.
         */
        public ApiSubAggregateData data;
        public String status;
    }

    private EmployeeService service;
    private AggregateDataService aggrService;
    /**
     * Shared between the refresh and load paths; a new dialog is only shown when this is null, so
     * every final callback must dismiss it and reset it to null.
     */
    private ProgressDialog progressDialog;
    private ListView sublist;
    private View layoutEmployeeList;
    /**
     * All joined rows from the last load; showList is the subset matching the search text and is
     * the only list the adapter reads.
     */
    private List<EmployeeDetail> list = new ArrayList<>();
    private List<EmployeeDetail> showList = new ArrayList<>();
    private TextView textLastSync;
    private Adapter adapter;
    /**
     * summaryTitle and summaryChild are the same objects handed to this adapter, so they are
     * changed in place and then notified rather than replaced.
     */
    SummaryExpandableAdapter summaryExpandableAdapter;
    ArrayList<String> summaryTitle = new ArrayList<>();
    HashMap<String, List<SummaryExpandableAdapter.ChildItem>> summaryChild = new HashMap<>();
    AutoCompleteTextView tvAssociateSearch;
    private ExpandableListView summaryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both services take the activity, so the fragment must already be attached when onCreate
        // runs.
        service = new EmployeeService(getActivity());
        aggrService = new AggregateDataService(getActivity());

        // Without this call onCreateOptionsMenu is not invoked and the refresh and help items
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.today_summary, container, false);
        // setupViews must run here, before onActivityCreated, because that method uses the search
        // box and the adapter created in it.
        setupViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvAssociateSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Refilters on every keystroke against the rows already loaded; no network call is
                // made.
                repopulateShowList();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // refresh from the server when the local data is older than an hour
        if (DateTimeHelper.isManualRefreshRequired(
                                                   service.getSubordinatesLastSync(), 3600000L)
                            && NetworkHelper.isNetworkAvailable(getActivity())) {
            onRefreshClicked();
        } else {
            // With fresh data or no network, stored data is shown at once; in the refresh path
            // these two calls happen in the sync callbacks instead.
            loadSubOrdData();
            fillLastSync();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh runs a full sync; help shows the color legend. Other items go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                onRefreshClicked();
                return true;

            case R.id.action_help:
                showLegends();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard the search box may have opened, so it does not remain open after
        // leaving this screen.
        Helper.hideSoftKeyboard(getActivity(), getActivity());
    }

    /**
     * Rebuilds showList from list using the trimmed, lowercased search text. The name matches
     * anywhere, the code only as a prefix: the filter "ra" keeps name "Maria" and code "RA12", but
     * not a row whose only match is code "XRA1". An empty filter keeps every row.
     */
    private void repopulateShowList() {
        showList.clear();
        String filter = tvAssociateSearch.getText().toString().trim()
                                         .toLowerCase();
        boolean allOk = StringUtil.isNullOrEmpty(filter) || filter.length() == 0;
        for (EmployeeDetail d : list) {
            if (allOk
                             || d.employee.getAssociateName().toLowerCase().contains(filter)
                             || d.employee.getAssociateCode().toLowerCase()
                                          .startsWith(filter)) {
                showList.add(d);
            }
        }
        // Needed because the adapter reads showList directly and has no other way to learn it
        // changed.
        adapter.notifyDataSetChanged();
    }

    private void setupViews(View root) {
        layoutEmployeeList = root.findViewById(R.id.layoutEmployeeList);
        sublist = (ListView) root.findViewById(R.id.teamList);
        textLastSync = (TextView) root.findViewById(R.id.textLastSync);
        tvAssociateSearch = (AutoCompleteTextView) root
                                                               .findViewById(R.id.editEmployee);

        // Made visible each time the view is built, since onItemClick hides this layout before
        // showing the report fragment.
        layoutEmployeeList.setVisibility(View.VISIBLE);

        adapter = new Adapter();
        sublist.setAdapter(adapter);
        sublist.setOnItemClickListener(this);

        // Cleared first because these fields outlive the view; without it a rebuilt view would
        // show the title twice.
        summaryTitle.clear();
        summaryTitle.add(getString(R.string.summary));

        summaryList = (ExpandableListView) root.findViewById(R.id.summary_list);
        summaryExpandableAdapter = new SummaryExpandableAdapter(
                                                                getActivity(), summaryTitle, summaryChild);
        summaryList.setAdapter(summaryExpandableAdapter);
    }

    /**
     * Counts over the full list, not the filtered showList, so typing in the search box does not
     * change the totals. With three rows whose codes are 3, 3 and null, the counts are present 2
     * and absent 1.
     */
    private void populateSummaryData() {
        int present = 0, absent = 0, leave = 0, holiday = 0, weekOff = 0, unswipe = 0;
        summaryTitle.clear();
        summaryChild.clear();
        summaryTitle.add(getString(R.string.summary));

        for (EmployeeDetail d : list) {
            // Rows without aggregate data or without a code are counted as absent, matching the
            // absent text the adapter shows for them.
            if (d.data == null || d.data.getSummary() == null) {
                absent++;
                continue;
            }

            // A code outside 0 to 5 is counted nowhere, so the six totals can add up to less than
            // the number of rows.
            switch (d.data.getSummary()) {
                case 3:
                    present++;
                    break;
                case 0:
                    absent++;
                    break;
                case 5:
                    unswipe++;
                    break;
                case 1:
                    holiday++;
                    break;
                case 2:
                    weekOff++;
                    break;
                case 4:
                    leave++;
                    break;
            }
        }
        // The order of these adds is the order of the child rows under the single summary group.
        summaryChild.put(getString(R.string.summary), new ArrayList<SummaryExpandableAdapter.ChildItem>());

        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(present, getString(R.string.present)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(absent, getString(R.string.absent)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(leave, getString(R.string.leave)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(holiday, getString(R.string.holiday)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(weekOff, getString(R.string.week_off)));
        summaryChild.get(getString(R.string.summary)).add(new SummaryExpandableAdapter.ChildItem(unswipe, getString(R.string.unswipe)));

        summaryExpandableAdapter.notifyDataSetChanged();
    }

    private void fillLastSync() {
        // Only the subordinate sync helper's time is shown, not the time of the aggregate sync.
        Date dtLastSync = service.getSyncHelper().getLastSync();
        if (dtLastSync == null) {
            textLastSync.setText(R.string.not_yet_synced);
        } else {
            textLastSync.setText(Helper.formatLastSync(getActivity(),
                                                       dtLastSync));
        }
    }

    /**
     * Builds one color and label entry per status and passes them to the shared legend dialog in
     * the order they should be listed; the no-shift entry has no matching count in the summary.
     */
    public void showLegends() {
        final LegendAdapter.LegendItem noShift = new LegendAdapter.LegendItem(0xFF1E5ABC,
                                                  getString(R.string.no_shift));
        final LegendAdapter.LegendItem unswipe = new LegendAdapter.LegendItem(0xFF3189C4,
                                                  getString(R.string.unswipe));
        final LegendAdapter.LegendItem weekOff = new LegendAdapter.LegendItem(0xFF6DCFED,
                                                  getString(R.string.week_off));
        final LegendAdapter.LegendItem present = new LegendAdapter.LegendItem(0xFF239913,
                                                  getString(R.string.present));
        final LegendAdapter.LegendItem leave = new LegendAdapter.LegendItem(0xFF546E7A,
                                                getString(R.string.leave_option));
        final LegendAdapter.LegendItem absent = new LegendAdapter.LegendItem(0xFFF22B2B,
                                                 getString(R.string.absent));
        new LegendAdapter().showLegend(getActivity(), absent, noShift, unswipe,
                                       leave, weekOff, present);
    }

    private void onRefreshClicked() {
        // The sync tasks receive the application context, while the ManualSync and the dialog use
        // the activity.
        Context context = getActivity().getApplicationContext();
        ManualSync loader = new ManualSync(getActivity()) {
            @Override
            protected void syncFailed() {
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = null;
                showToast(getString(R.string.unable_to_refresh));
                loadSubOrdData();
                fillLastSync();
            }

            @Override
            protected void syncCompleted() {
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = null;
                loadSubOrdData();
                fillLastSync();
            }
        };

        List<SyncTask> syncs = new ArrayList<>();
        // Two sync tasks, one for subordinates and one for aggregate data, run under the same
        // loader, so its callbacks report on both together.
        syncs.add(service.getSyncHelper().getSyncTask(context, loader, false));
        syncs.add(aggrService.getSubAggregateSyncHelper(-1).getSyncTask(
                                                                        context, loader, false));
        // Skips creating a dialog when one is already showing, so repeated refreshes do not stack
        // dialogs.
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(getActivity(), null,
                                                 getString(R.string.refreshing), true, true);
        loader.start(syncs);
    }

    /**
     * Starts the two-step load. The list is cleared and the adapter notified first; the rows
     * return only when both requests have succeeded.
     */
    public void loadSubOrdData() {
        list.clear();
        adapter.notifyDataSetChanged();

        FragmentActivity activity = getActivity();
        // When the fragment is detached, the method stops here and leaves the list empty.
        if (activity == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, null,
                                                 getString(R.string.loading), true, true);
        }

        // Lets a touch outside close the dialog; the requests carry on and their callbacks still
        // dismiss it.
        progressDialog.setCanceledOnTouchOutside(true);
        // Passes this fragment as listener, so the result arrives in onSuccess below, which then
        // requests the aggregate data.
        service.getMySubordinates(false, this);
    }

    private void showToast(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null)
            Util.showToast(activity, message, Toast.LENGTH_SHORT);
    }

    /**
     * Joins each employee to the first aggregate record with the same id by scanning aggrList once
     * per employee. Employees with no match keep null data, and records with no matching employee
     * are dropped. Example: employee ids 7 and 9 with records for 9 and 12 give two rows, with
     * data only on the row for 9.
     */
    protected void processList(List<ApiMySubordinate> employees,
                               List<ApiSubAggregateData> aggrList) {
        list.clear();
        for (ApiMySubordinate o : employees) {
            EmployeeDetail d = new EmployeeDetail();
            d.employee = o;
            for (ApiSubAggregateData data : aggrList) {
                // Ids are compared through intValue so the numbers are compared, not the Integer
                // objects; a null id on either side never matches.
                if (o.getEmployeeId() != null && data.getEmployeeId() != null
                                    && o.getEmployeeId().intValue() == data.getEmployeeId().intValue()) {
                    d.data = data;
                    break;
                }
            }
            list.add(d);
        }
        Collections.sort(list, new Comparator<EmployeeDetail>() {
            @Override
            public int compare(EmployeeDetail lhs, EmployeeDetail rhs) {
                return lhs.order - rhs.order;
            }
        });
        // The filter runs before the summary. Both read list, so it must be complete before either
        // is called.
        repopulateShowList();
        populateSummaryData();
    }

    @Override
    public void onSuccess(String message, final List<ApiMySubordinate> employees) {

        RequestListener<List<ApiSubAggregateData>> listener = new RequestListener<List<ApiSubAggregateData>>() {

            @Override
            public void onSuccess(String message, List<ApiSubAggregateData> aggrList) {

                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = null;
                processList(employees, aggrList);

            }

            @Override
            public void onError(String message, int statusCode) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = null;
                showToast(message);
            }
        };

        aggrService.getSubordinatesAggregateList(
                                                 DateTimeHelper.getTodayDate(), listener);
    }

    @Override
    public void onError(String message, int statusCode) {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        showToast(message);
    }

    /**
     * Row adapter over showList; each row shows the name with its code and an HTML status built
     * from the aggregate record.
     */
    public class Adapter extends BaseAdapter {
        private LayoutInflater inflater;

        public Adapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return showList.size();
        }

        @Override
        public Object getItem(int position) {
            return showList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because showList is rebuilt on every filter change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses the recycled row when the list provides one; otherwise a new row is inflated.
            if (v == null)
                v = inflater
                                    .inflate(R.layout.employee_item, parent, false);
            EmployeeDetail obj = (EmployeeDetail) getItem(position);
            ViewHolderMap holder = ViewHolderMap.getViewHolder(v);
            ApiMySubordinate emp = obj.employee;
            holder.getTextView(R.id.textEmpName).setText(
                                                         emp.getAssociateName() + " (" + emp.getAssociateCode()
                                                                            + ")");
            // Plain status text from the enum; it is replaced further down by the HTML status text
            // in the same view.
            if (obj.data == null) {
                holder.getTextView(R.id.textEmpCode).setText(
                                                             SummaryEnum.ABSENT.getValue());
            } else {
                holder.getTextView(R.id.textEmpCode).setText(
                                                             obj.data.getSummaryEnum().getValue());
            }
            String str = "";
            TextView tv = holder.getTextView(R.id.textEmpCode);
            if (obj.data != null && obj.data.getSummary() != null) {

                // Maps the code to a colored label. Code 4 has no case here, so its label comes
                // only from the detail lines or the leave fallback below.
                switch (obj.data.getSummary()) {
                    case 3:
                        str = "<font color=#239913 >"
                                              + TodaySummaryFragment.this.getString(R.string.present)
                                              + "</font>";
                        break;
                    case 0:
                        str = "<font color=#f22b2b >"
                                              + TodaySummaryFragment.this.getString(R.string.absent)
                                              + "</font>";
                        break;
                    case 5:
                        str = "<font color=#3189c4 >"
                                              + TodaySummaryFragment.this.getString(R.string.unswipe)
                                              + "</font>";
                        break;
                    case 1:
                        str = "<font color=#546E7A >"
                                              + TodaySummaryFragment.this.getString(R.string.holiday)
                                              + "</font>";
                        break;
                    case 2:
                        str = "<font color=#6dcfed >"
                                              + TodaySummaryFragment.this.getString(R.string.week_off)
                                              + "</font>";
                        break;
                }

                // Detail lines are added only for codes 0, 3 and 4.
                if ((obj.data.getSummary().intValue() == 0)
                                    || (obj.data.getSummary().intValue() == 3)
                                    || (obj.data.getSummary().intValue() == 4)) {
                    ApiSubAggregateData data = obj.data;

                    if (data.isShortFall())
                        str += "<br/><font color=#239913 >"
                                               + getString(R.string.shortfall) + "</font>";

                    // A full day of leave, with both halves approved or both pending, replaces
                    // everything built so far, including a shortfall line. An approved first half
                    // with a pending second half is not counted as a full day, so the first-half
                    // branch is taken.
                    if ((data.isHasLeaveFH() && data.isHasLeaveSH())
                                        || (data.isHasPendingLeaveFH() && data
                                                .isHasPendingLeaveSH())) {
                        str = "<font color=#546E7A >"
                                              + getString(R.string.leave) + "</font>";
                    } else if (data.isHasLeaveFH() || data.isHasPendingLeaveFH()) {
                        str += "<br/><font color=#546E7A >"
                                               + getString(R.string.first_half_day) + "</font>";
                    } else if (data.isHasLeaveSH() || data.isHasPendingLeaveSH()) {
                        str += "<br/><font color=#546E7A >"
                                               + getString(R.string.second_half_day)
                                               + "</font>";
                    }
                    // Late, early-going and excess-stay values are shown as 24-hour hours and
                    // minutes.
                    if (data.getLate() != null)
                        str += "<br/><font color=#239913>"
                                               + getString(R.string.late_by)
                                               + DateTimeHelper.HH_MM_24_HOURS.format(data
                                                                                              .getLate()) + "</font>";

                    if (data.getEarlyGoing() != null)
                        str += "<br/><font color=#239913> "
                                               + getString(R.string.early_going_by)
                                               + DateTimeHelper.HH_MM_24_HOURS.format(data
                                                                                              .getEarlyGoing()) + "</font>";

                    if (data.getExcessStay() != null)
                        str += "<br/><font color=#239913> "
                                               + getString(R.string.excess_stay_by)
                                               + DateTimeHelper.HH_MM_24_HOURS.format(data
                                                                                              .getExcessStay()) + "</font>";

                    // Converts minutes to milliseconds for the duration helper; 90 minutes becomes
                    // 90 × 60 × 1000 = 5,400,000.
                    if (data.getEffectiveMins() > 0)
                        str += "<br/><font color=#239913> "
                                               + getString(R.string.effective_hour)
                                               + DateTimeHelper.getDurationString(data
                                                                                          .getEffectiveMins() * 60 * 1000)
                                               + "</font>";
                }

            } else {
                // No record or no code: shown as absent, matching the summary count.
                str = "<font color=#f22b2b>"
                                      + TodaySummaryFragment.this.getString(R.string.absent)
                                      + "</font>";
            }

            // Used when nothing was built, for example code 4 with no detail lines or a code with
            // no case.
            if (StringUtil.isNullOrEmpty(str)) {
                str = "<font color=#546E7A >"
                                      + TodaySummaryFragment.this.getString(R.string.leave)
                                      + "</font>";
            }
            // Html.fromHtml turns the font tags and line breaks into styled text.
            tv.setText(Html.fromHtml(str));


            // for Even row
            if ((position % 2) == 0) {
                // Alternates the background by position in showList, so colors shift as filtering
                // changes the positions.
                v.setBackgroundColor(getResources().getColor(
                                                             R.color.even_list_color));

            } else {
                // for Odd row
                v.setBackgroundColor(getResources().getColor(
                                                             R.color.odd_list_color));

            }
            return v;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // getItemAtPosition reads through the adapter, so the position refers to the filtered
        // showList.
        EmployeeDetail obj = (EmployeeDetail) parent
                                                    .getItemAtPosition(position);
        ApiMySubordinate emp = obj.employee;
        // Hides the list before the replace; setupViews shows it again when this view is rebuilt
        // after going back.
        layoutEmployeeList.setVisibility(View.GONE);
        SubordinatesReportFragment subordinatesReportFragment = new SubordinatesReportFragment();
        Bundle bundle = new Bundle();
        // The chosen employee is passed to the report fragment under this key.
        bundle.putSerializable("APIMYSUBORDINATE", emp);
        subordinatesReportFragment.setArguments(bundle);
        // Replaces the main container and adds the change to the back stack, so Back returns to
        // this list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainContainer, subordinatesReportFragment).addToBackStack(null).commit();
    }
}
