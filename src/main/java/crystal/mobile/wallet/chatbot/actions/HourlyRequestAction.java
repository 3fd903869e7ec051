/*
 * Turns the parameters of an hourly event request into a JSON request body and asks the user to
 * confirm it. executeAction walks every parameter and copies the dates, times and reason into
 * jsonObject. It adds fixed flags and the event type id, which it finds from
 * ChatBotUtils.eventType. It then prints a summary and offers the confirmation suggestions. The
 * finished object is left in ChatBotUtils.data for a later step to submit.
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
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HourlyRequestAction extends ChatBotContext {
    private Context context;
    private AttendanceEventService attendanceEventService;
    private List dayTypeList = Arrays.asList("First Half", "Full Day", "Second Half");

    /**
     * There is one object per action instance, so keys put by an earlier executeAction call stay
     * unless they are overwritten.
     */
    private JSONObject jsonObject = new JSONObject();

    public HourlyRequestAction(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void executeAction(String action, QueryResult queryResult) {
        attendanceEventService = new AttendanceEventService(context);
        Map<String, Value> fieldMap = queryResult.getParameters().getFieldsMap();
        for(Map.Entry entry :  fieldMap.entrySet()) {
            String key = (String) entry.getKey();
            String valueString =  ((Value) entry.getValue()).getStringValue();
            // Each parameter is handled in its own try; a value that fails to parse is logged and
            // the request is not offered for confirmation.
            try
            {
                // These constant fields are written again on every loop pass. They are present
                // whenever at least one parameter was seen; with no parameters the loop body never
                // runs.
                jsonObject.put("IsHourly",true);
                jsonObject.put("EventTypeId",attendanceEventService.getEventType(ChatBotUtils.eventType).getEventTypeId());
                // Key matching ignores case, but the stored key keeps the parameter's own
                // spelling, while the summary below reads the exact names EntryDate, FromDateTime
                // and ToDateTime. The times are parsed and reformatted with ISO_FORMAT_TYPE_2, and
                // EntryDate is read with ISO_FORMAT1 and written with ISO_FORMAT_TYPE_2.
                if(key.equalsIgnoreCase("FromDateTime") || key.equalsIgnoreCase("ToDateTime"))
                    jsonObject.put(key,DateTimeHelper.ISO_FORMAT_TYPE_2.format(DateTimeHelper.ISO_FORMAT_TYPE_2.parse(valueString)));

                if(key.equalsIgnoreCase("EntryDate"))
                    jsonObject.put(key,DateTimeHelper.ISO_FORMAT_TYPE_2.format(DateTimeHelper.ISO_FORMAT1.parse(valueString)));

                if(key.equalsIgnoreCase("Reason"))
                    jsonObject.put("Reason",valueString);

                // A fixed identifier stored as EntryVia on every request built here.
                jsonObject.put("EntryVia","B7070B19-8CCC-45CC-B759-CBCF7F123F59");
                jsonObject.put("IncludingWeekOff",false);
                jsonObject.put("IncludingHoliday",false);
            }
            catch (Exception ex)
            {
                Log.e("Exception",ex.getMessage());
                return;
            }
        }
        // If EntryDate, FromDateTime or ToDateTime is missing, getString throws and no prompt
        // appears, and the suggestions and ChatBotUtils.data are not set.
        try {
            ((ChatBotActivity) context).addAssistantText("Are you sure, you want to apply " + ChatBotUtils.eventType + " on " + ChatBotUtils.getParsedDate(jsonObject.getString("EntryDate")) + " from " + ChatBotUtils.getParsedTime(jsonObject.getString("FromDateTime")) + " to " + ChatBotUtils.getParsedTime(jsonObject.getString("ToDateTime")));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        ((ChatBotActivity) context).addSuggestionList(ChatBotUtils.confirmation);
        // ChatBotUtils.data now refers to this same object, not a copy.
        ChatBotUtils.data = jsonObject;
    }
}
