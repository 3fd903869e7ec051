package crystal.mobile.wallet.core.util;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.cloud.dialogflow.v2beta1.QueryResult;

/**
 * Being a ContextWrapper, a subclass works as the wrapped Context while also handling chat bot
 * actions.
 */
public abstract class ChatBotContext extends ContextWrapper {
    public ChatBotContext(Context newBase) {
        super(newBase);
    }

    /**
     * Execute the Chat Bot Action.
     * @param action the action to execute.
     * @param queryResult the detected intent by the chat bot along with the parameters.
     */
    public abstract void executeAction(String action, QueryResult queryResult);
}
