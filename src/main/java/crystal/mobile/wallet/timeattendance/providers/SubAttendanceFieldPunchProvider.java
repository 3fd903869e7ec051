/*
 * Turns the field punch approvals returned by AttendanceTimeLogService.getSubFieldPunchApprovals
 * into dashboard cards. It builds a new service on each call and copies the entries across in the
 * order the service returns them.
 */
package crystal.mobile.wallet.timeattendance.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiSubFieldPunchApproval;
import crystal.mobile.wallet.timeattendance.service.AttendanceTimeLogService;

import java.util.ArrayList;
import java.util.List;

public class SubAttendanceFieldPunchProvider implements IDashboardItemProvider {
    public static final String PROVIDER_ID = "CDBB373C-E5BB-46E3-8F30-C12848CE0315";
    private Context context;

    public SubAttendanceFieldPunchProvider(Context context) {
        this.context=context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        AttendanceTimeLogService service = new AttendanceTimeLogService(context);
        List<ApiSubFieldPunchApproval> events = service.getSubFieldPunchApprovals();

        List<AbstractDashboardCard> cards = new ArrayList<>();


        // An empty list from the service gives an empty card list.
        if (events.size() > 0) {

            for (ApiSubFieldPunchApproval mEvent : events) {
                // A null element is skipped, so the card count can be lower than the number of
                // approvals returned.
                if (mEvent != null)
                    cards.add(mEvent);

            }

        }
        return cards;
    }
}
