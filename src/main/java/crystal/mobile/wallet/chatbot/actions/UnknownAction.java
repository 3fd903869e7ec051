/*
 * Handles intents no other action claims by recording the user's query text in the Firebase
 * Realtime Database and always answering with a fixed Unknown request! line. The associate code
 * stored with each record comes from the user's profile and is cached in a field once the profile
 * callback sets it.
 */
package crystal.mobile.wallet.chatbot.actions;

import android.content.Context;

import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.ChatBotContext;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.CompanyDetails;
import crystal.mobile.wallet.olms.services.ProfileService;
import crystal.mobile.wallet.service.CoreAppLoginService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class UnknownAction extends ChatBotContext {
    private DatabaseReference databaseReference;
    /**
     * Stays null until the profile request succeeds; while it is null, each call issues the
     * request again.
     */
    private String associateCode = null;

    public UnknownAction(Context context) {
        super(context);
    }

    @Override
    public void executeAction(String actionName, QueryResult queryResult) {
        databaseReference = FirebaseDatabase.getInstance().getReference();

        ProfileService profileService = new ProfileService(this);
        if (associateCode == null) {
            profileService.getMyProfile(new RequestListener<ApiProfile>() {
                @Override
                public void onSuccess(String msg, ApiProfile myProfile) {
                    CompanyDetails companyDetails = myProfile.getCompanyInfo();
                    associateCode = companyDetails.getAssociateCode();
                }

                @Override
                public void onError(String msg, int errorCode) {
                }
            });
        }

        if (databaseReference != null) {

            // A null or empty query text is not recorded, but the fixed reply is still posted
            // below.
            if (!StringUtil.isNullOrEmpty(queryResult.getQueryText())) {
                // The pattern gives a four-digit year, slash-separated month and day, and 24-hour
                // time, in the device's default time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                String dateString = format.format(new Date());

                // Each record holds the service base URL, the associate code as it stands when
                // this line runs, the local timestamp and the raw query text.
                Message message = new Message(CoreAppLoginService.getSingleton().getBaseURL(), associateCode, dateString, queryResult.getQueryText());
                // The key is a random UUID with its four hyphens removed, leaving 32 hex
                // characters, written as a direct child of the database root.
                databaseReference.child(UUID.randomUUID().toString().replaceAll("-", "")).setValue(message);
            }
        }

        ((ChatBotActivity) getBaseContext()).addAssistantText("Unknown request!");
    }

    /**
     * Record written by setValue, which reads its values through the public getters.
     */
    public class Message {
        private String mUrl;
        private String mAssociateCode;
        private String mMsg;
        private String mTime;

        public Message(String mUrl, String mAssociateCode, String mTime, String mMsg) {
            this.mUrl = mUrl;
            this.mAssociateCode = mAssociateCode;
            this.mMsg = mMsg;
            this.mTime = mTime;
        }

        public String getmAssociateCode() {
            return mAssociateCode;
        }

        public void setmAssociateCode(String mAssociateCode) {
            this.mAssociateCode = mAssociateCode;
        }

        public String getmTime() {
            return mTime;
        }

        public void setmTime(String mTime) {
            this.mTime = mTime;
        }

        public String getmMsg() {
            return mMsg;
        }

        public void setmMsg(String mMsg) {
            this.mMsg = mMsg;
        }

        public String getmUrl() {
            return mUrl;
        }

        public void setmUrl(String mUrl) {
            this.mUrl = mUrl;
        }
    }
}
