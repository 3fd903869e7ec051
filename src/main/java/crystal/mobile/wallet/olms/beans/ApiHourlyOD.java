/*
 * Gson-mapped, read-only record of one hourly request, whose fields are filled from the JSON keys
 * named in each @SerializedName and exposed through the getters that IPermissionOnDuty requires.
 * The class has no setters, so its values come only from deserialization. The request status is
 * not stored: it is derived from the raw Status string each time it is asked for. getSpecial and
 * isLastManager carry no data here and return null.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ApiHourlyOD implements IPermissionOnDuty {

    /**
     * Type tag for this bean; it matches the simple class name.
     */
    public static final String $TYPE = "ApiHourlyOD";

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
     * Hours stays as the server's string, so it is neither parsed nor checked here.
     */
    @SerializedName("Hours")
    private String Hours;
    @SerializedName("Status")
    private String Status;
    @SerializedName("RejectReason")
    private String RejectReason;
    @SerializedName("Type")
    private String Type;
    /**
     * Boolean wrappers, not primitives, so a key missing from the JSON leaves null; callers must
     * null-check before unboxing.
     */
    @SerializedName("RequestedCancel")
    private Boolean RequestedCancel;
    @SerializedName("Cancelled")
    private Boolean Cancelled;
    @SerializedName("Reason")
    private String Reason;

    /**
     * @return The EmployeeId
     */
    @Override
    public Integer getEmployeeId() {
        return EmployeeId;
    }

    /**
     * @return The EmployeeCode
     */
    @Override
    public String getEmployeeCode() {
        return EmployeeCode;
    }

    /**
     * @return The EmployeeName
     */
    @Override
    public String getEmployeeName() {
        return EmployeeName;
    }

    /**
     * @return The Id
     */
    @Override
    public Integer getId() {
        return Id;
    }

    /**
     * @return The PODUPId
     */
    @Override
    public Integer getPODUPId() {
        return PODUPId;
    }

    /**
     * @return The OLMSPODUPId
     */
    @Override
    public Integer getOLMSPODUPId() {
        return OLMSPODUPId;
    }

    /**
     * @return The EntryDate
     */
    @Override
    public Date getEntryDate() {
        return EntryDate;
    }

    /**
     * @return The FromTime
     */
    @Override
    public Date getFromTime() {
        return FromTime;
    }

    /**
     * @return The ToTime
     */
    @Override
    public Date getToTime() {
        return ToTime;
    }

    /**
     * @return The Hours
     */
    @Override
    public String getHours() {
        return Hours;
    }

    /**
     * @return The Status
     */
    @Override
    public String getStatus() {
        return Status;
    }

    /**
     * @return The RejectReason
     */
    @Override
    public String getRejectReason() {
        return RejectReason;
    }

    /**
     * @return The Type
     */
    @Override
    public String getType() {
        return Type;
    }

    /**
     * @return The RequestedCancel
     */
    @Override
    public Boolean getRequestedCancel() {
        return RequestedCancel;
    }

    /**
     * @return The Cancelled
     */
    @Override
    public Boolean getCancelled() {
        return Cancelled;
    }

    /**
     * @return The Reason
     */
    @Override
    public String getReason() {
        return Reason;
    }


    /**
     * Maps the Status string through RequestStatusEnum.getLeaveStatus on every call, with no
     * caching, so it always follows the current Status value.
     */
    @Override
    public RequestStatusEnum getRequestStatus() {
        return RequestStatusEnum.getLeaveStatus(getStatus());
    }

    /**
     * Always null, so a caller that unboxes this to boolean throws a NullPointerException.
     */
    @Override
    public Boolean getSpecial() {
        return null;
    }

    /**
     * Always null, like getSpecial; callers must treat null as "not known".
     */
    @Override
    public Boolean isLastManager() {
        return null;
    }
}
