/*
 * Gender with a one-letter code and a display label; getGenderType maps a code back to a value.
 */
package crystal.mobile.wallet.olms.beans;

public enum ProfileGenderTypeEnum {
    MALE("M", "Male"),
    FEMALE("F", "Female");

    private String key;
    private String toString;

    private ProfileGenderTypeEnum(String key, String toString) {
        this.key = key;
        this.toString = toString;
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
     * Case-insensitive but untrimmed: "f" gives FEMALE, while " F", null or any unknown code falls
     * back to MALE.
     */
    public static ProfileGenderTypeEnum getGenderType(String key) {
        for (ProfileGenderTypeEnum pgte : ProfileGenderTypeEnum.values()) {
            if (pgte.key.equalsIgnoreCase(key))
                return pgte;
        }

        return MALE;
    }
}
