/*
 * Reads the event type ids tied to one fixed identifier from AttendanceEventService and returns
 * early with no cards when there are none. Otherwise it queries the request service's sub approval
 * database for rows with isAccepted = 0, Status = 0 and an EventTypeId among those ids. A failed
 * read is printed and treated as no rows, and null rows are skipped.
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

public class SubAttendanceODProvider implements IDashboardItemProvider {

    public static final String PROVIDER_ID = "658F721C-3040-4D4A-8E84-CBB7D827982F";

    Context context;

    public SubAttendanceODProvider(Context context){

        this.context=context;
    }


    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        AttendanceRequestService service = new AttendanceRequestService(context);
        AttendanceEventService eventService = new AttendanceEventService(context);
        List<ApiSubApprovalEventEntry> events;

        // Same steps as SubAttendanceLeaveProvider, with a different identifier string choosing
        // the event types.
        List<String> eventIds = eventService.getEventIds("43549b43-24e1-45f7-aaa9-948f7b0bbc4e");
        // A null or empty id list means nothing can match, so no database read is made and an
        // empty card list is returned.
        if (eventIds == null || eventIds.isEmpty()) {
            return new ArrayList<>();
        }
        // The array keeps the ids in list order, so each placeholder in the clause below binds to
        // the id at the same index.
        String[] stringArray = eventIds.toArray(new String[eventIds.size()]);
        // With no ids nothing is read above, so "IN ()" is never formed. For example, two ids give
        // "EventTypeId IN (?,?)" bound to the two strings.
        String whereClause = eventIds.size() > 0 ? "isAccepted = 0 AND Status = 0 AND EventTypeId IN (" + Helper.makePlaceholders(eventIds.size()) + ")" : null;
        try {
            events = service.getSubApprovalDatabase().getList(service.getSubApprovalDatabase().getReadableDatabase(), whereClause,
                    stringArray, null, null);
        } catch (Exception e) {
            // An exception leaves events null, which the check below turns into an empty card list
            // rather than a thrown error.
            events = null;
            e.printStackTrace();
        }

        List<AbstractDashboardCard> cards = new ArrayList<>();

        if (events != null && events.size() > 0) {

            // Null rows are dropped, so the card list can be shorter than the rows read.
            for (ApiSubApprovalEventEntry mEvent : events) {
                if (mEvent != null)
                    cards.add(mEvent);

            }

        }
        return cards;
    }
}
