/*
 * Leave day type with three values, each holding a short code, a display label returned by
 * toString, and a longer label; getLeaveDayType maps text back to a value.
 */
package crystal.mobile.wallet.olms.beans;

public enum LeaveDayTypeEnum {
    FULL_DAY("F", "Full Day", "Full Day"),
    FIRST_HALF("FH", "First Half", "First Half Day"),
    SECOND_HALF("SH", "Second Half", "Second Half Day");

    private String key;
    private String toString;
    private String key2;

    private LeaveDayTypeEnum(String key, String toString, String key2) {
        this.key = key;
        this.toString = toString;
        this.key2 = key2;
    }

    public String getKey() {
        return key;
    }

    public String getToString() {
        return toString;
    }

    @Override
    public String toString() {
        return toString;
    }

    /**
     * Compares the trimmed key, ignoring case, with the short code and the longer label only, so
     * "fh" gives FIRST_HALF while "First Half" falls back to FULL_DAY; a null key throws on trim.
     */
    public static LeaveDayTypeEnum getLeaveDayType(String key) {
        for (LeaveDayTypeEnum ldte : LeaveDayTypeEnum.values()) {
            if (ldte.key.equalsIgnoreCase(key.trim()) || ldte.key2.equalsIgnoreCase(key.trim()))
                return ldte;
        }
        return FULL_DAY;
    }
}
