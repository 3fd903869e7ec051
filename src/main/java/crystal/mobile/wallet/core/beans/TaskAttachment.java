package crystal.mobile.wallet.core.beans;

/**
 * An attachment uploaded by the task module; it has the same members as Attachment.
 */
public class TaskAttachment extends Attachment {

    public static final String $TYPE = "TaskAttachment";
}
