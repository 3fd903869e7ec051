/*
 * Routes a Dialogflow query result to the handler class registered for its action name. A static
 * map, filled once when the class loads, links each action string to a ChatBotContext subclass.
 * handleActions looks the string up, has ClassHelper build a new handler with the Context, and
 * passes it the action and the QueryResult. Many action names share one handler class, which is
 * why handlers also receive the action string. register hands the same map to a module manager.
 */
package crystal.mobile.wallet.chatbot;

import android.content.Context;

import com.google.cloud.dialogflow.v2beta1.QueryResult;

import crystal.mobile.wallet.chatbot.actions.AttendanceIntentAction;
import crystal.mobile.wallet.chatbot.actions.AttendanceReportAction;
import crystal.mobile.wallet.chatbot.actions.BasicAction;
import crystal.mobile.wallet.chatbot.actions.DatewiseRequestAction;
import crystal.mobile.wallet.chatbot.actions.EIPDocumentsAction;
import crystal.mobile.wallet.chatbot.actions.EIPIntentAction;
import crystal.mobile.wallet.chatbot.actions.EventApprovalAction;
import crystal.mobile.wallet.chatbot.actions.EventBalanceAction;
import crystal.mobile.wallet.chatbot.actions.EventConfirmationAction;
import crystal.mobile.wallet.chatbot.actions.EventRequestAction;
import crystal.mobile.wallet.chatbot.actions.HourlyRequestAction;
import crystal.mobile.wallet.chatbot.actions.MyRequestsAction;
import crystal.mobile.wallet.chatbot.actions.PFIntentAction;
import crystal.mobile.wallet.chatbot.actions.PaySlipAction;
import crystal.mobile.wallet.chatbot.actions.SalaryIntentAction;
import crystal.mobile.wallet.chatbot.actions.TaxSheetAction;
import crystal.mobile.wallet.chatbot.actions.UnknownAction;
import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.AbstractDynamicModuleManager;
import crystal.mobile.wallet.core.util.ChatBotContext;
import crystal.mobile.wallet.core.util.ClassHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class ChatBotFactory {

    /**
     * Keys must match the action string exactly, including case, and a repeated put replaces the
     * earlier value. The static block below fills the map before any method of this class can run.
     */
    private static HashMap<String, Class<? extends ChatBotContext>> _Actions = new HashMap<>();

    static {
        _Actions.put("input.welcome", BasicAction.class);
        _Actions.put("Thanks.Intent", BasicAction.class);
        _Actions.put("Bot.Information", BasicAction.class);
        // input.unknown reaches UnknownAction only when Dialogflow returns that exact action; a
        // string missing from the map gets no handler at all.
        _Actions.put("input.unknown", UnknownAction.class);
        //pay details.
        _Actions.put("PayDetails.Payslip", PaySlipAction.class);
        _Actions.put("PayDetails.Taxsheet", TaxSheetAction.class);
        _Actions.put("PayDetails.MyBasic", SalaryIntentAction.class);
        _Actions.put("PayDetails.MyHRA", SalaryIntentAction.class);
        _Actions.put("PayDetails.NetPay", SalaryIntentAction.class);
        _Actions.put("PayDetails.GrossSalary", SalaryIntentAction.class);
        _Actions.put("PayDetails.SalaryStructure", EIPIntentAction.class);
        _Actions.put("PayDetails.TDS", EIPIntentAction.class);
        _Actions.put("PayDetails.TotalDeductions", EIPIntentAction.class);
        _Actions.put("PayDetails.DOJ", EIPIntentAction.class);
        _Actions.put("PayDetails.Designation", EIPIntentAction.class);
        _Actions.put("PayDetails.Aadhar", EIPIntentAction.class);
        _Actions.put("PayDetails.Department", EIPIntentAction.class);
        _Actions.put("PayDetails.AssociateCode", EIPIntentAction.class);
        _Actions.put("PayDetails.MyNoticePeriod", EIPIntentAction.class);
        _Actions.put("PayDetails.ESI", EIPIntentAction.class);

        //Profile intents
        _Actions.put("EIP.EsiLocation", EIPIntentAction.class);
        _Actions.put("EIP.FamilyDetails", EIPIntentAction.class);
        _Actions.put("EIP.PreviousEmployments", EIPIntentAction.class);
        _Actions.put("EIP.AcademicDetails", EIPIntentAction.class);
        _Actions.put("EIP.AccountNumber", EIPIntentAction.class);
        _Actions.put("EIP.Ifsc", EIPIntentAction.class);
        _Actions.put("EIP.BankDetails", EIPIntentAction.class);
        _Actions.put("EIP.BankName", EIPIntentAction.class);
        _Actions.put("EIP.BloodGroup", EIPIntentAction.class);
        _Actions.put("EIP.DrivingLicense", EIPIntentAction.class);
        _Actions.put("EIP.DrivingLicenseExpiry", EIPIntentAction.class);
        _Actions.put("EIP.DOW", EIPIntentAction.class);
        _Actions.put("EIP.PFNumber", EIPIntentAction.class);
        _Actions.put("EIP.FirstName", EIPIntentAction.class);
        _Actions.put("EIP.LastName", EIPIntentAction.class);
        _Actions.put("EIP.MobileNumber", EIPIntentAction.class);
        _Actions.put("EIP.ManagerCode", EIPIntentAction.class);
        _Actions.put("EIP.ManagerName", EIPIntentAction.class);
        _Actions.put("EIP.DateofConfirmation", EIPIntentAction.class);
        _Actions.put("EIP.OfficialMail", EIPIntentAction.class);
        _Actions.put("EIP.PresentAddress", EIPIntentAction.class);
        _Actions.put("EIP.PayGroup", EIPIntentAction.class);
        // EIP.Documents is the one EIP key routed to EIPDocumentsAction; every other EIP key goes
        // to EIPIntentAction.
        _Actions.put("EIP.Documents", EIPDocumentsAction.class);

        _Actions.put("EIP.PermanentAddress", EIPIntentAction.class);

        // In this block, the PF balance and PF amount keys go to PFIntentAction, while the other
        // PayDetails keys go to EIPIntentAction or SalaryIntentAction.
        _Actions.put("PayDetails.TotalPfBalance", PFIntentAction.class);
        _Actions.put("PayDetails.PanNo", EIPIntentAction.class);
        _Actions.put("PayDetails.Passport", EIPIntentAction.class);
        _Actions.put("PayDetails.PassportExpiryDate", EIPIntentAction.class);
        _Actions.put("PayDetails.TotalEarnings", SalaryIntentAction.class);
        _Actions.put("PayDetails.UAN", EIPIntentAction.class);
        _Actions.put("PayDetails.PFAmount", PFIntentAction.class);
        _Actions.put("PayDetails.LoanAmount", EIPIntentAction.class);
        _Actions.put("PayDetails.LoanBalance", EIPIntentAction.class);
        _Actions.put("PayDetails.CTC", EIPIntentAction.class);
        _Actions.put("PayDetails.HoliDaysList", EIPIntentAction.class);

        // The bare EventEntry request, its Datewise and Hourly follow-ups, and
        // EventEntry-Confirmation each map to a different handler class.
        _Actions.put("TA.MyEventBalance", EventBalanceAction.class);
        _Actions.put("EventEntry", EventRequestAction.class);
        _Actions.put("EventEntry.EventEntry-Datewise", DatewiseRequestAction.class);
        _Actions.put("EventEntry.EventEntry-Hourly", HourlyRequestAction.class);
        _Actions.put("EventEntry-Confirmation", EventConfirmationAction.class);
        _Actions.put("TA.CalendarEventItem", AttendanceReportAction.class);
        _Actions.put("TA.MyEventEntries", MyRequestsAction.class);
        _Actions.put("TA.MyApprovalEventEntry", EventApprovalAction.class);

        _Actions.put("EIP.RetirementDate", EIPIntentAction.class);
        _Actions.put("EIP.PaymentMode", EIPIntentAction.class);
        _Actions.put("Attendance.MyEmployees", AttendanceIntentAction.class);
        _Actions.put("EIP.pTaxLocation", EIPIntentAction.class);
        _Actions.put("EIP.PFApplicableDate", EIPIntentAction.class);
        _Actions.put("EIP.PFTransferred", EIPIntentAction.class);
        _Actions.put("EIP.Gender", EIPIntentAction.class);
        _Actions.put("EIP.FatherName", EIPIntentAction.class);
        _Actions.put("EIP.DOB", EIPIntentAction.class);
        _Actions.put("EIP.TaxStatus", EIPIntentAction.class);
        _Actions.put("EIP.Reimbursements", EIPIntentAction.class);

    }

    /**
     * Creates a new handler on each call, so no handler state carries over from one query to the
     * next. Returns null for an unmapped action and also after a failed creation.
     */
    @SuppressWarnings("unchecked")
    private static ChatBotContext getActions(Context context, String action) {
        if (_Actions.containsKey(action)) {
            Class<? extends ChatBotContext> actions = _Actions.get(action);

            try {
                // ClassHelper.getObject builds the instance reflectively with the Context as its
                // argument. The caught exceptions are the ones reflection raises, for example when
                // a mapped class lacks the constructor being looked up.
                return (ChatBotContext) ClassHelper.getObject(actions, context);
            } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                // After a failure the user sees "Invalid query!!" in the chat. This cast requires
                // the Context to be a ChatBotActivity; any other Context throws a
                // ClassCastException from inside the catch block.
                e.printStackTrace();
                ((ChatBotActivity) context).addAssistantText("Invalid query!!");
            }
        }
        return null;
    }

    /**
     * Entry point for each detected intent. An unmapped action, or a handler that could not be
     * built, ends here silently, and getActions has already reported the build failure.
     */
    public static void handleActions(Context context, String action, QueryResult response) {
        ChatBotContext ca = getActions(context, action);
        if (ca == null) return;
        ca.executeAction(action, response);
    }

    /**
     * Passes the live static map rather than a copy.
     */
    public static void register(AbstractDynamicModuleManager moduleManager) {
        moduleManager.registerChatbotActions(_Actions);
    }
}
