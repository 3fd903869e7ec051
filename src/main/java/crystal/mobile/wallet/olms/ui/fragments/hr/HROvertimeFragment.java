/*
 * Shows one employee's overtime on a month calendar, with one entry per day. Each cell shows the
 * hours worked in its corner, and tapping a day shows the start and end times in a dialog. Each
 * page change asks OverTimeService for a range ending 41 days after the page's calendar date,
 * skipping pages dated after today. onSuccess stores each returned entry in the CalendarView cache
 * under its entry date, and the draw callbacks read it back per cell: onPreDraw paints the event
 * background and onPostDraw the hours. The employee id and name come from the arguments that
 * createForEmployee builds.
 */
package crystal.mobile.wallet.olms.ui.fragments.hr;

import android.app.ProgressDialog;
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.OnCalendarDrawListener;
import crystal.mobile.wallet.core.views.OnDayListener;
import crystal.mobile.wallet.olms.beans.ApiMyAggregateData;
import crystal.mobile.wallet.olms.beans.IOverTime;
import crystal.mobile.wallet.olms.services.OverTimeService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HROvertimeFragment extends Fragment implements OnDayListener,
		OnCalendarDrawListener, CalendarView.OnPageChangeListener,
		RequestListener<List<IOverTime>> {
	public static final String TAG = HROvertimeFragment.class.getSimpleName();

	private static final String EMPLOYEE = "EmployeeName";
	/**
	 * The key for the employee id differs from the one HRLeaveFragment uses, so arguments cannot
	 * be shared between the two fragments.
	 */
	private static final String ID = "Id";
	private CalendarView calendarView;
	private ProgressDialog progressDialog;
	private Drawable background;
	private TextView textLastSync;
	private TextView textEmployee;
	private OverTimeService service;
	/**
	 * Set to false before each request and to true by onSuccess or onError, so a callback that
	 * arrives before the request returns suppresses the progress dialog.
	 */
	private boolean requestCompleted;

	private int employeeId = -1;
	private String empName;
	private TextPaint mTextPaint;
	private Rect textRect;
	private float oneDP;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new OverTimeService(getActivity());
		// Arguments are read without a null check, so the fragment needs arguments such as those
		// createForEmployee sets; a missing id reads as 0, Bundle's default.
		employeeId = getArguments().getInt(ID);
		empName = getArguments().getString(EMPLOYEE);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_sync_layout, container,
				false);
		calendarView = view.findViewById(R.id.calendarView);
		calendarView.setOnDayListener(this);
		calendarView.setOnDrawListener(this);
		calendarView.setShowEventCount(false);
		calendarView.setOnPageChangeListener(this);
		// Loaded once and drawn under every cell that has an overtime entry.
		background = getResources().getDrawable(R.drawable.event_selector);
		this.mTextPaint = new TextPaint();
		textRect = new Rect();
		oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f,
				getResources().getDisplayMetrics());
		// This helper hides the last-sync label rather than showing it.
		showTextLastSync(view);
		textEmployee = view.findViewById(R.id.textEmployee);
		if (empName == null) {
			textEmployee.setVisibility(View.GONE);
		} else {
			textEmployee.setVisibility(View.VISIBLE);
			textEmployee.setText(empName);
		}
		return view;
	}

	public void showTextLastSync(View view) {
		textLastSync = view.findViewById(R.id.textLastSync);
		textLastSync.setVisibility(View.GONE);
	}

	/*
	 * (non-Javadoc)
	 * @see crystal.mobile.wallet.core.views.OnCalendarDrawListener#
	 * onPreDraw(android.graphics.Canvas, android.graphics.drawable.Drawable,
	 * java.util.Date)
	 */
	@Override
	public boolean onPreDraw(Canvas canvas, Drawable cellBackground, Date date) {
		// Here the cache values are single IOverTime objects, not lists, and an entry with no
		// entry date counts as empty.
		IOverTime overTime = (IOverTime) calendarView.getCache(date);
		if (overTime != null && overTime.getEntryDate() != null) {
			// The drawable takes the cell's state and bounds so it matches the cell's current look
			// and fills it exactly.
			background.setState(cellBackground.getState());
			background.setBounds(cellBackground.getBounds());
			background.draw(canvas);
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see crystal.mobile.wallet.core.views.OnCalendarDrawListener#onPostDraw(
	 * android.graphics.Canvas, android.graphics.drawable.Drawable,
	 * java.util.Date)
	 */
	@Override
	public void onPostDraw(Canvas canvas, Drawable cellBackground, Date date) {
		IOverTime overTime = (IOverTime) calendarView.getCache(date);
		if (overTime != null && overTime.getEntryDate() != null) {
			int margin = (int) (5 * oneDP);
			String hours = "";
			if (overTime.getHours() != null){
				// Hours use the 24-hour format; a null value leaves the string empty, so nothing
				// is drawn.
				hours = DateTimeHelper.HH_MM_24_HOURS.format(overTime.getHours());
			}
			Rect bounds = cellBackground.getBounds();
			mTextPaint.setTextSize(getResources().getDimension(
					R.dimen.calendar_text_size));
			mTextPaint.setColor(getResources().getColor(R.color.black));
			if (hours.length() > 0) {
				mTextPaint.getTextBounds(hours, 0, hours.length(), textRect);
				// Right-aligned at the cell's top-right corner, inset by a 5dp margin, with x =
				// right − margin − width and baseline y = top + margin + height.
				canvas.drawText(hours, bounds.right - margin - textRect.width(), bounds.top + margin + textRect.height(), mTextPaint);
			}
		}
	}

	@Override
	@Deprecated
	public CalendarView.State getEventState(Date date) {
		// Returns null for every date.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see crystal.mobile.wallet.core.views.OnDayListener#onDateClicked(java.
	 * util.Date)
	 */
	@Override
	public void onDateClicked(Date date) {
		IOverTime overTime = (IOverTime) calendarView.getCache(date);
		// Only a null entry is skipped here, whereas drawing also requires an entry date.
		if (overTime != null) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				String titleDate = DateTimeHelper.MMM_DD_YYYY.format(date);
				builder.setTitle(titleDate);
				LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
				View view = layoutInflater.inflate(R.layout.my_overtime_popup, null,false);
				TextView textStartTime = view.findViewById(R.id.textOvrTmeStartTime);
				TextView textEndTime = view.findViewById(R.id.textOvrTmeEndTime);
				// Both times use the 12-hour format and are upper-cased, so any AM/PM marker shows
				// in capitals.
				textStartTime.setText(DateTimeHelper.HH_MM_12_HOURS.format(overTime.getStartDateTime()).toUpperCase());
				textEndTime.setText(DateTimeHelper.HH_MM_12_HOURS.format(overTime.getEndDateTime()).toUpperCase());
				builder.setView(view);
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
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
		// Pages whose calendar date is after today send no request and show no dialog.
		if (calendar.getTime().after(DateTimeHelper.getTodayDate())) {
			return;
		}
		Date startDate = ApiMyAggregateData.getFromDate(calendar);
		// Moves the caller's Calendar 41 days forward in place to get the end date.
		calendar.add(Calendar.DAY_OF_MONTH, 41);
		Date endDate = calendar.getTime();
		requestCompleted = false;
		// If the service answers before returning, requestCompleted is already true and the dialog
		// is skipped.
		service.getHREmployeeDataInRange(employeeId, startDate, endDate, this);
		if ((progressDialog == null || !progressDialog.isShowing()) && !requestCompleted) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
			}
		}
		if (progressDialog != null) {
			progressDialog.setCanceledOnTouchOutside(true);
		}

	}

	@Override
	public void onSuccess(String requestName, List<IOverTime> requestObject) {
		requestCompleted = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Cleared so that the next page change creates a new dialog.
		progressDialog = null;

		for (IOverTime overTime : requestObject) {
			// Each entry is stored under its own entry date, with no per-day grouping as on the
			// leave screen.
			calendarView.putCache(overTime.getEntryDate(), overTime);
		}
		calendarView.invalidate();
	}

	@Override
	public void onError(String errorMessage, int requestCode) {
		// Marks completion so that an error reported before the request returns also suppresses
		// the progress dialog.
		requestCompleted = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		// The service's message is shown as it is, with no title.
		DialogHelper.showDialog(getActivity(), null, errorMessage);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		// Help is hidden and refresh removed, so neither item from that menu shows on this screen.
		menu.findItem(R.id.action_help).setVisible(false);
		menu.removeItem(R.id.action_refresh);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No item is handled here; every selection goes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the associate name and employee id under the keys that onCreate reads.
	 */
	public static HROvertimeFragment createForEmployee(ApiMySubordinate employee) {
		HROvertimeFragment fragment = new HROvertimeFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EMPLOYEE, employee.getAssociateName());
		bundle.putInt(ID, employee.getEmployeeId());
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getEventCount(Date date) {
		// -1 for every date, since event counts are hidden.
		return -1;
	}

	@Override
	public void onDraw(Canvas canvas, Drawable cellBackground, Date date) {
	}

	@Override
	public boolean onDrawDate(Canvas canvas, Drawable cellBackground, Date date,
			TextPaint paint, int x, int y) {
		// Does no custom date drawing for any cell.
		return false;
	}

}
