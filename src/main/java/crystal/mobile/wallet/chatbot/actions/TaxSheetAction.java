/*
 * Delivers a tax sheet PDF for the month named in a Dialogflow date parameter, showing a stored
 * copy when one exists and otherwise downloading it. The month and year text pick a file under a
 * TaxSheet folder via FileTypeHelper. On a miss, EIPApiDataService downloads the sheet, and the
 * listener copies it to that path and posts the reply text and the file to the ChatBotActivity.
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
import crystal.mobile.wallet.core.util.FileTypeHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.eip.beans.pay.ApiPayDetails;
import crystal.mobile.wallet.eip.services.EIPApiDataService;

import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;

public class TaxSheetAction extends ChatBotContext {
    private Context context;

    public TaxSheetAction(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void executeAction(String actionName, QueryResult queryResult) {
        Map<String, Value> params = queryResult.getParameters().getFieldsMap();

        if (params != null && !params.isEmpty()) {
            // Only the first parameter's struct and that struct's first field are read, as a date
            // string.
            Map.Entry<String, Value> entry = params.entrySet().iterator().next();
            Value val = entry.getValue();

            Struct struct = val.getStructValue();
            Map<String, Value> fields = struct.getFieldsMap();

            Map.Entry<String, Value> valueEntry = fields.entrySet().iterator().next();

            val = valueEntry.getValue();

            String dateString = val.getStringValue();

            Date date = null;
            try {
                date = DateTimeHelper.ISO_FORMAT1.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
                // A parse failure ends the call with no reply, so the file lookup never sees a
                // null date.
                return;
            }

            String monthText = DateTimeHelper.MMMM.format(date);
            String yearText = DateTimeHelper.YYYY.format(date);

            // Month and year text are joined with no separator, giving TaxSheet- followed by the
            // month text, the year text and .pdf.
            File file = FileTypeHelper.getFileInRoot(context, "TaxSheet/TaxSheet-" + monthText + yearText + ".pdf");
            if (file.exists()) {
                ((ChatBotActivity) context).mAdapter.addFileMsg(file);
            } else {
                ApiPayDetails apiPayDetails = new ApiPayDetails();
                // Integer.valueOf throws NumberFormatException if the year text is not a plain
                // decimal number.
                apiPayDetails.setYear(Integer.valueOf(yearText));
                apiPayDetails.setMonth(monthText);

                EIPApiDataService eipDataService = new EIPApiDataService(context);
                eipDataService.DownloadTaxSheet(apiPayDetails, new RequestListener<File>() {
                    @Override
                    public void onSuccess(String msg, File downloadedfile) {
                        // Copying to the stored path makes later requests for the same month take
                        // the file.exists() branch above. The reply is the first simple response
                        // of the first fulfillment message. The exists check is made on the copy,
                        // while the file shown is the downloaded one.
                        Util.copyFile(downloadedfile, file);
                        ((ChatBotActivity) context).addAssistantText(queryResult.getFulfillmentMessagesList().get(0).getSimpleResponses().getSimpleResponses(0).getTextToSpeech());
                        if (file.exists()) {
                            ((ChatBotActivity) context).mAdapter.addFileMsg(downloadedfile);
                        }
                    }

                    @Override
                    public void onError(String msg, int errorCode) {
                        // Only this exact message text, ignoring case, yields a reply; other
                        // errors post nothing.
                        if (msg.equalsIgnoreCase("Url is not valid or the server is not reachable")) {
                            ((ChatBotActivity) context).addAssistantText("No TaxSheet available for the provided month.");
                        }
                    }
                });
            }
        }
    }
}
