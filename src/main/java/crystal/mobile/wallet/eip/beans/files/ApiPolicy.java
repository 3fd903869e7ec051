/*
 * Describes one policy entry that is synced through EIPFileApiWebService with the SyncPolicies
 * method and stored in the FileApiPolicy table. Gson fills the fields from JSON keys of the same
 * names; there are no setters.
 */
package crystal.mobile.wallet.eip.beans.files;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.eip.web.EIPFileApiWebService;

/**
 * Shares the module id and sync settings pattern used by ApiMagazine.
 */
@Table(dataSet = WalletDatabase.class, name = "FileApiPolicy", version = 1,autoIncrementID = true)
@Sync(syncID = ApiPolicy.$TYPE,
        methodName = "SyncPolicies",
        syncEvery = 3600000L,
        webService = EIPFileApiWebService.class,
        syncHelper = SyncHelper.class,
        isSecure = true)

@Module(moduleId = "0e00871c-84f2-4c00-998b-9d0e5917676b", defaultSync = false)
public class ApiPolicy {

    public static final String $TYPE = "ApiPolicy";

    /**
     * Local auto-incremented row key, separate from the server Id.
     */
    @IsID
    private int _id;

    /**
     * The server id, marked as sub id.
     */
    @IsSubID
    @SerializedName("Id")
    @FieldName("Id")
    private Integer Id;

    @SerializedName("PolicyName")
    @FieldName("PolicyName")
    private String PolicyName;

    @SerializedName("Active")
    @FieldName("Active")
    private Boolean Active;

    public Integer getId() {
        return Id;
    }

    public String getPolicyName() {
        return PolicyName;
    }

    /**
     * May be null when the JSON has no Active key.
     */
    public Boolean getActive() {
        return Active;
    }
}
