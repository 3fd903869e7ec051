/*
 * Models one of the user's own field (geo) punch entries as it moves through approval. The same
 * object serves three roles: a Gson-mapped server record, a row in the
 * AttendanceMyFieldPunchApproval table synced through AttendanceTimeLogWebService, and a dashboard
 * card. The card methods read the stored fields to build the header, the status subheader, and the
 * body and footer views. The IChangeListener hooks work as a pair around each save: onBeforeSave
 * decides from settings and status whether a notification is due and keeps that decision in an
 * unstored flag, and onChanged reads the flag to post it. Both hooks must therefore run, in that
 * order, on one instance.
 */
package crystal.mobile.wallet.timeattendance.fieldpunch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.db.IDatabaseHelper;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.web.AttendanceTimeLogWebService;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Date;
import java.util.UUID;

/**
 * Rows get a local auto-incremented key in _id, while the server's Id is kept separately as the
 * sub-ID. Syncing goes through the SyncMyFieldPunchEntries method with isSecure set.
 */
@Table(name = "AttendanceMyFieldPunchApproval", dataSet = WalletDatabase.class, version = 34, autoIncrementID = true)
@Module(moduleId="ff1c1a44-2cf6-4335-9c76-4c9fea003a8e", defaultSync = false)
@Sync(webService=AttendanceTimeLogWebService.class, methodName="SyncMyFieldPunchEntries", isSecure=true, syncID="ApiFieldPunchApprovalSync", syncEvery= 300000L, syncHelper = SyncHelper.class)
public class ApiMyFieldPunchApproval extends AbstractDashboardCard implements IChangeListener<ApiMyFieldPunchApproval> {

    public static final String $TYPE = "ApiMyFieldPunchModel";
    /**
     * Local row key, filled by the table's auto-increment rather than by the server payload.
     */
    @IsID
    private int _id;
    /**
     * Server-side identifier, flagged with IsSubID alongside the local _id key.
     */
    @IsSubID
    @SerializedName("Id")
    @FieldName("Id")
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
    @SerializedName("InOut")
    @FieldName("InOut")
    private String InOut;
    @SerializedName("Address")
    @FieldName("Address")
    private String Address;
    @SerializedName("EntryDate")
    @FieldName("EntryDate")
    private Date EntryDate;
    @SerializedName("AppliedDate")
    @FieldName("AppliedDate")
    private Date AppliedDate;
    @SerializedName("Remarks")
    @FieldName("Remarks")
    private String Remarks;
    @SerializedName("ApprovalRemarks")
    @FieldName("ApprovalRemarks")
    private String ApprovalRemarks;
    /**
     * Status code compared against EventRequestStatusEnum values by getSubHeader, onBeforeSave and
     * onChanged. Since it is a primitive int, it is 0 until a value is assigned.
     */
    @SerializedName("Status")
    @FieldName("Status")
    private int Status;
    @SerializedName("CanApprove")
    @FieldName("CanApprove")
    private boolean CanApprove;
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
    private java.util.Date SyncDateOffset;
    /**
     * Coordinates are primitive doubles, so they stay 0.0 until a value is assigned.
     */
    @SerializedName("Latitude")
    @FieldName("Latitude")
    private double Latitude;
    @SerializedName("Longitude")
    @FieldName("Longitude")
    private double Longitude;
    /**
     * Not stored in the table. It is set in onBeforeSave and read in onChanged on the same
     * instance, and it starts out false for a new object.
     */
    @NonDatabaseField
    private boolean isNotification;
    @SerializedName("GeoAttendanceLogId")
    @FieldName("GeoAttendanceLogId")
    private UUID GeoAttendanceLogId;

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

    public void setAssociateCode(String associatecode) {
        AssociateCode = associatecode;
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

    public void setInOutDateTime(Date inOutDate) {
        InOutDateTime = inOutDate;
    }

    public String getInOut() {
        return InOut;
    }

    public void setInOut(String inout) {
        InOut = inout;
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

    /**
     * Every record shows the same fixed header text, whatever the context.
     */
    @Override
    public String getHeader(Context context) {
        return "Field Punch";
    }

    @Override
    public String getSubHeader() {
        // The status is compared against each EventRequestStatusEnum value in turn. A code that
        // matches none of the six leaves the empty string, so the card shows no status word.
        int statusId = getStatus();
        String statusDisplayname = "";
        if (statusId == EventRequestStatusEnum.PENDING.getStatus())
            statusDisplayname = "Pending";
        else if (statusId == EventRequestStatusEnum.APPROVED.getStatus())
            statusDisplayname = "Approved";
        else if (statusId == EventRequestStatusEnum.REJECTED.getStatus())
            statusDisplayname = "Rejected";
        else if (statusId == EventRequestStatusEnum.FORWARDED.getStatus())
            statusDisplayname = "Forwarded";
        else if(statusId == EventRequestStatusEnum.CANCELLED.getStatus())
            statusDisplayname = "Cancelled";
        else if(statusId == EventRequestStatusEnum.DELETED.getStatus())
            statusDisplayname = "Deleted";
        return statusDisplayname;
    }

    @Override
    public int getItemTypeId() {
        return 27;
    }

    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup parent, CardDismissal cardDismissal) {

        // With a non-null parent, the two-argument inflate attaches the layout to parent and
        // returns parent, so the lookups below search the whole parent.
        View view = inflater.inflate(R.layout.dashboard_request_body, parent);

        TextView leaveTypeTextView = (TextView) view.findViewById(R.id.leave_type);
        TextView leaveDaysTextView = (TextView) view.findViewById(R.id.leave_days);
        TextView textFromDateAndType = (TextView) view.findViewById(R.id.textFromDateAndType);
        TextView textToDateAndType = (TextView) view.findViewById(R.id.textToDateAndType);
        // The request body layout is filled with punch data: the punch time, formatted with the
        // 12-hour pattern and upper-cased, then the direction, then the address.
        leaveTypeTextView.setText(DateTimeHelper.MMM_DD_YYYY_HH_MM_12_HOURS.format(getInOutDateTime()).toUpperCase());
        // An InOut value of "I" in either letter case shows the punch-in string; every other value
        // shows punch-out.
        leaveDaysTextView.setText(context.getString(getInOut().equalsIgnoreCase("I") ? R.string.punch_in : R.string.punch_out));
        // A null or empty address falls back to the unkown string resource.
        textFromDateAndType.setText(!StringUtil.isNullOrEmpty(getAddress()) ? getAddress() : context.getString(R.string.unkown));

        return view;
    }

    @Override
    public View getFooter(Context context, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dashboard_request_footer, parent);
        TextView textReason = (TextView) view.findViewById(R.id.textReason);
        TextView textRejectReason = (TextView) view.findViewById(R.id.textRejectReason);

        // Each footer line becomes visible only when its text is non-empty; otherwise it keeps
        // whatever visibility dashboard_request_footer gives it.
        if (!StringUtil.isNullOrEmpty(getRemarks())) {
            textReason.setVisibility(View.VISIBLE);
            textReason.setText(context.getResources().getString(R.string.reason_label) + ": " + getRemarks());
        }

        // ApprovalRemarks is always shown under the rejected-reason label, whatever the current
        // status.
        if (!StringUtil.isNullOrEmpty(getApprovalRemarks())) {
            textRejectReason.setVisibility(View.VISIBLE);
            textRejectReason.setText(context.getResources().getString(R.string.rejected_reason_label) + ": " + getApprovalRemarks());
        }

        return view;
    }

