/*
 * Holds one subordinate's field-punch approval request and draws it as a dashboard card; the
 * request is stored in the AttendanceSubFieldPunchApproval table and filled from JSON through the
 * Gson names on its fields. getBody inflates the card and reloads the stored row with the same Id.
 * It fills the views from this instance's own fields, then wires the location, approve-or-forward
 * and reject buttons, handing the reloaded row to ApprovalUtils. onBeforeSave works out whether a
 * notification is due and keeps the answer in isNotification. onChanged reads that flag to show
 * the notification or cancel an old one, so it only notifies after onBeforeSave has set the flag
 * on the same instance.
 */
package crystal.mobile.wallet.timeattendance.fieldpunch;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.db.IDatabaseHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.MapHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.utils.ApprovalUtils;
import crystal.mobile.wallet.timeattendance.web.AttendanceTimeLogWebService;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;
import crystal.mobile.wallet.virtualpunch.ApiSubTimeLogGeoApprovalModel;

import java.util.Date;

/**
 * 5*60*1000 comes to 300,000, which is five minutes if read as milliseconds. Rows are numbered
 * locally through _id, and Id carries the IsSubID mark.
 */
@Sync(syncID = "ApiSubFieldPunchApprovalSync",isSecure = true, syncEvery = 5*60*1000,webService = AttendanceTimeLogWebService.class,
        methodName = "SyncApprovalFieldPunchEntries", syncHelper = SyncHelper.class)
