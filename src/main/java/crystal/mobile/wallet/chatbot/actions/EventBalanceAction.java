/*
 * Reports the user's balance for the event type named in the "EventType" parameter. Each matching
 * parameter creates a BalanceService with a callback. myEventBalance then starts the lookup, and
 * the callback posts the result text to the chat.
 */
package crystal.mobile.wallet.chatbot.actions;

import android.content.Context;

import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.protobuf.Value;

import crystal.mobile.wallet.chatbot.IEventBalance;
import crystal.mobile.wallet.chatbot.service.BalanceService;
import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.util.ChatBotContext;
import crystal.mobile.wallet.core.util.StringUtil;

import java.util.Map;

public class EventBalanceAction extends ChatBotContext {

    private Context context;

    public EventBalanceAction(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public void executeAction(String action, QueryResult queryResult) {
        Map<String, Value> fieldsMap = queryResult.getParameters().getFieldsMap();

        String key = null;
        String value = null;

        // Only the "EventType" key is acted on, matched without regard to case. Other keys are
        // read and ignored.
        for (Map.Entry<String, Value> entry : fieldsMap.entrySet()) {
            key = entry.getKey();
            value = entry.getValue().getStringValue();
            if (key.equalsIgnoreCase("EventType")) {
                // The callback must be passed in the constructor before myEventBalance is called,
                // because the result is delivered only through it.
                BalanceService balance = new BalanceService(context, value, new IEventBalance() {
                    @Override
                    public void eventBalance(String balanceText, double totalDaysBalance, int totalBalanceMins) {
                        // Only the display string is shown, and the numeric balance and minute total
                        // are not used. A null or empty string gets a fixed no-balance reply.
                        if(!StringUtil.isNullOrEmpty(balanceText)){
                            ((ChatBotActivity) context).addAssistantText(balanceText);
                        }
                        else
                            ((ChatBotActivity) context).addAssistantText("Has no balance for requested event.");
                    }
                });
                balance.myEventBalance();
            }
        }
    }
}
