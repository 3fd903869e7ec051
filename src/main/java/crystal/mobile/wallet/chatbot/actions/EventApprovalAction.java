/*
 * Opens the approvals screen when the user has approval rights. The "Categories" parameter is
 * passed on as a filter. An Intent to DashboardActivity carries a fixed action string and, when
 * present, the category. It is started only if SettingsFragment.isHasApprovalMenuId allows it, and
 * a short reply is posted either way.
 */
package crystal.mobile.wallet.chatbot.actions;

import android.content.Context;
import android.content.Intent;

import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.protobuf.Value;

import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.util.ChatBotContext;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.ui.activities.DashboardActivity;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Map;

public class EventApprovalAction extends ChatBotContext {

    private String category = null;

    public EventApprovalAction(Context context) {
        super(context);
    }

    @Override
    public void executeAction(String action, QueryResult queryResult) {
        Map<String, Value> fieldsMap = queryResult.getParameters().getFieldsMap();

        // Reads the "Categories" parameter directly. getStringValue gives an empty string for a
        // value that is not a string.
        category = fieldsMap.get("Categories").getStringValue();

        // The ChatBotContext itself serves as the Context for both the Intent and the permission
        // check.
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("Action", "crystal.mobile.wallet.action.CHATBOT_EVENT_APPROVALS");
        // An empty or null category adds no extra, so the screen receives no category filter.
        if (!StringUtil.isNullOrEmpty(category))
            intent.putExtra("Category", category);

        if (SettingsFragment.isHasApprovalMenuId(this)) {
            startActivity(intent);
            ((ChatBotActivity) getBaseContext()).addAssistantText("Showing approvals as per request.");
        } else
            ((ChatBotActivity) getBaseContext()).addAssistantText("No Approval rights!!");
    }

}
