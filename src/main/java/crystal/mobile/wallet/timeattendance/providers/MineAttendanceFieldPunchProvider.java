/*
 * Builds dashboard cards from field punch approval rows read straight from the time log service's
 * approval database. Only punches at or after the instant from DateTimeHelper.getTodayDate() are
 * kept. Null rows are skipped, and a null or empty read gives an empty list.
 */
package crystal.mobile.wallet.timeattendance.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiMyFieldPunchApproval;
import crystal.mobile.wallet.timeattendance.service.AttendanceTimeLogService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MineAttendanceFieldPunchProvider implements IDashboardItemProvider {

    public static final String PROVIDER_ID = "8C9607CB-2B3B-4C40-8E8B-E82844C3AAE5";

    private Context context;

    public MineAttendanceFieldPunchProvider(Context context) {
        this.context=context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        List<AbstractDashboardCard> cards = new ArrayList<>();
        AttendanceTimeLogService service = new AttendanceTimeLogService(context);

        Date fromDateTime = DateTimeHelper.getTodayDate();


        // The single bound argument is that instant in epoch milliseconds, as a string, compared
        // against InOutDateTime. "InOutDateTime desc" puts the newest punches first, and "300"
        // caps the number of rows read.
        List<ApiMyFieldPunchApproval> approvalList = service.getApprovalDatabase().getList("InOutDateTime >= ?", new String[]{String.valueOf(fromDateTime.getTime())}, "InOutDateTime desc", "300");

        // A null or empty read returns the still-empty card list instead of null.
        if (approvalList != null && approvalList.size() > 0) {
            for (ApiMyFieldPunchApproval event : approvalList) {
                if (event != null)
                    cards.add(event);
            }

        }

        return cards;
    }
}
