package crystal.mobile.wallet.chatbot.util;

import android.os.AsyncTask;

import com.google.cloud.dialogflow.v2beta1.DetectIntentResponse;
import com.google.cloud.dialogflow.v2beta1.QueryInput;
import com.google.cloud.dialogflow.v2beta1.SessionName;
import com.google.cloud.dialogflow.v2beta1.SessionsClient;

import crystal.mobile.wallet.chatbot.ICallback;
import crystal.mobile.wallet.core.log.CrystalLog;

/**
 * Sends one query to Dialogflow off the UI thread and hands the response to the callback on the UI
 * thread. The response is null when the client or session is missing (creating them failed)
 * or the call fails.
 */
public class RequestTask extends AsyncTask<Void, Void, DetectIntentResponse> {
    private static final String TAG = RequestTask.class.getSimpleName();

    private SessionName session;
    private SessionsClient sessionsClient;
    private QueryInput queryInput;
    private ICallback callback;

    public RequestTask(SessionName session, SessionsClient sessionsClient, QueryInput queryInput, ICallback callback) {
        this.session = session;
        this.sessionsClient = sessionsClient;
        this.queryInput = queryInput;
        this.callback = callback;
    }

    @Override
    protected DetectIntentResponse doInBackground(Void... voids) {
        if (sessionsClient == null || session == null) {
            return null;
        }
        try {
            return sessionsClient.detectIntent(session, queryInput);
        } catch (Exception e) {
            CrystalLog.e(TAG, "Detect intent failed", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(DetectIntentResponse response) {
        callback.dialogFlowResponse(response);
    }
}
