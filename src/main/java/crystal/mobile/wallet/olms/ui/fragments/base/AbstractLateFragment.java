/*
 * Draws a calendar that highlights past days with lateness, writes the late time in each such cell
 * and opens detail dialogs when a day is tapped. onPageChange loads data for the visible range,
 * and the draw hooks read each day's IAggregateData from calendarView's cache. A tap goes through
 * showSuperOnDateClicked to showChoiceDialog, which builds time-log and late options and hands
 * them to showOnClickDetails, either directly or through a chooser. todayDate has to be set in
 * onCreate before drawing, because the draw hooks compare against it. Subclasses supply the late
 * dialog through getLateDialog.
 */
package crystal.mobile.wallet.olms.ui.fragments.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.models.OptionItem;
import crystal.mobile.wallet.olms.beans.DRequestTypeEnum;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class AbstractLateFragment extends AbstractAggregateDataFragment {

    public static final String TAG = AbstractLateFragment.class.getSimpleName();

    /**
     * The cell background painted behind days that have late data; it is loaded once in onCreate.
     */
    private Drawable background;

    private DRequestTypeEnum deviationRequest;
    Date todayDate;
    Calendar dummyCalendar = Calendar.getInstance();
    /**
     * Rebuilt on each tap. The chooser's click handler indexes into it at click time, so it must
     * keep the same order as the dialog items while the chooser is open.
     */
    ArrayList<OptionItem> optionItemList = new ArrayList<OptionItem>();

    @Override
    protected LegendAdapter.LegendItem[] getLegends() {
        return null;
    }

    @Override
    public void onPageChange(Calendar forDate) {

        // A page that starts after today loads nothing and leaves the current state unchanged.
        if(forDate.getTime().after(DateTimeHelper.getTodayDate())) {
            return;
        }

        requestCompleted = false;

        // leftDate is taken before forDate moves. forDate is then advanced 41 days in place, so
        // the caller's Calendar changes and becomes the range end.
        Date leftDate = Helper.getCalendarViewFromDate(forDate);
        forDate.add(Calendar.DATE, 41);

        // The progress indicator opens only when loadPageData returns true and its callback has
        // not already set requestCompleted.
        if(loadPageData(leftDate, forDate.getTime()) && !requestCompleted) {
            showProgress();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        background = getResources().getDrawable(R.drawable.attendance_cell_present);
        // Captured once, so every later draw compares against this same day.
        todayDate = DateTimeHelper.getTodayDate();
    }

    @Override
    public boolean onPreDraw(Canvas canvas, Drawable target, Date currentDate) {

        boolean isFutureDate = currentDate.after(todayDate);

        Date yesterdayDate = DateTimeHelper.getTodayDate(-1);

        // Future days get no background and report false.
        if(isFutureDate) {
            return false;
        }

        IAggregateData cacheData = (IAggregateData) calendarView.getCache(currentDate);
        return drawBackground(canvas, target, cacheData);
    }

    private boolean drawBackground(Canvas canvas, Drawable target, IAggregateData cacheData) {

        // A cell is highlighted when it is single-shift with a late time, or when either shift's
        // late field is set. A dual-shift day with only getSS_Late set qualifies; a single-shift
        // day without a late time does not.
        if((cacheData != null && !cacheData.isDualShift() && cacheData != NULL_VALUE && cacheData.getLate() != null )
                ||(cacheData != null && cacheData.getFS_Late() != null)
                ||(cacheData != null && cacheData.getSS_Late() != null)) {
            // The drawable copies the cell's state and bounds so it fills exactly the target cell.
            background.setState(target.getState());
            background.setBounds(target.getBounds());
            background.draw(canvas);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable target, Date currentDate, TextPaint holder, int row, int col) {

        IAggregateData cacheData = (IAggregateData) calendarView.getCache(currentDate);

        DRequestTypeEnum request = DRequestTypeEnum.NO;

        return super.onDrawDate(canvas, target, currentDate, holder, row, col);
    }

    @Override
    public void onDraw(Canvas canvas, Drawable target, Date currentDate) {

    }

    @Override
    public void onPostDraw(Canvas canvas, Drawable target, Date currentDate) {

        boolean isFutureDate = currentDate.after(todayDate);

        if(isFutureDate) {
            return;
        }

        IAggregateData cacheData = (IAggregateData) calendarView.getCache(currentDate);

        // Days that are not cached, equal NULL_VALUE or have no date get no text.
        if( cacheData == null || cacheData == NULL_VALUE || cacheData.getDate() == null) {
            return;
        }

        // An inset of 5 dp from the cell's top-right corner: with oneDP = 2 this is 10 pixels, and
        // the text size below becomes 20 pixels.
        int dp = (int) (oneDP * 5f);
        // The text is empty for dual-shift days, days without a late time and week-offs, so
        // nothing is drawn for them.
        String lateText = (cacheData != null ) ?
                ((!cacheData.isDualShift() && cacheData.getLate() != null && !cacheData.isWeekOff())
                        ? DateTimeHelper.HH_MM_24_HOURS.format(cacheData.getLate()).toUpperCase() : "" ) :
                "";

        Rect bounds = target.getBounds();

        mTextPaint.setTextSize(10f * oneDP);
        mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));

        if(lateText.length()>0) {
            mTextPaint.getTextBounds(lateText, 0, lateText.length(), textRect);
            // Right-aligns the text inside the inset. With oneDP = 2 it is drawn at x = right - 10
            // - width and at baseline y = top + 10 + height.
            canvas.drawText(lateText, bounds.right-dp-textRect.width(), bounds.top+dp+textRect.height(),mTextPaint);
        }
    }

    /**
     * A null result removes the late option in showChoiceDialog.
     */
    protected abstract AbstractDayLateDialog getLateDialog(Date date);

    /**
     * The parent's click handling runs first; options are offered only when the day has cached
     * data.
     */
    public void showSuperOnDateClicked(Date date) {
        super.onDateClicked(date);

        IAggregateData iAggregateData = (IAggregateData) calendarView.getCache(date);

        if ( iAggregateData == null ) {
            return;
        }
        showChoiceDialog(iAggregateData, date);
    }

    private void showLateDetails(Date date) {
        showLateDialog(date);
    }

    /**
     * Expects getLateDialog to return non-null; showChoiceDialog only offers this path after
     * checking that.
     */
    protected void showLateDialog(Date date) {
        AbstractDayLateDialog dialog = getLateDialog(date);
        dialog.showDialog(this);
    }

    public void showChoiceDialog(IAggregateData data, Date date) {

        optionItemList.clear();

        // The time-log option needs both a time-log dialog and a first punch.
        if (getTimeLogDialog(data) != null && data.getFirstInPunch() != null) {
            optionItemList.add(new OptionItem(OptionItem.TIME_LOG_ITEM, getString(R.string.time_log)));
        }
        if (data.getLate() != null && getLateDialog(date) != null) {
            optionItemList.add(new OptionItem(OptionItem.LATE_ITEM, getString(R.string.late)));
        }

        // With no options the tap does nothing; with exactly one, its details open directly
        // without a chooser.
        if ( optionItemList.size() > 0 ) {
            if ( optionItemList.size() == 1 ) {
                showOnClickDetails(optionItemList.get(0).id, date, data.getEmployeeId());
            } else {
                createDialogAndShow(date, data.getEmployeeId());
            }
        }

    }

    private void createDialogAndShow(final Date date, final int empId) {
        final int size = optionItemList.size();
        // Labels are copied in list order so the chosen index maps back to the same OptionItem.
        CharSequence[] items = new CharSequence[size] ;
        for (int i = 0; i < size; i++) {
            items[i] = optionItemList.get(i).displayLabel;
        }

        try{
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

            dialog.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date))
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showOnClickDetails(optionItemList.get(which).id, date, empId);
                        }
                    });
            dialog.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    private void showOnClickDetails(int id, Date date, int empId) {
        // Ids other than the two known option ids are ignored.
        if (id == OptionItem.LATE_ITEM) {
            showLateDetails(date);
        } else if ( id == OptionItem.TIME_LOG_ITEM ) {
            // The day's data is read again from the cache by date rather than passed in.
            IAggregateData data = (IAggregateData) calendarView.getCache(date);
            AbstractDayTimeLogDialog dialog = getTimeLogDialog(data);
            dialog.showDialog(this);
        }
    }

}
