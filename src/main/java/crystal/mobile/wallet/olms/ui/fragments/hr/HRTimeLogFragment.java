/*
 * Shows one employee's HR punch times on a month calendar. createForEmployee stores the employee
 * name and id as arguments, and onCreate reads them back. Each calendar page change asks
 * TimeLogService for that employee's logs and shows a progress dialog until onSuccess or onError
 * arrives. onSuccess groups the logs by day into the calendar's cache. The draw callbacks then
 * read that cache to shade days and print counts, and tapping a day lists its punches in a dialog
 * through TimeLogAdapter.
 */
package crystal.mobile.wallet.olms.ui.fragments.hr;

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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.MapHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.OnCalendarDrawListener;
import crystal.mobile.wallet.core.views.OnDayListener;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.olms.beans.ApiMyAggregateData;
import crystal.mobile.wallet.olms.beans.ITimeLog;
import crystal.mobile.wallet.olms.services.TimeLogService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HRTimeLogFragment extends Fragment implements OnDayListener,
		OnCalendarDrawListener, CalendarView.OnPageChangeListener,
		RequestListener<List<ITimeLog>> {

	/**
	 * Owns the per-day cache that onSuccess fills and that onPreDraw, onPostDraw and onDateClicked
	 * read, keyed by a day's date.
	 */
	private CalendarView calendarView;

	/**
	 * Painted behind days that have logs, using the state and bounds of the cell's own drawable so
	 * it matches the cell's pressed or selected look.
	 */
	private Drawable background;

	private TextPaint mTextPaint;

	/**
	 * Pixels in one density-independent pixel, used to scale the count padding to the screen.
	 */
	private float oneDP;

	private TextView textLastSync;

	private TextView textEmployee;

	private ProgressDialog progressDialog;

	/**
	 * Reused for every cell to measure the count text, so drawing does not allocate a new Rect per
	 * cell.
	 */
	private Rect textRect;

	public static final String TAG = "HRTimeLogFragment";

	TimeLogService service;

	/**
	 * Argument keys shared by createForEmployee, which writes them, and onCreate, which reads
	 * them.
	 */
	private final static String EMPLOYEE = "EmployeeName";
	private final static String ID = "Id";

	private int employeeId = -1;
	private String empName;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new TimeLogService(getActivity());

		// Expects arguments set by createForEmployee. Bundle.getInt gives 0 when the id key is
		// absent, and a null name hides the employee label.
		employeeId = getArguments().getInt(ID);
		empName = getArguments().getString(EMPLOYEE);

		// Needed so onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_sync_layout, container,
				false);
		calendarView = (CalendarView) view.findViewById(R.id.calendarView);
		calendarView.setOnDayListener(this);
		calendarView.setOnDrawListener(this);
		// Counts are drawn by onPostDraw instead, using the cached log lists.
		calendarView.setShowEventCount(false);
		calendarView.setOnPageChangeListener(this);

		background = this.getResources().getDrawable(R.drawable.event_selector);

		mTextPaint = new TextPaint();
		textRect = new Rect();
		oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());

		showTextLastSync(view);

		textEmployee = (TextView) view.findViewById(R.id.textEmployee);
		if (empName == null) {
			textEmployee.setVisibility(View.GONE);
		}
		else {
			textEmployee.setVisibility(View.VISIBLE);
			textEmployee.setText(empName);
		}
		return view;
	}

	/**
	 * Only finds and hides the last-sync label; nothing in this class makes it visible again.
	 */
	private void showTextLastSync(View view) {
		textLastSync = (TextView) view.findViewById(R.id.textLastSync);
		textLastSync.setVisibility(View.GONE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		// The refresh menu is inflated, but help is hidden and refresh removed, so neither item
		// shows for this screen.
		menu.findItem(R.id.action_help).setVisible(false);
		menu.removeItem(R.id.action_refresh);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public int getEventCount(Date day) {
		return -1;
	}

	@Override
	public boolean onPreDraw(Canvas canvas, Drawable bgDrawable, Date date) {
		// just before cell will be rendered;

		@SuppressWarnings("unchecked")
		ArrayList<ITimeLog> timeLogList = (ArrayList<ITimeLog>) calendarView
				.getCache(date);
		// Shades only days whose cache holds at least one log; days with a missing or empty list
		// return false and keep their default look.
		if (timeLogList != null && timeLogList.size() > 0) {
			background.setState(bgDrawable.getState());
			background.setBounds(bgDrawable.getBounds());
			background.draw(canvas);

			return true;
		}
		return false;
	}

	@Override
	public boolean onDrawDate(Canvas canvas, Drawable bgDrawable, Date date,
			TextPaint paint, int rowNumber, int columnNumber) {
		// after grey background has been drawn
		return false;
	}

	@Override
	public void onDraw(Canvas canvas, Drawable bgDrawable, Date date) {
		// inside Canvas after cell has been written
	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable bgDrawable, Date date) {
		// just after the cell is rendered
		// draw event counts
		@SuppressWarnings("unchecked")
		ArrayList<ITimeLog> timeLogList = (ArrayList<ITimeLog>) calendarView
				.getCache(date);
		if (timeLogList != null && timeLogList.size() > 0) {
			String countText;

			// Padding of 5 dp on both axes; for example, with oneDP = 2.0 this is 10 px.
			int v_padding = (int) (oneDP * 5);

			// A count is drawn only when the first log has a time; otherwise the text stays empty
			// and nothing is printed.
			if (timeLogList.get(0).getInOutDateTime() != null) {
				countText = String.valueOf(timeLogList.size());
			} else {
				countText = "";
			}

			Rect bounds = bgDrawable.getBounds();

			mTextPaint.setTextSize(getResources().getDimension(
					R.dimen.calendar_text_size));

			mTextPaint.setColor(this.getResources().getColor(R.color.black));

			if (countText.length() > 0) {
				mTextPaint.getTextBounds(countText, 0, countText.length(), textRect);
				// Places the count in the cell's top-right corner. With bounds.right 200,
				// bounds.top 100, padding 10 and text 12×15 px, it draws at x = 200 - 10 - 12 =
				// 178 with baseline y = 100 + 10 + 15 = 125.
				canvas.drawText(countText,
						bounds.right - (v_padding) - textRect.width(),
						bounds.top + v_padding + textRect.height(), mTextPaint);
			}
		}
	}

	@Override
	public void onDateClicked(Date date) {

		@SuppressWarnings("unchecked")
		ArrayList<ITimeLog> timeLogList = (ArrayList<ITimeLog>) calendarView.getCache(date);
		// Days without cached logs open nothing.
		if (timeLogList != null && timeLogList.size() > 0) {

			TimeLogAdapter timeLogAdapter = new TimeLogAdapter(getActivity(),
					timeLogList);

			try {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());
				alertDialog.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
				// No item listener is passed, so tapping a row does nothing; only the location
				// button on geo rows reacts.
				alertDialog.setAdapter(timeLogAdapter, null);
				alertDialog.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				alertDialog.setCancelable(true);
				alertDialog.show();
			} catch (Exception e) {
				CrystalLog.e(TAG, "Alert Dialog failed", e);
			}
		}

	}

	/**
	 * Set true by onSuccess and onError. onPageChange clears it before the request and checks it
	 * afterwards, so a reply that arrives before the request call returns keeps the progress
	 * dialog from being opened.
	 */
	private boolean requestCompleted = false;

	@Override
	public void onPageChange(Calendar calendar) {
		// Pages whose calendar time is later than today send no request.
		if (calendar.getTime().after(DateTimeHelper.getTodayDate())) {
			return;
		}

		Date start = ApiMyAggregateData.getFromDate(calendar);
		// Mutates the Calendar passed in by CalendarView. The end date is 41 days after the page's
		// date, while the start comes from ApiMyAggregateData.getFromDate.
		calendar.add(Calendar.DATE, 41);
		Date end = calendar.getTime();

		requestCompleted = false;
		service.getHRTimeLogDataFromServer(employeeId, start, end, this);
		// Avoids stacking a second dialog over one already showing, and skips it if the reply has
		// already come.
		if ((progressDialog == null || !progressDialog.isShowing()) && !requestCompleted) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
			}
		}
		if (progressDialog != null) {
			// The user can dismiss the dialog by touching outside it; this only closes the dialog,
			// and the request's reply still updates the cache.
			progressDialog.setCanceledOnTouchOutside(true);
		}
	}

	@Override
	public void onSuccess(String id, List<ITimeLog> timeLogList) {
		requestCompleted = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;

		Map<Long, List<ITimeLog>> dateToTimelogMap = new HashMap<Long, List<ITimeLog>>();

		// Sorting by in/out time keeps each day's list in time order after grouping; every log
		// must have a non-null time for compareTo here.
		Collections.sort(timeLogList, new Comparator<ITimeLog>() {

			@Override
			public int compare(ITimeLog lhs, ITimeLog rhs) {
				return lhs.getInOutDateTime().compareTo(rhs.getInOutDateTime());
			}
		});

		// group the logs by day
		for (ITimeLog timeLog : timeLogList) {
			// Logs are keyed by the millisecond value of their date part, so all punches on one
			// day share a list.
			Date dt = DateTimeHelper.getDatePart(timeLog.getInOutDateTime());
			List<ITimeLog> mapTimeLogList = dateToTimelogMap.get(dt.getTime());
			if (mapTimeLogList == null) {
				mapTimeLogList = new ArrayList<ITimeLog>();
				dateToTimelogMap.put(dt.getTime(), mapTimeLogList);
			}
			mapTimeLogList.add(timeLog);
		}

		// Only days present in this reply are written; cache entries for other days are left as
		// they were.
		for (Map.Entry<Long, List<ITimeLog>> entry : dateToTimelogMap.entrySet()) {
			calendarView.putCache(new Date(entry.getKey()),
					(ArrayList<ITimeLog>) entry.getValue());
		}
		// Forces a redraw so the draw callbacks read the new cache.
		calendarView.invalidate();
	}

	@Override
	public void onError(String id, int errorCode) {
		requestCompleted = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;

		// Shows the request id as the dialog message; the error code is not shown.
		DialogHelper.showDialog(getActivity(), null, id);
	}

	@Override
	@Deprecated
	public CalendarView.State getEventState(Date day) {
		return null;
	}

	/**
	 * The only shown way to build this fragment with the arguments that onCreate requires.
	 */
	public static HRTimeLogFragment createForEmployee(ApiEmployeeInfo empInfo) {
		HRTimeLogFragment fragment = new HRTimeLogFragment();
		Bundle args = new Bundle();
		args.putString(EMPLOYEE, empInfo.getAssociateName());
		args.putInt(ID, empInfo.getEmployeeId());
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Feeds the day dialog. It uses one row layout for normal punches and another for geo punches
	 * with punch type, address and a map button.
	 */
	private class TimeLogAdapter extends BaseAdapter implements
			View.OnClickListener {

		List<ITimeLog> timeLog = new ArrayList<ITimeLog>();
		Context context;

		private LayoutInflater inflater;


		public TimeLogAdapter(Context context, List<ITimeLog> timeLog) {
			this.context = context;
			this.timeLog = timeLog;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return timeLog.size();
		}

		@Override
		public ITimeLog getItem(int position) {
			// Positions at or past the end return null instead of throwing.
			if (position >= getCount()) {
				return null;
			} else {
				return timeLog.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		public static final int ITEM_NORMAL = 0;
		public static final int ITEM_GEOPUNCH = 1;


		@Override
		public int getItemViewType(int position) {
			ITimeLog item = getItem(position);

			// getViewTypeCount returns 2 to match these two values, so the list recycles a
			// convertView only into a row of the same type and layout.
			if (item.getIsGeo()) {
				return ITEM_GEOPUNCH;
			}
			return ITEM_NORMAL;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			// A recycled view already has the layout for this view type, so inflation happens only
			// for new rows.
			if (convertView == null ) {
				if (viewType == ITEM_NORMAL) {
					convertView = inflater.inflate(R.layout.my_timelog_list_item, parent, false);
				}
				else {
					convertView = inflater.inflate(R.layout.virtual_punch_item, parent, false);
				}
			}

			ITimeLog timeLog = this.timeLog.get(position);

			if (viewType == ITEM_NORMAL) {
				ViewHolderMap viewHolder = ViewHolderMap
						.getViewHolder(convertView);
				viewHolder.getTextView(R.id.text_timeLog).setText(
						DateTimeHelper.HH_MM_12_HOURS.format(
								timeLog.getInOutDateTime()).toUpperCase());
			}
			else {
				ViewHolderMap viewHolder = ViewHolderMap
						.getViewHolder(convertView);
				viewHolder.getTextView(R.id.text_timeLog).setText(
						DateTimeHelper.HH_MM_12_HOURS.format(
								timeLog.getInOutDateTime()).toUpperCase());

				// An in/out value of 1 means Punch In; any other value is shown as Punch Out.
				viewHolder.getTextView(R.id.textPunchType).setText(timeLog.getInOut() == 1 ? "Punch In" : "Punch Out");
				String address = timeLog.getAddress();
				// A null or empty address is shown as "Unknown".
				if (address == null || address.length() == 0) {
					address = "Unknown";
				}
				viewHolder.getTextView(R.id.textPunchAddress).setText(address);

				// Latitude, longitude and accuracy all equal to 0.0 are treated as no location, so
				// the map button is hidden.
				if (timeLog.getLatitude() == 0.0 && timeLog.getLongitude() == 0.0 && timeLog.getAccuracy() == 0.0) {
					viewHolder.getView(R.id.buttonLocation).setVisibility(View.GONE);
				}
				else {
					viewHolder.getView(R.id.buttonLocation).setVisibility(View.VISIBLE);
				}

				// Tags the button with its row position so onClick can find the log; this is
				// redone on every bind because rows are recycled.
				Util.setPositionForView(viewHolder.getView(R.id.buttonLocation), position);
				viewHolder.getView(R.id.buttonLocation).setOnClickListener(this);
			}

			// Rows alternate colors: positions 0, 2, 4 use the even color and 1, 3, 5 the odd one.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.even_list_color));
			} else {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.odd_list_color));
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			int position = Util.getPositionFromView(v);

			// Only non-negative positions read from the button are used to look up a log.
			if (position >= 0) {
				ITimeLog item = timeLog.get(position);
				Intent i = MapHelper.showLocationIntent(item.getLatitude(), item.getLongitude(), DateTimeHelper.TimeFormat.format(item.getInOutDateTime()));
				try {
					// Any exception from starting the map activity, such as no app handling the
					// intent, is ignored.
					context.startActivity(i);
				} catch (Exception e) { //Activity_Not_Found
				}
			}
		}
	}
}
