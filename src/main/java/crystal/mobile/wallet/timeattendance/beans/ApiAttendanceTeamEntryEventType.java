/*
 * Represents one event type offered for team attendance entry, filled by Gson from JSON through
 * the SerializedName keys and read through the IEventType interface. Identifiers are kept as UUID
 * and handed out as strings, while the hourly, date-wise, balance and add, cancel and delete flags
 * pass through as stored. text, FormId, CanDelete and CanCancel have no setter in the class, so
 * only deserialization or reflection fills them.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * Polymorphic Type for Attendance Team
 *
 */
public class ApiAttendanceTeamEntryEventType implements IEventType {
    public static final String $TYPE = "EventType";
    /**
     * The JSON key here is lower-case id, unlike the capitalised keys of the other fields, and
     * Gson matches keys by exact case.
     */
    @SerializedName("id")
    private UUID Id;
    @SerializedName("text")
    private String text;
    @SerializedName("IsHourly")
    private boolean IsHourly;
    @SerializedName("IsDateWise")
    private boolean IsDatewise;
    @SerializedName("HasBalance")
    private boolean Hasbalance;
    @SerializedName("FormId")
    private UUID FormId;
    @SerializedName("CanDelete")
    private boolean CanDelete;
    @SerializedName("CanCancel")
    private boolean CanCancel;
    @SerializedName("CanAdd")
    private boolean CanAdd;
    @SerializedName("EventCategoryId")
    private UUID EventCategoryId;
    @SerializedName("EventCategory")
    private String EventCategory;

    public void setId(UUID id) {
        Id = id;
    }

    public void setCanAdd(boolean canAdd) {
        CanAdd = canAdd;
    }

    public void setHourly(boolean hourly) {
        IsHourly = hourly;
    }

    public void setDatewise(boolean datewise) {
        IsDatewise = datewise;
    }

    public void setHasbalance(boolean hasbalance) {
        Hasbalance = hasbalance;
    }

    public void setEventCategory(String eventCategory) {
        EventCategory = eventCategory;
    }

    public void setEventCategoryId(UUID eventCategoryId) {
        EventCategoryId = eventCategoryId;
    }

    /**
     * Calls toString on the stored UUID, so Id must be set, by JSON or setId, before this runs;
     * the same holds for EventCategoryId and FormId in the getters below.
     */
    @Override
    public String getEventTypeId() {
        return Id.toString();
    }
    @Override
    public String getCategoryId() {
        return EventCategoryId.toString();
    }

    /**
     * Short name and full name both return EventCategory, as no separate short category name is
     * stored.
     */
    @Override
    public String getCategoryShortName() {
        return EventCategory;
    }

    @Override
    public String getCategoryName() {
        return EventCategory;
    }

    @Override
    public boolean getHasbalance() {
        return Hasbalance;
    }

    @Override
    public boolean getIsHourly() {
        return IsHourly;
    }

    @Override
    public boolean getIsDatewise() {
        return IsDatewise;
    }

    @Override
    public String getFormId() {
        return FormId.toString();
    }

    @Override
    public boolean getAllowAdd() {
        return CanAdd;
    }

    @Override
    public boolean getAllowCancel() {
        return CanCancel;
    }

    @Override
    public boolean getAllowDelete() {
        return CanDelete;
    }

    @Override
    public String getEventName() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public String getShortName() {
        return "";
    }
}
