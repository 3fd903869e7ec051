/*
 * Shows a month calendar of time-log punches, either for the "My" data or for one employee's id
 * when built with createForEmployee. On each calendar page change it requests a 42-day range from
 * TimeLogService. onSuccess groups the returned logs by day into the calendar's per-date cache,
 * which the draw callbacks read to paint a background and a count on days that have logs. Tapping
 * such a day opens a dialog listing its punches through TimeLogAdapter. A manual sync runs from
 * the menu, or from onResume when the last sync is over an hour old; it clears that cache. One
 * progressDialog field is shared between sync and page loads.
 */
package crystal.mobile.wallet.olms.ui.fragments.my;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import crystal.mobile.wallet.core.util.MapHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.OnCalendarDrawListener;
import crystal.mobile.wallet.core.views.OnDayListener;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.olms.beans.ApiMyTimeLog;
import crystal.mobile.wallet.olms.beans.ITimeLog;
import crystal.mobile.wallet.olms.services.TimeLogService;
import crystal.mobile.wallet.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calendar view which will show the punches for a particular employee in a
 * month view
 */
public class MyTimeLogFragment extends Fragment implements OnDayListener,
		OnCalendarDrawListener, CalendarView.OnPageChangeListener,
		RequestListener<List<ITimeLog>> {
	/**
	 * Argument keys written by createForEmployee and read back in onCreate.
	 */
	private static final String ID = "Id";
	private static final String EMPLOYEE = "EmployeeName";
	private CalendarView calendarView;
	/**
	 * Stays -1 when no id argument is given; onPageChange treats any value <= 0 as "load my own
	 * data".
	 */
	private int employeeId = -1;
	TimeLogService service;
	private TextView textLastSync, textEmployee;
	/**
	 * Dismissed and set to null in every completion callback, so a new dialog is only created when
	 * none is currently showing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set in the onSuccess/onError callbacks and read in the onPageChange
	 * method to know whether the request already finished
	 */
	private boolean requestCompleted = false;
	/**
	 * Created once in onCreateView and reused for every day cell that has logs; onPreDraw resets
	 * its state and bounds before each draw.
	 */
	private Drawable background;
	private TextPaint mTextPaint;
	private Rect textRect;
	/**
	 * Pixels per dp on this screen; at density 2 it is 2.0, so the 5dp inset in onPostDraw becomes
	 * 10px.
	 */
	private float oneDP;
	public static final String TAG = "MyTimeLogFragment";
	private String empName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new TimeLogService(getActivity());

		// Arguments are absent when built via create(), leaving employeeId at -1 and empName null.
		if (getArguments() != null && getArguments().containsKey(ID)) {
			employeeId = getArguments().getInt(ID);
		}
		if (getArguments() != null && getArguments().containsKey(EMPLOYEE)) {
			empName = getArguments().getString(EMPLOYEE);
		}
		// Required so onCreateOptionsMenu is called and the refresh action appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.calendar_sync_layout, container,
				false);

		// calendar setup
		calendarView = (CalendarView) root.findViewById(R.id.calendarView);
		calendarView.setOnDayListener(this);
		calendarView.setOnDrawListener(this);
		calendarView.setShowEventCount(false);
		calendarView.setOnPageChangeListener(this);

		background = getResources().getDrawable(
				R.drawable.attendance_cell_present);
		mTextPaint = new TextPaint();
		textRect = new Rect();

		oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());

		textEmployee = (TextView) root.findViewById(R.id.textEmployee);
		// The employee label is shown only when a name argument was passed.
		if (empName == null) {
			textEmployee.setVisibility(View.GONE);
		} else {
			textEmployee.setVisibility(View.VISIBLE);
			textEmployee.setText(empName);
		}
		showTextLastSync(root);
		return root;
	}

	/**
	 * Only looks up the label; its text is set later by fillLastSync.
	 */
	private void showTextLastSync(View root) {
		textLastSync = (TextView) root.findViewById(R.id.textLastSync);
	}

	/**
	 * Called from onResume and from both sync callbacks, so the label reflects the latest stored
	 * sync time.
	 */
	private void fillLastSync() {
		Date lastSyncDate = service.getLastSync();
		if (lastSyncDate == null)
			textLastSync.setText(R.string.not_yet_synced);
		else
			textLastSync
					.setText(Helper.formatLastSync(getActivity(), lastSyncDate));
	}

	@Override
	public void onResume() {
		super.onResume();

		fillLastSync();
		Date lastSync = service.getLastSync();
		// 3600000 ms is one hour. An automatic refresh runs only when the last sync is judged too
		// old by that threshold and a network is available.
		if (DateTimeHelper.isManualRefreshRequired(lastSync,
				3600000L)) {

			if (NetworkHelper.isNetworkAvailable(getActivity()))
				onRefreshClicked();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		// The shared refresh menu also contains a help action, which this screen hides.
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
		// The sync task gets the application context, while the dialogs use the activity.
		Context context = getActivity().getApplicationContext();
		ManualSync sync = new ManualSync(getActivity()) {

			@Override
			protected void syncCompleted() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				// Drops all cached day entries so punches from before the sync are no longer
				// drawn.
				if (calendarView != null)
					calendarView.clearCache();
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
		tasks.add(service.getSyncHelper().getSyncTask(context, sync));

		// If a loading dialog from a page request is already visible, it is kept instead of
		// stacking a second one; whichever dialog sits in the field is dismissed by the sync
		// callbacks.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.refreshing), true, true);
		}
		sync.start(tasks);
	}

	private void showToast(String message) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			Util.showToast(activity, message, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public boolean onDrawDate(Canvas canvas, Drawable dateCarrier, Date date,
			TextPaint textPaint, int year, int month) {
		return false;
	}

	@Override
	public boolean onPreDraw(Canvas canvas, Drawable dateCarrier, Date date) {
		// onSuccess only stores ArrayLists it creates itself, which is what this cast relies on.
		ArrayList<ITimeLog> cache = (ArrayList<ITimeLog>) calendarView
				.getCache(date);
		if (cache != null && cache.size() > 0) {
			background.setState(dateCarrier.getState());
			background.setBounds(dateCarrier.getBounds());
			background.draw(canvas);
			// Returns true only for days with at least one cached log, after painting the
			// present-day background over the cell.
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable dateCarrier, Date date) {
		ArrayList<ITimeLog> cache = (ArrayList<ITimeLog>) calendarView
				.getCache(date);
		if (cache != null && cache.size() > 0) {
			// 5dp inset from the cell's top-right corner.
			int offset = (int) (oneDP * 5);
			// The label is the number of logs for the day; it is empty, and nothing is drawn, when
			// the first log has no time.
			String text = cache.get(0).getInOutDateTime() != null ? String
					.valueOf(cache.size()) : "";
			Rect bb = dateCarrier.getBounds();
			mTextPaint.setTextSize(getResources().getDimension(
					R.dimen.calendar_text_size));
			mTextPaint.setColor(getResources().getColor(
					R.color.colorPrimaryDark));
			if (text.length() > 0) {
				mTextPaint.getTextBounds(text, 0, text.length(), textRect);
				// The text is right-aligned in the top-right corner. For bounds right=200,
				// top=100, offset=10 and text 12x16px, it is drawn at x=178 with its baseline at
				// y=126.
				canvas.drawText(text, bb.right - offset - textRect.width(),
						bb.top + offset + textRect.height(), mTextPaint);
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas, Drawable dateCarrier, Date date) {
	}

	@Override
	@Deprecated
	public CalendarView.State getEventState(Date date) {
		return null;
	}

	@Override
	public int getEventCount(Date date) {
		// Counts are drawn by onPostDraw; the view's own count display is switched off in
		// onCreateView.
		return -1;
	}

	@Override
	public void onDateClicked(Date date) {
		ArrayList<ITimeLog> cache = (ArrayList<ITimeLog>) calendarView
				.getCache(date);
		// Days without cached logs do nothing on tap.
		if (cache != null && cache.size() > 0) {
			TimeLogAdapter adapter = new TimeLogAdapter(getActivity(), cache);
			// Any exception while building or showing the dialog is logged and swallowed.
			try {
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

				String dateStr = DateTimeHelper.MMM_DD_YYYY.format(date);
				alert.setTitle(dateStr);

				// No item listener is set; the only row action is the location button, handled by
				// the adapter's onClick.
				alert.setAdapter(adapter, null);
				alert.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) { // ok action
								dialog.dismiss();
							}
						});

				alert.setCancelable(true);
				alert.show();
			} catch (Exception ex) {
				CrystalLog.e(TAG, "Alert Dialog failed", ex);
			}
		}
	}

	@Override
	public void onPageChange(Calendar pageDate) {
		// Pages starting after today send no request.
		if (pageDate.getTime().after(DateTimeHelper.getTodayDate()))
			return;

		Date fromDate = ApiMyTimeLog.getFromDate(pageDate);
		// A page spans 42 days (6 weeks of 7). Adding 42 days and subtracting one second gives the
		// last instant of the 42nd day, so a page starting 1 March 00:00 ends at 11 April
		// 23:59:59. The caller's Calendar is modified in place, which is why fromDate is taken
		// first.
		pageDate.add(Calendar.DATE, 42);
		pageDate.add(Calendar.SECOND, -1);
		Date toDate = pageDate.getTime();

		// Reset before the request. If the service calls onSuccess or onError before returning,
		// this is already true afterwards, and no loading dialog is opened for a request that has
		// finished.
		requestCompleted = false;
		if (employeeId <= 0) {
			// A loading dialog is considered only when the call returns true.
			if (service.getMyDataInRange(fromDate, toDate, this)) {
				if (requestCompleted)
					return;

				if (progressDialog == null || !progressDialog.isShowing()) {
					// show progress dialog
					FragmentActivity activity = getActivity();
					if (activity != null) {
						progressDialog = ProgressDialog.show(activity, null,
								getString(R.string.loading), true, true);
						progressDialog.setCanceledOnTouchOutside(true);
					}
				}
			}
		} else {
			// A positive id loads that employee's logs instead of the "My" data.
			if (service.getDataInRange(employeeId, fromDate, toDate, this)) {
				if (requestCompleted)
					return;

				if (progressDialog == null || !progressDialog.isShowing()) {
					// show progress dialog
					FragmentActivity activity = getActivity();
					if (activity != null) {
						progressDialog = ProgressDialog.show(activity, null,
								getString(R.string.loading), true, true);
						progressDialog.setCanceledOnTouchOutside(true);
					}
				}
			}
		}
	}

	@Override
	public void onSuccess(String json, List<ITimeLog> data) {
		// Set first so that onPageChange sees it when this callback runs inside the request call.
		requestCompleted = true;

		// dismiss dialog
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;

		// Keyed by the millisecond value of each log's date part, so all logs of one day share a
		// key.
		Map<Long, List<ITimeLog>> dateList = new HashMap<Long, List<ITimeLog>>();
		// Sorts the caller's list in place. Each day's list therefore ends up in time order, which
		// sets the dialog row order and which log onPostDraw checks first.
		Collections.sort(data, new Comparator<ITimeLog>() {
			@Override
			public int compare(ITimeLog lhs, ITimeLog rhs) {
				return lhs.getInOutDateTime()
						.compareTo(rhs.getInOutDateTime());
			}
		});
		for (ITimeLog timeLog : data) {
			Date date = DateTimeHelper.getDatePart(timeLog.getInOutDateTime());
			List<ITimeLog> timeLogs = dateList.get(date.getTime());
			if (timeLogs == null) {
				timeLogs = new ArrayList<ITimeLog>();
				dateList.put(date.getTime(), timeLogs);
			}
			timeLogs.add(timeLog);
		}

		// populate cache and view
		for (Map.Entry<Long, List<ITimeLog>> entry : dateList.entrySet())
			calendarView.putCache(new Date(entry.getKey()), entry.getValue());
		// Forces the calendar to redraw with the new cache.
		calendarView.invalidate();
	}

	@Override
	public void onError(String message, int response) {
		requestCompleted = true;

		// dismiss dialog
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;

		// The error message from the request is shown as the dialog body.
		DialogHelper.showDialog(getActivity(), null, message);
	}

	public static MyTimeLogFragment create() {
		return new MyTimeLogFragment();
	}

	/**
	 * Stores the employee's name and id as arguments; onCreate reads them back, so they survive
	 * fragment recreation.
	 */
	public static MyTimeLogFragment createForEmployee(ApiMySubordinate emp) {
		MyTimeLogFragment fragment = new MyTimeLogFragment();

		Bundle args = new Bundle();
		args.putString(EMPLOYEE, emp.getAssociateName());
		args.putInt(ID, emp.getEmployeeId());
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Lists one day's punches in the tap dialog. Normal punches and geo punches use separate
	 * layouts, and the location button on each geo row opens a map.
	 */
	private class TimeLogAdapter extends BaseAdapter implements
			android.view.View.OnClickListener {
		List<ITimeLog> timeLog = new ArrayList<ITimeLog>();
		Context context;
		private LayoutInflater inflater;
		public static final int ITEM_NORMAL = 0;
		public static final int ITEM_GEOPUNCH = 1;

		public TimeLogAdapter(Context context, List<ITimeLog> timeLog) {
			this.context = context;
			// Keeps a reference to the cached list itself, so rows show whatever that list holds.
			this.timeLog = timeLog;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return timeLog.size();
		}

		@Override
		public ITimeLog getItem(int index) {
			// Returns null past the end instead of throwing.
			if (index >= getCount()) {
				return null;
			} else {
				return timeLog.get(index);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types, matching ITEM_NORMAL and ITEM_GEOPUNCH, so a recycled convertView
			// always has the layout for its row's type.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			ITimeLog timeLog = getItem(position);
			return timeLog.getIsGeo() ? ITEM_GEOPUNCH : ITEM_NORMAL;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int itemViewType = getItemViewType(position);
			View view = convertView;
			if (view == null) {
				if (itemViewType == ITEM_NORMAL) {
					view = inflater.inflate(R.layout.my_timelog_list_item,
							parent, false);
				} else {
					view = inflater.inflate(R.layout.virtual_punch_item,
							parent, false);
				}
			}
			ITimeLog timeLog = this.timeLog.get(position);

			if (itemViewType == ITEM_NORMAL) {
				ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(view);
				viewHolder.getTextView(R.id.text_timeLog).setText(
						DateTimeHelper.HH_MM_12_HOURS.format(timeLog.getInOutDateTime())
								.toUpperCase());
			} else {
				ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(view);
				viewHolder.getTextView(R.id.text_timeLog).setText(
						DateTimeHelper.HH_MM_12_HOURS.format(timeLog.getInOutDateTime())
								.toUpperCase());
				viewHolder.getTextView(R.id.textPunchType).setText(
						(timeLog.getInOut() == 1 ? "Punch In" : "Punch Out"));
				viewHolder
						.getTextView(R.id.textPunchAddress)
						.setText(
								(timeLog.getAddress() == null || timeLog
										.getAddress().length() == 0) ? "Unknown"
										: timeLog.getAddress());
				// Latitude, longitude and accuracy all being 0 is treated as "no location", and
				// the map button is hidden.
				if (timeLog.getLatitude() == 0 && timeLog.getLongitude() == 0
						&& timeLog.getAccuracy() == 0) {
					viewHolder.getView(R.id.buttonLocation).setVisibility(
							View.GONE);
				} else {
					viewHolder.getView(R.id.buttonLocation).setVisibility(
							View.VISIBLE);
				}
				// The row position is stored on the button because this one adapter listens for
				// every row's button; onClick reads it back.
				Util.setPositionForView(viewHolder.getView(R.id.buttonLocation),
						position);
				viewHolder.getView(R.id.buttonLocation).setOnClickListener(this);
			}

			// Even rows (0, 2, …) use the even colour and odd rows the odd colour, set on every
			// bind since views are recycled.
			if (position % 2 == 0) {
				view.setBackgroundColor(context.getResources().getColor(
						R.color.even_list_color));
			} else {
				view.setBackgroundColor(context.getResources().getColor(
						R.color.odd_list_color));
			}
			return view;
		}

		@Override
		public void onClick(View view) {
			// item position stored on the button in getView
			int position = Util.getPositionFromView(view);
			// A negative value means no position was stored on the view.
			if (position < 0)
				return;
			ITimeLog timeLog = this.timeLog.get(position);
			Intent mapIntent = MapHelper.showLocationIntent(
					timeLog.getLatitude(), timeLog.getLongitude(),
					DateTimeHelper.TimeFormat.format(timeLog
							.getInOutDateTime()));
			// Failures to start the map activity, such as no app being able to handle the intent,
			// are ignored.
			try {
				context.startActivity(mapIntent);
			} catch (Exception e) {
				// do nothing
			}
		}
	}
}
