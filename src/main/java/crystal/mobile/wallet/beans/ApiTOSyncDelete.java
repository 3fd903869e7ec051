/*
 * Implements ISyncDelete with five public fields mapped from JSON by Gson: TableName, an integer
 * IntId, a UUID UniqueId, CompanyId and AssociateId. Each getter returns its field unchanged, null
 * included. Unlike the synced record classes, it carries no Table or Sync annotation.
 */
package crystal.mobile.wallet.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;

import java.util.UUID;

public class ApiTOSyncDelete implements ISyncDelete {

    public static final String $TYPE = "ApiTOSyncDelete";

    /**
     * Local key only; ISyncDelete offers no accessor for it.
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
