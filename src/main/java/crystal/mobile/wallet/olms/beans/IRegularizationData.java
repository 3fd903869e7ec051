/*
 * Regularization record for one employee and date: deviation type, day status code and name,
 * taken-as value, start and end times, requester, approver, reason, status, reject reason and
 * manager details, most of which can also be written through setters.
 */
package crystal.mobile.wallet.olms.beans;

import java.util.Date;

public interface IRegularizationData {

    int getId();

    Integer getEmployeeId();

    Date getDate();

    String getDeviationType();

    String getDayStatusCode();

    String getDayStatusName();

    String getTakenAs();

    Date getStartTime();

    Date getEndTime();

    String getRequestBy();

    String getReason();

    String getStatus();

    String getRejectReason();

    String getApproveBy();

    Boolean getIsLastManager();

    Integer getManagerId();

    String getEmployeeName();

    Boolean RegularisationMultiManager();

    /**
     * Setters cover every field that has a getter except the manager id, the last-manager flag and
     * RegularisationMultiManager, which stay read-only through this interface.
     */
    void setId(int id);

    void setEmployeeId(Integer employeeId);

    void setDate(Date date);

    void setDeviationType(String deviationType);

    void setDayStatusName(String dayStatusName);

    void setDayStatusCode(String dayStatusCode);

    void setTakenAs(String takenAs);

    void setStartTime(Date startTime);

    void setEndTime(Date endTime);

    void setRequestBy(String requestBy);

    void setReason(String reason);

    void setStatus(String status);

    void setRejectReason(String rejectReason);

    void setApproveBy(String approveBy);

    void setEmployeeName(String employeeName);

}
