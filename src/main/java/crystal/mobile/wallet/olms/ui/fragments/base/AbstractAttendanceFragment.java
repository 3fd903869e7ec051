/*
 * Renders a month calendar of attendance and sends taps on a day to detail screens. For each day
 * cell the calendar calls onPreDraw and then onPostDraw. onPreDraw draws the status label. A
 * single-shift day takes one whole-day path. A dual-shift day takes a first-half path and a
 * second-half path. Request labels such as deviation, permission and on-duty follow. onPostDraw
 * writes punch times and short words into the cell corners. Both read the IAggregateData cached
 * for that date and the display flags in the CalendarSettingModel loaded in onResume. A tap builds
 * a list of options from the cached data, the settings and the dialogs the subclass supplies. One
 * option opens directly and several open a chooser.
 */
package crystal.mobile.wallet.olms.ui.fragments.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.BaseNavigationViewActivity;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.models.OptionItem;
import crystal.mobile.wallet.olms.beans.CalendarSettingModel;
import crystal.mobile.wallet.olms.beans.DRequestTypeEnum;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.beans.ILeaveRequest;
import crystal.mobile.wallet.olms.services.LeaveRequestService;
import crystal.mobile.wallet.olms.ui.fragments.request.RegularizationFragment;
import crystal.mobile.wallet.ui.views.CircleShapeDrawable;
import crystal.mobile.wallet.ui.views.TriangleShapeDrawable;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Subclasses enable or disable each detail dialog by returning an instance or null from the
 * abstract factories. calendarView, NULL_VALUE, the text paints, textRect, oneDP and the drawText
 * helpers are inherited from AbstractAggregateDataFragment.
 */
