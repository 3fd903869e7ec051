/*
 * Shows one employee's on-duty requests on a month calendar. Each calendar page change asks
 * OnDutyService for the records in that page's range, with this fragment as the listener.
 * onSuccess spreads each record over every day it covers and stores the lists in the calendar's
 * per-date cache. The draw callbacks then read that cache to paint each day cell, and a tap on a
 * date lists that date's records in a dialog.
 */
package crystal.mobile.wallet.olms.ui.fragments.hr;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.OnCalendarDrawListener;
import crystal.mobile.wallet.core.views.OnDayListener;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.olms.beans.ApiMyDateWiseOD;
import crystal.mobile.wallet.olms.beans.IDatewiseOnDuty;
import crystal.mobile.wallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.services.OnDutyService;
import crystal.mobile.wallet.util.DummyFragment;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HRDatewiseOnDutyFragment extends DummyFragment implements OnDayListener, OnCalendarDrawListener, CalendarView.OnPageChangeListener, RequestListener<List<IDatewiseOnDuty>> {
	public static final String TAG = "HRDatewiseOnDutyFragment";
	/**
	 * Argument key for the employee id, which createForEmployee writes with putInt.
	 */
	private static final String ID = "Onduty";
	private static final String EMPLOYEE = "EmployeeName";
	protected ProgressDialog progressDialog;
	protected CalendarView calendarView;
	private Drawable backgroundBlue;
	protected Drawable backgroundGreen;
	protected Drawable backgroundYellow;
	protected Drawable backgroundRed;
	protected Drawable backgroundPresent;
	private Rect textRect;
	private TextPaint mTextPaint;
	protected boolean requestCompleted = false;
	private float oneDP;
	/**
	 * Stays -1 when no id argument is given, and that value is then passed on to every range
	 * request.
	 */
	private int employeeId = -1;
	protected OnDutyService service;
	public TextView textLastSync;
	private TextView textEmployee;
	public String empName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new OnDutyService(getActivity());
		if (getArguments() != null && getArguments().containsKey(ID))
			employeeId = getArguments().getInt(ID);
		// The name is read only when the id key is present; createForEmployee always stores both
		// keys together.
		if (getArguments() != null && getArguments().containsKey(ID))
            empName = getArguments().getString(EMPLOYEE);
		setHasOptionsMenu(true);
	}

	/**
	 * Builds the fragment with the employee's name and id in its arguments, where onCreate reads
	 * them back.
	 */
	public static HRDatewiseOnDutyFragment createForEmployee(ApiEmployeeInfo info) {
		HRDatewiseOnDutyFragment fragment = new HRDatewiseOnDutyFragment();
		Bundle b = new Bundle();
		b.putString(EMPLOYEE, info.getAssociateName());
		b.putInt(ID, info.getEmployeeId());
		fragment.setArguments(b);
		return fragment;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		// Only the refresh action is removed from the inflated menu, so the help action handled in
		// onOptionsItemSelected stays.
		menu.removeItem(R.id.action_refresh);
		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_help:
			/** show legend info **/
			showLegends();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Show Legend **/
	public void showLegends() {
		// Each legend entry pairs an ARGB colour with a label for a group of request statuses.
		LegendAdapter.LegendItem approved = new LegendAdapter.LegendItem(0xFF049E25, getString(R.string.approved_label));
		LegendAdapter.LegendItem pending = new LegendAdapter.LegendItem(0xFFEEF204, getString(R.string.pending_forward));
		LegendAdapter.LegendItem rejected = new LegendAdapter.LegendItem(0xFFF83A3A, getString(R.string.rejected_cancel));
		new LegendAdapter().showLegend(getActivity(), approved, pending, rejected);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.calendar_sync_layout, container, false);
		calendarView = (CalendarView) v.findViewById(R.id.calendarView);
		calendarView.setOnDayListener(this);
		calendarView.setOnDrawListener(this);
		// The event count is hidden because this class has no count to show, and getEventCount
		// returns -1.
		calendarView.setShowEventCount(false);
		calendarView.setOnPageChangeListener(this);
		backgroundGreen = getResources().getDrawable(R.drawable.leavereq_cell_greenbgrnd);
		backgroundYellow = getResources().getDrawable(R.drawable.leavereq_cell_yellowbgrnd);
		backgroundBlue = getResources().getDrawable(R.drawable.leavereq_cell_bluebgrnd);
		backgroundRed = getResources().getDrawable(R.drawable.leavereq_cell_redbgrnd);
		backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);
		mTextPaint = new TextPaint();
		textRect = new Rect();
		// Pixels in one density-independent pixel, so cell padding scales with the screen; at a
		// density of 2.0 this is 2, and the padding in onPostDraw becomes 10 px.
		oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		showTextLastSync(v);
		textEmployee = (TextView) v.findViewById(R.id.textEmployee);
		if (empName == null)
		textEmployee.setVisibility(View.GONE);
		else
        {
			textEmployee.setVisibility(View.VISIBLE);
			textEmployee.setText(empName);
        }
		return v;
	}

	public void showTextLastSync(View view) {
		textLastSync = (TextView) view.findViewById(R.id.textLastSync);
		textLastSync.setVisibility(View.GONE);
	}

	@Override
	public int getEventCount(Date date) {
		return -1;
	}

	@Override
	public void onDraw(Canvas canvas, Drawable dayBackground, Date date) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onPreDraw(Canvas canvas, Drawable dayBackground, Date date) {
		// The present background is painted on every cell before the cache lookup, so days without
		// records still get it.
		showBackground(canvas, dayBackground, backgroundPresent);
		ArrayList<IDatewiseOnDuty> dateWiseOnDutyList = (ArrayList<IDatewiseOnDuty>) calendarView.getCache(date);
		if (dateWiseOnDutyList == null)
			return false;
		// When several records cover the same day, only the last one in the list decides the
		// label, which is the last in the order onSuccess received them.
		IDatewiseOnDuty ondutyrecord = getLastRecord(dateWiseOnDutyList);
		if (dateWiseOnDutyList != null && dateWiseOnDutyList.size() > 0) {
			RequestStatusEnum status = ondutyrecord.getRequestStatus();
			// Statuses are matched by their text, ignoring case; any status other than these four
			// draws no label but still returns true.
			if (status.toString().equalsIgnoreCase("Approved"))
				drawText(getActivity(), canvas, dayBackground, textRect, "Approved", getResources().getColor(R.color.green));
			else if (status.toString().equalsIgnoreCase("Pending"))
				drawText(getActivity(), canvas, dayBackground, textRect, "Pending", getResources().getColor(R.color.yellow));
			else if (status.toString().equalsIgnoreCase("Forwarded"))
				drawText(getActivity(), canvas, dayBackground, textRect, "Forwarded", getResources().getColor(R.color.orange));
			else if (status.toString().equalsIgnoreCase("Rejected"))
				drawText(getActivity(), canvas, dayBackground, textRect, "Rejected", getResources().getColor(R.color.red));

			return true;
		}
		return false;
	}

	/**
	 * The list must not be empty, or get(-1) throws IndexOutOfBoundsException; every caller checks
	 * the size first.
	 */
	public IDatewiseOnDuty getLastRecord(ArrayList<IDatewiseOnDuty> data) {
		return data.get(data.size() - 1);
	}

	public void showBackground(Canvas canvas, Drawable dayBackground, Drawable backgroundColor) {
		// Copying the state and bounds of the calendar's own cell drawable makes the overlay fill
		// exactly that cell.
		backgroundColor.setState(dayBackground.getState());
		backgroundColor.setBounds(dayBackground.getBounds());
		backgroundColor.draw(canvas);
	}

	@Override
	public boolean onDrawDate(Canvas canvas, Drawable dayBackground, Date date, TextPaint textPaint, int dayOfMonth, int numEvents) {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostDraw(Canvas canvas, Drawable dayBackground, Date date) {
		ArrayList<IDatewiseOnDuty> values = (ArrayList<IDatewiseOnDuty>) calendarView.getCache(date);
		if (values == null || values.size() <= 0)
			return;
		// Inset of the day-type label from the cell's top-right corner.
		int padding = (int) (5 * oneDP);
		IDatewiseOnDuty lastRecord = getLastRecord(values);
		LeaveDayTypeEnum dayType;
		// equals matches only when the cell date has the same millisecond value as the record's
		// start or end. Any day strictly between the two is treated as a full day.
		if (lastRecord.getFromDate().equals(date)) {
			dayType = LeaveDayTypeEnum.getLeaveDayType(lastRecord.getFromDayType());
		} else if (lastRecord.getToDate().equals(date)) {
			dayType = LeaveDayTypeEnum.getLeaveDayType(lastRecord.getToDayType());
		} else
			dayType = LeaveDayTypeEnum.FULL_DAY;

		Rect dayBounds = dayBackground.getBounds();
		mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
		// Final statuses get white text; intermediate ones get black.
		if (!lastRecord.getRequestStatus().isIntermediate()) {
			mTextPaint.setColor(Color.WHITE);
		} else {
			mTextPaint.setColor(Color.BLACK);
		}
		// No label is drawn if the day-type code maps to null.
		if (dayType != null) {
			String typeString = dayType.toString();
			mTextPaint.getTextBounds(typeString, 0, typeString.length(), textRect);
			// The text is right-aligned and its baseline is placed below the top edge. With a cell
			// right of 200, top of 100, padding of 10, and text 30 wide by 12 high, it draws at x
			// 160 and y 122.
			canvas.drawText(typeString, dayBounds.right - padding - textRect.width(), dayBounds.top + padding + textRect.height(), mTextPaint);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDateClicked(Date date) {
		ArrayList<IDatewiseOnDuty> dateWiseOnDutyList = (ArrayList<IDatewiseOnDuty>) calendarView.getCache(date);
		// Dates with no cached records do nothing on tap.
		if (dateWiseOnDutyList != null && dateWiseOnDutyList.size() > 0) {
			try {
				Adapter adapter = new Adapter(dateWiseOnDutyList);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
				// With a null item listener, the rows only display records; only the OK button has
				// its own handler.
				builder.setAdapter(adapter, null);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setCancelable(true);
				builder.show();
			} catch (Exception e) {
				// Any failure while building or showing the dialog is logged and not shown to the
				// user.
				CrystalLog.e(TAG, "Alert Dialog failed", e);
			}
		}
	}

	@Override
	public void onPageChange(Calendar cal) {
		// The start date comes from ApiMyDateWiseOD. The end date is then built from the same
		// Calendar object, which this method changes.
		Date fromDate = ApiMyDateWiseOD.getFromDate(cal);
		cal.add(Calendar.DATE, 42);
		// The range ends one second before 42 days after cal; a cal at midnight of day 0 gives the
		// end of day 41.
		cal.add(Calendar.SECOND, -1);
		Date toDate = cal.getTime();
		// Reset before the request so that a callback arriving during the call sets it back to
		// true. In that case the check below skips the progress dialog.
		requestCompleted = false;
		service.getHRDatewiseODDataInRange(employeeId, fromDate, toDate, this);
		if ((progressDialog == null || !progressDialog.isShowing()) && !requestCompleted) {
			FragmentActivity activity = getActivity();
			if (activity != null)
				progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
		}
		// Also applies to a dialog still open from an earlier page change.
		if (progressDialog != null)
			progressDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onSuccess(String requestTag, List<IDatewiseOnDuty> result) {
		requestCompleted = true;
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		// Keyed by each day's millisecond value. A record spanning three days is added to three
		// lists, and overlapping records share a list in the order of result.
		HashMap<Long, List<IDatewiseOnDuty>> cache = new HashMap<Long, List<IDatewiseOnDuty>>();
		Calendar cal = Calendar.getInstance();
		for (IDatewiseOnDuty onDuty : result) {
			cal.setTime(onDuty.getFromDate());
			// The end date is inclusive, because the loop runs while the day is not after it. A
			// record whose end is before its start adds nothing.
			while (!cal.getTime().after(onDuty.getToDate())) {
				Date dt = cal.getTime();
				List<IDatewiseOnDuty> data = cache.get(dt.getTime());
				if (data == null) {
					data = new ArrayList<IDatewiseOnDuty>();
					cache.put(dt.getTime(), data);
				}
				data.add(onDuty);
				// Moves forward one calendar day, keeping the start date's time of day, so the
				// keys keep that offset.
				cal.add(Calendar.DATE, 1);
			}
		}

		for (Map.Entry<Long, List<IDatewiseOnDuty>> entry : cache.entrySet()) {
			// Only days that have records are written. With an empty result nothing is stored and
			// the view is just redrawn.
			calendarView.putCache(new Date(entry.getKey()), entry.getValue());
		}
		// Forces the cells to redraw so onPreDraw and onPostDraw read the new cache.
		calendarView.invalidate();
	}

	@Override
	public void onError(String requestTag, int errorCode) {
		requestCompleted = true;
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		// The request tag is shown as the dialog message; the error code is not used.
		DialogHelper.showDialog(getActivity(), null, requestTag);
	}

	@Deprecated
	@Override
	public CalendarView.State getEventState(Date date) {
		// Every date reports no event state, because drawing is done by the pre- and post-draw
		// callbacks instead.
		return CalendarView.State.NO_EVENT;
	}

	/**
	 * Backs the date-click dialog, with one row per record cached for the tapped date.
	 */
	public class Adapter extends BaseAdapter {
		private ArrayList<IDatewiseOnDuty> onDutys;
		private LayoutInflater inflater;

		public Adapter(ArrayList<IDatewiseOnDuty> onDutys) {
			this.onDutys = onDutys;
			// Inflates with the fragment's activity as context, so the adapter must be built while
			// the fragment is attached.
			inflater = LayoutInflater.from(getActivity());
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
			// The position doubles as the row id, because the records have no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows are reused, so every field below is set again on each call.
			if (view == null) {
				view = inflater.inflate(R.layout.datewise_onduty_list_item, parent, false);
			}
			IDatewiseOnDuty datewiseOnDuty = onDutys.get(position);
			// Caches view lookups on the row to avoid repeated findViewById calls.
			ViewHolderMap holder = ViewHolderMap.getViewHolder(view);

			// From Date
			LeaveDayTypeEnum fromDayType = LeaveDayTypeEnum.getLeaveDayType(datewiseOnDuty.getFromDayType());
			// The day type is wrapped in italic HTML, which Html.fromHtml turns into styled text.
			String fromDate = DateTimeHelper.MMM_DD_YYYY.format(datewiseOnDuty.getFromDate()) + "<i> (" + fromDayType.toString() + ")</i>";
			holder.getTextView(R.id.text_FromDate).setText(Html.fromHtml(fromDate));

			// To Date
			LeaveDayTypeEnum toDayType = LeaveDayTypeEnum.getLeaveDayType(datewiseOnDuty.getToDayType());
			String toDate = DateTimeHelper.MMM_DD_YYYY.format(datewiseOnDuty.getToDate()) + "<i> (" + toDayType.toString() + ")</i>";
			holder.getTextView(R.id.text_ToDate).setText(Html.fromHtml(toDate));
			holder.getTextView(R.id.text_Status).setText(datewiseOnDuty.getRequestStatus().toString());

			// Leave Days
			holder.getTextView(R.id.text_LeaveDays).setText(datewiseOnDuty.getODDays().toString());

			// Remarks
			if (!StringUtil.isNullOrEmpty(datewiseOnDuty.getReason())) {
				holder.getTextView(R.id.textRemarks).setText(datewiseOnDuty.getReason());
				holder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
			} else {
				holder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
			}
			// Same rule as remarks: the layout is shown only for a non-empty reject reason.
			if (!StringUtil.isNullOrEmpty(datewiseOnDuty.getRejectReason())) {
				holder.getTextView(R.id.textRejectReason).setText(datewiseOnDuty.getRejectReason());
				holder.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
			} else {
				holder.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
			}
			// Rows alternate colours, starting with the even colour at position 0.
			if (position % 2 == 0) {
				view.setBackgroundColor(getResources().getColor(R.color.even_list_color));
			} else {
				view.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
			}

			return view;
		}
	}
}
