/*
 * Draws attendance status onto each calendar day cell and turns a tap on a day into a menu of
 * request dialogs. onCreate loads today's date, the shared present-cell drawable and the list of
 * enabled calendar setting keys, and every drawing and menu decision afterwards checks that list
 * for a key such as "punch" or "holiday". For each date, onPreDraw paints the background, a status
 * label and any event name, and onPostDraw overlays the first-in and last-out punch times; both
 * read the ITimeAttendance that calendarView caches for that date. onDateClicked builds
 * optionItemList from the same cached data and opens the only option directly, or shows a chooser
 * when there are several. Subclasses supply the concrete dialogs through the abstract factories.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.base;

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
import crystal.mobile.wallet.timeattendance.beans.ApiValidationGrouping;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.beans.IEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiAttendanceMyRegularization;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRegularizationService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;
import crystal.mobile.wallet.ui.views.CircleShapeDrawable;
import crystal.mobile.wallet.ui.views.TriangleShapeDrawable;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AbstractAttendanceFragment extends AbstractAttendanceDataFragment {
    public static final String TAG = "AbstractAttendanceFragment";

    private Drawable backgroundPresent;
    /**
     * Captured once in onCreate; the draw callbacks classify every cell as today, past or future
     * by comparing against this value with equals, before and after.
     */
    private Date todayDate;
    /**
     * Keys of the enabled calendar features, matched with List.contains and so case-sensitive:
     * "Regularization" and "regularization" are different keys.
     */
    private List<String> apiCalendarSettings;

    /**
     * Rebuilt on every tap by showChoiceDialog; the chooser's click listener indexes into it by
     * position, so it must not change while the chooser is open.
     */
    ArrayList<OptionItem> optionItemList = new ArrayList<>();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any draw callback runs, since those dereference todayDate without a
        // null check.
        todayDate = DateTimeHelper.getTodayDate();
        // One drawable instance serves every cell, so drawBackground resets its state and bounds
        // before each draw.
        backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);
        // Loaded here so draw and tap callbacks can call contains on it directly; they never check
        // it for null.
        apiCalendarSettings = AbstractAttendanceDataFragment.getCalendarSettings(getActivity());
    }

    /**
     * The main pass draws nothing; all painting for a cell happens in onPreDraw and onPostDraw.
     */
    @Override
    public void onDraw(Canvas canvas, Drawable base, Date date) {}

    /**
     * Returns whether drawBackground or drawEvents reported a change; a date with no cached
     * attendance returns false with nothing drawn.
     */
    @Override
    public boolean onPreDraw(Canvas canvas, Drawable base, Date date) {
        boolean changed = false;
        boolean isToday = todayDate.equals(date);
        boolean isPreviousDate = date.before(todayDate);
        boolean isFutureDate = date.after(todayDate);
        ITimeAttendance att = (ITimeAttendance) calendarView.getCache(date);
        if (att == null) return changed;


        // Only days with both a shift start and a shift end get the background and status label;
        // days without a shift can still get an event label below.
        if (att.getShiftStart() != null && att.getShiftEnd()!= null) {

            changed |= drawBackground(canvas, base, isPreviousDate, isFutureDate, att);

        }

        // An empty event type id from getEventTypeId makes drawEvents draw nothing and return
        // false.
        changed |= drawEvents(canvas, base, att, date, getEventTypeId(att));

        return changed;
    }

    /**
     * Draws punch times at the cell's right edge, first in at the top and last out at the bottom,
     * both inset by 5dp. Missing or NULL_VALUE cache entries and future dates get nothing.
     */
    @Override
    public void onPostDraw(Canvas canvas, Drawable base, Date date) {
        boolean isToday = todayDate.equals(date);
        boolean isPreviousDate = date.before(todayDate);
        boolean isFutureDate = date.after(todayDate);
        ITimeAttendance att = (ITimeAttendance) calendarView.getCache(date);
        if (att == null || att == NULL_VALUE) return;
        if (isFutureDate) return;
        int inset = (int)(5 * oneDP);
        int punchTextColor = this.getResources().getColor(R.color.colorPrimary);
        // Each time falls back to the last punch, then to an empty string; a day with only a last
        // punch therefore shows that same time at both the top and the bottom.
        String firstIn = (att.getFirstInPunch() != null) ? DateTimeHelper.HH_MM_12_HOURS.format(att.getFirstInPunch()).toUpperCase() :(att.getLastPunch() != null)?DateTimeHelper.HH_MM_12_HOURS.format(att.getLastPunch()).toUpperCase():"";
        String lastOut = (att.getLastOutPunch() != null) ? DateTimeHelper.HH_MM_12_HOURS.format(att.getLastOutPunch()).toUpperCase() : (att.getLastPunch()!=null)?
                DateTimeHelper.HH_MM_12_HOURS.format(att.getLastPunch()).toUpperCase():"";
        Rect bounds = base.getBounds();
        // Size and color are set on every call because mTextPaint is a shared field that other
        // drawing also configures.
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));

        mTextPaint.setColor(punchTextColor);

        if (firstIn.length() > 0) {
            mTextPaint.getTextBounds(firstIn, 0, firstIn.length(), textRect);
            // Right-aligns by subtracting the measured width. With oneDP of 3 the inset is 15, so
            // bounds.right 200 and a text width 60 give x = 125; y is a baseline, so adding the
            // text height keeps the glyphs below the top inset.
            int x = (bounds.right - inset - textRect.width());
            int y = (bounds.top + inset + textRect.height());
            if (apiCalendarSettings.contains("punch")) {
                canvas.drawText(firstIn, x, y, mTextPaint);
            }
        }
        if (lastOut.length() > 0) {
            mTextPaint.getTextBounds(lastOut, 0, lastOut.length(), textRect);
            int x = (bounds.right - inset - textRect.width());
            // The baseline sits on the bottom inset, keeping the last-out time inside the cell's
            // bottom edge.
            int y = (bounds.bottom - inset);
            if (apiCalendarSettings.contains("punch")) {
                canvas.drawText(lastOut, x, y, mTextPaint);
            }
        }

    }

    /**
     * Paints the present background, then at most one label from the first matching branch:
     * holiday, week off, unswipe, single punch, no in/out, absent full day, first half, second
     * half. Holiday and week off return true even with their setting off. Later branches include
     * their setting in the condition, so a disabled setting lets the day fall through to the next
     * branch; the absent branches need no setting. If no branch matches, the background stays but
     * false is returned.
     */
    public boolean drawBackground(Canvas canvas,Drawable base,boolean isPreviousDate,boolean isFutureDate,ITimeAttendance att)
    {
        Rect bounds = base.getBounds();
        // Copying the base drawable's state lets the shared background follow the state of the
        // cell being drawn.
        backgroundPresent.setState(base.getState());
        backgroundPresent.setBounds(bounds);
        backgroundPresent.draw(canvas);

        boolean changed =false;


        if(att.isHoliday())
        {
            if (apiCalendarSettings.contains("holiday")) {
                drawText(canvas, base, "Holiday", getResources().getColor(R.color.yellow));
            }

            changed = true;
        }
        else if (att.isWeekOff())
        {
            if (apiCalendarSettings.contains("weekoff")) {

                drawText(canvas, base, "WeekOff", getResources().getColor(R.color.green));
            }

            changed = true;
        }
        else if (att.isUnswipe() && !isFutureDate && apiCalendarSettings.contains("unswipe"))
        {
            drawText(canvas, base, "UnSwipe", getResources().getColor(R.color.majenta));

            changed = true;
        }
        else if (att.isSinglePunch() && apiCalendarSettings.contains("singlePunch"))
        {
            drawText(canvas, base, "Single Punch", getResources().getColor(R.color.navy_blue));
            changed = true;
        }
        else if (att.isNoOutPunch() && isPreviousDate && !isFutureDate && apiCalendarSettings.contains("noPunch")) {
            drawText(canvas, base, "No I/O", getResources().getColor(R.color.colorPrimary));

            changed = true;
        }
        else if (!(att.isWeekOff() && att.isHoliday()) && (!isFutureDate) && (att.getIsAbsentFH() && att.getIsAbsentSH()))
        {

            drawText(canvas, base, "Absent FD", getResources().getColor(R.color.red_pressed));
            changed = true;
        }
        else if (!(att.isWeekOff() && att.isHoliday()) && (!isFutureDate) && (att.getIsAbsentFH()))
        {

            drawText(canvas, base, "Absent FH", getResources().getColor(R.color.red_pressed));
            changed = true;
        }
        else if (!(att.isWeekOff() && att.isHoliday()) && (!isFutureDate) && (att.getIsAbsentSH()))
        {

            drawText(canvas, base, "Absent SH", getResources().getColor(R.color.red_pressed));
            changed = true;
        }


        return changed;

    }

    private boolean drawShortFall(Canvas canvas, Drawable base, boolean isPreviousDate, boolean isFutureDate, ITimeAttendance att,String absenceType) {

        boolean changed = false;

       if (att.getLateMins() > 0)
       {
           drawTopText(canvas, base, "Late"+":"+DateTimeHelper.formatHoursAndMinutes(att.getLateMins()), getResources().getColor(R.color.red));
           changed = true;
       }
        else if(att.getEarlyGoingMins() > 0){
           drawTopText(canvas, base, "EG"+":"+DateTimeHelper.formatHoursAndMinutes(att.getEarlyGoingMins()), getResources().getColor(R.color.pink));
           changed = true;
       }
        else if(att.getEarlyComingMins() > 0){
           drawTopText(canvas, base, "EC"+":"+DateTimeHelper.formatHoursAndMinutes(att.getEarlyComingMins()), getResources().getColor(R.color.text_color_blue));
           changed = true;
       }

        return changed;
    }
    /**
     * Labels the day with its event type's name, colored by the status of the day's event entry:
     * pending yellow, approved green, forwarded or any other status orange. Returns true whenever
     * eventTypeId is non-empty, even when no entry exists or no label is drawn.
     */
    private boolean drawEvents(Canvas canvas, Drawable base, ITimeAttendance att, Date date,String eventTypeId) {
        boolean changed = false;

        if (!StringUtil.isNullOrEmpty(eventTypeId)) {


            // Both services are created per call, so these lookups run again each time the cell is
            // drawn.
            AttendanceRequestService requestService = new AttendanceRequestService(getActivity());
            IEventEntry eventEntry = requestService.getAttendanceEventEntry(att.getAttendanceDate());

            AttendanceEventService attendanceEventService = new AttendanceEventService(getActivity());
            ApiAttendanceEventType eventType = attendanceEventService.getAttendanceEventType(eventTypeId);



            if (eventEntry != null) {
                int colorPicker;

                if (eventEntry.getStatusName().equals(EventRequestStatusEnum.PENDING.toString())) {
                    colorPicker = getResources().getColor(R.color.yellow);
                } else if (eventEntry.getStatusName().equals(EventRequestStatusEnum.FORWARDED.toString())) {
                    colorPicker = getResources().getColor(R.color.orange);
                } else if (eventEntry.getStatusName().equals(EventRequestStatusEnum.APPROVED.toString())) {
                    colorPicker = getResources().getColor(R.color.green);

                } else {
                    colorPicker= getResources().getColor(R.color.orange);
                }


                // A date-wise entry is drawn under "event_DateWise". An hourly entry, or a
                // date-wise entry when that setting is off, is drawn if "event_Hourly" is enabled.
                if (!eventEntry.getIsEventHourly() && apiCalendarSettings.contains("event_DateWise")){
                    drawSubText(canvas, base, eventType.getEventName(), colorPicker);

                }else if(apiCalendarSettings.contains("event_Hourly")){
                    drawSubText(canvas, base, eventType.getEventName(), colorPicker);
                }

            }
            changed = true;
        }

        return changed;
    }

    private void drawRegularization(Canvas canvas, Drawable base, ITimeAttendance att) {
        ApiValidationGrouping validationGrouping = getValidationGrouping(att);

        if (validationGrouping != null && validationGrouping.isCanRegularization()) {
            int color = getResources().getColor(R.color.pink_500);
            drawTopText(canvas, base, validationGrouping.getGroupingName(), color);
        }

        AttendanceRegularizationService regularizationService = new AttendanceRegularizationService(getActivity());
        ApiAttendanceMyRegularization attendanceMyRegularization = regularizationService.GetMyRegularization(att.getAttendanceDate());

        if (attendanceMyRegularization != null && apiCalendarSettings.contains("Regularization")) {

            AttendanceDataService attendanceDataService = new AttendanceDataService(getActivity());
            ApiValidationGrouping validationGroup = attendanceDataService.getValidationGrouping(attendanceMyRegularization.getValidationGroupId());

            drawTopText(canvas, base, validationGroup.getGroupingName(), getResources().getColor(R.color.violet_medium));
        }
    }

    private ApiValidationGrouping getValidationGrouping(ITimeAttendance att) {
        ApiValidationGrouping validationGroup = null;

        if (!StringUtil.isNullOrEmpty(att.getValidationGroupingId())) {
            AttendanceDataService attendanceDataService = new AttendanceDataService(getActivity());
            validationGroup = attendanceDataService.getValidationGrouping(att.getValidationGroupingId());
        }

        return validationGroup;
    }

    // Event type id of the last in/out entry whose type is 1, 2 or 3
    public String getEventTypeId(ITimeAttendance att) {
        // Starts empty, so a day with no matching entry yields "", which every caller treats as no
        // event.
        String eventTypeId = "";

        for ( ApiInOutData events: att.getInOutData()) {
            if (events.getType() == 1 || events.getType() == 2 || events.getType() == 3) {
                eventTypeId = events.getEventTypeId();
            }
        }

        return eventTypeId;
    }

    @Override
    public void onDateClicked(Date date) {
        // Taps on days with no cached attendance are ignored.
        ITimeAttendance att = (ITimeAttendance) calendarView.getCache(date);
        if (att != null) {
            showChoiceDialog(att, date);
        }
    }

    protected void showLeaveDialog(Date date) {
        AttendanceLeaveDialog dialog = getLeaveDialog(date);
        dialog.showDialog(this);
    }

    protected void showLateDialog(Date date) {
        AttendanceLateDialog lateDialog = getLateDialog(date);
        lateDialog.showDialog(this);
    }

    protected void showEarlyComingDialog(Date date) {
        AttendanceEarlyComingDialog earlyComingDialog = getEarlyComingDialog(date);
        earlyComingDialog.showDialog(this);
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

    protected void showRegularizationDialog(Date date) {
        AttendanceRegularizationDialog dialog = getRegularizationDialog(date);
        dialog.showDialog(this);
    }

    /**
     * A leave, late, early-coming, early-going, excess-stay, permission, on-duty or general
     * factory that returns null keeps its option out of the tap menu. showChoiceDialog calls these
     * only to test for null, and the show methods call them again when the option is chosen.
     */
    protected abstract AttendanceLeaveDialog getLeaveDialog(Date date);
    protected abstract AttendanceLateDialog getLateDialog(Date date);
    protected abstract AttendanceEarlyComingDialog getEarlyComingDialog(Date date);
    protected abstract AttendanceEarlyGoingDialog getEarlyGoingDialog(Date date);
    protected abstract AttendanceExcessStayDialog getExcessStayDialog(Date date);
    protected abstract AttendancePermissionDialog getPermissionDialog(Date date);
    protected abstract AttendanceOnDutyDialog getOnDutyDialog(Date date);
    protected abstract AttendanceGeneralDialog getGeneralDialog(Date date);
    protected abstract AttendanceRegularizationDialog getRegularizationDialog(Date date);

    /**
     * Refills optionItemList in a fixed order: time log, leave, late, early coming, early going,
     * excess stay, permission, on duty, general. Each entry needs data for the day that warrants
     * it, a non-null dialog and its setting key. With no options the tap does nothing; with one,
     * its details open without a chooser.
     */
    private void showChoiceDialog(ITimeAttendance att, final Date date) {
        optionItemList.clear();
        String evntTypId = getEventTypeId(att);



        // Time log needs a real first-in punch; a day with only a last punch does not qualify.
        if(getTimeLogDialog(att)!=null && att.getFirstInPunch()!=null && apiCalendarSettings.contains("punch")) {
            optionItemList.add(new OptionItem(OptionItem.TIME_LOG_ITEM, getString(R.string.time_log)));
        }

        // Leave on either half qualifies, but only under the "event_DateWise" key.
        if (att.isLeaveFH() || att.isLeaveSH()) {

            if (getLeaveDialog(date) != null && apiCalendarSettings.contains("event_DateWise")) {
                optionItemList.add(new OptionItem(OptionItem.LEAVE_ITEM, getString(R.string.leave)));
            }

        }

        if(att.getLateMins()!=0 && getLateDialog(date)!= null && apiCalendarSettings.contains("late")) {
            optionItemList.add(new OptionItem(OptionItem.LATE_ITEM, getString(R.string.late)));
        }
        // Early coming is gated by the "earlyExcessStay" key, which is separate from the
        // "excessStay" key used for excess stay.
        if(att.getEarlyComingMins()!=0 && getEarlyComingDialog(date)!=null && apiCalendarSettings.contains("earlyExcessStay")) {
            optionItemList.add(new OptionItem(OptionItem.EARLY_COMING_ITEM, getString(R.string.early_coming)));
        }
        if(att.getEarlyGoingMins() !=0&& getEarlyGoingDialog(date)!=null && apiCalendarSettings.contains("earlyGoing")) {
            optionItemList.add(new OptionItem(OptionItem.EARLY_GOING_ITEM, getString(R.string.early_going)));
        }
        if(att.getExcessStayMins()!=0&& getExcessStayDialog(date)!=null && apiCalendarSettings.contains("excessStay")) {
            optionItemList.add(new OptionItem(OptionItem.EXCESS_STAY_ITEM, getString(R.string.excess_stay)));
        }
        if ((getPermissionDialog(date) != null && att.isHasPermission()) && apiCalendarSettings.contains("event_Hourly") ){
            optionItemList.add(new OptionItem(OptionItem.PERMISSION_ITEM, getString(R.string.permission)));
        }

        AttendanceRegularizationService attendanceRegularizationService = new AttendanceRegularizationService(getActivity());
        attendanceRegularizationService.GetMyRegularization(att.getAttendanceDate());

        if (!StringUtil.isNullOrEmpty(evntTypId)) {
            AttendanceEventService attendanceEventService = new AttendanceEventService(getActivity());
            ApiAttendanceEventType eventType = attendanceEventService.getAttendanceEventType(evntTypId);
            // On duty needs a non-empty category name and the short name "OD" in any case. An
            // hourly type with "event_Hourly" off is still offered when "event_DateWise" is on.
            if(getOnDutyDialog(date) != null && !StringUtil.isNullOrEmpty(eventType.getCategoryName()) && "OD".equalsIgnoreCase(eventType.getCategoryShortName())) {
                if (eventType.getIsHourly() && apiCalendarSettings.contains("event_Hourly")){

                    optionItemList.add(new OptionItem(OptionItem.ONDUTY_ITEM, getString(R.string.onduty)));
                }else  if(apiCalendarSettings.contains("event_DateWise")) {
                    optionItemList.add(new OptionItem(OptionItem.ONDUTY_ITEM, getString(R.string.onduty)));
                }

            }
        }

        if (!StringUtil.isNullOrEmpty(evntTypId)) {
            AttendanceEventService attendanceEventService = new AttendanceEventService(getActivity());
            ApiAttendanceEventType eventType = attendanceEventService.getAttendanceEventType(evntTypId);
            // General repeats the event type lookup and matches the short name "General" in any
            // case, under "event_DateWise" only.
            if(getGeneralDialog(date) != null && eventType.getCategoryShortName() !=null &&  eventType.getCategoryShortName().equalsIgnoreCase("General")) {

                if(apiCalendarSettings.contains("event_DateWise")) {
                    optionItemList.add(new OptionItem(OptionItem.GENERAL_ITEM, getString(R.string.general)));
                }

            }
        }

        if (optionItemList.size() > 0) {
            if (optionItemList.size() == 1) {
                showOnClickDetails(optionItemList.get(0).id, date, att.getAssociateId());
            } else {
                createDialogAndShow(date, att.getAssociateId());
            }
        }
    }
    /**
     * Shows the options as an AlertDialog list titled with the date. Labels are copied in list
     * order, so the clicked position maps straight back to its OptionItem.
     */
    private void createDialogAndShow(final Date date, final int employeeId) {

        final int size = optionItemList.size();

        CharSequence[] menuLabels = new CharSequence[size];

        for (int i = 0; i < size; i++) {
            menuLabels[i] = optionItemList.get(i).displayLabel;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                    .setTitle(DateTimeHelper.MMM_DD_YYYY.format(date))
                    .setItems(menuLabels,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {

                                    showOnClickDetails(optionItemList.get(item).id, date, employeeId);
                                }
                            });
            builder.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged, and the tap then has no
            // effect.
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }


    /**
     * Maps an option id to its dialog; an id that matches no branch does nothing. Time log takes
     * the attendance from the cache again, looked up by date.
     */
    private void showOnClickDetails(int option, final Date date, final int employeeId) {
        if (option == OptionItem.LEAVE_ITEM) {
            showLeaveDetails(date);
        } else if (option == OptionItem.LATE_ITEM) {
            showLateDetails(date);
        } else if (option == OptionItem.EARLY_COMING_ITEM) {
            showEarlyComingDetails(date);
        } else if (option == OptionItem.EARLY_GOING_ITEM) {
            showEarlyGoingDetails(date);
        } else if (option == OptionItem.EXCESS_STAY_ITEM) {
            showExcessStayDetails(date);
        } else if (option == OptionItem.PERMISSION_ITEM) {
            showPermissionDetails(date);
        } else if (option == OptionItem.ONDUTY_ITEM) {
            showOnDutyDetails(date);
        } else if (option == OptionItem.GENERAL_ITEM) {
            showGeneralDetails(date);
        }else if (option == OptionItem.TIME_LOG_ITEM) {
            ITimeAttendance att = (ITimeAttendance) calendarView.getCache(date);
            getTimeLogDialog(att).showDialog(this);
        }
    }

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

    private void showRegularizationDetails(Date date) {
        showRegularizationDialog(date);
    }

    /**
     * Two legend entries: a yellow triangle for permission and a circle for hourly on duty.
     */
    @Override
    protected LegendAdapter.LegendItem[] getLegends() {
        return new LegendAdapter.LegendItem[] {
                new LegendAdapter.LegendItem(getString(R.string.permission), new TriangleShapeDrawable(Color.YELLOW)),
                new LegendAdapter.LegendItem(getString(R.string.hourly_oduty), new CircleShapeDrawable())
        };
    }

    /**
     * Replaces the contents of mainContainer and tags the new fragment with the title. A non-empty
     * title also becomes the breadcrumb and the action-bar title.
     */
    public void showFragment(Fragment fragment, String title, boolean addToBackStack) {
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.mainContainer, fragment, title);

            if (!StringUtil.isNullOrEmpty(title)) {
                transaction.setBreadCrumbTitle(title);

                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
            }

            if (addToBackStack) {
                // The name joins String.valueOf of the fragment's class with the static
                // fragmentCounter, then increments it; a counter of 3 gives "fragment_class <full
                // class name>_3" and leaves the counter at 4.
                transaction.addToBackStack("fragment_" + String.valueOf(fragment.getClass()) + "_" + BaseNavigationViewActivity.fragmentCounter++);
            }

            // Allowing state loss lets a commit made after the activity saved its state go
            // through, though that change can be lost on restore; any exception in the transaction
            // is logged, not thrown.
            transaction.commitAllowingStateLoss();
        }
        catch (Exception e) {
            CrystalLog.e(TAG, "Fragment Commit Failed", e);
        }
    }
}
