/*
 * Paints each calendar day's attendance status and sends a tapped day to the matching detail
 * dialog. onPreDraw takes the cached ITimeAttendance for a date, draws a background with one
 * status label and an on-duty event name, and onPostDraw then overlays the first-in and last-out
 * punch times. onDateClicked builds an option list from the same record, opens the single option
 * directly or shows a chooser, and dispatches through showOnClickDetails to dialogs built by the
 * abstract factory methods. onCreate must run before any drawing, since the date fields, drawable
 * and service it sets are read unchecked later.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.hr.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.BaseNavigationViewActivity;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.models.OptionItem;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiInOutData;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceDataFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceEarlyComingDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceEarlyGoingDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceExcessStayDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceGeneralDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceLateDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceLeaveDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendanceOnDutyDialog;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AttendancePermissionDialog;
import crystal.mobile.wallet.ui.views.CircleShapeDrawable;
import crystal.mobile.wallet.ui.views.TriangleShapeDrawable;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings({"ALL", "ResultOfMethodCallIgnored", "deprecation"})
public abstract class HRAbstractAttendanceFragment extends AbstractAttendanceDataFragment {

	public static final String TAG = "HRAbstractAttendanceFragment";

	Calendar dummyCalendar = Calendar.getInstance();
	private Drawable drawableStripe;
	private Date todayDate;
	private Date yesterdayDate;
	private Rect fHBound;
	private Rect sHBound;
	private Drawable backgroundPresent;
	protected AttendanceRequestService service;
	// Shared between showChoiceDialog, which clears and refills it on every tap, and the chooser's
	// click listener, which reads it by index when an item is picked.
	ArrayList<OptionItem> optionItemList = new ArrayList<OptionItem>();

	private Rect textBounds = new Rect();
	private Paint mCirclePaint = new Paint();
	private Paint mLinePaint = new Paint();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both dates are taken once, so a fragment kept alive past midnight still compares days
		// against the day it was created on; Date.equals matches only the exact instant returned
		// here.
		todayDate = DateTimeHelper.getTodayDate();
		yesterdayDate = DateTimeHelper.getTodayDate(-1);
		fHBound = new Rect();
		sHBound = new Rect();
		drawableStripe = getResources().getDrawable(R.drawable.stripe);
		backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);
		service = new AttendanceRequestService(getActivity());
	}

	@Override
	public boolean onPreDraw(Canvas canvas, Drawable drawable, Date date) {

		// A date equal to todayDate is neither lastDay nor nextDay, because before and after are
		// both strict.
		boolean today = todayDate.equals(date);
		boolean lastDay = date.before(todayDate);
		boolean nextDay = date.after(todayDate);

		ITimeAttendance attendance = (ITimeAttendance) calendarView.getCache(date);
		if (attendance == null) {
			// Returning false reports that nothing was drawn for this day.
			return false; // nothing to draw
			
		}
		
		boolean dataAvailable = false;
		// The background and status label need both shift bounds; without them only the event name
		// can be drawn.
		if(attendance.getShiftStart() != null && attendance.getShiftEnd() != null) {
			dataAvailable = drawBackground(canvas, drawable, lastDay, nextDay, attendance);
		}
		
		// Events are drawn whatever the shift data holds, so an on-duty name can appear on a day
		// with no shift.
		boolean eventTypeDetected = drawEvents(canvas, drawable, attendance);
		
		// True when either the status label or the event name was drawn.
		return (dataAvailable || eventTypeDetected);
	}

	public boolean drawBackground(Canvas canvas, Drawable drawable, boolean lastDay, boolean nextDay, ITimeAttendance attendance)
	{
		
		// Compute rectangle to place the background drawable in, then draw it.
		Rect dayRect = drawable.getBounds();
		// The day drawable's state is copied so the present background follows the same pressed or
		// selected look.
		backgroundPresent.setState(drawable.getState());
		backgroundPresent.setBounds(dayRect);
		backgroundPresent.draw(canvas);
		
		// The first matching status wins, so a holiday that is also unswiped shows only "Holiday".
		// A day with shift data but no status keeps the present background and returns false.
		if(attendance.isHoliday()) {
			drawText(canvas, drawable, "Holiday", getResources().getColor(R.color.yellow));
			return true;
		} else if(attendance.isWeekOff()) {
			drawText(canvas, drawable, "WeekOff", getResources().getColor(R.color.green));
			return true;
		} else if(attendance.isUnswipe() && !nextDay){
				drawText(canvas, drawable, "UnSwipe", getResources().getColor(R.color.majenta));
				return true;
		} else if(attendance.isSinglePunch() && lastDay && !nextDay) {
			drawText(canvas, drawable, "Single Punch", getResources().getColor(R.color.navy_blue));
			return true;
		} else if(attendance.isNoOutPunch() && lastDay && !nextDay) {
			drawText(canvas, drawable, "No I/O", getResources().getColor(R.color.colorPrimary));
			return true;
		}
		return false;
	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable drawable, Date date) {

		boolean today = todayDate.equals(date);
		boolean lastDay = date.before(todayDate);
		boolean nextDay = date.after(todayDate);

		ITimeAttendance attendance = (ITimeAttendance) calendarView.getCache(date);

		// Skips both a missing record and the NULL_VALUE marker, which is compared by identity.
		if (attendance == null || attendance == NULL_VALUE) {
			return;
		}

		// Future days get no punch times.
		if(nextDay) return;
		// Five dp in pixels; for example, with oneDP at 2.0 the padding is 10 px.
		int paddingBottomRight = (int) (oneDP * 5);
		
		int color = getResources().getColor(R.color.colorPrimary);

		String s1 = "";
		String s2 = "";

		if (attendance.getFirstInPunch() != null) {
			s1 = DateTimeHelper.HH_MM_12_HOURS.format(attendance.getFirstInPunch()).toUpperCase();
		}

		if (attendance.getLastOutPunch() != null) {
			s2 = DateTimeHelper.HH_MM_12_HOURS.format(attendance.getLastOutPunch()).toUpperCase();
		} else if (attendance.getLastPunch() != null) {
			s2 = DateTimeHelper.HH_MM_12_HOURS.format(attendance.getLastPunch()).toUpperCase();
		}

		Rect dayRect = drawable.getBounds();
		mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
		mTextPaint.setColor(color);
		if (s1.length() > 0) {
			mTextPaint.getTextBounds(s1, 0, s1.length(), textRect);
			// Right-aligned inside the day cell; the baseline sits one text height below the top
			// padding, so the text's top lines up with that padding.
			canvas.drawText(s1, dayRect.right - paddingBottomRight - textRect.width(), dayRect.top+ paddingBottomRight + textRect.height(), mTextPaint);
		
		}

		if (s2.length() > 0) {
			mTextPaint.getTextBounds(s2, 0, s2.length(), textRect);
			// Also right-aligned; the baseline sits on the bottom padding.
			canvas.drawText(s2, dayRect.right - paddingBottomRight - textRect.width(), dayRect.bottom - paddingBottomRight, mTextPaint);
		}
		
		canvas.drawText("", dayRect.left + paddingBottomRight, dayRect.bottom - paddingBottomRight, mTextPaint);
		
	}

	// Draws the name of the first in-out entry typed 1, 2 or 3 and stops there. getEventTypeId
	// instead keeps the last such entry, so the two can differ when a day has several.
	private boolean drawEvents(Canvas canvas, Drawable drawable, ITimeAttendance attendance) {

		int color = getResources().getColor(R.color.yellow);

		// Entry types 1, 2 and 3 are on-duty events
		for (ApiInOutData inOutData : attendance.getInOutData()) {
			if (inOutData.getType() == 1 || inOutData.getType() == 2 || inOutData.getType() == 3) {
				// A new AttendanceEventService is made for each matching entry; the loop returns
				// right after its first use.
				AttendanceEventService service = new AttendanceEventService(getActivity());
				ApiAttendanceEventType eventType = service.getAttendanceEventType(inOutData.getEventTypeId());
				drawSubText(canvas, drawable, eventType.getEventName(), color);
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the event type id of the last on-duty entry, or an empty string
     */
	public String getEventTypeId(ITimeAttendance attendance) {

		String eventTypeId = "";
		// Each match overwrites the previous one, so the last on-duty entry wins; an empty list
		// gives the empty string.
		for (ApiInOutData inOutData : attendance.getInOutData()) {
			if (inOutData.getType() == 1 || inOutData.getType() == 2 ||
					inOutData.getType() == 3) {
				eventTypeId = inOutData.getEventTypeId();
			}
		}
		return eventTypeId;
	}

	@Override
	public void onDraw(Canvas canvas, Drawable drawable, Date date) {

	}

	@Override
	public void onDateClicked(Date date) {
		ITimeAttendance attendance = (ITimeAttendance) calendarView.getCache(date);
		// Taps on days without a cached record are ignored.
		if (attendance != null) {
			showChoiceDialog(attendance, date);

		}
	}

	protected void showLeaveDialog(Date date) {
		AttendanceLeaveDialog dialog = getLeaveDialog(date);
		dialog.showDialog(this);
	}

	protected void showLateDialog(Date date) {
		AttendanceLateDialog dialog = getLateDialog(date);
		dialog.showDialog(this);
	}

	protected void showEarlyComingDialog(Date date) {
		AttendanceEarlyComingDialog dialog = getEarlyComingDialog(date);
		dialog.showDialog(this);
	}

	protected void showEarlyGoingDialog(Date date) {
		AttendanceEarlyGoingDialog dialog = getEarlyGoingDialog(date);
		dialog.showDialog(this);
	}

	protected void showExcessStayDialog(Date date) {
		AttendanceExcessStayDialog dialog = getExcessStayDialog(date);
		dialog.showDialog(this);
	}

	protected void showPermissionDialog(Date date) {

		AttendancePermissionDialog dialog = getPermissionDialog(date);
		dialog.showDialog(this);
	}

	protected void showOnDutyDialog(Date date) {

		AttendanceOnDutyDialog dialog = getOnDutyDialog(date);
		dialog.showDialog(this);
	}

	protected void showGeneralDialog(Date date) {

		AttendanceGeneralDialog dialog = getGeneralDialog(date);
		dialog.showDialog(this);
	}

	// Each factory may return null; showChoiceDialog then leaves that option out.
	protected abstract AttendanceLeaveDialog getLeaveDialog(Date date);

	protected abstract AttendanceLateDialog getLateDialog(Date date);

	protected abstract AttendanceEarlyComingDialog getEarlyComingDialog(Date date);

	protected abstract AttendanceEarlyGoingDialog getEarlyGoingDialog(Date date);

	protected abstract AttendanceExcessStayDialog getExcessStayDialog(Date date);

	protected abstract AttendancePermissionDialog getPermissionDialog(Date date);

	protected abstract AttendanceOnDutyDialog getOnDutyDialog(Date date);

	protected abstract AttendanceGeneralDialog getGeneralDialog(Date date);

	// Every option needs both a condition in the record and a non-null dialog from its factory.
	// Because the factories are called here only to test for null and again when the option is
	// shown, a subclass may build the same dialog twice per tap.
	private void showChoiceDialog(ITimeAttendance attendance, Date date) {

		optionItemList.clear();
		String eventTypeId = getEventTypeId(attendance);

		// The time log option also needs a first-in punch.
		if(getTimeLogDialog(attendance) != null && attendance.getFirstInPunch() != null) {
			optionItemList.add(new OptionItem(OptionItem.TIME_LOG_ITEM, getString(R.string.time_log)));
		}
		if ((attendance.isLeaveFH() || attendance.isLeaveSH()) && getLeaveDialog(date) != null) {
			optionItemList.add(new OptionItem(OptionItem.LEAVE_ITEM, getString(R.string.leave)));
		}

		// Any non-zero minute count adds the option, negative values included.
		if(attendance.getLateMins() != 0 && getLateDialog(date) != null) {
			optionItemList.add(new OptionItem(OptionItem.LATE_ITEM, getString(R.string.late)));
		}

		if(attendance.getEarlyComingMins() != 0 && getEarlyComingDialog(date) != null) {
			optionItemList.add(new OptionItem(OptionItem.EARLY_COMING_ITEM, getString(R.string.early_coming)));
		}

		if(attendance.getEarlyGoingMins() != 0 && getEarlyGoingDialog(date) != null) {
			optionItemList.add(new OptionItem(OptionItem.EARLY_GOING_ITEM, getString(R.string.early_going)));
		}

		if(attendance.getExcessStayMins() != 0 && getExcessStayDialog(date) != null) {
			optionItemList.add(new OptionItem(OptionItem.EXCESS_STAY_ITEM, getString(R.string.excess_stay)));
		}

		if (getPermissionDialog(date) != null && attendance.isHasPermission()) {
			optionItemList.add(new OptionItem(OptionItem.PERMISSION_ITEM, getString(R.string.permission)));
		}

		if (!StringUtil.isNullOrEmpty(eventTypeId)) {
			AttendanceEventService service = new AttendanceEventService(getActivity());
			ApiAttendanceEventType eventType = service.getAttendanceEventType(eventTypeId);
			// Only event types whose category short name is "OD", ignoring case, offer the on-duty
			// option.
			if (getOnDutyDialog(date) != null && eventType.getCategoryShortName() != null && eventType.getCategoryShortName().equalsIgnoreCase("OD")) {
				optionItemList.add(new OptionItem(OptionItem.ONDUTY_ITEM, getString(R.string.onduty)));
			}
		}

		// No options does nothing; one option opens its dialog directly; two or more open a
		// chooser titled with the date.
		if(optionItemList.size() > 0) {
			if(optionItemList.size() == 1) {
				showOnClickDetails(optionItemList.get(0).id, date, attendance.getAssociateId());
			} else {
				createDialogAndShow(date, attendance.getAssociateId());
			}
		}
	}

	private void createDialogAndShow(final Date date, final int employeeId) {

		int size = optionItemList.size();
		// Labels are copied in list order, so the chooser's "which" index maps straight back to
		// optionItemList.
		CharSequence[] items = new CharSequence[size];
		for(int i = 0; i < size; i++) {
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
		} catch(Exception e){
			CrystalLog.e(TAG, "Alert Dialog failed", e);
		}
	}

	private void showOnClickDetails(int id, final Date date, int employeeId) {

		if (id == OptionItem.LEAVE_ITEM) {
			showLeaveDetails(date);
		} else if (id == OptionItem.LATE_ITEM) {
			showLateDetails(date);
		} else if (id == OptionItem.EARLY_COMING_ITEM) {
			showEarlyComingDetails(date);
		} else if (id == OptionItem.EARLY_GOING_ITEM) {
			showEarlyGoingDetails(date);
		} else if (id == OptionItem.EXCESS_STAY_ITEM) {
			showExcessStayDetails(date);
		} else if (id == OptionItem.PERMISSION_ITEM) {
			showPermissionDetails(date);
		} else if (id == OptionItem.ONDUTY_ITEM) {
			showOnDutyDetails(date);
		} else if (id == OptionItem.GENERAL_ITEM) {
			showGeneralDetails(date);
		} else if (id == OptionItem.TIME_LOG_ITEM) {
			// Reads the record from the cache again rather than receiving it, so it relies on the
			// cache still holding this date when the option is chosen.
			ITimeAttendance attendance = (ITimeAttendance) calendarView.getCache(date);
			getTimeLogDialog(attendance).showDialog(this);
		}
	}

	private void showLeaveDetails(final Date date) {
		showLeaveDialog(date);
	}

	private void showLateDetails(final Date date) {
		showLateDialog(date);
	}

	private void showEarlyComingDetails(final Date date) {
		showEarlyComingDialog(date);
	}

	private void showEarlyGoingDetails(final Date date) {
		showEarlyGoingDialog(date);
	}

	private void showExcessStayDetails(final Date date) {
		showExcessStayDialog(date);
	}

	private void showPermissionDetails(final Date date) {
		showPermissionDialog(date);
	}
	
	private void showOnDutyDetails(final Date date) {
		showOnDutyDialog(date);
	}

	private void showGeneralDetails(final Date date) {
		showGeneralDialog(date);
	}

	@Override
	protected LegendAdapter.LegendItem[] getLegends() {
		// Two legend entries: a yellow triangle for permission and a circle for hourly on-duty.
		return new LegendAdapter.LegendItem[]{
				new LegendAdapter.LegendItem(getString(R.string.permission), new TriangleShapeDrawable(Color.YELLOW)),
				new LegendAdapter.LegendItem(getString(R.string.hourly_oduty), new CircleShapeDrawable())
		};
	}

	public void showFragment(Fragment fragment, String tag, boolean addToBackStack) {

		try {
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();

			// Replaces whatever fragment is in the main container.
			ft.replace(R.id.mainContainer, fragment, tag);

			// A non-empty tag also serves as the breadcrumb and action bar title.
			if (!StringUtil.isNullOrEmpty(tag)) {
				ft.setBreadCrumbTitle(tag);

				((AppCompatActivity) getActivity()).getSupportActionBar()
						.setTitle(tag);
			}

			if (addToBackStack) {
				// The shared counter is incremented after it is read, so each back-stack entry
				// gets a distinct name even when the same fragment class is pushed again.
				ft.addToBackStack("fragment_" + fragment.getClass() + "_" + BaseNavigationViewActivity.fragmentCounter++);
			}
			// Allows the commit even after the activity has saved its state; in that case the
			// change may be lost if the activity is later restored.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			// Any failure, such as the fragment not being attached to an activity, is logged and
			// the transaction is abandoned.
			CrystalLog.e(TAG, "Fragment Commit Failed", e);
		}
	}
}
