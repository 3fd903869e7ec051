/*
 * Paints a deviation calendar, where each visible date's cached aggregate record decides the cell
 * background, a stripe overlay and short status labels. onPageChange asks for a 42-day range of
 * data, but only for pages that do not start after today. onCreate loads the shared drawables and
 * fixes todayDate, and onResume reloads the settings that switch labels on or off. Each cell is
 * drawn in order by onPreDraw (background, shortfall and punch texts, stripe) and then onPostDraw
 * (top-right status and bottom-left note). drawBackground reads calendarSettingModel, so onResume
 * must have run before any cell is drawn.
 */
package crystal.mobile.wallet.olms.ui.fragments.base;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.olms.beans.CalendarSettingModel;
import crystal.mobile.wallet.olms.beans.DRequestTypeEnum;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.Calendar;
import java.util.Date;

public abstract class AbstractDeviationFragment extends AbstractAggregateDataFragment {

	public static final String TAG = "AbstractDeviationFragment";

	/**
	 * Overlay for dates that carry a deviation type; one instance serves every cell, so state and
	 * bounds are reset before each draw.
	 */
	private Drawable drawableStripe;
	private Drawable backgroundPresent;
	/**
	 * Set once in onCreate; every past, today and future test in this class compares against it,
	 * so a fragment kept alive past midnight keeps the earlier day.
	 */
	Date todayDate;

	private DRequestTypeEnum deviationRequest;

	@Override
	public void onPageChange(Calendar calendar) {
		// A page whose calendar time lies after today loads nothing and shows no progress.
		if (!calendar.getTime().after(DateTimeHelper.getTodayDate())) {
			// Cleared before loadPageData so the check below shows progress only when no
			// completion was recorded during the call.
			requestCompleted = false;
			Date fromDate = Helper.getCalendarViewFromDate(calendar);
			// toDate is 41 days past the calendar's own time. For
			// example, 1 Mar gives 11 Apr, a 42-day span counting both ends.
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
		setHasOptionsMenu(true);
		drawableStripe = getResources().getDrawable(R.drawable.stripe);
		backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);
		todayDate = DateTimeHelper.getTodayDate();
	}

	/**
	 * Switches for each label kind; re-read on every resume, so changed settings apply when the
	 * user returns to the screen.
	 */
	private CalendarSettingModel calendarSettingModel;
	@Override
	public void onResume() {
		super.onResume();
		calendarSettingModel = getCalendarSettingModel(getActivity());
	}

	public abstract boolean isManager();
	public abstract boolean isHR();

	@Override
	public boolean onPreDraw(Canvas canvas, Drawable drawable, Date date) {
		boolean isToday = date.equals(todayDate);
		boolean isPast = date.before(todayDate);
		boolean isFuture = date.after(todayDate);
		Date previousDay = DateTimeHelper.getTodayDate(-1);
		boolean drawnBackground = false;
		// A null result skips all drawing, while the inherited NULL_VALUE marker still reaches
		// drawBackground and gets the base cell background.
		IAggregateData data = (IAggregateData) calendarView.getCache(date);
		
		if(data == null) 
			return drawnBackground;
		
		drawnBackground = drawBackground(canvas, drawable, isPast, isFuture, data);
		
		// The stripe is drawn after the background so it sits on top; it needs deviationRequest
		// other than NO, a date not after the current time, and a non-empty D_Type.
		if(deviationRequest != DRequestTypeEnum.NO && data != null && data != NULL_VALUE && !date.after(new Date()) && data.getD_Type() != null 
				&& data.getD_Type().length() > 0) {
			// Copying the cell's state and bounds makes the shared stripe match this cell's
			// pressed or selected look and size.
			drawableStripe.setState(drawable.getState());
			drawableStripe.setBounds(drawable.getBounds());
			drawableStripe.draw(canvas);
			drawnBackground = true;
		}
		
		return drawnBackground;
	}

	/**
	 * Always paints the present background first, then tests the cases in order, and the first
	 * match wins: a holiday that is also a shortfall returns true at the holiday test and shows no
	 * shortfall text.
	 */
	private boolean drawBackground(Canvas canvas, Drawable drawable, boolean isPast, boolean isFuture, IAggregateData data) {
		Rect rect = drawable.getBounds();
		backgroundPresent.setState(drawable.getState());
		backgroundPresent.setBounds(rect);
		backgroundPresent.draw(canvas);
		if (data.isHoliday()) {
			return true;
		} else if (data.isWeekOff()) {
			return true;
		} else if (data.hasLeaveWholeDay()) {
			return true;
		} else if (data.hasLeave()) {
			return true;
		} else if(data.isShortFall() && isPast && !isFuture) {
			// Each label has its own setting; the branch still returns true when the setting hides
			// the text.
			if (calendarSettingModel.getCalendarEventShortFall()) {
				drawText(canvas, drawable, "ShortFall", getResources().getColor(R.color.pink));
			}
			if (data.getLate() != null && calendarSettingModel.getCalendarEventLate())
				drawSubText(canvas, drawable, "Late:" +  DateTimeHelper.HH_MM_24_HOURS.format(data.getLate()), getResources().getColor(R.color.pink));
			if (data.getEarlyGoing() != null && calendarSettingModel.getCalendarEventEarlyGoing())
				drawSubText(canvas, drawable, "EG:" + DateTimeHelper.HH_MM_24_HOURS.format(data.getEarlyGoing()), getResources().getColor(R.color.pink));
			return true;
		} else if(data.isNoInOutPunch() && !isFuture) {
			if (calendarSettingModel.getCalendarEventNoPunch()) {
				drawText(canvas, drawable, "No I/O", getResources().getColor(R.color.colorPrimary));
			}
			return true;
		} else if(data.isSinglePunch() && !isFuture) {
			if (calendarSettingModel.getCalendarEventSinglePunch())
				drawText(canvas, drawable, "Single", getResources().getColor(R.color.colorPrimary));
			return true;
		}
		// False only when no case matched; the base background has still been painted.
		return false;
	}
	
