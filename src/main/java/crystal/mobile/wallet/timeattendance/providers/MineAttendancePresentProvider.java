/*
 * Supplies dashboard cards from the entries that AttendanceRequestService.getMyEventsForDashboard
 * returns for a fixed identifier string. Each call builds a new service, and null entries are
 * dropped. A null or empty result yields an empty list.
 */
package crystal.mobile.wallet.timeattendance.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.timeattendance.beans.ApiMyAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;

import java.util.ArrayList;
import java.util.List;

public class MineAttendancePresentProvider  implements IDashboardItemProvider {
    public static final String PROVIDER_ID = "0DF5D451-BA9A-40B4-8709-D510F811A792";

    Context context;

    public MineAttendancePresentProvider(Context context) {
        this.context=context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        List<AbstractDashboardCard> cards = new ArrayList<>();
        AttendanceRequestService service = new AttendanceRequestService(context);
        // Same call as the other event providers in this package, passed a different identifier
        // string.
        List<ApiMyAttendanceEventEntry> result = service.getMyEventsForDashboard("86b98649-5c6d-4023-903a-db59a4528c5b");

        // Returns the empty card list rather than null when nothing came back.
        if (result != null && result.size() > 0) {

            for (ApiMyAttendanceEventEntry event : result) {
                if (event != null)
                    cards.add(event);

            }
        }
        return cards;
    }
}
