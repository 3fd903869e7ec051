/*
 * Keeps the current user's own geo-punch approval record, synced from the time-log web service,
 * and shows it as a dashboard card with its status in the sub-header. getBody shows the punch
 * time, type and address; getFooter adds the reason and the reject reason when they exist. On each
 * save, onBeforeSave sets a flag that is not persisted when the status is decided and the employee
 * notification settings allow it. onChanged, which must follow on the same instance, then posts an
 * approved or rejected notification.
 */
package crystal.mobile.wallet.virtualpunch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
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
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.olms.web.OLMSApiTimeLogWebService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Date;
import java.util.UUID;

@Table(name = "MyTimeLogGeoApproval", version = 19, dataSet = WalletDatabase.class, autoIncrementID = true)
@crystal.mobile.wallet.core.sync.annotation.Module(defaultSync = false, moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D")
@Sync(webService = OLMSApiTimeLogWebService.class, syncEvery = 300000L, methodName = "SyncMyTimeLogGeoApproval", syncID = "ApiTimeLogApprovalSync", isSecure = true, syncHelper = SyncHelper.class)
public class ApiTimeLogApprovalModel extends AbstractDashboardCard implements IChangeListener<ApiTimeLogApprovalModel> {
    public static final String $TYPE = "ApiTimeLogApproval";

    @SerializedName("RecordId")
    @FieldName("RecordId")
    @IsSubID
    private UUID RecordId;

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

    @SerializedName("InOutDateTime")
    @FieldName("InOutDateTime")
    private Date InOutDateTime;

    @SerializedName("InOut")
    @FieldName("InOut")
    private int InOut;

    @SerializedName("Latitude")
    @FieldName("Latitude")
    private double Latitude;

    @SerializedName("IsGeo")
    @FieldName("IsGeo")
    private String IsGeo;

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
     * Not stored in the table; it passes the result of onBeforeSave to onChanged during one save.
     */
    @NonDatabaseField
    private boolean isNotification;

    @IsID
    private int _id;

    public ApiTimeLogApprovalModel() {
    }

    @Override
    public int getViewId() {
        return 0;
    }

    @Override
    public int getItemTypeId() {
        return 16;
    }

    @Override
    public String getSubHeader() {
        // Status 0 gives Pending, 1 gives Approved and any other value, such as -1, gives
        // Rejected; calling toString on the parsed HTML keeps only the text, so the returned
        // String contains just the word.
        return (getApprovalStatus() == 0) ? Html.fromHtml("<font color=\"#00FF00\"><b>Pending</b></font>").toString() : (getApprovalStatus() == 1) ? "Approved" : Html.fromHtml("<font color=\"#FF0000\"><b>Rejected</b></font>").toString();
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

    public double getAccuracy() {
        return Accuracy;
    }

    public void setAccuracy(double accuracy) {
        Accuracy = accuracy;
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
    public View getBody(Context context, LayoutInflater inflater, ViewGroup handOverViews,  CardDismissal dismissal) {
        // inflate with a non-null root attaches the layout to handOverViews and returns that root;
        // the body reuses the generic request layout and fills its leave-named views with punch
        // data.
        View view = inflater.inflate(R.layout.dashboard_request_body, handOverViews);
        TextView leaveType = (TextView) view.findViewById(R.id.leave_type);
        TextView leaveDays = (TextView) view.findViewById(R.id.leave_days);
        TextView fieldLabel = (TextView) view.findViewById(R.id.textFromDateAndType);
        TextView fieldLabel2 = (TextView) view.findViewById(R.id.textToDateAndType);
        // The leave_type view holds the punch date and time in upper case, and leave_days holds
        // punch in when InOut is 1 and punch out for any other value.
        leaveType.setText(DateTimeHelper.MMM_DD_YYYY_HH_MM_12_HOURS.format(getInOutDateTime()).toUpperCase());
        leaveDays.setText(context.getString(getInOut() == 1 ? R.string.punch_in : R.string.punch_out));
        // A null or empty address falls back to the unknown string.
        fieldLabel.setText(StringUtil.isNullOrEmpty(getAddress()) ? context.getString(R.string.unkown) : getAddress());
        return view;
    }

    @Override
    public View getFooter(Context context, ViewGroup handOverViews) {
        // Both reason lines keep the visibility set in the layout unless their text is non-empty,
        // so a record with no remarks shows neither line.
        View view = LayoutInflater.from(context).inflate(R.layout.dashboard_request_footer, handOverViews);

        TextView textReason = (TextView) view.findViewById(R.id.textReason);
        TextView textRejectReason = (TextView) view.findViewById(R.id.textRejectReason);

        if (!StringUtil.isNullOrEmpty(getRemarks())) {
            textReason.setVisibility(View.VISIBLE);
            textReason.setText(context.getResources().getString(R.string.reason_label) + ": " + getRemarks());
        }
        if (!StringUtil.isNullOrEmpty(getRejectRemark())) {
            textRejectReason.setVisibility(View.VISIBLE);
            textRejectReason.setText(context.getResources().getString(R.string.rejected_reason_label) + ": " + getRejectRemark());
        }
        return view;
    }

    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiTimeLogApprovalModel> helper, SQLiteDatabase database) {
        // Before the first full sync no notification is considered; the method returns before the
        // reset, so a new instance keeps its default false.
        if (!ManualSync.firstSyncDone(context))
            return;
        isNotification = false;
        boolean isEmpNotificationsEnabled = SettingsFragment.isShowEmployeeNotificationEnabled(context);
        boolean isPunchApprovalNotificationsEnabled = SettingsFragment.isEmployeeApprovalStatusPunchesNotificationEnabled(context);
        // The flag is set only when both employee settings are on and the status is no longer
        // pending (not 0).
        if (isEmpNotificationsEnabled && isPunchApprovalNotificationsEnabled)
            if (getApprovalStatus() != 0)
                isNotification = true;
    }

    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiTimeLogApprovalModel> helper, SQLiteDatabase database) {
        if (isNotification) {
            // Base text with the punch time; the status suffix is added below.
            String notificationText = "Your geo-punch at " + DateTimeHelper.MMM_DD_YYYY_HH_MM_12_HOURS.format(getInOutDateTime());
            String statusText;

            // Only 1 and -1 produce a notification; any other flagged status, such as 2, returns
            // without posting anything.
            if (getApprovalStatus() == 1) {
                statusText = " is approved";
            } else if (getApprovalStatus() == -1) {
                statusText = " is rejected";
            } else {
                return;
            }
            // A non-blank reject remark is added after the status, for example " is rejected.
            // Reject Reason: late".
            if (!StringUtil.isNullOrWhitespace(getRejectRemark()))
                statusText += (". Reject Reason: " + getRejectRemark());
            // The notification id is the current clock in milliseconds modulo 10000, so it falls
            // between 0 and 9999; a clock value ending in ...1234567 gives 4567.
            NotificationHelper.showNotification(context, (int) (System.currentTimeMillis() % 10000L), "GeoPunch Approval", "crystal.mobile.wallet.action.WIFI_IN_OUT_PUNCH", "Your GeoPunch status ", notificationText + statusText, "Your GeoPunch " + statusText);
        }
    }
}
