/*
 * Stores code and name pairs from the server in the Terminology table. Each row sits under a local
 * auto-increment _id, with the server's UUID Id marked IsSubID. The Sync annotation names
 * SyncTerminology with syncEvery 60 * 60 * 1000, the 3600000 that ApiMyInfo writes as a literal.
 * There are only getters, so Gson or the storage layer populates the fields by reflection.
 */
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
 * Terminology model
 * */

@Table(name = "Terminology", version = 1, autoIncrementID = true, dataSet = WalletDatabase.class)
@Module(moduleId = "", defaultSync = true)
@Sync(methodName = "SyncTerminology", isSecure = true, webService = ApiWebService.class, syncHelper = SyncHelper.class, syncEvery = 60 * 60 * 1000, syncID = "ApiTerminologyModel")
public class ApiTerminologyModel {

    public static final String $TYPE = "ApiTerminologyModel";

    @IsID
    private int _id;

    @SerializedName("Id")
    @FieldName("Id")
    @IsSubID
    private UUID Id;

    @SerializedName("Code")
    @FieldName("Code")
    private String Code;

    @SerializedName("Name")
    @FieldName("Name")
    private String Name;

    /**
     * Exposes the local key, which ApiMyInfo keeps without a getter.
     */
    public int get_id() {
        return _id;
    }

    public UUID getId() {
        return Id;
    }

    public String getCode() {
        return Code;
    }

    public String getName() {
        return Name;
    }

}
