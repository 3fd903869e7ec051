/*
 * Carries one permission or on-duty request as read from JSON and exposes it through
 * IPermissionOnDuty getters. It has no setters and no local table mapping.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ApiPermission implements IPermissionOnDuty {
    public static final String $TYPE = "ApiPermission";

    @SerializedName("EmployeeId")
    private Integer EmployeeId;

    @SerializedName("EmployeeCode")
    private String EmployeeCode;

    @SerializedName("EmployeeName")
    private String EmployeeName;

    @SerializedName("Id")
    private Integer Id;

    @SerializedName("PODUPId")
    private Integer PODUPId;

    @SerializedName("OLMSPODUPId")
    private Integer OLMSPODUPId;

    @SerializedName("EntryDate")
    private Date EntryDate;

    @SerializedName("FromTime")
    private Date FromTime;

    @SerializedName("ToTime")
    private Date ToTime;

    /**
     * Hours arrives as text and is handed back unparsed.
     */
    @SerializedName("Hours")
    private String Hours;

    @SerializedName("Status")
    private String Status;

    @SerializedName("RejectReason")
    private String RejectReason;

    @SerializedName("Type")
    private String Type;

    @SerializedName("Special")
    private Boolean Special;

    @SerializedName("RequestedCancel")
    private Boolean RequestedCancel;

    @SerializedName("Cancelled")
    private Boolean Cancelled;

    @SerializedName("Reason")
    private String Reason;

    // Getters
    @Override
    public Integer getEmployeeId() {
        return EmployeeId;
    }

    @Override
    public String getEmployeeCode() {
        return EmployeeCode;
    }

    @Override
    public String getEmployeeName() {
        return EmployeeName;
    }

    @Override
    public Integer getId() {
        return Id;
    }

    @Override
    public Integer getPODUPId() {
        return PODUPId;
    }

    @Override
    public Integer getOLMSPODUPId() {
        return OLMSPODUPId;
    }

    @Override
    public Date getEntryDate() {
        return EntryDate;
    }

    @Override
    public Date getFromTime() {
        return FromTime;
    }

    @Override
    public Date getToTime() {
        return ToTime;
    }

    @Override
    public String getHours() {
        return Hours;
    }

    @Override
    public String getStatus() {
        return Status;
    }

    @Override
    public String getRejectReason() {
        return RejectReason;
    }

    @Override
    public String getType() {
        return Type;
    }

    @Override
    public Boolean getSpecial() {
        return Special;
    }

    @Override
    public Boolean getRequestedCancel() {
        return RequestedCancel;
    }

    @Override
    public Boolean getCancelled() {
        return Cancelled;
    }

    @Override
    public String getReason() {
        return Reason;
    }

    /**
     * Derives the status enum from the raw Status string on every call through
     * RequestStatusEnum.getLeaveStatus, so nothing is cached here.
     */
    @Override
    public RequestStatusEnum getRequestStatus() {
        return RequestStatusEnum.getLeaveStatus(getStatus());
    }

    /**
     * Always returns null, since this type has no last-manager field; callers going through the
     * interface must handle a null here.
     */
    @Override
    public Boolean isLastManager() {
        return null;
    }
}
