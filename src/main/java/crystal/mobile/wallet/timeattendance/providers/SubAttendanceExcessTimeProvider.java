/*
 * Builds dashboard cards from excess time approval rows read directly from the service's approval
 * database, keeping rows whose Status is 0, 100 or 1200. A failed read is printed and treated as
 * no rows, so the method returns an empty list instead of throwing. Null rows are skipped.
 */
package crystal.mobile.wallet.timeattendance.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiExcessTimeApproval;
import crystal.mobile.wallet.timeattendance.service.AttendanceExcessTimeService;

import java.util.ArrayList;
import java.util.List;

public class SubAttendanceExcessTimeProvider implements IDashboardItemProvider {

    public static final String PROVIDER_ID = "CBED9EB7-86E1-42F0-B108-390547421D9E";
    private Context context;

    public SubAttendanceExcessTimeProvider(Context context) {
        this.context=context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        AttendanceExcessTimeService service = new AttendanceExcessTimeService(context);
        List<ApiExcessTimeApproval> pendings = null;
        try {
            // The clause has no placeholders: the three status values sit in the SQL text itself,
            // which is why the argument array is null.
            pendings = service.getApprovalDatabase().getList(service.getApprovalDatabase().getReadableDatabase(),"Status = 0 OR Status = 100 OR Status = 1200",null, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        List<AbstractDashboardCard> cards = new ArrayList<>();


        // pendings is still null when the read threw, and this check turns that case into an empty
        // card list.
        if (pendings != null && pendings.size() > 0) {

            for (ApiExcessTimeApproval event : pendings) {
                if (event != null)
                    cards.add(event);

            }

        }
        return cards;
    }
}
