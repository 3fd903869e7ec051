/*
 * Gson-mapped result of an event rule, carrying only the text read from the key Message.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

public class ApiResult {

    public static final String $TYPE = "EventRuleResult";

    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }
}
