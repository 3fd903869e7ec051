/*
 * Holds four fixed identifier strings as shared public constants that other attendance code can
 * compare against or send; the class has no behaviour.
 */
package crystal.mobile.wallet.timeattendance.utils;

public class Utils {
    public static final String ONDUTY_UUID = "43549b43-24e1-45f7-aaa9-948f7b0bbc4e";
    public static final String LEAVE_UUID = "331497a8-d319-4324-96d3-e14084eb41af";
    public static final String PERMISSION_UUID = "358da3d7-a701-41b2-b5b2-ddc7a2c94d06";
    public static final String PRESENT_UUID = "86b98649-5c6d-4023-903a-db59a4528c5b";

}
