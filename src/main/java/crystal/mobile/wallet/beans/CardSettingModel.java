package crystal.mobile.wallet.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.web.ApiWebService;

import java.util.UUID;

/**
 * Keeps one card setting per row of the ApiCardSettings table: a setting UUID, a provider UUID, a
 * sort position and an enabled flag. Its $TYPE, table name and syncID all read ApiCardSettings,
 * whereas most other classes here use the class name for $TYPE. The fields are public yet also
 * have getters and setters, so code may touch either, and getEnabled is the one accessor that
 * alters what it returns.
 */
@Table(name = "ApiCardSettings", version = 21, autoIncrementID = true, dataSet = WalletDatabase.class)
@Module(moduleId = "", defaultSync = true)
@Sync(methodName = "SyncCardSettings", isSecure = true, webService = ApiWebService.class, syncHelper = SyncHelper.class, syncEvery = 60 * 60 * 1000, syncID = "ApiCardSettings")
public class CardSettingModel {

    public static final String $TYPE = "ApiCardSettings";

    /**
     * Explicit no-argument constructor, which Gson and reflective loaders can use to build
     * instances.
     */
    public CardSettingModel() {
    }

    @IsID
    private int _id;

    @IsSubID
    @SerializedName("CardSettingId")
    @FieldName("CardSettingId")
    public UUID CardSettingId;

    @SerializedName("CardProviderId")
    @FieldName("CardProviderId")
    public UUID CardProviderId;

    @SerializedName("SortOrder")
    @FieldName("SortOrder")
    public Integer SortOrder;
    @SerializedName("IsEnabled")
    @FieldName("IsEnabled")
    public Boolean IsEnabled;

    public UUID getCardSettingId() {
        return CardSettingId;
    }

    public void setCardSettingId(UUID cardSettingId) {
        this.CardSettingId = cardSettingId;
    }

    public UUID getCardProviderId() {
        return CardProviderId;
    }

    public void setCardProviderId(UUID cardProviderId) {
        this.CardProviderId = cardProviderId;
    }

    public Integer getSortOrder() {
        return SortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.SortOrder = sortOrder;
    }

    public Boolean getEnabled() {
        // Null reads as false, so a flag missing from JSON or set through setEnabled(null) counts
        // as disabled, while the field itself still holds null.
        return (IsEnabled == null ? false : IsEnabled);
    }

    public void setEnabled(Boolean enabled) {
        IsEnabled = enabled;
    }
}
