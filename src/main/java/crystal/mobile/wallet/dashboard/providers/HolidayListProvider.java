/*
 * Builds the dashboard's holiday card from the local holiday table. It looks up holidays dated
 * today or later and wraps at most one of them in the card list the dashboard expects.
 */
package crystal.mobile.wallet.dashboard.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.beans.ApiHolidayList;
import crystal.mobile.wallet.timeattendance.service.AttendanceHolidayService;

import java.util.ArrayList;
import java.util.List;

public class HolidayListProvider implements IDashboardItemProvider {

    private List<ApiHolidayList> holidayLists = new ArrayList<ApiHolidayList>();
    private Context context;
    private boolean refreshData;

    public HolidayListProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {

        AttendanceHolidayService attendanceService = new AttendanceHolidayService(this.context);
        // Today's date is passed as its millisecond value in string form, so rows match when
        // HolidayDate is at or after that value. The trailing "1" is passed straight through to
        // getList.
        List<? extends AbstractDashboardCard> tempHolidayLists = attendanceService.getHolidayDatabase().getList("HolidayDate >= ?", new String[]{Long.toString(DateTimeHelper.getTodayDate().getTime())}, null, "1");

        List<AbstractDashboardCard> holidayCards = new ArrayList<>();
        // Only the first returned row becomes a card. When no holiday matches, the method returns
        // an empty list rather than null.
        if(tempHolidayLists.size() > 0) {
            holidayCards.add(tempHolidayLists.get(0));
        }
        return holidayCards;
    }
}
