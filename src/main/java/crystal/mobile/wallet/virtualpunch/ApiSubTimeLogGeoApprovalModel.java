/*
 * Keeps one subordinate's geo-tagged punch that is waiting for a manager's decision, as a synced
 * table row and as a dashboard card. Sync fills the fields through their JSON and column
 * annotations. On each save, onBeforeSave decides whether a manager notification is due and stores
 * that in a flag that is not persisted; onChanged then reads the flag to post an approve/reject
 * notification, or cancels it once the status is no longer zero. getBody draws the card, reloads
 * the stored row by RecordId and passes that copy to RequestHelper when Approve or Reject is
 * tapped. onBeforeSave has to run on the same instance before onChanged for the flag to mean
 * anything.
 */
package crystal.mobile.wallet.virtualpunch;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.MapHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.olms.RequestHelper;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.web.OLMSApiTimeLogWebService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Date;
import java.util.UUID;

@Table(name = "SubTimeLogGeoApproval", version = 19, dataSet = WalletDatabase.class, autoIncrementID = true)
@crystal.mobile.wallet.core.sync.annotation.Module(defaultSync = false, moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D")
@Sync(webService = OLMSApiTimeLogWebService.class, syncEvery = 300000L, methodName = "SyncSubTimeLogApproval", syncID = "ApiSubTimeLogGeoApprovalSync", isSecure = true, syncHelper = SyncHelper.class)
public class ApiSubTimeLogGeoApprovalModel extends AbstractDashboardCard implements IChangeListener<ApiSubTimeLogGeoApprovalModel>
{
    public static final String $TYPE = "ApiSubTimeLogGeoApproval";

    public static final int VIEW_TYPE_GEOPUNCH_APPROVAL = 10;


    /**
     * Log tag for the location-button error below; it takes RequestHelper's simple name, so those
     * lines are logged under that class's tag.
     */
    String TAG = RequestHelper.class.getSimpleName();

    /**
     * Key for the lookup in getBody, where it is bound through String.valueOf; a null RecordId is
     * therefore bound as the text "null" and no stored row is found.
     */
    @SerializedName("RecordId")
    @FieldName("RecordId")
    @IsSubID
    private UUID RecordId;

    /**
     * Zero is the only value that counts as pending: onBeforeSave flags a notification only for 0,
     * and onChanged cancels the notification for any other value.
     */
    @SerializedName("ApprovalStatus")
    @FieldName("ApprovalStatus")
    private int ApprovalStatus;

    @SerializedName("RejectRemark")
    @FieldName("RejectRemark")
    private String RejectRemark;

    @SerializedName("Id")
    @FieldName("Id")
    private int Id;

    @SerializedName("Provider")
    @FieldName("Provider")
    private String Provider;

    @SerializedName("DeviceId")
    @FieldName("DeviceId")
    private int DeviceId;

    @SerializedName("DeviceName")
    @FieldName("DeviceName")
    private String DeviceName;

    @SerializedName("EmployeeId")
    @FieldName("EmployeeId")
    private int EmployeeId;

    @SerializedName("EmployeeCode")
    @FieldName("EmployeeCode")
    private String EmployeeCode;

    @SerializedName("EmployeeName")
    @FieldName("EmployeeName")
    private String EmployeeName;

    @SerializedName("InOutDateTime")
    @FieldName("InOutDateTime")
    private Date InOutDateTime;

    /**
     * Only the value 1 is shown as punch in; every other value, such as 0 or 2, is shown as punch
     * out.
     */
    @SerializedName("InOut")
    @FieldName("InOut")
    private int InOut;

    /**
     * Latitude and Longitude both within 1e-9 of zero mean no position was recorded, so the map
     * button is hidden; (0.0, 77.5) still shows the button because only one of them is zero.
     */
    @SerializedName("Latitude")
    @FieldName("Latitude")
    private double Latitude;

    @SerializedName("IsGeo")
    @FieldName("IsGeo")
    private boolean IsGeo;

    @SerializedName("Longitude")
    @FieldName("Longitude")
    private double Longitude;

    @SerializedName("Accuracy")
    @FieldName("Accuracy")
    private double Accuracy;

    @SerializedName("Address")
    @FieldName("Address")
    private String Address;

    @SerializedName("Remarks")
    @FieldName("Remarks")
    private String Remarks;

    /**
     * Not stored in the table; it carries the decision from onBeforeSave to onChanged during a
     * single save of this instance.
     */
    @NonDatabaseField
    private boolean isNotification;

    /**
     * Auto-increment local row id; onChanged uses it as the notification id both when posting and
     * when cancelling, so the two calls act on the same notification.
     */
    @IsID
    private int _id;

    public int get_id() {
        return _id;
    }

    public ApiSubTimeLogGeoApprovalModel() {
    }

    @Override
    public int getViewId() {
        return 0;
    }

    @Override
    public int getItemTypeId() {
        return 22;
    }

    @Override
    public String getSubHeader() {
        return "NT";
    }

    @Override
    public String getHeader(Context context) {
        return "Geo";
    }

    @Override
    public void onClick(Context context) {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void mailWish(Context context, CardDismissal dismissal) {

    }

    public UUID getRecordId() {
        return RecordId;
    }

    public void setRecordId(UUID recordId) {
        RecordId = recordId;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getApprovalStatus() {
        return ApprovalStatus;
    }

    public void setApprovalStatus(int approvalStatus) {
        ApprovalStatus = approvalStatus;
    }

    public String getRejectRemark() {
        return RejectRemark;
    }

    public void setRejectRemark(String rejectRemark) {
        RejectRemark = rejectRemark;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public void setEmployeeName(String employeeName) {
        EmployeeName = employeeName;
    }

    public String getEmployeeCode() {
        return EmployeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        EmployeeCode = employeeCode;
    }

    public int getEmployeeId() {
        return EmployeeId;
    }

    public void setEmployeeId(int employeeId) {
        EmployeeId = employeeId;
    }

    public Date getInOutDateTime() {
        return InOutDateTime;
    }

    public void setInOutDateTime(Date inOutDateTime) {
        InOutDateTime = inOutDateTime;
    }

    public int getInOut() {
        return InOut;
    }

    public void setInOut(int inOut) {
        InOut = inOut;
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

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup handOverViews, final CardDismissal cardDismissal) {
        // With a non-null root, inflate attaches the layout to handOverViews and returns that
        // root, so view is the container itself and not only the new layout.
        final View view = inflater.inflate(R.layout.adapter_sub_geo_punch_approve, handOverViews);
        ApiSubTimeLogGeoApprovalModel  apiSubTimeLogGeoApprovalModel =null;
        // Reloads the persisted copy of this record by RecordId, so the approve and reject
        // handlers act on the stored row; if the query throws, the error is logged and both
        // handlers receive null.
        TableHelper<ApiSubTimeLogGeoApprovalModel> helper = WalletDatabase.getHelper(context).getTableHelper(ApiSubTimeLogGeoApprovalModel.class);
        try {
            SQLiteDatabase readableDatabase = helper.getReadableDatabase();
              apiSubTimeLogGeoApprovalModel= helper.getItem(readableDatabase, "RecordId = ?", new String[]{String.valueOf(RecordId)}, null);
            readableDatabase.close();
        } catch (Exception e) {
            Log.e("Geo Exception", e.getMessage());
        } finally {
            helper.close();
        }

        final ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(view);
        // Null or whitespace-only names are shown as an empty label.
        if (StringUtil.isNullOrWhitespace(getEmployeeName())) {
            viewHolder.getTextView(R.id.textEmployeeName).setText("");
        } else {
            viewHolder.getTextView(R.id.textEmployeeName).setText(getEmployeeName());
        }
        viewHolder.getTextView(R.id.text_timeLog).setText(DateTimeHelper.MMM_DD_YYYY_HH_MM_12_HOURS.format(getInOutDateTime()).toUpperCase());
        viewHolder.getTextView(R.id.textPunchType).setText(context.getString(getInOut() == 1 ? R.string.punch_in : R.string.punch_out));
        // Only null or empty addresses fall back to the unknown string; an address made of spaces
        // is shown as it is.
        viewHolder.getTextView(R.id.textPunchAddress).setText(StringUtil.isNullOrEmpty(getAddress()) ? context.getString(R.string.unkown) : getAddress());
        // The remarks line is removed from the layout when there is no text, so no blank row is
        // left in the card.
        if (StringUtil.isNullOrWhitespace(getRemarks())) {
            viewHolder.getTextView(R.id.textRemarks).setVisibility(View.GONE);
        } else {
            viewHolder.getTextView(R.id.textRemarks).setVisibility(View.VISIBLE);
            viewHolder.getTextView(R.id.textRemarks).setText(getRemarks());
        }

        // Hide the map button when no coordinates were recorded
        if (Math.abs(getLatitude()) < 0.000000001 && Math.abs(getLongitude()) < 0.000000001)
            viewHolder.getView(R.id.buttonLocation).setVisibility(View.GONE);
        else
            viewHolder.getView(R.id.buttonLocation).setVisibility(View.VISIBLE);


        Util.setPositionForView(viewHolder.getView(R.id.buttonLocation), cardDismissal.position);
        viewHolder.getView(R.id.buttonLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a map intent for the punch coordinates, labelled with the punch time; if
                // no activity can open it, startActivity throws and the error is logged without
                // reaching the card.
                Intent intent1 = MapHelper.showLocationIntent(getLatitude(), getLongitude(), DateTimeHelper.TimeFormat.format(getInOutDateTime()));
                try {
                    context.startActivity(intent1);
                } catch (Exception e) {
                    CrystalLog.e(TAG, "showLocation on click: ", e);
                }
            }
        });
        // Final copy of the reloaded row so the anonymous listeners can capture it; the handlers
        // get this stored copy and not the current instance.
        final ApiSubTimeLogGeoApprovalModel storedApproval = apiSubTimeLogGeoApprovalModel;
        viewHolder.getView(R.id.buttonApprove)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the stored row with the APPROVED status and the GeoPunch label;
                        // the card position travels in cardDismissal.
                        RequestHelper.onApprove(context, storedApproval, RequestStatusEnum.APPROVED, "GeoPunch", cardDismissal);
                    }
                });

        viewHolder.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same path as approve but with REJECTED; any reject remark is left to
                // RequestHelper.onReject.
                RequestHelper.onReject(context, storedApproval, RequestStatusEnum.REJECTED, "GeoPunch", cardDismissal);
            }
        });

        return view;
    }

    @Override
    public View getFooter(Context context, ViewGroup handOverViews) {
        return null;
    }
    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiSubTimeLogGeoApprovalModel> helper, SQLiteDatabase database) {
        // Before the first full sync no notifications are considered; the method returns before
        // the flag is reset, so a new instance keeps its default false.
        if (!ManualSync.firstSyncDone(context))
            return;
        isNotification = false;
        // Only a user with the approval menu gets subordinate punch notifications; for anyone else
        // the flag stays false.
        boolean isMgr = SettingsFragment.isHasApprovalMenuId(context);
        if (!isMgr)
            return;
        boolean isGeoPunchApprovalNotificationsEnabled = SettingsFragment.isSubordinatePunchApprovalStatusRequestNotificationEnabled(context);
        boolean isEmpNotificationsEnabled = SettingsFragment.isMgrNotificationEnabled(context);
        // The flag is set only when all three conditions hold: for example, status 0 with both
        // settings on sets it, while status 0 with manager notifications off leaves it false.
        if (getApprovalStatus() == 0 && isGeoPunchApprovalNotificationsEnabled && isEmpNotificationsEnabled)
            isNotification = true;
    }

    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiSubTimeLogGeoApprovalModel> helper, SQLiteDatabase database) {
        if (isNotification) {
            // The text is built as, for example, "Name punched at <date>. Location: <address>.
            // Remark: <remarks>"; the location and remark parts are skipped when they are blank.
            String notificationText = getEmployeeName() + " punched at " +
                    DateTimeHelper.MMM_DD_YYYY_HH_MM_12_HOURS.format(getInOutDateTime());

            if (!StringUtil.isNullOrWhitespace(getAddress()))
                notificationText += (". Location: " + getAddress());
            if (!StringUtil.isNullOrWhitespace(getRemarks()))
                notificationText += (". Remark: " + getRemarks());

            // Posts an approve/reject notification keyed by the row id under the
            // SUB_GEOPUNCH_APPROVAL group, with the GeoPunch approval action string attached.
            NotificationHelper.showApproveRejectNotification(context, get_id(), "GeoPunch Approval", NotificationHelper.SUB_GEOPUNCH_APPROVAL, "crystal.mobile.wallet.action.SUB_GEOPUNCH_APPROVED", (getEmployeeName() + context.getString(R.string.requested_geopunch_approval)), notificationText, context.getString(R.string.geopunch_applied_by) + (getEmployeeName()), false);
        }
        else if (getApprovalStatus() != 0) {
            // Runs only when no notification was flagged and the status is already decided, so a
            // pending-card notification is removed after approval or rejection.
            NotificationHelper.cancelNotification(context, NotificationHelper.SUB_GEOPUNCH_APPROVAL, get_id());
        }
    }
}
