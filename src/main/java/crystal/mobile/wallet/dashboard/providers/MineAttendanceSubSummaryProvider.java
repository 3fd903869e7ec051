/*
 * Builds a single dashboard card that summarises subordinates' attendance. It pairs the summary
 * rows from the attendance service with the user's subordinate list from the employee service
 * inside one ApiSubAttendanceDataList.
 */
package crystal.mobile.wallet.dashboard.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.olms.services.EmployeeService;
import crystal.mobile.wallet.timeattendance.beans.ApiSubAttendanceDataList;
import crystal.mobile.wallet.timeattendance.beans.ApiSubTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;

import java.util.ArrayList;
import java.util.List;

public class MineAttendanceSubSummaryProvider implements IDashboardItemProvider {
    public static final String PROVIDER_ID = "C6043E2E-EF6D-4397-88D1-2EB7065B1D1A";
    Context context;

    public MineAttendanceSubSummaryProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {

        AttendanceDataService attendanceDataService = new AttendanceDataService(this.context);
        List<ApiSubTimeAttendanceData> tempMySubordinatesAttSummary = attendanceDataService.getSubAttendanceForDashboard();

        EmployeeService employeeService = new EmployeeService(this.context);
        // The combined object is built before the emptiness check, so both services are queried on
        // every call, even when no card is returned.
        ApiSubAttendanceDataList tempSubordinatesAttSummary = new ApiSubAttendanceDataList(tempMySubordinatesAttSummary, employeeService.getMySubordinates());
        List<AbstractDashboardCard> subordinatesList = new ArrayList<>();

        // The card is added only when there is at least one attendance row. The subordinate list
        // plays no part in this decision.
        if(tempMySubordinatesAttSummary.size() > 0) {
            subordinatesList.add(tempSubordinatesAttSummary);
        }

        return subordinatesList;
    }
}
