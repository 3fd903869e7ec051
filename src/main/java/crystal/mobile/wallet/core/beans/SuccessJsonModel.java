package crystal.mobile.wallet.core.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Server reply for a call that succeeded; Message is shown or passed on to the listener.
 */
public class SuccessJsonModel {

    public static final String $TYPE = "SuccessJsonModel";

    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }
}
