/*
 * Submits the event request that DatewiseRequestAction stored in ChatBotUtils.data, so that action
 * must have run first. The request is sent as an employee request through
 * AttendanceEmpEventService. On success the reply names ChatBotUtils.eventType, and on failure the
 * service's error text is shown.
 */
package crystal.mobile.wallet.chatbot.actions;

import android.content.Context;

import com.google.cloud.dialogflow.v2beta1.QueryResult;

import crystal.mobile.wallet.chatbot.ChatBotUtils;
import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SuccessJsonDataModel;
import crystal.mobile.wallet.core.util.ChatBotContext;
import crystal.mobile.wallet.timeattendance.service.AttendanceEmpEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.ui.fragments.request.RequestEntryFragment;

public class EventConfirmationAction extends ChatBotContext {

    private Context context;
    private AttendanceEmpEventService empEventService;
    private AttendanceEventService attendanceEventService;

    public EventConfirmationAction(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public void executeAction(String action, QueryResult queryResult) {
        attendanceEventService = new AttendanceEventService(context);
        empEventService = new AttendanceEmpEventService(context);
        // ChatBotUtils.data is sent as it is at call time. This action does not rebuild or check
        // it.
        empEventService.applyEvent(ChatBotUtils.data, RequestEntryFragment.RequestType.Employee, new RequestListener<SuccessJsonDataModel>() {
            @Override
            public void onSuccess(String tag, SuccessJsonDataModel model) {
                ((ChatBotActivity)context).addAssistantText(ChatBotUtils.eventType+ " has been applied successfully.");
            }

            // The server's error text is posted without change, with no fixed fallback text.
            @Override
            public void onError(String errorMsg, int errorCode) {
                ((ChatBotActivity)context).addAssistantText(errorMsg);
            }
        });

    }
}
