/*
 * Holds one punch record with its times, position, address parts and sync flag. It maps to the
 * VirtualPunch table of WalletDatabase through @Table and @FieldName, and to JSON keys through
 * Gson's @SerializedName. Numeric and flag fields are boxed so they can be unset, while several
 * getters return primitives. Latitude, longitude, altitude, accuracy, employeeId and synced each
 * have two setter overloads that write the same field.
 */
package crystal.mobile.wallet.virtualpunch;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.FieldVersion;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.Table;

import java.util.Date;
import java.util.UUID;

/**
 * The class offers no setter for _id, so here it can only be read, through get_id and getLogId.
 */
@Table(name = "VirtualPunch", dataSet = WalletDatabase.class, version = 2, autoIncrementID = true)
public class VirtualPunch {

    /**
     * $TYPE repeats the table name as a constant string.
     */
    public static final String $TYPE = "VirtualPunch";

    @IsID
    private int _id;

    @FieldName("PunchDate")
    @SerializedName("PunchDate")
    private Date punchDate;

    @FieldName("PunchDateTime")
    @SerializedName("PunchDateTime")
    private Date punchDateTime;

    @FieldName("Remarks")
    @SerializedName("Remarks")
    @FieldVersion(version = 3)
    private String Remarks;

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public String getInOut() {
        return inOut;
    }

    public void setInOut(String inOut) {
        this.inOut = inOut;
    }

    /**
     * inOut is stored as a String, not a number.
     */
    @FieldName("InOut")
    @SerializedName("InOut")
    private String inOut;

    /**
     * Boxed so an unset coordinate stays null; the primitive getters below unbox it and throw
     * NullPointerException on null, so read them only after a setter has run. The same holds for
     * longitude, altitude and accuracy.
     */
    @FieldName("Latitude")
    @SerializedName("Latitude")
    private Double Latitude;

    @FieldName("Longitude")
    @SerializedName("Longitude")
    private Double Longitude;

    @FieldName("Altitude")
    @SerializedName("Altitude")
    private Double Altitude;

    @FieldName("Accuracy")
    @SerializedName("Accuracy")
    private Double Accuracy;

    public UUID getPunchId() {
        return punchId;
    }

    public void setPunchId(UUID punchId) {
        this.punchId = punchId;
    }

    @IsSubID
    @FieldName("PunchId")
    @SerializedName("PunchId")
    private UUID punchId;

    @FieldName("EmployeeId")
    @SerializedName("EmployeeId")
    private Integer employeeId;

    @FieldName("RequestId")
    @SerializedName("RequestId")
    private String requestId;

    @FieldName("Address")
    @SerializedName("Address")
    private String Address;

    @FieldName("Provider")
    @SerializedName("Provider")
    private String Provider;

    /**
     * A Boolean, so a record may have no sync state; getSynced returns it as is.
     */
    @FieldName("Synced")
    @SerializedName("Synced")
    private Boolean synced;

    /**
     * The seven address parts from SubLocality through Route are plain strings stored beside the
     * combined Address.
     */
    @FieldName("SubLocality")
    @SerializedName("SubLocality")
    private String SubLocality;

    @FieldName("Locality")
    @SerializedName("Locality")
    private String Locality;

    @FieldName("SubAdminArea")
    @SerializedName("SubAdminArea")
    private String SubAdminArea;

    @FieldName("AdminArea")
    @SerializedName("AdminArea")
    private String AdminArea;

    @FieldName("PostalCode")
    @SerializedName("PostalCode")
    private String PostalCode;

    @FieldName("Country")
    @SerializedName("Country")
    private String Country;

    @FieldName("Route")
    @SerializedName("Route")
    private String Route;

    public String getSubLocality() {
        return SubLocality;
    }

    public void setSubLocality(String subLocality) {
        this.SubLocality = subLocality;
    }

    public String getLocality() {
        return Locality;
    }

    public void setLocality(String locality) {
        this.Locality = locality;
    }

    public String getSubAdminArea() {
        return SubAdminArea;
    }

    public void setSubAdminArea(String subAdminArea) {
        this.SubAdminArea = subAdminArea;
    }

    public String getAdminArea() {
        return AdminArea;
    }

    public void setAdminArea(String adminArea) {
        this.AdminArea = adminArea;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public void setPostalCode(String postalCode) {
        this.PostalCode = postalCode;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        this.Country = country;
    }

    public String getRoute() {
        return Route;
    }

    public void setRoute(String route) {
        this.Route = route;
    }

    /**
     * Java picks this Integer overload for a boxed argument, which may be null, and the int
     * overload for a primitive; both write the same field.
     */
    public void setEmployeeId(Integer employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * The Double setters accept null to clear a value; a primitive double argument selects the
     * double overload further down instead.
     */
    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public void setAltitude(Double altitude) {
        Altitude = altitude;
    }

    public void setAccuracy(Double accuracy) {
        Accuracy = accuracy;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    public Boolean getSynced() {
        return synced;
    }

    /**
     * Unboxes to int, so it throws when employeeId was never set.
     */
    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public Date getPunchDate() {
        return punchDate;
    }

    public void setPunchDate(Date punchDate) {
        this.punchDate = punchDate;
    }

    public Date getPunchDateTime() {
        return punchDateTime;
    }

    public void setPunchDateTime(Date punchDateTime) {
        this.punchDateTime = punchDateTime;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getAltitude() {
        return Altitude;
    }

    public void setAltitude(double altitude) {
        Altitude = altitude;
    }

    public double getAccuracy() {
        return Accuracy;
    }

    public void setAccuracy(double accuracy) {
        Accuracy = accuracy;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public int get_id() {
        return _id;
    }

    /**
     * Returns the same _id widened to long.
     */
    public long getLogId() {
        return _id;
    }

    /**
     * Same value as getPunchDateTime; the separate punchDate field is not read here.
     */
    public Date getDateTime() {
        return punchDateTime;
    }

    public String getProvider() {
        return Provider;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Unboxes synced and throws when it is null, unlike getSynced.
     */
    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
