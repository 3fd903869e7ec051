/*
 * Receives a Dialogflow detect-intent response through dialogFlowResponse.
 */
package crystal.mobile.wallet.chatbot;

import com.google.cloud.dialogflow.v2beta1.DetectIntentResponse;

public interface ICallback {
    void dialogFlowResponse(DetectIntentResponse response);
}
