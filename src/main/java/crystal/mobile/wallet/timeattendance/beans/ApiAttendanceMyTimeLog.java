/*
 * Holds one entry of the punch log fetched through AttendanceTimeLogWebService's SyncMyPunchLog
 * with FromToDateSyncHelper and stored in the AttendanceMyTimeLog table. Every field uses one name
 * for its JSON key and its column, and the server UUID Id is marked @IsSubID beside the local
 * @IsID _id. The static getFromDate and getDefaultFromDate compute a start date: the Monday on or
 * before the first day of a month, two months back by default.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.web.AttendanceTimeLogWebService;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * syncEvery is 90,000, one tenth of the SYNC_INTERVAL_IN_MILLIS that ApiAttendanceEventType uses.
 * The ff1c1a44 moduleId with defaultSync false means SyncUtil schedules this class only when that
 * module is stored.
 */
@Table(name = "AttendanceMyTimeLog", dataSet = WalletDatabase.class, version = 30, autoIncrementID = true)
@Module(moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e", defaultSync = false)
@Sync(webService = AttendanceTimeLogWebService.class,
        syncHelper = FromToDateSyncHelper.class,
        methodName = "SyncMyPunchLog",
        syncEvery = 90000,
        syncID = "ApiAttendanceMyTimeLog",
        isSecure = true)
public class ApiAttendanceMyTimeLog implements IAttendanceTimeLog {

    public static final String $TYPE = "ApiPunchInOutReport";

    @IsID
    private int _id;

    @SerializedName("Id")
    @FieldName("Id")
    @IsSubID
    private UUID Id;
    @SerializedName("AssociateId")
    @FieldName("AssociateId")
    private int AssociateId;
    @SerializedName("AssociateName")
    @FieldName("AssociateName")
    private String AssociateName;
    @SerializedName("DeviceId")
    @FieldName("DeviceId")
    private int DeviceId;
    @SerializedName("DeviceName")
    @FieldName("DeviceName")
    private String DeviceName;
    @SerializedName("InOutDateTime")
    @FieldName("InOutDateTime")
    private Date InOutDateTime;
    @SerializedName("InOut")
    @FieldName("InOut")
    private int InOut;
    /**
     * Latitude, Longitude and Accuracy are primitive doubles, so a missing value reads as 0.0
     * rather than null.
     */
    @SerializedName("Latitude")
    @FieldName("Latitude")
    private double Latitude;
    @SerializedName("Longitude")
    @FieldName("Longitude")
    private double Longitude;
    @SerializedName("Accuracy")
    @FieldName("Accuracy")
    private double Accuracy;
    @SerializedName("Provider")
    @FieldName("Provider")
    private String Provider;
    @SerializedName("Address")
    @FieldName("Address")
    private String Address;
    @SerializedName("Remarks")
    @FieldName("Remarks")
    private String Remarks;
    @SerializedName("IsGeo")
    @FieldName("IsGeo")
    private boolean IsGeo;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getRemarks() {
        return Remarks;
    }

    /**
     * isGeo and getIsGeo both return IsGeo.
     */
    public boolean isGeo() {
        return IsGeo;
    }

    public void setId(UUID id) {
        Id = id;
    }

    public void setAssociateId(int associateId) {
        AssociateId = associateId;
    }

    public void setAssociateName(String associateName) {
        AssociateName = associateName;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public void setInOutDateTime(Date inOutDateTime) {
        InOutDateTime = inOutDateTime;
    }

    public void setInOut(int inOut) {
        InOut = inOut;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public void setAccuracy(double accuracy) {
        Accuracy = accuracy;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public void setGeo(boolean geo) {
        IsGeo = geo;
    }

    public UUID getId() {
        return Id;
    }

    public int getAssociateId() {
        return AssociateId;
    }

    public String getAssociateName() {
        return AssociateName;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public String getProvider() {
        return Provider;
    }

    public Date getInOutDateTime() {
        return InOutDateTime;
    }

    public int getInOut() {
        return InOut;
    }

    public boolean getIsGeo() {
        return IsGeo;
    }

    public String getAddress() {
        return Address;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public double getAccuracy() {
        return Accuracy;
    }

    /**
     * Returns the same Remarks field as getRemarks.
     */
    public String getRemark() {
        return Remarks;
    }


    /**
     * Changes the Calendar passed in: it moves to day 1 of that month, then back to the Monday on
     * or before that day. Calendar numbers SUNDAY 1 through SATURDAY 7 with MONDAY 2, so for
     * Tuesday through Saturday, adding MONDAY minus the weekday steps back 1 to 5 days; Thursday
     * (5), for example, adds -3. Sunday is handled apart because 2 minus 1 would move forward a
     * day. The result may fall in the previous month, and time-of-day fields are kept.
     */
    public static Date getFromDate(Calendar fromDate) {
        fromDate.set(Calendar.DAY_OF_MONTH, 1);
        if (fromDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            fromDate.add(Calendar.DAY_OF_MONTH, -6);
        } else if (fromDate.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            fromDate.add(Calendar.DAY_OF_MONTH, -fromDate.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }
        return fromDate.getTime();
    }

    /**
     * Starts from the current time, calls DateTimeHelper.getDatePart on the calendar, goes back
     * two months and passes the result to getFromDate. From any day of month 5, for example, it
     * returns the Monday on or before the 1st of month 3.
     */
    public static Date getDefaultFromDate() {
        Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar);
        // Any day-of-month clamping by add(MONTH) makes no difference, because getFromDate resets
        // the day to 1.
        calendar.add(Calendar.MONTH, -2);
        return getFromDate(calendar);
    }
}
