/*
 * Holds one associate's profile record as a row of the MyInfo table. Gson fills it from JSON
 * through each SerializedName key. Each field also carries a FieldName, which differs from its
 * JSON key only for PhoneNo. There are no setters, so values arrive only by reflection, from Gson
 * or from whatever reads these annotations. The Sync annotation names SyncMyInfo on ApiWebService
 * with syncEvery 3600000L, the same value ApiTerminologyModel writes as 60 * 60 * 1000. Every
 * getter returns its field unchanged except getManagerName and getEmployeeId, which replace null
 * with fixed values.
 */
package crystal.mobile.wallet.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.FieldVersion;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.web.ApiWebService;

import java.util.Date;

/**
 * Wallet - ApiMyInfo
 * */
@Table(name = "MyInfo", version = 1, autoIncrementID = true, dataSet = WalletDatabase.class)
@Module(moduleId = "", defaultSync = true)
@Sync(methodName = "SyncMyInfo", isSecure = true, webService = ApiWebService.class, syncHelper = SyncHelper.class, syncEvery = 3600000L, syncID = "MyInfo")
public class ApiMyInfo {

    public static final String $TYPE = "ApiMyInfo";

    /**
     * Local row key, with autoIncrementID = true on the Table annotation; it has neither a JSON
     * key nor a getter.
     */
    @IsID
    private int _id;

    /**
     * Marked IsSubID while _id is the key. AssociateCode below is an Integer here but a String in
     * ApiMySubordinate.
     */
    @SerializedName("AssociateId")
    @FieldName("AssociateId")
    @IsSubID
    private Integer AssociateId;
    @SerializedName("AssociateCode")
    @FieldName("AssociateCode")
    private Integer AssociateCode;
    @SerializedName("AssociateName")
    @FieldName("AssociateName")
    private String AssociateName;
    @SerializedName("CompanyId")
    @FieldName("CompanyId")
    private Integer CompanyId ;
    @SerializedName("CurCity")
    @FieldName("CurCity")
    private String CurCity;
    @SerializedName("CurPincode")
    @FieldName("CurPincode")
    private String CurPincode;
    @SerializedName("Department")
    @FieldName("Department")
    private String Department;
    @SerializedName("Designation")
    @FieldName("Designation")
    private String Designation;

    @SerializedName("Dob")
    @FieldName("Dob")
    private Date Dob;
    @SerializedName("DOJ")
    @FieldName("DOJ")
    private Date DOJ;
    @SerializedName("Dow")
    @FieldName("Dow")
    private Date Dow;
    @SerializedName("FatherName")
    @FieldName("FatherName")
    private String FatherName;
    @SerializedName("Gender")
    @FieldName("Gender")
    private String Gender;
    @SerializedName("Location")
    @FieldName("Location")
    private String Location;
    @SerializedName("ManagerId")
    @FieldName("ManagerId")
    private Integer ManagerId;
    @SerializedName("ManagerName")
    @FieldName("ManagerName")
    private String ManagerName;
    @SerializedName("ManagerCode")
    @FieldName("ManagerCode")
    private Integer ManagerCode;
    @SerializedName("OffMailId")
    @FieldName("OffMailId")
    private String OffMailId;
    @SerializedName("PayGroupID")
    @FieldName("PayGroupID")
    private Integer PayGroupID;
    @SerializedName("PayGroupName")
    @FieldName("PayGroupName")
    private String PayGroupName;
    @SerializedName("PerMailId")
    @FieldName("PerMailId")
    private String PerMailId;
    /**
     * IMEI, PhoneNo and SeparationDate are the only fields here with FieldVersion, set to 3, 8 and
     * 18.
     */
    @SerializedName("IMEI")
    @FieldName("IMEI")
    @FieldVersion(version = 3)
    private String IMEI;
    /**
     * The JSON key OfficialMobile feeds this field, but its FieldName is PhoneNo; renaming one
     * side leaves the other mapping as it is.
     */
    @SerializedName("OfficialMobile")
    @FieldName("PhoneNo")
    @FieldVersion(version = 8)
    private String PhoneNo;

    @SerializedName("EmployeeId")
    @FieldName("EmployeeId")
    private Integer EmployeeId;

    @SerializedName("SeparationDate")
    @FieldName("SeparationDate")
    @FieldVersion(version = 18)
    private Date SeparationDate;

    public Integer getAssociateId() {
        return AssociateId;
    }

    public Integer getAssociateCode() {
        return AssociateCode;
    }

    public String getAssociateName() {
        return AssociateName;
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

    public String getManagerName() {
        // Null becomes the text NONE, so callers never get null, but they cannot tell a missing
        // manager from one actually named NONE.
        return ((ManagerName != null) ? ManagerName : "NONE");
    }

    public Integer getManagerCode() {
        return ManagerCode;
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

    public String getIMEI() {
        return IMEI;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public Integer getEmployeeId() {
        // The ternary mixes int and Integer, so its type is int. A null field yields -1; otherwise
        // the value is unboxed and boxed again, so the result is never null, while
        // ApiMySubordinate.getEmployeeId can return null.
        return (EmployeeId == null ? -1 : EmployeeId);
    }

    public Date getSeparationDate() {
        return SeparationDate;
    }
}
