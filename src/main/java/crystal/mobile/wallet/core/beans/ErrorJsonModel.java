package crystal.mobile.wallet.core.beans;

import com.google.gson.annotations.SerializedName;

/**
 * A business error sent with status 200. Message is shown to the user.
 */
public class ErrorJsonModel {

    public static final String $TYPE = "ErrorJsonModel";

    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }
}
