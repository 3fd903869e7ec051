/*
 * Holds one associate record in the MySubordinate table, keyed by the server's AssociateId since
 * autoIncrementID is false and there is no _id field. Gson fills fields by their SerializedName
 * keys, and six fields also have setters for code that builds or edits records directly. The Sync
 * annotation names SyncMySubordinate with syncEvery 5 * 60 * 1000, which is 300000, a twelfth of
 * ApiMyInfo's 3600000L. The class is Serializable, and every instance field is an Integer, String
 * or Date, all of which Java can serialize. Two static helpers, unrelated to the fields, compute a
 * six-week date range around a month.
 */
package crystal.mobile.wallet.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.FieldVersion;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.web.ApiWebService;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Wallet - ApiMySubordinate
 * */
@Table(name = "MySubordinate", version = 1, autoIncrementID = false, dataSet = WalletDatabase.class)
@Module(defaultSync = true, moduleId = "")
@Sync(isSecure = true, webService = ApiWebService.class, syncHelper = SyncHelper.class, methodName = "SyncMySubordinate", syncEvery = 5 * 60 * 1000, syncID = "ApiMySubordinate")
public class ApiMySubordinate implements Serializable {

    public static final String $TYPE = "ApiMySubordinate";

    /**
     * Serves as the table key through IsID, so two records with the same AssociateId share one
     * key.
     */
    @IsID
    @FieldName("AssociateId")
    @SerializedName("AssociateId")
    private Integer AssociateId;

    /**
     * A String here, while ApiMyInfo declares AssociateCode as an Integer.
     */
    @FieldName("AssociateCode")
    @SerializedName("AssociateCode")
    private String AssociateCode;

    @FieldName("AssociateName")
    @SerializedName("AssociateName")
    private String AssociateName;

    @FieldName("OffMailId")
    @SerializedName("OffMailId")
    private String OffMailId;

    @FieldName("EmployeeId")
    @SerializedName("EmployeeId")
    private Integer EmployeeId;

    @FieldName("CompanyId")
    @SerializedName("CompanyId")
    private Integer CompanyId ;

    @FieldName("CurCity")
    @SerializedName("CurCity")
    private String CurCity;
    @FieldName("CurPincode")
    @SerializedName("CurPincode")
    private String CurPincode;
    @FieldName("Department")
    @SerializedName("Department")
    private String Department;
    @FieldName("Designation")
    @SerializedName("Designation")
    private String Designation;

    @FieldName("Dob")
    @SerializedName("Dob")
    private Date Dob;
    @FieldName("DOJ")
    @SerializedName("DOJ")
    private Date DOJ;

    @FieldName("FatherName")
    @SerializedName("FatherName")
    private String FatherName;
    @FieldName("Gender")
    @SerializedName("Gender")
    private String Gender;
    @FieldName("Location")
    @SerializedName("Location")
    private String Location;
    @FieldName("ManagerId")
    @SerializedName("ManagerId")
    private Integer ManagerId;

    @FieldName("PayGroupID")
    @SerializedName("PayGroupID")
    private Integer PayGroupID;
    @FieldName("PayGroupName")
    @SerializedName("PayGroupName")
    private String PayGroupName;
    @FieldName("PerMailId")
    @SerializedName("PerMailId")
    private String PerMailId;

    /**
     * Filled from the JSON key OfficialMobile but named PhoneNo, the same pairing and FieldVersion
     * 8 that ApiMyInfo uses.
     */
    @FieldName("PhoneNo")
    @FieldVersion(version = 8)
    @SerializedName("OfficialMobile")
    private String PhoneNo;

    /**
     * FieldVersion 20 here differs from the 18 on ApiMyInfo's SeparationDate.
     */
    @FieldName("SeparationDate")
    @FieldVersion(version = 20)
    @SerializedName("SeparationDate")
    private Date SeparationDate;

    public Integer getAssociateId() {
        return AssociateId;
    }

    public String getAssociateCode() {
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
        // Returns null when the value is absent, with no -1 substitute as in ApiMyInfo.
        return EmployeeId;
    }

    public void setAssociateId(Integer associateId) {
        AssociateId = associateId;
    }

    public void setAssociateCode(String associateCode) {
        AssociateCode = associateCode;
    }

    public void setAssociateName(String associateName) {
        AssociateName = associateName;
    }

    public void setOffMailId(String offMailId) {
        OffMailId = offMailId;
    }

    public void setEmployeeId(Integer employeeId) {
        EmployeeId = employeeId;
    }

    public void setCompanyId(Integer companyId) {
        CompanyId = companyId;
    }

    public Date getSeparationDate() {
        return SeparationDate;
    }

    /**
     * Returns the Monday on or before the first day of the given calendar's month.
     * The given calendar is modified.
     */
    public static Date getFromDate(Calendar calendar) {
        // Moving to day 1 keeps the month and year and also keeps the calendar's time of day, so
        // the returned Date carries that time.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int i = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so reaching the Monday before a Sunday
        // takes a fixed step of six days back.
        if (i == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -6);
        } else if (i != Calendar.MONDAY) {
            // For the other days the step is MONDAY minus the day. A month starting on Saturday
            // (7) moves 2 - 7 = -5 days, and one starting on Wednesday (4) moves -2. add rolls
            // back into the previous month and year as needed.
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }
        return calendar.getTime();
    }

    /**
     * Returns the date six weeks after the Monday on or before the first day of the
     * given calendar's month. The given calendar is modified.
     */
    public static Date getToDate(Calendar calendar) {
        // Repeats getFromDate's steps rather than calling it, so both start from day 1 of the
        // calendar's current month. Give each call its own calendar for the month: after
        // getFromDate the calendar may sit in the previous month, and getToDate would then work
        // from that month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int i = calendar.get(Calendar.DAY_OF_WEEK);
        if (i == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -6);
        } else if (i != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }

        // Adding 42 days gives the Monday six weeks later. In the longest case, a 31-day month
        // starting on Sunday, the start Monday is six days earlier and the last day falls 6 + 30 =
        // 36 days after it, still before the end.
        calendar.add(Calendar.DAY_OF_MONTH, 6 * 7);
        return calendar.getTime();
    }

    public String getPhoneNo() {
        return PhoneNo;
    }
}
