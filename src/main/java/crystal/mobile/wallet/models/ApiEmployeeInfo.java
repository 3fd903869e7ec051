/*
 * Holds one employee record that Gson reads from JSON, filling the private fields through their
 * @SerializedName keys. Getters expose the record; setters exist only for the associate id, code
 * and name, the employee id, and a selection flag that stays apart from the JSON data. Because the
 * class is Serializable, a whole record can travel as one value in a Bundle or Intent extra.
 */
package crystal.mobile.wallet.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ApiEmployeeInfo implements Serializable {
    /**
     * $TYPE holds the class's simple name as a string constant, and nothing in this class reads
     * it.
     */
    public static final String $TYPE = "ApiEmployeeInfo";

    /**
     * Ids are boxed Integer, so a key that is missing or null in the JSON leaves null here.
     * Unboxing such a value into an int throws NullPointerException.
     */
    @SerializedName("AssociateId")
    private Integer AssociateId;

    @SerializedName("AssociateName")
    private String AssociateName;

    @SerializedName("AssociateCode")
    private String AssociateCode;

    /**
     * Gson turns the DOJ, Dow and Dob values into Date using the date format of whichever Gson
     * instance parses the record, which is configured where that instance is built.
     */
    @SerializedName("DOJ")
    private Date DOJ;

    @SerializedName("Designation")
    private String Designation;

    @SerializedName("PayGroupID")
    private Integer PayGroupID;

    @SerializedName("PayGroupName")
    private String PayGroupName;

    @SerializedName("CompanyId")
    private Integer CompanyId;

    /**
     * The JSON key OfficialMobile fills this field, and getPhoneNo reads it back.
     */
    @SerializedName("OfficialMobile")
    private String PhoneNo;

    @SerializedName("PerMailId")
    private String PerMailId;

    @SerializedName("OffMailId")
    private String OffMailId;

    @SerializedName("CurCity")
    private String CurCity;

    @SerializedName("CurPincode")
    private String CurPincode;

    @SerializedName("Dow")
    private Date Dow;

    @SerializedName("Dob")
    private Date Dob;

    @SerializedName("Department")
    private String Department;

    @SerializedName("ManagerId")
    private Integer ManagerId;

    @SerializedName("FatherName")
    private String FatherName;

    @SerializedName("Location")
    private String Location;

    @SerializedName("Gender")
    private String Gender;

    @SerializedName("EmployeeId")
    private Integer EmployeeId;


    private boolean IsSelected = false;


    public Integer getAssociateId() {
        return AssociateId;
    }

    public void setAssociateId(Integer associateId) {
        AssociateId = associateId;
    }

    public String getAssociateCode() {
        return AssociateCode;
    }

    public void setAssociateCode(String associateCode) {
        AssociateCode = associateCode;
    }

    public String getAssociateName() {
        return AssociateName;
    }

    public void setAssociateName(String associateName) {
        AssociateName = associateName;
    }

    public Integer getCompanyId() {
        return CompanyId;
    }

    public String getCurCity() {
        return CurCity;
    }

    public String getCurPincode() {
        return CurPincode;
    }

    public String getDepartment() {
        return Department;
    }

    public String getDesignation() {
        return Designation;
    }

    public Date getDob() {
        return Dob;
    }

    public Date getDOJ() {
        return DOJ;
    }

    public Date getDow() {
        return Dow;
    }

    public String getFatherName() {
        return FatherName;
    }

    public String getGender() {
        return Gender;
    }

    public String getLocation() {
        return Location;
    }

    public Integer getManagerId() {
        return ManagerId;
    }

    public String getOffMailId() {
        return OffMailId;
    }

    public Integer getPayGroupID() {
        return PayGroupID;
    }

    public String getPayGroupName() {
        return PayGroupName;
    }

    public String getPerMailId() {
        return PerMailId;
    }

    public Integer getEmployeeId() {
        return EmployeeId;
    }

    public void setEmployeeId(Integer employeeId) {
        EmployeeId = employeeId;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public boolean isSelected() {
        return IsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        IsSelected = isSelected;
    }
}
