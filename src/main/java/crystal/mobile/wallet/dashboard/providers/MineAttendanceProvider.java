/*
 * Supplies the user's own attendance records as dashboard cards. It loads them through the
 * attendance data service, orders them by date and drops null entries. A null or empty result from
 * the service gives an empty card list.
 */
package crystal.mobile.wallet.dashboard.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.timeattendance.beans.ApiMyTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MineAttendanceProvider implements IDashboardItemProvider {
    public static final String PROVIDER_ID = "F5DFEDF3-97B8-4846-9719-FCECDE7399F3";
    Context context;

    public MineAttendanceProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {

        AttendanceDataService attendanceService = new AttendanceDataService(this.context);
        List<ApiMyTimeAttendanceData> tempMyTimeAttList = attendanceService.getMyAttendanceForDashboard();
        List<AbstractDashboardCard> timeAttList = new ArrayList<>();

        if(tempMyTimeAttList != null && tempMyTimeAttList.size() > 0) {

            // The sort reorders the service's returned list in place, before the non-null records
            // are copied into the card list.
            Collections.sort(tempMyTimeAttList, new Comparator<ApiMyTimeAttendanceData>() {
                @Override
                public int compare(ApiMyTimeAttendanceData o1, ApiMyTimeAttendanceData o2) {
                    // Only the sign of the millisecond gap is returned. For example, a record at
                    // time 1000 against one at 5000 gives diff -4000 and returns -1, so the
                    // earlier record stays first. Records with equal timestamps keep their
                    // relative order because Collections.sort is stable.
                    long diff = o1.getAttendanceDate().getTime() - o2.getAttendanceDate().getTime();
                    //sort attendance records by date, oldest first
                    if (diff == 0) {
                        return 0;
                    } else if (diff < 0) {
                        return -1;
                    } else
                        return 1;

                }
            });

            //---add all non-null records
            for (ApiMyTimeAttendanceData myAttRecord : tempMyTimeAttList) {
                if (myAttRecord != null)
                    timeAttList.add(myAttRecord);
            }
        }

        return timeAttList;
    }
}
