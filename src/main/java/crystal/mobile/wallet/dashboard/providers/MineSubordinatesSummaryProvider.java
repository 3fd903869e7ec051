/*
 * Builds one dashboard card that summarises subordinates' aggregate data. It joins the aggregate
 * rows from AggregateDataService with the subordinate list from EmployeeService inside an
 * ApiSubAggregateDataList.
 */
package crystal.mobile.wallet.dashboard.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.olms.beans.ApiSubAggregateData;
import crystal.mobile.wallet.olms.beans.ApiSubAggregateDataList;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.services.EmployeeService;

import java.util.ArrayList;
import java.util.List;

public class MineSubordinatesSummaryProvider implements IDashboardItemProvider {
    public static final String PROVIDER_ID = "C6043E2E-EF6D-4397-88D1-2EB7065B1D1A";
    Context context;

    public MineSubordinatesSummaryProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {

        AggregateDataService aggregateDataService = new AggregateDataService(this.context);
        List<ApiSubAggregateData> tempMySubordinatesSummary = aggregateDataService.getSubAggregateForDashboard();

        EmployeeService employeeService = new EmployeeService(this.context);
        // Both services are queried before the emptiness check, so the subordinate lookup runs
        // even when no card results.
        ApiSubAggregateDataList tempSubordinatesSummary = new ApiSubAggregateDataList(tempMySubordinatesSummary, employeeService.getMySubordinates());
        List<AbstractDashboardCard> subordinatesList = new ArrayList<>();

        // At most one card is returned, and only when the aggregate list has rows. With zero rows
        // the method returns an empty list, whatever the subordinate list holds.
        if(tempMySubordinatesSummary.size() > 0) {
            subordinatesList.add(tempSubordinatesSummary);
        }

        return subordinatesList;
    }
}
