package crystal.mobile.wallet.core.views;

import java.util.Date;

public interface OnDayListener {

    @Deprecated
    CalendarView.State getEventState(Date dummyCalendar);

    void onDateClicked(Date dummyCalendar);
    /**
     * Called on a worker thread; returning 0 posts no update.
     */
    int getEventCount(Date date);
}
