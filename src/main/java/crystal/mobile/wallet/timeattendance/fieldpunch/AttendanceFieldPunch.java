/*
 * A plain record of one field punch, stored in the AttendanceFieldPunch table and read from or
 * written to JSON under Gson names that match its column names. It holds the punch time and in/out
 * flag, the location fix with its address parts, approval and status values, and a synced flag.
 * There is no logic beyond getters and setters. The types need care: location numbers are nullable
 * Double while their setters take double, the approval flags are text, and synced is a nullable
 * Boolean.
 */
package crystal.mobile.wallet.timeattendance.fieldpunch;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.Table;

import java.util.Date;

/**
 * Rows get a local auto-numbered _id, which has no getter or setter in this class.
 */
@Table(autoIncrementID = true, dataSet = WalletDatabase.class, name = "AttendanceFieldPunch", version = 30)
public class AttendanceFieldPunch {
    public static final String $TYPE = "ApiFieldPunchModel";
    @IsID
    private int _id;

    /**
     * The only field here marked IsSubID, as Id is in ApiSubFieldPunchApproval; it is held as
     * text, not a number.
     */
    @IsSubID
    @SerializedName("GeoAttendanceLogId")
    @FieldName("GeoAttendanceLogId")
    private String GeoAttendanceLogId;

    /**
     * An int here, while ApiSubFieldPunchApproval keeps AssociateId as a String, so copying
     * between the two needs a conversion.
     */
    @SerializedName("AssociateId")
    @FieldName("AssociateId")
    private int AssociateId;

    /**
     * Written as java.util.Date in full, which is the same type as the imported Date on the later
     * fields.
     */
    @SerializedName("InOutDateTime")
    @FieldName("InOutDateTime")
    private java.util.Date InOutDateTime;

    @SerializedName("SubmitTime")
    @FieldName("SubmitTime")
    private java.util.Date SubmitTime;

    /**
     * The card in ApiSubFieldPunchApproval reads "I", trimmed and in any case, as punch in, and
     * any other text as punch out.
     */
    @SerializedName("InOut")
    @FieldName("InOut")
    private String InOut;

    /**
     * Latitude, Longitude, Altitude and Accuracy are boxed Doubles and stay null until set.
     * Unboxing a null getter result into a double throws NullPointerException.
     */
    @SerializedName("Latitude")
    @FieldName("Latitude")
    private Double Latitude;

    @SerializedName("Longitude")
    @FieldName("Longitude")
    private Double Longitude;

    @SerializedName("Altitude")
    @FieldName("Altitude")
    private Double Altitude;

    @SerializedName("Accuracy")
    @FieldName("Accuracy")
    private Double Accuracy;

    @SerializedName("Address")
    @FieldName("Address")
    private String Address;

    @SerializedName("Provider")
    @FieldName("Provider")
    private String Provider;

    @SerializedName("SubLocality")
    @FieldName("SubLocality")
    private String SubLocality;

    @SerializedName("Locality")
    @FieldName("Locality")
    private String Locality;

    @SerializedName("SubAdminArea")
    @FieldName("SubAdminArea")
    private String SubAdminArea;

    @SerializedName("AdminArea")
    @FieldName("AdminArea")
    private String AdminArea;

    @SerializedName("PostalCode")
    @FieldName("PostalCode")
    private String PostalCode;

    @SerializedName("Country")
    @FieldName("Country")
    private String Country;

    @SerializedName("Route")
    @FieldName("Route")
    private String Route;

    @SerializedName("Remarks")
    @FieldName("Remarks")
    private String Remarks;

    @SerializedName("EntryType")
    @FieldName("EntryType")
    private String EntryType;

    /**
     * IsAccepted and IsCancelledOrRejected are text here, though ApiSubFieldPunchApproval holds
     * the same names as booleans. Code that tests them must compare strings.
     */
    @SerializedName("IsAccepted")
    @FieldName("IsAccepted")
    private String IsAccepted;

    @SerializedName("IsCancelledOrRejected")
    @FieldName("IsCancelledOrRejected")
    private String IsCancelledOrRejected;

    /**
     * A plain int, so it is 0 in a new object until set.
     */
    @SerializedName("Status")
    @FieldName("Status")
    private int Status;

