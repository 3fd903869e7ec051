/*
 * Implements ISyncDelete with the same five mapped fields and annotations as ApiTOSyncDelete,
 * differing only in class name and $TYPE value. Gson fills the public fields from the JSON keys
 * IntId, UniqueId, TableName, CompanyId and AssociateId. Each getter hands back its field as is,
 * including null.
 */
package crystal.mobile.wallet.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;

import java.util.UUID;

public class ApiWalletSyncDelete implements ISyncDelete {

    public static final String $TYPE = "ApiWalletSyncDelete";

    /**
     * Marked IsID but without a getter, so code that goes through ISyncDelete never sees it.
     */
    @IsID
    public int _id;

    @SerializedName("IntId")
    @FieldName("IntId")
    public Integer IntId;

    @SerializedName("UniqueId")
    @FieldName("UniqueId")
    public UUID UniqueId;

    @SerializedName("TableName")
    @FieldName("TableName")
    public String TableName;

    @SerializedName("CompanyId")
    @FieldName("CompanyId")
    public Integer CompanyId;

    @SerializedName("AssociateId")
    @FieldName("AssociateId")
    public Integer AssociateId;

    @Override
    public Integer getCompanyId() {
        return CompanyId;
    }

    @Override
    public Integer getAssociateId() {
        return AssociateId;
    }

    @Override
    public UUID getUniqueId() {
        return UniqueId;
    }

    @Override
    public Integer getIntId() {
        return IntId;
    }

    @Override
    public String getTableName() {
        return TableName;
    }
}
