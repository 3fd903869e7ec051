/*
 * Builds dashboard cards from locally stored approval entries that are not accepted, have Status 0
 * and whose event type is one of the ids AttendanceEventService returns for a fixed key.
 * getDataFromDB creates new service objects from the stored Context on each call, queries the
 * sub-approval table through AttendanceRequestService, and copies the non-null rows into a fresh
 * card list.
 */
package crystal.mobile.wallet.timeattendance.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.timeattendance.beans.ApiSubApprovalEventEntry;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;
import crystal.mobile.wallet.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class SubAttendancePermissionProvider implements IDashboardItemProvider {
    public static final String PROVIDER_ID = "bc6b8857-7d52-43d8-ac81-94629c7eac79";

    Context context;

    public SubAttendancePermissionProvider(Context context){
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        AttendanceRequestService attendanceRequestService = new AttendanceRequestService(context);
        AttendanceEventService attendanceEventService = new AttendanceEventService(context);
        List<ApiSubApprovalEventEntry> subapprovalentry = null;
        // Event type id of permission requests
        List<String> eventIds = attendanceEventService.getEventIds("358da3d7-a701-41b2-b5b2-ddc7a2c94d06");
        // The array is passed to the query as selection arguments, one per placeholder, so its
        // length must equal eventIds.size().
        String[] eventsIdArr = eventIds.toArray(new String[eventIds.size()]);
        // With no permission event ids, no query runs and an empty card list is returned.
        String where = null;
        if(eventIds.size() > 0){
            where = "isAccepted = 0 AND Status = 0 AND EventTypeId IN ("+ Helper.makePlaceholders(eventIds.size()) +")";
        } else {
            return new ArrayList<>();
        }
        // A failing query is only printed, so subapprovalentry stays null and the method returns
        // an empty list instead of throwing.
        try {
            subapprovalentry = attendanceRequestService.getSubApprovalDatabase().getList(attendanceRequestService.getSubApprovalDatabase().getReadableDatabase(), where, eventsIdArr, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<AbstractDashboardCard> dashboardCardList = new ArrayList<>();

        // Each ApiSubApprovalEventEntry is itself an AbstractDashboardCard, so rows are added as
        // cards without conversion, and null rows are dropped.
        if (subapprovalentry != null && subapprovalentry.size() > 0) {
            for (ApiSubApprovalEventEntry subApprovalEventEntry : subapprovalentry) {
                if (subApprovalEventEntry != null) {
                    dashboardCardList.add(subApprovalEventEntry);
                }
            }
        }
        return dashboardCardList;
    }
}
