/*
 * Shows a month calendar of on-duty requests, either the user's own or one subordinate's when an
 * associate id was passed in the arguments. onCreate reads the arguments and builds the services.
 * onCreateView registers this fragment as the calendar's day, draw and page listener. Each page
 * change asks the request service for a 42-day range, and onSuccess files the returned entries by
 * day into the calendar's cache. The draw callbacks then paint each cached day's status and day
 * type or times, and a tap on a day opens a dialog listing its entries through the inner Adapter.
 * onResume runs a ManualSync when the last sync is over an hour old and a network is available.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.my;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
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
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.OnCalendarDrawListener;
import crystal.mobile.wallet.core.views.OnDayListener;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiMyAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.beans.DayTypeEnum;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.beans.IEventEntry;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceDataFragment;
import crystal.mobile.wallet.util.DummyFragment;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Show onduty records for the day.
 */
public class MyAttendanceOnDutyFragment extends DummyFragment implements OnDayListener, OnCalendarDrawListener,
		CalendarView.OnPageChangeListener, RequestListener<List<IEventEntry>> {
	/**
	 * Log tag used when the day dialog fails to open.
	 */
	public static final String TAG = "MyAttendanceOnDutyFragment";

	/**
	 * Created in onCreate; supplies last-sync times, sync helpers and the range queries, so it
	 * must exist before onResume or any page change runs.
	 */
	protected AttendanceRequestService service;
	/**
	 * Shared by manual refresh and page loads; null means no dialog is up, and every finishing
	 * path dismisses it and sets it back to null so the next caller can show a fresh one.
	 */
	protected ProgressDialog progressDialog;
	/**
	 * Reset to false before each range request and set to true by onSuccess or onError. If the
	 * service calls back before its method returns, the flag is already true and no loading dialog
	 * is shown.
	 */
	protected boolean requestCompleted = false;

	private AttendanceEventService eventService;
	/**
	 * Stays null when no category argument was given, and is passed to the range queries as it
	 * stands.
	 */
	private List<String> eventTypes;

	// Calendar
	protected CalendarView calendarView;
	protected Drawable backgroundGreen;
	protected Drawable backgroundYellow;
	private Drawable backgroundBlue;
	protected Drawable backgroundRed;
	protected Drawable backgroundPresent;
	/**
	 * The paint, scratch text bounds and dp scale are built once in onCreateView and reused by
	 * every cell's draw callback.
	 */
	private TextPaint mTextPaint;
	private float oneDP;
	private Rect textRect;
	private TextView textEmployee;

	/**
	 * Assigned in showTextLastSync; fillLastSync does nothing while it is null.
	 */
	public TextView textLastSync;
	private static final String CATEGORYID = "CategoryId";
	private static final String EMPLOYEE = "EmployeeName";
	/**
	 * Set only by createForEmployee arguments; decides whether the employee label is shown and
	 * which last-sync time is printed.
	 */
	public String empName;
	/**
	 * -1 means the user's own data; any id from the arguments switches refresh, the staleness
	 * check and page loads to the subordinate queries.
	 */
	private int associateId = -1;
	private static final String ID = "AssociateId";

	/**
	 * Puts only the category in the arguments, so associateId stays -1 and the fragment shows the
	 * user's own requests.
	 */
	public static MyAttendanceOnDutyFragment create(String category) {
		MyAttendanceOnDutyFragment fragment = new MyAttendanceOnDutyFragment();
		Bundle b = new Bundle();
		b.putString(CATEGORYID, category);
		fragment.setArguments(b);
		return fragment;
	}


	/**
	 * Stores the subordinate's name and id next to the category; onCreate reads all three back.
	 */
	public static MyAttendanceOnDutyFragment createForEmployee(ApiMySubordinate apiMySubordinate, String category) {
		MyAttendanceOnDutyFragment fragment = new MyAttendanceOnDutyFragment();
		Bundle b = new Bundle();
		b.putString(EMPLOYEE, apiMySubordinate.getAssociateName());
		b.putInt(ID, apiMySubordinate.getAssociateId());
		b.putString(CATEGORYID, category);
		fragment.setArguments(b);
		return fragment;
	}


	/**
	 * The services are built first because getEventTypes calls eventService; the argument reads
	 * then fill eventTypes, empName and associateId before any view or page loads.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		service = new AttendanceRequestService(getActivity());
		eventService = new AttendanceEventService(getActivity());
		getEventTypes();
		getEmployeeName();
		getEmployeeId();
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Two separate checks, so each matching item runs its action and the superclass result is
		// always returned.
		if (item.getItemId() == R.id.action_refresh) {
			onRefershClicked();
		}
		if (item.getItemId() == R.id.action_help) {
			showLegends();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * show Legends
	 */
	public void showLegends() {
		// Builds three legend entries, each pairing a fixed ARGB colour int with a label, and
		// shows them in the order approved, pending, rejected.
		LegendAdapter.LegendItem itemApproved = new LegendAdapter.LegendItem(
				-16474587,
				getString(R.string.approved_label));
		LegendAdapter.LegendItem itemPending = new LegendAdapter.LegendItem(
				-1117692,
				getString(R.string.pending_forward));
		LegendAdapter.LegendItem itemRejected = new LegendAdapter.LegendItem(
				-509382,
				getString(R.string.rejected_cancel));
		LegendAdapter legendAdapter = new LegendAdapter();
		legendAdapter.showLegend(getActivity(), itemApproved, itemPending, itemRejected);
	}

	/**
	 * Builds a ManualSync whose callbacks close the shared progress dialog, and adds one sync task
	 * picked by associateId. It shows a cancelable loading dialog unless one is already up, then
	 * starts the sync.
	 */
	private void onRefershClicked() {
		Context ctx = getActivity().getApplicationContext();
		ManualSync manualSync = new ManualSync(getActivity()) {
			@Override
			protected void syncFailed() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Nulled even when already null, so a later refresh or page load may open a new
				// dialog.
				progressDialog = null;
				MyAttendanceOnDutyFragment.this.showToast(getString(R.string.unable_to_refresh));
			}

			@Override
			protected void syncCompleted() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				if (calendarView != null) {
					// Drops the cached day lists so entries from before the sync are not drawn
					// again.
					calendarView.clearCache();
				}
				MyAttendanceOnDutyFragment.this.fillLastSync();
			}
		};

		List<SyncTask> syncTasks = new ArrayList<>();
		if (associateId == -1) {
			syncTasks.add(service.getMyRequestSyncHelper().getSyncTask(ctx, manualSync, false));
		} else {
			syncTasks.add(service.getSubEntrySyncHelper().getSyncTask(ctx, manualSync, false));
		}

		// A page load may already be showing the shared dialog; it is reused instead of stacking a
		// second one.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.refreshing), true, true);
		}
		manualSync.start(syncTasks);
	}

	/**
	 * getting EventTypes
	 */
	private void getEventTypes() {
		if (getArguments() != null && getArguments().containsKey(CATEGORYID)) {
			eventTypes = eventService.getEventIds(getArguments().getString(CATEGORYID));
		}
	}

	/**
	 * getting employeename
	 */
	public void getEmployeeName() {
		if (getArguments() != null && getArguments().containsKey(EMPLOYEE)) {
			empName = getArguments().getString(EMPLOYEE);
		}
	}

	/**
	 * getting employeeid
	 */
	public void getEmployeeId() {
		if (getArguments() != null && getArguments().containsKey(ID)) {
			associateId = getArguments().getInt(ID);
		}
	}


	/**
	 * Show a short toast message
	 */
	private void showToast(String msg) {
		// getActivity returns null once the fragment is detached, for example when a sync finishes
		// after the user has left; the toast is then skipped.
		FragmentActivity fa = getActivity();
		if (fa != null) {
			Util.showToast(fa, msg, Toast.LENGTH_SHORT);
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.calendar_sync_layout, container, false);
		calendarView = (CalendarView) v.findViewById(R.id.calendarView);
		calendarView.setOnDayListener(this);
		calendarView.setOnDrawListener(this);
		calendarView.setShowEventCount(false);
		calendarView.setOnPageChangeListener(this);
		backgroundGreen = getResources().getDrawable(R.drawable.leavereq_cell_greenbgrnd);
		backgroundYellow = getResources().getDrawable(R.drawable.leavereq_cell_yellowbgrnd);
		backgroundBlue = getResources().getDrawable(R.drawable.leavereq_cell_bluebgrnd);
		backgroundRed = getResources().getDrawable(R.drawable.leavereq_cell_redbgrnd);
		backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);
		mTextPaint = new TextPaint();
		textRect = new Rect();
		// Pixels per dp for this screen; at density 2.0 this is 2.0, so the 5 dp padding in
		// onPostDraw becomes 10 px.
		oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		showTextLastSync(v);
		textEmployee = (TextView) v.findViewById(R.id.textEmployee);
		// Own-data mode has no name, so the label is hidden rather than left empty.
		if (empName == null) {
			textEmployee.setVisibility(View.GONE);
		} else {
			textEmployee.setVisibility(View.VISIBLE);
			textEmployee.setText(empName);
		}
		return v;
	}

	/**
	 * Show last synced text
	 *
	 * @param rootView
	 */
	public void showTextLastSync(View rootView) {
		textLastSync = (TextView) rootView.findViewById(R.id.textLastSync);
	}

	/**
	 * The label is filled first so it is correct even offline; an automatic refresh follows only
	 * when the mode's last sync is stale and a network is available.
	 */
	public void onResume() {
		super.onResume();
		fillLastSync();
		Date date = associateId == -1 ? service.getMyRequestLastSync() : service.getSubEntryLastSync();

		// Refresh automatically when the last sync is older than one hour
		if (DateTimeHelper.isManualRefreshRequired(date, 3600000L)) {
			if (NetworkHelper.isNetworkAvailable(getActivity())) {
				onRefershClicked();
			}
		}
	}

	/**
	 * Get the last synced time and populate in bottom text view
	 */
	private void fillLastSync() {
		// Guards against calls before onCreateView has found the label, such as a sync finishing
		// early.
		if (textLastSync == null) {
			return;
		}
		if (empName == null) {
			Date date = service.getMyRequestLastSync();
			if (date == null) {
				textLastSync.setText(R.string.not_yet_synced);
			} else {
				textLastSync.setText(Helper.formatLastSync(getActivity(), date));
			}
		} else {
			Date date = service.getSubEntryLastSync();
			if (date == null) {
				textLastSync.setText(R.string.not_yet_synced);
			} else {
				textLastSync.setText(Helper.formatLastSync(getActivity(), date));
			}
		}
	}

	@Override
	public boolean onPreDraw(Canvas canvas, Drawable drawable, Date date) {

		showBackground(canvas, drawable, backgroundPresent);
		ArrayList<IEventEntry> list = (ArrayList<IEventEntry>) calendarView.getCache(date);

		if (list == null) {
			return false;
		}

		IEventEntry entry = getFirstRecord(list);

		if (list.size() > 0) {
			ApiAttendanceEventType eventType;
			EventRequestStatusEnum status;

			String statusName = entry.getStatusName();
			eventType = new AttendanceEventService(getActivity()).getAttendanceEventType(entry.getEventTypeId());
			status = EventRequestStatusEnum.getStatus(entry.getStatus());

			drawText(
					getActivity(),
					canvas,
					drawable,
					textRect, status.getToString(),
					getResources().getColor(status.getColor()));
			return true;
		} else {
			return false;
		}

	}

	public IEventEntry getLastRecord(ArrayList<IEventEntry> list) {
		return list.get(list.size() - 1);
	}

	/**
	 * Reads index 0, so callers must pass a non-empty list.
	 */
	public IEventEntry getFirstRecord(ArrayList<IEventEntry> list) {
		return list.get(0);
	}

	/**
	 * Copies the cell drawable's state and bounds so the background follows the cell's pressed or
	 * selected look and fills exactly its rectangle.
	 */
	public void showBackground(Canvas canvas, Drawable drawable,
							   Drawable drawableBackground) {
		drawableBackground.setState(drawable.getState());
		drawableBackground.setBounds(drawable.getBounds());
		drawableBackground.draw(canvas);
	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable drawable, Date date) {

		ArrayList<IEventEntry> list = (ArrayList<IEventEntry>) calendarView
				.getCache(date);

		List<String> calendarSettings = AbstractAttendanceDataFragment
				.getCalendarSettings(getActivity());

		if (list != null && list.size() > 0) {

			int padding = 5;
			// Compound assignment narrows the float product back to int: at oneDP 2.75, 5 becomes
			// 13.75 and is stored as 13.
			padding *= oneDP;

			DayTypeEnum dayType = null;
			String startTime = null;
			String endTime = null;
			IEventEntry entry = getFirstRecord(list);

			if (!entry.getIsEventHourly()) {
				if (calendarSettings.contains("event_DateWise")) {
					// Date.equals compares exact milliseconds, so the start and end day types
					// apply only when the cache key equals the entry's from or to date to the
					// millisecond.
					if (entry.getFromDate().equals(date)) {
						dayType = DayTypeEnum.getDayType(entry.getFromDayType());
					} else if (entry.getToDate().equals(date)) {

						dayType = DayTypeEnum.getDayType(entry.getToDayType());
					} else {
						// Days strictly between the start and end of a range are shown as a full
						// day.
						dayType = DayTypeEnum.FULL_DAY;
					}
				} else if (calendarSettings.contains("event_Hourly")) {
					if (entry.getFromDateTime() != null && entry.getToDateTime() != null) {
						startTime = DateTimeHelper.HH_MM_12_HOURS.format(entry.getFromDateTime()).toUpperCase();
						endTime = DateTimeHelper.HH_MM_12_HOURS.format(entry.getToDateTime()).toUpperCase();
					}
				}
			}
			Rect dst = drawable.getBounds();

			mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));

			if (!entry.getStatusName().equals("Pending")) {
				mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
			} else {
				mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
			}

			// Day type and start time share the top-right corner: x puts the text's right edge
			// padding pixels from the cell edge, and y puts its baseline one text height below the
			// top padding.
			if (dayType != null) {
				String dayTypeString = dayType.toString();
				mTextPaint.getTextBounds(dayTypeString, 0, dayTypeString.length(), textRect);
				canvas.drawText(dayTypeString,
						dst.right - padding - textRect.width(),
						dst.top + padding + textRect.height(),
						mTextPaint);
			}
			if (startTime != null && startTime.length() > 0) {
				mTextPaint.getTextBounds(startTime, 0, startTime.length(), textRect);
				canvas.drawText(startTime,
						dst.right - padding - textRect.width(),
						dst.top + padding + textRect.height(),
						mTextPaint);
			}
			// The end time sits in the bottom-right corner, with its baseline padding pixels above
			// the cell's bottom.
			if (endTime != null && endTime.length() > 0) {
				mTextPaint.getTextBounds(endTime, 0, endTime.length(), textRect);
				canvas.drawText(endTime,
						dst.right - padding - textRect.width(),
						dst.bottom - padding,
						mTextPaint);
			}
		}
	}

	@Deprecated
	@Override
	public CalendarView.State getEventState(Date date) {
		// Always reports NO_EVENT; the cell look comes from onPreDraw and onPostDraw instead.
		return CalendarView.State.NO_EVENT;
	}

	@Override
	public int getEventCount(Date date) {
		// Returns -1 for every date; onCreateView also turns off event counts on the calendar.
		return -1;
	}

	@Override
	public void onDraw(Canvas canvas, Drawable drawable, Date date) {

	}

	@Override
	public boolean onDrawDate(Canvas canvas, Drawable drawable, Date date,
							  TextPaint paint, int x, int y) {
		return false;
	}

	@Override
	public void onDateClicked(Date date) {
		ArrayList<IEventEntry> list = (ArrayList<IEventEntry>) calendarView.getCache(date);
		if (list != null && list.size() > 0) {
			try {
				Adapter adapter = new Adapter(list);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
				builder.setAdapter(adapter, null);
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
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
	}

	@Override
	public void onPageChange(Calendar calendar) {
		// The range starts at the date that getFromDate derives from the page calendar and ends 42
		// days later minus one second. A start at 00:00:00 therefore ends on day 41 at 23:59:59,
		// covering a 6-week grid. The passed calendar is changed in place.
		Date fromDate = ApiMyAttendanceEventEntry.getFromDate(calendar);
		calendar.add(Calendar.DATE, 42); // Get 6 weeks
		calendar.add(Calendar.SECOND, -1);
		Date toDate = calendar.getTime();

		requestCompleted = false;

		if (associateId == -1) {
			Date lastSync = service.getMyRequestLastSync();
			// The loading dialog appears only when the service returns true and the callback has
			// not already completed the request.
			if (service.getMyDataInRange(eventTypes, fromDate, toDate,
					lastSync, this)) {
				if (requestCompleted) {
					return;
				}
				if (progressDialog == null) {
					FragmentActivity fa = getActivity();
					if (fa != null) {
						progressDialog = ProgressDialog.show(fa, null,
								getString(R.string.loading), true, true);
						progressDialog.setCanceledOnTouchOutside(true);
					}
				}
			}
		} else {
			Date lastSync = service.getSubEntryLastSync();
			if (service.getSubordinateDataInRange(eventTypes, associateId, fromDate, toDate,
					lastSync, this)) {
				if (requestCompleted) {
					return;
				}
				if (progressDialog == null) {
					FragmentActivity fa = getActivity();
					if (fa != null) {
						progressDialog = ProgressDialog.show(fa, null,
								getString(R.string.loading), true, true);
						progressDialog.setCanceledOnTouchOutside(true);
					}
				}
			}
		}
	}

	@Override
	public void onSuccess(String requestId, List<IEventEntry> eventEntryList) {
		requestCompleted = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		Map<Long, List<IEventEntry>> map = new HashMap<>();
		Calendar cal = Calendar.getInstance();
		for (IEventEntry eventEntry : eventEntryList) {
			if (eventEntry.getIsEventHourly()) {
				cal.setTime(eventEntry.getEntryDate());

				Date date = DateTimeHelper.getDatePart(eventEntry.getEntryDate());
				List<IEventEntry> list = map.get(date.getTime());
				if (list == null) {
					list = new ArrayList<>();
					map.put(date.getTime(), list);
				}
				list.add(eventEntry);
			} else {
				cal.setTime(eventEntry.getFromDate());
				// The not-after test includes the to date itself; when the to date is before the
				// from date, no day is added.
				for (; !cal.getTime().after(eventEntry.getToDate()); cal.add(Calendar.DATE, 1)) {

					Date date = cal.getTime();
					List<IEventEntry> list = map.get(date.getTime());
					if (list == null) {
						list = new ArrayList<>();
						map.put(date.getTime(), list);
					}
					list.add(eventEntry);
				}
			}
		}

		for (Map.Entry<Long, List<IEventEntry>> entry : map.entrySet()) {
			calendarView.putCache(new Date(entry.getKey()), entry.getValue());
		}

		calendarView.invalidate();
	}

	@Override
	public void onError(String requestId, int errorCode) {
		// Marks the request done so onPageChange shows no loading dialog after an immediate
		// failure, then closes any dialog and reports the request id.
		requestCompleted = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		DialogHelper.showDialog(getActivity(), null, requestId);
	}

	/**
	 * Backs the day dialog's list, reading the same list object that is held in the calendar
	 * cache.
	 */
	public class Adapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<IEventEntry> onDutys;

		public Adapter(ArrayList<IEventEntry> onDutys) {
			this.onDutys = onDutys;
			inflater = LayoutInflater.from(MyAttendanceOnDutyFragment.this.getActivity());
		}

		@Override
		public int getCount() {
			return onDutys.size();
		}

		@Override
		public Object getItem(int position) {
			return onDutys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.datewise_onduty_list_item, parent, false);
			}

			IEventEntry onDuty = onDutys.get(position);
			ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);

			ApiAttendanceEventType eventType = new AttendanceEventService(getActivity())
					.getAttendanceEventType(onDuty.getEventTypeId());
			// An event type id with no match shows the unknown label instead of a name.
			if (eventType == null) {
				holder.getTextView(R.id.text_OnDutyType).setText(getString(R.string.unkown));
			} else {
				holder.getTextView(R.id.text_OnDutyType).setText(eventType.getEventName());
			}

			if (!onDuty.getIsEventHourly()) {
				holder.getView(R.id.timeLayout).setVisibility(View.GONE);
				holder.getView(R.id.dateLayout).setVisibility(View.VISIBLE);

				DayTypeEnum fromDT = DayTypeEnum.getDayType(onDuty
						.getFromDayType());
				String fromTxt = DateTimeHelper.MMM_DD_YYYY.format(onDuty
						.getFromDate()) + "<i> (" + fromDT.toString() + ")</i>";
				holder.getTextView(R.id.text_FromDate).setText(
						Html.fromHtml(fromTxt));

				DayTypeEnum toDT = DayTypeEnum
						.getDayType(onDuty.getToDayType());
				String toTxt = DateTimeHelper.MMM_DD_YYYY.format(onDuty
						.getToDate()) + "<i> (" + toDT.toString() + ")</i>";
				holder.getTextView(R.id.text_ToDate).setText(Html.fromHtml(toTxt));

				// The applied-by row shows only when an entry mode exists, and its text is trimmed
				// first.
				if (null != onDuty.getEntryMode()) {
					holder.getView(R.id.appliedByLayout).setVisibility(View.VISIBLE);
					holder.getTextView(R.id.applied_by).setText(onDuty.getEntryMode().trim());
				} else {
					holder.getView(R.id.appliedByLayout).setVisibility(View.GONE);
				}
				holder.getTextView(R.id.text_LeaveDays).setText(String.valueOf(onDuty.getDays()));
			} else {
				holder.getView(R.id.dateLayout).setVisibility(View.GONE);
				holder.getView(R.id.timeLayout).setVisibility(View.VISIBLE);
				holder.getView(R.id.appliedByLayout).setVisibility(View.GONE);

				String startTime = onDuty.getFromDateTime() != null ? DateTimeHelper.HH_MM_12_HOURS.format(onDuty.getFromDateTime()) : "";
				holder.getTextView(R.id.startTime).setText(startTime);

				String endTime = onDuty.getToDateTime() != null ? DateTimeHelper.HH_MM_12_HOURS.format(onDuty.getToDateTime()) : "";
				holder.getTextView(R.id.endTime).setText(endTime);
				// Zero minutes clears the hours text.
				if (onDuty.getMinutes() != 0) {
					holder.getTextView(R.id.textHours).setText(DateTimeHelper.formatHoursAndMinutes(onDuty.getMinutes()));
				} else {
					holder.getTextView(R.id.textHours).setText("");
				}
			}


			holder.getTextView(R.id.text_Status).setText(onDuty.getStatusName());

			// Remarks and rejection reasons each show their layout only when the text is neither
			// null nor empty, and hide it otherwise.
			if (!StringUtil.isNullOrEmpty(onDuty.getReason())) {
				holder.getTextView(R.id.textRemarks).setText(onDuty.getReason());
				holder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
			} else {
				holder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
			}

			if (!StringUtil.isNullOrEmpty(onDuty.getCancelRemarks())) {
				holder.getTextView(R.id.textRejectReason).setText(onDuty.getCancelRemarks());
				holder.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
			} else {
				holder.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
			}

			return convertView;
		}
	}
}
