/*
 * Plain Gson model of a resolved address: the place-name parts of a location plus a bounding box
 * given by its north-east and south-west corner coordinates. Every field is public and mapped to
 * the JSON key of the same name; the getters return the fields unchanged with no checks.
 */
package crystal.mobile.wallet.beans;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class Address {
    /**
     * Type tag string, which differs from the class name.
     */
    public static final String $TYPE="AddressModel";
    public UUID getLocationId() {
        return LocationId;
    }

    public int getCompanyId() {
        return CompanyId;
    }

    public double getNorthEastLatitude() {
        return NorthEastLatitude;
    }

    public double getNorthEastLongitude() {
        return NorthEastLongitude;
    }

    public double getSouthWestLatitude() {
        return SouthWestLatitude;
    }

    public double getSouthWestLongitude() {
        return SouthWestLongitude;
    }

    public String getAddress() {
        return Address;
    }

    public String getSubLocality() {
        return SubLocality;
    }

    public String getLocality() {
        return Locality;
    }

    public String getSubAdminArea() {
        return SubAdminArea;
    }

    public String getAdminArea() {
        return AdminArea;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public String getRoute() {
        return Route;
    }
    /**
     * The fields can be written directly as well as read through the getters. When a key is
     * missing, Gson leaves numbers at 0 and objects at null.
     */
    @SerializedName("LocationId")
    public UUID LocationId;
    @SerializedName("CompanyId")
    public int CompanyId;
    @SerializedName("NorthEastLatitude")
    public double NorthEastLatitude;
    @SerializedName("NorthEastLongitude")
    public double NorthEastLongitude ;
    @SerializedName("SouthWestLatitude")
    public double SouthWestLatitude;
    @SerializedName("SouthWestLongitude")
    public double SouthWestLongitude;
    @SerializedName("Address")
    public String Address;
    @SerializedName("SubLocality")
    public String SubLocality;
    @SerializedName("Locality")
    public String Locality;
    @SerializedName("SubAdminArea")
    public String SubAdminArea;
    @SerializedName("AdminArea")
    public String AdminArea;
    @SerializedName("PostalCode")
    public String PostalCode;
    @SerializedName("Route")
    public String Route;

}
