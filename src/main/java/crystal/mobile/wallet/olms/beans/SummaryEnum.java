/*
 * Maps integer day-summary codes 0 to 5 to display labels such as "Week off", and
 * getSummaryEnumType turns a code back into its constant by scanning values() in order and
 * comparing getKey().
 */
package crystal.mobile.wallet.olms.beans;

public enum SummaryEnum {
    ABSENT(0, "Absent"), HOLIDAY(1, "Holiday"), WEEK_OFF(2, "Week off"), PRESENT(
            3, "Present"), LEAVE(4, "Leave"), UNSWIPE(5, "Unswipe");

    int key;
    String value;

    private SummaryEnum(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public static SummaryEnum getSummaryEnumType(int key) {
        for (SummaryEnum se : SummaryEnum.values()) {
            if (se.getKey() == key) {
                return se;
            }
        }
        // Any code with no match, such as 9 or -1, returns ABSENT rather than null. A key changed
        // through setKey is what this scan compares against.
        return ABSENT;
    }

    /**
     * @return the key
     */
    public int getKey() {
        return key;
    }

    /**
     * @param key
     *            the key to set
     */
    public void setKey(int key) {
        this.key = key;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }
}
