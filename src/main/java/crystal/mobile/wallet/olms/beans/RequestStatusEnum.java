package crystal.mobile.wallet.olms.beans;

/**
 * The Enum RequestStatusEnum.
 */
public enum RequestStatusEnum {
    /** The unknown. */
    UNKNOWN("", "", false, false),
    /** The pending. */
    PENDING("P", "Pending", true, false),
    /** The approved. */
    APPROVED("A", "Approved", false, true),
    /** The forwarded. */
    FORWARDED("F", "Forwarded", true, false),
    /** The rejected. */
    REJECTED("R", "Rejected", false, false),
    /**
     * Cancellation and the per-module update or delete outcomes. Each "Updated" status counts as
     * approved, each "Deleted" one does not, and only a requested cancel stays intermediate.
     */
    APPROVED_CANCELLED("AC", "Requested Cancelled", true, true),
    TIMEOFFICE_UPDATED("TU", "Timeoffice Updated", false, true),
    TIMEOFFICE_DELETED("TC", "Timeoffice Deleted", false, false),
    VALIDATION_UPDATED("VU", "Validation Updated", false, true),
    VALIDATION_DELETED("VC", "Validation Deleted", false, false),
    REGULARIZATION_UPDATED("DU", "Regularization Updated", false, true),
    REGULARIZATION_DELETED("DC", "Regularization Deleted", false, false),
    CANCELLED("C", "Cancelled", false, false);

    /** The status. */
    private int status;

    /** The toString. */
    private String toString;

    /** The intermediate. */
    private boolean intermediate;

    /** The approved. */
    private boolean approved;

    /** The key. */
    private String key;

    /**
     * Instantiates a new request status enum.
     *
     * @param key
     *            the key
     * @param toString
     *            the to string
     * @param intermediate
     *            the intermediate
     * @param approved
     *            the approved
     */
    private RequestStatusEnum(String key, String toString, boolean intermediate,
                              boolean approved) {
        // The status field is not set here, so it keeps its default of 0.
        this.key = key;
        this.toString = toString;
        this.intermediate = intermediate;
        this.approved = approved;
    }

    /**
     * Instantiates a new request status enum.
     *
     * @param status
     *            the status
     * @param toString
     *            the toString
     * @param intermediate
     *            the intermediate
     * @param approved
     *            the approved
     */
    private RequestStatusEnum(int status, String toString,
                              boolean intermediate, boolean approved) {
        // The key field is not set here, so it stays null.
        this.status = status;
        this.toString = toString;
        this.intermediate = intermediate;
        this.approved = approved;
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Gets the key.
     *
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Gets the toString.
     *
     * @return the toString
     */
    public String getToString() {
        // This is the same text that toString() returns.
        return toString;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        // This returns the display label, not the constant name. valueOf() will not parse this
        // output back.
        return toString;
    }

    /**
     * Checks if is intermediate.
     *
     * @return true, if is intermediate
     */
    public boolean isIntermediate() {
        return intermediate;
    }

    /**
     * Checks if is approved.
     *
     * @return true, if is approved
     */
    public boolean isApproved() {
        return approved;
    }

    /**
     * Gets the leave status.
     *
     * @param statusKey
     *            the status key
     * @return the leave status
     */
    public static RequestStatusEnum getLeaveStatus(String statusKey) {
        // The search runs in declaration order and matches keys without regard to case. An empty
        // key matches UNKNOWN first. A null key matches nothing and falls through to UNKNOWN.
        for (RequestStatusEnum rse : RequestStatusEnum.values()) {
            if (rse.key.equalsIgnoreCase(statusKey))
                return rse;
        }
        // An unrecognised code gives UNKNOWN instead of null, so callers can compare it with ==
        // safely.
        return RequestStatusEnum.UNKNOWN;
    }
}
