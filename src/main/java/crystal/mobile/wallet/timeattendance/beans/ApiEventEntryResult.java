/*
 * Holds the reply to an event entry request: a Success flag, any rule errors and an error text,
 * all read-only once Gson fills them; absent RuleErrors leave getRuleErrors returning null.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiEventEntryResult {
    public static final String $TYPE = "EventEntryResult" ;
    @SerializedName("Success")
    private boolean Success;
    @SerializedName("RuleErrors")
    private List<ApiRuleErrors> ruleErrors;
    @SerializedName("error")
    private String error;

    public boolean isSuccess() {
        return Success;
    }

    public List<ApiRuleErrors> getRuleErrors() {
        return ruleErrors;
    }

    public String getError() {
        return error;
    }
}
