/*
 * Draws a month calendar that marks late arrivals and opens late or time-log details for a tapped
 * day. onPageChange loads records for the visible range, and the draw callbacks read each day's
 * record back from calendarView's cache. onPreDraw paints a background for days with a late start
 * or end, and onPostDraw writes the late duration in the cell's top-right corner. Days after
 * todayDate are skipped by both. A tap goes through showSuperOnDateClicked to showChoiceDialog,
 * which fills optionItemList and either opens the only available detail or asks the user to pick
 * one.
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

public abstract class AbstractAttendanceLateFragment extends AbstractAttendanceDataFragment{

	public static final String TAG = "AbstractAttendanceLateFragment";
	private Rect textBounds = new Rect();
	private Drawable background;
	private Drawable drawableStripe;
	
	private Paint mCirclePaint = new Paint();
	/**
	 * Set once in onCreate, so every later draw compares against the day the fragment was created.
	 */
	Date todayDate;
	
	Calendar dummyCalendar = Calendar.getInstance();
	ArrayList<OptionItem> optionItemList = new ArrayList<OptionItem>();

	@Override
	protected LegendAdapter.LegendItem[] getLegends() {
		return null;
	}
	
	@Override
	public void onPageChange(Calendar dateCalendar){
		if(dateCalendar.getTime().after(DateTimeHelper.getTodayDate())){
			return;
		}
		// Cleared before the load so that, if it is true once loadPageData returns, the request
		// finished during the call and no progress is shown.
		requestCompleted = false;

		Date startDate = Helper.getCalendarViewFromDate(dateCalendar);
		// end of the range covered by the calendar page
		dateCalendar.add(Calendar.DATE, 41);
		// add changes the caller's Calendar, so after this call it holds the end date rather than
		// the page date.
		Date endDate = dateCalendar.getTime();
		if (loadPageData(startDate, endDate) && ! requestCompleted) {
			showProgress();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		background = getResources().getDrawable(R.drawable.attendance_cell_present);
		drawableStripe = getResources().getDrawable(R.drawable.stripe);
		todayDate = DateTimeHelper.getTodayDate();
	}
	
	@Override
	public boolean onPreDraw(Canvas canvas, Drawable cell, Date date) {
		boolean equalToday = date.equals(todayDate);
		boolean beforeToday = date.before(todayDate);
		boolean afterToday = date.after(todayDate);
		DateTimeHelper.getTodayDate(-1);
		if(afterToday) return false;

		return drawBackground(canvas, cell, (ITimeAttendance) calendarView.getCache(date));
	}
	
	/**
	 * Paints the present-day drawable when the record has a late start or late end, and returns
	 * true only when it painted; copying state and bounds makes it follow the cell's position and
	 * pressed look.
	 */
	private boolean drawBackground(Canvas canvas, Drawable cell, ITimeAttendance data){
		if( (data != null && data != NULL_VALUE && data.getLateStart() != null) || (data != null && data.getLateEnd() != null) ){
			background.setState(cell.getState());
			background.setBounds(cell.getBounds());
			background.draw(canvas);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onDrawDate(Canvas canvas, Drawable cell, Date date, TextPaint mTextPaint, int dateX, int dateY) {
	    return super.onDrawDate(canvas, cell, date, mTextPaint, dateX, dateY);
	}

	@Override
	public void onDraw(Canvas canvas, Drawable cell,Date date) {
		
	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable cell,Date date) {
		if(date.after(todayDate)) return;
		
		ITimeAttendance data = (ITimeAttendance) calendarView.getCache(date);
		// Missing records, the NULL_VALUE marker and records without an attendance date draw
		// nothing.
		if(data == null || data == NULL_VALUE || data.getAttendanceDate() == null){
			return;
		}
		
		final int margin = (int) (5 * oneDP);
		String dateStr = "";
		if(data.getLateMins() != 0){
			dateStr = DateTimeHelper.formatHoursAndMinutes(data.getLateMins());
		}
		
		Rect bounds = cell.getBounds();
		
		mTextPaint.setTextSize(10 * oneDP);
		mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark) );
		if (dateStr.length() > 0) {
			mTextPaint.getTextBounds(dateStr,0,dateStr.length(), textRect);
			// x right-aligns the text: with bounds.right 200, margin 10 and text width 30, drawing
			// starts at 160; y adds the text height because drawText places text by its baseline.
			canvas.drawText(dateStr, bounds.right - margin  - textRect.width(), bounds.top + margin  + textRect.height(), mTextPaint);
		}
		
	}

	/**
	 * Runs the inherited click handling first, then offers details only when the day has a cached
	 * record.
	 */
	public void showSuperOnDateClicked(Date date) {
		super.onDateClicked(date);
		ITimeAttendance attendanceData = (ITimeAttendance) calendarView.getCache(date);
		if(attendanceData == null) return;
		
		showChoiceDialog(attendanceData, date);
	}

	private void showLateDetails(Date date) {
		showLateDialog(date);
	}
	
	protected void showLateDialog(Date date) {
		getLateDialog(date).showDialog(this);
	}
	
	protected abstract AttendanceLateDialog getLateDialog(Date date);

	public void showChoiceDialog(final ITimeAttendance attedanceRecord, final Date date) {
		// The list is shared with the picker's click listener, which looks entries up by tapped
		// index, so it holds the options of the most recent call.
		optionItemList.clear();
		// option ids: 5 = time log, 4 = late
		if(getTimeLogDialog(attedanceRecord) != null 
				&& attedanceRecord.getFirstInPunch() != null){
			optionItemList.add(new OptionItem(OptionItem.TIME_LOG_ITEM, getString(R.string.time_log)));
		}
		
		// getLateDialog is called here only to test availability; showLateDialog calls it again to
		// get the dialog it shows.
		if(attedanceRecord.getLateMins() != 0 && getLateDialog(date) != null){
			optionItemList.add(new OptionItem(OptionItem.LATE_ITEM, getString(R.string.late)));
	    }
		// No options means no dialog; a single option skips the picker and opens that detail
		// directly.
		if(optionItemList.size() > 0){
			if(optionItemList.size() == 1){
				showOnClickDetails(optionItemList.get(0).id, date, attedanceRecord.getAssociateId());
			}else{
				createDialogAndShow(date, attedanceRecord.getAssociateId());
			} 
		}
	}
	
	private void createDialogAndShow(final Date date , final int associateId){
		int counLength = optionItemList.size();
		CharSequence[] titleOption = new CharSequence[counLength];
		for (int i = 0; i < counLength; i++) {
			titleOption[i] = optionItemList.get(i).displayLabel;
		}
		try {
			AlertDialog.Builder taskDialog = new AlertDialog.Builder(getActivity());
			taskDialog.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date)).setItems(titleOption, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					showOnClickDetails(optionItemList.get(i).id, date, associateId);
				}
			});
			taskDialog.show();
		} catch (Exception e) {
			CrystalLog.e(TAG, "Alert Dialog failed", e);
		}
	}
	
	/**
	 * The time-log dialog is fetched again from the cached record for the date rather than reusing
	 * the one checked in showChoiceDialog.
	 */
	private void showOnClickDetails(int id, Date date, int associateId){
		if (id == OptionItem.LATE_ITEM) {
			showLateDetails(date);
		} else if (id == OptionItem.TIME_LOG_ITEM) {
			final AttendanceTimeLogDialog myTimeLogDialog = getTimeLogDialog((ITimeAttendance) calendarView.getCache(date));
			myTimeLogDialog.showDialog(this);
		}
	}
	
}
