/*
 * Pairs an integer option kind, one of the constants 0 to 7 such as LEAVE_ITEM, with the label
 * shown for it. Both public fields are set by the constructor.
 */
package crystal.mobile.wallet.olms.models;

public class OptionItem {
    public static final int LEAVE_ITEM = 0;
    public static final int PERMISSION_ITEM = 1;
    public static final int HOURLY_OD_ITEM = 2;
    public static final int DATEWISE_OD_ITEM = 3;
    public static final int LATE_ITEM = 4;
    public static final int TIME_LOG_ITEM = 5;
    public static final int SHOW_REGULARIZATION_ITEM = 6;
    public static final int APPLY_REGULARIZATION_ITEM = 7;

	public int id;
	public String displayLabel;
	
	public OptionItem(int id, String label) {
		this.id = id;
		this.displayLabel = label;
	}
	
}
