/*
 * Named setting of a module, fetched hourly through SyncModuleSettings on ApiWebService and stored
 * in the ModuleSettingModel table, version 3. The auto-increment _id is the local key and the
 * string Id is the server's sub-ID. Value and Type are both kept as raw strings, and the getters
 * return them unconverted.
 */
package crystal.mobile.wallet.beans;

import android.app.AlarmManager;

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

@Table(name = "ModuleSettingModel",version = 3, dataSet = WalletDatabase.class,autoIncrementID = true)
@Sync(isSecure = true, webService = ApiWebService.class, methodName = "SyncModuleSettings", syncHelper = SyncHelper.class, syncEvery = AlarmManager.INTERVAL_HOUR, syncID = "ApiModuleSettingModel")
@Module(moduleId = "",defaultSync = true)
public class ApiModuleSettingModel {
    /**
     * Always text; callers must interpret it using Type, since nothing here converts it.
     */
    @FieldName("Value")
    @SerializedName("Value")
    private String Value;
    @FieldName("Type")
    @SerializedName("Type")
    private String Type;
    @FieldName("Name")
    @SerializedName("Name")
    private String Name;
    @FieldName("ModuleId")
    @SerializedName("ModuleId")
    private UUID ModuleId;
    /**
     * Unlike ModuleId, this id is kept as a plain String, not a UUID.
     */
    @FieldName("Id")
    @SerializedName("Id")
    @IsSubID
    private String Id;
    @IsID
    private int _id;

    public String getId() {
        return Id;
    }

    public UUID getModuleId() {
        return ModuleId;
    }

    public String getName() {
        return Name;
    }

    public String getType() {
        return Type;
    }

    public String getValue() {
        return Value;
    }

    public static final String $TYPE = "ApiModuleSettingModel";
}
