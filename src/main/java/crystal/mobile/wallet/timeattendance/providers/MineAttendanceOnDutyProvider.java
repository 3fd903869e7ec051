/*
 * Turns the entries from AttendanceRequestService.getMyEventsForDashboard, fetched for a fixed
 * identifier string, into dashboard cards. A new service is built per call, null entries are
 * dropped, and a null or empty result gives an empty list.
 */
package crystal.mobile.wallet.timeattendance.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.timeattendance.beans.ApiMyAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;

import java.util.ArrayList;
import java.util.List;

public class MineAttendanceOnDutyProvider   implements IDashboardItemProvider {

    public static final String PROVIDER_ID = "0DF5D451-BA9A-40B4-8709-D510F811A792";

    Context context;

    public MineAttendanceOnDutyProvider(Context context) {
       this.context=context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        List<AbstractDashboardCard> cards = new ArrayList<>();
        AttendanceRequestService service = new AttendanceRequestService(context);
        // Same service call as the Leave, Permission and Present providers; only the identifier
        // string differs.
        List<ApiMyAttendanceEventEntry> result = service.getMyEventsForDashboard("43549b43-24e1-45f7-aaa9-948f7b0bbc4e");

        if (result != null && result.size() > 0) {

            for (ApiMyAttendanceEventEntry event : result) {
                // A null entry is left out rather than added as a card.
                if (event != null)
                    cards.add(event);

            }
        }
        return cards;
    }
}
