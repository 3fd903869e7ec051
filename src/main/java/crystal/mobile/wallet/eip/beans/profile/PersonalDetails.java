/*
 * Holds an employee's personal profile read by Gson. It has permanent and present address blocks
 * with parallel city, district, state, pincode and phone fields, plus contact details, family
 * status, and passport and driving-licence data. IsSameAddress sits beside the present-address
 * fields, but nothing here copies one block into the other, so both hold whatever the JSON sent.
 * Only getChildren alters what it returns; every other getter hands back the parsed field, which
 * is null when its key was absent. No serialVersionUID is declared, so Java serialization derives
 * one from the class shape, and adding or removing fields makes earlier serialized instances
 * unreadable.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class PersonalDetails implements Serializable {
    public static final String $TYPE="PersonalDetails";
    @SerializedName("PermanentAddress")
    private String PermanentAddress;
    @SerializedName("PermanentCity")
    private String PermanentCity;
    @SerializedName("PermanentDistrict")
    private String PermanentDistrict;
    @SerializedName("PermanentState")
    private String PermanentState;
    /**
     * Pincodes and phone numbers are Strings, so leading zeros and separators are kept exactly as
     * received.
     */
    @SerializedName("PermanentPincode")
    private String PermanentPincode;
    @SerializedName("PermanentPhoneNumber")
    private String PermanentPhoneNumber;
    @SerializedName("PersonalMobile")
    private String PersonalMobile;
    @SerializedName("PersonalEmail")
    private String PersonalEmail;
    @SerializedName("IsSameAddress")
    private Boolean IsSameAddress;
    @SerializedName("PresentAddress")
    private String PresentAddress;
    @SerializedName("PresentCity")
    private String PresentCity;
    @SerializedName("PresentDistrict")
    private String PresentDistrict;
    @SerializedName("PresentState")
    private String PresentState;
    @SerializedName("PresentPincode")
    private String PresentPincode;
    @SerializedName("PresentPhoneNumber")
    private String PresentPhoneNumber;
    @SerializedName("BloodGroup")
    private String BloodGroup;
    @SerializedName("MaritalStatus")
    private String MaritalStatus;
    /**
     * These Date fields use the reading Gson instance's date format; a string it cannot parse
     * aborts the whole parse.
     */
    @SerializedName("DateOfWedding")
    private Date DateOfWedding;
    /**
     * Kept as a boxed Integer so a missing key differs from zero inside the object, though
     * getChildren hides that difference from callers.
     */
    @SerializedName("Children")
    private Integer Children;
    @SerializedName("PhysicallyChallenged")
    private String PhysicallyChallenged;
    @SerializedName("EmployeeRemarks")
    private String EmployeeRemarks;
    @SerializedName("PassportNumber")
    private String PassportNumber;
    @SerializedName("PassportExpiry")
    private Date PassportExpiry;
    @SerializedName("DrivingLicenseNumber")
    private String DrivingLicenseNumber;
    @SerializedName("DrivingLicenseExpiry")
    private Date DrivingLicenseExpiry;

    public String getPermanentAddress() {
        return PermanentAddress;
    }

    public String getPermanentCity() {
        return PermanentCity;
    }

    public String getPermanentDistrict() {
        return PermanentDistrict;
    }

    public String getPermanentState() {
        return PermanentState;
    }

    public String getPermanentPincode() {
        return PermanentPincode;
    }

    public String getPermanentPhoneNumber() {
        return PermanentPhoneNumber;
    }

    public String getPersonalMobile() {
        return PersonalMobile;
    }

    public String getPersonalEmail() {
        return PersonalEmail;
    }

    public Boolean getIsSameAddress() {
        return IsSameAddress;
    }

    public String getPresentAddress() {
        return PresentAddress;
    }

    public String getPresentCity() {
        return PresentCity;
    }

    public String getPresentDistrict() {
        return PresentDistrict;
    }

    public String getPresentState() {
        return PresentState;
    }

    public String getPresentPincode() {
        return PresentPincode;
    }

    public String getPresentPhoneNumber() {
        return PresentPhoneNumber;
    }

    public String getBloodGroup() {
        return BloodGroup;
    }

    public String getMaritalStatus() {
        return MaritalStatus;
    }

    public Date getDateOfWedding() {
        return DateOfWedding;
    }

    /**
     * Never returns null: an absent or null "Children" key yields 0, and a present value comes
     * back unchanged, so 2 gives 2. The conditional unboxes to int and boxes again, which cannot
     * throw because the null case is taken first.
     */
    public Integer getChildren() {
        return Children==null?0:Children;
    }

    public String getPhysicallyChallenged() {
        return PhysicallyChallenged;
    }

    public String getEmployeeRemarks() {
        return EmployeeRemarks;
    }

    public String getPassportNumber() {
        return PassportNumber;
    }

    public Date getPassportExpiry() {
        return PassportExpiry;
    }

    public String getDrivingLicenseNumber() {
        return DrivingLicenseNumber;
    }

    public Date getDrivingLicenseExpiry() {
        return DrivingLicenseExpiry;
    }


}
