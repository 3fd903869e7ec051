/*
 * Marks early departures on an attendance calendar. onPageChange loads a 42-day range for pages
 * not after today, and onCreate loads the one highlight drawable and fixes todayDate. onPreDraw
 * skips future dates and paints the highlight when the record shows early going before today, on a
 * single shift or on either shift of a split day. onPostDraw then writes the early-going time in
 * the top-right corner, but only for single-shift days that are not week-offs. There is no legend.
 */
package crystal.mobile.wallet.olms.ui.fragments.base;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.olms.beans.DRequestTypeEnum;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.Calendar;
import java.util.Date;

public abstract class AbstractEarlyGoingFragment extends AbstractAggregateDataFragment {

	/**
	 * One highlight drawable, reused for every marked cell by resetting its state and bounds.
	 */
	private Drawable background;
	Date todayDate;

	private DRequestTypeEnum deviationRequest;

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
		Date previousDay = DateTimeHelper.getTodayDate(-1);
		boolean drawnBackground = false;
		if (isFuture) {
			return drawnBackground;
		}
		IAggregateData data = (IAggregateData) calendarView.getCache(date);
		// drawBackground always returns false, so this method reports false even after painting.
		drawnBackground = drawBackground(canvas, drawable, data);
		
		return drawnBackground;
	}

	@Override
	public void onDraw(Canvas canvas, Drawable drawable, Date date) {
	}

	private boolean drawBackground(Canvas canvas, Drawable drawable, IAggregateData data) {
		// Because && binds tighter than ||, this is three alternatives. The first needs non-null,
		// not dual-shift, not NULL_VALUE and an early-going value before today. The others need a
		// first-shift or a second-shift early-going value before today, and they do not test
		// dual-shift or NULL_VALUE.
		if(data != null && !data.isDualShift() && data != NULL_VALUE && 
				(data.getEarlyGoing() != null && data.beforeToday())
				|| (data != null && data.getFS_EarlyGoing() != null && data.beforeToday())
	        			|| (data != null && data.getSS_EarlyGoing() != null && data.beforeToday())   			
				) {
			background.setState(drawable.getState());
			background.setBounds(drawable.getBounds());
			background.draw(canvas);
		}
		return false;
	}
	
	@Override
	public boolean onDrawDate(Canvas canvas, Drawable drawable, Date date,
			TextPaint textPaint, int week, int month) {
		IAggregateData data = (IAggregateData) calendarView.getCache(date);
		
		DRequestTypeEnum dType = DRequestTypeEnum.NO;
		
		// Date numbers are drawn by the base class unchanged.
		return super.onDrawDate(canvas, drawable, date, textPaint, week, month);
	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable drawable, Date date) {
		boolean isToday = date.equals(todayDate);
		boolean isPast = date.before(todayDate);
		boolean isFuture = date.after(todayDate);
		if(isFuture) return;
		IAggregateData data = (IAggregateData) calendarView.getCache(date);
		// A record without a date gets no label.
		if (data != null && data != NULL_VALUE && data.getDate() != null) {
			int oneDP = (int) (5 * this.oneDP);
			String textSuffix = "";
			// Only single-shift early going is labelled; dual-shift days can be highlighted from
			// their shift values yet get no text.
			if ((!data.isDualShift()) && data.getEarlyGoing() != null && data.beforeToday() && (!data.isWeekOff()))
				textSuffix = DateTimeHelper.HH_MM_24_HOURS.format(data.getEarlyGoing()).toUpperCase();
			
			Rect bounds = drawable.getBounds();
			mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
	        mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
			// Right-aligned at the top: x is the right edge minus inset minus text width, and y is
			// the top plus inset plus text height.
			if (textSuffix.length() > 0) {
				mTextPaint.getTextBounds(textSuffix, 0, textSuffix.length(), textRect);
				int x = bounds.right - oneDP - textRect.width();
				int y = bounds.top + oneDP + textRect.height();
				canvas.drawText(textSuffix, x, y, mTextPaint);
			}
		}
	}

	@Override
	protected LegendAdapter.LegendItem[] getLegends() {
		// This screen supplies no legend entries.
		return null;
	}
}