    /**
     * Unlike the text approval flags above, IsSpecial and HideNotification are primitive booleans
     * and are false until set.
     */
    @SerializedName("IsSpecial")
    @FieldName("IsSpecial")
    private boolean IsSpecial;


    @SerializedName("HideNotification")
    @FieldName("HideNotification")
    private boolean HideNotification;

    @SerializedName("CreatedDate")
    @FieldName("CreatedDate")
    private Date CreatedDate;

    @SerializedName("CreatedBy")
    @FieldName("CreatedBy")
    private String CreatedBy;

    @SerializedName("PunchDate")
    @FieldName("PunchDate")
    private Date PunchDate;

    /**
     * The field name is lowercase unlike the rest, but the annotations make both the JSON key and
     * the column "Synced". As a Boolean it can be null, true or false.
     */
    @SerializedName("Synced")
    @FieldName("Synced")
    private Boolean synced;

    public String getGeoAttendanceLogId() {
        return GeoAttendanceLogId;
    }

    public void setGeoAttendanceLogId(String geoAttendanceLogId) {
        GeoAttendanceLogId = geoAttendanceLogId;
    }

    public int getAssociateId() {
        return AssociateId;
    }

    public void setAssociateId(int associateId) {
        AssociateId = associateId;
    }

    public Date getInOutDateTime() {
        return InOutDateTime;
    }

    public void setInOutDateTime(Date inOutDateTime) {
        InOutDateTime = inOutDateTime;
    }

    public Date getSubmitTime() {
        return SubmitTime;
    }

    public void setSubmitTime(Date submitTime) {
        SubmitTime = submitTime;
    }

    public String getInOut() {
        return InOut;
    }

    public void setInOut(String inOut) {
        InOut = inOut;
    }

    /**
     * Returns the boxed value, which may be null.
     */
    public Double getLatitude() {
        return Latitude;
    }

    /**
     * This setter and the ones for Longitude, Altitude and Accuracy take a primitive, so they can
     * never put a field back to null.
     */
    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public Double getAltitude() {
        return Altitude;
    }

    public void setAltitude(double altitude) {
        Altitude = altitude;
    }

    public Double getAccuracy() {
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

    public String getProvider() {
        return Provider;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }

    public String getSubLocality() {
        return SubLocality;
    }

    public void setSubLocality(String subLocality) {
        SubLocality = subLocality;
    }

    public String getLocality() {
        return Locality;
    }

    public void setLocality(String locality) {
        Locality = locality;
    }

    public String getSubAdminArea() {
        return SubAdminArea;
    }

    public void setSubAdminArea(String subAdminArea) {
        SubAdminArea = subAdminArea;
    }

    public String getAdminArea() {
        return AdminArea;
    }

    public void setAdminArea(String adminArea) {
        AdminArea = adminArea;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public void setPostalCode(String postalCode) {
        PostalCode = postalCode;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getRoute() {
        return Route;
    }

    public void setRoute(String route) {
        Route = route;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public String getEntryType() {
        return EntryType;
    }

    public void setEntryType(String entryType) {
        EntryType = entryType;
    }

    /**
     * The value is a String, read through getIsAccepted rather than an is-prefixed boolean
     * accessor.
     */
    public String getIsAccepted() {
        return IsAccepted;
    }

    public void setIsAccepted(String isAccepted) {
        IsAccepted = isAccepted;
    }

    public String getIsCancelledOrRejected() {
        return IsCancelledOrRejected;
    }

    public void setIsCancelledOrRejected(String isCancelledOrRejected) {
        IsCancelledOrRejected = isCancelledOrRejected;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public boolean isSpecial() {
        return IsSpecial;
    }

    public void setSpecial(boolean special) {
        IsSpecial = special;
    }

    public boolean isHideNotification() {
        return HideNotification;
    }

    public void setHideNotification(boolean hideNotification) {
        HideNotification = hideNotification;
    }

    public Date getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(Date createdDate) {
        CreatedDate = createdDate;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    public Date getPunchDate() {
        return PunchDate;
    }

    public void setPunchDate(Date punchDate) {
        PunchDate = punchDate;
    }

    /**
     * May return null when the flag was never set, so callers unboxing it into a boolean must
     * check first.
     */
    public Boolean getSynced() {
        return synced;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }
}
