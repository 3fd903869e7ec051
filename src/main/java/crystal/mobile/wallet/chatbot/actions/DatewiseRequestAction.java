/*
 * Builds a date-wise event request from Dialogflow parameters and asks the user to confirm it.
 * Each parameter fills or converts one field of the JSON object in data. A confirmation sentence
 * is then posted with the ChatBotUtils.confirmation suggestions, and data is published as
 * ChatBotUtils.data. EventConfirmationAction later submits that object, so this action must run
 * first. ChatBotUtils.eventType must already be set, because it is used both for the event type
 * lookup and in the message.
 */
package crystal.mobile.wallet.chatbot.actions;

import android.content.Context;
import android.util.Log;

import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.protobuf.Value;

import crystal.mobile.wallet.chatbot.ChatBotUtils;
import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.util.ChatBotContext;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.beans.DayTypeEnum;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DatewiseRequestAction extends ChatBotContext {

    /**
     * Created once in the constructor and reused on each call, so keys from an earlier request
     * stay unless they are overwritten.
     */
    private JSONObject data;
    private AttendanceEventService attendanceEventService;
    private Context context;

    public DatewiseRequestAction(Context context) {
        super(context);
        data = new JSONObject();
        this.context=context;
    }

    @Override
    public void executeAction(String action, QueryResult queryResult) {
        attendanceEventService = new AttendanceEventService(context);
        Map<String, Value> fieldsMap = queryResult.getParameters().getFieldsMap();

        String key = null;
        String value = null;

        for (Map.Entry<String, Value> entry : fieldsMap.entrySet()) {
            key = entry.getKey();
            value = entry.getValue().getStringValue();
            try {
                // These fixed fields are written again on every loop pass, so they are present
                // even when only one parameter arrives.
                data.put("IsHourly", false);
                data.put("EventTypeId",attendanceEventService.getEventType(ChatBotUtils.eventType).getEventTypeId());

                if (key.equalsIgnoreCase("FromDate") || key.equalsIgnoreCase("ToDate")) {
                    // The value is parsed with ISO_FORMAT1, then formatted and parsed with
                    // ISO_FORMAT_TYPE_3 to keep only the fields that format holds. It is stored as
                    // an ISO_FORMAT_TYPE_2 string. If parsing returns null, requireNonNull throws
                    // and the catch below ends the call.
                    String dateString = DateTimeHelper.ISO_FORMAT_TYPE_3.format(Objects.requireNonNull(DateTimeHelper.ISO_FORMAT1.parse(value)));
                    Date date = DateTimeHelper.ISO_FORMAT_TYPE_3.parse(dateString);
                    dateString = DateTimeHelper.ISO_FORMAT_TYPE_2.format(date);
                    data.put(key, dateString);
                }

                if (key.equalsIgnoreCase("FromDayType") || key.equalsIgnoreCase("ToDayType")) {
                    // The day type name is mapped to its enum key and stored as a string. The
                    // message below reads it back with getInt.
                    data.put(key, String.valueOf(DayTypeEnum.getDayType(value).getKey()));
                }

                if (key.equalsIgnoreCase("Reason")) {
                    data.put("Reason", value);
                }

                // This fixed identifier is sent with every request built here.
                data.put("EntryVia", "B7070B19-8CCC-45CC-B759-CBCF7F123F59");
                data.put("IncludingWeekOff",false);
                data.put("IncludingHoliday",false);

            } catch (Exception e) {
                // A failure on one parameter is logged, and no request is built.
                Log.e("Exception",e.getMessage());
                return;
            }
        }

        try {
            // If either date or day type is missing, getString throws and no confirmation text is
            // added. The confirmation suggestions are then not shown.
            String message = "Are you sure, you want to apply " + ChatBotUtils.eventType + " from " + ChatBotUtils.getParsedDate(data.getString("FromDate")) + "("+ DayTypeEnum.getDayType(data.getInt("FromDayType")) + ")" + " to " + ChatBotUtils.getParsedDate(data.getString("ToDate")) + "(" + DayTypeEnum.getDayType(data.getInt("ToDayType")) + ")";
            ((ChatBotActivity) context).addAssistantText(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        ((ChatBotActivity) context).addSuggestionList(ChatBotUtils.confirmation);

        // Published only after the message and suggestions are shown. Any earlier return leaves
        // ChatBotUtils.data holding its previous value.
        ChatBotUtils.data= data;
    }
}
