/*
 * Base calendar fragment that shows effective working time. For each day up to today with nonzero
 * effective minutes, it paints a background, then prints those minutes as hours and minutes in the
 * cell's bottom left corner. Paging loads attendance data from the view's start date to 41 days
 * past the paged date and shows progress while the request is pending. showChoiceDialog can add
 * only the time log option, which opens directly. The time log dialog itself appears only when the
 * calendar settings contain "punch".
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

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

public abstract class AbstractAttendanceEffectiveHoursFragment extends AbstractAttendanceDataFragment {

    public static final String TAG = AbstractAttendanceLateFragment.class.getSimpleName();
    /**
     * Shared cell background, loaded in onCreate. Each draw resizes and restyles it for the
     * current cell.
     */
    private Drawable background;
    /**
     * Today's date, set only in onCreate. Days after it get neither background nor text.
     */
    private Date todayDate;

    /**
     * Options for the chosen day, cleared and rebuilt by showChoiceDialog and read again by index
     * when a dialog row is tapped.
     */
    ArrayList<OptionItem> optionItemList = new ArrayList<OptionItem>();

    @Override
    protected LegendAdapter.LegendItem[] getLegends() {
        return null;
    }


    @Override
    public void onPageChange(Calendar cal) {
        // A page that starts after today has nothing to load, so no request is made.
        if(cal.getTime().after(DateTimeHelper.getTodayDate()))
            return ;
        // Reset before loading, so progress is shown only if the flag is still false after
        // loadPageData returns true.
        requestCompleted = false;
        Date from = Helper.getCalendarViewFromDate(cal);
        // This changes the caller's Calendar. The range ends 41 days after the paged date, e.g. a
        // page at March 1 ends on April 11.
        cal.add(Calendar.DATE,41);
        if (loadPageData(from, cal.getTime()) && !requestCompleted) {
            showProgress();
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
        boolean eq = todayDate.equals(date);
        boolean before = date.before(todayDate);
        if (date.after(todayDate)) {
            return false;
        }

        // The cache may hold null or the NULL_VALUE marker. The background is painted and true
        // returned only for a real record with nonzero effective minutes; all other days return
        // false.
        ITimeAttendance timeAttendance = (ITimeAttendance) calendarView.getCache(date);
        // draw background
        if (timeAttendance!= null && timeAttendance != NULL_VALUE && timeAttendance.getEffectiveHoursMins() != 0) {
            // Copying the day drawable's state and bounds fits the shared background to this cell
            // before drawing.
            background.setState(drawable.getState());
            background.setBounds(drawable.getBounds());
            background.draw(canvas);
            return true;
        }
        return false;
    }

    /**
     * Every time a day is drawn, this function is called . Use this function to draw anything above the date number
     *
     * @param canvas   The canvas to draw on
     * @param drawable The drawable object that represents the day sized rectangle
     */
    @Override
    public void onDraw(Canvas canvas, Drawable drawable, Date date) {
        // drawing is done in onPostDraw()
    }

    @Override
    public void onPostDraw(Canvas canvas, Drawable drawable, Date date) {
        boolean eq = todayDate.equals(date);
        boolean before = date.before(todayDate);
        // No text is drawn for days after today.
        if (date.after(todayDate)) {
            return;
        }

        ITimeAttendance timeAttendance = (ITimeAttendance) calendarView.getCache(date);

        // Text is drawn only for real records that carry an attendance date. Zero effective
        // minutes leaves the text empty, and nothing is drawn.
        if (timeAttendance!= null && timeAttendance != NULL_VALUE && timeAttendance.getAttendanceDate() != null) {

            // Inset of five density-independent pixels, e.g. 10 px when oneDP is 2.
            int PADDING = (int) (oneDP * 5);
            String text = "";

            if (timeAttendance.getEffectiveHoursMins() != 0) {
                text = DateTimeHelper.formatHoursAndMinutes(timeAttendance.getEffectiveHoursMins());

            }
            Rect rect = drawable.getBounds();


            // mTextPaint is inherited, so its size and color are set on each call before drawing.
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
            mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            //Draw time info
            if (text.length() > 0) {
                // The baseline sits one padding in from the left edge and up from the bottom. A
                // cell with left 100 and bottom 150 and 10 px padding starts the text at x 110,
                // baseline 140.
                canvas.drawText(text, rect.left + PADDING, rect.bottom - PADDING, mTextPaint);
            }


        }

    }

    /**
     * timeAttendance must not be null. Only the time log option can be added, and only when a time
     * log dialog exists and a first in punch is recorded. So the list holds zero or one entry: the
     * single entry opens at once, and an empty list does nothing.
     */
    public void showChoiceDialog(final ITimeAttendance timeAttendance, final Date date) {

        optionItemList.clear();
        if (getTimeLogDialog(timeAttendance) != null && timeAttendance.getFirstInPunch() != null) {

            optionItemList.add(new OptionItem(OptionItem.TIME_LOG_ITEM, getString(R.string.time_log)));
        }

        if (optionItemList.size() > 0) {
            // Call the On Click directly without popping up a dialog
            if (optionItemList.size() == 1) {
                showOnClickDetails(optionItemList.get(0).id, date, timeAttendance.getAssociateId());
            } else {
                createDialogAndShow(date, timeAttendance.getAssociateId());
            }
        }
    }


    /**
     * Builds an alert titled with the date and one row per option label. The tapped row index is
     * mapped back through optionItemList to an option id.
     */
    private void createDialogAndShow(final Date date, final int EmployeeID) {
        //build dialog
        int size = optionItemList.size();
        CharSequence[] items = new CharSequence[size];
        for (int i = 0; i < size; i++) {
            items[i] = optionItemList.get(i).displayLabel;
        }

        // Any exception while building or showing the alert is logged under TAG instead of
        // propagating.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date))
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showOnClickDetails(optionItemList.get(which).id, date, EmployeeID);
                        }
                    });
            builder.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }

    }

    /**
     * Ids other than the time log fall to the empty default branch and do nothing.
     */
    private void showOnClickDetails(final int which, final Date date, final int EmployeeID) {
        int id = which;
        switch (id) {
            case OptionItem.TIME_LOG_ITEM:
                // The "punch" setting is checked here rather than when the list is built, so a
                // chosen time log option opens nothing unless the setting contains "punch".
                if (getCalendarSettings(getActivity()).contains("punch")) {
                    ITimeAttendance timeAttendance = (ITimeAttendance) calendarView.getCache(date);
                    AttendanceTimeLogDialog timeLogDialog = getTimeLogDialog(timeAttendance);
                    timeLogDialog.showDialog(this);
                }
                break;

            default:
        }
    }

}
