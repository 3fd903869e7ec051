/*
 * Answers provident-fund questions in chat, choosing the answer by the Dialogflow action name.
 * When parameters are present, the first field of the first struct parameter is parsed as a date
 * to set month and year. PayDetails.PFAmount looks up that month's pay details.
 * PayDetails.TotalPfBalance sums PF, EPF, FPF and VPF over all pay details. Any other action
 * fetches the profile, and PayDetails.UAN is answered from its statutory details.
 */
package crystal.mobile.wallet.chatbot.actions;

import android.content.Context;

import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.protobuf.Value;

import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.ChatBotContext;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.eip.beans.pay.ApiPayDetails;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.StatutoryDetails;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.olms.services.ProfileService;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PFIntentAction extends ChatBotContext {
    private Context context;
    /**
     * year and month are fields, so a later query with no parsable date reuses the values from the
     * previous call on this instance.
     */
    private String year;
    private String month;

    public PFIntentAction(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void executeAction(String action, QueryResult queryResult) {
        Map<String, Value> fieldMap = queryResult.getParameters().getFieldsMap();
        if(fieldMap !=null && !fieldMap.isEmpty()) {
            // Only the first parameter and the first field inside its struct are read. When there
            // are several fields, the map's iteration order decides which one counts as first.
            Map<String, Value> map = fieldMap.entrySet().iterator().next().getValue().getStructValue().getFieldsMap();
            Value value = map.entrySet().iterator().next().getValue();
            Date dateFormatted = null;
            // A parse failure is only logged. month and year then stay as they were, and the
            // action still runs.
            try {
                dateFormatted = DateTimeHelper.ISO_FORMAT1.parse(value.getStringValue());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (dateFormatted != null) {
                month = DateTimeHelper.MMMM.format(dateFormatted);
                year = DateTimeHelper.YYYY.format(dateFormatted);
            }
        }
        if(queryResult.getAction().equalsIgnoreCase("PayDetails.PFAmount")) {
            // A null result means there are no pay details for that month and year.
            ApiPayDetails apiPayDetails = new EIPApiDataService(context).getApiPayDetails(month, year);
            if(apiPayDetails != null)
            ((ChatBotActivity) context).addAssistantText("PF for "+month+","+year+" is: "+apiPayDetails.getPFAmount());
            else ((ChatBotActivity) context).addAssistantText("No data available for provided month");
        }
        else if(queryResult.getAction().equalsIgnoreCase("PayDetails.TotalPfBalance"))
        {
            // The sums run over every returned entry. With an empty list, each total prints as
            // 0.0.
            double totalPf=0,totalEpf=0,totalFpf=0,totalVpf=0;
            List<ApiPayDetails> apiPayDetails = new EIPApiDataService(context).getOverallApiPayDetails();
            for (ApiPayDetails payDetails: apiPayDetails) {
                totalPf = totalPf+payDetails.getPFAmount();
                totalEpf = totalEpf+payDetails.getEPFAmount();
                totalFpf = totalFpf+payDetails.getFPFAmount();
                totalVpf = totalVpf+payDetails.getVPFAmount();
            }
            ((ChatBotActivity) context).addAssistantText("Total monthly contribution(PF): "+totalPf+
                    "\nTotal EPF contribution: "+totalEpf+"\nTotal FPF contribution: "+totalFpf+
                    "\nTotal VPF contribution: "+totalVpf+"\n");
        }
        else {
            // Only PayDetails.UAN produces a reply here; other actions and any error stay silent.
            new ProfileService(context).getMyProfile(new RequestListener<ApiProfile>() {
                @Override
                public void onSuccess(String results, ApiProfile bean) {
                    StatutoryDetails statutoryDetails = bean.getStatutoryInfo();
                    if (queryResult.getAction().equalsIgnoreCase("PayDetails.UAN"))
                    {
                        // A UAN equal to the text "UAN Number", ignoring case, is treated as a
                        // placeholder and gets no reply at all.
                        if(statutoryDetails.getUANNumber()!=null && !statutoryDetails.getUANNumber().equalsIgnoreCase("UAN Number")) {
                            if(!StringUtil.isNullOrEmpty(statutoryDetails.getUANNumber())) ((ChatBotActivity) context).addAssistantText(statutoryDetails.getUANNumber());
                            else ((ChatBotActivity) context).addAssistantText("Not available!");
                        }
                    }

                }
                @Override
                public void onError(String error, int resultCode) {
                }
            });
        }
    }
}
