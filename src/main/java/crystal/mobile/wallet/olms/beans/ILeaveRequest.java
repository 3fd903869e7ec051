/*
 * Read-only view of a leave request: dates with day types, day count, reason, status as text and
 * as RequestStatusEnum, comp-off group id, and its ApiLeaveType, offered with and without an
 * Android Context.
 */
package crystal.mobile.wallet.olms.beans;

import android.content.Context;

import java.util.Date;

public interface ILeaveRequest {
    Integer getId();

    String getType();

    ApiLeaveType getLeaveType(Context context);

    ApiLeaveType getLeaveType();

    Integer getLeaveDetailsId();

    Date getFromDate();

    String getFromDayType();

    Date getToDate();

    String getToDayType();

    Double getLeaveDays();

    String getReason();

    String getRejectReason();

    RequestStatusEnum getLeaveStatus();

    String getStatus();

    Integer getLeaveDefinitionId();

    String getCompOffGroupId();

    Boolean isLastManager();

}
