/*
 * Gson-mapped error for one event rule: the rule's id and name plus a nested ApiResult that Gson
 * fills from the Result object, all exposed through getters only.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

public class ApiRuleErrors {

    public static final String $TYPE = "EventRuleError";

    @SerializedName("EventRuleId")
    private String EventRuleId;

    public String getEventRuleId() {
        return EventRuleId;
    }

    @SerializedName("Name")
    private String Name;

    public String getName() {
        return Name;
    }

    @SerializedName("Result")
    private ApiResult Result;

    public ApiResult getResult() {
        return Result;
    }
}
