/*
 * Answers the "Attendance.MyEmployees" chatbot action by fetching the user's subordinates through
 * ApiService and posting them as one assistant message in the chat. The request is asynchronous,
 * so the reply arrives in the listener after executeAction has returned. Any other action string
 * does nothing. The base context must be a ChatBotActivity, because every reply casts it before
 * posting text.
 */
package crystal.mobile.wallet.chatbot.actions;

import android.content.Context;

import com.google.cloud.dialogflow.v2beta1.QueryResult;

import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.ChatBotContext;
import crystal.mobile.wallet.service.ApiService;

import java.util.List;

public class AttendanceIntentAction extends ChatBotContext {

    public AttendanceIntentAction(Context context) {
        super(context);
    }

    @Override
    public void executeAction(String action, QueryResult queryResult) {

        // The match ignores case, so "attendance.myemployees" is handled the same way.
        if (action.equalsIgnoreCase("Attendance.MyEmployees")) {
            ApiService apiService = new ApiService(getBaseContext());
            apiService.getMySubordinates(false, new RequestListener<List<ApiMySubordinate>>() {
                @Override
                public void onSuccess(String tag, List<ApiMySubordinate> models) {
                    // Each subordinate becomes one line of code and name. For example, two entries
                    // give "A1 - Ann\nB2 - Bob\n". An empty list gets a fixed reply instead of a
                    // blank message.
                    if (models.size() > 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (ApiMySubordinate subordinate : models) {
                            stringBuilder.append(subordinate.getAssociateCode()).append(" - ");
                            stringBuilder.append(subordinate.getAssociateName()).append("\n");
                        }
                        ((ChatBotActivity) getBaseContext()).addAssistantText(stringBuilder.toString());
                    } else {
                        ((ChatBotActivity) getBaseContext()).addAssistantText("No employees to show.");
                    }
                }

                // The user sees a fixed reply, and errorMsg and errorCode are not shown.
                @Override
                public void onError(String errorMsg, int errorCode) {
                    ((ChatBotActivity) getBaseContext()).addAssistantText("Unable to load employees right now.");

                }
            });
        }
    }
}
