/*
 * Shows the user's attendance event balances as an expandable list with one group per event type
 * and one table row per balance period. Each resume reloads the data through the balance service
 * and shows a progress dialog while the request is open. The success callback rebuilds the shared
 * header list and child map that the inner adapter reads directly, then notifies the adapter. The
 * adapter draws each group as one table spread across its child views, with the header on the
 * first row, running totals on each row and a totals row on the last.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.my;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiEventBalanceDetails;
import crystal.mobile.wallet.timeattendance.beans.ApiEventBalanceInfo;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventBalanceService;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.util.Helper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyEventBalanceFragment extends BaseFragment implements RequestListener<List<ApiEventBalanceDetails>> {

    private ProgressDialog progressDialog;
    /**
     * Set by either callback so loadData can tell whether the request already finished before its
     * progress dialog would be shown.
     */
    private boolean requestCompleted;
    private ExpandableListView listView;
    private ExpandableListAdapter expandableListAdapter;
    /**
     * Maps an event name to its balance rows; the same names, in listDataHeader order, fix the
     * group positions.
     */
    private HashMap<String, List<ApiEventBalanceInfo>> listDataChild = new HashMap<>();
    private List<String> listDataHeader = new ArrayList<>();
    private TextView textLastSync;
    private AttendanceEventBalanceService service;
    /**
     * Placeholder row given an empty event type id, so a group with no balances gets one child
     * drawn with the no-data layout.
     */
    private ApiEventBalanceInfo BALANCEINFO = new ApiEventBalanceInfo();

    public MyEventBalanceFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new AttendanceEventBalanceService(getActivity());
        expandableListAdapter = new ExpandableListAdapter(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_event_balance_layout, container, false);
        listView = v.findViewById(R.id.list);
        textLastSync = v.findViewById(R.id.textLastSync);
        listView.setAdapter(expandableListAdapter);

        // Keep only one group expanded at a time
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Starts at -1 because no group is expanded before the first expand event.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup)
                    listView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be an AppCompatActivity; the title is set again on every
        // resume.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.my_event_balance));
        // Reloading here means every return to the fragment fetches the balances again.
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dropped so it does not outlive the visible fragment, and the field is
        // nulled so the next loadData can show a new one.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
    }

    private void fillLastSync() {
        Date lastSync = service.getEventLastSync();
        if (lastSync == null) {
            textLastSync.setText(R.string.not_yet_synced);
        } else {
            CharSequence value = Helper.formatLastSync(getActivity(), lastSync);
            textLastSync.setText(value);
        }
    }

    private void loadData() {
        requestCompleted = false;
        // If the service answers synchronously, onSuccess or onError has already set
        // requestCompleted, and no dialog is opened for a finished request.
        service.getApiEventBalanceData(this);
        if (progressDialog == null && !requestCompleted) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Indeterminate and cancelable; cancelling only hides the dialog, and the callback
                // still runs later and finds progressDialog null or dismissed.
                progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
                progressDialog.setCanceledOnTouchOutside(true);
            }
        }
    }

    @Override
    public void onSuccess(@Nullable String reqId, List<ApiEventBalanceDetails> object) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        // Both collections are cleared before refilling so that a reload replaces the groups
        // instead of appending to them.
        listDataHeader.clear();
        listDataChild.clear();
        // The empty id is what makes getChildView pick the no-data layout for this row; the one
        // list instance is shared by every empty group.
        BALANCEINFO.setEventTypeId("");
        List<ApiEventBalanceInfo> balanceInfo = new ArrayList<>();
        balanceInfo.add(BALANCEINFO);

        for (ApiEventBalanceDetails dbbal : object) {
            // A fresh event service is created for each record to resolve the event type id to its
            // display name.
            AttendanceEventService eventService = new AttendanceEventService(getActivity());
            ApiAttendanceEventType eventInfo = eventService.getAttendanceEventType(dbbal.getEventTypeId());
            // Records whose type has no name are skipped entirely, so they add neither a header
            // nor a map entry.
            if (eventInfo.getEventName() != null) {
                listDataHeader.add(eventInfo.getEventName());
                // An empty balance list is swapped for the placeholder list so the group still
                // expands to one no-data row. If two records share a name, the header appears
                // twice and both read the later record's rows, because the map is keyed by name.
                if (dbbal.getEventBalance().size() == 0)
                    listDataChild.put(eventInfo.getEventName(), balanceInfo);
                else
                    listDataChild.put(eventInfo.getEventName(), dbbal.getEventBalance());
            }
        }
        // The adapter reads listDataHeader and listDataChild directly, so this call is what makes
        // the list redraw with the new content.
        expandableListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(@Nullable String reqId, int errCode) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        DialogHelper.showDialog(getActivity(), null, reqId);
    }

    private void onRefreshClicked() {
        loadData();
    }

    private void showToast(String s) {
        FragmentActivity activity = getActivity();
        if (activity != null)
            Util.showToast(activity, s, Toast.LENGTH_SHORT);
    }

    /**
     * Reads the fragment's header list and child map directly rather than holding copies, and
     * keeps the running totals as its own fields.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {

        private Context context;

        ExpandableListAdapter(Context context) {
            this.context = context;
        }

        // GET THE CHILD LIST VALUE
        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            // The group position is turned into an event name first, then the name into its row
            // list.
            return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // convertView is never reused here: the layout differs between placeholder and table
            // rows, and header and totals rows are only ever set visible, so a recycled view could
            // carry them onto the wrong row.
            final ApiEventBalanceInfo info = (ApiEventBalanceInfo) getChild(groupPosition, childPosition);
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (StringUtil.isNullOrEmpty(info.getEventTypeId())) {

                convertView = infalInflater.inflate(R.layout.no_data_layout, null);
            } else {

                convertView = infalInflater.inflate(R.layout.table_layout, null);
                // Resets the totals to the sum of this group's earlier rows, so a row's totals do
                // not depend on the order in which the list draws its children.
                sumTotalsBefore(groupPosition, childPosition);

                final TableRow header = convertView.findViewById(R.id.header);
                final TableRow header1 = convertView.findViewById(R.id.header1);
                final TableRow totalLayout = convertView.findViewById(R.id.totalLayout);
                final TableRow contentLayout = convertView.findViewById(R.id.contentPanel);

                // Only the last child shows the totals row, so the figures it shows are the sums
                // over the whole group.
                if (childPosition == listDataChild.get(listDataHeader.get(groupPosition)).size() - 1) {
                    totalLayout.setVisibility(View.VISIBLE);
                }
                // Only the first child shows the column headers, making the group's children read
                // as one table.
                if (childPosition == 0) {
                    header.setVisibility(View.VISIBLE);
                    header1.setVisibility(View.VISIBLE);

                }
                contentLayout.setVisibility(View.VISIBLE);

                TextView txtDate = convertView.findViewById(R.id.txtDate);
                TextView days_opening = convertView.findViewById(R.id.days_opening);
                TextView days_bal = convertView.findViewById(R.id.days_bal);
                TextView days_used = convertView.findViewById(R.id.days_used);

                TextView cntOpening = convertView.findViewById(R.id.count_opening);
                TextView cntUsed = convertView.findViewById(R.id.count_used);
                TextView cntBal = convertView.findViewById(R.id.count_bal);

                TextView totDays_opening = convertView.findViewById(R.id.tot_days_opening);
                TextView totDays_used = convertView.findViewById(R.id.tot_days_used);
                TextView totDays_bal = convertView.findViewById(R.id.tot_days_bal);

                TextView totOpening = convertView.findViewById(R.id.tot_count_opening);
                TextView totUsed = convertView.findViewById(R.id.tot_count_used);
                TextView totBal = convertView.findViewById(R.id.tot_count_bal);
                TextView title = convertView.findViewById(R.id.title);

                if ((info.getFromDate() != null) && (info.getToDate() != null)) {
                    if (!info.isExpired()) {
                        // Non-expired ranges are plain text split over two lines; expired ones go
                        // through Html.fromHtml so the break and the red suffix are rendered.
                        String formattedDate = DateTimeHelper.DATE_FORMAT.format(info.getFromDate()) + "-" + "\n" + DateTimeHelper.DATE_FORMAT.format(info.getToDate());
                        txtDate.setText(formattedDate);
                    } else {
                        String formattedDate = DateTimeHelper.DATE_FORMAT.format(info.getFromDate()) + "-" + "<br>" + DateTimeHelper.DATE_FORMAT.format(info.getToDate()) + "<font color='red'> (Expired)</font>";
                        txtDate.setText(Html.fromHtml(formattedDate));
                    }
                }

                if (info.isDatewise()) {
                    days_opening.setText(NumberFormat.getInstance().format(info.getOpeningDays()));
                    if (!info.isExpired()) {
                        // An expired period shows a balance of 0 and is left out of the balance
                        // total, while its opening and used days still count.
                        days_bal.setText(NumberFormat.getInstance().format(info.getBalanceDays()));
                    } else {
                        days_bal.setText(NumberFormat.getInstance().format(0));
                    }
                    days_used.setText(NumberFormat.getInstance().format(info.getUsedDays()));
                    // The total covers the group's rows up to this one, e.g. opening days of 10 and 5
                    // make the second row's total 15.
                    totalDaysOpening = totalDaysOpening + info.getOpeningDays();
                    totDays_opening.setText(NumberFormat.getInstance().format(totalDaysOpening));
                    totalDaysUsed = totalDaysUsed + info.getUsedDays();
                    totDays_used.setText(NumberFormat.getInstance().format(totalDaysUsed));
                    if (!info.isExpired()) {
                        totalDaysBal = totalDaysBal + info.getBalanceDays();
                    }
                    totDays_bal.setText(NumberFormat.getInstance().format(totalDaysBal));
                } else {
                    // Non-datewise rows are measured in minutes and shown through
                    // formatHoursAndMinutes; for example, 90 and 30 opening minutes give a running
                    // total of 120 minutes on the second row.
                    title.setText("Hours");
                    days_opening.setText(DateTimeHelper.formatHoursAndMinutes(info.getOpeningMins()));
                    if (!info.isExpired()) {
                        days_bal.setText(DateTimeHelper.formatHoursAndMinutes(info.getBalanceMins()));
                    } else {
                        days_bal.setText(DateTimeHelper.formatHoursAndMinutes(0));
                    }
                    days_used.setText(DateTimeHelper.formatHoursAndMinutes(info.getUsedMins()));
                    totalHrsOpening = totalHrsOpening + info.getOpeningMins();
                    totDays_opening.setText(DateTimeHelper.formatHoursAndMinutes(totalHrsOpening));
                    totalHrsUsed = totalHrsUsed + info.getUsedMins();
                    totDays_used.setText(DateTimeHelper.formatHoursAndMinutes(totalHrsUsed));
                    if (!info.isExpired()) {
                        totalHrsBal = totalHrsBal + info.getBalanceMins();
                    }
                    totDays_bal.setText(DateTimeHelper.formatHoursAndMinutes(totalHrsBal));
                }

                // Rows with a zero count leave the count cells and count totals untouched,
                // matching the same check in sumTotalsBefore.
                if (info.getCount() != 0) {
                    cntOpening.setText(NumberFormat.getInstance().format(info.getCount()));
                    cntUsed.setText(NumberFormat.getInstance().format(info.getUsedCount()));
                    cntBal.setText(NumberFormat.getInstance().format(info.getBalanceCount()));

                    // Each sum is cast back to int after adding the row's count.
                    totalCntOpening = (int) (totalCntOpening + info.getCount());
                    totOpening.setText(NumberFormat.getInstance().format(totalCntOpening));
                    totalCntUsed = (int) (totalCntUsed + info.getUsedCount());
                    totUsed.setText(NumberFormat.getInstance().format(totalCntUsed));
                    totalCntBal = (int) (totalCntBal + info.getBalanceCount());
                    totBal.setText(NumberFormat.getInstance().format(totalCntBal));
                }
            }
            return convertView;
        }

        //GET CHILD COUNT
        @Override
        public int getChildrenCount(int groupPosition) {
            // Never zero for a loaded group, because empty groups hold the one placeholder row.
            return listDataChild.get(listDataHeader.get(groupPosition)).size();
        }

        //GET THE GROUP
        @Override
        public Object getGroup(int groupPosition) {
            return listDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return listDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String headerTitle = (String) getGroup(groupPosition);
            // Unlike child rows, group rows have a single layout, so a recycled view is reused as
            // is.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.list_group, null);
            }
            TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
            lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setText(headerTitle);

            // Running totals restart each time a group header is drawn; each child also recomputes
            // them from the rows before it.
            totalDaysOpening = 0;
            totalDaysUsed = 0;
            totalDaysBal = 0;
            totalHrsOpening = 0;
            totalHrsUsed = 0;
            totalHrsBal = 0;
            totalCntOpening = 0;
            totalCntUsed = 0;
            totalCntBal = 0;
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Running totals shared between calls of getChildView; datewise amounts are doubles, hour
         * amounts are held as whole minutes.
         */
        private double totalDaysOpening = 0, totalDaysUsed = 0, totalDaysBal = 0;

        private int totalHrsOpening = 0, totalHrsUsed = 0, totalHrsBal = 0;

        private int totalCntOpening = 0, totalCntUsed = 0, totalCntBal = 0;

        /**
         * Adds up rows 0 to childPosition - 1 of the group, using the same datewise, expiry and
         * non-zero-count rules as getChildView; for childPosition 0 all totals stay zero.
         */
        private void sumTotalsBefore(int groupPosition, int childPosition) {
            totalDaysOpening = 0;
            totalDaysUsed = 0;
            totalDaysBal = 0;
            totalHrsOpening = 0;
            totalHrsUsed = 0;
            totalHrsBal = 0;
            totalCntOpening = 0;
            totalCntUsed = 0;
            totalCntBal = 0;
            for (int i = 0; i < childPosition; i++) {
                ApiEventBalanceInfo prev = (ApiEventBalanceInfo) getChild(groupPosition, i);
                if (prev.isDatewise()) {
                    totalDaysOpening = totalDaysOpening + prev.getOpeningDays();
                    totalDaysUsed = totalDaysUsed + prev.getUsedDays();
                    if (!prev.isExpired())
                        totalDaysBal = totalDaysBal + prev.getBalanceDays();
                } else {
                    totalHrsOpening = totalHrsOpening + prev.getOpeningMins();
                    totalHrsUsed = totalHrsUsed + prev.getUsedMins();
                    if (!prev.isExpired())
                        totalHrsBal = totalHrsBal + prev.getBalanceMins();
                }
                if (prev.getCount() != 0) {
                    totalCntOpening = (int) (totalCntOpening + prev.getCount());
                    totalCntUsed = (int) (totalCntUsed + prev.getUsedCount());
                    totalCntBal = (int) (totalCntBal + prev.getBalanceCount());
                }
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child row, placeholder rows included, can be selected.
            return true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        // The shared refresh menu also holds a help item, which this screen hides.
        MenuItem item = menu.findItem(R.id.action_help);
        item.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            // Refresh runs the same load as a resume, and the item is still passed on to the
            // superclass rather than marked as handled.
            onRefreshClicked();
        }
        return super.onOptionsItemSelected(item);
    }
}
