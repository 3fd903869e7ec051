/*
 * Builds dashboard cards from locally stored approval entries that are either not yet accepted
 * with Status 0, 100 or 1200, or accepted with Status 1100. A new AttendanceRequestService reads
 * them from the sub-approval table with the newest AppliedDate first, and the non-null rows are
 * returned as cards in that order.
 */
package crystal.mobile.wallet.timeattendance.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.timeattendance.beans.ApiSubApprovalEventEntry;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;

import java.util.ArrayList;
import java.util.List;

public class SubAttendanceRequestProvider implements IDashboardItemProvider {
    public static final String PROVIDER_ID = "2EBC7C9A-7740-49E6-9D77-00B982B04DCD";

    Context context;

    public SubAttendanceRequestProvider(Context context){
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        AttendanceRequestService attendanceRequestService = new AttendanceRequestService(context);
        List<ApiSubApprovalEventEntry> requestApprovalEntry = null;

        try {
            // Both branches of the OR are in parentheses, so each IsAccepted value pairs only with
            // its own status set. Unlike the permission provider, there is no event-type filter.
            String where = "(IsAccepted = 0 AND (Status = 0 OR Status = 100 OR Status = 1200)) OR (IsAccepted = 1 AND Status = 1100)";
            requestApprovalEntry = attendanceRequestService.getSubApprovalDatabase().getList(attendanceRequestService.getSubApprovalDatabase().getReadableDatabase(), where, null, "AppliedDate DESC", null);
        }catch (Exception e){
            // On failure the stack trace is printed and an empty list is returned.
            e.printStackTrace();
        }
        List<AbstractDashboardCard> requestItems = new ArrayList<>();

        if (requestApprovalEntry != null && requestApprovalEntry.size() > 0) {
            for (ApiSubApprovalEventEntry subapprovalEntry : requestApprovalEntry
            ) {
                if (subapprovalEntry != null) {
                    requestItems.add(subapprovalEntry);
                }
            }
        }
        return requestItems;
    }
}
