/*
 * Holds one time-log entry that Gson fills from JSON through the SerializedName names. Unlike
 * ApiSubTimeLog it has no database column annotations, and every field is read-only through
 * getters, including Provider. The static helpers give the default from-date: the Monday on or
 * before the 1st of the month two months before today.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.util.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;

public class ApiTimeLog implements ITimeLog {
    public static final String TAG = "ApiTimeLog";

    public static final String $TYPE = "ApiTimeLog";
    @SerializedName("Id")
    private long Id;
    @SerializedName("EmployeeId")
    private Integer EmployeeId;
    @SerializedName("DeviceId")
    private Integer DeviceId;
    @SerializedName("DeviceName")
    private String DeviceName;
    @SerializedName("InOutDateTime")
    private Date InOutDateTime;
    @SerializedName("InOut")
    private Integer InOut;
    @SerializedName("IsGeo")
    private Boolean IsGeo;
    @SerializedName("Address")
    private String Address;
    @SerializedName("Latitude")
    private Double Latitude;
    @SerializedName("Longitude")
    private Double Longitude;
    @SerializedName("Accuracy")
    private Double Accuracy;
    @SerializedName("Provider")
    private String Provider;
    @SerializedName("Remarks")
    private String Remarks;

    public ApiTimeLog() {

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


    public Double getLatitude() {
        return Latitude;
    }


    public Double getLongitude() {
        return Longitude;
    }


    public Double getAccuracy() {
        return Accuracy;
    }


    public String getProvider() {
        return Provider;
    }


    public String getAddress() {
        return Address;
    }


    public String getRemark() {
        return Remarks;
    }


    /**
     * Changes the passed calendar in place. A Saturday 1st (7) moves by -7 + 2 = -5 days to the
     * preceding Monday.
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
     * Uses a fresh calendar, so the result depends only on the current date: it goes back two
     * months, then to the Monday on or before that month's 1st.
     */
    public static java.util.Date getDefaultFromDate() {
        Calendar calSafal = Calendar.getInstance();
        //getDatePart with todays date
        DateTimeHelper.getDatePart(calSafal);
        calSafal.add(Calendar.MONTH, -2);
        return getFromDate(calSafal);
    }


}
