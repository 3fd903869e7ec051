/*
 * Holds one correction type that Gson reads from the JSON keys Id, Name and AutoValidationRule,
 * with plain accessors and no table mapping; Gson parses the id as a UUID and leaves the flag
 * false when its key is absent.
 */
package crystal.mobile.wallet.timeattendance.beans.regularization;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class ApiDefaultCorrectionType {
    public static final String $TYPE = "AsPerRuleCorrectionType";

    @SerializedName("Id")
    private UUID Id;

    @SerializedName("Name")
    private String Name;

    @SerializedName("AutoValidationRule")
    private boolean AutoValidationRule;

    public UUID getId() {
        return Id;
    }

    public void setId(UUID id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean isAutoValidationRule() {
        return AutoValidationRule;
    }

    public void setAutoValidationRule(boolean autoValidationRule) {
        AutoValidationRule = autoValidationRule;
    }
}
