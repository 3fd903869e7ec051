/*
 * Holds one attendance event type, received from AttendanceEventWebService's
 * SyncAttendanceEventTypes call and stored in the AttendanceEventType table of WalletDatabase.
 * Gson fills the fields through @SerializedName and the table layer maps them through @FieldName.
 * For every field except _id, the JSON key, the column and the field share one name. Because its
 * @Module has defaultSync false, SyncUtil.getSyncTasks schedules it only when the stored module
 * list contains that moduleId.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.sync.SyncUtil;
import crystal.mobile.wallet.timeattendance.web.AttendanceEventWebService;

/**
 * syncEvery uses SyncUtil.SYNC_INTERVAL_IN_MILLIS, 900,000, ten times the 90,000 that
 * ApiAttendanceMyTimeLog sets.
 */
@Table(name = "AttendanceEventType", dataSet = WalletDatabase.class, version = 30, autoIncrementID = true)
@Module(moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e", defaultSync = false)
@Sync(webService = AttendanceEventWebService.class,
        syncHelper = SyncHelper.class,
        methodName = "SyncAttendanceEventTypes",
        syncEvery = SyncUtil.SYNC_INTERVAL_IN_MILLIS,
        syncID = "ApiAttendanceEventType",
        isSecure = true)
public class ApiAttendanceEventType implements IEventType {

    public static final String $TYPE = "ApiAttendanceEventTypeModel";

    @IsID
    private int _id;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    @SerializedName("CategoryId")
    @FieldName("CategoryId")
    private String CategoryId;
    @SerializedName("CategoryName")
    @FieldName("CategoryName")
    private String CategoryName;
    @SerializedName("EventName")
    @FieldName("EventName")
    private String EventName;
    @SerializedName("EventTypeId")
    @FieldName("EventTypeId")
    @IsSubID
    private String EventTypeId;
    @SerializedName("ShortName")
    @FieldName("ShortName")
    private String ShortName;

    public String getCategoryId() {
        return CategoryId;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public String getEventName() {
        return EventName;
    }

    public String getEventTypeId() {
        return EventTypeId;
    }

    public String getShortName() {
        return ShortName;
    }

    public String getDescription() {
        return Description;
    }

    public String getFormId() {
        return FormId;
    }

    public boolean getAllowAdd() {
        return AllowAdd;
    }

    public boolean getAllowDelete() {
        return AllowDelete;
    }

    public boolean getAllowCancel() {
        return AllowCancel;
    }

    public boolean getIsApplicable() {
        return IsApplicable;
    }

    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public boolean getIsHourly() {
        return IsHourly;
    }

    public boolean getIsDatewise() {
        return IsDatewise;
    }

    public boolean getHasbalance() {
        return Hasbalance;
    }

    public boolean getAllowFromPunchTime() {
        return AllowFromPunchTime;
    }

    public String getCategoryShortName() {
        return CategoryShortName;
    }

    /**
     * These fields are declared after the getters that read them, which has no effect on how Java
     * resolves the field names.
     */
    @SerializedName("Description")
    @FieldName("Description")
    private String Description;

    @SerializedName("FormId")
    @FieldName("FormId")
    private String FormId;

    /**
     * Primitive booleans start as false, so a flag missing from the JSON reads as false rather
     * than null.
     */
    @SerializedName("AllowAdd")
    @FieldName("AllowAdd")
    private boolean AllowAdd;

    @SerializedName("AllowDelete")
    @FieldName("AllowDelete")
    private boolean AllowDelete;

    @SerializedName("AllowCancel")
    @FieldName("AllowCancel")
    private boolean AllowCancel;

    @SerializedName("IsApplicable")
    @FieldName("IsApplicable")
    private boolean IsApplicable;

    @SerializedName("IsDeleted")
    @FieldName("IsDeleted")
    private boolean IsDeleted;

    @SerializedName("IsHourly")
    @FieldName("IsHourly")
    private boolean IsHourly;

    @SerializedName("IsDatewise")
    @FieldName("IsDatewise")
    private boolean IsDatewise;

    @SerializedName("Hasbalance")
    @FieldName("Hasbalance")
    private boolean Hasbalance;

    @SerializedName("AllowFromPunchTime")
    @FieldName("AllowFromPunchTime")
    private boolean AllowFromPunchTime;


    @SerializedName("CategoryShortName")
    @FieldName("CategoryShortName")
    private String CategoryShortName;

    /**
     * Shows the event name, and returns null when EventName was never set.
     */
    @Override
    public String toString() {
        return getEventName();
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public void setShortName(String shortName) {
        ShortName = shortName;
    }

    public void setEventName(String eventName) {
        EventName = eventName;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setHasbalance(boolean hasbalance) {
        Hasbalance = hasbalance;
    }

    /**
     * Writes IsHourly, the value getIsHourly returns. The other flags, such as AllowAdd or
     * IsDeleted, have no setter in this class.
     */
    public void setHourly(boolean hourly) {
        IsHourly = hourly;
    }
}
