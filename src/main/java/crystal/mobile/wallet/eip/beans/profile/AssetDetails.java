/*
 * Groups the asset section under three JSON keys: AssetEntries, Assets and AssetValidation. The
 * getters return what Gson stored, which is null when a key is absent or when ApiProfile's
 * fallback builds this object with the default constructor.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AssetDetails implements Serializable {
    public static final String $TYPE = "AssetDetails";

    @SerializedName("AssetEntries")
    private List<AssetEntry> AssetEntries;

    @SerializedName("Assets")
    private List<Asset> Assets;

    /**
     * The field shares its name with its type; inside the getter, the return expression refers to
     * the field.
     */
    @SerializedName("AssetValidation")
    private AssetValidation AssetValidation;

    public List<AssetEntry> getAssetEntries() {
        return AssetEntries;
    }

    public List<Asset> getAssets() {
        return Assets;
    }

    public AssetValidation getAssetValidation() {
        return AssetValidation;
    }

}