public abstract class AbstractAttendanceFragment extends
        AbstractAggregateDataFragment {

    public static final String TAG = "AbstractAttendanceFragment";

    /**
     * Painted under every single-shift cell that has data. drawBackground copies the cell
     * drawable's state and bounds onto it before each draw, so this one instance serves every
     * cell.
     */
    private Drawable backgroundPresent;
    /**
     * Captured once in onCreate. Every today, before and after test in the draw methods compares
     * against this value for as long as the fragment lives.
     */
    private Date todayDate;
    private Date yesterdayDate;

    private Rect fHBound;
    private Rect sHBound;
    private DRequestTypeEnum deviationRequest;
    /**
     * Holds the options for the most recent tap. showChoiceDialog clears and refills it, and the
     * chooser's click listener later reads it by index. It must therefore still hold the same
     * items when the user picks one.
     */
    ArrayList<OptionItem> optionItemList = new ArrayList<>();

    protected LeaveRequestService service;
    /**
     * Set in onResume and read by every draw and tap path to decide which labels and options
     * appear. Those paths use it without a null check, so they depend on onResume having run
     * first.
     */
    private CalendarSettingModel calendarSettingModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        todayDate = DateTimeHelper.getTodayDate();
        yesterdayDate = DateTimeHelper.getTodayDate(-1);
        fHBound  = new Rect();
        sHBound  = new Rect();
        deviationRequest = DRequestTypeEnum.NO;
        backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume rather than once in onCreate. Drawing and tap handling therefore
        // use the settings as they were at the last resume.
        calendarSettingModel = getCalendarSettingModel(getActivity());

    }

    public abstract boolean hasRightToRegularize();

    @Override
    public boolean onPreDraw(Canvas canvas, Drawable drawable, Date date) {
        boolean processed = false;
        // Date.equals needs the same millisecond value, so a cell counts as today only when its
        // date matches todayDate exactly. For any one date exactly one of these three flags is
        // true.
        boolean isToday = todayDate.equals(date);
        boolean isBeforeToday = date.before(todayDate);
        boolean isAfterToday = date.after(todayDate);
        IAggregateData aggregateData = (IAggregateData) calendarView
                .getCache(date);


        // A missing cache entry and the NULL_VALUE marker both mean there is no attendance data.
        // The cell is left to default drawing and false is returned.
        if (aggregateData == null || aggregateData == NULL_VALUE) {
            return processed;
        }

        boolean linesDrawn = false;

        // A single-shift day gets one whole-cell status. A dual-shift day evaluates each half
        // separately, and a half is evaluated only when it has at least one punch recorded.
        if (!aggregateData.isDualShift()) {
            linesDrawn = drawBackground(canvas, drawable, isBeforeToday, isAfterToday, aggregateData);
        } else {
            if(aggregateData.getFS_ShiftPunchIn() != null || aggregateData.getFS_ShiftPunchOut() != null) {
                linesDrawn = drawFHBackground(canvas, drawable, isBeforeToday, isAfterToday, aggregateData);
            }
            if(aggregateData.getSS_ShiftPunchIn() != null || aggregateData.getSS_ShiftPunchOut() != null) {
                // When both halves are evaluated, linesDrawn holds only this second call's result.
                linesDrawn = drawSHBackground(canvas, drawable, isBeforeToday, isAfterToday, aggregateData);
            }
        }

        // drawRequests sits left of the || so it always runs and draws its label even when a
        // background label was already drawn. With the operands swapped, it would be skipped
        // whenever linesDrawn is already true.
        linesDrawn = drawRequests(canvas, drawable, aggregateData, date) || linesDrawn ;

        processed = linesDrawn;

        return processed;
    }

    /**
     * Tests the day's states in a fixed priority and returns true as soon as one branch matches.
     * The holiday, half-day leave, date-wise OD and shortfall branches claim the cell even when
     * their setting hides the label. The weekoff, full-day leave, unswipe, single punch and
     * no-punch branches put the setting in their test, so they fall through to lower branches when
     * it is off. Example: a holiday with its label off returns true with only the background
     * drawn. A weekoff with its label off goes on to the leave tests.
     */
    public boolean drawBackground(Canvas canvas, Drawable drawable, boolean isBeforeToday, boolean isAfterToday, IAggregateData aggregateData) {

        Rect bounds = drawable.getBounds();

        // Copying the cell drawable's state and bounds makes the shared background match this
        // cell's size and state. It is drawn before any test, so even a cell that returns false
        // gets it.
        backgroundPresent.setState(drawable.getState());
        backgroundPresent.setBounds(bounds);
        backgroundPresent.draw(canvas);
        if (aggregateData.isHoliday() ) {
            if(calendarSettingModel.getCalendarEventHoliday()) {
                drawText(canvas, drawable, "Holiday", getResources().getColor(R.color.yellow));
            }
            return true;
        } else if (aggregateData.isWeekOff() && calendarSettingModel.getCalendarEventWeekoff()) {
            drawText(canvas, drawable, "WeekOff", getResources().getColor(R.color.green));
            return true;
        } else if (aggregateData.hasLeaveWholeDay() && calendarSettingModel.getCalendarEventLeave()) {
            drawText(canvas, drawable, "Leave FD", getResources().getColor(R.color.violet_medium));
            return true;
        } else if (aggregateData.hasLeave()) {
            // A half-day leave may set both half flags, in which case both "Leave FH" and "Leave
            // SH" are passed to drawText for the same cell.
            if(aggregateData.isHasLeaveFH()) {
                if(calendarSettingModel.getCalendarEventLeave()) {
                    drawText(canvas, drawable, "Leave FH", getResources().getColor(R.color.violet_medium));
                }
            }
            if(aggregateData.isHasLeaveSH()) {
                if(calendarSettingModel.getCalendarEventLeave()) {
                    drawText(canvas, drawable, "Leave SH", getResources().getColor(R.color.violet_medium));
                }
            }
            return true;
        } else if (aggregateData.getHasDateODFH() || aggregateData.getHasDateODSH()
                || aggregateData.getHasPendingDateODFH() || aggregateData.getHasPendingDateODSH()) {
            // Approved and pending date-wise OD count alike. Both halves on gives "Date OD", and
            // one half alone gives the half-specific label.
            boolean isFHOn = false, isSHOn = false;

            if (aggregateData.getHasDateODFH() || aggregateData.getHasPendingDateODFH()) {
                isFHOn = true;
            }
            if (aggregateData.getHasDateODSH() || aggregateData.getHasPendingDateODSH()) {
                isSHOn = true;
            }
            if (isFHOn && isSHOn) {
                if(calendarSettingModel.getCalendarEventDateOnDuty()) {
                    drawText(canvas, drawable, "Date OD", getResources().getColor(R.color.orange));
                }
            } else if(isFHOn) {
                if(calendarSettingModel.getCalendarEventDateOnDuty()) {
                    drawText(canvas, drawable, "Date OD FH", getResources().getColor(R.color.orange));
                }
            }else if(isSHOn) {
                if(calendarSettingModel.getCalendarEventDateOnDuty()) {
                    drawText(canvas, drawable, "Date OD SH", getResources().getColor(R.color.orange));
                }
            }
            return true;

        } else if (aggregateData.isUnSwipe() && !isAfterToday && calendarSettingModel.getCalendarEventUnswipe()) {
            drawText(canvas, drawable, "UnSwipe", getResources().getColor(R.color.majenta));
            return true;
        } else if (aggregateData.isSinglePunch() && isBeforeToday
                && !isAfterToday && calendarSettingModel.getCalendarEventSinglePunch()) {
            drawText(canvas, drawable, "Single Punch", getResources().getColor(R.color.navy_blue));
            return true;
        } else if (aggregateData.isShortFall() && isBeforeToday
                && !isAfterToday) {
            // Shortfall claims the cell even when its own label is off. The Late and EG sub-labels
            // are each added only when that time is present and its setting is on, so one cell can
            // carry up to three texts.
            if (aggregateData.getLate() != null) {
                if(calendarSettingModel.getCalendarEventShortFall()) {
                    drawText(canvas, drawable, "ShortFall", getResources().getColor(R.color.pink));
                }
                if(aggregateData.getLate() != null && calendarSettingModel.getCalendarEventLate()) {
                    String SubText = "Late:" + DateTimeHelper.HH_MM_24_HOURS.format(aggregateData.getLate());
                    drawSubText(canvas, drawable, SubText, getResources().getColor(R.color.pink));
                }
                if(aggregateData.getEarlyGoing() != null && calendarSettingModel.getCalendarEventEarlyGoing()) {
                    String SubText = "EG:" + DateTimeHelper.HH_MM_24_HOURS.format(aggregateData.getEarlyGoing());
                    drawSubText(canvas, drawable, SubText, getResources().getColor(R.color.pink));
                }
                return true;
            } else {
                if(calendarSettingModel.getCalendarEventShortFall()) {
                    drawText(canvas, drawable, "ShortFall", getResources().getColor(R.color.pink));
                }
                if(aggregateData.getLate() != null && calendarSettingModel.getCalendarEventLate()) {
                    String SubText = "Late:" + DateTimeHelper.HH_MM_24_HOURS.format(aggregateData.getLate());
                    drawSubText(canvas, drawable, SubText, getResources().getColor(R.color.pink));
                }
                if(aggregateData.getEarlyGoing() != null && calendarSettingModel.getCalendarEventEarlyGoing()) {
                    String SubText = "EG:" + DateTimeHelper.HH_MM_24_HOURS.format(aggregateData.getEarlyGoing());
                    drawSubText(canvas, drawable, SubText, getResources().getColor(R.color.pink));
                }
                return true;
            }
        } else if (aggregateData.isNoInOutPunch() && isBeforeToday
                && !isAfterToday && calendarSettingModel.getCalendarEventNoPunch()) {
            drawText(canvas, drawable, "No I/O", getResources().getColor(R.color.colorPrimary));
            return true;
        } else {
            return false;
        }
    }


    /**
     * Uses the same priority as drawBackground, but every branch includes its setting, so a hidden
     * category falls through to the next test. The holiday, weekoff, full-day leave, unswipe and
     * shortfall tests read day-level flags. Single, no-punch and present read the first-shift
     * fields. It does not paint backgroundPresent. Example: yesterday with both first-shift
     * punches and no other flags draws "Present FH" and returns true.
     */
    public boolean drawFHBackground(Canvas canvas, Drawable drawable, boolean isBeforeToday, boolean isAfterToday, IAggregateData aggregateData) {

        Rect bounds = drawable.getBounds();

        if (aggregateData.isHoliday() && calendarSettingModel.getCalendarEventHoliday()) {
            drawText(canvas, drawable, "Holiday FH", getResources().getColor(R.color.yellow));
            return true;
        } else if (aggregateData.isWeekOff() && calendarSettingModel.getCalendarEventWeekoff()) {
            drawText(canvas, drawable, "WeekOff FH", getResources().getColor(R.color.green));
            return true;
        } else if (aggregateData.hasLeaveWholeDay() && calendarSettingModel.getCalendarEventLeave()) {
            drawText(canvas, drawable, "Leave FD", getResources().getColor(R.color.violet_medium));
            return true;
        } else if (aggregateData.hasLeave() && aggregateData.isHasLeaveFH() && calendarSettingModel.getCalendarEventLeave()) {
            drawText(canvas, drawable, "Leave FH", getResources().getColor(R.color.violet_medium));
            return true;
        } else if (aggregateData.isUnSwipe() && !isAfterToday && calendarSettingModel.getCalendarEventUnswipe()) {
            drawText(canvas, drawable, "UnSwipe FH", getResources().getColor(R.color.majenta));
            return true;
        } else if (aggregateData.isFS_SinglePunch() && isBeforeToday
                && !isAfterToday && calendarSettingModel.getCalendarEventSinglePunch()) {
            drawText(canvas, drawable, "Single FH", getResources().getColor(R.color.navy_blue));
            return true;
        } else if (aggregateData.isShortFall() && isBeforeToday
                && !isAfterToday && calendarSettingModel.getCalendarEventShortFall()) {
            drawText(canvas, drawable, "ShortFall FH", getResources().getColor(R.color.pink));
            return true;
        } else if (aggregateData.isFS_NoInOutPunch() && isBeforeToday
                && !isAfterToday && calendarSettingModel.getCalendarEventNoPunch()) {
            drawText(canvas, drawable, "No I/O FH", getResources().getColor(R.color.colorPrimary));
            return true;
        } else if (aggregateData.getFS_ShiftPunchIn() != null && aggregateData.getFS_ShiftPunchOut() != null
                && isBeforeToday && !isAfterToday) {
            drawText(canvas, drawable, "Present FH", getResources().getColor(R.color.colorPrimaryDark));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirrors drawFHBackground for the second shift, using the SS_ fields and SH labels. Both half
     * methods test the same day-level holiday, weekoff, full-day leave, unswipe and shortfall
     * flags. A dual-shift day that passes one of those tests in both calls produces a label from
     * each.
     */
    public boolean drawSHBackground(Canvas canvas, Drawable drawable, boolean isBeforeToday, boolean isAfterToday, IAggregateData aggregateData) {

        Rect bounds = drawable.getBounds();

        if (aggregateData.isHoliday() && calendarSettingModel.getCalendarEventHoliday()) {
            drawText(canvas, drawable, "Holiday SH", getResources().getColor(R.color.yellow));
            return true;
        } else if (aggregateData.isWeekOff() && calendarSettingModel.getCalendarEventWeekoff()) {
            drawText(canvas, drawable, "WeekOff SH", getResources().getColor(R.color.green));
            return true;
        } else if (aggregateData.hasLeaveWholeDay() && calendarSettingModel.getCalendarEventLeave()) {
            drawText(canvas, drawable, "Leave FD", getResources().getColor(R.color.violet_medium));
            return true;
        } else if (aggregateData.hasLeave() && aggregateData.isHasLeaveSH() && calendarSettingModel.getCalendarEventLeave()) {
            drawText(canvas, drawable, "Leave SH", getResources().getColor(R.color.violet_medium));
            return true;
        } else if (aggregateData.isUnSwipe() && !isAfterToday && calendarSettingModel.getCalendarEventUnswipe()) {
            drawText(canvas, drawable, "UnSwipe SH", getResources().getColor(R.color.majenta));
            return true;
        } else if (aggregateData.isSS_SinglePunch() && isBeforeToday
                && !isAfterToday && calendarSettingModel.getCalendarEventSinglePunch()) {
            drawText(canvas, drawable, "Single SH", getResources().getColor(R.color.navy_blue));
            return true;
        } else if (aggregateData.isShortFall() && isBeforeToday
                && !isAfterToday && calendarSettingModel.getCalendarEventShortFall()) {
            drawText(canvas, drawable, "ShortFall SH", getResources().getColor(R.color.pink));
            return true;
        } else if (aggregateData.isSS_NoInOutPunch() && isBeforeToday
                && !isAfterToday && calendarSettingModel.getCalendarEventNoPunch()) {
            drawText(canvas, drawable, "No I/O SH", getResources().getColor(R.color.colorPrimary));
            return true;
        } else if (aggregateData.getSS_ShiftPunchIn() != null && aggregateData.getSS_ShiftPunchOut() != null
                && isBeforeToday && !isAfterToday) {
            drawText(canvas, drawable, "Present SH", getResources().getColor(R.color.colorPrimaryDark));
            return true;
        } else {
            return false;
        }
    }

    /**
     * No per-cell work happens in this pass. Status labels are drawn in onPreDraw and corner texts
     * in onPostDraw.
     */
    @Override
    public void onDraw(Canvas canvas, Drawable drawable, Date date) {
    }

    /**
     * Draws small corner texts after the main pass. A single-shift day gets the first-in text
     * top-right, the last-out text bottom-right and "Single" bottom-left. A dual-shift day gets a
     * first-half text top-right and a second-half text bottom-right. Future dates and cells
     * without data get nothing.
     */
    @Override
    public void onPostDraw(Canvas canvas, Drawable drawable, Date date) {

        Paint textPaint, textFhPaint, textShPaint;
        boolean isToday = todayDate.equals(date);
        boolean isBeforeToday = date.before(todayDate);
        boolean isAfterToday = date.after(todayDate);
        IAggregateData aggregateData = (IAggregateData) calendarView.getCache(date);
        if(aggregateData == null || aggregateData == NULL_VALUE) {
            return;
        }

        if(isAfterToday) {
            return;
        }

        // The padding is five oneDP units, truncated by the int cast. For example, a oneDP of 2.0
        // gives 10 px. Labels that stay empty are skipped at draw time.
        int textX, textY, padding = (int) (5 * oneDP), firstInFont = 0, shiftPunchInFont = 0, shiftPunchOutFont = 0;
        String labelFirstInTime = "", labelLastOutTime = "", labelSingle = "";

        // All three colors start as colorPrimaryDark. Only the dual-shift No I/O branches switch a
        // color to white, so most later color assignments leave the value as it was.
        firstInFont = getResources().getColor(R.color.colorPrimaryDark);
        shiftPunchInFont = getResources().getColor(R.color.colorPrimaryDark);
        shiftPunchOutFont = getResources().getColor(R.color.colorPrimaryDark);

        if (aggregateData.isDualShift()) {
            // On a dual-shift day the first half fills labelFirstInTime and the second half fills
            // labelLastOutTime. The first matching branch wins. In the shortfall case the
            // day-level first-in or last-out punch is shown rather than the shift field. "No In"
            // covers today when the half has a punch-out but no punch-in.
            if(aggregateData.getFS_ShiftPunchIn() != null || aggregateData.getFS_ShiftPunchOut() != null) {
                if (aggregateData.isShortFall() && isBeforeToday) {
                    // When punch display is off or there is no first-in, the text falls back to
                    // "Shortfall" if shortfall labels are on. Otherwise it stays empty and nothing
                    // is drawn top-right.
                    if (aggregateData.getFirstInPunch() != null && calendarSettingModel.getCalendarEventPunch()) {
                        labelFirstInTime = DateTimeHelper.HH_MM_12_HOURS.format(aggregateData.getFirstInPunch()).toUpperCase();
                    } else if(calendarSettingModel.getCalendarEventShortFall()) {
                        labelFirstInTime = "Shortfall";
                    }
                    shiftPunchInFont = getResources().getColor(R.color.colorPrimaryDark);
                } else if (aggregateData.isFS_NoInOutPunch() && !aggregateData.hasLeave() && !aggregateData.hasLeaveWholeDay() && isBeforeToday
                        && calendarSettingModel.getCalendarEventNoPunch()) {
                    shiftPunchInFont = getResources().getColor(R.color.white);
                    labelFirstInTime = "No I/O";
                } else if (aggregateData.isFS_SinglePunch() && isBeforeToday
                        && calendarSettingModel.getCalendarEventSinglePunch()) {
                    shiftPunchInFont = getResources().getColor(R.color.colorPrimaryDark);
                    labelFirstInTime = "Single";
                } else if (aggregateData.getFS_ShiftPunchIn() == null && isToday
                        && calendarSettingModel.getCalendarEventNoPunch()) {
                    shiftPunchInFont = getResources().getColor(R.color.colorPrimaryDark);
                    labelFirstInTime = "No In";
                } else if (aggregateData.getFS_ShiftPunchIn() != null && aggregateData.getFS_ShiftPunchOut() != null
                        && isBeforeToday) {
                    shiftPunchInFont = getResources().getColor(R.color.colorPrimaryDark);
                    labelFirstInTime = "Present";
                }
            }

            if(aggregateData.getSS_ShiftPunchIn() != null || aggregateData.getSS_ShiftPunchOut() != null) {
                if (aggregateData.isShortFall() && isBeforeToday) {
                    if (aggregateData.getLastOutPunch() != null && calendarSettingModel.getCalendarEventPunch()) {
                        labelLastOutTime = DateTimeHelper.HH_MM_12_HOURS.format(aggregateData.getLastOutPunch()).toUpperCase();
                    } else if(calendarSettingModel.getCalendarEventShortFall()) {
                        labelLastOutTime = "Shortfall";
                    }
                    shiftPunchOutFont = getResources().getColor(R.color.colorPrimaryDark);
                } else if (aggregateData.isSS_NoInOutPunch() && !aggregateData.hasLeave() && !aggregateData.hasLeaveWholeDay() && isBeforeToday
                        && calendarSettingModel.getCalendarEventNoPunch()) {
                    shiftPunchOutFont = getResources().getColor(R.color.white);
                    labelLastOutTime = "No I/O";
                } else if (aggregateData.isSS_SinglePunch() && isBeforeToday
                        && calendarSettingModel.getCalendarEventSinglePunch()) {
                    shiftPunchOutFont = getResources().getColor(R.color.colorPrimaryDark);
                    labelLastOutTime = "Single";
                } else if (aggregateData.getSS_ShiftPunchIn() == null && isToday
                        && calendarSettingModel.getCalendarEventNoPunch()) {
                    shiftPunchOutFont = getResources().getColor(R.color.colorPrimaryDark);
                    labelLastOutTime = "No In";
                } else if (aggregateData.getSS_ShiftPunchIn() != null && aggregateData.getSS_ShiftPunchOut() != null
                        && isBeforeToday) {
                    shiftPunchOutFont = getResources().getColor(R.color.colorPrimaryDark);
                    labelLastOutTime = "Present";
                }
            }
        } else {
            // The single-shift tests run in this order: shortfall, no punch (skipped on leave
            // days), single punch, today with no punch-in, no shift punch-out, then present.
            // Example: yesterday with both punches and punch display on reaches the present
            // branch. The first-in time goes top-right and the last-out time bottom-right, each in
            // 12-hour form and upper-cased.
            if (aggregateData.isShortFall() && isBeforeToday) { //ShortFall
                if (aggregateData.getFirstInPunch() != null && calendarSettingModel.getCalendarEventPunch()) {
                    labelFirstInTime = DateTimeHelper.HH_MM_12_HOURS.format(aggregateData.getFirstInPunch()).toUpperCase();
                } else if(calendarSettingModel.getCalendarEventShortFall()) {
                    labelFirstInTime = "Shortfall";
                }
                if (aggregateData.getLastOutPunch() != null) {
                    if(calendarSettingModel.getCalendarEventPunch()) {
                        labelLastOutTime = DateTimeHelper.HH_MM_12_HOURS.format(aggregateData.getLastOutPunch()).toUpperCase();
                    }
                }
                firstInFont = getResources().getColor(R.color.colorPrimaryDark);
            } else if (aggregateData.isNoInOutPunch() && !aggregateData.hasLeave() && !aggregateData.hasLeaveWholeDay() && isBeforeToday
                    && calendarSettingModel.getCalendarEventNoPunch()) { //No Punch
                firstInFont = getResources().getColor(R.color.colorPrimaryDark);
                labelFirstInTime = "No I/O";
            } else if (aggregateData.isSinglePunch() && isBeforeToday) { //Single Punch
                if (aggregateData.getFirstInPunch() != null) {
                    if(calendarSettingModel.getCalendarEventPunch()) {
                        labelFirstInTime = DateTimeHelper.HH_MM_12_HOURS.format(aggregateData.getFirstInPunch()).toUpperCase();
                    }
                } else {
                    labelFirstInTime = "";
                }
                if(calendarSettingModel.getCalendarEventSinglePunch()) {
                    labelSingle = "Single";
                }
                firstInFont = getResources().getColor(R.color.colorPrimaryDark);
            } else if (aggregateData.getShiftPunchIn() == null && isToday
                    && calendarSettingModel.getCalendarEventNoPunch()) { // Today First In Punch NULL
                firstInFont = getResources().getColor(R.color.colorPrimaryDark);
                labelFirstInTime = "No In";
            } else if (aggregateData.getShiftPunchOut() == null) {  // Last Out Punch NULL
                labelLastOutTime = "";
            } else {                                                   // Present
                if (aggregateData.getFirstInPunch() != null) {
                    if(calendarSettingModel.getCalendarEventPunch()) {
                        labelFirstInTime = DateTimeHelper.HH_MM_12_HOURS.format(aggregateData.getFirstInPunch()).toUpperCase();
                    }
                } else {
                    labelFirstInTime = "";
                }
                if (aggregateData.getLastOutPunch() != null) {
                    if(calendarSettingModel.getCalendarEventPunch()) {
                        labelLastOutTime = DateTimeHelper.HH_MM_12_HOURS.format(aggregateData.getLastOutPunch()).toUpperCase();
                    }
                }
            }
        }

        //Leave
        if (aggregateData.hasLeave()) {
            // Runs after the label choice, so on leave days these colors override whatever the
            // branches set. The white No I/O colors cannot be affected here because those branches
            // exclude leave days.
            firstInFont = getResources().getColor(R.color.colorPrimaryDark);

            if(aggregateData.isHasLeaveFH()) {
                shiftPunchInFont = getResources().getColor(R.color.colorPrimaryDark);
            }
            if(aggregateData.isHasLeaveSH()) {
                shiftPunchOutFont = getResources().getColor(R.color.colorPrimaryDark);
            }
        }

        if(!aggregateData.isDualShift()) {
            // mTextPaint is shared by every cell, so its color and text size are set on each call
            // rather than carried over from the previous cell.
            textPaint = mTextPaint;
            textPaint.setColor(firstInFont);
            Rect bounds = drawable.getBounds();
            textPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
            if (labelFirstInTime.length() > 0) {
                // Leave without first-half leave recolors the first-in text to colorPrimary. The
                // same paint is reused, so that color carries on to the last-out and "Single"
                // texts unless the next check sets it again.
                if (aggregateData.hasLeave() && !aggregateData.isHasLeaveFH())
                    textPaint.setColor(getResources().getColor(R.color.colorPrimary));

                // getTextBounds fills the inherited textRect with the text's measured size, which
                // is used to right-align it. Example: right 200, top 100, padding 10, width 40,
                // height 12 gives x = 150 and baseline y = 122, so the text's top sits near the
                // padding line.
                textPaint.getTextBounds(labelFirstInTime, 0, labelFirstInTime.length(), textRect);
                textX = bounds.right - padding - textRect.width();
                textY = bounds.top + padding + textRect.height();
                canvas.drawText(labelFirstInTime, textX, textY, textPaint);
            }

            if (labelLastOutTime.length() > 0) {
                if (aggregateData.hasLeave() && !aggregateData.isHasLeaveSH())
                    textPaint.setColor(getResources().getColor(R.color.colorPrimary));

                textPaint.getTextBounds(labelLastOutTime, 0, labelLastOutTime.length(), textRect);
                // Right-aligned like the first-in text, with the baseline padding above the bottom
                // edge. For example, bottom 180 with padding 10 puts the baseline at 170.
                textX = bounds.right - padding - textRect.width();
                textY = bounds.bottom - padding;
                canvas.drawText(labelLastOutTime, textX, textY, textPaint);
            }

            if (labelSingle.length() > 0) {
                // Left-aligned in the bottom-left corner, in whatever color the shared paint holds
                // after the earlier texts.
                textX = bounds.left + padding;
                textY = bounds.bottom - padding;
                canvas.drawText(labelSingle, textX, textY, textPaint);
            }
        } else {
            //First Half
            textFhPaint = mFHTextPaint;
            // Each half has its own paint, so a white No I/O half and a dark half do not overwrite
            // each other's color.
            textFhPaint.setColor(shiftPunchInFont);
            Rect bounds = drawable.getBounds();
            textFhPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
            //Second Half
            textShPaint = mSHTextPaint;
            textShPaint.setColor(shiftPunchOutFont);
            // shBounds is the same cell rectangle as bounds. The two halves are separated only by
            // top versus bottom placement.
            Rect shBounds = drawable.getBounds();
            textShPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));

            if (labelFirstInTime.length() > 0) {
                textFhPaint.getTextBounds(labelFirstInTime, 0, labelFirstInTime.length(), textRect);
                textX = bounds.right - padding - textRect.width();
                textY = bounds.top + padding + textRect.height();
                canvas.drawText(labelFirstInTime, textX, textY, textFhPaint);
            }

            if (labelLastOutTime.length() > 0) {
                textShPaint.getTextBounds(labelLastOutTime, 0, labelLastOutTime.length(), textRect);
                textX = shBounds.right - padding - textRect.width();
                textY = shBounds.bottom - padding;
                canvas.drawText(labelLastOutTime, textX, textY, textShPaint);
            }
        }

    }

    /**
     * The first match wins, in this order: deviation (a non-empty D_Type), approved permission,
     * pending permission, hourly on-duty. Each returns true even when its label is hidden by the
     * settings. Approved and pending permission share the text but use blue_light and yellow. The
     * OnDuty label shows when either on-duty setting is on.
     */
    public boolean drawRequests(Canvas canvas, Drawable drawable, IAggregateData aggregateData, Date date) {

        if ((aggregateData.getD_Type() != null && aggregateData.getD_Type().length() > 0)) {
            if(calendarSettingModel.getCalendarEventRegularization()) {
                drawText(canvas, drawable, "Deviation", getResources().getColor(R.color.green));
            }
            return true;
        } else if (aggregateData.isHasPermission()) {
            //Permission approved
            if(calendarSettingModel.getCalendarEventPermission()) {
                drawText(canvas, drawable, "Permission", getResources().getColor(R.color.blue_light));
            }
            return true;
        } else if (aggregateData.isHasPendingPermission()) {
            //Permission pending
            if(calendarSettingModel.getCalendarEventPermission()) {
                drawText(canvas, drawable, "Permission", getResources().getColor(R.color.yellow));
            }
            return true;
        } else if (aggregateData.isHasOnDuty()) {
            if(calendarSettingModel.getCalendarEventDateOnDuty() || calendarSettingModel.getCalendarEventOnDuty()) {
                drawText(canvas, drawable, "OnDuty", getResources().getColor(R.color.brown_medium));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the final element. The list must be non-empty, because an empty list makes get(-1)
     * throw IndexOutOfBoundsException.
     */
    public ILeaveRequest getLastRecord(ArrayList<ILeaveRequest> records) {
        return records.get(records.size() - 1);
    }

    /**
     * A null return marks this dialog type as unavailable, and showChoiceDialog then leaves its
     * option out. The matching show method calls showDialog on the result directly, so the factory
     * must return non-null there.
     */
    protected abstract AbstractDayLeaveDialog getLeaveDialog(Date date);

    protected abstract AbstractPermissionDialog getPermissionDialog(Date date);

    protected abstract AbstractHourlyOdDialog getHourlyOdDialog(Date date);

    protected abstract AbstractDatewiseOnDutyDialog getDatewiseOdDialog(Date date);

    protected abstract AbstractDayLateDialog getLateDialog(Date date);

    /**
     * Takes the cached day data rather than the date. A null return hides the time-log option.
     */
    @Override
    protected abstract AbstractDayTimeLogDialog getTimeLogDialog(
            IAggregateData aggregateData);

    private void drawCircle(Canvas canvas, Drawable drawable, Paint paint) {
        Rect bounds = drawable.getBounds();

        // Integer math with a 25 percent diameter. For 100x80 bounds the diameter is 20 and the
        // radius 10, centered 12 px in from the right and bottom edges, so the circle sits 2 px
        // inside the corner. For 30x30 bounds the diameter truncates to 7 and the radius to 3.
        int diameter = (Math.min(bounds.width(), bounds.height()) * 25) / 100;
        int mRadius = diameter / 2;
        int center_x = bounds.right - 2 - mRadius;
        int center_y = bounds.bottom - 2 - mRadius;

        canvas.drawCircle(center_x, center_y, mRadius, paint);
    }

    private void drawSquare(Canvas canvas, Drawable drawable, Paint paint) {
        Rect bounds = drawable.getBounds();
        // For 100x80 bounds the length is 24, so the square runs from (left+2, top+2) to (left+24,
        // top+24). That makes it 22 px wide, because only the near edge is offset by 2.
        int length = (Math.min(bounds.width(), bounds.height()) * 30) / 100;

        Rect rectangle = new Rect(bounds.left + 2, bounds.top + 2, bounds.left
                + length, bounds.top + length);
        canvas.drawRect(rectangle, paint);
    }

    private void drawTriangle(Canvas canvas, Drawable drawable, Paint paint) {
        Rect bounds = drawable.getBounds();

        // Sized like drawSquare. p2 and p3 lie length px along the top and left edges from the
        // top-left corner p1. The path is traced through p2, p3 and p1 and then closed.
        int length = (Math.min(bounds.width(), bounds.height()) * 30) / 100;

        Point p1 = new Point(bounds.left, bounds.top);
        Point p2 = new Point(bounds.left + length, bounds.top);
        Point p3 = new Point(bounds.left, bounds.top + length);

        Path path = new Path();
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p1.x, p1.y);
        path.close();

        canvas.drawPath(path, paint);
    }

    /**
     * A tap on a date with a cache entry goes to showChoiceDialog. That method decides between
     * opening one detail directly, showing a chooser, or doing nothing.
     */
    @Override
    public void onDateClicked(Date date) {
        IAggregateData aggregateData = (IAggregateData) calendarView.getCache(date);
        if (aggregateData != null) {
            showChoiceDialog(aggregateData,date);
        }
    }

    /**
     * Each show method asks its subclass factory for the dialog and shows it with this fragment as
     * host.
     */
    protected void showLeaveDialog(Date date) {
        getLeaveDialog(date).showDialog(this);
    }

    protected void showPermissionDialog(Date date) {
        getPermissionDialog(date).showDialog(this);
    }

    protected void showHourlyOdDialog(Date date) {
        getHourlyOdDialog(date).showDialog(this);
    }

    protected void showDatewiseOdDialog(Date date) {
        getDatewiseOdDialog(date).showDialog(this);
    }

    protected void showLateDialog(Date date) {
        getLateDialog(date).showDialog(this);
    }

    private void showChoiceDialog(IAggregateData aggregateData, Date date) {
        // Cleared first so options from an earlier tap never carry over.
        optionItemList.clear();

        // Options are added in a fixed order: leave, permission, date-wise OD, hourly OD, time
        // log, late. The chooser lists them in that order. Each option needs evidence in the day
        // data, a non-null dialog from the subclass and its calendar setting switched on.
        if (aggregateData.hasLeave()) {
            if(getLeaveDialog(date) != null && calendarSettingModel.getCalendarEventLeave())
                optionItemList.add(new OptionItem(OptionItem.LEAVE_ITEM, getString(R.string.leave)));
        }

        if (aggregateData.isHasPermission() || aggregateData.isHasPendingPermission()) {
            if(getPermissionDialog(date) != null && calendarSettingModel.getCalendarEventPermission())
                optionItemList.add(new OptionItem(OptionItem.PERMISSION_ITEM, getString(R.string.permission)));
        }

        // Approved or pending date-wise OD in either half qualifies.
        if(getDatewiseOdDialog(date) != null &&
                (aggregateData.getHasDateODFH() || aggregateData.getHasDateODSH() || aggregateData.getHasPendingDateODFH() || aggregateData.getHasPendingDateODSH()))  {
            if(calendarSettingModel.getCalendarEventDateOnDuty())
                optionItemList.add(new OptionItem(OptionItem.DATEWISE_OD_ITEM, getString(R.string.datewise_onduty)));
        }

        // Hourly OD counts when approved or pending, and it is gated by the on-duty setting alone,
        // not the date-wise OD setting.
        if(getHourlyOdDialog(date) != null && (aggregateData.isHasOnDuty() || aggregateData.isHasPendingOnDuty())) {
            if(calendarSettingModel.getCalendarEventOnDuty())
                optionItemList.add(new OptionItem(OptionItem.HOURLY_OD_ITEM, getString(R.string.hourly_oduty)));
        }

        // The time-log option needs a recorded first-in punch and is gated by the punch display
        // setting.
        if (getTimeLogDialog(aggregateData) != null && aggregateData.getFirstInPunch() != null) {
            if(calendarSettingModel.getCalendarEventPunch())
                optionItemList.add(new OptionItem(OptionItem.TIME_LOG_ITEM, getString(R.string.time_log)));
        }

        if(aggregateData.getLate() != null && getLateDialog(date) != null) {
            if(calendarSettingModel.getCalendarEventLate())
                optionItemList.add(new OptionItem(OptionItem.LATE_ITEM, getString(R.string.late)));
        }

        // With no options the tap does nothing. With exactly one option it opens directly; for
        // example, when only the permission option qualifies, showPermissionDialog runs without a
        // chooser. Two or more options open a chooser titled with the date.
        if (optionItemList.size() > 0) {
            if (optionItemList.size() == 1) {
                showOnClickDetails(optionItemList.get(0).id, date, aggregateData.getEmployeeId());
            } else {
                createDialogAndShow(date, aggregateData.getEmployeeId());
            }
        }
    }

    private boolean isAllowedToApplyRegularization(IAggregateData aggregateData, Date date) {

        return hasRightToRegularize() && aggregateData.CanRegularize() && aggregateData.getD_RequestId() == null && date.before(DateTimeHelper.getTodayDate())
                && !aggregateData.isWeekOff() && !aggregateData.isHoliday() && !aggregateData.isValidationCompleted() &&
                (aggregateData.isShortFall() || aggregateData.isSinglePunch() || aggregateData.isNoInOutPunch());
    }

    private void createDialogAndShow(final Date date, final int EmployeeID) {

        // Labels are copied in list order, so the index the chooser reports maps straight back to
        // optionItemList.get(which).
        CharSequence[] choiceList = new CharSequence[optionItemList.size()];
        for (int i = 0, size = optionItemList.size(); i < size; i++) {
            choiceList[i] = optionItemList.get(i).displayLabel;
        }

        // Any exception while building or showing the chooser is logged, and the tap then produces
        // no dialog.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date)).setItems(choiceList,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the shared optionItemList at click time, not the labels copied
                            // above.
                            showOnClickDetails(optionItemList.get(which).id, date, EmployeeID);
                        }
                    });
            builder.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    /**
     * optionId is an OptionItem id, not a list index; see showChoiceDialog for the id values.
     */
    private void showOnClickDetails(int optionId, Date date, int EmployeeId) {
        if (optionId == OptionItem.LEAVE_ITEM) {
            showLeaveDetails(date);
        } else if (optionId == OptionItem.PERMISSION_ITEM) {
            showPermissionDetails(date);
        } else if (optionId == OptionItem.DATEWISE_OD_ITEM) {
            showDatewiseOdDetails(date);
        } else if (optionId == OptionItem.HOURLY_OD_ITEM) {
            showHourlyOdDetails(date);
        } else if (optionId == OptionItem.LATE_ITEM) {
            showLateDetails(date);
        } else if (optionId == OptionItem.TIME_LOG_ITEM) {
            // Re-reads the cached data for the date, because only the date and employee id reach
            // this method.
            AbstractDayTimeLogDialog abstractDayTimeLogDialog = getTimeLogDialog((IAggregateData) calendarView.getCache(date));
            abstractDayTimeLogDialog.showDialog(this);
        } else if (optionId == 11) {
            showDeviationDetails((IAggregateData) calendarView.getCache(date));
        } else if (optionId == OptionItem.APPLY_REGULARIZATION_ITEM) {
            // Opens the regularization screen with the date formatted by DATE_FORMAT under "date"
            // and the employee id under "EmployeeId". It is added to the back stack so Back
            // returns to the calendar.
            Bundle bundle = new Bundle();
            bundle.putString("date", DateTimeHelper.DATE_FORMAT.format(date));
            bundle.putInt("EmployeeId", EmployeeId);
            RegularizationFragment regularizationFragment = new RegularizationFragment();
            regularizationFragment.setArguments(bundle);
            showFragment(regularizationFragment, "Regularization", true);
        }
    }

    private void showLeaveDetails(Date date) {
        showLeaveDialog(date);
    }

    private void showPermissionDetails(Date date) {
        showPermissionDialog(date);
    }

    private void showDatewiseOdDetails(Date date) {
        showDatewiseOdDialog(date);
    }

    private void showHourlyOdDetails(Date date) {
        showHourlyOdDialog(date);
    }

    private void showLateDetails(Date date) {
        showLateDialog(date);
    }

    @Override
    protected LegendAdapter.LegendItem[] getLegends() {

        // Three legend rows: permission as a yellow triangle, hourly on-duty as a circle and
        // deviation applied as a green triangle.
        return new LegendAdapter.LegendItem[]{
                new LegendAdapter.LegendItem(getString(R.string.permission),
                        new TriangleShapeDrawable(Color.YELLOW)),
                new LegendAdapter.LegendItem(getString(R.string.hourly_oduty),
                        new CircleShapeDrawable()),
                new LegendAdapter.LegendItem(getString(R.string.deviation_applied),
                        new TriangleShapeDrawable(Color.GREEN))
        };
    }

    public void showFragment(Fragment fragment, String breadCrumbTitle,
                             boolean addtoStack) {
        try {
            // Replaces whatever fragment is in mainContainer, tagged with breadCrumbTitle. Any
            // failure, including a cast or lookup problem below, is caught and logged.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.mainContainer, fragment, breadCrumbTitle);
            // A non-empty title becomes both the breadcrumb and the action bar title. This step
            // needs the host to be an AppCompatActivity.
            if (!StringUtil.isNullOrEmpty(breadCrumbTitle)) {
                ft.setBreadCrumbTitle(breadCrumbTitle);
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                ActionBar actionBar = activity.getSupportActionBar();
                actionBar.setTitle(breadCrumbTitle);
            }

            if (addtoStack) {
                // The back-stack name is made unique by the shared counter, which is
                // post-incremented. Example: a counter of 3 with RegularizationFragment gives
                // "fragment_class
                // crystal.mobile.wallet.olms.ui.fragments.request.RegularizationFragment_3" and
                // leaves the counter at 4.
                ft.addToBackStack("fragment_" + fragment.getClass()
                        + "_" + BaseNavigationViewActivity.fragmentCounter++);
            }
            // Unlike commit, commitAllowingStateLoss does not throw when the activity has already
            // saved its state. In that case the transaction can be lost if the activity is later
            // restored.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Fragment Commit Failed", e);
        }
    }
}
