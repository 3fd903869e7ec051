/*
 * Describes one extra profile field from the Fields array. It carries ids and labels, a declared
 * data type, a drop-down flag, a frequency, a compulsory flag, a current value and a SettingsItem
 * with view, edit, mandatory and approval flags. The value is held as a String whatever
 * ElementDataType says, so any conversion by that type is left to the reader.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewFields implements Serializable {
    public static final String $TYPE="NewFields";

    @SerializedName("ElementExistId")
    private Integer ElementExistId;

    @SerializedName("ElementShortName")
    private String ElementShortName;

    @SerializedName("ElementLongName")
    private String ElementLongName;

    @SerializedName("ElementDataType")
    private String ElementDataType;

    @SerializedName("IsDropDown")
    private Boolean IsDropDown;

    @SerializedName("Frequency")
    private String Frequency;

    @SerializedName("Compulsory")
    private Boolean Compulsory;

    /**
     * Gson stores a JSON number here as its text, so 1500 arrives as "1500"; a missing key leaves
     * null.
     */
    @SerializedName("Value")
    private String Value;

    /**
     * Holds a single SettingsItem rather than the keyed map in Settings; null means the JSON had
     * no Settings object for this field.
     */
    @SerializedName("Settings")
    private SettingsItem Settings;

    public Integer getElementExistId() {
        return ElementExistId;
    }

    public String getElementShortName() {
        return ElementShortName;
    }

    public String getElementLongName() {
        return ElementLongName;
    }

    public String getElementDataType() {
        return ElementDataType;
    }

    public Boolean getIsDropDown() {
        return IsDropDown;
    }

    public String getFrequency() {
        return Frequency;
    }

    public Boolean getCompulsory() {
        return Compulsory;
    }

    public String getValue() {
        return Value;
    }


    public SettingsItem getSettings() {
        return Settings;
    }
}
