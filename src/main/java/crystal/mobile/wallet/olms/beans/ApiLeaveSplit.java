/*
 * Read-only, Gson-mapped entry for one date in a leave's breakdown, built by ApiLeave.getSplits
 * from its Splits JSON string. Each entry carries the date, the day-type code, that type's display
 * name and a day count.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ApiLeaveSplit {

    public static final String $TYPE = "Splits";

    @SerializedName("LeaveDate")
    private Date LeaveDate;
    @SerializedName("DayType")
    private String DayType;
    @SerializedName("DayTypeName")
    private String DayTypeName;
    @SerializedName("Days")
    private Double Days;

    public Date getLeaveDate() {
        return LeaveDate;
    }

    public String getDayType() {
        return DayType;
    }

    public String getDayTypeName() {
        return DayTypeName;
    }

    public Double getDays() {
        return Days;
    }
}
