/*
 * Permission on-duty entry mapped by Gson from the keys named in @SerializedName and read through
 * getters only, with no setters or constructor. It carries three separate identifiers, start and
 * end as separate date and time values, a from and to date pair, hours as text, entry type as both
 * id and name, status as raw value and display name, and validation, cancellation and special
 * flags.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PODUPModel {
    public static final String $TYPE = "PODUPModel";
    @SerializedName("Id")
    private Integer Id;
    /**
     * Separate from Id and OLMSPODUPId; each comes from its own key and none is derived from
     * another.
     */
    @SerializedName("PODUPId")
    private Integer PODUPId;
    @SerializedName("CompanyId")
    private Integer CompanyId;
    @SerializedName("EmployeeId")
    private Integer EmployeeId;
    @SerializedName("EntryDate")
    private Date EntryDate;
    /**
     * Date and time of the start arrive under separate keys as separate Date objects; nothing here
     * merges them, so a caller needing one instant must combine them, and the same holds for the
     * ending pair.
     */
    @SerializedName("StartingDate")
    private Date StartingDate;
    @SerializedName("StartingTime")
    private Date StartingTime;
    @SerializedName("EndingDate")
    private Date EndingDate;
    @SerializedName("EndingTime")
    private Date EndingTime;
    /**
     * Numeric entry type; EntryType holds its textual form under its own key.
     */
    @SerializedName("EntryTypeId")
    private Integer EntryTypeId;
    @SerializedName("ShiftId")
    private Integer ShiftId;
    @SerializedName("DayStatus")
    private String DayStatus;
    @SerializedName("Remarks")
    private String Remarks;
    /**
     * Kept as the raw string, unlike the Date-typed hours in MyOverTime, so any arithmetic needs
     * parsing first.
     */
    @SerializedName("Hours")
    private String Hours;
    @SerializedName("EntryMethod")
    private String EntryMethod;
    @SerializedName("ViaValidation")
    private String ViaValidation;
    @SerializedName("AuditRemarks")
    private String AuditRemarks;
    @SerializedName("OLMSPODUPId")
    private Integer OLMSPODUPId;
    @SerializedName("Status")
    private String Status;
    @SerializedName("RejectReason")
    private String RejectReason;
    /**
     * Boxed Boolean flags such as this one stay null when the key is absent, so unboxing them
     * directly can throw NullPointerException.
     */
    @SerializedName("Special")
    private Boolean Special;
    @SerializedName("ValidationCompleted")
    private Boolean ValidationCompleted;
    @SerializedName("RequestedCancel")
    private Boolean RequestedCancel;
    @SerializedName("Cancelled")
    private Boolean Cancelled;
    @SerializedName("StatusName")
    private String StatusName;
    @SerializedName("EntryType")
    private String EntryType;
    /**
     * Mapped independently of StartingDate and EndingDate; nothing in this class relates the two
     * pairs.
     */
    @SerializedName("FromDate")
    private Date FromDate;
    @SerializedName("ToDate")
    private Date ToDate;

    public Integer getId() {
        return Id;
    }

    public Integer getPODUPId() {
        return PODUPId;
    }

    public Integer getCompanyId() {
        return CompanyId;
    }

    public Integer getEmployeeId() {
        return EmployeeId;
    }

    public Date getEntryDate() {
        return EntryDate;
    }

    public Date getStartingDate() {
        return StartingDate;
    }

    public Date getStartingTime() {
        return StartingTime;
    }

    public Date getEndingDate() {
        return EndingDate;
    }

    public Date getEndingTime() {
        return EndingTime;
    }

    public Integer getEntryTypeId() {
        return EntryTypeId;
    }

    public Integer getShiftId() {
        return ShiftId;
    }

    public String getDayStatus() {
        return DayStatus;
    }

    public String getRemarks() {
        return Remarks;
    }

    public String getHours() {
        return Hours;
    }

    public String getEntryMethod() {
        return EntryMethod;
    }

    public String getViaValidation() {
        return ViaValidation;
    }

    public String getAuditRemarks() {
        return AuditRemarks;
    }

    public Integer getOLMSPODUPId() {
        return OLMSPODUPId;
    }

    public String getStatus() {
        return Status;
    }

    public String getRejectReason() {
        return RejectReason;
    }

    public Boolean getSpecial() {
        return Special;
    }

    public Boolean getValidationCompleted() {
        return ValidationCompleted;
    }

    public Boolean getRequestedCancel() {
        return RequestedCancel;
    }

    public Boolean getCancelled() {
        return Cancelled;
    }

    public String getStatusName() {
        return StatusName;
    }

    public String getEntryType() {
        return EntryType;
    }

    public Date getFromDate() {
        return FromDate;
    }

    public Date getToDate() {
        return ToDate;
    }
}
