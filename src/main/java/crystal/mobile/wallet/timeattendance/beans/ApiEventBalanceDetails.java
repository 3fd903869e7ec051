/*
 * Pairs an event type id with its list of ApiEventBalanceInfo balance records as Gson reads them;
 * getEventBalance hands back the stored list itself, or null when EventBalance is absent.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiEventBalanceDetails {
    public static final String $TYPE = "ApiEventBalanceDetails";
    @SerializedName("EventTypeId")
    String EventTypeId;

    public String getEventTypeId() {
        return EventTypeId;
    }

    public List<ApiEventBalanceInfo> getEventBalance() {
        return EventBalance;
    }

    @SerializedName("EventBalance")
    List<ApiEventBalanceInfo> EventBalance;
}
