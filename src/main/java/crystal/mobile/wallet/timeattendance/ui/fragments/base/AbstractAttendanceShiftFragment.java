/*
 * Draws a calendar of work shifts: each day cell gets a background, a coloured label for week
 * offs, holidays and full-day leave, and then the shift start and end times in its corners. Both
 * draw callbacks read the day's record from calendarView's cache, and getLegends explains the
 * colours onPreDraw uses.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.base;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.Date;

public abstract class AbstractAttendanceShiftFragment extends AbstractAttendanceDataFragment{
	@Override
	protected LegendAdapter.LegendItem[] getLegends() {
		// These colours match the ones onPreDraw passes to drawText for the same day types, so the
		// legend and the cells must be changed together.
		return new LegendAdapter.LegendItem[] {
				new LegendAdapter.LegendItem(getResources().getColor(R.color.green), getString(R.string.week_off))
				, new LegendAdapter.LegendItem(getResources().getColor(R.color.yellow), getString(R.string.holiday))
				, new LegendAdapter.LegendItem(getResources().getColor(R.color.violet_medium), getString(R.string.leave_fh_sh))
				, new LegendAdapter.LegendItem(getResources().getColor(R.color.white), getString(R.string.no_shift))
		};
	}
	private Drawable background;
	private Drawable backgroundPresent;
	
	private Drawable backgroundViolet;
	private Drawable backgroundHoliday;
	private Drawable backgroundWeekoff;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		backgroundViolet = getResources().getDrawable(R.drawable.attendance_cell_violet_bg);
		backgroundHoliday = getResources().getDrawable(R.drawable.attendance_cell_orange_bg);
		backgroundWeekoff = getResources().getDrawable(R.drawable.attendance_cell_bluebg);
		background = getResources().getDrawable(R.drawable.attendance_cell_present);
		backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);
	}
	
	@Override
	public boolean onPreDraw(Canvas canvas, Drawable cell, Date date) {
		ITimeAttendance data = (ITimeAttendance) calendarView.getCache(date);
		Rect bounds = cell.getBounds();
		// The present background is painted on every cell first, so days without shift data still
		// get a base background.
		backgroundPresent.setState(cell.getState());
		backgroundPresent.setBounds(bounds);
		backgroundPresent.draw(canvas);
		
		// Without both shift times nothing more is drawn and false is returned.
		if (data == null || data == NULL_VALUE || data.getShiftStart()==null || data.getShiftEnd() == null) {
			return false;
		}
		
		// Checks run in order, so a day flagged as both week off and holiday is labelled WeekOff;
		// leave needs both halves flagged.
		if (data.isWeekOff()) {
			drawText(canvas, cell, "WeekOff",getResources().getColor(R.color.green));
			return true;
		}
		
		if (data.isHoliday()) {
			drawText(canvas, cell, "Holiday",getResources().getColor(R.color.yellow));
			return true;
		}
		
		if (data.isLeaveFH() && data.isLeaveSH()) {
			drawText(canvas, cell, "Leave" ,getResources().getColor(R.color.violet_medium));
			return true;
		}
		
		// Ordinary shift days repaint the same present drawable resource and return true.
		background.setState(cell.getState());
		background.setBounds(cell.getBounds());
		background.draw(canvas);
		return true;
	}

	@Override
	public void onDraw(Canvas canvas, Drawable cell,Date date) {
		
	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable cell,Date date) {
		ITimeAttendance data = (ITimeAttendance) calendarView.getCache(date);
		// Only holidays and days lacking either shift time are skipped; week-off and leave days
		// still show their times.
		if(data == null  || data.getShiftStart()==null || data.getShiftEnd() == null || data.isHoliday()){
			return;
		}
		
		final int margin = (int) (5 * oneDP);
		String shiftStart = DateTimeHelper.HH_MM_12_HOURS.format(data.getShiftStart()).toUpperCase(); 
		String shiftEnd = DateTimeHelper.HH_MM_12_HOURS.format(data.getShiftEnd()).toUpperCase();
		Rect bounds = cell.getBounds();
		
		mTextPaint.setTextSize(getResources().getDimension(
				R.dimen.calendar_text_size));
		// Leave on either half switches the times to white; other days use blue.
		if(data.isLeaveFH() || data.isLeaveSH() ){
			mTextPaint.setColor(getResources().getColor(R.color.white) );
		}else{
			mTextPaint.setColor(getResources().getColor(R.color.blue_medium) );
		}
		if (shiftStart.length() > 0) {
			mTextPaint.getTextBounds(shiftStart,0,shiftStart.length(), textRect);
			// Start time goes top-right with its baseline one text height below the top margin;
			// end time goes bottom-right with its baseline one margin above the bottom.
			canvas.drawText(shiftStart, bounds.right - margin  - textRect.width(), bounds.top + margin  + textRect.height(), mTextPaint);
		}
		if (shiftEnd.length() > 0) {
			mTextPaint.getTextBounds(shiftEnd,0,shiftEnd.length(), textRect);
			canvas.drawText(shiftEnd, bounds.right - margin  - textRect.width(), bounds.bottom -  margin , mTextPaint);
		}
	}
}
