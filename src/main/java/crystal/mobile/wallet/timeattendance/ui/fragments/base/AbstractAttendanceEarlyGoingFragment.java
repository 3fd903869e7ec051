/*
 * Base calendar fragment that marks early departures. For each day up to today, it paints a
 * background when the cached attendance record has both an early going start and end. After the
 * date number is drawn, it prints the early going minutes as hours and minutes in the cell's top
 * right corner. Paging to a month loads attendance data for the visible range and shows progress
 * while the request is pending. showChoiceDialog fills a shared option list with the time log and
 * early going entries, then either opens the only entry directly or lists them in an alert dialog.
 * Subclasses supply the early going dialog for a date.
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

public abstract class AbstractAttendanceEarlyGoingFragment extends AbstractAttendanceDataFragment {

    public static final String TAG = AbstractAttendanceEarlyComingFragment.class.getSimpleName();
    /**
     * Cell background for days with an early going span. It is loaded in onCreate, so the draw
     * callbacks depend on onCreate having run first.
     */
    private Drawable background, drawableStripe;

    private Rect textBounds = new Rect();
    private Paint mCirclePaint = new Paint();
    Calendar dummyCalendar = Calendar.getInstance();
    /**
     * Today's date, set only in onCreate. Every draw callback compares the cell date against it
     * and skips later days.
     */
    Date todayDate;
    /**
     * Options for the most recently chosen day. showChoiceDialog clears and refills the list, and
     * the dialog's click listener indexes into it later, so its order must match the labels shown.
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
            return;
        // Reset before loading, so that if the flag is true once loadPageData returns, no progress
        // indicator is shown.
        requestCompleted = false;
        Date from = Helper.getCalendarViewFromDate(cal);
        // This changes the caller's Calendar. The range ends 41 days after the paged date: a page
        // at March 1 ends on April 11.
        cal.add(Calendar.DATE, 41);
        if (loadPageData(from, cal.getTime()) && !requestCompleted) {
            showProgress();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        background = getResources().getDrawable(R.drawable.attendance_cell_present);
        drawableStripe = getResources().getDrawable(R.drawable.stripe);
        todayDate = DateTimeHelper.getTodayDate();
    }


    @Override
    public boolean onPreDraw(Canvas canvas, Drawable drawable, Date date) {
        boolean eq = todayDate.equals(date);
        boolean before = date.before(todayDate);
        boolean after = date.after(todayDate);
        DateTimeHelper.getTodayDate(-1);

        // Days after today get no background.
        if (after) {
            return false;
        }

        // The cache may return null or the NULL_VALUE marker, and drawBackground rejects both
        // before reading the record.
        return drawBackground(canvas, drawable, (ITimeAttendance) calendarView.getCache(date));
    }

    /**
     * Paints the background only when the record has both an early going start and an early going
     * end. It returns false whether or not it painted.
     */
    private boolean drawBackground(Canvas canvas, Drawable drawable, ITimeAttendance timeAttendance) {
        if (timeAttendance != null && timeAttendance != NULL_VALUE && (timeAttendance.getEarlyGoingStart() != null && timeAttendance.getEarlyGoingEnd() != null)) {
            // draw background
            background.setState(drawable.getState());
            // Copying the day drawable's state and bounds makes the single shared background match
            // this cell's state and size before each draw.
            background.setBounds(drawable.getBounds());
            background.draw(canvas);
        }
        return false;
    }

    /**
     * Draws the text for a particular day on the calendar view
     *
     * @param canvas            The canvas to draw on
     * @param drawable          The drawable object that represents the day sized rectangle
     * @param date              The date that needs to be drawn
     * @param mTextPaint        This is the paint object used to draw the main day numbers in the calendar. You can manipulate the
     *                          properties of the paint object to change the way this text is drawn
     * @return true if this date has a text, else false
     */
    @Override
    public boolean onDrawDate(Canvas canvas, Drawable drawable, Date date, TextPaint mTextPaint, int x, int y) {
        ITimeAttendance timeAttendance = (ITimeAttendance) calendarView.getCache(date);
        return super.onDrawDate(canvas, drawable, date, mTextPaint, x, y);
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
        // No overlay text is drawn for days after today.
        if (date.after(todayDate)) {
            return;
        }
        ITimeAttendance timeAttendance = (ITimeAttendance) calendarView.getCache(date);

        // Only real records that carry an attendance date get text. The NULL_VALUE check keeps the
        // marker from being read as data.
        if (timeAttendance != null && timeAttendance != NULL_VALUE && timeAttendance.getAttendanceDate() != null) {

            // Inset of five density-independent pixels from the cell edges, e.g. 10 px when oneDP
            // is 2.
            int PADDING = (int) (oneDP * 5);
            String text = "";

            // Zero early going minutes leaves the text empty, so nothing is drawn for that day.
            if (timeAttendance.getEarlyGoingMins() != 0) {
                text = DateTimeHelper.formatHoursAndMinutes(timeAttendance.getEarlyGoingMins());

            }
            Rect rect = drawable.getBounds();


            // mTextPaint is inherited, so its size and color are set here on each call rather than
            // assumed.
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
            mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            //Draw time info
            if (text.length() > 0) {
                // Measuring the text lets it be right-aligned at the top. For example, a label 40
                // px wide and 20 px high, in a cell spanning 100 to 200 across and 50 to 150 down
                // with 10 px padding, is drawn at x 150 with its baseline at 80.
                mTextPaint.getTextBounds(text, 0, text.length(), textRect);
                canvas.drawText(text, rect.right - PADDING - textRect.width(), rect.top + PADDING + textRect.height(), mTextPaint);
            }


        }

    }

    /**
     * Target of the early going option in showOnClickDetails.
     */
    private void showEarlyGoingDetails(Date date) {

        showEarlyGoingDialog(date);

    }

    /**
     * Asks the subclass for the date's dialog and shows it from this fragment. showChoiceDialog
     * offers this path only after confirming that the dialog for the date is not null.
     */
    protected void showEarlyGoingDialog(final Date date) {
        AttendanceEarlyGoingDialog earlyGoingDialog = getEarlyGoingDialog(date);
        earlyGoingDialog.showDialog(this);
    }

    /**
     * timeAttendance must not be null. The time log entry needs a time log dialog, a first in
     * punch and calendar settings containing "punch". The early going entry needs nonzero early
     * going minutes and a non-null dialog. One entry opens at once, two open a chooser, and none
     * does nothing.
     */
    public void showChoiceDialog(final ITimeAttendance timeAttendance, final Date date) {

        optionItemList.clear();
        if (getTimeLogDialog(timeAttendance) != null && timeAttendance.getFirstInPunch() != null) {
            if (getCalendarSettings(getActivity()).contains("punch"))
                optionItemList.add(new OptionItem(OptionItem.TIME_LOG_ITEM, getString(R.string.time_log)));
        }
        if (timeAttendance.getEarlyGoingMins() != 0) {
            if (getEarlyGoingDialog(date) != null) {
                optionItemList.add(new OptionItem(OptionItem.EARLY_GOING_ITEM, getString(R.string.early_going)));  // Early going
            }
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
     * The alert is titled with the date in MMM_DD_YYYY form and shows one row per option label in
     * list order. The tapped row index maps back into optionItemList to find the option id.
     */
    private void createDialogAndShow(final Date date, final int EmployeeID) {
        //build dialog
        int size = optionItemList.size();
        CharSequence[] items = new CharSequence[size];
        for (int i = 0; i < size; i++) {
            items[i] = optionItemList.get(i).displayLabel;
        }

        // Any exception while building or showing the alert is logged under TAG instead of
        // propagating to the caller.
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
     * Routes an option id to its dialog. Ids other than the two listed fall to the empty default
     * branch and do nothing.
     */
    private void showOnClickDetails(final int which, final Date date, final int EmployeeID) {
        int id = which;
        switch (id) {
            case OptionItem.EARLY_GOING_ITEM:
                showEarlyGoingDetails(date);
                break;

            case OptionItem.TIME_LOG_ITEM:

                // The record is looked up again in the calendar cache by date rather than passed
                // in.
                ITimeAttendance timeAttendance = (ITimeAttendance) calendarView.getCache(date);
                AttendanceTimeLogDialog timeLogDialog = getTimeLogDialog(timeAttendance);
                timeLogDialog.showDialog(this);

                break;

            default:
        }
    }

    /**
     * Returns the early going dialog for a date, or null to keep the early going option out of
     * showChoiceDialog.
     */
    protected abstract AttendanceEarlyGoingDialog getEarlyGoingDialog(
            final Date date);

}
