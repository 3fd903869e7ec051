/*
 * One family member record read by Gson, combining identity and passport data with three parallel
 * nomination blocks: PF, gratuity and SA. Each block has the same four fields, an Integer
 * nomination id, a String entry, a Double value and a Double percent, so code written for one
 * block mirrors the others. Every field is a boxed or reference type exposed only through a
 * getter, so absent keys surface as null.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class FamilyMember implements Serializable {
    public static final String $TYPE="FamilyMember";

    @SerializedName("FamilyId")
    private Integer FamilyId;

    @SerializedName("FirstName")
    private String FirstName;

    @SerializedName("LastName")
    private String LastName;

    /**
     * DOB and the two passport dates use the reading Gson instance's date format; one unparseable
     * string fails the whole parse.
     */
    @SerializedName("DOB")
    private Date DOB;

    @SerializedName("Relationship")
    private String Relationship;

    @SerializedName("PhoneNumber")
    private String PhoneNumber;

    @SerializedName("PassportNumber")
    private String PassportNumber;

    @SerializedName("PassportIssue")
    private Date PassportIssue;

    @SerializedName("PassportExpiry")
    private Date PassportExpiry;

    @SerializedName("NominationRemarks")
    private String NominationRemarks;

    /**
     * Each block stores both an amount and a percent, and nothing here ties them together or
     * checks that percentages across members add up to any total.
     */
    @SerializedName("PFNominationId")
    private Integer PFNominationId;

    @SerializedName("PFEntry")
    private String PFEntry;

    /**
     * The Double fields unbox to double; arithmetic on a null from a missing key throws
     * NullPointerException.
     */
    @SerializedName("PFValue")
    private Double PFValue;

    @SerializedName("PFPercent")
    private Double PFPercent;

    @SerializedName("GratuityNominationId")
    private Integer GratuityNominationId;

    @SerializedName("GratuityEntry")
    private String GratuityEntry;

    @SerializedName("GratuityValue")
    private Double GratuityValue;

    @SerializedName("GratuityPercent")
    private Double GratuityPercent;

    @SerializedName("SANominationId")
    private Integer SANominationId;

    @SerializedName("SAEntry")
    private String SAEntry;

    @SerializedName("SAValue")
    private Double SAValue;

    @SerializedName("SAPercent")
    private Double SAPercent;

    public Integer getFamilyId() {
        return FamilyId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public Date getDOB() {
        return DOB;
    }

    public String getRelationship() {
        return Relationship;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public String getPassportNumber() {
        return PassportNumber;
    }

    public Date getPassportIssue() {
        return PassportIssue;
    }

    public Date getPassportExpiry() {
        return PassportExpiry;
    }

    public String getNominationRemarks() {
        return NominationRemarks;
    }

    public Integer getPFNominationId() {
        return PFNominationId;
    }

    public String getPFEntry() {
        return PFEntry;
    }

    public Double getPFValue() {
        return PFValue;
    }

    public Double getPFPercent() {
        return PFPercent;
    }

    public Integer getGratuityNominationId() {
        return GratuityNominationId;
    }

    public String getGratuityEntry() {
        return GratuityEntry;
    }

    public Double getGratuityValue() {
        return GratuityValue;
    }

    public Double getGratuityPercent() {
        return GratuityPercent;
    }

    public Integer getSANominationId() {
        return SANominationId;
    }

    public String getSAEntry() {
        return SAEntry;
    }

    public Double getSAValue() {
        return SAValue;
    }

    public Double getSAPercent() {
        return SAPercent;
    }

}
