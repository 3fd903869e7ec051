/*
 * Holds an employee's company-side profile as read from JSON by Gson. Gson fills each private
 * field by reflection from the key named in its @SerializedName annotation, since the class has no
 * constructor arguments or setters. After parsing, values are only read back through getters.
 * Every field is a boxed or reference type, so a key missing from the JSON leaves its field null
 * and the getter returns null.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CompanyDetails implements Serializable {
    /**
     * Static, so neither Gson nor Java serialization writes it; it serves only as a constant tag
     * for callers to compare against.
     */
    public static final String $TYPE="CompanyDetails";

    @SerializedName("AssociateCode")
    private String AssociateCode;
    @SerializedName("AssociateName")
    private String AssociateName;
    @SerializedName("FirstName")
    private String FirstName;
    @SerializedName("LastName")
    private String LastName;
    @SerializedName("Photo")
    private String Photo;
    @SerializedName("Gender")
    private String Gender;
    @SerializedName("FatherName")
    private String FatherName;
    @SerializedName("DOB")
    private Date DOB;
    @SerializedName("DOJ")
    private Date DOJ;
    @SerializedName("Department")
    private String Department;
    @SerializedName("Designation")
    private String Designation;
    @SerializedName("Location")
    private String Location;
    @SerializedName("Grade")
    private String Grade;
    @SerializedName("CostCentre")
    private String CostCentre;
    @SerializedName("PlaceOfTaxDeduction")
    private String PlaceOfTaxDeduction;
    /**
     * Ids are Integer, so unboxing getManagerId or getPayGroupId into an int throws
     * NullPointerException when the key was missing.
     */
    @SerializedName("ManagerId")
    private Integer ManagerId;
    @SerializedName("OfficialEmail")
    private String OfficialEmail;
    /**
     * Gson binds this field only to the key spelled exactly "OfficalMobile"; changing the
     * annotation string changes which JSON property is read.
     */
    @SerializedName("OfficalMobile")
    private String OfficalMobile;
    @SerializedName("ManagerName")
    private String ManagerName;
    @SerializedName("JobResponsibility")
    private String JobResponsibility;
    @SerializedName("ManagerCode")
    private String ManagerCode;
    @SerializedName("PayGroupId")
    private Integer PayGroupId;
    @SerializedName("PayGroupName")
    private String PayGroupName;

    public Integer getPayGroupId() {
        return PayGroupId;
    }

    public String getPhoto(){
        return Photo;
    }

    public String getPayGroupName() {
        return PayGroupName;
    }

    public String getAssociateCode() {
        return AssociateCode;
    }

    public String getAssociateName() {
        return AssociateName;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getGender() {
        return Gender;
    }

    public String getFatherName() {
        return FatherName;
    }

    public Date getDOB() {
        return DOB;
    }

    public Date getDOJ() {
        return DOJ;
    }

    public String getDepartment() {
        return Department;
    }

    public String getDesignation() {
        return Designation;
    }

    public String getLocation() {
        return Location;
    }

    public String getGrade() {
        return Grade;
    }

    public String getCostCentre() {
        return CostCentre;
    }

    public String getPlaceOfTaxDeduction() {
        return PlaceOfTaxDeduction;
    }

    public Integer getManagerId() {
        return ManagerId;
    }

    public String getOfficialEmail() {
        return OfficialEmail;
    }

    public String getOfficalMobile() {
        return OfficalMobile;
    }

    public String getManagerName() {
        return ManagerName;
    }

    public String getJobResponsibility() {
        return JobResponsibility;
    }

    public String getManagerCode() {
        return ManagerCode;
    }

}
