/*
 * Lists the deviation request kinds EMPLOYEE, MANAGER and NO, each holding a key and a display
 * string, and maps incoming text back to a constant.
 */
package crystal.mobile.wallet.olms.beans;

public enum DRequestTypeEnum {
    EMPLOYEE ("Employee", "Employee"),
    MANAGER ("Manager", "Manager"),
    NO("No", "No");

    private String key;

    private String toString;

    public String getKey() {
        return key;
    }

    public String getToString() {
        return toString;
    }

    DRequestTypeEnum(String key, String toString) {
        this.key = key;
        this.toString = toString;
    }

    @Override
    public String toString() {
        return toString;
    }

    /**
     * Scans values() in declaration order and returns the first key that matches ignoring case, so
     * "manager" gives MANAGER; null or unknown text falls through to NO, since equalsIgnoreCase
     * returns false for null.
     */
    public static DRequestTypeEnum getDeviationRequest(String keyToMatch){
        for(DRequestTypeEnum drte:DRequestTypeEnum.values()){
            if(drte.key.equalsIgnoreCase(keyToMatch)){
                return drte;
            }
        }
        return NO;
    }
}
