/*
 * Geofence record that Gson fills from the SyncGeoFences response of OLMSApiGeoFenceWebService and
 * that is stored in the GeoFence table of WalletDatabase, synced hourly. Because autoIncrementID
 * is false, the server's GeoFenceId, marked IsID, is the row key. The getters box the primitive
 * fields and give the two nullable flags fixed defaults.
 */
package crystal.mobile.wallet.beans;

import android.app.AlarmManager;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.FieldVersion;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.olms.web.OLMSApiGeoFenceWebService;

@Table(name = "GeoFence",version = 15, dataSet = WalletDatabase.class,autoIncrementID = false)
@Sync(isSecure = true, webService = OLMSApiGeoFenceWebService.class, methodName = "SyncGeoFences", syncHelper = SyncHelper.class, syncEvery = AlarmManager.INTERVAL_HOUR, syncID = "ApiGeoFenceModel")
@Module(moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D",defaultSync = true)
public class ApiGeofenceModel {
    @FieldName("Address")
    @SerializedName("Address")
    private String Address;
    @FieldName("CompanyId")
    @SerializedName("CompanyId")
    private int CompanyId;
    /**
     * Boxed, so a missing JSON key or column stays null; getDeleted maps that to false.
     */
    @FieldName("IsDeleted")
    @SerializedName("IsDeleted")
    private Boolean IsDeleted;
    @FieldName("IsForCurrentUser")
    @SerializedName("IsForCurrentUser")
    @FieldVersion(version = 17)
    private Boolean IsForCurrentUser;
    /**
     * Latitude and Longitude are boxed and returned as they are, so callers may get null.
     */
    @FieldName("Latitude")
    @SerializedName("Latitude")
    private Double Latitude;
    @FieldName("Longitude")
    @SerializedName("Longitude")
    private Double Longitude;
    @FieldName("Radius")
    @SerializedName("Radius")
    private int Radius;
    @FieldName("GeoFenceId")
    @SerializedName("GeoFenceId")
    @IsID
    private int GeoFenceId;

    public static final String $TYPE= "GeoFenceModel";

    /**
     * Boxes an int field, so this and the other Integer getters never return null; a missing key
     * yields 0.
     */
    public Integer getGeoFenceId() {
        return GeoFenceId;
    }

    public String getAddress() {
        return Address;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public Integer getRadius() {
        return Radius;
    }

    public Integer getCompanyId() {
        return CompanyId;
    }

    public Boolean getDeleted() {
        return IsDeleted==null?false:IsDeleted;
    }

    /**
     * A null flag reads as true, so a geofence without the value counts as belonging to the
     * current user.
     */
    public Boolean getForCurrentUser() {
        return IsForCurrentUser==null?true:IsForCurrentUser;
    }
}
