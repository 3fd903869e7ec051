/*
 * Describes one calendar event item setting that is both read from JSON by Gson and mapped to a
 * row of the AttendanceCalendarSettings table in WalletDatabase, as the Table and FieldName
 * annotations declare. The Sync annotation names SyncMyCalendarSetting on
 * AttendanceDataWebService, with SyncHelper, as its sync source, and the Module annotation sets
 * defaultSync to false. Each field has a plain getter and setter, so one object serves both
 * mappings.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.FieldVersion;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.timeattendance.web.AttendanceDataWebService;

@crystal.mobile.wallet.core.sync.annotation.Module(moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e",
        defaultSync = false)
@Table(name = "AttendanceCalendarSettings", dataSet = WalletDatabase.class,
        autoIncrementID = true, version = 36)
@Sync(syncID = "AttendanceCalendarSettings",
    methodName = "SyncMyCalendarSetting",
    syncHelper = SyncHelper.class,
        isSecure = true, syncEvery = 86400000l,webService = AttendanceDataWebService.class)
public class ApiCalendarSettings {
    public static final String $TYPE = "ApiCalendarEventItem";
    /**
     * Row key for the table, marked IsID with autoIncrementID set on the table; it carries no
     * SerializedName key.
     */
    @IsID
    private int _id;
    /**
     * The JSON key is IsEnable but the column name is IsEnabled, so renaming one side does not
     * rename the other.
     */
    @SerializedName("IsEnable")
    @FieldName("IsEnabled")
    @FieldVersion(version = 36)
    private boolean IsEnable;
    @SerializedName("LongName")
    @FieldName("LongName")
    private String LongName;
    /**
     * Integer rather than int, so getSort returns null when the JSON has no Sort value.
     */
    @SerializedName("Sort")
    @FieldName("Sort")
    private Integer Sort;
    @SerializedName("ShortName")
    @FieldName("ShortName")
    private String ShortName;
    @SerializedName("CalendarEventItemId")
    @FieldName("CalendarEventItemId")
    private String CalendarEventItemId;
    @SerializedName("AssociateId")
    @FieldName("AssociateId")
    @FieldVersion(version = 37)
    private int AssociateId;

    public String getCalendarEventItemId() {
        return CalendarEventItemId;
    }

    public void setCalendarEventItemId(String calendarEventItemId) {
        CalendarEventItemId = calendarEventItemId;
    }

    public String getShortName() {
        return ShortName;
    }

    public void setShortName(String shortName) {
        ShortName = shortName;
    }

    public Integer getSort() {
        return Sort;
    }

    public void setSort(Integer sort) {
        Sort = sort;
    }

    public String getLongName() {
        return LongName;
    }

    public void setLongName(String longName) {
        LongName = longName;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public boolean isEnable() {
        return IsEnable;
    }

    public void setEnable(boolean enable) {
         IsEnable = enable;
    }

    public int getAssociateId() {
        return AssociateId;
    }

    public void setAssociateId(int associateId) {
        AssociateId = associateId;
    }
}
