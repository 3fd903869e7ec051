/*
 * Read-only view of a permission on-duty request on one entry date: from and to times, hours as
 * text, type, status as text and as RequestStatusEnum, cancellation and special flags, and the
 * employee's id, code and name.
 */
package crystal.mobile.wallet.olms.beans;

import java.util.Date;

public interface IPermissionOnDuty {

    Integer getEmployeeId();

    Date getEntryDate();

    Integer getPODUPId();

    Date getFromTime();

    Date getToTime();

    String getHours();

    String getType();

    String getStatus();

    String getReason();

    String getRejectReason();

    Boolean getRequestedCancel();

    Boolean getCancelled();

    RequestStatusEnum getRequestStatus();

    String getEmployeeCode();

    String getEmployeeName();

    Integer getId();

    Integer getOLMSPODUPId();

    Boolean getSpecial();

    Boolean isLastManager();

}
