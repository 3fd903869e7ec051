/*
 * Holds the data for one regularization entry form: associate, entry date and validation group,
 * plus option lists for method, event type and shift. The lists arrive and are stored as JSON
 * strings. Each getter parses its string on the first call into a list field that is not stored,
 * and returns that same list on later calls. A parse that throws caches an empty list instead, so
 * it is not retried.
 */
package crystal.mobile.wallet.timeattendance.beans.regularization;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.web.BeanFactory;
import crystal.mobile.wallet.core.web.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stored in the same WalletDatabase at table version 45 as the approval table, with an
 * auto-incremented local _id.
 */
@Table(name = "RegularizationEntryModel", dataSet = WalletDatabase.class,version = 45, autoIncrementID = true)
public class ApiRegularizationEntry {
    public static final String $TYPE = "RegularizationEntryModel";
    @IsID
    private int _id;

    @SerializedName("AssociateId")
    @FieldName("AssociateId")
    private int AssociateId;

    @SerializedName("EntryDate")
    @FieldName("EntryDate")
    private Date EntryDate;

    @SerializedName("ValidationGroupId")
    @FieldName("ValidationGroupId")
    @IsSubID
    private String ValidationGroupId;

    /**
     * Raw JSON for the method list; getRegularizationMethodSelect2Data parses it.
     */
    @SerializedName("RegularizationMethodSelect2Data")
    @FieldName("RegularizationMethodSelect2Data")
    private String RegularizationMethodSelect2Data;

    @SerializedName("EventTypeSelect2Data")
    @FieldName("EventTypeSelect2Data")
    private String EventTypeSelect2Data;

    @SerializedName("ShiftSelect2Data")
    @FieldName("ShiftSelect2Data")
    private String ShiftSelect2Data;

    @SerializedName("DefaultCorrectionType")
    @FieldName("DefaultCorrectionType")
    private ApiDefaultCorrectionType DefaultCorrectionType;

    /**
     * Kept as a UUID here, while ApiRegularizationApproval holds its ApprovalLevelId as a String.
     */
    @SerializedName("ApprovalLevelId")
    @FieldName("ApprovalLevelId")
    private UUID ApprovalLevelId;

    @NonDatabaseField
    private List<ApiRegularizeMethodSelect2Data> _RegularizationMethodSelect2Data;

    @NonDatabaseField
    private List<ApiEventTypeSelect2Data> _EventTypeSelect2Data;

    @NonDatabaseField
    private List<ApiShiftSelect2Data> _ShiftSelect2Data;

    /**
     * Parses EventTypeSelect2Data with a JsonParser built on a fresh BeanFactory that maps only
     * ApiEventTypeSelect2Data's type name, then caches the list.
     */
    public List<ApiEventTypeSelect2Data> getEventTypeSelect2Data()
    {
        if(_EventTypeSelect2Data == null)
        {
            try {
                // "EventType" is also the team entry's key in the shared factory, so this list gets its own.
                BeanFactory beanFactory = new BeanFactory();
                beanFactory.AddMapping(ApiEventTypeSelect2Data.$TYPE, ApiEventTypeSelect2Data.class);
                _EventTypeSelect2Data = (List<ApiEventTypeSelect2Data>) new JsonParser(beanFactory).getObject(EventTypeSelect2Data);
            } catch (Exception ex) {
                _EventTypeSelect2Data = new ArrayList<>();
            }
        }

        return _EventTypeSelect2Data;
    }

    public List<ApiRegularizeMethodSelect2Data> getRegularizationMethodSelect2Data() {

        if(_RegularizationMethodSelect2Data == null)
        {
            try {
                // Uses the default JsonParser; the cast to a list is unchecked, so an element of
                // another type would fail only where it is used.
                _RegularizationMethodSelect2Data = (List<ApiRegularizeMethodSelect2Data>) new JsonParser().getObject(RegularizationMethodSelect2Data);
            } catch (Exception ex) {
                _RegularizationMethodSelect2Data = new ArrayList<>();
            }
        }

        return _RegularizationMethodSelect2Data;
    }

    public List<ApiShiftSelect2Data> getShiftSelect2Data() {

        if(_ShiftSelect2Data == null)
        {
            try {
                // Same lazy parse and empty-list fallback as the method list, applied to the shift
                // options.
                _ShiftSelect2Data = (List<ApiShiftSelect2Data>) new JsonParser().getObject(ShiftSelect2Data);
            } catch (Exception ex) {
                _ShiftSelect2Data = new ArrayList<>();
            }
        }

        return _ShiftSelect2Data;
    }

    public String getValidationGroupId() {
        return ValidationGroupId;
    }

    public void setValidationGroupId(String validationGroupId) {
        ValidationGroupId = validationGroupId;
    }

    public int getAssociateId() {
        return AssociateId;
    }

    public void setAssociateId(int associateId) {
        AssociateId = associateId;
    }

    public Date getEntryDate() {
        return EntryDate;
    }

    public void setEntryDate(Date entryDate) {
        EntryDate = entryDate;
    }

    public UUID getApprovalLevelId() {
        return ApprovalLevelId;
    }

    public void setApprovalLevelId(UUID approvalLevelId) {
        ApprovalLevelId = approvalLevelId;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
