/*
 * Handles the chatbot's greeting and closing actions. The welcome action gets a greeting chosen by
 * the device's current hour. The thanks action replaces the static ChatBotActivity.uuid and sends
 * no reply.
 */
package crystal.mobile.wallet.chatbot.actions;

import android.content.Context;

import com.google.cloud.dialogflow.v2beta1.QueryResult;

import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.util.ChatBotContext;

import java.util.Calendar;
import java.util.UUID;

public class BasicAction extends ChatBotContext {

    private Context context;
    public BasicAction(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public void executeAction(String action, QueryResult queryResult) {

        // The branch is chosen from queryResult.getAction(), not from the action argument.
        if (queryResult.getAction().equalsIgnoreCase("input.welcome")) {
            String str="";
            final Calendar calendar = Calendar.getInstance();
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            // The hours are split as 0–11 morning, 12–15 afternoon, 16–20 evening and 21–23 night.
            // For example, hour 15 gives "Good Afternoon". HOUR_OF_DAY stays within 0–23, so str
            // is never left empty.
            if (hourOfDay < 12) {
                str = "Good Morning";
            } else if (hourOfDay >= 12 && hourOfDay < 16) {
                str = "Good Afternoon";
            } else if (hourOfDay >= 16 && hourOfDay < 21) {
                str = "Good Evening";
            } else if (hourOfDay >= 21 && hourOfDay < 24) {
                str = "Good Night";
            }
            ((ChatBotActivity) context).addAssistantText(str +", Hai i'm Eedo! How can I help you?");
        }
        else if (queryResult.getAction().equalsIgnoreCase("Thanks.Intent")){
            // A new random UUID string overwrites the shared static field.
            ChatBotActivity.uuid= UUID.randomUUID().toString();
        }

    }
}
