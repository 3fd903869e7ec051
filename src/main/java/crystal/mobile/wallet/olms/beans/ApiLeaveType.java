/*
 * Leave-type definition that is both Gson-mapped from the server and stored as a row of the local
 * "LeaveType" table in WalletDatabase, with columns named by @FieldName. The @Sync annotation ties
 * it to the SyncLeaveType method of OLMSApiLeaveTypeWebService through SyncHelper.
 * ApiLeave.getLeaveType(Context) reads these rows back through LeaveTypeService, keyed by
 * LeaveDefinitionId. Apart from getNeedAttachment and toString, the accessors are plain getters
 * and setters.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.olms.web.OLMSApiLeaveTypeWebService;

/**
 * syncEvery is in milliseconds, so 900000 gives a 15-minute interval. The module annotation sets
 * defaultSync to false, and the table's autoIncrementID lets the database assign _id.
 */
@Table(autoIncrementID = true, dataSet = WalletDatabase.class, name = "LeaveType", version = 1)
@crystal.mobile.wallet.core.sync.annotation.Module(defaultSync = false, moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D")
@Sync(isSecure = true, methodName = "SyncLeaveType", syncEvery = 900000L, syncHelper = SyncHelper.class, syncID = "ApiLeaveType", webService = OLMSApiLeaveTypeWebService.class)
public class ApiLeaveType {
    /**
     * Local auto-increment row key; it is separate from the server's LeaveDefinitionId.
     */
    @IsID
    public int _id;
    public static final String $TYPE = "ApiLeaveType";
    /**
     * Marked as the sub-ID, and it is the value ApiLeave passes to LeaveTypeService when it looks
     * up a leave's type.
     */
    @SerializedName("LeaveDefinitionId")
    @FieldName("LeaveDefinitionId")
    @IsSubID
    private Integer LeaveDefinitionId;
    @SerializedName("ShortName")
    @FieldName("ShortName")
    private String ShortName;
    @SerializedName("Description")
    @FieldName("Description")
    private String Description;
    @SerializedName("HasOpening")
    @FieldName("HasOpening")
    private Boolean HasOpening;
    /**
     * The balance figures are Double wrappers, so any of them can be null when the server omits
     * it.
     */
    @SerializedName("CreditDays")
    @FieldName("CreditDays")
    private Double CreditDays;
    @SerializedName("UsedLeaves")
    @FieldName("UsedLeaves")
    private Double UsedLeaves;
    @SerializedName("ClosingBalance")
    @FieldName("ClosingBalance")
    private Double ClosingBalance;
    @SerializedName("IsVisible")
    @FieldName("IsVisible")
    private Boolean IsVisible;
    @SerializedName("NeedAttachment")
    @FieldName("NeedAttachment")
    private Boolean NeedAttachment;
    @SerializedName("OpeningBalance")
    @FieldName("OpeningBalance")
    private Double OpeningBalance;

    /**
     * @return The LeaveDefinitionId
     */
    public Integer getLeaveDefinitionId() {
        return LeaveDefinitionId;
    }

    /**
     * @param LeaveDefinitionId The LeaveDefinitionId
     */
    public void setLeaveDefinitionId(Integer LeaveDefinitionId) {
        this.LeaveDefinitionId = LeaveDefinitionId;
    }

    /**
     * @return The ShortName
     */
    public String getShortName() {
        return ShortName;
    }

    /**
     * @param ShortName The ShortName
     */
    public void setShortName(String ShortName) {
        this.ShortName = ShortName;
    }

    /**
     * @return The Description
     */
    public String getDescription() {
        return Description;
    }

    /**
     * @param Description The Description
     */
    public void setDescription(String Description) {
        this.Description = Description;
    }

    /**
     * @return The HasOpening
     */
    public Boolean getHasOpening() {
        return HasOpening;
    }

    /**
     * @param HasOpening The HasOpening
     */
    public void setHasOpening(Boolean HasOpening) {
        this.HasOpening = HasOpening;
    }

    /**
     * @return The CreditDays
     */
    public Double getCreditDays() {
        return CreditDays;
    }

    /**
     * @param CreditDays The CreditDays
     */
    public void setCreditDays(Double CreditDays) {
        this.CreditDays = CreditDays;
    }

    /**
     * @return The UsedLeaves
     */
    public Double getUsedLeaves() {
        return UsedLeaves;
    }

    /**
     * @param UsedLeaves The UsedLeaves
     */
    public void setUsedLeaves(Double UsedLeaves) {
        this.UsedLeaves = UsedLeaves;
    }

    /**
     * @return The ClosingBalance
     */
    public Double getClosingBalance() {
        return ClosingBalance;
    }

    /**
     * @param ClosingBalance The ClosingBalance
     */
    public void setClosingBalance(Double ClosingBalance) {
        this.ClosingBalance = ClosingBalance;
    }

    /**
     * @return The IsVisible
     */
    public Boolean getIsVisible() {
        return IsVisible;
    }

    /**
     * @param IsVisible The IsVisible
     */
    public void setIsVisible(Boolean IsVisible) {
        this.IsVisible = IsVisible;
    }

    /**
     * Maps null to FALSE, so callers can unbox safely even when the key was absent or null was set
     * through the setter below.
     */
    public Boolean getNeedAttachment() {
        return NeedAttachment == null ? Boolean.FALSE : NeedAttachment;
    }

    public void setNeedAttachment(Boolean needAttachment) {
        NeedAttachment = needAttachment;
    }

    public Double getOpeningBalance() {
        return OpeningBalance;
    }

    public void setOpeningBalance(Double openingBalance) {
        OpeningBalance = openingBalance;
    }

    /**
     * Makes an instance display as its Description wherever toString is used; this returns null if
     * Description is unset.
     */
    @Override
    public String toString() {
        return getDescription();
    }
}
