/*
 * Builds dashboard cards from regularization approval rows in the local sub-approval table whose
 * Status is 0, 100 or 1200. Each call creates an AttendanceRegularizationService from the stored
 * Context, reads the rows in the table's default order and returns them as a new list of cards,
 * which is empty when nothing matches or the read fails.
 */
package crystal.mobile.wallet.timeattendance.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiRegularizationApproval;
import crystal.mobile.wallet.timeattendance.service.AttendanceRegularizationService;

import java.util.ArrayList;
import java.util.List;

public class SubAttendanceRegularizationProvider implements IDashboardItemProvider{
    public static final String PROVIDER_ID = "FECB7A8A-5F31-4174-9C99-BBD412E67905";
    private Context context;

    public SubAttendanceRegularizationProvider(Context context){
        this.context= context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        AttendanceRegularizationService attendanceRegularizationService = new AttendanceRegularizationService(context);
        DateTimeHelper.getTodayDate();
        List<ApiRegularizationApproval> regularizationResponses = null;

        try {
            // The filter has no placeholders, so null is passed both for the selection arguments
            // and for the ordering.
            regularizationResponses =  attendanceRegularizationService.getSubApprovalDatabase().getList(attendanceRegularizationService.getSubApprovalDatabase().getReadableDatabase(),"Status = 0 OR Status = 100 OR Status = 1200",null,null,null);
        }catch (Exception e){
            e.printStackTrace();
        }
        List<AbstractDashboardCard> regularizationItems = new ArrayList<>();

        // A failed read leaves regularizationResponses null and null rows are skipped, so the
        // returned list is never null.
        if (regularizationResponses != null && regularizationResponses.size() > 0) {
            for (ApiRegularizationApproval regularizationApproval : regularizationResponses) {
                if (regularizationApproval != null)
                    regularizationItems.add(regularizationApproval);
            }
        }
        return regularizationItems;
    }

}
