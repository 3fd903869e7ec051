/*
 * Maps the numeric request-status codes to a label, two flags and a color resource. getStatus(int)
 * is the reverse lookup and falls back to UNKNOWN.
 */
package crystal.mobile.wallet.timeattendance.beans;

import crystal.mobile.wallet.R;

public enum EventRequestStatusEnum {
    /**
     * UNKNOWN is the fallback for unmatched codes, and its own code 10 also maps back to it. Its
     * label is empty.
     */
    UNKNOWN(10, "", false, false, R.color.yellow),
    /**
     * Only PENDING and FORWARDED are intermediate, and only APPROVED is approved. Every other
     * status, including REQUESTED_DELETE and DELETED, has both flags false.
     */
    PENDING(0, "Pending", true, false, R.color.yellow),
    APPROVED(1000, "Approved", false, true, R.color.green),
    FORWARDED(100, "Forwarded", true, false, R.color.orange),
    REJECTED(99, "Rejected", false, false, R.color.red),
    CANCELLED(999, "Cancelled", false, false, R.color.red),
    REQUESTED_CANCEL(1100, "Requested Cancel", false, false, R.color.orange),
    REQUEST_CANCEL_REJECTED(1199, "Request Cancel Rejected", false, false, R.color.red),
    REQUESTED_DELETE(1200, "Requested Delete", false, false, R.color.green),
    REQUEST_DELETE_REJECTED(1299, "Request Delete Rejected", false, false, R.color.red),
    DELETED(1300, "Deleted", false, false, R.color.green);

    private int status;
    private String toString;
    private boolean intermediate, approved; //intermediate - pending, forwarded
    private int color;

    EventRequestStatusEnum(int status, String toString, boolean intermediate, boolean approved, int color) {
        this.status = status;
        this.toString = toString;
        this.intermediate = intermediate;
        this.approved = approved;
        this.color = color;
    }

    /**
     * A linear scan over the codes. For example, 1100 gives REQUESTED_CANCEL and 5 gives UNKNOWN.
     * The codes are distinct, so the first match is the only one.
     */
    public static EventRequestStatusEnum getStatus(int status) {
        for (EventRequestStatusEnum erse : EventRequestStatusEnum.values()) {
            if (erse.status == status) {
                return erse;
            }
        }
        return UNKNOWN;
    }

    public int getStatus() {
        return status;
    }

    public String getToString() {
        return toString;
    }

    @Override
    public String toString() {
        return toString;
    }

    public boolean isIntermediate() {
        return intermediate;
    }

    public boolean isApproved() {
        return approved;
    }

    public int getColor() {
        return color;
    }

    /**
     * Each enum constant is a single shared instance, so a new color set here is seen by every
     * user of that constant for the rest of the process.
     */
    public void setColor(int color) {
        this.color = color;
    }
}
