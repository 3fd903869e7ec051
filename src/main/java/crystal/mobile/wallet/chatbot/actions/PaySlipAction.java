/*
 * Delivers one month's pay slip PDF into the chat. The first field of the first struct parameter
 * is parsed as a date and turned into a month name and a year, which name a cached file under
 * PaySlip in the app's file root. A cached file is shown at once. Otherwise EIPApiDataService
 * downloads the slip, the result is copied to the cache path, and the query's first spoken
 * response is posted before the file.
 */
package crystal.mobile.wallet.chatbot.actions;

import android.content.Context;

import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.protobuf.Value;

import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.ChatBotContext;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.FileTypeHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.eip.beans.pay.ApiPayDetails;
import crystal.mobile.wallet.eip.services.EIPApiDataService;

import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;

public class PaySlipAction extends ChatBotContext {
    private Context context;

    public PaySlipAction(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void executeAction(String action, QueryResult queryResult) {
        Map<String, Value> fieldMap = queryResult.getParameters().getFieldsMap();
        if(fieldMap !=null && !fieldMap.isEmpty()) {
            Map<String, Value> map = fieldMap.entrySet().iterator().next().getValue().getStructValue().getFieldsMap();
            Value value = map.entrySet().iterator().next().getValue();
            Date dateFormatted = null;
            try {
                dateFormatted = DateTimeHelper.ISO_FORMAT1.parse(value.getStringValue());
            } catch (ParseException e) {
                e.printStackTrace();
                // If the date cannot be parsed, nothing is shown and no download starts.
                return;
            }
            String month = DateTimeHelper.MMMM.format(dateFormatted);
            String year = DateTimeHelper.YYYY.format(dateFormatted);
            // The name joins the full month name and the year with no separator, so each month and
            // year maps to exactly one cache file.
            File file = FileTypeHelper.getFileInRoot(context, "PaySlip/PaySlip-" + month + year + ".pdf");
            if (file.exists()) {
                ((ChatBotActivity) context).mAdapter.addFileMsg(file);
            } else {
                ApiPayDetails payDetails = new ApiPayDetails();
                payDetails.setYear(Integer.valueOf(year));
                payDetails.setMonth(month);
                new EIPApiDataService(context).DownloadPaySlip(payDetails, new RequestListener<File>() {
                    @Override
                    public void onSuccess(String responseMessage, File file1) {
                        // The download is copied to the cache path so that the next request for
                        // the same month passes the exists check above. The message then attaches
                        // the downloaded file itself, not the copy.
                        Util.copyFile(file1, file);
                        ((ChatBotActivity) context).addAssistantText(queryResult.getFulfillmentMessagesList().get(0).getSimpleResponses().getSimpleResponses(0).getTextToSpeech());
                        if (file.exists()) {
                            ((ChatBotActivity) context).mAdapter.addFileMsg(file1);
                        }
                    }
                    @Override
                    public void onError(String errorMessage, int resultCode) {
                        // Only this unreachable-server error text becomes a no-payslip reply; any
                        // other error is silent.
                        if(errorMessage.equalsIgnoreCase("Url is not valid or the server is not reachable")) ((ChatBotActivity) context).addAssistantText("No payslip available for the provided month.");
                    }
                });
            }
        }
    }
}
