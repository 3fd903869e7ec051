/*
 * Supplies dashboard cards from AttendanceRequestService.getMyEventsForDashboard, called with a
 * fixed identifier string. Each call builds a new service, keeps the non-null entries as cards,
 * and returns an empty list when the service gives null or nothing.
 */
package crystal.mobile.wallet.timeattendance.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.timeattendance.beans.ApiMyAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;

import java.util.ArrayList;
import java.util.List;

public class MineAttendanceLeaveProvider implements IDashboardItemProvider {

    public static final String PROVIDER_ID = "0DF5D451-BA9A-40B4-8709-D510F811A792";


    Context context;

    public MineAttendanceLeaveProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        List<AbstractDashboardCard> cards = new ArrayList<>();
        AttendanceRequestService service = new AttendanceRequestService(context);
        // The identifier is passed to the service unchanged. The OnDuty, Permission and Present
        // providers make the same call with other identifier strings.
        List<ApiMyAttendanceEventEntry> result = service.getMyEventsForDashboard("331497a8-d319-4324-96d3-e14084eb41af");

        if (result != null && result.size() > 0) {

            // Null entries are skipped, so the card list can be shorter than the result.
            for (ApiMyAttendanceEventEntry event : result) {
                if (event != null)
                    cards.add(event);

            }
        }
        return cards;
    }


}
