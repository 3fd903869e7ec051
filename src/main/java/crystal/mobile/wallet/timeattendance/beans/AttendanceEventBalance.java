/*
 * Read-only model of an event-balance response that Gson fills from JSON: a HasBalance flag, a
 * shift start and end, week-off and holiday display flags, one total, and a list of
 * ApiEventBalanceInfo entries. No setters exist, so values come only from deserialization or from
 * code in the same package.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.IsID;

import java.util.Date;
import java.util.List;

public class AttendanceEventBalance {

    public static final String $TYPE = "EventOpeningBalance";

    @SerializedName("HasBalance")
    boolean HasBalance;

    @SerializedName("ShiftStart")
    Date ShiftStart;

    @SerializedName("ShiftEnd")
    Date ShiftEnd;

    @SerializedName("ShowIncludingWeekOff")
    boolean ShowIncludingWeekOff;

    @SerializedName("ShowIncludingHoliday")
    boolean ShowIncludingHoliday;

    @IsID
    private int _id;

    @SerializedName("BalanceTotal")
    ApiEventBalanceInfo BalanceTotal;

    /**
     * The list is null when the JSON lacks "Balances". getBalances hands back this same list, so
     * changes a caller makes to it show up in this object.
     */
    @SerializedName("Balances")
    List<ApiEventBalanceInfo> Balances;

    public List<ApiEventBalanceInfo> getBalances() {
        return Balances;
    }

    public ApiEventBalanceInfo getBalanceTotal() {
        return BalanceTotal;
    }

    public int get_id() {
        return _id;
    }

    public Date getShiftStart() {
        return ShiftStart;
    }

    public Date getShiftEnd() {
        return ShiftEnd;
    }

    public boolean isHasBalance() {
        return HasBalance;
    }

    public boolean isShowIncludingWeekOff() {
        return ShowIncludingWeekOff;
    }

    public boolean isShowIncludingHoliday() {
        return ShowIncludingHoliday;
    }
}
