/*
 * Shows a manager the attendance of each subordinate for a date picked in the view, as a list of
 * employees with coloured status lines and an expandable group counting them by category. A load
 * runs in two steps: loadSubOrdData asks EmployeeService for the subordinates with this fragment
 * as listener, and onSuccess then asks AggregateDataService for that day's aggregates. processList
 * joins the two lists by employee id into the shared list, which both Adapter and
 * populateSummaryData read. The single progressDialog field is shared by loading, refreshing and
 * the error paths; each dismissal sets it to null so the next step can show a fresh one. The
 * refresh menu item syncs both services through ManualSync and reloads once the sync completes.
 */
package crystal.mobile.wallet.olms.ui.fragments.manager;

import android.app.ProgressDialog;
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
import crystal.mobile.wallet.core.views.AssociateImageView;
import crystal.mobile.wallet.core.views.TillDatePickerButton;
import crystal.mobile.wallet.olms.beans.ApiSubAggregateData;
import crystal.mobile.wallet.olms.beans.SummaryEnum;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.services.EmployeeService;
import crystal.mobile.wallet.olms.ui.fragments.SummaryExpandableAdapter;
import crystal.mobile.wallet.olms.ui.fragments.SummaryExpandableAdapter.ChildItem;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DaySummaryFragment extends BaseFragment implements RequestListener<List<ApiMySubordinate>>,
		AdapterView.OnItemClickListener {

	private ListView sublist;

	private EmployeeService service;
	private AggregateDataService aggrService;

	private TextView textLastSync;
	private View layoutEmployeeList;
	/**
	 * Backing data for Adapter and the source of the summary counts; processList rebuilds it, and
	 * loadSubOrdData empties it first so stale rows vanish while a request is pending.
	 */
	private List<EmployeeDetail> list = new ArrayList<EmployeeDetail>();
	private Adapter adapter;
	/**
	 * Null means no dialog is showing; callers test it before calling show so that two dialogs are
	 * never stacked.
	 */
	private ProgressDialog progressDialog;

	TillDatePickerButton tvDatePicker;
	/**
	 * This list and summaryChild are handed by reference to SummaryExpandableAdapter in
	 * setupViews, so populateSummaryData must refill these same objects rather than assign new
	 * ones.
	 */
	ArrayList<String> summaryTitle = new ArrayList<>();
	HashMap<String, List<ChildItem>> summaryChild = new HashMap<>();
	private ExpandableListView summaryList;
	SummaryExpandableAdapter summaryExpandableAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both services are created here, before onCreateView, because loading and refreshing use
		// them from onActivityCreated onward.
		service = new EmployeeService(getActivity());
		aggrService = new AggregateDataService(getActivity());
		// Without this call onCreateOptionsMenu is never invoked, and the refresh and help items
		// would not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.day_summary, container, false);
		setupViews(v);
		return v;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A new date triggers a full reload; onSuccess reads the picker's date only when the
		// subordinate list arrives, so the latest selection is the one queried.
		tvDatePicker.setOnDateChangedListener(new TillDatePickerButton.OnDateChangedListener() {
			@Override
			public void onDateChanged(Date date) {
				loadSubOrdData();
			}
		});
		fillLastSync();
		loadSubOrdData();
	}

	@Override
	public void onPause() {
		super.onPause();
		Helper.hideSoftKeyboard(getActivity(), getActivity());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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


	private void setupViews(View v) {
		layoutEmployeeList = v.findViewById(R.id.layoutEmployeeList);
		sublist = (ListView) v.findViewById(R.id.teamList);

		textLastSync = (TextView) v.findViewById(R.id.textLastSync);
		tvDatePicker = (TillDatePickerButton) v.findViewById(R.id.editDate);
		// The picker starts on the current date, so the first load in onActivityCreated shows
		// today.
		tvDatePicker.setDate(new Date());
		layoutEmployeeList.setVisibility(View.VISIBLE);

		adapter = new Adapter();
		sublist.setAdapter(adapter);
		sublist.setOnItemClickListener(this);


		// Until data arrives the group has only its title and no child rows, because summaryChild
		// is still empty.
		summaryTitle.clear();
		summaryTitle.add(getString(R.string.summary));
		summaryList = (ExpandableListView) v.findViewById(R.id.summary_list);
		summaryExpandableAdapter = new SummaryExpandableAdapter(getActivity(), summaryTitle, summaryChild);
		summaryList.setAdapter(summaryExpandableAdapter);


	}

	/**
	 * Counts each employee in list into one category by summary code: 0 absent, 1 holiday, 2 week
	 * off, 3 present, 4 leave, 5 unswipe. For example, codes 3, 3 and a missing aggregate give
	 * present 2 and absent 1; a code outside 0–5 is counted nowhere.
	 */
	private void populateSummaryData() {

		summaryTitle.clear();
		summaryChild.clear();
		summaryTitle.add(getString(R.string.summary));
		int present = 0;
		int absent = 0;

		int leave = 0;
		int holiday = 0;
		int weekOff = 0;
		int unswipe = 0;


		for (EmployeeDetail item : list) {
			// An employee with no aggregate or no summary code counts as absent, the same fallback
			// getView uses for its status text.
			if (item.data == null || item.data.getSummary() == null) {
				absent++;
				continue;
			}
			switch (item.data.getSummary()) {
				case 0:
					absent++;
					break;
				case 1:
					holiday++;
					break;
				case 2:
					weekOff++;
					break;
				case 3:
					present++;
					break;
				case 4:
					leave++;
					break;
				case 5:
					unswipe++;
					break;
			}

		}
		// The child list is stored under the same string used as the group title, and its six rows
		// keep this fixed order even when a count is zero.
		summaryChild.put(getString(R.string.summary), new ArrayList<ChildItem>());
		summaryChild.get(getString(R.string.summary)).add(new ChildItem(present, getString(R.string.present)));
		summaryChild.get(getString(R.string.summary)).add(new ChildItem(absent, getString(R.string.absent)));
		summaryChild.get(getString(R.string.summary)).add(new ChildItem(leave, getString(R.string.leave)));
		summaryChild.get(getString(R.string.summary)).add(new ChildItem(holiday, getString(R.string.holiday)));
		summaryChild.get(getString(R.string.summary)).add(new ChildItem(weekOff, getString(R.string.week_off)));
		summaryChild.get(getString(R.string.summary)).add(new ChildItem(unswipe, getString(R.string.unswipe)));

		summaryExpandableAdapter.notifyDataSetChanged();
	}


	/**
	 * Builds one row per entry of list, reusing recycled rows; ViewHolderMap caches the looked-up
	 * views on each row.
	 */
	public class Adapter extends BaseAdapter {

		private LayoutInflater inflater;

		public Adapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = inflater.inflate(R.layout.employee_item, parent, false);
			}

			EmployeeDetail item = (EmployeeDetail) getItem(pos);

			ViewHolderMap h = ViewHolderMap.getViewHolder(row);

			ApiMySubordinate entry = item.employee;
			h.getTextView(R.id.textEmpName).setText(entry.getAssociateName());
			h.getTextView(R.id.textEmpCode).setText(entry.getAssociateCode());

			AssociateImageView perPic = (AssociateImageView) row.findViewById(R.id.perPic);
			if (!StringUtil.isNullOrEmpty(entry.getAssociateCode()))
				perPic.setAssociateCode(entry.getAssociateCode());

			// status
			if (item.data == null) {
				h.getTextView(R.id.textEmpStatus).setText(SummaryEnum.ABSENT.getValue());
			} else {
				h.getTextView(R.id.textEmpStatus).setText(item.data.getSummaryEnum().getValue());
			}

			TextView status = h.getTextView(R.id.textEmpStatus);
			// The status is built as HTML with font colour tags and rendered through
			// Html.fromHtml; each summary code maps to one coloured label, and a missing code
			// falls back to red absent.
			String strStatus = "";
			if (item.data != null && item.data.getSummary() != null)
				switch (item.data.getSummary()) {
					case 0:
						strStatus = "<font color=#f22b2b>" + getString(R.string.absent) + "</font>";
						break;
					case 1:
						strStatus = "<font color=#546E7A>" + getString(R.string.holiday) + "</font>";
						break;
					case 2:
						strStatus = "<font color=#6dcfed>" + getString(R.string.week_off) + "</font>";
						break;
					case 3:
						strStatus = "<font color=#1B66E4>" + getString(R.string.present) + "</font>";
						break;
					case 4:
						strStatus = "<font color=#f22b2b>" + getString(R.string.leave) + "</font>";
						break;
					case 5:
						strStatus = "<font color=#7F007F>" + getString(R.string.unswipe) + "</font>";
						break;
				}
			else {
				strStatus = "<font color=#f22b2b>" + getString(R.string.absent) + "</font>";
			}

			// Extra detail lines are added only for the absent (0), present (3) and leave (4)
			// codes.
			if (item.data != null && item.data.getSummary() != null && (item.data.getSummary() == 0 || item.data.getSummary() == 3 || item.data.getSummary() == 4)) {

				ApiSubAggregateData apiAggregateData = item.data;
				if (apiAggregateData.isShortFall()) {
					strStatus += "<br/>" + "<font color=#e91e63 >" + getString(R.string.shortfall) + "</font>";
				}
				// Leave on both halves, whether approved or pending on both, replaces the whole
				// string with a single leave label and drops any shortfall line added above; leave
				// on one half appends a half-day line instead.
				if ((apiAggregateData.isHasLeaveFH() && apiAggregateData.isHasLeaveSH()) || (apiAggregateData.isHasPendingLeaveFH() && apiAggregateData.isHasPendingLeaveSH())) {
					strStatus = "<font color=#546E7A >" + getString(R.string.leave) + "</font>";
				} else if (apiAggregateData.isHasLeaveFH() || apiAggregateData.isHasPendingLeaveFH()) {
					strStatus += "<br/>" + "<font color=#546E7A >" + getString(R.string.first_half_day) + "</font>";
				} else if (apiAggregateData.isHasLeaveSH() || apiAggregateData.isHasPendingLeaveSH()) {
					strStatus += "<br/>" + "<font color=#546E7A >" + getString(R.string.second_half_day) + "</font>";
				}


				if (apiAggregateData.getLate() != null) {
					strStatus += "<br/>" + "<font color=#4E4E4E>" + getString(R.string.late_by) + DateTimeHelper.HH_MM_24_HOURS.format(apiAggregateData.getLate()) + "</font>";
				}
				if (apiAggregateData.getEarlyGoing() != null) {
					strStatus += "<br/>" + "<font color=#4E4E4E> " + getString(R.string.early_going_by) + DateTimeHelper.HH_MM_24_HOURS.format(apiAggregateData.getEarlyGoing()) + "</font>";
				}
				if (apiAggregateData.getExcessStay() != null) {
					strStatus += "<br/>" + "<font color=#4E4E4E> " + getString(R.string.excess_stay_by) + DateTimeHelper.HH_MM_24_HOURS.format(apiAggregateData.getExcessStay()) + "</font>";
				}
				// Effective minutes become milliseconds for getDurationString; for example, 90
				// minutes is 90 × 60 × 1000 = 5,400,000 ms.
				if (apiAggregateData.getEffectiveMins() > 0) {
					strStatus += "<br/>" + "<font color=#4E4E4E> " + getString(R.string.effective_hour) + DateTimeHelper.getDurationString(apiAggregateData.getEffectiveMins() * 60 * 1000) + "</font>";
				}
			}


			// The string is still empty only when the summary code is outside 0–5; such rows show
			// the leave label.
			if (StringUtil.isNullOrEmpty(strStatus)) {
				strStatus = "<font color=#546E7A >" + getString(R.string.leave) + "</font>";
			}
			status.setText(Html.fromHtml(strStatus));

			return row;
		}

	}

	/**
	 * Pairs a subordinate with its aggregate for the chosen day; data stays null when processList
	 * finds no aggregate with the same employee id.
	 */
	public class EmployeeDetail {
		public ApiMySubordinate employee;
		public ApiSubAggregateData data;
		public int order;
		public String status;

	}

	/**
	 * Colours are ARGB integers with full alpha; the items are passed to showLegend in a different
	 * order from the one they are built in.
	 */
	public void showLegends() {
		LegendAdapter.LegendItem noShift = new LegendAdapter.LegendItem(0xFF1E5ABC, getString(R.string.no_shift));
		LegendAdapter.LegendItem unswipe = new LegendAdapter.LegendItem(0xFF3189C4, getString(R.string.unswipe));
		LegendAdapter.LegendItem weekOff = new LegendAdapter.LegendItem(0xFF6DCFED, getString(R.string.week_off));
		LegendAdapter.LegendItem present = new LegendAdapter.LegendItem(0xFF239913, getString(R.string.present));
		LegendAdapter.LegendItem leave = new LegendAdapter.LegendItem(0xFF546E7A, getString(R.string.leave_option));
		LegendAdapter.LegendItem absent = new LegendAdapter.LegendItem(0xFFF22B2B, getString(R.string.absent));

		new LegendAdapter().showLegend(getActivity(), absent, noShift, unswipe, leave, weekOff, present);
	}

	private void fillLastSync() {
		// The last-sync time comes from the employee service's sync helper, even though a refresh
		// also syncs aggregates.
		Date d = service.getSyncHelper().getLastSync();
		if (d == null) {
			textLastSync.setText(R.string.not_yet_synced);
		} else {
			textLastSync.setText(Helper.formatLastSync(getActivity(), d));
		}
	}

	/**
	 * Both sync tasks report to the same ManualSync watcher, whose callbacks close the dialog; on
	 * success it reloads the list and the sync label. Because progressDialog is null by then,
	 * loadSubOrdData shows a new loading dialog.
	 */
	private void onRefreshClicked() {


		// perform sync for employees & subordinate aggregates
		ManualSync syncWatcher = new ManualSync(getActivity()) {
			@Override
			protected void syncFailed() {
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;
				showToast(getString(R.string.unable_to_refresh));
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

		List<SyncTask> tasks = new ArrayList<SyncTask>();
		tasks.add(service.getSyncHelper().getSyncTask(getActivity().getApplicationContext(), syncWatcher, false));
		tasks.add(aggrService.getSubAggregateSyncHelper(-1).getSyncTask(getActivity().getApplicationContext(), syncWatcher, false));

		// If a load is already showing a dialog, the refresh reuses it rather than opening a
		// second one.
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.refreshing), true, true);

		syncWatcher.start(tasks);
	}

	/**
	 * The adapter is notified right after the clear so the ListView does not keep rows for entries
	 * that no longer exist; the method does nothing more once the fragment is detached.
	 */
	public void loadSubOrdData() {
		list.clear();
		adapter.notifyDataSetChanged();
		FragmentActivity act = getActivity();
		if (act == null)
			return;

		if (progressDialog == null)
			progressDialog = ProgressDialog.show(act, null,
					getString(R.string.loading), true, true);
		progressDialog.setCanceledOnTouchOutside(true);

		// This fragment is the listener, so the reply arrives at onSuccess or onError below.
		service.getMySubordinates(false, this);
	}

	private void showToast(String text) {
		FragmentActivity a = getActivity();
		if (a != null)
			Util.showToast(a, text, Toast.LENGTH_SHORT);
	}

	/**
	 * Joins each subordinate to the first aggregate with an equal, non-null employee id by a
	 * linear scan. For example, with subordinates 7 and 9 and one aggregate for 9, employee 7 gets
	 * null data and shows as absent.
	 */
	protected void processList(final List<ApiMySubordinate> apiMySubList, final List<ApiSubAggregateData> mAggregateList) {

		list.clear();
		for (ApiMySubordinate emp : apiMySubList) {
			EmployeeDetail det = new EmployeeDetail();
			det.employee = emp;

			for (ApiSubAggregateData data : mAggregateList) {
				if (emp.getEmployeeId() != null && data.getEmployeeId() != null
						&& emp.getEmployeeId().intValue() == data.getEmployeeId().intValue()) {
					det.data = data;
					break;
				}
			}
			list.add(det);
		}

		// processList never sets order, so every entry compares as 0; since Collections.sort is
		// stable, the service's order is kept.
		Collections.sort(list, new Comparator<EmployeeDetail>() {
			@Override
			public int compare(EmployeeDetail lhs, EmployeeDetail rhs) {
				return lhs.order - rhs.order;
			}
		});

		// The adapter is notified before the summary is rebuilt, so the list and the counts are
		// refreshed from the same contents of list.
		adapter.notifyDataSetChanged();
		populateSummaryData();
	}

	@Override
	public void onSuccess(final String requestId, final List<ApiMySubordinate> apiMySubList) {

		RequestListener<List<ApiSubAggregateData>> subAggrListener = new RequestListener<List<ApiSubAggregateData>>() {
			@Override
			public void onSuccess(String requestId, List<ApiSubAggregateData> aggregateList) {

				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;

				processList(apiMySubList, aggregateList);
			}

			@Override
			public void onError(String error, int errorCode) {

				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;

				showToast(error);

			}
		};

		aggrService.getSubordinatesAggregateList(tvDatePicker.getDate(), subAggrListener);
	}


	@Override
	public void onError(String error, int errorCode) {
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;

		showToast(error);
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int pos, long itemId) {
		EmployeeDetail item = (EmployeeDetail) listView.getItemAtPosition(pos);
		ApiMySubordinate employee = item.employee;

		layoutEmployeeList.setVisibility(View.GONE);

		SubordinatesReportFragment fragmentReport = new SubordinatesReportFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("APIMYSUBORDINATE", employee);
		fragmentReport.setArguments(bundle);
		showFragment(fragmentReport, getString(R.string.report), true);
	}

}
