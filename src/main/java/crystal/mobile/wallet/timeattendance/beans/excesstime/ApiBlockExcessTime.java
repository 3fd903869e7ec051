/*
 * Holds one excess-time entry of a request block, mapped from JSON by its @SerializedName keys.
 * getBody shows each entry as the entry date followed by RequestHours formatted by
 * DateTimeHelper.formatHoursAndMinutes, with DayType in a second text view.
 */
package crystal.mobile.wallet.timeattendance.beans.excesstime;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

public class ApiBlockExcessTime {

    public static final String $TYPE = "ExcessTime";

    /**
     * Typed as UUID here, while ApiExcessTime keeps the same key as a String.
     */
    @SerializedName("ExcessTimeId")
    private UUID ExcessTimeId;
    @SerializedName("EntryDate")
    private Date EntryDate;
    @SerializedName("RequestHours")
    private int RequestHours;
    @SerializedName("DayType")
    private String DayType;

    public UUID getExcessTimeId() {
        return ExcessTimeId;
    }

    public void setExcessTimeId(UUID ExcessTimeId) {
        this.ExcessTimeId = ExcessTimeId;
    }

    public Date getEntryDate() {
        return EntryDate;
    }

    public void setEntryDate(Date date) {
        this.EntryDate = date;
    }

    public int getRequestHours() {
        return RequestHours;
    }

    public void setRequestHours(int requestHours) {
        this.RequestHours = requestHours;
    }

    public String getDayType() {
        return DayType;
    }

    public void setDayType(String dayType) {
        this.DayType = dayType;
    }
}
