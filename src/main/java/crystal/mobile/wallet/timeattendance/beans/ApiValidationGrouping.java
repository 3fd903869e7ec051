/*
 * Holds one validation-grouping record that is fetched from the attendance web service and stored
 * as a row in the local wallet database. Each data field uses the same string for its JSON key
 * (@SerializedName) and its column (@FieldName), so one record can be parsed from the server and
 * stored without renaming. The class annotations name the table, the sync method on
 * AttendanceDataWebService and the sync interval. The getters and setters are plain, with no
 * checks.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.timeattendance.web.AttendanceDataWebService;

@Table(name = "AttendanceValidationGrouping", dataSet = WalletDatabase.class, version = 45, autoIncrementID = true)
@Module(moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e", defaultSync = false)
@Sync(isSecure = true, webService = AttendanceDataWebService.class, methodName = "SyncValidationGroupingData", syncHelper = SyncHelper.class, syncID = "AttendanceValidationGrouping", syncEvery = 900000L)
public class ApiValidationGrouping {

    /**
     * This $TYPE string matches neither the class name nor the table name, so any code that
     * compares against it must use this exact text.
     */
    public final static String $TYPE = "ApiRegularizeValidationGrouping";

    /**
     * The local row key. It has no getter or setter here, so only code that reads the field
     * directly can see it.
     */
    @IsID
    private int _id;

    @IsSubID
    @SerializedName("ValidationGroupingId")
    @FieldName("ValidationGroupingId")
    private String ValidationGroupingId;

    @SerializedName("GroupingName")
    @FieldName("GroupingName")
    private String GroupingName;

    /**
     * The four permission flags are primitives, so they stay false when the JSON leaves the key
     * out.
     */
    @SerializedName("AllowRegularizationAdd")
    @FieldName("AllowRegularizationAdd")
    private boolean AllowRegularizationAdd;

    @SerializedName("AllowRegularizationCancel")
    @FieldName("AllowRegularizationCancel")
    private boolean AllowRegularizationCancel;

    @SerializedName("AllowRegularizationDelete")
    @FieldName("AllowRegularizationDelete")
    private boolean AllowRegularizationDelete;

    @SerializedName("CanRegularization")
    @FieldName("CanRegularization")
    private boolean CanRegularization;


    public String getValidationGroupingId() {
        return ValidationGroupingId;
    }

    public void setValidationGroupingId(String validationGroupingId) {
        ValidationGroupingId = validationGroupingId;
    }

    public String getGroupingName() {
        return GroupingName;
    }

    public void setGroupingName(String groupingName) {
        GroupingName = groupingName;
    }

    public boolean isAllowRegularizationAdd() {
        return AllowRegularizationAdd;
    }

    public void setAllowRegularizationAdd(boolean allowRegularizationAdd) {
        AllowRegularizationAdd = allowRegularizationAdd;
    }

    public boolean isAllowRegularizationCancel() {
        return AllowRegularizationCancel;
    }

    public void setAllowRegularizationCancel(boolean allowRegularizationCancel) {
        AllowRegularizationCancel = allowRegularizationCancel;
    }

    public boolean isAllowRegularizationDelete() {
        return AllowRegularizationDelete;
    }

    public void setAllowRegularizationDelete(boolean allowRegularizationDelete) {
        AllowRegularizationDelete = allowRegularizationDelete;
    }

    public boolean isCanRegularization() {
        return CanRegularization;
    }

    public void setCanRegularization(boolean canRegularization) {
        CanRegularization = canRegularization;
    }
}
