/*
 * Describes one magazine entry that is synced through EIPFileApiWebService with the SyncMagazines
 * method and stored in the FileApiMagazine table. Gson fills the fields from JSON keys of the same
 * names. Only getters exist, so values are set reflectively.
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

import java.util.Date;

/**
 * Uses the plain SyncHelper, unlike the anniversary card. It shares the same module id as the
 * other records.
 */
@Table(dataSet = WalletDatabase.class, name = "FileApiMagazine", version = 1,autoIncrementID = true)
@Sync(syncID = ApiMagazine.$TYPE,
        methodName = "SyncMagazines",
        syncEvery = 3600000L,
        webService = EIPFileApiWebService.class,
        syncHelper = SyncHelper.class,
        isSecure = true)

@Module(moduleId = "0e00871c-84f2-4c00-998b-9d0e5917676b", defaultSync = false)
public class ApiMagazine {

    public static final String $TYPE = "ApiMagazine";

    /**
     * Local auto-incremented row key, not taken from the JSON.
     */
    @IsID
    private int _id;

    /**
     * The server id, marked as sub id. It may be null if the JSON omits it.
     */
    @IsSubID
    @SerializedName("Id")
    @FieldName("Id")
    private Integer Id;

    @SerializedName("MagazineDate")
    @FieldName("MagazineDate")
    private Date MagazineDate;

    @SerializedName("MagazineName")
    @FieldName("MagazineName")
    private String MagazineName;

    @SerializedName("Active")
    @FieldName("Active")
    private Boolean Active;

    public Integer getId() {
        return Id;
    }

    public Date getMagazineDate() {
        return MagazineDate;
    }

    public String getMagazineName() {
        return MagazineName;
    }

    /**
     * Returned as a Boolean, so it is null when the key is absent.
     */
    public Boolean getActive() {
        return Active;
    }
}
