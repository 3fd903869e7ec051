/*
 * Holds the JSON object under "Settings" as a HashMap from each property name to its SettingsItem;
 * Gson rejects a document that repeats a key.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class Settings implements Serializable {
    public static final String $TYPE="Settings";

    @SerializedName("Settings")
    HashMap<String, SettingsItem> Settings;

    public HashMap<String, SettingsItem> getSettings() {
        return Settings;
    }
}
