/*
 * Lists the user's attendance requests in chat, filtered by event type or category, by status and
 * by a date range taken from the query. executeAction reads the parameters, builds the list of
 * event type ids and the date range, then calls AttendanceRequestService.getMyDataInRange. When a
 * status is given, the listener keeps only the matching entries. showMyEntries then formats the
 * entries into one assistant message. When no dates arrive, the current calendar month is used,
 * from its first millisecond to its last.
 */
package crystal.mobile.wallet.chatbot.actions;

import android.content.Context;

import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.protobuf.Value;

import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.ChatBotContext;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.timeattendance.beans.DayTypeEnum;
import crystal.mobile.wallet.timeattendance.beans.IEventEntry;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class MyRequestsAction extends ChatBotContext {
    private Context mContext;
    private AttendanceRequestService requestService;
    private AttendanceEventService eventService;
    /**
     * These are fields so that the anonymous listeners can still read status after executeAction
     * returns. startDate and endDate are fields too, so a later call on the same instance that
     * sends no dates keeps the earlier range instead of the month default.
     */
    private String eventType = null;
    private String status = null;
    private String category = null;
    private Date startDate;
    private Date endDate;

    public MyRequestsAction(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void executeAction(String action, QueryResult queryResult) {
        requestService = new AttendanceRequestService(mContext);
        eventService = new AttendanceEventService(mContext);
        List<String> eventIds = new ArrayList<>();
        Map<String, Value> fieldMap = queryResult.getParameters()
                .getFieldsMap();
        eventType = fieldMap.get("EventType").getStringValue();
        category = fieldMap.get("Categories").getStringValue();
        status = fieldMap.get("Status").getStringValue();
        // date-time comes as a struct with startDate and endDate fields. An empty struct leaves
        // the range to the default below.
        Map<String, Value> dateTime = fieldMap.get("date-time").getStructValue().getFieldsMap();
        if (dateTime.size() > 0) {
            try {
                // Each bound is parsed, formatted and parsed again with ISO_FORMAT_TYPE_2, which
                // drops any part of the text the format does not cover. A parse failure tells the
                // user and stops before any request is made.
                String endDate = DateTimeHelper.ISO_FORMAT_TYPE_2.format(DateTimeHelper.ISO_FORMAT_TYPE_2.parse(dateTime.get("endDate").getStringValue()));
                this.endDate = DateTimeHelper.ISO_FORMAT_TYPE_2.parse(endDate);
                String stDate = DateTimeHelper.ISO_FORMAT_TYPE_2.format(DateTimeHelper.ISO_FORMAT_TYPE_2.parse(dateTime.get("startDate").getStringValue()));
                startDate = DateTimeHelper.ISO_FORMAT_TYPE_2.parse(stDate);
            } catch (ParseException e) {
                e.printStackTrace();
                ((ChatBotActivity) mContext).addAssistantText("Could not understand the requested dates");
                return;
            }
        }
        // The month default is applied only when both dates are null. A range with only one side
        // set is passed on as it is.
        if(startDate == null && endDate == null) {
                startDate = getCurrentStart();
            endDate = getCurrentEnd();

        }
        // The id sources override one another in order. A named event type adds its one id, but a
        // category replaces the whole list with that category's ids. With neither, the ids of all
        // categories are used. For example, if both EventType and Categories are set, only the
        // category's ids are sent.
        if(!StringUtil.isNullOrEmpty(eventType)) {
            eventIds.add(eventService.getEventType(this.eventType).getEventTypeId());
        }
        if(!StringUtil.isNullOrEmpty(category)) {
            eventIds = eventService.getEventIds(eventService.getCategoryId(category));
        }
        if(StringUtil.isNullOrEmpty(eventType) && StringUtil.isNullOrEmpty(category)) {
            eventIds = eventService.getEventIds(eventService.getCategoryIds());
        }
        // With a status, the fetched entries are filtered by status name, ignoring case. Without
        // one, the full result is shown.
        if (!StringUtil.isNullOrEmpty(status)) {
            requestService.getMyDataInRange(eventIds, startDate, endDate, endDate, new RequestListener<List<IEventEntry>>() {
                @Override
                public void onSuccess(String responseString, List<IEventEntry> result) {
                    List<IEventEntry> iEventEntryList = new ArrayList<>();
                        for (IEventEntry att : result) {
                            if (!StringUtil.isNullOrEmpty(status)) {
                                if (att.getStatusName().equalsIgnoreCase(status)) {
                                    iEventEntryList.add(att);
                                }
                            }
                        }
                        showMyEntries(iEventEntryList);
                    }

                // Errors produce a short chat message.
                @Override
                public void onError(String error, int resultCode) {
                    ((ChatBotActivity) mContext).addAssistantText("Could not fetch your requests right now");
                }
            });
        } else {
            requestService.getMyDataInRange(eventIds, startDate, endDate, endDate, new RequestListener<List<IEventEntry>>() {
                @Override
                public void onSuccess(String responseString, List<IEventEntry> result) {
                    showMyEntries(result);
                }

                @Override
                public void onError(String error, int resultCode) {
                    ((ChatBotActivity) mContext).addAssistantText("Could not fetch your requests right now");
                }
            });
        }
    }

    /**
     * Builds one message for all entries, with one block per entry and blocks separated by a blank
     * line. An empty list gives a single no-entries line. Each entry's event name is looked up by
     * its event type id.
     */
    private void showMyEntries(List<IEventEntry> iEventEntryList) {
        StringBuilder stringBuilder = new StringBuilder();
        if(iEventEntryList.size()==0)
        {
            stringBuilder.append("No entries available for requested event");
        }
        for (IEventEntry eventEntry: iEventEntryList) {
            stringBuilder.append(new AttendanceEventService(mContext).getAttendanceEventType(eventEntry.getEventTypeId()).getEventName());
            stringBuilder.append("\n");
            // Hourly entries show one date, then 12-hour from and to times on one line. Other
            // entries show the from and to dates with their day types named through DayTypeEnum,
            // followed by the day count.
            if (eventEntry.getIsEventHourly()) {
                    stringBuilder.append("Date: ");
                    stringBuilder.append(DateTimeHelper.
                            DATE_FORMAT.
                            format(eventEntry.getEntryDate()));
                    stringBuilder.append("\n");
                    stringBuilder.append("From: ");
                    stringBuilder.append(DateTimeHelper.
                            HH_MM_12_HOURS.
                            format(eventEntry.getFromDateTime()));
                    stringBuilder.append("\t\t");
                    stringBuilder.append("To: ");
                    stringBuilder.append(DateTimeHelper.
                            HH_MM_12_HOURS.
                            format(eventEntry.getToDateTime()));
                    stringBuilder.append("\n");
                    stringBuilder.append("Status: ");
                    stringBuilder.append(eventEntry.getStatusName());
                    stringBuilder.append("\n\n");
                } else {
                    stringBuilder.append("From: ");
                    stringBuilder.append(DateTimeHelper.
                            DATE_FORMAT.
                            format(eventEntry.getFromDate()));
                    stringBuilder.append("(");
                    stringBuilder.append(DayTypeEnum.getDayType(eventEntry.getFromDayType()));
                    stringBuilder.append(")");
                    stringBuilder.append("\n");
                    stringBuilder.append("To: ");
                    stringBuilder.append(DateTimeHelper.
                            DATE_FORMAT.
                            format(eventEntry.getToDate()));
                    stringBuilder.append("(");
                    stringBuilder.append(DayTypeEnum.getDayType(eventEntry.getToDayType()));
                    stringBuilder.append(")");
                    stringBuilder.append("\n");
                    stringBuilder.append("Days: ");
                    stringBuilder.append(eventEntry.getDays());
                    stringBuilder.append("\n");
                    stringBuilder.append("Status: ");
                    stringBuilder.append(eventEntry.getStatusName());
                    stringBuilder.append("\n\n");
                }
                }
        ((ChatBotActivity) mContext).addAssistantText(stringBuilder.toString());
    }

/**
 * getCurrentStart and getCurrentEnd use the default time zone and the current month. For a 30-day
 * month, the range runs from day 1 at 00:00:00.000 to day 30 at 23:59:59.999.
 */
public Date getCurrentStart() {
    Calendar calendar = getCalendarForNow();
    calendar.set(Calendar.DAY_OF_MONTH,
            calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
    setTimeToBeginningOfDay(calendar);
    return calendar.getTime();
}
    public Date getCurrentEnd() {
        Calendar calendar = getCalendarForNow();
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        setTimeToEndofDay(calendar);
        return calendar.getTime();
    }
    private static Calendar getCalendarForNow() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        return calendar;
    }
    private static void setTimeToBeginningOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
    private static void setTimeToEndofDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

}
