/*
 * Read-only view of an excess-time approval's fields. ApiExcessTimeApproval implements it, and its
 * onBeforeSave holds the stored row under this type.
 */
package crystal.mobile.wallet.timeattendance.beans.excesstime;

import java.util.UUID;

public interface IExcessTime {
    int get_id();
    String getPhoto();
    String getExcessTimeApprovalId();
    int getAssociateId();
    int getRequestedMins();
    int getEntryBy();
    int getStatus();
    boolean isSelfEntry();
    String getBlocks();
    boolean isCanApprove();
    boolean isCanForward();
    UUID getApprovalLevelId();
    int getWorkflowType();
    String getStatusName();
    String getAssociate();
    int getNO_OverTime();
    boolean isRequestRemarksMandatory();
    int getEntryType();
    String getAssociateCode();
    String getAssociateName();
    /**
     * ApiExcessTimeApproval returns null here.
     */
    String getRequestDataModel();
}
