/*
 * Pairs an int id with the label shown for it, and lists the ids of the kinds of option as
 * constants.
 */
package crystal.mobile.wallet.models;

public class OptionItem {
    public static final int LEAVE_ITEM = 0;
    public static final int PERMISSION_ITEM = 1;
    public static final int HOURLY_OD_ITEM = 2;
    public static final int DATEWISE_OD_ITEM = 3;
    public static final int LATE_ITEM = 4;
    public static final int TIME_LOG_ITEM = 5;
    public static final int EARLY_COMING_ITEM = 6;
    public static final int EARLY_GOING_ITEM = 7;
    public static final int EFFECTIVE_HOURS_ITEM = 8;
    public static final int EXCESS_STAY_ITEM = 9;
    public static final int ONDUTY_ITEM = 10;
    public static final int EXCESS_BREAK_ITEM = 11;
    /**
     * Ids run from 0 to 14 with none repeated, but not in declaration order:
     * SHOW_REGULARIZATION_ITEM is 14, while the two after it are 12 and 13.
     */
    public static final int SHOW_REGULARIZATION_ITEM = 14;
    public static final int APPLY_REGULARIZATION_ITEM = 12;
    public static final int GENERAL_ITEM = 13;

    public int id;
    public String displayLabel;

    public OptionItem(int id, String displayLabel) {
        this.id = id;
        this.displayLabel = displayLabel;
    }
}
