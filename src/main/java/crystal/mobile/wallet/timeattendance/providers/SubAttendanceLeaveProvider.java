/*
 * Reads the event type ids tied to one fixed identifier from AttendanceEventService. It then
 * queries the request service's sub approval database for rows with isAccepted = 0, Status = 0 and
 * an EventTypeId among those ids. Each id is bound through its own placeholder. A failed read is
 * printed and treated as no rows, and null rows are skipped, so the result is always a list.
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

public class SubAttendanceLeaveProvider implements IDashboardItemProvider {

    public static final String PROVIDER_ID = "f9e4772c-fbb7-4e9f-8ee4-81ce12d55d6d";
    Context context;

    public SubAttendanceLeaveProvider(Context context) {

        this.context = context;
    }


    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        AttendanceRequestService service = new AttendanceRequestService(context);
        AttendanceEventService eventService = new AttendanceEventService(context);
        List<ApiSubApprovalEventEntry> events;

        // This identifier string decides which event types count. SubAttendanceODProvider follows
        // the same steps with a different string.
        List<String> eventIds = eventService.getEventIds("331497a8-d319-4324-96d3-e14084eb41af");
        // The array keeps the ids in list order, so the n-th placeholder binds the n-th id. With
        // no ids the array is empty, which fits the placeholder-free "1 = 0" clause.
        String[] strings = eventIds.toArray(new String[eventIds.size()]);
        // With no ids the clause matches no rows instead of forming "IN ()" with no placeholders. For
        // example, three ids give "EventTypeId IN (?,?,?)" bound to the three strings.
        String whereClause = eventIds.size() > 0 ? "isAccepted = 0 AND Status = 0 AND EventTypeId IN (" + Helper.makePlaceholders(eventIds.size()) + ")" : "1 = 0";
        try {
            events = service.getSubApprovalDatabase().getList(service.getSubApprovalDatabase().getReadableDatabase(), whereClause,
                    strings, null, null);
        } catch (Exception e) {
            // Any exception leaves events null, and the check below turns that into an empty card
            // list.
            events = null;
            e.printStackTrace();
        }

        List<AbstractDashboardCard> cards = new ArrayList<>();


        // Only non-null rows become cards.
        if (events != null && events.size() > 0) {

            for (ApiSubApprovalEventEntry mEvent : events) {
                if (mEvent != null)
                    cards.add(mEvent);

            }

        }
        return cards;
    }
}
