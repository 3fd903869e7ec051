/*
 * One salary component: id, short and long names, fixed and compulsory flags, a numeric value, and
 * a SettingsItem carrying its view, edit, mandatory and approval flags.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SalaryElement implements Serializable {
    public static final String $TYPE="SalaryElement";
    @SerializedName("ElementExistId")
    private Integer ElementExistId;
    @SerializedName("ElementShortName")
    private String ElementShortName;
    @SerializedName("ElementLongName")
    private String ElementLongName;
    @SerializedName("IsFixed")
    private Boolean IsFixed;
    @SerializedName("Compulsory")
    private Boolean Compulsory;
    /**
     * Value is a Double, so Gson accepts a JSON number or a numeric string here, but a non-numeric
     * string makes the parse throw; a missing key leaves null.
     */
    @SerializedName("Value")
    private Double Value;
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

    public Boolean getIsFixed() {
        return IsFixed;
    }

    public Boolean getCompulsory() {
        return Compulsory;
    }

    public Double getValue() {
        return Value;
    }

    public SettingsItem getSettings() {
        return Settings;
    }
}
