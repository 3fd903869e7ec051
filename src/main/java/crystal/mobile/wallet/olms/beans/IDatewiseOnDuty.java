/*
 * Read-only view of an on-duty request over a date range: employee, start and end dates with their
 * day types, on-duty day count, reason, status as text and as RequestStatusEnum, and cancellation
 * flags.
 */
package crystal.mobile.wallet.olms.beans;

import java.util.Date;

public interface IDatewiseOnDuty {
    String getEmployeeCode();

    String getEmployeeName();

    Date getFromDate();

    String getFromDayType();

    Date getToDate();

    String getToDayType();

    Double getODDays();

    Integer getId();

    Integer getEmployeeId();

    String getStatus();

    String getReason();

    String getRejectReason();

    Boolean getRequestedCancel();

    Boolean getCancelled();

    RequestStatusEnum getRequestStatus();

    String getType();

    Boolean isLastManager();

}
