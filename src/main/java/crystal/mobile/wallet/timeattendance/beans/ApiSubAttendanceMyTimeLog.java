/*
 * Plain data holder for one subordinate's in/out punch. Gson maps it from JSON, FieldName maps it
 * to storage columns, and IAttendanceTimeLog exposes it read-only. Setters fill it one field at a
 * time, and no method derives or checks a value.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;

import java.util.Date;
import java.util.UUID;

public class ApiSubAttendanceMyTimeLog implements IAttendanceTimeLog {

    public static final String $TYPE = "ApiSubInOutReport";

    /**
     * Has no SerializedName or FieldName, so Gson uses the field name "_id"; this is the local id,
     * separate from the UUID Id.
     */
    @IsID
    private int _id;

    /**
     * Gson reads a UUID from its standard hyphenated string form, so a JSON value in any other
     * form fails to parse.
     */
    @FieldName(value = "Id")
    @SerializedName("Id")
    @IsSubID
    private UUID Id;

    @FieldName(value = "AssociateId")
    @SerializedName("AssociateId")
    private int AssociateId;

    @FieldName(value = "AssociateName")
    @SerializedName("AssociateName")
    private String AssociateName;

    @FieldName(value = "DeviceId")
    @SerializedName("DeviceId")
    private int DeviceId;

    @FieldName(value = "DeviceName")
    @SerializedName("DeviceName")
    private String DeviceName;

    @FieldName(value = "InOutDateTime")
    @SerializedName("InOutDateTime")
    private Date InOutDateTime;

    /**
     * Raw in/out code, returned unchanged by getInOut; it is not mapped to any meaning here.
     */
    @FieldName(value = "InOut")
    @SerializedName("InOut")
    private int InOut;

    @FieldName(value = "IsGeo")
    @SerializedName("IsGeo")
    private boolean IsGeo;

    @FieldName(value = "Address")
    @SerializedName("Address")
    private String Address;

    @FieldName(value = "Remarks")
    @SerializedName("Remarks")
    private String Remarks;

    /**
     * Primitive coordinates stay 0.0 when the JSON leaves them out.
     */
    @FieldName(value = "Latitude")
    @SerializedName("Latitude")
    private double Latitude;

    @FieldName(value = "Longitude")
    @SerializedName("Longitude")
    private double Longitude;

    @FieldName(value = "Accuracy")
    @SerializedName("Accuracy")
    private double Accuracy;

    @FieldName(value = "Provider")
    @SerializedName("Provider")
    private String Provider;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Returns the same value as getRemark, which implements the interface; both read Remarks.
     */
    public String getRemarks() {
        return Remarks;
    }

    /**
     * Same flag as getIsGeo; setGeo is its only writer in this class.
     */
    public boolean isGeo() {
        return IsGeo;
    }

    public void setId(UUID id) {
        Id = id;
    }

    public void setAssociateId(int associateId) {
        AssociateId = associateId;
    }

    public void setAssociateName(String associateName) {
        AssociateName = associateName;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public void setInOutDateTime(Date inOutDateTime) {
        InOutDateTime = inOutDateTime;
    }

    public void setInOut(int inOut) {
        InOut = inOut;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public void setAccuracy(double accuracy) {
        Accuracy = accuracy;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public void setGeo(boolean geo) {
        IsGeo = geo;
    }

    @Override
    public UUID getId() {
        return Id;
    }

    @Override
    public int getAssociateId() {
        return AssociateId;
    }

    @Override
    public String getAssociateName() {
        return AssociateName;
    }

    @Override
    public int getDeviceId() {
        return DeviceId;
    }

    @Override
    public String getDeviceName() {
        return DeviceName;
    }

    @Override
    public String getProvider() {
        return Provider;
    }

    @Override
    public Date getInOutDateTime() {
        return InOutDateTime;
    }

    @Override
    public int getInOut() {
        return InOut;
    }

    @Override
    public boolean getIsGeo() {
        return IsGeo;
    }

    @Override
    public String getAddress() {
        return Address;
    }

    @Override
    public double getLatitude() {
        return Latitude;
    }

    @Override
    public double getLongitude() {
        return Longitude;
    }

    @Override
    public double getAccuracy() {
        return Accuracy;
    }

    /**
     * Interface accessor for Remarks, singular in name, unlike the getRemarks above.
     */
    @Override
    public String getRemark() {
        return Remarks;
    }

}
