/*
 * Shows excess stay on an attendance calendar. onPageChange loads a 42-day range for pages not
 * after today, and onCreate loads the highlight drawable and fixes todayDate. onPreDraw skips
 * future dates and highlights records with an excess stay or an early excess stay before today.
 * onPostDraw then writes the excess-stay time as 24-hour HH:mm at the bottom left. There is no
 * legend.
 */
package crystal.mobile.wallet.olms.ui.fragments.base;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.Calendar;
import java.util.Date;

public abstract class AbstractExcessStayFragment extends AbstractAggregateDataFragment {

    private Drawable background;
    /**
     * Fixed in onCreate and used for every past, today and future test in this class.
     */
    private Date todayDate;

    @Override
    public void onPageChange(Calendar calendar) {
        if (!calendar.getTime().after(DateTimeHelper.getTodayDate())) {
            requestCompleted = false;
            Date fromDate = Helper.getCalendarViewFromDate(calendar);
            calendar.add(Calendar.DATE, 41); // calendar view is always 41 + 1
            Date toDate = calendar.getTime();
            boolean requestSubmitted = loadPageData(fromDate, toDate);
            if (requestSubmitted && !requestCompleted) {
                showProgress();
            }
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
        boolean isToday = date.equals(todayDate);
        boolean isPast = date.before(todayDate);
        boolean isFuture = date.after(todayDate);
        // Future dates get neither highlight nor text.
        if (isFuture) {
            return false;
        }
        IAggregateData data = (IAggregateData) calendarView.getCache(date);
        // Excess stay alone is enough to highlight, even for today, while the early-excess case
        // and both labels in onPostDraw also need beforeToday; a record for today with an excess
        // stay is highlighted but not labelled.
        if (data != null && data != NULL_VALUE
                && ((data.getExcessStay() != null)
                || (data.getEarlyExcessStay() != null && data.beforeToday()))
                ) {
            background.setState(drawable.getState());
            background.setBounds(drawable.getBounds());
            background.draw(canvas);
            // True tells the caller a background was drawn for this cell.
            return true;
        }
        return false;
    }


    @Override
    public void onDraw(Canvas canvas, Drawable drawable, Date date) {
    }

    @Override
    public void onPostDraw(Canvas canvas, Drawable drawable, Date date) {
        boolean isToday = date.equals(todayDate);
        boolean isPast = date.before(todayDate);
        boolean isFuture = date.after(todayDate);
        if (isFuture) {
            return;
        }
        IAggregateData data = (IAggregateData) calendarView.getCache(date);

        // A record without a date gets no label.
        if (data != null && data != NULL_VALUE && data.getDate() != null) {
            int oneDP = (int) (5 * this.oneDP);
            String textSuffix1 = "";
            String textSuffix2 = "";
            // Each value needs the record's own beforeToday check before it is formatted.
            if (data.getExcessStay() != null && data.beforeToday()) {
                textSuffix2 = DateTimeHelper.HH_MM_24_HOURS.format(data.getExcessStay());
            }
            if (data.getEarlyExcessStay() != null && data.beforeToday()) {
                textSuffix1 = DateTimeHelper.HH_MM_24_HOURS.format(data.getEarlyExcessStay());
            }

            Rect bounds = drawable.getBounds();
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
            mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            // early excess stay is measured but not drawn
            if (textSuffix1.length() > 0) {
                mTextPaint.getTextBounds(textSuffix1, 0, textSuffix1.length(), textRect);
                int x = bounds.right - oneDP - textRect.width();
                int y = bounds.top + oneDP + textRect.height();
            }
            if (textSuffix2.length() > 0) {
                // Excess stay goes at the bottom left, with its baseline one inset above the
                // cell's bottom edge.
                int x = bounds.left + oneDP;
                int y = bounds.bottom - oneDP;
                canvas.drawText(textSuffix2, x, y, mTextPaint);
            }
        }
    }

    @Override
    protected LegendAdapter.LegendItem[] getLegends() {
        // This screen supplies no legend entries.
        return null;
    }
}
