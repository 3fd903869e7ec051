/*
 * Describes one pay record that is read from JSON through Gson and stored as a row in a local
 * table, using the same name for each JSON key and each column. The class-level annotations bind
 * it to the "SyncDetails" method of a pay web service and to a table named by $TYPE. The getters
 * and setters only read and write fields; no value is derived here.
 */
package crystal.mobile.wallet.eip.beans.pay;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.FieldVersion;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.eip.web.EIPPayApiWebService;

import java.io.Serializable;
import java.util.Date;

@Module(moduleId = "0e00871c-84f2-4c00-998b-9d0e5917676b", defaultSync = false)
@Sync(webService = EIPPayApiWebService.class, isSecure = true, syncID = ApiPayDetails.$TYPE, methodName = "SyncDetails", syncEvery = 1000 * 60 * 60, syncHelper = SyncHelper.class)
@Table(name = ApiPayDetails.$TYPE, dataSet = WalletDatabase.class, version = 1, autoIncrementID = true)
public class ApiPayDetails implements Serializable {

    public static final String $TYPE = "ApiPayDetails";
    /**
     * Has no accessor here, so only the annotation-driven storage layer reads or writes it.
     */
    @IsID
    private int _id;
    @SerializedName("Id")
    @FieldName("Id")
    @IsSubID
    private Integer Id;
    /**
     * Month is kept as a String, while Year is an Integer.
     */
    @SerializedName("Month")
    @FieldName("Month")
    private String Month;

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public String getMonth() {
        return Month;
    }

    public void setMonth(String month) {
        Month = month;
    }

    public Integer getYear() {
        return Year;
    }

    public void setYear(Integer year) {
        Year = year;
    }

    /**
     * Declared after its accessors; field order has no effect, because the annotations alone
     * decide the JSON key and the column.
     */
    @SerializedName("Year")
    @FieldName("Year")
    private Integer Year;

    @SerializedName("NetPay")
    @FieldName("NetPay")
    private Double NetPay;

    public Double getNetPay() {
        return NetPay;
    }

    public void setNetPay(Double netPay) {
        NetPay = netPay;
    }

    /**
     * Both the JSON key and the column are spelled "PayollDate". Renaming the Java field is
     * harmless, but changing the annotation strings breaks the match with the server and with
     * stored rows.
     */
    @SerializedName("PayollDate")
    @FieldName("PayollDate")
    private Date PayollDate;

    @SerializedName("EPFAmount")
    @FieldName("EPFAmount")
    private Double EPFAmount;

    @SerializedName("PFAmount")
    @FieldName("PFAmount")
    private Double PFAmount;

    public Double getPFAmount() {
        return PFAmount;
    }

    public void setPFAmount(Double PFAmount) {
        this.PFAmount = PFAmount;
    }

    public Double getEPFAmount() {
        return EPFAmount;
    }

    public void setEPFAmount(Double EPFAmount) {
        this.EPFAmount = EPFAmount;
    }

    public Double getFPFAmount() {
        return FPFAmount;
    }

    public void setFPFAmount(Double FPFAmount) {
        this.FPFAmount = FPFAmount;
    }

    public Double getVPFAmount() {
        return VPFAmount;
    }

    public void setVPFAmount(Double VPFAmount) {
        this.VPFAmount = VPFAmount;
    }

    @SerializedName("FPFAmount")
    @FieldName("FPFAmount")
    private Double FPFAmount;

    @SerializedName("VPFAmount")
    @FieldName("VPFAmount")
    private Double VPFAmount;

    public Date getPayollDate() {
        return PayollDate;
    }

    public void setPayollDate(Date payollDate) {
        PayollDate = payollDate;
    }

    /**
     * Boxed Boolean, so it returns null when the flag was absent; unboxing that null throws
     * NullPointerException.
     */
    public Boolean getShowPayslip() {
        return ShowPayslip;
    }

    public void setShowPayslip(Boolean showPayslip) {
        ShowPayslip = showPayslip;
    }

    public Boolean getShowPF() {
        return ShowPF;
    }

    public void setShowPF(Boolean showPF) {
        ShowPF = showPF;
    }

    @SerializedName("ShowPayslip")
    @FieldName("ShowPayslip")
    private Boolean ShowPayslip;

    @SerializedName("ShowPF")
    @FieldName("ShowPF")
    private Boolean ShowPF;

    /**
     * Unlike the boxed flags, this is a primitive, so an absent key leaves it false. HasPayslip,
     * HasTaxsheet and Path all carry field version 43.
     */
    @SerializedName("HasPayslip")
    @FieldName("HasPayslip")
    @FieldVersion(version = 43)
    private boolean HasPayslip;

    /**
     * The getter name has an "is" prefix on a name that already starts with "Has"; callers use it
     * as written.
     */
    public boolean isHasPayslip() {
        return HasPayslip;
    }

    public void setHasPayslip(boolean hasPayslip) {
        HasPayslip = hasPayslip;
    }

    public boolean isHasTaxsheet() {
        return HasTaxsheet;
    }

    public void setHasTaxsheet(boolean hasTaxsheet) {
        HasTaxsheet = hasTaxsheet;
    }

    @SerializedName("HasTaxsheet")
    @FieldName("HasTaxsheet")
    @FieldVersion(version = 43)
    private boolean HasTaxsheet;

    /**
     * Shares field version 43 with the two Has flags above.
     */
    @SerializedName("Path")
    @FieldName("Path")
    @FieldVersion(version = 43)
    private String Path;

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }
}
