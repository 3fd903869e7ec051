/*
 * Turns pending supervisor approvals of geolocation time-log entries into dashboard cards. Each
 * call to getDataFromDB builds a fresh TimeLogService, asks it for the approval models and returns
 * the non-null ones as cards, in the order the service gave them.
 */
package crystal.mobile.wallet.olms.provider;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.olms.services.TimeLogService;
import crystal.mobile.wallet.virtualpunch.ApiSubTimeLogGeoApprovalModel;

import java.util.ArrayList;
import java.util.List;

/**
 Supervisor's Approval for Employee Geolocation entry
 **/

public class SubTimeLogGeoProvider implements IDashboardItemProvider {

    public static final String PROVIDER_ID = "6226809d-1a99-42a0-98bc-74464d86296a";
    private Context context;

    /**
     * The context is kept only to build a TimeLogService on each fetch; no results are cached
     * between calls.
     */
    public SubTimeLogGeoProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        List<ApiSubTimeLogGeoApprovalModel> approvalList = new TimeLogService(context).getSubTimeLogGeoForApprovals();
        List<AbstractDashboardCard> list = new ArrayList<>();
        // A null or empty list from the service gives an empty card list, never null, and null
        // entries are skipped.
        if (approvalList != null && approvalList.size() > 0) {
            for (ApiSubTimeLogGeoApprovalModel approvalModel : approvalList) {
                if (approvalModel != null)
                    list.add(approvalModel);
            }
        }
        return list;
    }

}
