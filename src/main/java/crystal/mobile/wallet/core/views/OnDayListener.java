/*
 * Callbacks a month view uses to get daily event counts and report taps.
 */
package crystal.mobile.wallet.core.views;

import java.util.Date;

public interface OnDayListener {

    @Deprecated
    CalendarView.State getEventState(Date date);

    void onDateClicked(Date date);
    int getEventCount(Date date);
}
