/*
 * Draws early-coming data on the attendance calendar and offers the time log or early-coming
 * detail for a day; subclasses supply the early-coming dialog. Page loads are skipped for pages
 * dated after today, onPreDraw paints a white background behind days whose record has both
 * early-coming start and end, and onPostDraw writes the early-coming minutes in the cell's
 * top-right corner. showChoiceDialog builds the option list shared with its click listener and
 * either opens the single option directly or lets the user choose.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.models.OptionItem;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class AbstractAttendanceEarlyComingFragment extends
		AbstractAttendanceDataFragment {

	private Drawable background;
	private Drawable drawableStripe;
	private Rect textBounds = new Rect();
	private Paint mCirclePaint = new Paint();
	/**
	 * Captured once in onCreate and compared against each drawn date by the draw callbacks.
	 */
	Date todayDate;
	Calendar dummyCalendar = Calendar.getInstance();
	/**
	 * Rebuilt by each showChoiceDialog call and read again by the list dialog's click listener.
	 */
	ArrayList<OptionItem> optionItemList = new ArrayList<OptionItem>();
	public static final String TAG = AbstractAttendanceEarlyComingFragment.class
			.getSimpleName();

	protected abstract AttendanceEarlyComingDialog getEarlyComingDialog(
			Date date);

	@Override
	protected LegendAdapter.LegendItem[] getLegends() {
		// Null makes the base class remove the help menu item.
		return null;
	}

	@Override
	public void onPageChange(Calendar calendar) {
		// Pages dated after today load nothing and show no progress dialog.
		if (calendar.getTime().after(DateTimeHelper.getTodayDate())) {
			return;
		}
		requestCompleted = false;
		Date fromDate = Helper.getCalendarViewFromDate(calendar);
		calendar.add(Calendar.DAY_OF_MONTH, 41);
		Date toDate = calendar.getTime();
		boolean dataNeedsLoading = loadPageData(fromDate, toDate);
		if (dataNeedsLoading && !requestCompleted) {
			showProgress();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One background drawable is shared by all cells; drawBackground resets its state and
		// bounds for each cell.
		background = getResources().getDrawable(R.drawable.event_date_white);
		drawableStripe = getResources().getDrawable(R.drawable.stripe);
		todayDate = DateTimeHelper.getTodayDate();
	}

	@Override
	public void onDraw(Canvas canvas, Drawable parentDrawable, Date date) {
		// Do nothing
	}

	@Override
	public boolean onPreDraw(Canvas canvas, Drawable parentDrawable, Date date) {

		boolean isToday = todayDate.equals(date);
		boolean beforeToday = date.before(todayDate);
		boolean afterToday = date.after(todayDate);

		Date dateMins = DateTimeHelper.getTodayDate(-1);

		// Only today and earlier days are looked up in the cache and given a background.
		if (!afterToday) {
			ITimeAttendance attendance = (ITimeAttendance) this.calendarView
					.getCache(date);
			return drawBackground(canvas, parentDrawable, attendance);
		}
		return false;
	}

	private boolean drawBackground(Canvas canvas, Drawable parentDrawable,
			ITimeAttendance attendance) {
		// A background is drawn only for a real record (not the NULL_VALUE sentinel) with both
		// early-coming start and end set.
		if (attendance == null || attendance == NULL_VALUE
				|| attendance.getEarlyComingStart() == null
				|| attendance.getEarlyComingEnd() == null) {
			return false;
		} else {
			// Copying the parent's state and bounds makes the shared drawable fit the cell being
			// drawn.
			background.setState(parentDrawable.getState());
			background.setBounds(parentDrawable.getBounds());
			background.draw(canvas);
		}
		return false;
	}

	@Override
	public boolean onDrawDate(Canvas canvas, Drawable parentDrawable,
			Date date, TextPaint textPaint, int indX, int indY) {
		return super.onDrawDate(canvas, parentDrawable, date, textPaint, indX,
				indY);

	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable parentDrawable, Date date) {

		boolean isToday = todayDate.equals(date);
		boolean beforeToday = date.before(todayDate);
		boolean afterToday = date.after(todayDate);
		if (!afterToday) {
			ITimeAttendance attendance = (ITimeAttendance) this.calendarView
					.getCache(date);
			if (attendance != null && attendance != NULL_VALUE
					&& attendance.getAttendanceDate() != null) {
				int margin = (int) (5 * oneDP);
				// Zero minutes gives an empty string, and nothing is drawn for it.
				String drawStr = attendance.getEarlyComingMins() != 0 ? DateTimeHelper
						.formatHoursAndMinutes(attendance.getEarlyComingMins())
						: "";
				Rect bounds = parentDrawable.getBounds();

				// The base class's shared mTextPaint is reconfigured on every cell draw.
				mTextPaint.setTextSize(getResources().getDimension(
						R.dimen.calendar_text_size));
				mTextPaint.setColor(getResources().getColor(
						R.color.colorPrimaryDark));
				if (drawStr.length() > 0) {
					mTextPaint.getTextBounds(drawStr, 0, drawStr.length(),
							this.textRect);
					// Right-aligned in the top corner: with margin 10, text width 40 and height
					// 20, x is right - 50 and the baseline is top + 30.
					canvas.drawText(drawStr, bounds.right - margin
							- textRect.width(), bounds.top + margin
							+ textRect.height(), mTextPaint);
				}
			}
		}
	}

	private void showEarlyComingDetails(Date date) {
		showEarlyComingDialog(date);
	}

	protected void showEarlyComingDialog(Date date) {
		getEarlyComingDialog(date).showDialog(this);
	}

	/**
	 * With no option nothing happens, one option runs directly, and two show a list; attendance
	 * must be non-null because it is dereferenced, and the dialog getters are called here only to
	 * test for null.
	 */
	public void showChoiceDialog(ITimeAttendance attendance, final Date date) {
		optionItemList.clear();

		// option id 5: time log, option id 6: early coming
		if (getTimeLogDialog(attendance) != null
				&& attendance.getFirstInPunch() != null) {
			optionItemList.add(new OptionItem(OptionItem.TIME_LOG_ITEM,
					getString(R.string.time_log)));
		}
		if (attendance.getEarlyComingMins() != 0
				&& getEarlyComingDialog(date) != null) {
			optionItemList.add(new OptionItem(OptionItem.EARLY_COMING_ITEM,
					getString(R.string.early_coming)));
		}
		if (optionItemList.size() > 0) {
			if (optionItemList.size() == 1) {// In case if only one option
												// available, no need to show
												// alert dialog, just do the
												// action!
				showOnClickDetails(optionItemList.get(0).id, date, attendance.getAssociateId());
			} else {
				createDialogAndShow(date, attendance.getAssociateId());
			}
		}
	}

	private void createDialogAndShow(final Date date, final int employeeId) {
		int size = optionItemList.size();
		final CharSequence[] items = new CharSequence[size];
		// Labels keep the list's order so the clicked index maps back to the option id.
		for (int i = 0; i < size; i++) {
			items[i] = optionItemList.get(i).displayLabel;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date))
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showOnClickDetails(optionItemList.get(which).id, date, employeeId);
						}
					});
			builder.show();
		} catch (Exception e) {
			// Failures building or showing the dialog are logged and swallowed.
			CrystalLog.e(TAG, "Alert Dialog failed", e);
		}
	}

	private void showOnClickDetails(final int which, Date date, int employeeId) {
		if (which == OptionItem.EARLY_COMING_ITEM) {
			showEarlyComingDetails(date);
		} else if (which == OptionItem.TIME_LOG_ITEM) {
			// The time log opens only when "punch" is among the enabled calendar settings, and it
			// uses the cached record for that date.
			if (getCalendarSettings(getActivity()).contains("punch")) {
				getTimeLogDialog((ITimeAttendance) calendarView.getCache(date))
						.showDialog(this);
			}
		}
	}
}