	@Override
	public boolean onDrawDate(Canvas canvas, Drawable drawable, Date date, TextPaint textPaint, int week, int month) {
		return super.onDrawDate(canvas, drawable, date, textPaint, week, month);
	}

	@Override
	public void onDraw(Canvas canvas, Drawable drawable, Date date) {
	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable drawable, Date date) {
		boolean isToday = date.equals(todayDate);
		boolean isPast = date.before(todayDate);
		boolean isFuture = date.after(todayDate);
		// Future dates get no labels.
		if(isFuture) return;
		IAggregateData data = (IAggregateData) calendarView.getCache(date);
		// Holidays and week-offs get no corner text.
		if (data != null && data != NULL_VALUE && !data.isHoliday() && !data.isWeekOff()) {
			// Inset of 5 times the inherited oneDP field, truncated to int: 2.75 gives 13.
			int oneDP = (int) (5 * this.oneDP);
			String textSuffix = "";
			String bottomText = "";
			// Priority order is shortfall, no I/O, single punch and then "No In". Single punch
			// shows the first-in time in 12-hour form, upper-cased, with "Single" at the bottom.
			// "No In" applies to today only.
			if(data.isShortFall() && isPast) {
				textSuffix = "Shortfall";
			} else if(data.isNoInOutPunch() && isPast) {
				textSuffix = "No I/O";
			} else if(data.isSinglePunch() && isPast) {
				textSuffix = DateTimeHelper.HH_MM_12_HOURS.format(data.getFirstInPunch()).toUpperCase();
				bottomText = "Single";
			} else if (data.getFirstInPunch() == null && isToday) {
				textSuffix = "No In";
			} 
			
			Rect bounds = drawable.getBounds();
			mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
			// White for past dates or any punch problem, black otherwise; a cell that reaches
			// black has no top label, so only a bottom note could use it.
			if(isPast || data.isNoInOutPunch() || data.isSinglePunch() 
					|| data.getFirstInPunch() == null) {
				mTextPaint.setColor(getResources().getColor(R.color.white));
			} else {
				mTextPaint.setColor(getResources().getColor(R.color.black));
			}
			int x = 0;
			int y = 0;
			if (textSuffix.length() > 0) {
				// Measures into the shared textRect to right-align the label. With right 200,
				// inset 10 and text width 60, x is 130, and the baseline sits one text height plus
				// the inset below the top.
				mTextPaint.getTextBounds(textSuffix, 0, textSuffix.length(), textRect);
				x = bounds.right - oneDP - textRect.width();
				y = bounds.top + oneDP + textRect.height();
				canvas.drawText(textSuffix, x, y, mTextPaint);
			}

			if (bottomText.length() > 0) {
				// Bottom note is left-aligned, with its baseline one inset above the cell's bottom
				// edge.
				x = bounds.left + oneDP;
				y = bounds.bottom - oneDP;
				canvas.drawText(bottomText, x, y, mTextPaint);
			}
		}
	}
	
	@Override
	public void onDateClicked(Date date) {
		// Any cached entry, including NULL_VALUE, reaches showChoiceDialog, which opens details
		// only when the record has a request id.
		IAggregateData data = (IAggregateData) calendarView.getCache(date);
		if (data != null) {
			showChoiceDialog(data, date);
		}
	}

	private void showChoiceDialog(final IAggregateData dates, final Date date) {
		if (dates.getD_RequestId() != null) {
			showDeviationDetails(dates);
		}
	}

	@Override
	protected LegendAdapter.LegendItem[] getLegends() {
		// Four fixed legend entries, each a colour resource paired with a label string.
		LegendAdapter.LegendItem[] legends = new LegendAdapter.LegendItem[] {
				new LegendAdapter.LegendItem(getResources().getColor(R.color.red_medium), getString(R.string.deviation)),
				new LegendAdapter.LegendItem(getResources().getColor(R.color.green), getString(R.string.week_off)),
				new LegendAdapter.LegendItem(getResources().getColor(R.color.yellow), getString(R.string.holiday)),
				new LegendAdapter.LegendItem(getResources().getColor(R.color.violet_medium), getString(R.string.leave)),
		};
		return legends;
	}
}
