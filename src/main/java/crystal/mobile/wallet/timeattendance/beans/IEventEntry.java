/*
 * Read contract for one event request. It carries the event type, associate, date range with day
 * types, minute and day counts, approval status and remarks.
 */
package crystal.mobile.wallet.timeattendance.beans;

import java.util.Date;

public interface IEventEntry {

    String getId();

    String getEventTypeId();

    int getAssociateId();

    Date getFromDate();

    /**
     * Both day-type ints can be turned into constants with DayTypeEnum.getDayType(int). Unmatched
     * values come back as FULL_DAY.
     */
    int getFromDayType();

    Date getToDate();

    int getToDayType();

    Date getFromDateTime();

    Date getToDateTime();

    int getMinutes();

    Date getEntryDate();

    Double getDays();

    Date getAppliedDate();

    boolean getIsCancelledOrRejected();

    boolean getIsAccepted();

    String getAssociateName();

    String getReason();

    String getCancelRemarks();

    String getApproveRemarks();

    /**
     * EventRequestStatusEnum.getStatus(int) converts this code. Unmatched codes come back as
     * UNKNOWN.
     */
    int getStatus();

    String getApprovalRemarks();

    Boolean getHideNotification();

    String getEntryMode();

    String getStatusName();

    boolean getIsEventHourly();

    /**
     * An int id that is separate from the String getId.
     */
    int get_Id();
}
