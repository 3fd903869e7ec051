/*
 * Shows an HR view of one day: an expandable summary group of attendance counts, and a paged,
 * searchable list of employees with a status for each. Each resume or date change runs
 * initializeData, which rewires the search watcher and the endless-scroll listener, asks for the
 * day's counts, and starts a fresh list search from skip 0. Typing is debounced by 500 ms before
 * setSearchResult clears the list and asks again, while scrolling appends further pages through
 * requestDataFromWeb. Each list request raises loadDrawId, and onSuccess and onError drop any
 * reply whose id no longer matches. Tapping a row opens the report fragment for that employee.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.hr;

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

import androidx.appcompat.widget.SearchView;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.EndlessScrollListener;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.TillDatePickerButton;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.models.ApiTodayPresentAbsent;
import crystal.mobile.wallet.olms.ui.fragments.SummaryExpandableAdapter;
import crystal.mobile.wallet.timeattendance.beans.AssociateTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.service.AttendanceEmployeeService;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as the listener for list requests, whose callbacks carry a draw id, and as the click
 * handler for the list rows.
 */
public class HRAttendanceDaySummaryFragment extends BaseFragment implements
		AttendanceEmployeeService.EmployeeTodayAttDataRequestListener, AdapterView.OnItemClickListener {
	protected ListView list;
	protected AutoCompleteTextView editEmployee;
	private View layoutEmployeeList;
	private TillDatePickerButton dayPicker;
	private Date selectedDay;
	protected AttendanceEmployeeService service;
	/**
	 * Reads employeeList directly, so it must be notified after every change to that list.
	 */
	Adapter subEmpAdapter;

	/**
	 * Page size, which is also the multiplier for skip when loading on scroll: page 2 gives skip
	 * 20 and take 10.
	 */
	private static final int LOAD_EMPLOYEE_PER_PAGE = 10;

	private ProgressBar mProgressBar;
	SummaryExpandableAdapter summaryExpandableAdapter;
	ArrayList<String> summaryTitle = new ArrayList<String>();
	/**
	 * The expandable adapter is built over this exact title list and map, so both are cleared and
	 * refilled in place and never reassigned.
	 */
	HashMap<String, List<SummaryExpandableAdapter.ChildItem>> summaryChild = new HashMap<String, List<SummaryExpandableAdapter.ChildItem>>();
	private ExpandableListView summaryList;
	private ApiTodayPresentAbsent daySummary;
	private SearchView searchView;
	private TextWatcher searchWatcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new AttendanceEmployeeService(getActivity());
		selectedDay = DateTimeHelper.getDatePart(new Date());
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hr_day_summary, container, false);
		setUpViews(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back to this screen resets the search box and the
		// list.
		initializeData();
	}

	@Override
	public void onPause() {
		super.onPause();
		Helper.hideSoftKeyboard(getActivity(), getActivity());
	}

	private void initializeData() {
		// Removing the old watcher first means setText("") does not start a debounced search, and
		// repeated calls do not stack watchers.
		editEmployee.removeTextChangedListener(searchWatcher);
		editEmployee.setText("");
		searchWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Lowercased here; the delayed check compares without regard to case, so this
				// still matches what is typed.
				setSearchResultPost(s.toString().toLowerCase());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		editEmployee.addTextChangedListener(searchWatcher);

		// Replaces any earlier scroll listener, so its page counting starts over for the new
		// search or date.
		list.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				onScrollLoadData(page, totalItemsCount);
				return true;
			}
		});
		// The counts request is separate from the list request and is not guarded by loadDrawId.
		service.getHRPresentAbsentCount(selectedDay, new AttendanceEmployeeService.EmployeePresentAbsentListener() {

			@Override
			public void onSuccess(String message, ApiTodayPresentAbsent data) {
				summaryExpandableAdapter.notifyDataSetChanged();
				daySummary = data;
				populateSummary();
			}

			@Override
			public void onError(String message, int errorCode) {
				// On error, populateSummary leaves only the title group, with no child rows.
				daySummary = null;
				populateSummary();
				summaryExpandableAdapter.notifyDataSetChanged();
			}
		});
		// Loads the first page with no search text; the watcher is not triggered because the text
		// was cleared before it was added.
		setSearchResult("");

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_refresh, menu);
		MenuItem item = menu.findItem(R.id.action_refresh);
		// Refresh is hidden on this screen, and only the help item is handled below.
		item.setVisible(false);
		return;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_help:
			showLegends();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void populateSummary() {
		// Rebuilt from scratch each time; isAdded guards getString, which needs the fragment to be
		// attached to an activity.
		summaryTitle.clear();
		summaryChild.clear();
		if (isAdded()) {
			summaryTitle.add(getString(R.string.summary));

		}
		if (daySummary != null && isAdded()) {

			ArrayList<SummaryExpandableAdapter.ChildItem> child = new ArrayList<SummaryExpandableAdapter.ChildItem>();

			// Thirteen child rows in a fixed order, each pairing a count from daySummary with its
			// label.
			child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getPresent(), getString(R.string.present)));
			child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getAbsent(), getString(R.string.absent)));
			child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getEarlyComing(), getString(R.string.early_coming)));
			child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getEarlyGoing(), getString(R.string.early_going)));
			child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getExcessStay(), getString(R.string.excess_stay)));
			child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getHoliday(), getString(R.string.holiday)));
			child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getLate(), getString(R.string.late)));
			child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getLeaveF(), getString(R.string.leave_full_day)));
			child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getLeaveFH(), getString(R.string.leave_first_half)));
			child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getLeaveSH(), getString(R.string.leave_second_half)));
			child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getShortfall(), getString(R.string.shortfall)));
			child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getUnswipe(), getString(R.string.unswipe)));
			child.add(new SummaryExpandableAdapter.ChildItem(daySummary.getWeekoff(), getString(R.string.week_off)));
			// The key must equal the title added above so the adapter can find the children for
			// that group.
			summaryChild.put(getString(R.string.summary), child);
			summaryExpandableAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * Runs from onCreateView, before onResume, so the views and adapters exist by the time
	 * initializeData uses them.
	 */
	private void setUpViews(View view) {

		layoutEmployeeList = view.findViewById(R.id.layoutEmployeeList);
		editEmployee = (AutoCompleteTextView) view.findViewById(R.id.editEmployee);

		dayPicker = (TillDatePickerButton) view.findViewById(R.id.editDate);
		dayPicker.setDate(selectedDay);
		list = (ListView) view.findViewById(R.id.teamList);
		layoutEmployeeList.setVisibility(View.VISIBLE);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
		subEmpAdapter = new Adapter();
		list.setAdapter(subEmpAdapter);
		list.setOnItemClickListener(this);

		dayPicker.setOnDateChangedListener(new TillDatePickerButton.OnDateChangedListener() {

			@Override
			public void onDateChanged(Date date) {
				// A new date triggers a full reload of both the counts and the list.
				selectedDay = DateTimeHelper.getDatePart(date);
				initializeData();
			}
		});

		// The title goes in before any data arrives, so the group header shows while the counts
		// are loading.
		summaryTitle.clear();
		summaryTitle.add(getString(R.string.summary));

		summaryList = (ExpandableListView) view.findViewById(R.id.summary_list);
		summaryExpandableAdapter = new SummaryExpandableAdapter(getActivity(), summaryTitle, summaryChild);
		summaryList.setAdapter(summaryExpandableAdapter);
	}

	private void onScrollLoadData(int page, int totalItemsCount) {
		// Uses the current search text trimmed; skip is the page number times the page size.
		requestDataFromWeb(editEmployee.getText().toString().trim(), page * LOAD_EMPLOYEE_PER_PAGE, LOAD_EMPLOYEE_PER_PAGE);
	}

	private void setSearchResultPost(final String searchText) {
		// Debounce: the search runs only if the text is unchanged after 500 ms. If "a" and then
		// "ab" are typed quickly, the "a" runnable finds "ab" and does nothing.
		editEmployee.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (searchText.equalsIgnoreCase(editEmployee.getText().toString())) {
					setSearchResult(searchText);
				}
			}
		}, 500);
	}

	// Incremented per request; responses carrying an older id are ignored
	private int loadDrawId = 0;

	/**
	 * The rows shown on screen, built up across pages. completeList keeps only the latest page,
	 * and alreadyPresent holds "code #name" keys so an employee already listed is not added again.
	 */
	private List<AssociateTimeAttendanceData> employeeList = new ArrayList<AssociateTimeAttendanceData>();
	private List<AssociateTimeAttendanceData> completeList = new ArrayList<AssociateTimeAttendanceData>();
	private Set<String> alreadyPresent = new HashSet<String>();

	private void setSearchResult(String searchText) {
		// The dedupe set is cleared with the list, so a new search can list the same employees
		// again.
		employeeList.clear();
		alreadyPresent.clear();
		subEmpAdapter.notifyDataSetChanged();
		requestDataFromWeb(searchText.trim(), 0, LOAD_EMPLOYEE_PER_PAGE);
	}

	private void requestDataFromWeb(String searchText, int skip, int take) {
		mProgressBar.setVisibility(View.VISIBLE);
		// Uses the picker's date; the progress bar shown above is hidden only by a callback whose
		// id matches.
		service.getHREmployeeTimeAttendanceFromServer(++loadDrawId, dayPicker.getDate(), searchText, skip, take, this);
	}

	/**
	 * Builds six coloured legend entries and passes them in display order, with absent first.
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

	public class Adapter extends BaseAdapter {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			AssociateTimeAttendanceData item = (AssociateTimeAttendanceData) getItem(position);
			// The status is built as HTML. Later blocks either overwrite it or append a line with
			// <br/>.
			String status = "";
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hr_employee_item, parent, false);
			}
			ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);
			String associateName = item.getAssociateName();
			holder.getTextView(R.id.textEmpName).setText(associateName);
			holder.getTextView(R.id.textEmpCode).setText(item.getAssociateCode());
			TextView textView = holder.getTextView(R.id.textEmpStatus);

			// Full-day states checked later replace earlier text: a week-off day that is absent in
			// both halves ends up showing only "absent".
			if (item.isWeekOff()) {
				status = "<font color='green'>" + getString(R.string.week_off) + "</font>";
			} else if (item.isHoliday()) {
				status = "<font color='yellow'>" + getString(R.string.holiday) + "</font>";
			} else if (item.isUnswipe()) {
				status = "<font color='yellow'>" + getString(R.string.unswipe) + "</font>";
			}

			// Any present half overwrites a week-off, holiday or unswipe label.
			if (item.getIsPresentFH() && item.getIsPresentSH()) {
				status = "<font color='blue'>" + getString(R.string.present) + "</font>";
			} else if (item.getIsPresentFH()) {
				status = "<font color='blue'>" + getString(R.string.present_first_half) + "</font>";
			} else if (item.getIsPresentSH()) {
				status = "<font color='blue'>" + getString(R.string.present_second_half) + "</font>";
			}

			// Leave for both halves replaces the text; leave for one half is appended under the
			// existing status.
			if (item.isLeaveFH() && item.isLeaveSH()) {
				status = "<font color=#f22b2b>" + getString(R.string.leave) + "</font>";
			} else if (item.isLeaveFH()) {
				status += "<br/><font color=#546E7A>" + getString(R.string.leave_first_half) + "</font>";
			} else if (item.isLeaveSH()) {
				status += "<br/><font color=#546E7A>" + getString(R.string.leave_second_half) + "</font>";
			}

			if (item.getIsAbsentFH() && item.getIsAbsentSH()) {
				status = "<font color='red'>" + getString(R.string.absent) + "</font>";
			} else if (item.getIsAbsentFH()) {
				status += "<br/><font color='red'>" + getString(R.string.absent_first_half) + "</font>";
			} else if (item.getIsAbsentSH()) {
				status += "<br/><font color='red'>" + getString(R.string.absent_second_half) + "</font>";
			}

			// Minute counts are added only when non-zero, and effective hours only when positive,
			// each formatted by formatHoursAndMinutes.
			if (item.getLateMins() != 0) {
				status += "<br/><font color='grey'>" + getString(R.string.late_by)
						+ DateTimeHelper.formatHoursAndMinutes(item.getLateMins()) + "</font>";
			}

			if (item.getEarlyGoingMins() != 0) {
				status += "<br/><font color='grey'> " + getString(R.string.early_going_by)
						+ DateTimeHelper.formatHoursAndMinutes(item.getEarlyGoingMins()) + "</font>";
			}

			if (item.getExcessStayMins() != 0) {
				status += "<br/><font color='grey'> " + getString(R.string.excess_stay_by)
						+ DateTimeHelper.formatHoursAndMinutes(item.getExcessStayMins()) + "</font>";
			}

			if (item.getEffectiveHoursMins() > 0) {
				status += "<br/><font color='grey'> " + getString(R.string.effective_hour)
						+ DateTimeHelper.formatHoursAndMinutes(item.getEffectiveHoursMins()) + "</font>";
			}

			// If no rule set any status, the row falls back to a red leave label.
			textView.setText(Html.fromHtml(StringUtil.isNullOrEmpty(status) ? "<font color='red'>" + getString(R.string.leave) + "</font>" : status));

			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the id, code and name are copied into the ApiEmployeeInfo sent to the report
		// screen.
		AssociateTimeAttendanceData attData = (AssociateTimeAttendanceData) parent.getItemAtPosition(position);

		ApiEmployeeInfo info = new ApiEmployeeInfo();

		info.setAssociateId(attData.getAssociateId());
		info.setAssociateCode(attData.getAssociateCode());
		info.setAssociateName(attData.getAssociateName());

		layoutEmployeeList.setVisibility(View.GONE);

		HRAttendanceReportFragment attendanceReportFragment = new HRAttendanceReportFragment();
		Bundle args = new Bundle();
		// The employee is passed to the report fragment as a Serializable under this key.
		args.putSerializable("API_EMPLOYEE", info);
		attendanceReportFragment.setArguments(args);
		showFragment(attendanceReportFragment, getString(R.string.report), true);

	}

	@Override
	public void onSuccess(int drawId, String msg, List<AssociateTimeAttendanceData> miniSubEmpList) {
		// Drops replies to any request older than the latest one sent.
		if (drawId != loadDrawId) {
			return;
		}

		// Holds only this page; the rows on screen accumulate in employeeList.
		completeList = miniSubEmpList;

		for (AssociateTimeAttendanceData employee : miniSubEmpList) {
			// An employee with the same code and name on a later page is shown only once.
			String empId = employee.getAssociateCode() + " #" + employee.getAssociateName();
			if (!alreadyPresent.contains(empId)) {
				employeeList.add(employee);
				alreadyPresent.add(empId);
			}
		}

		subEmpAdapter.notifyDataSetChanged();

		// The progress bar is hidden only once a matching reply arrives.
		if (mProgressBar.getVisibility() == View.VISIBLE) {
			mProgressBar.setVisibility(View.GONE);
		}
		return;

	}

	@Override
	public void onError(int drawId, String err, int errorCode) {
		if (drawId != loadDrawId) {
			return;
		}
		if (mProgressBar.getVisibility() == View.VISIBLE) {
			mProgressBar.setVisibility(View.GONE);
		}
		// The error is shown in a dialog, and rows already loaded stay in place.
		DialogHelper.showDialog(getActivity(), null, err);
	}
}
