package crystal.mobile.wallet.core.beans;

import com.google.gson.annotations.SerializedName;

/**
 * The server rejected the credentials; Error says why.
 */
public class FailedLoginModel {

    public static final String $TYPE = "FailedLoginModel";

    @SerializedName("Error")
    private String Error;

    public String getError() {
        return Error;
    }
}
