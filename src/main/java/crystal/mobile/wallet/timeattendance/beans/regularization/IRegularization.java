/*
 * Declares only getters, so any implementing class exposes a regularization entry's identifiers,
 * associate, event type, dates, minutes, status and approval flags for reading, while how those
 * values are filled, validated and stored is left entirely to that class.
 */
package crystal.mobile.wallet.timeattendance.beans.regularization;

import java.util.Date;

public interface IRegularization {

    int get_id();

    String getId();

    String getDayTypeName();

    Double getDays();

    String getEntryBy();

    String getAssociate();

    boolean isRejected();

    boolean isCanApprove();

    boolean isCanForward();

    int getAssociateId();

    String getEventTypeId();

    String getEventTypeName();

    Date getAppliedDate();

    Date getEntryDate();

    String getError();

    Integer getMins();

    String getPhoto();

    String getRegularizationMethod();

    String getRegularizationName();

    String getRemarks();

    String getShiftName();

    int getStatus();

    String getStatusName();

    String getApprovalLevelId();

    String getValidationGroupId();

    String getValidationGroupName();

}
