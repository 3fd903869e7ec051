/*
 * Supplies dashboard cards from the regularization entries returned by
 * AttendanceRegularizationService.getMyRegularizationsForDashboard. A new service is built on each
 * call, and every non-null entry is added as a card in the order the service returns them.
 */
package crystal.mobile.wallet.timeattendance.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiAttendanceMyRegularization;
import crystal.mobile.wallet.timeattendance.service.AttendanceRegularizationService;

import java.util.ArrayList;
import java.util.List;

public class MineAttendanceRegularizationProvider   implements IDashboardItemProvider {



    public static final String PROVIDER_ID = "709CF39E-2854-40D3-95C4-86058A28BC5B";

    private Context context;

    public MineAttendanceRegularizationProvider(Context context) {
        this.context=context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        List<AbstractDashboardCard> cards = new ArrayList<>();
        AttendanceRegularizationService service = new AttendanceRegularizationService(context);
        List<ApiAttendanceMyRegularization> result = service.getMyRegularizationsForDashboard();

        // A null or empty result returns an empty list, so callers never receive null from this
        // method.
        if (result != null && result.size() > 0) {

            for (ApiAttendanceMyRegularization event : result) {
                // Null entries are skipped, so two results with one null give a single card.
                if (event != null)
                    cards.add(event);

            }
        }
        return cards;
    }
}