@Module(moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e", defaultSync = false)
@Table(autoIncrementID = true, dataSet = WalletDatabase.class, name = "AttendanceSubFieldPunchApproval", version = 33)
public class ApiSubFieldPunchApproval extends AbstractDashboardCard implements IChangeListener<ApiSubTimeLogGeoApprovalModel>{
    /**
     * Kept out of the table by NonDatabaseField. It is the only state passed between onBeforeSave,
     * which sets it, and onChanged, which reads it. A fresh instance starts at false, so calling
     * onChanged alone never notifies.
     */
    @NonDatabaseField
    private boolean isNotification;
    public static final int VIEW_TYPE_GEOPUNCH_APPROVAL = 10;
    /**
     * Log tag for the location button's failure message.
     */
    String TAG = ApiSubFieldPunchApproval.class.getSimpleName();
    public static final String $TYPE = "ApiApprovalFieldPunchModel";
    /**
     * Local auto-numbered row id, separate from the server Id below; it also serves as the
     * notification id in onChanged.
     */
    @IsID
    private int _id;

    /**
     * getBody uses this value to find the stored row through "Id = ?". A null Id becomes the text
     * "null" through String.valueOf, so the lookup finds no row unless one holds that text.
     */
    @SerializedName("Id")
    @FieldName("Id")
    @IsSubID
    private String Id;

    @SerializedName("AssociateName")
    @FieldName("AssociateName")
    private String AssociateName;

    @SerializedName("AssociateCode")
    @FieldName("AssociateCode")
    private String AssociateCode;

    @SerializedName("AssociateId")
    @FieldName("AssociateId")
    private String AssociateId;

    @SerializedName("ApprovalLevelId")
    @FieldName("ApprovalLevelId")
    private String ApprovalLevelId;

    @SerializedName("WorkflowTypeId")
    @FieldName("WorkflowTypeId")
    private String WorkflowTypeId;

    @SerializedName("EntryBy")
    @FieldName("EntryBy")
    private String EntryBy;

    @SerializedName("InOutDateTime")
    @FieldName("InOutDateTime")
    private Date InOutDateTime;

    /**
     * getBody trims this and compares it with "I", ignoring case. " i " shows punch in, while "O"
     * or any other text shows punch out. A null value throws there, since trim is called on it.
     */
    @SerializedName("InOut")
    @FieldName("InOut")
    private String InOut;

    @SerializedName("Address")
    @FieldName("Address")
    private String Address;

    @SerializedName("AppliedDate")
    @FieldName("AppliedDate")
    private Date AppliedDate;

    @SerializedName("EntryDate")
    @FieldName("EntryDate")
    private Date EntryDate;

    @SerializedName("Remarks")
    @FieldName("Remarks")
    private String Remarks;

    /**
     * Compared with the status code of EventRequestStatusEnum.PENDING. Pending rows can raise a
     * notification, and any other status cancels one.
     */
    @SerializedName("Status")
    @FieldName("Status")
    private int Status;


    @SerializedName("CanApprove")
    @FieldName("CanApprove")
    private boolean CanApprove;

    /**
     * When true, the approve button shows a reply icon and sends FORWARDED instead of APPROVED.
     */
    @SerializedName("CanForward")
    @FieldName("CanForward")
    private boolean CanForward;

    @SerializedName("IsAccepted")
    @FieldName("IsAccepted")
    private boolean IsAccepted;


    @SerializedName("IsCancelledOrRejected")
    @FieldName("IsCancelledOrRejected")
    private boolean IsCancelledOrRejected;

    @SerializedName("FormId")
    @FieldName("FormId")
    private String FormId;

    @SerializedName("DataId")
    @FieldName("DataId")
    private String DataId;

    @SerializedName("SyncDateOffset")
    @FieldName("SyncDateOffset")
    private Date SyncDateOffset;

    @SerializedName("ApprovalRemarks")
    @FieldName("ApprovalRemarks")
    private String ApprovalRemarks;

    /**
     * Latitude and Longitude are primitive doubles that start at 0.0. getBody hides the map button
     * when both are within 1e-9 of zero: (0.0, 0.0) hides it, but (0.0, 77.5) shows it.
     */
    @SerializedName("Latitude")
    @FieldName("Latitude")
    private double Latitude;

    @SerializedName("Longitude")
    @FieldName("Longitude")
    private double Longitude;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getAssociateName() {
        return AssociateName;
    }

    public void setAssociateName(String associateName) {
        AssociateName = associateName;
    }

    public String getAssociateCode() {
        return AssociateCode;
    }

    public void setAssociateCode(String associateCode) {
        AssociateCode = associateCode;
    }

    public String getAssociateId() {
        return AssociateId;
    }

    public void setAssociateId(String associateId) {
        AssociateId = associateId;
    }

    public String getApprovalLevelId() {
        return ApprovalLevelId;
    }

    public void setApprovalLevelId(String approvalLevelId) {
        ApprovalLevelId = approvalLevelId;
    }

    public String getWorkflowTypeId() {
        return WorkflowTypeId;
    }

    public void setWorkflowTypeId(String workflowTypeId) {
        WorkflowTypeId = workflowTypeId;
    }

    public String getEntryBy() {
        return EntryBy;
    }

    public void setEntryBy(String entryBy) {
        EntryBy = entryBy;
    }

    public Date getInOutDateTime() {
        return InOutDateTime;
    }

    public void setInOutDateTime(Date inOutDateTime) {
        InOutDateTime = inOutDateTime;
    }

    public String getInOut() {
        return InOut;
    }

    public void setInOut(String inOut) {
        InOut = inOut;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public Date getAppliedDate() {
        return AppliedDate;
    }

    public void setAppliedDate(Date appliedDate) {
        AppliedDate = appliedDate;
    }

    public Date getEntryDate() {
        return EntryDate;
    }

    public void setEntryDate(Date entryDate) {
        EntryDate = entryDate;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public boolean isCanApprove() {
        return CanApprove;
    }

    public void setCanApprove(boolean canApprove) {
        CanApprove = canApprove;
    }

    public boolean isCanForward() {
        return CanForward;
    }

    public void setCanForward(boolean canForward) {
        CanForward = canForward;
    }

    public boolean isAccepted() {
        return IsAccepted;
    }

    public void setAccepted(boolean accepted) {
        IsAccepted = accepted;
    }

    public boolean isCancelledOrRejected() {
        return IsCancelledOrRejected;
    }

    public void setCancelledOrRejected(boolean cancelledOrRejected) {
        IsCancelledOrRejected = cancelledOrRejected;
    }

    public String getFormId() {
        return FormId;
    }

    public void setFormId(String formId) {
        FormId = formId;
    }

    public String getDataId() {
        return DataId;
    }

    public void setDataId(String dataId) {
        DataId = dataId;
    }

    public Date getSyncDateOffset() {
        return SyncDateOffset;
    }

    public void setSyncDateOffset(Date syncDateOffset) {
        SyncDateOffset = syncDateOffset;
    }

    public String getApprovalRemarks() {
        return ApprovalRemarks;
    }

    public void setApprovalRemarks(String approvalRemarks) {
        ApprovalRemarks = approvalRemarks;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    /**
     * Taps on the card itself do nothing; all actions go through the buttons that getBody wires.
     */
    @Override
    public void onClick(Context context) {

    }

    @Override
    public void mailWish(Context context, CardDismissal cardDismissal) {

    }

    /**
     * Builds the card's body. Text comes from this instance's fields, while the approve and reject
     * handlers get the row reloaded from the table by Id. That row stays null if the lookup fails.
     * With a non-null container, this two-argument inflate attaches the layout to it and returns
     * the container itself. The view holder and the return value therefore both refer to the
     * container.
     */
    @Override
    public View getBody(final Context context, LayoutInflater layoutInflater, ViewGroup container, final CardDismissal cardDismissal) {
        View view=layoutInflater.inflate(R.layout.adapter_sub_geo_punch_approve,container);
        // helper.close in the finally block runs even when the query throws, while db.close only
        // runs when getItem returns normally.
        TableHelper helper = WalletDatabase.getHelper(context).getTableHelper(ApiSubFieldPunchApproval.class);
        ApiSubFieldPunchApproval model = null;
        try{
            SQLiteDatabase db = helper.getReadableDatabase();
            String whereId = "Id" + " = ?";
            // The where clause matches the server Id, not the local _id, and getItem's result is
            // cast to this class.
            model = (ApiSubFieldPunchApproval) helper.getItem(db, whereId, new String[]{String.valueOf(this.getId())},null);
            db.close();
        } catch (Exception ex) {
            // A failure is only logged. model stays null, and the card still draws from this
            // instance's own fields.
            Log.e("FieldPunch Exception",ex.getMessage());
        } finally {
            helper.close();
        }
        // Final copy so the click handlers below can capture it.
        final ApiSubFieldPunchApproval fieldPunchApproval=model;
        final ViewHolderMap viewHolderMap=ViewHolderMap.getViewHolder(view);
        // A null or blank name shows as empty text rather than the raw value.
        if(StringUtil.isNullOrWhitespace(getAssociateName()))
            viewHolderMap.getTextView(R.id.textEmployeeName).setText("");
        else
            viewHolderMap.getTextView(R.id.textEmployeeName).setText(this.getAssociateName());

        // The formatted punch time is uppercased before display.
        viewHolderMap.getTextView(R.id.text_timeLog).setText(DateTimeHelper.MMM_DD_YYYY_HH_MM_12_HOURS.format(this.getInOutDateTime()).toUpperCase());
        viewHolderMap.getTextView(R.id.textPunchType).setText(context.getString(this.getInOut().trim().equalsIgnoreCase("I")?R.string.punch_in:R.string.punch_out));
        // Only a null or empty address falls back to the unknown string. Unlike the name and
        // remarks checks, an address made only of blanks is shown as it is.
        viewHolderMap.getTextView(R.id.textPunchAddress).setText(StringUtil.isNullOrEmpty(this.getAddress())?context.getString(R.string.unkown):this.getAddress());

        // Blank remarks set the line to GONE, so it takes no space in the card.
        if(StringUtil.isNullOrWhitespace(this.getRemarks())){
            viewHolderMap.getTextView(R.id.textRemarks).setVisibility(View.GONE);
        }else {
            viewHolderMap.getTextView(R.id.textRemarks).setVisibility(View.VISIBLE);
            viewHolderMap.getTextView(R.id.textRemarks).setText(this.getRemarks());
        }

        // no map button when the punch carries no coordinates
        if(Math.abs(this.getLatitude()) < 0.000000001 && Math.abs(this.getLongitude()) < 0.000000001)
            viewHolderMap.getView(R.id.buttonLocation).setVisibility(View.GONE);
        else
            viewHolderMap.getView(R.id.buttonLocation).setVisibility(View.VISIBLE);

        // cardDismissal is read here, so it must not be null.
        Util.setPositionForView(viewHolderMap.getView(R.id.buttonLocation),cardDismissal.position);
        viewHolderMap.getView(R.id.buttonLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates and time are read when the button is clicked, not when the card is
                // bound. If no app can take the intent, startActivity throws, and the catch below
                // logs it so the click does not crash.
                Intent intent= MapHelper.showLocationIntent(getLatitude(),getLongitude(), DateTimeHelper.TimeFormat.format(getInOutDateTime()));
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    CrystalLog.e(TAG, "showLocation on click: ", e);
                }
            }
        });

        // The approve button is always visible; only its icon and action change with CanForward.
        viewHolderMap.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
        // Without forwarding, the layout's own icon stays.
        if(isCanForward()){
            ((ImageView) viewHolderMap.getView(R.id.approvalIcon)).setImageDrawable(
                    context.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
        }
        viewHolderMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CanForward is checked again at click time, so the action follows the field's
                // value at that moment. Both branches pass the reloaded row and the label
                // "GeoPunch".
                if(ApiSubFieldPunchApproval.this.isCanForward()){
                    ApprovalUtils.onApprove(context,fieldPunchApproval, EventRequestStatusEnum.FORWARDED,"GeoPunch",cardDismissal);
                }else {
                    ApprovalUtils.onApprove(context, fieldPunchApproval, EventRequestStatusEnum.APPROVED,"GeoPunch",cardDismissal);
                }
            }
        });

        viewHolderMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reject is wired whatever CanApprove or CanForward hold.
                ApprovalUtils.onReject(context,fieldPunchApproval, EventRequestStatusEnum.REJECTED,"GeoPunch",cardDismissal);
            }
        });
        return view;
    }

    @Override
    public View getFooter(Context context, ViewGroup container) {
        // This card has no footer.
        return null;
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Decides whether onChanged should notify. Until ManualSync reports its first sync done, it
     * returns without touching isNotification, so any earlier value stays. After that the flag is
     * reset to false. It is set to true only when the approval menu is available, both the
     * subordinate punch-approval and manager notification settings are on, and Status is pending.
     * For example, a pending row with the manager setting off leaves the flag false.
     */
    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiSubTimeLogGeoApprovalModel> helper, SQLiteDatabase db) {
        if(!ManualSync.firstSyncDone(context))
            return;
        isNotification=false;
        if (!SettingsFragment.isHasApprovalMenuId(context))
            return;
        boolean isSubordinatePunchApprovalStatusRequestNotificationEnabled=SettingsFragment.isSubordinatePunchApprovalStatusRequestNotificationEnabled(context);
        boolean isMgrNotificationEnabled = SettingsFragment.isMgrNotificationEnabled(context);
        if(getStatus()==EventRequestStatusEnum.PENDING.getStatus() && isSubordinatePunchApprovalStatusRequestNotificationEnabled && isMgrNotificationEnabled) {
            isNotification=true;
        }
    }

    /**
     * With the flag set, this shows an approve/reject notification built from the name, time,
     * address and remarks. Without it, a non-pending status cancels any notification for this row.
     * A pending row whose flag is false leaves an existing notification in place.
     */
    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiSubTimeLogGeoApprovalModel> helper, SQLiteDatabase db) {
        if(isNotification){
            // For example, name A, address X and blank remarks give "A punched at <time>.
            // Location: X"; a blank address or blank remarks add nothing.
            String message= getAssociateName() + " punched at " +DateTimeHelper.MMM_DD_YYYY_HH_MM_12_HOURS.format(getInOutDateTime());
            if(!StringUtil.isNullOrWhitespace(getAddress()))
                message +=". Location: "+ getAddress();
            if(!StringUtil.isNullOrWhitespace(getRemarks()))
                message+=". Remark: "+getRemarks();
            // The local _id is the notification id. The cancel call below must pass the same pair,
            // SUB_GEOPUNCH_APPROVAL and get_id(), or it will not find this notification.
            NotificationHelper.showApproveRejectNotification(context,get_id(),"GeoPunch Approval",NotificationHelper.SUB_GEOPUNCH_APPROVAL,
                    "crystal.mobile.wallet.action.SUB_FIELDPUNCH_APPROVED",
                    getAssociateName()+context.getString(R.string.requested_geopunch_approval),
                    message,
                    context.getString(R.string.geopunch_applied_by) + getAssociateName(),false);
        }else {
            if(getStatus()!=EventRequestStatusEnum.PENDING.getStatus())
                NotificationHelper.cancelNotification(context,NotificationHelper.SUB_GEOPUNCH_APPROVAL,get_id());
        }
    }

    @Override
    public int getViewId() {
        return 0;
    }

    @Override
    public String getHeader(Context context) {
        // Fixed text rather than a string resource, so it reads the same in every language.
        return "Field Punch";
    }

    @Override
    public String getSubHeader() {
        return "NT";
    }

    @Override
    public int getItemTypeId() {
        return 28;
    }
}
