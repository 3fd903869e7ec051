/*
 * Supplies dashboard cards from the excess time entries returned by
 * AttendanceExcessTimeService.getMyExcessTimeForDashboard. It builds a new service on each call
 * and returns the non-null entries as cards.
 */
package crystal.mobile.wallet.timeattendance.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiAttendanceMyExcessTime;
import crystal.mobile.wallet.timeattendance.service.AttendanceExcessTimeService;

import java.util.ArrayList;
import java.util.List;

public class MineAttendanceExcessTimeProvider   implements IDashboardItemProvider {

    public static final String PROVIDER_ID = "F8F3AB67-CC94-4BED-976E-9433F828BFB1";

    private Context context;

    public MineAttendanceExcessTimeProvider(Context context) {
        this.context=context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        List<AbstractDashboardCard> cards = new ArrayList<>();
        AttendanceExcessTimeService service = new AttendanceExcessTimeService(context);
        List<ApiAttendanceMyExcessTime> result = service.getMyExcessTimeForDashboard();



        // A null or empty result gives an empty list, never null, so callers can iterate the
        // return value directly.
        if (result != null && result.size() > 0) {

            for (ApiAttendanceMyExcessTime event : result) {
                // Null entries are dropped, so three results with one null give two cards.
                if (event != null)
                    cards.add(event);

            }
        }
        return cards;
    }
}
