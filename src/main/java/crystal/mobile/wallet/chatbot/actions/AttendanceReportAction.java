/*
 * Answers attendance questions for a single day taken from the "date-time" parameter. It reads
 * every parameter value and runs one of two branches. "punch" lists that day's raw time logs, and
 * "attendance" summarises the day's attendance records. Each branch makes its own asynchronous
 * service call and posts one assistant message from its listener. The parsed day is kept in the
 * date field, and both listeners read it. atStartOfDay and atEndOfDay turn that day into query
 * bounds.
 */
package crystal.mobile.wallet.chatbot.actions;

import android.content.Context;

import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.protobuf.Value;

import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.ChatBotContext;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.beans.ApiInOutData;
import crystal.mobile.wallet.timeattendance.beans.IAttendanceTimeLog;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceTimeLogService;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AttendanceReportAction extends ChatBotContext {

    /**
     * Both services are rebuilt on each executeAction call from the context stored in the
     * constructor.
     */
    private AttendanceTimeLogService timeLogService;
    private AttendanceDataService dataService;
    /**
     * Holds the day parsed from the latest request, or null if parsing failed. The attendance
     * listener reads this field when it runs, not when the request was sent.
     */
    private Date date;
    private Context context;
    /**
     * An inOut value equal to this constant is shown as "In", and any other value is shown as
     * "Out".
     */
    private static final int IN_OUT_PUNCH_IN = 0;


    public AttendanceReportAction(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void executeAction(String action, QueryResult queryResult) {
        timeLogService = new AttendanceTimeLogService(context);
        dataService = new AttendanceDataService(context);
        // Dialogflow parameters arrive as a protobuf Struct. Each value is read with
        // getStringValue, which gives an empty string for values that are not strings.
        Map<String, Value> fieldsMap = queryResult.getParameters().getFieldsMap();

        try {
            // Parsing, formatting and parsing again with ISO_FORMAT_TYPE_2 keeps only the fields
            // that format carries. If parsing fails, the exception is printed and date is cleared
            // to null.
            String dateString = DateTimeHelper.ISO_FORMAT_TYPE_2.format(DateTimeHelper.ISO_FORMAT_TYPE_2.parse(fieldsMap.get("date-time").getStringValue()));
            this.date = DateTimeHelper.ISO_FORMAT_TYPE_2.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            this.date = null;
        }

        // The branch is chosen by a parameter's value, not its key. If two parameters match, two
        // requests are sent and two replies appear.
        for (Map.Entry<String, Value> entry : fieldsMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue().getStringValue();
            // A punch query needs a parsed date. With a null date this parameter is skipped
            // silently.
            if (value.equalsIgnoreCase("punch") && date != null) {
                // The range covers the whole selected day, from 00:00:00.000 to 23:59:59.999 in
                // the device time zone.
                timeLogService.getMyDataInRange(atStartOfDay(date), atEndOfDay(date), new RequestListener<List<IAttendanceTimeLog>>() {
                    @Override
                    public void onSuccess(String tag, List<IAttendanceTimeLog> model) {
                        StringBuilder stringBuilder = new StringBuilder();
                        if (model.size() > 0) {
                            for (IAttendanceTimeLog attendanceTimeLog : model) {
                                // Non-geo and geo logs share the same "In: 09:05 AM" style line. A
                                // geo log also appends its address after the newline.
                                if (!attendanceTimeLog.getIsGeo()) {
                                    stringBuilder.append((attendanceTimeLog.getInOut() == IN_OUT_PUNCH_IN) ? "In" : "Out").append(": ");
                                    stringBuilder.append(DateTimeHelper.HH_MM_12_HOURS.format(attendanceTimeLog.getInOutDateTime())).append("\n");
                                } else {
                                    stringBuilder.append((attendanceTimeLog.getInOut() == IN_OUT_PUNCH_IN) ? "In" : "Out").append(": ");
                                    stringBuilder.append(DateTimeHelper.HH_MM_12_HOURS.format(attendanceTimeLog.getInOutDateTime())).append("\n");
                                    stringBuilder.append(attendanceTimeLog.getAddress());
                                }
                            }
                            ((ChatBotActivity) context).addAssistantText(stringBuilder.toString());
                        } else ((ChatBotActivity) context).addAssistantText("No punches available on selected date.");
                    }

                    @Override
                    public void onError(String errorMsg, int errorCode) {
                        ((ChatBotActivity) context).addAssistantText("Unable to fetch punches right now.");
                    }
                });

            } else if (value.equalsIgnoreCase("attendance")) {
                // The builder is created before the request and filled later inside the listener.
                // It starts empty each time this branch runs.
                StringBuilder stringBuilder = new StringBuilder();
                if (this.date != null) {
                    // Both ends of the range are set to the start of the selected day.
                    dataService.getMyDataInRange(atStartOfDay(this.date), atStartOfDay(this.date), new RequestListener<List<ITimeAttendance>>() {
                        @Override
                        public void onSuccess(String tag, List<ITimeAttendance> model) {

                            // Every reply starts with a header naming the day in DATE_FORMAT. An
                            // empty result adds a no-attendance line after it.
                            stringBuilder.append("Attendance on: " + DateTimeHelper.DATE_FORMAT.format(date)).append("\n");

                            if (model.size() == 0)
                                stringBuilder.append("No attendance available on " + DateTimeHelper.DATE_FORMAT.format(date));

                            for (ITimeAttendance attendance : model) {

                                // Only entries of type 1, 2 or 3 are reported. Each one has its
                                // event name looked up from its eventTypeId, and a new
                                // AttendanceEventService is created for every lookup.
                                for (ApiInOutData inOutData : attendance.getInOutData()) {
                                    if (inOutData.getType() == 1 || inOutData.getType() == 2 || inOutData.getType() == 3) {
                                        String eventTypeId = inOutData.getEventTypeId();
                                        AttendanceEventService eventService= new AttendanceEventService(context);
                                        String eventName = eventService.getAttendanceEventType(eventTypeId).getEventName();
                                        stringBuilder.append("You have applied "+eventName+" on " + DateTimeHelper.DATE_FORMAT.format(date));
                                    }
                                }

                                // "Weekoff" and "Holiday" are appended with no newline, so they
                                // run into the text that follows.
                                if (attendance.isWeekOff()) {
                                    stringBuilder.append("Weekoff");
                                }

                                if (attendance.isHoliday()) {
                                    stringBuilder.append("Holiday");
                                }

                                // Both half-day flags give a single "Absent" line. Otherwise
                                // whichever half is flagged is named, and no line is added if
                                // neither flag is set.
                                if (attendance.getIsAbsentFH() && attendance.getIsAbsentSH()) {
                                    stringBuilder.append("Absent").append("\n");
                                } else if (attendance.getIsAbsentFH()) {
                                    stringBuilder.append("Absent first half").append("\n");
                                } else if (attendance.getIsAbsentSH()) {
                                    stringBuilder.append("Absent second half").append("\n");
                                }

                                // The first in and last out punches are printed only when present,
                                // in the 12-hour format.
                                if (attendance.getFirstInPunch() != null) {
                                    stringBuilder.append("In: ").append(DateTimeHelper.HH_MM_12_HOURS.format(attendance.getFirstInPunch())).append("\n");
                                }

                                if (attendance.getLastOutPunch() != null) {
                                    stringBuilder.append("Out: ").append(DateTimeHelper.HH_MM_12_HOURS.format(attendance.getLastOutPunch())).append("\n");
                                }

                                // Each minute count is shown only when positive and is formatted
                                // by DateTimeHelper.formatHoursAndMinutes. A zero or negative
                                // value adds no line.
                                if (attendance.getLateMins() > 0) {
                                    stringBuilder.append("Late by: ").append(DateTimeHelper.formatHoursAndMinutes(attendance.getLateMins())).append("\n");
                                }

                                if (attendance.getEarlyComingMins() > 0) {
                                    stringBuilder.append("Early coming by: ").append(DateTimeHelper.formatHoursAndMinutes(attendance.getEarlyComingMins())).append("\n");
                                }

                                if (attendance.getEarlyGoingMins() > 0) {
                                    stringBuilder.append("Early going by: ").append(DateTimeHelper.formatHoursAndMinutes(attendance.getEarlyGoingMins())).append("\n");
                                }

                                if (attendance.getExcessBreakMins() > 0) {
                                    stringBuilder.append("Excess break: ").append(DateTimeHelper.formatHoursAndMinutes(attendance.getExcessBreakMins())).append("\n");
                                }
                            }
                            ((ChatBotActivity) context).addAssistantText(stringBuilder.toString());
                        }

                        @Override
                        public void onError(String errorMsg, int errorCode) {
                            ((ChatBotActivity) context).addAssistantText("Unable to fetch attendance right now.");
                        }
                    });
                }
            }
        }
    }

    /**
     * Copies the date into a default-zone Calendar and sets the time fields to the last
     * millisecond of that day. For example, 14:30:05 becomes 23:59:59.999 on the same calendar
     * day. The argument is not changed.
     */
    public Date atEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * Works like atEndOfDay but sets all time fields to zero. For example, 14:30:05 becomes
     * 00:00:00.000 on the same calendar day.
     */
    public Date atStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
