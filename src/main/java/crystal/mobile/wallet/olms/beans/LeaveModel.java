/*
 * Leave entry mapped by Gson from the keys named in @SerializedName; with no setters or
 * constructor, values arrive through deserialization and are read through getters. Splits and
 * Attachments come in as JSON text and become lists on first request through getSplits and
 * getAttachments, which cache the result in the underscore fields so later calls skip parsing. Day
 * types and status come both as raw values and as display names.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.web.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LeaveModel {
    public static final String $TYPE = "LeaveModel";
    @SerializedName("Id")
    private Integer Id;
    @SerializedName("LeaveEntryId")
    private Integer LeaveEntryId;
    @SerializedName("CompanyId")
    private Integer CompanyId;
    @SerializedName("AuditRemarks")
    private String AuditRemarks;
    @SerializedName("ViaValidation")
    private String ViaValidation;
    @SerializedName("EntryMethod")
    private String EntryMethod;
    @SerializedName("CompOffEntryId")
    private Integer CompOffEntryId;
    @SerializedName("Status")
    private String Status;
    @SerializedName("LeaveShortName")
    private String LeaveShortName;
    @SerializedName("LeaveLongName")
    private String LeaveLongName;
    @SerializedName("FromDate")
    private Date FromDate;
    @SerializedName("FromDayType")
    private String FromDayType;
    @SerializedName("ToDate")
    private Date ToDate;
    @SerializedName("ToDayType")
    private String ToDayType;
    /**
     * Boxed, so it stays null when the JSON omits the key, and unboxing it directly then throws
     * NullPointerException.
     */
    @SerializedName("LeaveDays")
    private Double LeaveDays;
    @SerializedName("Reason")
    private String Reason;
    @SerializedName("RejectReason")
    private String RejectReason;
    @SerializedName("LeaveDetailsId")
    private Integer LeaveDetailsId;
    @SerializedName("LTA")
    private String LTA;
    /**
     * Raw JSON for the splits; getStrSplits returns it unchanged and getSplits parses it.
     */
    @SerializedName("Splits")
    private String Splits;
    /**
     * Raw JSON for the attachments, parsed by getAttachments.
     */
    @SerializedName("Attachments")
    public String Attachments;
    /**
     * Parsed form of Splits, null until getSplits first runs and reused on every later call.
     */
    @NonDatabaseField
    private List<ApiLeaveSplit> _Splits;
    /**
     * Parsed form of Attachments, filled and reused the same way by getAttachments.
     */
    @NonDatabaseField
    private List<ApiLeaveAttachments> _Attachments;
    @SerializedName("EmployeeId")
    private Integer EmployeeId;
    @SerializedName("LeaveDefinitionId")
    private Integer LeaveDefinitionId;
    /**
     * Display name kept next to the raw Status value, not derived from it.
     */
    @SerializedName("StatusName")
    private String StatusName;
    @SerializedName("FromDayTypeName")
    private String FromDayTypeName;
    @SerializedName("ToDayTypeName")
    private String ToDayTypeName;
    @SerializedName("ValidationCompleted")
    private Boolean ValidationCompleted;
    @SerializedName("RequestedCancel")
    private Boolean RequestedCancel;
    @SerializedName("Cancelled")
    private Boolean Cancelled;

    /**
     * Returns the unparsed JSON text, as opposed to getSplits, which returns the parsed list.
     */
    public String getStrSplits() {
        return Splits;
    }

    public Integer getId() {
        return Id;
    }

    public Integer getLeaveEntryId() {
        return LeaveEntryId;
    }

    public Integer getCompanyId() {
        return CompanyId;
    }

    public Integer getEmployeeId() {
        return EmployeeId;
    }

    public Integer getLeaveDefinitionId() {
        return LeaveDefinitionId;
    }

    public String getLeaveShortName() {
        return LeaveShortName;
    }

    public String getLeaveLongName() {
        return LeaveLongName;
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

    public Double getLeaveDays() {
        return LeaveDays;
    }

    public String getReason() {
        return Reason;
    }

    public String getRejectReason() {
        return RejectReason;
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

    public Integer getLeaveDetailsId() {
        return LeaveDetailsId;
    }

    public String getLTA() {
        return LTA;
    }

    public String getStatus() {
        return Status;
    }

    public Integer getCompOffEntryId() {
        return CompOffEntryId;
    }

    public String getStatusName() {
        return StatusName;
    }

    public String getFromDayTypeName() {
        return FromDayTypeName;
    }

    public String getToDayTypeName() {
        return ToDayTypeName;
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

    /**
     * Parses Splits with JsonParser.getObject only while the cache is null, then returns the
     * cached list on each later call.
     */
    public List<ApiLeaveSplit> getSplits() {
        if (_Splits == null) {
            try {
                // The cast is unchecked, so an element of another type surfaces only later, as
                // ClassCastException where that element is read.
                _Splits = (List<ApiLeaveSplit>) new JsonParser().getObject(Splits);
            } catch (Exception e) {
                // Any exception leaves an empty list cached, so a failed parse is not retried; if
                // getObject returns null instead, the cache stays null and the next call parses
                // again.
                _Splits = new ArrayList<>();
            }
        }
        return _Splits;
    }

    /**
     * Same lazy parse-and-cache as getSplits, applied to Attachments, with an empty list cached on
     * any exception.
     */
    public List<ApiLeaveAttachments> getAttachments() {
        if (_Attachments == null) {
            try {
                _Attachments = (List<ApiLeaveAttachments>) new JsonParser().getObject(Attachments);
            } catch (Exception e) {
                _Attachments = new ArrayList<>();
            }
        }
        return _Attachments;
    }

}
