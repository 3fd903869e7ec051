/*
 * Read contract for an entry shown to an approver. It adds approver permissions (getCanForward,
 * getCanApprove), category names and associate code to the fields of IEventEntry, but it does not
 * extend that interface.
 */
package crystal.mobile.wallet.timeattendance.beans;

import java.util.Date;

public interface ISubEventEntry {

    String getId();

    /**
     * The event days come back as a single String. Callers must parse it because no structured
     * form is offered.
     */
    String getEventDays();

    boolean getIsSpecial();

    String getRemarks();

    String getEventTypeId();

    String getEventTypeName();

    String getAssociateCode();

    int getAssociateId();

    Date getFromDate();

    int getFromDayType();

    Date getToDate();

    int getToDayType();

    Date getFromDateTime();

    Date getToDateTime();

    int getMinutes();

    Date getEntryDate();

    /**
     * Category and short names are returned here directly, where an IEventEntry holds only the
     * event type id.
     */
    String getCategoryName();

    String getCategoryShortName();

    String getShortName();

    Double getDays();

    Date getAppliedDate();

    boolean getIsCancelledOrRejected();

    boolean getIsAccepted();

    String getAssociateName();

    String getCategoryId();

    String getReason();

    boolean getIsHourly();

    boolean getCanForward();

    boolean getCanApprove();

    int get_Id();

    int getStatus();

    String getApprovalRemarks();
}
