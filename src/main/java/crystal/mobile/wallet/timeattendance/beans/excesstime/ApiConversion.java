/*
 * Describes one conversion option within a block, mapped from JSON by its @SerializedName keys:
 * the type and event type it refers to, the minutes available and used, the days used, a balance,
 * a sort position and a list of available excess-time items. The class only stores these values
 * and has no logic of its own.
 */
package crystal.mobile.wallet.timeattendance.beans.excesstime;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

public class ApiConversion {

    public static final String $TYPE = "ExcessTimeConversionItem";

    /**
     * TypeId and EventTypeId are kept as strings here, unlike the UUID EventTypeId in
     * ApiBlockConversion.
     */
    @SerializedName("TypeId")
    private String TypeId;
    @SerializedName("EventTypeId")
    private String EventTypeId;
    @SerializedName("AvailableMins")
    private int AvailableMins;
    @SerializedName("UsedMins")
    private int UsedMins;
    /**
     * UsedDays and BalaceHours are boxed Doubles, so they are null when the JSON key is missing,
     * and unboxing them into a double then throws NullPointerException; the int fields fall back
     * to 0 instead.
     */
    @SerializedName("UsedDays")
    private Double UsedDays;
    /**
     * The JSON key is spelled BalaceHours, so this string must stay as it is to match the payload
     * even if the Java field is renamed.
     */
    @SerializedName("BalaceHours")
    private Double BalaceHours;
    @SerializedName("IsHourly")
    private boolean IsHourly;
    @SerializedName("Sort")
    private int Sort;
    @SerializedName("ExcessTimeBlockConversionId")
    private UUID ExcessTimeBlockConversionId;
    /**
     * Changed is a plain flag carried to and from JSON; nothing in this class sets it.
     */
    @SerializedName("Changed")
    private boolean Changed;
    @SerializedName("OverTimeId")
    private String OverTimeId;
    /**
     * A missing AvailableExcessTimes key leaves this list null rather than empty.
     */
    @SerializedName("AvailableExcessTimes")
    private List<ApiAvailableExcessTimes> AvailableExcessTimes;

    public int getAvailableMins() {
        return AvailableMins;
    }

    public void setAvailableMins(int AvailableMins) {
        this.AvailableMins = AvailableMins;
    }

    public int getUsedMins() {
        return UsedMins;
    }

    public void setUsedMins(int UsedMins) {
        this.UsedMins = UsedMins;
    }

    public Double getUsedDays() {
        return UsedDays;
    }

    public void setUsedDays(Double UsedDays) {
        this.UsedDays = UsedDays;
    }

    public Double getBalaceHours() {
        return BalaceHours;
    }

    public void setBalaceHours(Double BalaceHours) {
        this.BalaceHours = BalaceHours;
    }

    public String getEventTypeId() {
        return EventTypeId;
    }

    public void setEventTypeId(String EventTypeId) {
        this.EventTypeId = EventTypeId;
    }

    public String getTypeId() {
        return TypeId;
    }

    public void setTypeId(String TypeId) {
        this.TypeId = TypeId;
    }

    public boolean isHourly() {
        return IsHourly;
    }

    public void setHourly(boolean IsHourly) {
        this.IsHourly = IsHourly;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int Sort) {
        this.Sort = Sort;
    }

    public UUID getExcessTimeBlockConversionId() {
        return ExcessTimeBlockConversionId;
    }

    public void setExcessTimeBlockConversionId(UUID excessTimeBlockConversionId) {
        this.ExcessTimeBlockConversionId = excessTimeBlockConversionId;
    }

    public boolean isChanged() {
        return Changed;
    }

    public void setChanged(boolean changed) {
        this.Changed = changed;
    }

    public List<ApiAvailableExcessTimes> getAvailableExcessTimes() {
        return AvailableExcessTimes;
    }

    public void setAvailableExcessTimes(List<ApiAvailableExcessTimes> availableExcessTimes) {
        AvailableExcessTimes = availableExcessTimes;
    }

    public String getOverTimeId() {
        return OverTimeId;
    }

    public void setOverTimeId(String OverTimeId) {
        this.OverTimeId = OverTimeId;
    }
}
