/*
 * Holds one excess-time entry of a request, mapped from JSON by its @SerializedName keys: the
 * entry date, the excess minutes recorded, the minutes requested, a sort position, the day type
 * and the request remarks. It only stores values; ApiBlocks holds a list of these under the
 * ExcessTime key.
 */
package crystal.mobile.wallet.timeattendance.beans.excesstime;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ApiExcessTime {

    public static final String $TYPE = "ExcessTimeRequestItem";

    @SerializedName("ExcessTimeId")
    private String ExcessTimeId;
    @SerializedName("EntryDate")
    private Date EntryDate;
    /**
     * ExcessTimeMins and ExcessTimeRequestMins are separate ints; nothing here keeps the requested
     * value within the recorded one, and both default to 0 when missing.
     */
    @SerializedName("ExcessTimeMins")
    private int ExcessTimeMins;
    @SerializedName("ExcessTimeRequestMins")
    private int ExcessTimeRequestMins;
    /**
     * Sort is carried as given; this class does not order anything by it.
     */
    @SerializedName("Sort")
    private int Sort;
    @SerializedName("DayType")
    private String DayType;
    @SerializedName("RequestRemarks")
    private String RequestRemarks;

    public String getExcessTimeId() {
        return ExcessTimeId;
    }

    public void setExcessTimeId(String excessTimeId) {
        this.ExcessTimeId = excessTimeId;
    }

    public Date getEntryDate() {
        return EntryDate;
    }

    public void setEntryDate(Date date) {
        this.EntryDate = date;
    }

    public int getExcessTimeMins() {
        return ExcessTimeMins;
    }

    public void setExcessTimeMins(int excessTimeMins) {
        this.ExcessTimeMins = excessTimeMins;
    }

    public int getExcessTimeRequestMins() {
        return ExcessTimeRequestMins;
    }

    public void setExcessTimeRequestMins(int excessTimeRequestMins) {
        this.ExcessTimeRequestMins = excessTimeRequestMins;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    public String getDayType() {
        return DayType;
    }

    public void setDayType(String dayType) {
        this.DayType = dayType;
    }

    public String getRequestRemarks() {
        return RequestRemarks;
    }

    public void setRequestRemarks(String requestRemarks) {
        RequestRemarks = requestRemarks;
    }
}
