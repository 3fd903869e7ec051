/*
 * Draws each day cell of an attendance calendar and turns a tap on a day into a choice of detail
 * dialogs. The draw callbacks read the day's ITimeAttendance from the calendar view cache.
 * Pre-draw paints the present background, a status label and a coloured request line taken from
 * the day's event type. Post-draw writes the first-in and last-out times into the cell corners. A
 * tap refills the shared optionItemList from the day's flags and from which dialogs the subclass
 * supplies, then either opens the one option directly or shows a list dialog whose click reads
 * back into that same list.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.manager.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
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
import crystal.mobile.wallet.timeattendance.beans.DayTypeEnum;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.beans.IEventEntry;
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
import java.util.Date;

public abstract class SubAbstractAttendanceFragment extends
		AbstractAttendanceDataFragment {

	/**
	 * Set once in onCreate; todayDate is the reference that every draw callback uses to sort a
	 * cell into past, today or future.
	 */
	private Date todayDate;
	private Date yesterdayDate;

	/**
	 * One drawable shared by all cells; its state and bounds are reset before each paint, so it
	 * never keeps the previous cell's size.
	 */
	private Drawable backgroundPresent;

	private Rect fHBound;
	private Rect sHBound;

	/**
	 * Tag for the error log entries written when a dialog or fragment commit fails.
	 */
	public final static String TAG = "SubAbstractAttendanceFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dates are taken when the fragment is created, so cells keep being judged against
		// that day until the fragment is created again.
		todayDate = DateTimeHelper.getTodayDate();
		yesterdayDate = DateTimeHelper.getTodayDate(-1);
		fHBound = new Rect();
		sHBound = new Rect();
		backgroundPresent = getResources().getDrawable(
				R.drawable.attendance_cell_present);
	}

	@Override
	public boolean onPreDraw(Canvas canvas, Drawable background, Date date) {
		// A date equal to todayDate counts as neither past nor future, so today takes the branches
		// guarded only by !isFuture.
		boolean isToday = todayDate.equals(date);
		boolean isPast = date.before(todayDate);
		boolean isFuture = date.after(todayDate);
		boolean status = false;
		// The cache yields null for a day with no loaded data, and such a cell gets no extra
		// drawing.
		ITimeAttendance timeAttendance = (ITimeAttendance) calendarView.getCache(date);
		if (timeAttendance == null) {
			return false;
		}
		// The background and status label need both shift bounds; a day missing either one still
		// goes on to the event line.
		if (timeAttendance.getShiftStart() != null
				&& timeAttendance.getShiftEnd() != null) {
			status = drawBackground(canvas, background, isPast, isFuture,
					timeAttendance);
		}
		String eventTypeId = getEventTypeId(timeAttendance);
		// Both drawing steps have already run by here; the result reports whether either of them
		// added content.
		boolean drawStatus = drawEvents(canvas, background, timeAttendance, date, eventTypeId);
		return status | drawStatus;
	}

	/**
	 * Draws at most one shortfall label, checked in the order late, early going, early coming.
	 * Example: lateMins 0 and earlyGoingMins 15 give "EG:" followed by the formatted 15 minutes,
	 * in pink.
	 */
	private boolean drawShortFall(Canvas canvas, Drawable background,
			boolean isPast, boolean isFuture, ITimeAttendance timeAttendance,
			String eventTypeId) {
		if (timeAttendance.getLateMins() > 0) {
			drawTopText(
					canvas,
					background,
					"Late:"
							+ DateTimeHelper.formatHoursAndMinutes(timeAttendance
									.getLateMins()), getResources().getColor(
							R.color.red));
			return true;
		}
		if (timeAttendance.getEarlyGoingMins() > 0) {
			drawTopText(
					canvas,
					background,
					"EG:"
							+ DateTimeHelper.formatHoursAndMinutes(timeAttendance
									.getEarlyGoingMins()), getResources()
							.getColor(R.color.pink));
			return true;
		}
		if (timeAttendance.getEarlyComingMins() > 0) {
			drawTopText(
					canvas,
					background,
					"EC:"
							+ DateTimeHelper.formatHoursAndMinutes(timeAttendance
									.getEarlyComingMins()), getResources()
							.getColor(R.color.text_color_blue));
			return true;
		}
		return false;
	}

	public boolean drawBackground(Canvas canvas, Drawable background,
			boolean isPast, boolean isFuture, ITimeAttendance timeAttendance) {
		// Copying the cell's state and bounds makes the present drawable match the cell's size and
		// pressed or selected look before the label goes over it.
		Rect bounds = background.getBounds();
		backgroundPresent.setState(background.getState());
		backgroundPresent.setBounds(bounds);
		backgroundPresent.draw(canvas);
		// The checks run in priority order and only the first match is drawn. A day flagged as
		// both holiday and unswipe shows "Holiday" only.
		if (timeAttendance.isHoliday()) {
			drawText(canvas, background, "Holiday", getResources().getColor(
					R.color.yellow));
			return true;
		}
		if (timeAttendance.isWeekOff()) {
			drawText(canvas, background, "WeekOff", getResources().getColor(
					R.color.green));
			return true;
		}
		// UnSwipe may show on today, but Single Punch and No I/O need a strictly past day, so
		// today's single punch draws no label yet.
		if (timeAttendance.isUnswipe() && !isFuture) {
			drawText(canvas, background, "UnSwipe", getResources().getColor(
					R.color.majenta));
			return true;
		}
		if (timeAttendance.isSinglePunch() && isPast && !isFuture) {
			drawText(canvas, background, "Single Punch", getResources()
					.getColor(R.color.navy_blue));
			return true;
		}
		if (timeAttendance.isNoOutPunch() && isPast && !isFuture) {
			drawText(canvas, background, "No I/O", getResources().getColor(
					R.color.colorPrimary));
			return true;
		}
		return false;
	}

	@Override
	public void onDraw(Canvas canvas, Drawable background, Date date) {
	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable background, Date date) {
		// Unlike pre-draw, this also skips the NULL_VALUE entry and returns for future days before
		// any text is measured.
		boolean isToday = todayDate.equals(date);
		boolean isPast = date.before(todayDate);
		boolean isFuture = date.after(todayDate);
		ITimeAttendance timeAttendance = (ITimeAttendance) calendarView.getCache(date);
		if (timeAttendance != null && timeAttendance != NULL_VALUE) {
			String firstInPunch;
			String lastOutPunch;
			if (isFuture) {
				return;
			}
			// The corner inset is five density-scaled pixels.
			int textOffset = (int) (oneDP * 5);
			int color = getResources().getColor(R.color.colorPrimary);
			if (timeAttendance.getFirstInPunch() != null) {
				firstInPunch = DateTimeHelper.HH_MM_12_HOURS.format(
						timeAttendance.getFirstInPunch()).toUpperCase();
			} else {
				firstInPunch = "";
			}

			if (timeAttendance.getLastOutPunch() != null) {
				lastOutPunch = DateTimeHelper.HH_MM_12_HOURS.format(
						timeAttendance.getLastOutPunch()).toUpperCase();
			} else if (timeAttendance.getLastPunch() != null){
				lastOutPunch = DateTimeHelper.HH_MM_12_HOURS.format(
						timeAttendance.getLastPunch()).toUpperCase();
			} else {
				lastOutPunch = "";

			}

			Rect bounds = background.getBounds();
			mTextPaint.setTextSize(getResources().getDimension(
					R.dimen.calendar_text_size));
			mTextPaint.setColor(color);
			if (firstInPunch.length() > 0) {
				// Measuring first right-aligns the text. Example: bounds.right 200, inset 10 and
				// text width 60 give x = 130. The baseline top + inset + height keeps the first-in
				// time inside the top edge.
				mTextPaint.getTextBounds(firstInPunch, 0, firstInPunch.length(),
						textRect);
				canvas.drawText(firstInPunch, bounds.right - textOffset
						- textRect.width(), bounds.top + textOffset
						+ textRect.height(), mTextPaint);
			}

			if (lastOutPunch.length() > 0) {
				mTextPaint.getTextBounds(lastOutPunch, 0, lastOutPunch.length(),
						textRect);
				// The last-out time sits on a baseline one inset above the cell's bottom edge.
				canvas.drawText(lastOutPunch, bounds.right - textOffset
						- textRect.width(), bounds.bottom - textOffset,
						mTextPaint);
			}
			canvas.drawText("", bounds.left + textOffset,bounds.bottom - textOffset,
					mTextPaint);
		}
	}

	/**
	 * Returns true whenever the day has an event type id, even when no request entry is found and
	 * nothing is drawn. Each call builds new service objects to look up the request entry and the
	 * event type.
	 */
	private boolean drawEvents(Canvas canvas,
			Drawable background, ITimeAttendance timeAttendance, Date date,
			String eventTypeId) {
		if (!StringUtil.isNullOrEmpty(eventTypeId)) {
			IEventEntry subEventEntry = new AttendanceRequestService(
					getActivity()).getSubAttendanceEventEntry(
					timeAttendance.getAssociateId(), eventTypeId,
					timeAttendance.getAttendanceDate());

			ApiAttendanceEventType eventType = new AttendanceEventService(
					getActivity()).getAttendanceEventType(eventTypeId);
			if (subEventEntry != null) {
				int color;
				// The status picks the colour: pending is yellow, approved is green, and forwarded
				// or any other status is orange.
				if (subEventEntry.getStatusName().equals(
						EventRequestStatusEnum.PENDING.toString())) {
					color = getResources().getColor(R.color.yellow);
				} else if (subEventEntry.getStatusName().equals(
						EventRequestStatusEnum.FORWARDED.toString())) {
					color = getResources().getColor(R.color.orange);
				} else if (subEventEntry.getStatusName().equals(
						EventRequestStatusEnum.APPROVED.toString())) {
					color = getResources().getColor(R.color.green);
				} else {
					color = getResources().getColor(R.color.orange);
				}
				// A day-based request shows the type's short name, a dash and the day-type key,
				// while an hourly one shows the full event name.
				if (subEventEntry.getIsEventHourly() == false) {
					drawSubText(
							canvas,
							background,
							eventType.getShortName()
									+ "-"
									+ DayTypeEnum.getDayType(
											subEventEntry.getFromDayType())
											.getKey2(), color);
				} else {
					drawSubText(canvas, background, eventType.getEventName(),
							color);
				}

			}

			return true;
		}
		return false;
	}

	public String getEventTypeId(ITimeAttendance timeAttendance) {
		// An empty string is returned when no entry matches, and callers treat that as "no event".
		String eventTypeId = "";
		// The last in-out entry of type 1, 2 or 3 decides the event type
		for (ApiInOutData swipeData : timeAttendance.getInOutData()) {
			if (swipeData.getType() == 1
					|| swipeData.getType() == 2
					|| swipeData.getType() == 3) {
				eventTypeId = swipeData.getEventTypeId();
			}

		}

		return eventTypeId;
	}

	@Override
	public void onDateClicked(Date date) {
		ITimeAttendance timeAttendance = (ITimeAttendance) calendarView.getCache(date);
		// A tap on a day with no cached data does nothing.
		if (timeAttendance != null) {
			showChoiceDialog(timeAttendance, date);
		}
	}

	/**
	 * A subclass can return null from any of these getters to keep that category out of the choice
	 * list. Each show method opens whatever dialog the getter returns, with this fragment passed
	 * in.
	 */
	protected abstract AttendanceLeaveDialog getLeaveDialog(Date date);

	protected void showLeaveDialog(Date date) {
		getLeaveDialog(date).showDialog(this);
	}

	protected abstract AttendanceLateDialog getLateDialog(Date date);

	protected void showLateDialog(Date date) {
		getLateDialog(date).showDialog(this);
	}

	protected abstract AttendanceEarlyComingDialog getEarlyComingDialog(
			Date date);

	protected void showEarlyComingDialog(Date date) {
		getEarlyComingDialog(date).showDialog(this);
	}

	protected abstract AttendanceEarlyGoingDialog getEarlyGoingDialog(Date date);

	protected void showEarlyGoingDialog(Date date) {
		getEarlyGoingDialog(date).showDialog(this);
	}

	protected abstract AttendanceExcessStayDialog getExcessStayDialog(Date date);

	protected void showExcessStayDialog(Date date) {
		getExcessStayDialog(date).showDialog(this);
	}

	protected abstract AttendancePermissionDialog getPermissionDialog(Date date);

	protected void showPermissionDialog(Date date) {
		getPermissionDialog(date).showDialog(this);
	}

	protected abstract AttendanceOnDutyDialog getOnDutyDialog(Date date);

	protected void showOnDutyDialog(Date date) {
		getOnDutyDialog(date).showDialog(this);
	}

	protected abstract AttendanceGeneralDialog getGeneralDialog(Date date);

	protected void showGeneralDialog(Date date) {
		getGeneralDialog(date).showDialog(this);
	}

	/**
	 * Cleared and refilled on every tap. The list dialog's click handler indexes into it, so its
	 * contents must stay the same between showing the dialog and the click.
	 */
	ArrayList<OptionItem> optionItemList = new ArrayList<>();

	private void showChoiceDialog(ITimeAttendance timeAttendance, Date date) {
		optionItemList.clear();
		String eventTypeId = getEventTypeId(timeAttendance);
		// Time log is offered only when the subclass supplies that dialog and the day has a
		// first-in punch.
		if (getTimeLogDialog(timeAttendance) != null && timeAttendance.getFirstInPunch()!=null) {
			optionItemList.add(new OptionItem(OptionItem.TIME_LOG_ITEM, getString(R.string.time_log)));
		}
		if (timeAttendance.isLeaveFH() || timeAttendance.isLeaveSH()) {
			if (getLeaveDialog(date) != null) {
				optionItemList.add(new OptionItem(OptionItem.LEAVE_ITEM, getString(R.string.leave)));
			}
		}
		// These checks use != 0, so negative minute values also add an option, while the shortfall
		// labels require values above zero.
		if (timeAttendance.getLateMins() != 0) {
			if (getLateDialog(date) != null) {
				optionItemList.add(new OptionItem(OptionItem.LATE_ITEM, getString(R.string.late)));
			}
		}

		if (timeAttendance.getEarlyComingMins() != 0) {
			if (getEarlyComingDialog(date) != null) {
				optionItemList.add(new OptionItem(OptionItem.EARLY_COMING_ITEM, getString(R.string.early_coming)));
			}
		}
		if (timeAttendance.getEarlyGoingMins() != 0) {

			if (getEarlyGoingDialog(date) != null) {
				optionItemList.add(new OptionItem(OptionItem.EARLY_GOING_ITEM, getString(R.string.early_going)));
			}
		}

		if (timeAttendance.getExcessStayMins() != 0) {
			if (getExcessStayDialog(date) != null) {
				optionItemList.add(new OptionItem(OptionItem.EXCESS_STAY_ITEM, getString(R.string.excess_stay)));
			}
		}

		if (getPermissionDialog(date) != null
				&& timeAttendance.isHasPermission()) {
			optionItemList.add(new OptionItem(OptionItem.PERMISSION_ITEM, getString(R.string.permission)));
		}
		if (!StringUtil.isNullOrEmpty(eventTypeId)) {
			ApiAttendanceEventType eventType = new AttendanceEventService(
					getActivity()).getAttendanceEventType(eventTypeId);
			// The event category is compared without regard to case, against "OD" here and
			// "General" below. The same event type is looked up separately for each check.
			if (getOnDutyDialog(date) != null
					&& eventType.getCategoryShortName() != null
					&& eventType.getCategoryShortName()
							.equalsIgnoreCase("OD")) {
				optionItemList.add(new OptionItem(OptionItem.ONDUTY_ITEM, getString(R.string.onduty)));
			}
		}
		if (!StringUtil.isNullOrEmpty(eventTypeId)) {
			ApiAttendanceEventType eventType = new AttendanceEventService(
					getActivity()).getAttendanceEventType(eventTypeId);
			if (getGeneralDialog(date) != null
					&& eventType.getCategoryShortName() != null
					&& eventType.getCategoryShortName().equalsIgnoreCase(
							"General")) {
				optionItemList.add(new OptionItem(OptionItem.GENERAL_ITEM, getString(R.string.general)));
			}
		}

		// No option means nothing opens. A single option opens its dialog directly without a list,
		// and more than one shows a picker.
		if (optionItemList.size() > 0) {
			if (optionItemList.size() == 1) {
				showOnClickDetails(optionItemList.get(0).id, date,
						timeAttendance.getAssociateId());
			} else {
				createDialogAndShow(date, timeAttendance.getAssociateId());
			}
		}
	}

	private void createDialogAndShow(final Date date, final int employeeId) {
		final int size = optionItemList.size();
		CharSequence[] sequences = new CharSequence[size];
		// Labels are copied in list order, so the picker's which index selects the same
		// OptionItem.
		for (int i = 0; i < size; i++) {
			sequences[i] = optionItemList.get(i).displayLabel;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
			builder.setItems(sequences,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							showOnClickDetails(
									optionItemList.get(which).id, date,
									employeeId);
						}
					});
			builder.show();
		} catch (Exception e) {
			CrystalLog.e(
					TAG,
					"Alert Dialog failed",
					e);
		}
	}

	/**
	 * Routes an option id to its dialog. For the time log, the day's data is read again from the
	 * cache by date, because only the id and date reach this method.
	 */
	private void showOnClickDetails(final int id, Date date, int employeeId) {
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
			ITimeAttendance timeAttendance = (ITimeAttendance) calendarView.getCache(date);
			getTimeLogDialog(timeAttendance).showDialog(this);
		}
	}

	/**
	 * Each of these wrappers passes straight through to the matching show-dialog method.
	 */
	private void showLeaveDetails(Date date) {
		showLeaveDialog(date);
	}

	private void showLateDetails(Date date) {
		showLateDialog(date);
	}

	private void showEarlyComingDetails(Date date) {
		showEarlyComingDialog(date);
	}

	private void showEarlyGoingDetails(Date date) {
		showEarlyGoingDialog(date);
	}

	private void showExcessStayDetails(Date date) {
		showExcessStayDialog(date);
	}

	private void showPermissionDetails(Date date) {
		showPermissionDialog(date);
	}

	private void showOnDutyDetails(Date date) {
		showOnDutyDialog(date);
	}

	private void showGeneralDetails(Date date) {
		showGeneralDialog(date);
	}

	@Override
	protected LegendAdapter.LegendItem[] getLegends() {
		return new LegendAdapter.LegendItem[] {
				new LegendAdapter.LegendItem(getString(R.string.permission),
						new TriangleShapeDrawable(Color.YELLOW)),
				new LegendAdapter.LegendItem(getString(R.string.hourly_oduty),
						new CircleShapeDrawable()),
				 };
	}

	/**
	 * Replaces the content of mainContainer with the given fragment. A non-empty name also becomes
	 * the breadcrumb and the action bar title.
	 */
	public void showFragment(Fragment fragment, String fragmentName,
			boolean addToBackStack) {
		try {
			FragmentTransaction fragmentTransaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.mainContainer, fragment,
					fragmentName);
			if (!StringUtil.isNullOrEmpty(fragmentName)) {
				fragmentTransaction.setBreadCrumbTitle(fragmentName);
				((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
						fragmentName);
			}
			if (addToBackStack) {
				// The back stack name joins the fragment class and a shared counter that goes up
				// on each use, so repeated entries get distinct names.
				fragmentTransaction.addToBackStack("fragment_"
						+ fragment.getClass() + "_"
						+ BaseNavigationViewActivity.fragmentCounter++);
			}
			// Committing while allowing state loss lets this run after the activity has saved its
			// state, but such a transaction can be lost if that state is restored. Failures are
			// logged, not thrown.
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
			CrystalLog.e(TAG ,
					"Fragment Commit Failed", e);
		}
	}

}
