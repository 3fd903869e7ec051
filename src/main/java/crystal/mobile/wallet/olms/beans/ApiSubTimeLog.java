/*
 * Holds one time-log entry that Gson fills from JSON and the database layer maps to columns, with
 * Id as the row key. It exposes the entry through getters, with the remark as the only field that
 * can also be set. The address, location, accuracy and provider columns carry FieldVersion 7, and
 * Remarks carries 9. The two static helpers compute the default from-date: the Monday on or before
 * the 1st of the month two months back.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.FieldVersion;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.util.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;

public class ApiSubTimeLog implements ITimeLog {
    public static final String TAG = "ApiSubTimeLog";

    public static final String $TYPE = "ApiSubTimeLog";
    @SerializedName("Id")
    @FieldName("Id")
    @IsID
    private long Id;
    @SerializedName("EmployeeId")
    @FieldName("EmployeeId")
    private Integer EmployeeId;
    @SerializedName("DeviceId")
    @FieldName("DeviceId")
    private Integer DeviceId;
    @SerializedName("DeviceName")
    @FieldName("DeviceName")
    private String DeviceName;
    @SerializedName("InOutDateTime")
    @FieldName("InOutDateTime")
    private Date InOutDateTime;
    @SerializedName("InOut")
    @FieldName("InOut")
    private Integer InOut;
    @SerializedName("IsGeo")
    @FieldName("IsGeo")
    private Boolean IsGeo;
    @SerializedName("Address")
    @FieldName("Address")
    @FieldVersion(version = 7)
    private String Address;
    @SerializedName("Latitude")
    @FieldName("Latitude")
    @FieldVersion(version = 7)
    private Double Latitude;
    @SerializedName("Longitude")
    @FieldName("Longitude")
    @FieldVersion(version = 7)
    private Double Longitude;
    @SerializedName("Accuracy")
    @FieldName("Accuracy")
    @FieldVersion(version = 7)
    private Double Accuracy;
    @SerializedName("Provider")
    @FieldName("Provider")
    @FieldVersion(version = 7)
    private String Provider;
    @SerializedName("Remarks")
    @FieldName("Remarks")
    @FieldVersion(version = 9)
    private String Remarks;

    public ApiSubTimeLog() {

    }


    public long getId() {
        return Id;
    }


    public Integer getEmployeeId() {
        return EmployeeId;
    }


    public Integer getDeviceId() {
        return DeviceId;
    }


    public String getDeviceName() {
        return DeviceName;
    }


    public java.util.Date getInOutDateTime() {
        return InOutDateTime;
    }


    public Integer getInOut() {
        return InOut;
    }


    public Boolean getIsGeo() {
        return IsGeo;
    }


    public String getAddress() {
        return Address;
    }


    public Double getLatitude() {
        return Latitude;
    }


    public Double getLongitude() {
        return Longitude;
    }


    public Double getAccuracy() {
        return Accuracy;
    }


    /**
     * Remarks is exposed under the singular name getRemark/setRemark, and setRemark is the only
     * setter in this class.
     */
    public String getRemark() {
        return Remarks;
    }

    public void setRemark(String remark) {
        this.Remarks = remark;
    }

    /**
     * Changes the passed calendar in place: it sets day 1, then steps back to Monday. A Sunday 1st
     * goes back 6 days, and a Wednesday (4) 1st goes back 4 - 2 = 2 days.
     */
    public static java.util.Date getFromDate(Calendar calSafal) {
        calSafal.set(Calendar.DAY_OF_MONTH, 1);
        if (calSafal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calSafal.add(Calendar.DAY_OF_MONTH, -6);
        } else if (calSafal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calSafal.add(Calendar.DAY_OF_MONTH, -calSafal.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }
        return calSafal.getTime();
    }

    /**
     * Creates its own calendar, so no caller's calendar is changed: it goes back two months from
     * today, then to the Monday on or before that month's 1st.
     */
    public static java.util.Date getDefaultFromDate() {
        Calendar calSafal = Calendar.getInstance();
        //getDatePart with todays date
        DateTimeHelper.getDatePart(calSafal);
        calSafal.add(Calendar.MONTH, -2);
        return getFromDate(calSafal);
    }


}
