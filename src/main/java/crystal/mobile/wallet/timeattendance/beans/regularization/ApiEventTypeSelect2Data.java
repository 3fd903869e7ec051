/*
 * Carries one event type option as read by Gson, with plain getters and setters and no table
 * mapping. The id and text fields use lowercase JSON keys, while every other field uses a
 * capitalized key matching its field name. Most fields are boolean flags; the rest are string ids
 * and names for the event category and holiday type.
 */
package crystal.mobile.wallet.timeattendance.beans.regularization;

import com.google.gson.annotations.SerializedName;

public class ApiEventTypeSelect2Data {
    public static final String $TYPE = "EventType";

    /**
     * These two keys are lowercase, unlike the rest; renaming a field is harmless only while its
     * SerializedName still matches the payload key.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("text")
    private String text;

    /**
     * Every boolean here stays false when its key is missing from the JSON, so an absent flag
     * reads the same as an explicit false.
     */
    @SerializedName("CanAdd")
    private boolean CanAdd;

    @SerializedName("CanCancel")
    private boolean CanCancel;

    @SerializedName("CanDelete")
    private boolean CanDelete;

    /**
     * The accessors drop the "Is" prefix: isHourly and setHourly read and write IsHourly, and
     * isDateWise and setDateWise do the same for IsDateWise.
     */
    @SerializedName("IsHourly")
    private boolean IsHourly;

    @SerializedName("IsDateWise")
    private boolean IsDateWise;

    @SerializedName("AllowFromPunchTime")
    private boolean AllowFromPunchTime;

    /**
     * The getter keeps the full field name after "is", giving isHasBalance.
     */
    @SerializedName("HasBalance")
    private boolean HasBalance;

    @SerializedName("AllowHolidaySelection")
    private boolean AllowHolidaySelection;

    @SerializedName("AllowWeekOffSelection")
    private boolean AllowWeekOffSelection;

    /**
     * Category and holiday type each arrive as an id string plus a separate name string, and
     * nothing in this class keeps each pair consistent.
     */
    @SerializedName("EventCategoryId")
    private String EventCategoryId;

    @SerializedName("HolidayTypeId")
    private String HolidayTypeId;

    @SerializedName("AllowHalfDay")
    private boolean AllowHalfDay;

    @SerializedName("EventCategory")
    private String EventCategory;

    @SerializedName("HolidayType")
    private String HolidayType;

    @SerializedName("HolidayAllowAnyDate")
    private boolean HolidayAllowAnyDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isCanAdd() {
        return CanAdd;
    }

    public void setCanAdd(boolean canAdd) {
        CanAdd = canAdd;
    }

    public boolean isCanCancel() {
        return CanCancel;
    }

    public void setCanCancel(boolean canCancel) {
        CanCancel = canCancel;
    }

    public boolean isCanDelete() {
        return CanDelete;
    }

    public void setCanDelete(boolean canDelete) {
        CanDelete = canDelete;
    }

    public boolean isHourly() {
        return IsHourly;
    }

    public void setHourly(boolean hourly) {
        IsHourly = hourly;
    }

    public boolean isDateWise() {
        return IsDateWise;
    }

    public void setDateWise(boolean dateWise) {
        IsDateWise = dateWise;
    }

    public boolean isAllowFromPunchTime() {
        return AllowFromPunchTime;
    }

    public void setAllowFromPunchTime(boolean allowFromPunchTime) {
        AllowFromPunchTime = allowFromPunchTime;
    }

    public boolean isHasBalance() {
        return HasBalance;
    }

    public void setHasBalance(boolean hasBalance) {
        HasBalance = hasBalance;
    }

    public boolean isAllowHolidaySelection() {
        return AllowHolidaySelection;
    }

    public void setAllowHolidaySelection(boolean allowHolidaySelection) {
        AllowHolidaySelection = allowHolidaySelection;
    }

    public boolean isAllowWeekOffSelection() {
        return AllowWeekOffSelection;
    }

    public void setAllowWeekOffSelection(boolean allowWeekOffSelection) {
        AllowWeekOffSelection = allowWeekOffSelection;
    }

    public String getEventCategoryId() {
        return EventCategoryId;
    }

    public void setEventCategoryId(String eventCategoryId) {
        EventCategoryId = eventCategoryId;
    }

    public String getHolidayTypeId() {
        return HolidayTypeId;
    }

    public void setHolidayTypeId(String holidayTypeId) {
        HolidayTypeId = holidayTypeId;
    }

    public boolean isAllowHalfDay() {
        return AllowHalfDay;
    }

    public void setAllowHalfDay(boolean allowHalfDay) {
        AllowHalfDay = allowHalfDay;
    }

    public String getEventCategory() {
        return EventCategory;
    }

    public void setEventCategory(String eventCategory) {
        EventCategory = eventCategory;
    }

    public String getHolidayType() {
        return HolidayType;
    }

    public void setHolidayType(String holidayType) {
        HolidayType = holidayType;
    }

    public boolean isHolidayAllowAnyDate() {
        return HolidayAllowAnyDate;
    }

    public void setHolidayAllowAnyDate(boolean holidayAllowAnyDate) {
        HolidayAllowAnyDate = holidayAllowAnyDate;
    }
}
