/*
 * Carries five boxed Boolean flags, one per asset attribute, read from JSON keys of the same
 * names. Each getter returns null when its key is absent, so callers must treat null apart from
 * false, because unboxing a null throws NullPointerException.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AssetValidation implements Serializable {
    public static final String $TYPE = "AssetValidation";

    @SerializedName("RequiredSerialNo")
    private Boolean RequiredSerialNo;

    @SerializedName("RequiredMake")
    private Boolean RequiredMake;

    @SerializedName("RequiredModel")
    private Boolean RequiredModel;

    @SerializedName("RequiredColour")
    private Boolean RequiredColour;

    @SerializedName("RequiredIncharge")
    private Boolean RequiredIncharge;

    public Boolean getRequiredSerialNo() {
        return RequiredSerialNo;
    }

    public Boolean getRequiredMake() {
        return RequiredMake;
    }

    public Boolean getRequiredModel() {
        return RequiredModel;
    }

    public Boolean getRequiredColour() {
        return RequiredColour;
    }

    public Boolean getRequiredIncharge() {
        return RequiredIncharge;
    }
}
