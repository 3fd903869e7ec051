/*
 * On-duty record over a date range, mapped by Gson from the keys named in @SerializedName and read
 * through getters only, with no setters or constructor. Day types and status come both as raw
 * values and as display names, and the record also carries week-off and holiday inclusion flags,
 * cancellation and validation flags and a group id.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ODDateWiseModel {
    public static final String $TYPE = "ODDateWiseModel";
    @SerializedName("ODDetailsId")
    private Integer ODDetailsId;
    @SerializedName("CompanyId")
    private Integer CompanyId;
    @SerializedName("EmployeeId")
    private Integer EmployeeId;
    @SerializedName("FromDate")
    private Date FromDate;
    @SerializedName("FromDayType")
    private String FromDayType;
    @SerializedName("ToDate")
    private Date ToDate;
    @SerializedName("ToDayType")
    private String ToDayType;
    /**
     * Boxed, so it stays null when the JSON omits the key; unboxing such a value throws
     * NullPointerException.
     */
    @SerializedName("ODDays")
    private Double ODDays;
    /**
     * Raw status value; StatusName carries the display name under its own key.
     */
    @SerializedName("ODStatus")
    private String ODStatus;
    @SerializedName("Remarks")
    private String Remarks;
    @SerializedName("RejectReason")
    private String RejectReason;
    @SerializedName("RequestedCancel")
    private Boolean RequestedCancel;
    @SerializedName("Cancelled")
    private Boolean Cancelled;
    @SerializedName("LeaveODGroupId")
    private String LeaveODGroupId;
    /**
     * The Boolean flags here are boxed too and may be null; a check like Boolean.TRUE.equals(...)
     * treats null as false.
     */
    @SerializedName("IncludeWeekOff")
    private Boolean IncludeWeekOff;
    @SerializedName("IncludeHoliday")
    private Boolean IncludeHoliday;
    /**
     * Display name for FromDayType, mapped from its own key rather than derived from the raw
     * value.
     */
    @SerializedName("FromDayTypeName")
    private String FromDayTypeName;
    @SerializedName("ToDayTypeName")
    private String ToDayTypeName;
    @SerializedName("StatusName")
    private String StatusName;
    @SerializedName("ValidationCompleted")
    private Boolean ValidationCompleted;

    public Integer getODDetailsId() {
        return ODDetailsId;
    }

    public Integer getCompanyId() {
        return CompanyId;
    }

    public Integer getEmployeeId() {
        return EmployeeId;
    }

    public Date getFromDate() {
        return FromDate;
    }

    public String getFromDayType() {
        return FromDayType;
    }

    public Date getToDate() {
        return ToDate;
    }

    public String getToDayType() {
        return ToDayType;
    }

    public Double getODDays() {
        return ODDays;
    }

    public String getODStatus() {
        return ODStatus;
    }

    public String getRemarks() {
        return Remarks;
    }

    public String getRejectReason() {
        return RejectReason;
    }

    public Boolean getRequestedCancel() {
        return RequestedCancel;
    }

    public Boolean getCancelled() {
        return Cancelled;
    }

    public String getLeaveODGroupId() {
        return LeaveODGroupId;
    }

    public Boolean getIncludeWeekOff() {
        return IncludeWeekOff;
    }

    public Boolean getIncludeHoliday() {
        return IncludeHoliday;
    }

    public String getFromDayTypeName() {
        return FromDayTypeName;
    }

    public String getToDayTypeName() {
        return ToDayTypeName;
    }

    public String getStatusName() {
        return StatusName;
    }

    public Boolean getValidationCompleted() {
        return ValidationCompleted;
    }

}
