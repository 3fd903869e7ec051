/*
 * Lists the day portions a request can cover, each with a numeric key, a display label and a short
 * code, and offers two lookups that fall back to FULL_DAY.
 */
package crystal.mobile.wallet.timeattendance.beans;

public enum DayTypeEnum {

    /**
     * The keys do not follow declaration order: FIRST_HALF is 1, FULL_DAY is 2 and SECOND_HALF is
     * 3. SELECT uses -1 as a placeholder.
     */
    SELECT(-1, "Select", "Select"),
    FULL_DAY(2, "Full Day", "FD"),
    FIRST_HALF(1, "First Half", "FH"),
    SECOND_HALF(3, "Second Half", "SH");

    private int key;
    private String toString, key2;

    private DayTypeEnum(int key, String toString, String key2) {
        this.key = key;
        this.toString = toString;
        this.key2 = key2;
    }

    public int getKey() {
        return key;
    }

    public String getKey2() {
        return key2;
    }

    public String getToString() {
        return toString;
    }

    @Override
    public String toString() {
        return this.toString;
    }

    /**
     * Scans the constants in order. An unmatched key, such as 0, returns FULL_DAY and not SELECT.
     */
    public static DayTypeEnum getDayType(int key) {

        for (DayTypeEnum dte : DayTypeEnum.values()) {
            if (dte.key == key) {
                return dte;
            }
        }
        return DayTypeEnum.FULL_DAY;
    }

    /**
     * Matches the display label, case-sensitively. For example, "first half" returns FULL_DAY, and
     * so does null, because equals(null) is false.
     */
    public static DayTypeEnum getDayType(String text) {

        for (DayTypeEnum dte : DayTypeEnum.values()) {
            if (dte.toString.equals(text)) {
                return dte;
            }
        }
        return DayTypeEnum.FULL_DAY;
    }
}