    /**
     * Tapping, mailing and dismissing this card have no effect for this type.
     */
    @Override
    public void onClick(Context context) {

    }

    @Override
    public void mailWish(Context context, CardDismissal cardDismissal) {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public int getViewId() {
        return 0;
    }

    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiMyFieldPunchApproval> dbHelper, SQLiteDatabase database) {

        // Until the first sync has finished, the method returns without touching isNotification,
        // so a record saved before then keeps the flag as it was (false on a new object) and
        // raises no notification.
        if (!ManualSync.firstSyncDone(context)) {
            return;
        }
        // The flag is cleared first so that a true value left from an earlier save on this
        // instance does not survive when the checks below fail.
        isNotification = false;

        boolean isShowNotification = SettingsFragment.isShowEmployeeNotificationEnabled(context);
        boolean isGeoPunch = SettingsFragment.isEmployeeApprovalStatusPunchesNotificationEnabled(context);
        // Both settings must be on and the status must be something other than pending. For
        // example, an approved punch with both settings on sets the flag, while a pending punch
        // never does.
        if (isShowNotification && isGeoPunch && getStatus() != EventRequestStatusEnum.PENDING.getStatus()) {
            isNotification = true;
        }
    }

    @Override
    public void onChanged(final Context context, IDatabaseHelper<ApiMyFieldPunchApproval> dbHelper, SQLiteDatabase database) {

        // The decision made in onBeforeSave gates everything here. If that hook did not run or set
        // false, nothing is posted.
        if (!isNotification) {
            return;
        }

        String body = "Your geo-punch at " + DateTimeHelper.MMM_DD_YYYY_HH_MM_12_HOURS.format(getInOutDateTime());
        String title = "";
        // Only approved, rejected and forwarded lead to a notification. Any other status, such as
        // cancelled, returns here even when the flag is set.
        if (getStatus() == EventRequestStatusEnum.APPROVED.getStatus()) {
            title = " is approved";
        } else if (getStatus() == EventRequestStatusEnum.REJECTED.getStatus()) {
            title = "is rejected";
        } else if (getStatus() == EventRequestStatusEnum.FORWARDED.getStatus()) {
            title = "is forwarded";
        } else {
            return;
        }

        // Non-blank approval remarks are appended under a "Reject Reason" label for any of the
        // three statuses. For example, a rejected punch with remarks "Late" gets the suffix "is
        // rejected. Reject Reason: Late".
        if (!StringUtil.isNullOrWhitespace(getApprovalRemarks())) {
            title += ". Reject Reason: " + getApprovalRemarks();
        }
        // The suffix is used twice: it is appended to the body right after the formatted time, and
        // it is prefixed with "Your GeoPunch " to make the title.
        body = body + title;
        title = "Your GeoPunch " + title;

        // The notification id is the current millisecond clock modulo 10000, so it lies between 0
        // and 9999. For example, a clock value ending in 1234567 gives 4567.
        NotificationHelper.showNotification(context, (int) (System.currentTimeMillis() % 10000), "GeoPunch Approval", "crystal.mobile.wallet.action.WIFI_IN_OUT_PUNCH",
                "Your GeoPunch status ", body, title);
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

    public java.util.Date getSyncDateOffset() {
        return SyncDateOffset;
    }

    public void setSyncDateOffset(java.util.Date syncDateOffset) {
        SyncDateOffset = syncDateOffset;
    }

    public String getApprovalRemarks() {
        return ApprovalRemarks;
    }

    public void setApprovalRemarks(String approvalRemarks) {
        ApprovalRemarks = approvalRemarks;
    }

    public UUID getGeoAttendanceLogId() {
        return GeoAttendanceLogId;
    }

    public void setGeoAttendanceLogId(UUID geoAttendanceLogId) {
        GeoAttendanceLogId = geoAttendanceLogId;
    }
}
