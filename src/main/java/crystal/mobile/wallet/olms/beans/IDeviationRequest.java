/*
 * Read-only view of one deviation request for an employee on a single date, with its type, leave
 * day type, start and end times, day status, reason, requester, approver and status as text and as
 * RequestStatusEnum.
 */
package crystal.mobile.wallet.olms.beans;

import java.util.Date;

public interface IDeviationRequest {
    int getDeviationRequestId();

    int getEmployeeId();

    String getDeviationType();

    LeaveDayTypeEnum getLeaveDayType();

    Date getDeviationDate();

    Date getStartTime();

    Date getEndTime();

    String getRequestBy();

    String getRequestStatus();

    String getDayStatusName();

    String getDayStatusCode();

    String getReason();

    String getLeaveStatus();

    String getRemarks();

    RequestStatusEnum getDeviationStatus();

    String getApproveBy();
}
