/*
 * Holds one asset entry deserialized by Gson, with only getters. It repeats the descriptive keys
 * of Asset and adds an entry id, a submission date, release information and its own EntryRemarks.
 * Every field is an object type, so any missing key reads back as null.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class AssetEntry implements Serializable {

    public static final String $TYPE = "AssetEntry";

    @SerializedName("AssetEntryId")
    private Integer AssetEntryId;

    /**
     * Both Date fields are produced by Gson's date handling on the JSON string; no parsing happens
     * in this class.
     */
    @SerializedName("SubmissionDate")
    private Date SubmissionDate;

    @SerializedName("UniqueNumber")
    private String UniqueNumber;

    @SerializedName("AssetName")
    private String AssetName;

    @SerializedName("SerialNumber")
    private String SerialNumber;

    @SerializedName("Make")
    private String Make;

    @SerializedName("Model")
    private String Model;

    @SerializedName("Colour")
    private String Colour;

    /**
     * Remarks for this entry, kept apart from AssetRemarks further down.
     */
    @SerializedName("EntryRemarks")
    private String EntryRemarks;

    /**
     * ReleasedDate and Released are separate keys, and nothing here ties one to the other, so
     * either can be null while the other is set.
     */
    @SerializedName("ReleasedDate")
    private Date ReleasedDate;

    @SerializedName("Released")
    private Boolean Released;

    @SerializedName("InchargeName")
    private String InchargeName;

    /**
     * Boxed like the other ids, so it is null when the key is absent.
     */
    @SerializedName("AssetId")
    private Integer AssetId;

    @SerializedName("InchargeAssociateId")
    private Integer InchargeAssociateId;

    @SerializedName("InchargeCode")
    private String InchargeCode;

    @SerializedName("AssetRemarks")
    private String AssetRemarks;

    public Integer getAssetEntryId() {
        return AssetEntryId;
    }

    public Date getSubmissionDate() {
        return SubmissionDate;
    }

    public String getEntryRemarks() {
        return EntryRemarks;
    }

    /**
     * Returns a Boolean that may be null; testing it directly in an if statement throws
     * NullPointerException when it is null.
     */
    public Boolean getReleased() {
        return Released;
    }

    public Date getReleasedDate() {
        return ReleasedDate;
    }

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
