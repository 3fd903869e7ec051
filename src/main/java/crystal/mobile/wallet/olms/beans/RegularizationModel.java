/*
 * Regularization request mapped by Gson from the keys named in @SerializedName and read through
 * getters only. Day status and taken-as values come as code and name pairs, and status as a raw
 * value plus StatusName. It has no reject reason, approver or manager fields and does not
 * implement IRegularizationData.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class RegularizationModel {
    public static final String $TYPE = "RegularizationModel";
    @SerializedName("DeviationRequestId")
    private Integer DeviationRequestId;
    @SerializedName("EmployeeId")
    private Integer EmployeeId;
    @SerializedName("CompanyId")
    private Integer CompanyId;
    /**
     * Named like the type; Java resolves Date to this field in expression contexts and to
     * java.util.Date in type contexts, so the declaration above still refers to the type.
     */
    @SerializedName("Date")
    private Date Date;
    @SerializedName("DeviationType")
    private String DeviationType;
    @SerializedName("DayStatusCode")
    private String DayStatusCode;
    @SerializedName("DayStatusName")
    private String DayStatusName;
    /**
     * Taken-as code; TakenAsName carries its display name and is read through getTakenAsName.
     */
    @SerializedName("TakenAs")
    private String TakenAs;
    @SerializedName("TakenAsName")
    private String TakenAsName;
    @SerializedName("StartTime")
    private java.util.Date StartTime;
    @SerializedName("EndTime")
    private java.util.Date EndTime;
    @SerializedName("RequestBy")
    private String RequestBy;
    @SerializedName("Status")
    private String Status;
    @SerializedName("Reason")
    private String Reason;
    @SerializedName("StatusName")
    private String StatusName;

    public Integer getDeviationRequestId() {
        return DeviationRequestId;
    }

    public Integer getEmployeeId() {
        return EmployeeId;
    }

    public Integer getCompanyId() {
        return CompanyId;
    }

    public java.util.Date getDate() {
        return Date;
    }

    public String getDeviationType() {
        return DeviationType;
    }

    public String getDayStatusCode() {
        return DayStatusCode;
    }

    public String getDayStatusName() {
        return DayStatusName;
    }

    public String getTakenAs() {
        return TakenAs;
    }

    public java.util.Date getStartTime() {
        return StartTime;
    }

    public java.util.Date getEndTime() {
        return EndTime;
    }

    public String getRequestBy() {
        return RequestBy;
    }

    public String getStatus() {
        return Status;
    }

    public String getReason() {
        return Reason;
    }

    public String getStatusName() {
        return StatusName;
    }

    public String getTakenAsName() {
        return TakenAsName;
    }
}
