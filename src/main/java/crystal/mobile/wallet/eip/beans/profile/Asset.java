/*
 * Holds one asset record deserialized by Gson, with only getters, so all values come from the
 * JSON. Numeric ids are boxed Integers that are null when their keys are absent, and the three
 * Incharge fields carry an associate's id, name and code side by side.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Asset implements Serializable {

    public static final String $TYPE = "Asset";

    /**
     * Same key name as AssetEntry's AssetId.
     */
    @SerializedName("AssetId")
    private Integer AssetId;

    @SerializedName("UniqueNumber")
    private String UniqueNumber;

    @SerializedName("AssetName")
    private String AssetName;

    @SerializedName("Make")
    private String Make;

    @SerializedName("Model")
    private String Model;

    @SerializedName("Colour")
    private String Colour;

    /**
     * Boxed, so unboxing it when the key was absent throws NullPointerException.
     */
    @SerializedName("InchargeAssociateId")
    private Integer InchargeAssociateId;

    @SerializedName("SerialNumber")
    private String SerialNumber;

    @SerializedName("InchargeName")
    private String InchargeName;

    @SerializedName("InchargeCode")
    private String InchargeCode;

    /**
     * AssetRemarks sits under its own key, apart from AssetEntry's EntryRemarks.
     */
    @SerializedName("AssetRemarks")
    private String AssetRemarks;

    public Integer getAssetId() {
        return AssetId;
    }

    public String getUniqueNumber() {
        return UniqueNumber;
    }

    public String getAssetName() {
        return AssetName;
    }

    public String getMake() {
        return Make;
    }

    public String getModel() {
        return Model;
    }

    public String getColour() {
        return Colour;
    }

    public Integer getInchargeAssociateId() {
        return InchargeAssociateId;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public String getInchargeName() {
        return InchargeName;
    }

    public String getInchargeCode() {
        return InchargeCode;
    }

    public String getAssetRemarks() {
        return AssetRemarks;
    }

}
