package crystal.mobile.wallet.core.util;

public class StringUtil {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Also true for text made only of spaces, tabs or line breaks.
     */
    public static boolean isNullOrWhitespace(String value) {
        return value == null || value.trim().length() == 0;
    }
}
