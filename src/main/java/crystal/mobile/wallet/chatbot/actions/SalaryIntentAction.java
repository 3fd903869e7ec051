/*
 * Answers pay-related chatbot intents by reading a date parameter out of a Dialogflow QueryResult
 * and replying through the ChatBotActivity that the context must be. executeAction first pulls a
 * month and year from the parameters into fields, then branches on the result's action string.
 * PayDetails.NetPay reads pay details for that month and year directly. Every other action
 * requests the user's profile and scans its salary earnings inside the listener.
 */
package crystal.mobile.wallet.chatbot.actions;

import android.content.Context;

import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.protobuf.Struct;
import com.google.protobuf.Value;

import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.ChatBotContext;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.eip.beans.pay.ApiPayDetails;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.SalaryElement;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.olms.services.ProfileService;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SalaryIntentAction extends ChatBotContext {
    /**
     * Month and year text from the last date that parsed. They keep earlier values, or null, when
     * a later call has no parameters or an unparsable date, and those values then feed the NetPay
     * lookup.
     */
    private String month;
    private String year;
    private Context context;

    public SalaryIntentAction(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void executeAction(String action, QueryResult queryResult) {
        Map<String, Value> params = queryResult.getParameters().getFieldsMap();

        if (params != null && !params.isEmpty()) {
            // Only the first entry of the parameter map and the first field of its struct are
            // read, and other parameters are ignored. The struct must have at least one field,
            // since next() on an empty field map throws NoSuchElementException.
            Map.Entry<String, Value> entry = params.entrySet().iterator().next();
            Value val = entry.getValue();

            Struct struct = val.getStructValue();
            Map<String, Value> fields = struct.getFieldsMap();

            Map.Entry<String, Value> valueEntry = fields.entrySet().iterator().next();

            val = valueEntry.getValue();

            String dateString = val.getStringValue();

            Date date = null;
            try {
                // A parse failure is only logged; date stays null, so month and year are left as
                // they were.
                date = DateTimeHelper.ISO_FORMAT1.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null) {
                month = DateTimeHelper.MMMM.format(date);
                year = DateTimeHelper.YYYY.format(date);
            }
        }

        // The action is read from queryResult, not from the action argument, and the comparison
        // ignores case.
        if (queryResult.getAction().equalsIgnoreCase("PayDetails.NetPay")) {
            EIPApiDataService dataService = new EIPApiDataService(context);
            // This call returns its result directly rather than through a listener, and a null
            // result is reported as missing data.
            ApiPayDetails apiPayDetails = dataService.getApiPayDetails(month, year);

            if (apiPayDetails != null) {
                ((ChatBotActivity) context).addAssistantText("Net Pay for " + month + "," + year + " is: " + apiPayDetails.getNetPay());
            } else {
                ((ChatBotActivity) context).addAssistantText("No data available for provided month");
            }
        } else {
            ProfileService profileService = new ProfileService(context);

            // Every action other than NetPay ends up here; the listener decides per action what to
            // post from the profile's salary info, and onError posts nothing.
            profileService.getMyProfile(new RequestListener<ApiProfile>() {
                @Override
                public void onSuccess(String msg, ApiProfile apiProfile) {
                    List<SalaryElement> earnings = apiProfile.getSalaryInfo().getEarnings();
                    List<SalaryElement> deduction = apiProfile.getSalaryInfo().getDeductions();

                    StringBuilder outputEarnings = new StringBuilder();

                    for (SalaryElement element : earnings) {
                        if (!StringUtil.isNullOrEmpty(element.getElementLongName())) {
                            // Single-value actions post one message per earning element whose long
                            // name matches, ignoring case, and an element with a null or empty
                            // name is skipped before any check. Amounts go through %.2f, so 1234.5
                            // shows as 1234.50 with the default locale's decimal mark.
                            if (queryResult.getAction().equalsIgnoreCase("PayDetails.MyBasic") && element.getElementLongName().equalsIgnoreCase("Fixed Basic")) {
                                ((ChatBotActivity) context).addAssistantText("Basic Pay: Rs. " + String.format("%.2f", element.getValue()));
                            } else if (queryResult.getAction().equalsIgnoreCase("PayDetails.MyHRA") && element.getElementLongName().equalsIgnoreCase("Fixed HRA")) {
                                ((ChatBotActivity) context).addAssistantText("Fixed HRA: Rs. " + String.format("%.2f", element.getValue()));
                            } else if (queryResult.getAction().equalsIgnoreCase("PayDetails.TotalEarnings") ||
                                    queryResult.getAction().equalsIgnoreCase("PayDetails.SalaryStructure")) {
                                // All elements go into one builder, which is posted once after
                                // the loop as a single message.
                                outputEarnings.append("\n");
                                outputEarnings.append(element.getElementLongName());
                                outputEarnings.append(": ");
                                outputEarnings.append(String.format("%.2f", element.getValue()));
                            } else if (queryResult.getAction().equalsIgnoreCase("PayDetails.GrossSalary") && element.getElementLongName().equalsIgnoreCase("Fixed Gross")) {
                                ((ChatBotActivity) context).addAssistantText("Gross Pay: Rs. " + String.format("%.2f", element.getValue()));
                            }
                        }
                    }

                    // The builder is filled only for TotalEarnings and SalaryStructure, so for
                    // other actions this check keeps an empty message from being posted. Each line
                    // is preceded by a newline, so two elements give text like a line break, then
                    // Fixed Basic: 1000.00, then a line break, then Fixed HRA: 400.00.
                    if (outputEarnings.length() > 0) {
                        ((ChatBotActivity) context).addAssistantText(outputEarnings.toString());
                    }

                    for (SalaryElement element1 : deduction) {
                        if (!StringUtil.isNullOrEmpty(element1.getElementLongName())) {
                            if (element1.getElementLongName().equalsIgnoreCase("Deductions")) {
                               if (queryResult.getAction().equalsIgnoreCase("PayDetails.TotalDeductions")) {
                               }
                            }
                         }
                    }
                }
                @Override
                public void onError(String msg, int errorCode) {
                }
            });
        }
    }
}
