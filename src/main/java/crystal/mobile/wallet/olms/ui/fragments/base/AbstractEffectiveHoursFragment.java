/*
 * Shows effective working hours on an attendance calendar. onPageChange loads a 42-day range for
 * pages not after today, and onCreate loads the highlight drawable and fixes todayDate. onPreDraw
 * paints a base background on every cached date and flags leave, holiday, week-off, single punch,
 * unswipe and completed past days. onPostDraw writes the record's effective-hours string in the
 * top-right corner when a first-in punch exists. The legend lists five statuses.
 */
package crystal.mobile.wallet.olms.ui.fragments.base;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.Calendar;
import java.util.Date;

public abstract class AbstractEffectiveHoursFragment extends AbstractAggregateDataFragment {

	/**
	 * Both drawables come from the same resource; backgroundPresent is loaded again on every
	 * onPreDraw call, while background is loaded once in onCreate.
	 */
	private Drawable background;
	private Drawable backgroundPresent;
	Date todayDate;

	@Override
	public void onPageChange(Calendar calendar) {
		if (!calendar.getTime().after(DateTimeHelper.getTodayDate())) {
			requestCompleted = false;
			Date fromDate = Helper.getCalendarViewFromDate(calendar);
			calendar.add(Calendar.DATE, 41); // calendar view is always 41 + 1
			Date toDate = calendar.getTime();
			boolean requestSubmitted = loadPageData(fromDate, toDate);
			if (requestSubmitted && !requestCompleted) {
				showProgress();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		background = getResources().getDrawable(R.drawable.attendance_cell_present);
		todayDate = DateTimeHelper.getTodayDate();
	}

	@Override
	public boolean onPreDraw(Canvas canvas, Drawable drawable, Date date) {
		boolean isToday = date.equals(todayDate);
		boolean isPast = date.before(todayDate);
		boolean isFuture = date.after(todayDate);
		boolean drawnBackground = false;
		IAggregateData data = (IAggregateData) calendarView.getCache(date);
		// Only a null lookup skips the cell; NULL_VALUE still gets the base background but none of
		// the status checks.
		if(data == null) 
			return drawnBackground;

		Rect rect = drawable.getBounds();
		backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);
		backgroundPresent.setState(drawable.getState());
		backgroundPresent.setBounds(rect);
		backgroundPresent.draw(canvas);
		// First match wins, in the order leave, holiday, week-off, single punch, unswipe, past day
		// with a punch; a holiday with leave is handled by the leave branch.
		if (data != NULL_VALUE) {
			if (data.hasLeave()) {
				drawnBackground = true;
			} else if (data.isHoliday()) {
				drawnBackground = true;
			} else if (data.isWeekOff()) {
				drawnBackground = true;
			} else if (data.isSinglePunch() && !isFuture) {
				drawnBackground = true;
			} else if (data.isUnSwipe() && !isFuture) {
				drawnBackground = true;
			} else if (data.getFirstInPunch() != null && data.beforeToday() && !isFuture) {
				background.setState(drawable.getState());
				background.setBounds(drawable.getBounds());
				background.draw(canvas);
				drawnBackground = true;
			}
		}
		return drawnBackground;
	}

	@Override
	public void onDraw(Canvas canvas, Drawable drawable, Date date) {
	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable drawable, Date date) {
		boolean isToday = date.equals(todayDate);
		boolean isPast = date.before(todayDate);
		boolean isFuture = date.after(todayDate);
		IAggregateData data = (IAggregateData) calendarView.getCache(date);
		// Unlike the other checks, this one has no future-date test, so any record with a first-in
		// punch shows its hours.
		if (data != null && data != NULL_VALUE && data.getFirstInPunch() != null) {
			int oneDP = (int) (5 * this.oneDP);
			Rect bounds = drawable.getBounds();
			mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
	        mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
			String effectiveHours = getEffectiveHoursText(data);
			// A missing value becomes empty so the length check below skips drawing; an empty
			// string from the record is skipped the same way.
			if (effectiveHours == null) {
				effectiveHours = "";
			}
			if (effectiveHours.length() > 0) {
				mTextPaint.getTextBounds(effectiveHours, 0, effectiveHours.length(), textRect);
				// Right-aligned at the top, with the same inset arithmetic as the other calendars.
				int x = bounds.right - oneDP - textRect.width();
				int y = bounds.top + oneDP + textRect.height();
				canvas.drawText(effectiveHours, x, y, mTextPaint);
			}
		}
	}
	
	/**
	 * Returns the record's text as-is, so any formatting comes from the data.
	 */
	private String getEffectiveHoursText(IAggregateData data) {
		return data.getEffectiveHours();
	}

	@Override
	protected LegendAdapter.LegendItem[] getLegends() {
		// Five fixed legend entries, each a colour resource paired with a label string.
		LegendAdapter.LegendItem[] legends = new LegendAdapter.LegendItem[] {
				new LegendAdapter.LegendItem(getResources().getColor(R.color.blue_light), getString(R.string.week_off)),
				new LegendAdapter.LegendItem(getResources().getColor(R.color.orange), getString(R.string.holiday)),
				new LegendAdapter.LegendItem(getResources().getColor(R.color.violet_medium), getString(R.string.leave)),
				new LegendAdapter.LegendItem(getResources().getColor(R.color.brown_medium), getString(R.string.unswipe)), 
				new LegendAdapter.LegendItem(getResources().getColor(R.color.grey_light), getString(R.string.single_punch)), };
		return legends;
	}
}
