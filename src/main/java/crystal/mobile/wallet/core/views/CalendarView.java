/*
 * Month calendar widget built from a ViewPager holding three MonthView pages: previous, current
 * and next month. After a swipe settles on an edge page, the views are rotated in the adapter's
 * array, the page that fell off is given a new month, and the pager jumps back to the center
 * without animation, so three views page endlessly. The calendar field holds day 1 of the shown
 * month and is shared with the adapter, which also initializes it. Each MonthView reports to this
 * view as its OnDayListener. Event counts are asked of the client listener once per day and cached
 * by midnight timestamp until clearCache.
 */
package crystal.mobile.wallet.core.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.whiteelephant.monthpicker.MonthPickerDialog;

import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.Util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CalendarView extends LinearLayout implements ViewPager.OnPageChangeListener, OnDayListener {

    /**
     * Pages are indexed 0 = previous month, 1 = shown month, 2 = next month.
     */
    private static final int TOTAL_VIEW = 3;
    private static final int CENTER_VIEW = 1;
    private ViewPager pager;
    private MonthPageAdapter adapter;
    private Calendar calendar;
    private int currentPage = CENTER_VIEW;
    /**
     * Event counts keyed by the midnight timestamp of each day.
     */
    private Map<Long, Integer> CacheValues = new HashMap<>();
    /**
     * Caller data keyed by the exact millisecond of the date given to putCache, with no
     * normalization.
     */
    private Map<Long, Object> customCache = new HashMap<>();
    private OnDayListener onDayListener = new OnDayListener() {
        @Override
        public State getEventState(Date date) {
            return State.NO_EVENT;
        }

        @Override
        public int getEventCount(Date date) {
            return 0;
        }

        @Override
        public void onDateClicked(Date date) {

        }
    };
    private boolean showEventCount = true;
    private OnCalendarDrawListener onDrawListener;
    private OnPageChangeListener onPageChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        // The adapter is created first because its constructor sets calendar, which
        // instantiateItem reads when the pager builds the pages.
        adapter = new MonthPageAdapter();
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        addView(pager);
        pager.setCurrentItem(currentPage);
        pager.setOnPageChangeListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks ancestors not to intercept touch events while attached, so horizontal swipes reach
        // the pager. The request is released on detach.
        requestDisallowInterceptTouchEvent(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void invalidate() {
        // Month views exist only after the adapter has instantiated them, hence the null checks.
        super.invalidate();
        if (getMonthView(0) != null)
            getMonthView(0).invalidate();
        if (getMonthView(1) != null)
            getMonthView(1).invalidate();
        if (getMonthView(2) != null)
            getMonthView(2).invalidate();
    }

    public void setShowEventCount(boolean show) {
        showEventCount = show;
        if (getMonthView(0) != null)
            getMonthView(0).setShowEventCount(show);
        if (getMonthView(1) != null)
            getMonthView(1).setShowEventCount(show);
        if (getMonthView(2) != null)
            getMonthView(2).setShowEventCount(show);
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return onPageChangeListener;
    }

    /**
     * A new listener immediately receives a copy of the shown month, so it need not wait for the
     * first swipe.
     */
    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
        if (onPageChangeListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.calendar.getTime());
            onPageChangeListener.onPageChange(calendar);
        }
    }

    public boolean isShowEventCount() {
        return showEventCount;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setOnDrawListener(OnCalendarDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
        if (getMonthView(0) != null)
            getMonthView(0).setOnDrawListener(onDrawListener);
        if (getMonthView(1) != null)
            getMonthView(1).setOnDrawListener(onDrawListener);
        if (getMonthView(2) != null)
            getMonthView(2).setOnDrawListener(onDrawListener);
    }

    public OnCalendarDrawListener getOnDrawListener() {
        return onDrawListener;
    }

    /**
     * Returns a copy so callers cannot move the shown month.
     */
    public Calendar getCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(calendar.getTime());
        return cal;
    }

    public void showPicker() {
        // The dialog opens on today's month and year, not on the shown month.
        Calendar okCalendar = Calendar.getInstance();
        new MonthPickerDialog.Builder(getContext(),
                new MonthPickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int selectedMonth, int selectedYear) {
                        // The choice is written into the shared calendar and then reapplied
                        // through setCalendar, which refreshes all three pages.
                        calendar.set(Calendar.MONTH, selectedMonth);
                        calendar.set(Calendar.YEAR, selectedYear);
                        setCalendar(calendar);
                    }
                }, okCalendar.get(Calendar.YEAR), okCalendar.get(Calendar.MONTH))
                .setMinYear(1990)
                .setMaxYear(2050)
                .setMinMonth(Calendar.JANUARY)
                .setTitle("Pick Month and Year")
                .setMonthRange(Calendar.JANUARY, Calendar.DECEMBER)
                .setOnMonthChangedListener(new MonthPickerDialog.OnMonthChangedListener() {
                    @Override
                    public void onMonthChanged(int selectedMonth) {
                    }
                })
                .setOnYearChangedListener(new MonthPickerDialog.OnYearChangedListener() {
                    @Override
                    public void onYearChanged(int selectedYear) {
                    }
                })
                .build()
                .show();
    }

    /**
     * The given calendar is kept by reference, not copied, after its date is set to 1. View i gets
     * offset i - 1, so setting March gives February, March and April. If any view is not yet
     * created, the method returns early and the page listener is not told.
     */
    public void setCalendar(Calendar calendar) {
        DateTimeHelper.getDatePart(calendar);
        calendar.set(Calendar.DATE, 1);
        this.calendar = calendar;
        for (int i = 0; i < TOTAL_VIEW; i++) {
            if (this.getMonthView(i) == null) {
                return;
            }
            Calendar cal = (Calendar) calendar.clone();
            cal.add(Calendar.MONTH, i - 1);
            getMonthView(i).setCalendar(cal);
        }
        if (onPageChangeListener != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(calendar.getTime());
            onPageChangeListener.onPageChange(cal);
        }
    }

    /**
     * Returns null until the pager has instantiated that position.
     */
    public MonthView getMonthView(int position) {
        if (adapter == null)
            return null;
        return adapter.getMonthView(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only records the page. Views are rotated in onPageScrollStateChanged once the scroll is
        // idle.
        this.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Backward swipe. The array [a, b, c] becomes [a, c, b] and then [c, a, b]. The old
            // previous month is now centered and the old next view moves to index 0, where it gets
            // the month before a. Example: February, March, April becomes January, February,
            // March.
            if (currentPage < CENTER_VIEW) {
                calendar.add(Calendar.MONTH, -1);
                Calendar cal = (Calendar) this.getMonthView(0).getCalendar().clone();

                cal.add(Calendar.MONTH, -1);
                for (int i = TOTAL_VIEW - 1; i > 0; i--) {
                    this.adapter.switchView(i, i - 1);
                }
                getMonthView(0).setCalendar(cal);

                for (int i = 0; i < TOTAL_VIEW; i++) {
                    this.adapter.getMonthView(i).setVisibility(VISIBLE);
                }
                // notifyDataSetChanged makes the pager call getItemPosition, which reports the
                // rotated indices. setCurrentItem without animation then returns the pager to the
                // center.
                this.adapter.notifyDataSetChanged();
                pager.setCurrentItem(CENTER_VIEW, false);
                if (onPageChangeListener != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(this.calendar.getTime());
                    onPageChangeListener.onPageChange(calendar);
                }
            } else if (currentPage > CENTER_VIEW) {
                calendar.add(Calendar.MONTH, 1);
                Calendar cal = (Calendar) this.getMonthView(2).getCalendar().clone();
                cal.add(Calendar.MONTH, 1);

                for (int i = 0; i < TOTAL_VIEW - 1; i++) {
                    this.adapter.switchView(i, i + 1);
                }
                getMonthView(2).setCalendar(cal);
                for (int i = 0; i < TOTAL_VIEW; i++) {
                    this.adapter.getMonthView(i).setVisibility(VISIBLE);
                }
                this.adapter.notifyDataSetChanged();
                pager.setCurrentItem(CENTER_VIEW, false);
                if (onPageChangeListener != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(this.calendar.getTime());
                    onPageChangeListener.onPageChange(calendar);
                }
            }
        }
    }

    public OnDayListener getOnDayListener() {
        return onDayListener;
    }

    /**
     * The views keep this CalendarView as their listener, so every callback passes through the
     * count cache and onDateClicked forwarding before reaching the stored listener. Counts already
     * cached stay until clearCache.
     */
    public void setOnDayListener(OnDayListener onDayListener) {
        this.onDayListener = onDayListener;
        if (getMonthView(0) != null)
            getMonthView(0).setOnDayListener(this);
        if (getMonthView(1) != null)
            getMonthView(1).setOnDayListener(this);
        if (getMonthView(2) != null)
            getMonthView(2).setOnDayListener(this);

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState save = new SavedState(superState);
        // Only the shown month is saved. Caches and listeners are not.
        save.calendar = calendar;
        return save;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState save = (SavedState) state;
        super.onRestoreInstanceState(save.getSuperState());
        setCalendar(save.calendar);
    }

    @Override
    public State getEventState(Date date) {
        // Returns NO_EVENT for every date and does not consult onDayListener.
        return State.NO_EVENT;
    }

    public void clearCache() {
        CacheValues.clear();
        customCache.clear();
        // Reapplies the shown month to every view once both caches are empty.
        this.setCalendar(this.calendar);
    }

    @Override
    public void onDateClicked(Date date) {
        if (onDayListener != null)
            onDayListener.onDateClicked(date);
    }

    public void putCache(Date date, Object data) {
        if (date != null)
            customCache.put(date.getTime(), data);
    }

    /**
     * Unchecked cast to whatever type the caller expects. The lookup needs the same millisecond
     * used in putCache, and a null date throws NullPointerException.
     */
    public <T> T getCache(Date date) {
        return (T) customCache.get(date.getTime());
    }

    @Override
    public int getEventCount(Date date) {
        // Truncates to local midnight so all times on one day share a cache entry. For example,
        // 14:35:12.250 and 09:00 on the same day both map to 00:00:00.000.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        date = cal.getTime();
        if (CacheValues.containsKey(date.getTime())) {
            Integer cache = CacheValues.get(date.getTime());
            if (cache != null)
                return cache;
        }
        // Without a listener the method returns 0 and caches nothing.
        if (onDayListener == null)
            return 0;
        int data = onDayListener.getEventCount(date);
        CacheValues.put(date.getTime(), data);
        return data;
    }

    public interface OnPageChangeListener {
        void onPageChange(Calendar currentMonthCal);
    }

    /**
     * Carries the shown month across state saves as a string in Util.DateFormat.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
        Calendar calendar;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // If parsing fails, the calendar keeps the current time from getInstance.
            this.calendar = Calendar.getInstance();
            try {
                this.calendar.setTime(Util.DateFormat.parse(in.readString()));
            } catch (ParseException e) {
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(Util.DateFormat.format(this.calendar.getTime()));
        }
    }

    public enum State {
        NO_EVENT,
        EVENT
    }

    /**
     * Holds the three month views in an array whose indices are the pager positions. switchView
     * reorders them and getItemPosition reports the result.
     */
    public class MonthPageAdapter extends PagerAdapter implements OnClickListener {
        private MonthView[] months = new MonthView[TOTAL_VIEW];
        public MonthPageAdapter() {
            // Initializes the outer calendar to day 1 of the current month before any page is
            // built.
            calendar = Calendar.getInstance();
            DateTimeHelper.getDatePart(calendar);
            calendar.set(Calendar.DATE, 1);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the view's current slot after any switchView calls, letting the pager move
            // pages instead of rebuilding them. Views not in the array get POSITION_NONE.
            MonthView monthView = (MonthView) object;
            for (int i = 0; i < months.length; i++) {
                if (months[i] == monthView) {
                    return i;
                }
            }
            Log.v("Position", "None");
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return TOTAL_VIEW;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the MonthView itself.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Existing views are returned as they are. A new view gets the month offset by
            // position - 1 from calendar and is wired to this CalendarView.
            if (months[position] != null) {
                return months[position];
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(calendar.getTime());
                cal.add(Calendar.MONTH, position - 1);
                MonthView view = new MonthView(getContext(), cal);
                view.setOnDayListener(CalendarView.this);
                view.setOnDrawListener(onDrawListener);
                view.setId(new Random().nextInt());
                view.setShowEventCount(showEventCount);
                view.refreshEvents();

                container.addView(view, 0);
                view.setOnMonthClickListener(this);
                months[position] = view;
                return view;
            }
        }

        public MonthView getMonthView(int position) {
            return months[position];
        }

        /**
         * Swaps two slots in the array only. The pager sees the change after notifyDataSetChanged.
         */
        public void switchView(int n1, int n2) {
            MonthView mv = months[n1];
            months[n1] = months[n2];
            months[n2] = mv;

        }

        @Override
        public void onClick(View v) {
            // A month click on any page opens the month and year picker.
            showPicker();
        }
    }
}
