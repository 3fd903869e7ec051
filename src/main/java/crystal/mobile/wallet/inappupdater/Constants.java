/*
 * Holds the FLEXIBLE and IMMEDIATE update modes and the error codes for failing to start each kind
 * of app update.
 */
package crystal.mobile.wallet.inappupdater;

public class Constants {
    public enum UpdateMode {
        FLEXIBLE,
        IMMEDIATE
    }
    public static final int UPDATE_ERROR_START_APP_UPDATE_FLEXIBLE = 100;
    public static final int UPDATE_ERROR_START_APP_UPDATE_IMMEDIATE = 101;
}
