/*
 * Holds an employee summary read from JSON by Gson, with no table or sync annotations. Besides the
 * associate fields, it has lowercase id and text fields mapped from the keys id and text. Both are
 * Strings and separate from the Integer AssociateID. Every field is public and also has a getter
 * and setter, and the empty constructor gives Gson or callers a blank instance to fill.
 */
package crystal.mobile.wallet.beans;

import com.google.gson.annotations.SerializedName;

public class EmployeeModel {

    public static final String $TYPE = "EmployeeModel";

    /**
     * The JSON key is AssociateID with a capital D, unlike the AssociateId key in ApiMyInfo and
     * ApiMySubordinate.
     */
    @SerializedName("AssociateID")
    public Integer AssociateID;
    @SerializedName("AssociateCode")
    public String AssociateCode;
    @SerializedName("AssociateName")
    public String AssociateName;
    @SerializedName("Department")
    public String Department;
    @SerializedName("Designation")
    public String Designation;
    @SerializedName("Location")
    public String Location;
    @SerializedName("Photo")
    public String Photo;

    /**
     * No code here ties id to AssociateID; setting one leaves the other unchanged.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("text")
    public String text;

    public EmployeeModel() {
    }

    public Integer getAssociateID() {
        return AssociateID;
    }

    public void setAssociateID(Integer associateID) {
        AssociateID = associateID;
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

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String department) {
        Department = department;
    }

    public String getDesignation() {
        return Designation;
    }

    public void setDesignation(String designation) {
        Designation = designation;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
