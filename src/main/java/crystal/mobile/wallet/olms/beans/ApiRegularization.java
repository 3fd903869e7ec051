/*
 * Holds one attendance regularization request. It is filled from JSON and mapped to local columns
 * under the same names, and IRegularizationData reads and writes it through getters and setters.
 * Three getters substitute defaults for missing values, so callers never get null for the
 * last-manager flag, the multi-manager flag or the manager id.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;

import java.util.Date;

public class ApiRegularization implements IRegularizationData {
    public static final String $type = "ApiRegularization";

    /**
     * Local row key, read and written through getId and setId; as an int it reads 0 until set.
     */
    @IsID
    public int id;
    /**
     * All data fields are public and the setters only assign, so writing a field directly has the
     * same effect as calling its setter.
     */
    @SerializedName("EmployeeId")
    @FieldName("EmployeeId")
    public Integer EmployeeId;

    @SerializedName("EmployeeName")
    @FieldName("EmployeeName")
    public String EmployeeName;

    @SerializedName("Date")
    @FieldName("Date")
    public Date Date;

    @SerializedName("DeviationType")
    @FieldName("DeviationType")
    public String DeviationType;

    @SerializedName("DayStatusCode")
    @FieldName("DayStatusCode")
    public String DayStatusCode;

    @SerializedName("DayStatusName")
    @FieldName("DayStatusName")
    public String DayStatusName;

    @SerializedName("TakenAs")
    @FieldName("TakenAs")
    public String TakenAs;

    @SerializedName("StartTime")
    @FieldName("StartTime")
    public Date StartTime;

    @SerializedName("EndTime")
    @FieldName("EndTime")
    public Date EndTime;

    @SerializedName("ApproveBy")
    @FieldName("ApproveBy")
    public String ApproveBy;

    @SerializedName("RequestBy")
    @FieldName("RequestBy")
    public String RequestBy;

    @SerializedName("Status")
    @FieldName("Status")
    public String Status;

    @SerializedName("Reason")
    @FieldName("Reason")
    public String Reason;

    @SerializedName("RejectReason")
    @FieldName("RejectReason")
    public String RejectReason;

    @SerializedName("IsLastManager")
    @FieldName("IsLastManager")
    public Boolean IsLastManager;

    @SerializedName("RegularisationMultiManager")
    @FieldName("RegularisationMultiManager")
    public Boolean RegularisationMultiManager;

    /**
     * A missing IsLastManager reads as true, so callers see true whenever the payload omits the
     * flag.
     */
    @Override
    public Boolean getIsLastManager(){
        return IsLastManager == null ? true : IsLastManager;
    }

    /**
     * A missing flag reads as false; unlike the other accessors, this one is named after the
     * field, without a get prefix.
     */
    @Override
    public Boolean RegularisationMultiManager(){
        return RegularisationMultiManager == null ? false : RegularisationMultiManager;
    }

    /**
     * Declared among the accessors but serialized and stored like the other fields; getManagerId
     * below is its only accessor.
     */
    @SerializedName("ManagerId")
    @FieldName("ManagerId")
    public Integer ManagerId;

    // Defaults to -1 when no manager id is present
    @Override
    public Integer getManagerId() {
        return ManagerId == null ? -1 : ManagerId;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public Integer getEmployeeId() {
        return EmployeeId;
    }

    @Override
    public void setEmployeeId(Integer employeeId) {
        EmployeeId = employeeId;
    }

    @Override
    public String getEmployeeName() {
        return EmployeeName;
    }

    @Override
    public void setEmployeeName(String employeeName) {
        EmployeeName = employeeName;
    }

    @Override
    public Date getDate() {
        return Date;
    }

    @Override
    public void setDate(Date date) {
        Date = date;
    }

    @Override
    public String getDeviationType() {
        return DeviationType;
    }

    @Override
    public void setDeviationType(String deviationType) {
        DeviationType = deviationType;
    }

    @Override
    public String getDayStatusCode() {
        return DayStatusCode;
    }

    @Override
    public void setDayStatusCode(String dayStatusCode) {
        DayStatusCode = dayStatusCode;
    }

    @Override
    public String getDayStatusName() {
        return DayStatusName;
    }

    @Override
    public void setDayStatusName(String dayStatusName) {
        DayStatusName = dayStatusName;
    }

    @Override
    public String getTakenAs() {
        return TakenAs;
    }

    @Override
    public void setTakenAs(String takenAs) {
        TakenAs = takenAs;
    }

    @Override
    public Date getStartTime() {
        return StartTime;
    }

    @Override
    public void setStartTime(Date startTime) {
        StartTime = startTime;
    }

    @Override
    public Date getEndTime() {
        return EndTime;
    }

    @Override
    public void setEndTime(Date endTime) {
        EndTime = endTime;
    }

    @Override
    public String getApproveBy() {
        return ApproveBy;
    }

    @Override
    public void setApproveBy(String approveBy) {
        ApproveBy = approveBy;
    }

    @Override
    public String getRequestBy() {
        return RequestBy;
    }

    @Override
    public void setRequestBy(String requestBy) {
        RequestBy = requestBy;
    }

    @Override
    public String getStatus() {
        return Status;
    }

    @Override
    public void setStatus(String status) {
        Status = status;
    }

    @Override
    public String getReason() {
        return Reason;
    }

    @Override
    public void setReason(String reason) {
        Reason = reason;
    }

    @Override
    public String getRejectReason() {
        return RejectReason;
    }

    @Override
    public void setRejectReason(String rejectReason) {
        RejectReason = rejectReason;
    }
}
