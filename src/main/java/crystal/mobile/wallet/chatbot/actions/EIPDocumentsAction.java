/*
 * Handles the "EIP.Documents" action. It loads the user's profile, downloads every listed
 * document, and posts them together as one file message in the chat. The profile request and each
 * download are asynchronous, and the downloads are started together in one loop. fileList collects
 * the results, and the message is posted when its size reaches the number of documents. A profile
 * with no documents gets a fixed reply, and errors post the service's message text.
 */
package crystal.mobile.wallet.chatbot.actions;

import android.content.Context;

import com.google.cloud.dialogflow.v2beta1.QueryResult;

import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.ChatBotContext;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.Document;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.olms.services.ProfileService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EIPDocumentsAction extends ChatBotContext {

    private EIPApiDataService service;
    /**
     * Created once per instance and never cleared, so files from an earlier call count toward the
     * size check below.
     */
    private List<File> fileList;
    private Context context;

    public EIPDocumentsAction(Context context) {
        super(context);
        fileList = new ArrayList<>();
        this.context=context;
    }

    @Override
    public void executeAction(String action, QueryResult queryResult) {
        service = new EIPApiDataService(context);

        // A null result does nothing, and no reply is posted.
        if (queryResult != null) {
            if (queryResult.getAction().equalsIgnoreCase("EIP.Documents")) {
                ProfileService profileService = new ProfileService(context);
                profileService.getMyProfile(new RequestListener<ApiProfile>() {
                    @Override
                    public void onSuccess(String tag, final ApiProfile model) {
                        List<Document> documentsList = model.getDocuments().getDocumentsList();
                        if (documentsList.size() != 0) {
                            for (Document d : documentsList) {
                                // Each document is downloaded under the profile's associate code.
                                // Files are added in the order the downloads finish, which may
                                // differ from the list order.
                                service.DownloadDocument(model.getCompanyInfo().getAssociateCode(), d.getDocumentFile(), new RequestListener<File>() {
                                    @Override
                                    public void onSuccess(String tag, File model) {
                                        fileList.add(model);
                                        // Shown once every document has arrived.
                                        if (fileList.size() == documentsList.size())
                                            ((ChatBotActivity) context).mAdapter.addFileMsg(fileList);
                                    }

                                    // A failed download posts its error text and adds nothing to
                                    // fileList. For that request the size check then never
                                    // matches, so no file message is posted.
                                    @Override
                                    public void onError(String errorMsg, int errorCode) {
                                        ((ChatBotActivity) context).addAssistantText(errorMsg);
                                    }
                                });
                            }
                        } else {
                            ((ChatBotActivity) context).addAssistantText("No documents have been found.");
                        }
                    }

                    // A failed profile request posts the error text, and no downloads are started.
                    @Override
                    public void onError(String errorMsg, int errorCode) {
                        ((ChatBotActivity) context).addAssistantText(errorMsg);
                    }
                });
            }
        }
    }
}
