/*
 * Shows a month calendar of attendance for the signed-in user, or for a subordinate when built by
 * createForEmployee, and marks each day with its excess break time. Each calendar page change asks
 * AttendanceDataService for six weeks of records. onSuccess groups those records by day into the
 * calendar's cache, and the draw callbacks read that cache to paint a cell background and the
 * excess text. Tapping a cached day lists its in-shift breaks in a dialog. The refresh and
 * page-load paths share progressDialog: each creates one only when the field is null, and every
 * completion callback dismisses it and nulls it.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.my;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.OnCalendarDrawListener;
import crystal.mobile.wallet.core.views.OnDayListener;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.timeattendance.beans.ApiBreakData;
import crystal.mobile.wallet.timeattendance.beans.ApiMyTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAttendanceExcessBreakFragment
		extends Fragment
		implements
		OnDayListener,
		OnCalendarDrawListener,
		CalendarView.OnPageChangeListener,
		RequestListener<List<ITimeAttendance>> {

	/**
	 * Log tag passed to CrystalLog when the day dialog fails to build.
	 */
	public static final String TAG = "MyAttendanceExcessBreakFragment";

	/**
	 * Created in onCreate; supplies the last-sync date, the sync helper for refresh and the range
	 * queries for page loads.
	 */
	private AttendanceDataService service;
	/**
	 * Shared by refresh and page loading; null means no dialog is showing, which lets a second
	 * request reuse the one on screen.
	 */
	private ProgressDialog progressDialog;

	/** The {@link CalendarView} to set up */
	private CalendarView calendarView;

	/**
	 * Painted behind every cell that has cached data, with the cell's state and bounds copied onto
	 * it first.
	 */
	private Drawable background;
	/**
	 * The paint, the dp factor and the measuring rect are built once in onCreateView and reused
	 * for every cell drawn in onPostDraw.
	 */
	private TextPaint mTextPaint;
	private float oneDP;
	private Rect textRect;

	/**
	 * Argument keys written by createForEmployee and read back in onCreate.
	 */
	private static final String EMPLOYEE = "EmployeeName";
	private static final String ID = "Id";
	private String empName;
	/**
	 * Stays -1 unless an id argument is given; any value of zero or less loads the signed-in
	 * user's own data, and a positive value loads that subordinate's data.
	 */
	private int employeeId = -1;
	private TextView textEmployee;
	private TextView textLastSync;
	/**
	 * Reset before each page request and set by onSuccess and onError, so onPageChange can tell
	 * the result already arrived during the call and skip the loading dialog.
	 */
	private boolean requestCompleted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new AttendanceDataService(getActivity());
		if (getArguments() != null && getArguments().containsKey(ID)) {
			employeeId = getArguments().getInt(ID);
		}
		if (getArguments() != null && getArguments().containsKey(EMPLOYEE)) {
			empName = getArguments().getString(EMPLOYEE);
		}
		// Needed so the framework calls onCreateOptionsMenu and delivers the refresh item to
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.calendar_sync_layout, container, false);

		calendarView = (CalendarView) view.findViewById(R.id.calendarView);
		calendarView.setOnDayListener(this);
		calendarView.setOnDrawListener(this);
		calendarView.setShowEventCount(false);
		calendarView.setOnPageChangeListener(this);

		background = this.getResources().getDrawable(R.drawable.attendance_cell_present);

		mTextPaint = new TextPaint();
		textRect = new Rect();
		// Pixels per dp on this screen; at a density of 2.0 this gives 2.0, so the 5 dp margin in
		// onPostDraw becomes 10 px.
		oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

		textEmployee = (TextView) view.findViewById(R.id.textEmployee);
		// The name label shows only when the fragment was created for a subordinate.
		if (empName == null) {
			textEmployee.setVisibility(View.GONE);
		} else {
			textEmployee.setVisibility(View.VISIBLE);
			textEmployee.setText(empName);
		}
		showTextLastSync(view);
		return view;
	}

	private void showTextLastSync(View view) {
		textLastSync = (TextView) view.findViewById(R.id.textLastSync);
	}

	/**
	 * Depends on textLastSync from onCreateView, so it may run only after the view exists.
	 */
	private void fillLastSync() {
		Date lastSync = service.getMyLastSync();

		if (lastSync == null) {
			textLastSync.setText(R.string.not_yet_synced);
		} else {
			textLastSync.setText(Helper.formatLastSync(getActivity(), lastSync));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		fillLastSync();
		// trigger refresh explicitly. if it is older than an hour
		if (DateTimeHelper.isManualRefreshRequired(service.getMyLastSync(), 3600000L)) {
			// The automatic refresh runs only when the helper reports the last sync stale against
			// a 3600000 ms (one hour) window and a network is available; otherwise resuming only
			// updates the label.
			if (NetworkHelper.isNetworkAvailable(getActivity()))
				onRefreshClicked();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		// The shared refresh menu also holds a help item, which this screen hides.
		menu.findItem(R.id.action_help).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			onRefreshClicked();
		}

		return super.onOptionsItemSelected(item);
	}

	private void onRefreshClicked() {
		// The application context is handed to the sync task rather than the activity itself.
		final Context context = getActivity().getApplicationContext();
		ManualSync sync = new ManualSync(getActivity()) {
			@Override
			protected void syncCompleted() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				if (calendarView != null) {
					// Drops the per-day lists that the draw and click callbacks read, so records
					// from before the sync are not drawn.
					calendarView.clearCache();
				}
				fillLastSync();
			}

			@Override
			protected void syncFailed() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				fillLastSync();
				showToast(getString(R.string.unable_to_refresh));
			}
		};

		List<SyncTask> tasks = new ArrayList<SyncTask>();

		tasks.add(service.getMySyncHelper().getSyncTask(context, sync));

		// Reuses a dialog already opened by a page load instead of stacking a second one.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.refreshing), true, true);
		}

		// Starts only after the dialog is up; both callbacks above dismiss it when the sync ends.
		sync.start(tasks);
	}

	private void showToast(String msg) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			Util.showToast(activity, msg, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onDraw(Canvas canvas, Drawable cell, Date date) {

	}

	@Override
	public boolean onPreDraw(Canvas canvas, Drawable cell, Date date) {
		// The cache holds the lists that onSuccess stored per day; a null result means that day
		// has no data, and the cell is left unpainted.
		List<ITimeAttendance> log = (List<ITimeAttendance>) calendarView.getCache(date);
		if (log == null) {
			return false;
		}
		// draw the background property for a calendar cell.
		// set the state matching calendar's state.
		background.setState(cell.getState());
		background.setBounds(cell.getBounds());
		background.draw(canvas);
		return true;
	}

	@Override
	public boolean onDrawDate(Canvas canvas, Drawable cell, Date date, TextPaint textPaint, int textX, int textY) {
		return false;
	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable cell, Date date) {
		List<ITimeAttendance> attList = (List<ITimeAttendance>) calendarView.getCache(date);
		if (attList == null) {
			return;
		}
		// For example, with oneDP at 2.0 the margin is 10 px on each side.
		int margin = (int) (5 * oneDP);

		if (attList.size() > 0) {

			String excessTime = "";
			// Only the first record of the day is read; a value of zero minutes leaves the text
			// empty, so nothing is drawn.
			if (attList.get(0).getExcessBreakMins() != 0) {
				excessTime = DateTimeHelper.formatHoursAndMinutes(attList.get(0).getExcessBreakMins());
			}
			Rect bounds = cell.getBounds();
			mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
			mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
			if (excessTime.length() > 0) {
				mTextPaint.getTextBounds(excessTime, 0, excessTime.length(), textRect);
				// Places the text in the cell's top-right corner: with right 200, margin 10 and
				// text width 40, x is 150; with top 100 and text height 20, the baseline y is 130.
				canvas.drawText(excessTime, bounds.right - margin - textRect.width(), bounds.top + margin
						+ textRect.height(), mTextPaint);
			}
		}
	}

	@Override
	public void onDateClicked(Date date) {

		List<ITimeAttendance> attList = (List<ITimeAttendance>) calendarView.getCache(date);
		// Days that were never loaded, or that loaded with no records, open no dialog.
		if (attList == null || attList.size() <= 0) {
			return;
		}
		List<ApiBreakData> breakLog = attList.get(0).getBreakData();
		List<ApiBreakData> details = new ArrayList<ApiBreakData>();
		// Only breaks flagged as within the shift are listed; all others are dropped.
		for (ApiBreakData data : breakLog) {
			if (!data.getBreakInShift())
				continue;
			details.add(data);
		}
		TimeLogAdapter adapter = new TimeLogAdapter(getActivity(), details);
		// Any failure while building or showing the dialog is logged rather than thrown.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
			// The listener is null, so tapping a row does nothing; only the OK button or
			// cancelling closes the dialog.
			builder.setAdapter(adapter, null);

			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(true);
			builder.show();
		} catch (Exception e) {
			CrystalLog.e(TAG, "Alert Dialog failed", e);
		}
	}

	@Override
	public void onPageChange(Calendar calendar) {

		// don't colour cells beyond today
		if (calendar.getTime().after(DateTimeHelper.getTodayDate())) {
			return;
		}

		Date rangeFrom = ApiMyTimeAttendanceData.getFromDate(calendar);

		// end of range: six weeks ahead, less one second.
		calendar.add(Calendar.DATE, 6 * 7);
		calendar.add(Calendar.SECOND, -1);
		Date rangeTo = calendar.getTime();

		// Cleared just before the call, so a synchronous onSuccess or onError inside it sets the
		// flag and is seen at once.
		requestCompleted = false;

		if (employeeId <= 0) {
			// A loading dialog is considered only when the service returns true; even then it is
			// skipped if the result has already arrived.
			if (service.getMyDataInRange(rangeFrom, rangeTo, this)) {
				if (requestCompleted) {
					return;
				}
				if (progressDialog == null) {
					FragmentActivity activity = getActivity();
					if (activity != null) {
						progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
						progressDialog.setCanceledOnTouchOutside(true);
					}
				}
			}
		} else {
			// The subordinate path follows the same dialog rules as the user's own path above.
			if (service.getSubordinateDataInRange(employeeId, rangeFrom, rangeTo, this)) {
				if (requestCompleted) {
					return;
				}
				if (progressDialog == null) {
					FragmentActivity activity = getActivity();
					if (activity != null) {
						progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
						progressDialog.setCanceledOnTouchOutside(true);
					}
				}
			}
		}
	}

	@Override
	public void onSuccess(String requestObjectToken, List<ITimeAttendance> list) {
		requestCompleted = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;

		// organize by date
		Map<Long, List<ITimeAttendance>> dayWiseList = new HashMap<Long, List<ITimeAttendance>>();
		for (ITimeAttendance data : list) {
			Date date = DateTimeHelper.getDatePart(data.getAttendanceDate());
			List<ITimeAttendance> temp = dayWiseList.get(date.getTime());
			if (temp == null) {
				temp = new ArrayList<ITimeAttendance>();
				dayWiseList.put(date.getTime(), temp);
			}
			temp.add(data);
		}

		for (Map.Entry<Long, List<ITimeAttendance>> entry : dayWiseList.entrySet()) {
			// Each day's list replaces whatever the cache held for that date, so refetching a page
			// refreshes its days.
			calendarView.putCache(new Date(entry.getKey()), entry.getValue());
		}

		// update calendar
		calendarView.invalidate();
	}

	@Override
	public void onError(String requestObjectToken, int errorCode) {
		requestCompleted = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;

		// The dialog shows the request token as its message.
		DialogHelper.showDialog(getActivity(), null, requestObjectToken);
	}

	public static MyAttendanceExcessBreakFragment create() {
		return new MyAttendanceExcessBreakFragment();
	}

	/**
	 * Stores the subordinate's name and id as arguments; onCreate reads them to show the label and
	 * choose the subordinate query.
	 */
	public static MyAttendanceExcessBreakFragment createForEmployee(ApiMySubordinate employee) {
		MyAttendanceExcessBreakFragment fragment = new MyAttendanceExcessBreakFragment();
		Bundle args = new Bundle();
		args.putString(EMPLOYEE, employee.getAssociateName());
		args.putInt(ID, employee.getAssociateId());
		fragment.setArguments(args);
		return fragment;
	}

	@Deprecated
	@Override
	public CalendarView.State getEventState(Date day) {
		return null;
	}

	@Override
	public int getEventCount(Date day) {
		// Event counts are turned off in onCreateView, so this value is never shown as a count.
		return -1;
	}

	/**
	 * Backs the day dialog with one row per break, inflating a fresh view on every getView call
	 * instead of reusing convertView.
	 */
	private class TimeLogAdapter extends BaseAdapter implements View.OnClickListener {
		Context context;
		List<ApiBreakData> timeLog;
		public static final int ITEM_NORMAL = 5;

		// constructor
		public TimeLogAdapter(Context context, List<ApiBreakData> timeLog) {
			this.context = context;
			this.timeLog = timeLog;
		}

		@Override
		public int getCount() {
			return timeLog.size();
		}

		@Override
		public ApiBreakData getItem(int position) {
			// A position past the end yields null instead of throwing.
			if (position >= getCount()) {
				return null;
			}
			return timeLog.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return ITEM_NORMAL;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			View view = LayoutInflater.from(context).inflate(R.layout.timelog_item, parent, false);
			ApiBreakData data = timeLog.get(position);

			switch (type) {
			case ITEM_NORMAL:
				ViewHolderMap vhm = ViewHolderMap.getViewHolder(view);
				// A break with both times shows the out time, then the in time; a break with only
				// an in time shows that time alone; one with only an out time shows it after a
				// dash; a break with neither keeps the layout's default text.
				if (data.getCameIn() != null && data.getWentOut() != null) {
					vhm.getTextView(R.id.text_timeLog).setText(
							DateTimeHelper.HH_MM_12_HOURS.format(data.getWentOut()).toUpperCase() + " - "
									+ DateTimeHelper.HH_MM_12_HOURS.format(data.getCameIn()).toUpperCase());
				} else if (data.getCameIn() != null) {
					vhm.getTextView(R.id.text_timeLog).setText(
							DateTimeHelper.HH_MM_12_HOURS.format(data.getCameIn()).toUpperCase());
				} else if (data.getWentOut() != null) {
					vhm.getTextView(R.id.text_timeLog).setText(
							" - " + DateTimeHelper.HH_MM_12_HOURS.format(data.getWentOut()).toUpperCase());
				}
				break;
			}

			// Rows alternate between the even and odd list colours by position.
			if (position % 2 == 0) {
				view.setBackgroundColor(context.getResources().getColor(R.color.even_list_color));
			} else {
				view.setBackgroundColor(context.getResources().getColor(R.color.odd_list_color));
			}

			return view;
		}

		@Override
		public void onClick(View v) {

		}

	}

}
