/*
 * Routes a chatbot event request to either the hourly or the date-wise follow-up, checking the
 * user's balance first when the event type has one. executeAction reads the EventType parameter,
 * stores it in the shared ChatBotUtils.eventType and looks the type up. Types without a balance go
 * straight to a follow-up. The others go through BalanceService, and its callback makes the
 * decision. The follow-up is a typed "Hourly" or "Datewise" message sent through
 * ChatBotActivity.sendMessage, so the context must be a ChatBotActivity.
 */
package crystal.mobile.wallet.chatbot.actions;

import android.content.Context;

import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.protobuf.Value;

import crystal.mobile.wallet.chatbot.ChatBotUtils;
import crystal.mobile.wallet.chatbot.IEventBalance;
import crystal.mobile.wallet.chatbot.service.BalanceService;
import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.util.ChatBotContext;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.service.AttendanceEmpEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;

import java.util.Map;

public class EventRequestAction extends ChatBotContext {
    private Context context;
    private AttendanceEventService attendanceEventService;
    private AttendanceEmpEventService empEventService;

    public EventRequestAction(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void executeAction(String action, QueryResult queryResult) {
        attendanceEventService = new AttendanceEventService(context);
        empEventService = new AttendanceEmpEventService(context);
        Map<String, Value> fieldMap = queryResult.getParameters().getFieldsMap();
        // ChatBotUtils.eventType is static and shared with later actions such as
        // HourlyRequestAction, which reads it to find the event type id. It has to be set before a
        // follow-up message is sent.
        ChatBotUtils.eventType = fieldMap.get("EventType").getStringValue();
        ApiAttendanceEventType eventType = new AttendanceEventService(context).getEventType(fieldMap.get("EventType").getStringValue());
        // With no balance to check, the chat echoes the choice and getIsDatewise alone picks the
        // follow-up. getIsHourly is not consulted on this path.
        if(!eventType.getHasbalance())
        {
            ((ChatBotActivity) context).addAssistantText("You selected " + ChatBotUtils.eventType);
            if(eventType.getIsDatewise())
            {
                sendDatewise();
            }
            else
            {
                sendHourly();
            }
        }
        else
        {
            // The decision below is made in the eventBalance callback, which BalanceService calls
            // with a spoken summary, a day balance and an hourly count.
            new BalanceService(context, ChatBotUtils.eventType, new IEventBalance() {
                @Override
                public void eventBalance(String speechToString, double balanceCount, int hourlyCount) {
                    if(!StringUtil.isNullOrEmpty(speechToString))
                    {
                        ((ChatBotActivity) context).addAssistantText(speechToString);
                    }
                    // The type is read again from ChatBotUtils.eventType, so the check follows
                    // whatever name is stored there when the callback runs.
                    ApiAttendanceEventType eventType = new AttendanceEventService(context).getEventType(ChatBotUtils.eventType);
                    if(eventType.getHasbalance())
                    {
                        // Hourly types are gated on hourlyCount and all others on balanceCount. A
                        // count of zero or less, for example balanceCount 0.0, gives the
                        // not-enough-balance message and sends no follow-up.
                        if(eventType.getIsHourly())
                        {
                            if(hourlyCount>0)
                            {
                                sendHourly();
                            }
                            else
                            {
                                ((ChatBotActivity) context).addAssistantText("You don't have enough balance to apply event.");
                            }
                        }
                        else
                        {
                            if(balanceCount>0)
                            {
                                sendDatewise();
                            }
                            else
                            {
                                ((ChatBotActivity) context).addAssistantText("You don't have enough balance to apply event.");
                            }
                        }
                    }
                    else
                    {
                        if(eventType.getIsDatewise())
                        {
                            sendDatewise();
                        }
                        else
                        {
                            sendHourly();
                        }
                    }
                }
            }).myEventBalance();
        }
    }


    /**
     * Both senders feed a fixed word back into the conversation as if the user had typed it, so
     * that text picks the next intent.
     */
    public void sendHourly()
    {
        ((ChatBotActivity) context).sendMessage("Hourly", ChatBotUtils.TEXT_INPUT);
    }//sendHourly

    public void sendDatewise()
    {
        ((ChatBotActivity) context).sendMessage("Datewise", ChatBotUtils.TEXT_INPUT);
    }//sendDatewise


}
