/*
 * Paints the per-day cells of a shift calendar. For each date it looks up cached aggregate data
 * from calendarView, lays a backdrop over the cell, labels the day by its status, and then writes
 * the shift start and end times in the cell's corners. onPreDraw runs the labelling by a fixed
 * precedence: week off, holiday, whole-day leave, partial leave, then shift name. onPostDraw adds
 * the times on top. Both passes reuse the inherited mTextPaint and textRect, and getLegends
 * supplies the colour key shown with the calendar.
 */
package crystal.mobile.wallet.olms.ui.fragments.base;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.Date;

public abstract class AbstractShiftFragment extends AbstractAggregateDataFragment {

    /**
     * Drawn only when a day has both shift times but no status and no shift name. It is loaded in
     * onCreate, so onPreDraw must not run before that.
     */
    private Drawable background;
    private Drawable backgroundPresent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        background = getResources().getDrawable(R.drawable.attendance_cell_present);
        backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);
    }

    @Override
    public boolean onPreDraw(Canvas canvas, Drawable background, Date date) {

        // The cache result may be null or the NULL_VALUE marker; the check below treats both as no
        // data.
        IAggregateData data = calendarView.getCache(date);
        Rect rect = background.getBounds();

        // The backdrop is painted before any check, so days with no data or no shift still get it.
        // It copies the passed drawable's state, such as pressed or selected, and its bounds.
        backgroundPresent.setState(background.getState());
        backgroundPresent.setBounds(rect);
        backgroundPresent.draw(canvas);

        // False is returned only for days without data or without both shift times; every later
        // branch returns true.
        if (data == null || data == NULL_VALUE) return false;
        if (data.getShiftStart() == null || data.getShiftEnd() == null) return false;
        // Each branch returns, so a day flagged both week off and holiday shows only "WeekOff".
        if (data.isWeekOff())
        {
            drawText(canvas, background, "WeekOff", getResources().getColor(R.color.green));
            return true;
        }

        if(data.isHoliday())
        {
            drawText(canvas, background, "Holiday", getResources().getColor(R.color.yellow));
            if(data.getShiftName() != null && data.getShiftName().length() > 0)
            {
                drawSubText(canvas, background, data.getShiftName(), getResources().getColor(R.color.primary_light));
            }
            return true;
        }
        // Whole-day leave puts the shift name in the main text slot, while partial leave below
        // uses the smaller sub-text slot. No leave label itself is drawn.
        if(data.hasLeaveWholeDay()) { // FN + AN
            if(data.getShiftName() != null && data.getShiftName().length() > 0)
            {
                drawText(canvas, background, data.getShiftName(), getResources().getColor(R.color.primary_light));
            }
            return true;
        }

        if(data.hasLeave())
        {
            if(data.getShiftName() != null && data.getShiftName().length() > 0) {
                drawSubText(canvas, background, data.getShiftName(), getResources().getColor(R.color.primary_light));
            }
            return true;
        }
        if(data.getShiftName() != null && data.getShiftName().length() > 0) {
            if(!data.isHoliday())
            {
                drawText(canvas, background, data.getShiftName(), getResources().getColor(R.color.primary_light));
            }

                return true;
        }

        // Reached only when the day has shift times but an empty or null shift name.
        // this.background is the field, not the parameter of the same name.
        this.background.setState(background.getState());
        this.background.setBounds(background.getBounds());
        this.background.draw(canvas);
        return true;
    }

    @Override
    public void onDraw(Canvas canvas, Drawable background, Date date) {
    }

    @Override
    public void onPostDraw(Canvas canvas, Drawable background, Date date) {
        IAggregateData data = calendarView.getCache(date);
        if (data == null || data.getShiftStart() == null || data.getShiftEnd() == null) return;
        // With oneDP 2, padding is 10. For a cell with right 200, top 100 and bottom 180 and a
        // time 40 wide and 12 high, the start is drawn right-aligned at x 150 with baseline 122,
        // and the end at x 150 with baseline 170.
        final int padding = (int) (5 * oneDP);
        String startText = DateTimeHelper.HH_MM_12_HOURS.format(data.getShiftStart()).toUpperCase();
        String endText = DateTimeHelper.HH_MM_12_HOURS.format(data.getShiftEnd()).toUpperCase();

        Rect rect = background.getBounds();
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
        // Times are white on any leave day and blue_medium otherwise.
        if (data.hasLeaveWholeDay()||data.hasLeave())
            mTextPaint.setColor(getResources().getColor(R.color.white));
        else
            mTextPaint.setColor(getResources().getColor(R.color.blue_medium));
        if (startText.length() > 0) {
            mTextPaint.getTextBounds(startText, 0, startText.length(), textRect);
            canvas.drawText(startText, rect.right - padding - textRect.width(), rect.top + padding + textRect.height(), mTextPaint);
        }
        if (endText.length() > 0) {
            mTextPaint.getTextBounds(endText, 0, endText.length(), textRect);
            canvas.drawText(endText, rect.right - padding - textRect.width(), rect.bottom - padding, mTextPaint);
        }
    }

    /**
     * Legend order is week off, holiday, first or second half leave, no shift.
     */
    @Override
    protected LegendAdapter.LegendItem[] getLegends() {
        return new LegendAdapter.LegendItem[]{
                new LegendAdapter.LegendItem(getResources().getColor(R.color.green), getString(R.string.week_off)),
                new LegendAdapter.LegendItem(getResources().getColor(R.color.yellow), getString(R.string.holiday)),
                new LegendAdapter.LegendItem(getResources().getColor(R.color.violet_medium), getString(R.string.leave_fh_sh)),
                 new LegendAdapter.LegendItem(getResources().getColor(R.color.white), getString(R.string.no_shift))

        };
    }

}
