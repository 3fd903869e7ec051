/*
 * Describes one conversion of excess time inside a request block, read from JSON by the keys in
 * @SerializedName. ApiAttendanceMyExcessTime.getBody builds one row from each: a set EventTypeId
 * is looked up for a display name, otherwise Name is used, and IsHourly together with UsedMins or
 * UsedDays decides whether hours, days or the name alone appear.
 */
package crystal.mobile.wallet.timeattendance.beans.excesstime;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class ApiBlockConversion {

    public static final String $TYPE = "Conversion";
    @SerializedName("Id")
    private UUID Id;
    @SerializedName("Name")
    private String Name;
    @SerializedName("UsedMins")
    private int UsedMins;
    @SerializedName("UsedDays")
    private int UsedDays;
    @SerializedName("ConvertTo")
    private int ConvertTo;
    @SerializedName("EventTypeId")
    private UUID EventTypeId;
    /**
     * UsedMins and UsedDays are ints, so a missing value reads as 0, and getBody treats 0 as
     * nothing to show.
     */
    @SerializedName("IsHourly")
    private boolean IsHourly;

    public UUID getId() {
        return Id;
    }

    public void setId(UUID Id) {
        this.Id = Id;
    }

    public int getUsedMins() {
        return UsedMins;
    }

    public void setUsedMins(int UsedMins) {
        this.UsedMins = UsedMins;
    }

    public int getUsedDays() {
        return UsedDays;
    }

    public void setUsedDays(int UsedDays) {
        this.UsedDays = UsedDays;
    }

    public int getConvertTo() {
        return ConvertTo;
    }

    public void setConvertTo(int ConvertTo) {
        this.ConvertTo = ConvertTo;
    }

    public UUID getEventTypeId() {
        return EventTypeId;
    }

    public void setEventTypeId(UUID EventTypeId) {
        this.EventTypeId = EventTypeId;
    }

    public boolean isHourly() {
        return IsHourly;
    }

    public void setHourly(boolean IsHourly) {
        this.IsHourly = IsHourly;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }
}
