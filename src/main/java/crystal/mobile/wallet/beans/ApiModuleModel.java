/*
 * Module record fetched hourly through SyncModules on ApiWebService into the Modules table of
 * WalletDatabase. Gson fills the name, description and server UUID Id, which is marked as the
 * sub-ID, while the auto-increment _id is the local row key. Only getters are exposed.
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

@Table(name = "Modules",version = 1, dataSet = WalletDatabase.class,autoIncrementID = true)
@Sync(isSecure = true, webService = ApiWebService.class, methodName = "SyncModules", syncHelper = SyncHelper.class, syncEvery = AlarmManager.INTERVAL_HOUR, syncID = "ApiModuleModel")
@Module(moduleId = "",defaultSync = true)
public class ApiModuleModel {
    @FieldName("Name")
    @SerializedName("Name")
    private String Name;
    @FieldName("Description")
    @SerializedName("Description")
    private String Description;
    @FieldName("Id")
    @SerializedName("Id")
    @IsSubID
    private UUID Id;
    /**
     * Assigned by the database layer, not by Gson, and not exposed by any getter.
     */
    @IsID
    private int _id;

    public UUID getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getDescription() {
        return Description;
    }

    public static final String $TYPE = "ApiModuleModel";
}
