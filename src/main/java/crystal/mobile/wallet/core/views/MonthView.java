/*
 * Draws one month as a header label over a 6×7 grid of day cells, and reports taps and per-day
 * event counts through an OnDayListener. The shared calendar is held at the first of the month;
 * setupMonth writes the header, and DatesView.refreshCalendar lays the dates into the 42
 * DateCellItem drawables. For each cell a GetStateTask runs on a shared three-thread pool, asks
 * the listener for a count, and posts any nonzero result back to the main thread. There, results
 * for cells that now show another date are dropped. Touches on the grid are mapped to cells by the
 * bounds that onMeasure sets.
 */
package crystal.mobile.wallet.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import crystal.mobile.wallet.core.R;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MonthView extends LinearLayout implements View.OnClickListener {

    /**
     * Bound to the main looper so GetStateTask results change views only on the UI thread; it is
     * static, so all instances share it.
     */
    private static Handler UIHandler = new Handler(Looper.getMainLooper());
    private boolean showEventCount = false;
    private DatesView datesView;
    private TextView textMonth;
    private Calendar calendar;
    private View.OnClickListener onMonthClickListener;
    /**
     * Midnight on the first of the shown month, recomputed by refreshCalendar and onDraw.
     * currentMonthEnd is the first of the next month and is used as an exclusive end.
     */
    private Date currentMonthStart;
    private Date currentMonthEnd;
    /**
     * Default listener: every day has no events and taps do nothing, so GetStateTask posts nothing
     * until setOnDayListener replaces it.
     */
    private OnDayListener onDayListener = new OnDayListener() {
        @Override
        public CalendarView.State getEventState(java.util.Date date) {
            return CalendarView.State.NO_EVENT;
        }

        @Override
        public int getEventCount(java.util.Date date) {
            return 0;
        }

        @Override
        public void onDateClicked(java.util.Date date) {
            //empty
        }
    };

    public MonthView(Context context, AttributeSet attrs, int defStyle, Calendar cal) {
        super(context, attrs);
        currentMonthStart = new Date();
        currentMonthEnd = new Date();
        calendar = cal;
        // Moves to the first of the month at 00:00:00.000, so currentMonthStart is exactly
        // midnight. Later setMonth or setYear calls then cannot overflow into the next month from
        // a late day such as the 31st.
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        setOrientation(LinearLayout.VERTICAL);
        // Inflates the header layout into this view; the date grid is added below it afterwards.
        LayoutInflater.from(getContext()).inflate(R.layout.calendar_layout, this);
        textMonth = (TextView) findViewById(R.id.textCurrentMonth);
        Drawable dwnArw = getResources().getDrawable(R.drawable.ic_keyboard_arrow_down);
        // 20dp converted to pixels sizes the arrow icon; half of it is the gap between the text
        // and the arrow, and the full value is the side padding.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            20, context.getResources().getDisplayMetrics());
        dwnArw.setBounds(0, 0, px, px);
        textMonth.setTextColor(getResources().getColor(R.color.primary_text));
        textMonth.setGravity(Gravity.CENTER_VERTICAL);
        textMonth.setCompoundDrawablePadding(px / 2);
        textMonth.setCompoundDrawables(null, null, dwnArw, null);
        // onMonthClickListener is still null at this point; setOnMonthClickListener attaches a
        // real one later.
        textMonth.setOnClickListener(onMonthClickListener);
        textMonth.setBackgroundResource(android.R.drawable.list_selector_background);
        textMonth.setPadding(px, 0, px, 0);
        datesView = new DatesView(context);
        addView(datesView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setupMonth();
    }

    /**
     * Created lazily with three threads and shared by every MonthView; this class never shuts it
     * down.
     */
    private static ExecutorService executorService;

    private static ExecutorService getExecutorService() {
        if (executorService == null) {
            executorService =
                Executors.newFixedThreadPool(3);
        }
        return executorService;
    }

    public MonthView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, Calendar.getInstance());
    }

    /**
     * Also redraws the grid, because its cells are drawn by DatesView rather than by this layout.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (datesView != null) datesView.invalidate();
    }


    public void setShowEventCount(boolean shown) {
        showEventCount = shown;
    }

    public boolean isShowEventCount() {
        return showEventCount;
    }

    private OnCalendarDrawListener onDrawListener;

    public View.OnClickListener getOnMonthClickListener() {
        return onMonthClickListener;
    }

    public void setOnDrawListener(OnCalendarDrawListener listener) {
        onDrawListener = listener;
    }

    public OnCalendarDrawListener getOnDrawListener() {
        return onDrawListener;
    }

    /**
     * Also rebinds the header, so a listener set after construction takes effect.
     */
    public void setOnMonthClickListener(View.OnClickListener onMonthClickListener) {
        this.onMonthClickListener = onMonthClickListener;
        if (textMonth != null) textMonth.setOnClickListener(onMonthClickListener);
    }

    public MonthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthView(Context context) {
        this(context, Calendar.getInstance());
    }

    public MonthView(Context context, Calendar cal) {
        this(context, null, 0, cal);
    }


    /**
     * The header text is the full month name and four-digit year from %tB and %tY; the grid is
     * then rebuilt for the same month.
     */
    protected void setupMonth() {
        textMonth.setText(String.format("%1$tB %1$tY", calendar.getTime()));
        datesView.refreshCalendar();
    }

    /**
     * Asks the listener again for the counts of the dates already in the cells, without moving
     * them, for example after event data changed.
     */
    public void refreshEvents() {
        datesView.refreshEvents();
    }

    /**
     * True when the given calendar falls on the current day; only date, month and year are
     * compared, so the time of day is ignored.
     */
    public boolean isToday(Calendar dummyCalendar) {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DATE) == dummyCalendar.get(Calendar.DATE) &&
            cal.get(Calendar.MONTH) == dummyCalendar.get(Calendar.MONTH) &&
            cal.get(Calendar.YEAR) == dummyCalendar.get(Calendar.YEAR);
    }

    /**
     * Custom view that owns 42 DateCellItem drawables (six weeks of seven days, starting on
     * Monday) and draws, sizes and hit-tests them itself.
     */
    public class DatesView extends View {

        private static final String TOUCH = "TOUCH";
        private int todayColor;
        private int weakOffDayColor;

        /**
         * One grid cell: a background drawable that follows press state, the centred day number,
         * and an optional event count at the top right. Its fields are written by refreshCalendar
         * and GetStateTask on the UI thread.
         */
        public class DateCellItem extends Drawable {
            private java.util.Date date;
            private boolean isToday = false;
            private Rect textBounds = null;
            private Rect countBounds = null;
            private int count = 0;
            private Drawable background;
            private int color;
            private String dateStr;

            public DateCellItem() {
                isToday = false;
                color = Color.BLACK;
                background = transparentDrawable;
                textBounds = new Rect();
                countBounds = new Rect();
                dateStr = "0";
            }

            @Override
            public void draw(Canvas canvas) {
                // Clipping to the cell keeps background or listener drawing from spilling into
                // neighbouring cells or the borders.
                Rect bounds = getBounds();
                canvas.save();
                canvas.clipRect(bounds);
                // A draw listener that returns true from onPreDraw replaces the background step;
                // onDraw is called either way.
                if (onDrawListener == null ||
                    !onDrawListener.onPreDraw(canvas, this, date)) {
                    background.setBounds(bounds);
                    background.draw(canvas);
                }
                if (onDrawListener != null)
                    onDrawListener.onDraw(canvas, this, date);

                datePaint.setColor(color);
                datePaint.setTypeface(isToday ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                datePaint.setTextAlign(android.graphics.Paint.Align.CENTER);
                datePaint.getTextBounds(dateStr, 0, dateStr.length(), textBounds);
                int x = bounds.left + bounds.width() / 2;
                // The baseline is the vertical centre plus half the text height, which visually
                // centres the digits; for example, a 100px cell at top 0 with 20px-tall text gets
                // y = 60.
                int y = bounds.top + bounds.height() / 2 + textBounds.height() / 2;
                if (onDrawListener == null || !onDrawListener
                    .onDrawDate(canvas, this, date, datePaint, x, y)) {
                    canvas.drawText(dateStr, x, y, datePaint);
                }
                // Moves the measured text box from baseline-relative to canvas coordinates so it
                // can be compared with the count box below.
                textBounds.offset(x, y);
                if (showEventCount && count > 0) {
                    String sCount = Integer.toString(count);
                    countPaint.getTextBounds(sCount, 0, sCount.length(), countBounds);
                    //align right
                    x = bounds.right - countBounds.width() - fiveDP;
                    y = bounds.top + countBounds.height() + fiveDP;
                    countBounds.offset(x, y);
                    if (!Rect.intersects(textBounds, countBounds)) {
                        canvas.drawText(sCount, x, y, countPaint);
                    }
                }
                if (onDrawListener != null)
                    onDrawListener.onPostDraw(canvas, this, date);
                canvas.restore();
            }

            @Override
            public void setAlpha(int alpha) {
                // datePaint is shared by all 42 cells, so alpha or a filter set on one cell
                // applies to every cell.
                datePaint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
                datePaint.setColorFilter(cf);
            }

            @Override
            protected boolean onStateChange(int[] state) {
                background.setState(state);
                invalidateSelf();
                return super.onStateChange(state);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSPARENT;
            }
        }

        ColorDrawable transparentDrawable;

        /**
         * Scratch calendar reused to walk the grid dates; refreshCalendar and onDraw both reset it
         * from calendar first.
         */
        Calendar dummyCalendar = Calendar.getInstance();
        Rect rect = new Rect();
        /**
         * Index of the cell under the current press, or -1 when no cell is pressed.
         */
        private int mClickPos = -1;
        private int fiveDP;
        private int borderWidth;
        private DateCellItem[] items;

        private TextPaint datePaint = new TextPaint();
        private TextPaint countPaint;


        public DatesView(Context context) {
            super(context);
            fiveDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

            datePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
            countPaint = new TextPaint();
            countPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
            countPaint.setColor(Color.GRAY);
            todayColor = getContext().getResources().getColor(R.color.colorPrimaryDark);
            weakOffDayColor = getContext().getResources().getColor(R.color.red);
            transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
            borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            items = new DateCellItem[42];
            for (int i = 0; i < items.length; i++) {
                items[i] = new DateCellItem();
                // Makes invalidateSelf on a cell reach this view; verifyDrawable accepts the
                // cells, so those requests lead to a redraw.
                items[i].setCallback(this);
            }
        }

        public void refreshEvents() {
            for (int i = 0; i < 42; i++) {
                final DateCellItem date = items[i];
                // Uses each cell's stored date and the current month bounds; the results arrive
                // later on the UI thread.
                GetStateTask task = new GetStateTask(date.date, date, currentMonthStart, currentMonthEnd);
                getExecutorService().execute(task);
            }
        }

        @Override
        public void invalidate() {
            super.invalidate();
            for (int i = 0; i < 42; i++) {
                items[i].invalidateSelf();
            }
        }

        @Override
        protected boolean verifyDrawable(Drawable who) {
            for (int i = 0; i < 42; i++) {
                if (items[i] == who)
                    return true;
            }
            return super.verifyDrawable(who);
        }

        /**
         * Fills all 42 cells starting at the Monday on or before the first of the month, and
         * queues one count lookup per cell.
         */
        public void refreshCalendar() {
            dummyCalendar.setTime(calendar.getTime());
            currentMonthStart = dummyCalendar.getTime();
            dummyCalendar.add(Calendar.MONTH, 1);
            currentMonthEnd = dummyCalendar.getTime();
            dummyCalendar.setTime(calendar.getTime()); // reset the value
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so a Sunday steps back 6 days and any
            // other day steps back DAY_OF_WEEK − 2; for example, a first falling on Thursday (5)
            // moves back 3 days to Monday.
            if (dummyCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                dummyCalendar.add(Calendar.DATE, -6);
            } else if (dummyCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                dummyCalendar.add(Calendar.DATE, -dummyCalendar.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
            }

            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 7; j++) {
                    final DateCellItem date = items[i * 7 + j];

                    String dateStr = "" + dummyCalendar.get(Calendar.DATE);
                    boolean isToday = false;
                    int color;
                    Drawable background;
                    // Today takes priority over other styling. Otherwise, weekend days inside the
                    // month get the off-day colour, and any day before currentMonthStart or on or
                    // after currentMonthEnd is greyed with the no-event background.
                    if (isToday(dummyCalendar)) {
                        color = todayColor;
                        background = getResources().getDrawable(R.drawable.calendar_month_date);
                        isToday = true;
                    } else {
                        datePaint.setTypeface(Typeface.DEFAULT);
                        if (dummyCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || dummyCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                            if (dummyCalendar.getTime().before(currentMonthStart) ||
                                dummyCalendar.getTime().after(currentMonthEnd) || dummyCalendar.getTime().equals(currentMonthEnd)) {
                                color = getResources().getColor(R.color.header_text);
                                background = getResources().getDrawable(R.drawable.no_event_day);
                            } else {
                                color = weakOffDayColor;
                                background = getResources().getDrawable(R.drawable.calendar_month_date);
                            }
                        } else {
                            if (dummyCalendar.getTime().before(currentMonthStart) ||
                                dummyCalendar.getTime().after(currentMonthEnd) || dummyCalendar.getTime().equals(currentMonthEnd)) {
                                color = getResources().getColor(R.color.header_text);
                                background = getResources().getDrawable(R.drawable.no_event_day);
                            } else {
                                color = getResources().getColor(R.color.primary_text);
                                background = getResources().getDrawable(R.drawable.calendar_month_date);
                            }
                        }
                    }
                    // Resets the count so the old month's number is not shown while the new lookup
                    // runs.
                    date.count = 0;
                    date.background = background;
                    date.dateStr = dateStr;
                    date.isToday = isToday;
                    date.color = color;
                    date.date = dummyCalendar.getTime();
                    // The task keeps its own copy of the date; if the cell is refilled before the
                    // result arrives, the mismatch makes runOnUIThread drop it.
                    GetStateTask task = new GetStateTask(dummyCalendar.getTime(), date, currentMonthStart, currentMonthEnd);
                    getExecutorService().execute(task);

                    dummyCalendar.add(Calendar.DATE, 1);
                    invalidate();
                }
            }
        }

        /**
         * A press on one cell followed by a release reports that cell's date; sliding onto another
         * cell cancels the press. Returning true keeps the rest of the gesture coming to this
         * view.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    mClickPos = -1;
                    Log.v(TOUCH, "ActionDown");
                    for (int i = 0; i < 42; i++) {
                        DateCellItem d = items[i];
                        if (d.getBounds().contains(x, y)) {
                            mClickPos = i;
                            d.setState(new int[]{android.R.attr.state_pressed});
                            break;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    Log.v(TOUCH, "ActionMove");
                    for (int i = 0; i < 42; i++) {
                        DateCellItem d = items[i];
                        if (d.getBounds().contains(x, y)) {
                            // Moving onto a different cell cancels the click, so the later
                            // ACTION_UP reports nothing.
                            if (mClickPos != -1 && mClickPos != i) {
                                items[mClickPos].setState(new int[0]);
                                mClickPos = -1;
                            }
                            return true;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    Log.v(TOUCH, "ActionUp");
                    if (mClickPos != -1) {
                        DateCellItem d = items[mClickPos];
                        d.setState(new int[0]);
                        mClickPos = -1;
                        // Reports the date of the cell pressed on ACTION_DOWN, not the cell under
                        // the release point.
                        if (onDayListener != null)
                            onDayListener.onDateClicked(d.date);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    Log.v(TOUCH, "ActionCancel");
                    if (mClickPos != -1) {
                        items[mClickPos].setState(new int[0]);
                        mClickPos = -1;
                    }
                }
                default:
            }
            return true;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Splits the size into 7 columns and 6 rows with borderWidth gaps; the last column and
            // row stretch to the edge to absorb rounding. For example, a width of 701 with a 1px
            // border gives 99px cells starting at left 1, 101, 201 and so on, with the seventh
            // ending at 700.
            int wcell = (width - borderWidth) / 7 - borderWidth;
            int hcell = (height - borderWidth) / 6 - borderWidth;
            for (int i = 0; i < 6; i++) {
                int l = 0;
                for (int j = 0; j < 7; j++) {
                    DateCellItem date = items[i * 7 + j];
                    rect.left = l + borderWidth;
                    if (j < 6) rect.right = rect.left + wcell;
                    else rect.right = width - borderWidth;
                    rect.top = borderWidth + (hcell + borderWidth) * i;
                    if (i < 5) rect.bottom = rect.top + hcell;
                    else rect.bottom = height - borderWidth;

                    date.setBounds(rect);
                    l = rect.right;
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Fills the whole view with the divider colour; the gaps between cells show it as grid
            // lines.
            canvas.drawColor(getResources().getColor(R.color.divider_grey));
            dummyCalendar.setTime(calendar.getTime());
            // Keeps currentMonthStart and currentMonthEnd in step with calendar on every draw.
            currentMonthStart = dummyCalendar.getTime();
            dummyCalendar.add(Calendar.MONTH, 1);
            currentMonthEnd = dummyCalendar.getTime();
            dummyCalendar.setTime(calendar.getTime()); // reset the value
            if (dummyCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                dummyCalendar.add(Calendar.DATE, -6);
            } else if (dummyCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                dummyCalendar.add(Calendar.DATE, -dummyCalendar.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
            }

            for (int i = 0; i < 42; i++) {
                items[i].draw(canvas);
            }
        }
    }   // class of date view

    /**
     * Looks up one cell's event count off the UI thread, then applies it on the UI thread; the
     * month bounds are captured when the task is created.
     */
    public class GetStateTask implements Runnable {
        private int count;
        private Date cellDate;
        private Date currentMonthStart;
        private Date currentMonthEnd;
        private DatesView.DateCellItem date;

        public GetStateTask(Date cellDate, final DatesView.DateCellItem date,
                            Date currentMonthStart, Date currentMonthEnd) {
            this.cellDate = cellDate;
            if (date != null) this.date = date;
            this.currentMonthStart = currentMonthStart;
            this.currentMonthEnd = currentMonthEnd;
        }

        @Override
        public void run() {
            // Runs on a pool thread, so getEventCount must cope with being called off the main
            // thread and concurrently for several days.
            count = onDayListener.getEventCount(cellDate);
            // A zero count posts nothing, leaving the cell as refreshCalendar set it.
            if (count == 0) return;
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    runOnUIThread();
                }
            });
        }

        public void runOnUIThread() {
            // Drops the result when refreshCalendar has since given this cell another date.
            if (!cellDate.equals(date.date)) return;
            // Days outside the month get the other-month event selector and days inside get the
            // regular one; a negative count is stored but the existing background is kept.
            if (cellDate.before(currentMonthStart) ||
                cellDate.after(currentMonthEnd) || cellDate.equals(currentMonthEnd)) {
                if (count != 0) {
                    date.count = count;
                    if (count > 0)
                        date.background = getResources().getDrawable(R.drawable.another_month_event_selector);
                    date.invalidateSelf();
                }
            } else {
                if (count != 0) {
                    date.count = count;
                    if (count > 0)
                        date.background = getResources().getDrawable(R.drawable.event_selector);
                    date.invalidateSelf();
                }
            }
        }
    }

    /**
     * DATE stays 1, so changing the year or month lands on a valid first of the month before the
     * grid is rebuilt.
     */
    public void setYear(int y) {
        calendar.set(Calendar.YEAR, y);
        setupMonth();
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public void setMonth(int m) {
        calendar.set(Calendar.MONTH, m);
        setupMonth();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof MonthView) {
            MonthView other = (MonthView) o;
            return other.getYear() == getYear() && other.getMonth() == getMonth();
        }
        return super.equals(o);
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Only the day of the month is reset here; unlike in the constructor, the time of day is kept
     * as given, and the passed calendar object itself is stored.
     */
    public void setCalendar(Calendar calendar) {
        calendar.set(Calendar.DATE, 1);
        this.calendar = calendar;
        setupMonth();
    }

    public OnDayListener getOnDayListener() {
        return onDayListener;
    }

    public void setOnDayListener(OnDayListener listener) {
        onDayListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            java.util.Date date = (java.util.Date) v.getTag();
            onDayListener.onDateClicked(date);
        }
    }

    /**
     * Set once setupMonth has run, which the constructor does.
     */
    public Date getCurrentMonthStart() {
        return currentMonthStart;
    }

    public Date getCurrentMonthEnd() {
        return currentMonthEnd;
    }
}
