/*
 * Menu entry fetched hourly through SyncMenus on ApiWebService and stored in the Menus table. The
 * auto-increment _id is the local key, and the server's UUID Id is marked as the sub-ID. Rights
 * holds a JSON array of right names as text; isRightExists parses it once into a cached list and
 * matches names case-insensitively.
 */
package crystal.mobile.wallet.beans;

import android.app.AlarmManager;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.FieldVersion;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.web.ApiWebService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

@Table(name = "Menus",version = 1, dataSet = WalletDatabase.class,autoIncrementID = true)
@Sync(isSecure = true, webService = ApiWebService.class, methodName = "SyncMenus", syncHelper = SyncHelper.class, syncEvery = AlarmManager.INTERVAL_HOUR, syncID = "ApiMenuModel")
@Module(moduleId = "",defaultSync = true)
public class ApiMenuModel {
    @FieldName("ModuleId")
    @SerializedName("ModuleId")
    public String ModuleId;
    @FieldName("Name")
    @SerializedName("Name")
    public String Name;
    @FieldName("Id")
    @SerializedName("Id")
    @IsSubID
    private UUID Id;
    @FieldName("ParentId")
    @SerializedName("ParentId")
    public String ParentId;
    /**
     * JSON array text, for example ["View","Edit"]; tagged with field version 16.
     */
    @FieldName("Rights")
    @SerializedName("Rights")
    @FieldVersion(version = 16)
    public String Rights;

    @IsID
    private int _id;

    public UUID getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getModuleId() {
        return ModuleId;
    }

    public String getParentId() {
        return ParentId;
    }

    public static final String $TYPE = "ApiMenuModel";

    /**
     * Not stored. It is built on the first isRightExists call and never rebuilt, so later changes
     * to Rights are not seen by this object.
     */
    @NonDatabaseField
    private List<String> tRightsList;
    /**
     * With Rights ["View","Edit"], isRightExists("edit") parses two entries and returns true on
     * the second match; a null Rights always gives false.
     */
    public boolean isRightExists(String right){
        if(Rights==null) return false;
        if(tRightsList==null){
            tRightsList=new ArrayList<>();
            try {
                JSONArray array=new JSONArray(Rights);
                for (int i=0; i<array.length(); i++)
                    tRightsList.add(array.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (String r : tRightsList) {
            if(r.equalsIgnoreCase(right)) return true;
        }
        return false;
    }
}
