/*
 * Holds one time-range on-duty request (entry date, from and to times, hours) from the on-duty web
 * service, stores it as a table row keyed by the server Id, and renders it as a dashboard card.
 * getDefaultFromDate and getFromDate work out a Monday-aligned start date two months back. On each
 * save, onBeforeSave compares the incoming status with the stored row and sets the in-memory
 * isNotification flag. onChanged then reads that flag, so both must run on the same instance and
 * in that order. The card methods only read fields.
 */
package crystal.mobile.wallet.olms.beans;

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
import crystal.mobile.wallet.core.db.annotations.FieldVersion;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.FromDateSyncHelper;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.olms.web.OLMSApiOnDutyWebService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * autoIncrementID is false, so the server Id is the row key. onBeforeSave relies on this to load
 * the earlier stored copy of the same request. The sync interval of 900000 ms is 15 minutes.
 */
@Table(name = ApiMyHourlyOD.$TYPE, dataSet = WalletDatabase.class, autoIncrementID = false, version = 1)
@crystal.mobile.wallet.core.sync.annotation.Module(defaultSync = false, moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D")
@Sync(webService = OLMSApiOnDutyWebService.class, syncID = ApiMyHourlyOD.$TYPE, isSecure = true,
        syncEvery = 900000L, methodName = "SyncMyHourlyOnDuty", syncHelper = FromDateSyncHelper.class)
public class ApiMyHourlyOD extends AbstractDashboardCard implements IPermissionOnDuty , IChangeListener<ApiMyHourlyOD> {

    /**
     * Used both as the table name and as the sync id in the annotations above.
     */
    public static final String $TYPE = "ApiMyHourlyOD";

    /**
     * Unlike the other stored fields it has no SerializedName. getIsDismissed reads a null here as
     * not dismissed.
     */
    @FieldName("IsDismissed")
    @FieldVersion(version = 9)
    private Boolean IsDismissed;
    /**
     * Row key looked up by onBeforeSave, and also the notification id in showNotification.
     */
    @IsID
    @FieldName("Id")
    @SerializedName("Id")
    private Integer Id;
    @FieldName("EmployeeId")
    @SerializedName("EmployeeId")
    private Integer EmployeeId;
    @FieldName("PODUPId")
    @SerializedName("PODUPId")
    private Integer PODUPId;
    @FieldName("OLMSPODUPId")
    @SerializedName("OLMSPODUPId")
    private Integer OLMSPODUPId;
    /**
     * Shown on the card as the date. The notification takes its date from ToTime instead.
     */
    @FieldName("EntryDate")
    @SerializedName("EntryDate")
    private Date EntryDate;
    /**
     * FromTime and ToTime must be non-null when showNotification runs, since it formats both
     * without checks.
     */
    @FieldName("FromTime")
    @SerializedName("FromTime")
    private Date FromTime;
    @FieldName("ToTime")
    @SerializedName("ToTime")
    private Date ToTime;
    /**
     * Kept as text; this class only passes it through its getter and setter.
     */
    @FieldName("Hours")
    @SerializedName("Hours")
    private String Hours;
    /**
     * Raw status text. getRequestStatus maps it to RequestStatusEnum for every comparison and
     * label.
     */
    @FieldName("Status")
    @SerializedName("Status")
    private String Status;
    @FieldName("Type")
    @SerializedName("Type")
    private String Type;
    @FieldName("RequestedCancel")
    @SerializedName("RequestedCancel")
    private Boolean RequestedCancel;
    @FieldName("Cancelled")
    @SerializedName("Cancelled")
    private Boolean Cancelled;
    @FieldName("RejectReason")
    @SerializedName("RejectReason")
    private String RejectReason;
    @FieldName("Reason")
    @SerializedName("Reason")
    @FieldVersion(version = 4)
    private String Reason;

    /**
     * Not stored. onBeforeSave sets it and onChanged reads it, carrying the notify decision across
     * one save on this object.
     */
    @NonDatabaseField
    boolean isNotification = false;

    /**
     * A column that was never set reads as false, so callers always get a non-null value.
     */
    public Boolean getIsDismissed() {
        if (IsDismissed == null) {
            return false;
        }
        return IsDismissed;
    }

    public void setIsDismissed(Boolean isDismissed) {
        IsDismissed = isDismissed;
    }

    @Override
    public Integer getId() {
        return Id;
    }

    @Override
    public Integer getEmployeeId() {
        return EmployeeId;
    }

    @Override
    public Integer getPODUPId() {
        return PODUPId;
    }

    @Override
    public Integer getOLMSPODUPId() {
        return OLMSPODUPId;
    }

    @Override
    public Date getEntryDate() {
        return EntryDate;
    }

    @Override
    public Date getFromTime() {
        return FromTime;
    }

    @Override
    public Date getToTime() {
        return ToTime;
    }

    @Override
    public String getHours() {
        return Hours;
    }

    @Override
    public String getStatus() {
        return Status;
    }

    @Override
    public String getRejectReason() {
        return RejectReason;
    }

    @Override
    public String getType() {
        return Type;
    }

    /**
     * Always false for this type; no field backs it.
     */
    @Override
    public Boolean getSpecial() {
        return false;
    }

    @Override
    public Boolean getRequestedCancel() {
        return RequestedCancel;
    }

    @Override
    public Boolean getCancelled() {
        return Cancelled;
    }

    @Override
    public String getReason() {
        return Reason;
    }

    @Override
    public RequestStatusEnum getRequestStatus() {
        return RequestStatusEnum.getLeaveStatus(getStatus());
    }

    public void setId(Integer id) {
        Id = id;
    }

    public void setEmployeeId(Integer employeeId) {
        EmployeeId = employeeId;
    }

    public void setPODUPId(Integer PODUPId) {
        this.PODUPId = PODUPId;
    }

    public void setOLMSPODUPId(Integer OLMSPODUPId) {
        this.OLMSPODUPId = OLMSPODUPId;
    }

    public void setEntryDate(Date entryDate) {
        EntryDate = entryDate;
    }

    public void setFromTime(Date fromTime) {
        FromTime = fromTime;
    }

    public void setToTime(Date toTime) {
        ToTime = toTime;
    }

    public void setHours(String hours) {
        Hours = hours;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setRejectReason(String rejectReason) {
        RejectReason = rejectReason;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setRequestedCancel(Boolean requestedCancel) {
        RequestedCancel = requestedCancel;
    }

    public void setCancelled(Boolean cancelled) {
        Cancelled = cancelled;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    /**
     * Start of the default window: two months before the current date, then moved by getFromDate
     * to the Monday on or before the first of that month.
     */
    public static Date getDefaultFromDate() {
        Calendar ca1 = Calendar.getInstance();
        DateTimeHelper.getDatePart(ca1);
        ca1.add(Calendar.MONTH, -2);
        return getFromDate(ca1);
    }

    // Moves to the first day of the month, then back to the Monday of that week.
    public static Date getFromDate(Calendar ca1) {
        // Works on the caller's Calendar in place, so the passed instance ends on the returned
        // date.
        ca1.set(Calendar.DATE, 1);
        // Calendar numbers SUNDAY as 1 and MONDAY as 2. The general formula below would move a
        // Sunday forward one day, so a Sunday is moved back six days instead.
        if (ca1.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            ca1.add(Calendar.DATE, -6);
        } else if (ca1.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            // Moves back by DAY_OF_WEEK minus MONDAY days. A Wednesday (4) moves -4 + 2 = -2 days
            // and a Friday (6) moves -4 days, both landing on Monday.
            ca1.add(Calendar.DATE, -ca1.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }
        return ca1.getTime();
    }

    /**
     * Gives the same mapping as getRequestStatus. onBeforeSave and the card methods use
     * getRequestStatus.
     */
    public RequestStatusEnum getOnDutyStatus() {
        return RequestStatusEnum.getLeaveStatus(getStatus());
    }

    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiMyHourlyOD> dbHelper, SQLiteDatabase transaction) {
        // Until the first manual sync has finished, no save can set the notification flag.
        if (!ManualSync.firstSyncDone(context)) {
            return;
        }
        // Reads the stored row with the same Id inside the caller's transaction.
        IPermissionOnDuty dbOD = (IPermissionOnDuty) dbHelper.getItem(transaction, getId());

        // A request with no stored row returns here, so new requests never notify, and
        // isNotification keeps its current value.
        if (dbOD == null) {
            return;
        }

        isNotification = false;
        boolean isShowNotificationEnabled = SettingsFragment.isShowEmployeeNotificationEnabled(context);
        boolean isOndutyNotificationEnabled = SettingsFragment.isEmployeeOndutyNotificationEnabled(context);
        // Notifies only when both settings are on, the mapped status differs from the stored one,
        // and the new status is not PENDING. A move from PENDING to any other status notifies, and
        // a move back to PENDING does not.
        if (isShowNotificationEnabled && isOndutyNotificationEnabled) {
            if (dbOD.getRequestStatus() != getRequestStatus()) {
                if (getRequestStatus() != RequestStatusEnum.PENDING) {
                    isNotification = true;
                }
            }
        }
    }

    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiMyHourlyOD> dbHelper, SQLiteDatabase transaction) {
        // Depends on onBeforeSave having set the flag on this same instance earlier in the save.
        if (isNotification) {
            showNotification(context);
        }
    }

    public void showNotification(Context context) {
        // The body gives the time range in the 12-hour format, upper-cased, then the date
        // formatted from ToTime, then the mapped status. A null time or status would fail here.
        NotificationHelper.showNotification(context,
                getId(),
                context.getString(R.string.hourly_od),
                "crystal.mobile.wallet.action.HOURLY_OD_APPROVED",
                context.getString(R.string.Your_Hourly_status),
                DateTimeHelper.HH_MM_12_HOURS.format(getFromTime()).toUpperCase() + context.getString(R.string.to) +
                        DateTimeHelper.HH_MM_12_HOURS.format(getToTime()).toUpperCase() + context.getString(R.string.on) +
                        DateTimeHelper.MMM_DD_YYYY.format(getToTime()) + context.getString(R.string.is) + getRequestStatus().toString(),
                context.getString(R.string.your_hourly_od) + getRequestStatus().toString());
    }

    @Override
    public String getHeader(Context context) {
        return "Hourly Onduty";
    }

    @Override
    public String getEmployeeCode() {
        return null;
    }

    @Override
    public String getEmployeeName() {
        return null;
    }

    @Override
    public String getSubHeader() {
        // Html.fromHtml(...).toString() keeps only the characters, so every branch returns the
        // plain status label. Approved statuses get green markup, other non-intermediate ones bold
        // red, and intermediate ones none.
        String status = getRequestStatus().isApproved() ? Html.fromHtml("<font color='green'>"
                + getRequestStatus().getToString() + "</font>").toString() : getRequestStatus().isIntermediate() ?
                getRequestStatus().getToString() : Html.fromHtml("<font color='red'><b>" + getRequestStatus().getToString() + "</b></font>").toString();
        // Only the intermediate branch can yield null, since getToString is used there without
        // wrapping.
        return status == null ? "" : status;
    }

    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup root, CardDismissal dailyWishCardDismissal) {
        // With a non-null root, inflate attaches the layout and returns root itself, so the
        // lookups below search the whole root.
        View view = inflater.inflate(R.layout.dashboard_request_body, root);

        // The layout's leave_type and leave_days views are reused here for the entry date and the
        // request type.
        TextView date = view.findViewById(R.id.leave_type);
        TextView type = view.findViewById(R.id.leave_days);
        TextView fromTime = view.findViewById(R.id.textFromDateAndType);
        TextView toTime = view.findViewById(R.id.textToDateAndType);

        if (getEntryDate() != null) {
            date.setText(DateTimeHelper.DATE_FORMAT.format(getEntryDate()));
        }

        if (getType() != null)
            type.setText(getType());


        // Each time is shown only when present, in the same upper-cased 12-hour format as the
        // notification.
        if (getFromTime() != null) {
            fromTime.setText(DateTimeHelper.HH_MM_12_HOURS.format(getFromTime()).toUpperCase());
        }

        if (getToTime() != null) {
            toTime.setText(DateTimeHelper.HH_MM_12_HOURS.format(getToTime()).toUpperCase());
        }
        return view;
    }

    @Override
    public View getFooter(Context context, ViewGroup root) {
        View view = LayoutInflater.from(context).inflate(R.layout.dashboard_request_footer, root);

        TextView reason = view.findViewById(R.id.textReason);
        TextView rejectReason = view.findViewById(R.id.textRejectReason);

        // Each line is made visible only when its text is non-empty. Otherwise the view keeps the
        // visibility it has in the layout.
        if (!StringUtil.isNullOrEmpty(getReason())) {
            reason.setVisibility(View.VISIBLE);
            reason.setText((context.getResources().getString(R.string.remarks_label) + ": " + getReason()));
        }

        if (!StringUtil.isNullOrEmpty(getRejectReason())) {
            rejectReason.setVisibility(View.VISIBLE);
            rejectReason.setText((context.getResources().getString(R.string.rejected_reason_label) + ": " + getRejectReason()));
        }
        return view;
    }

    @Override
    public void onClick(Context context) {
        // None
    }

    @Override
    public void mailWish(Context context, CardDismissal cardDismissal) {
        // None
    }

    @Override
    public void onDismiss() {
        // None
    }

    @Override
    public int getItemTypeId() {
        // Fixed ids for this card type; the date-wise card returns 13 and 6.
        return 14;
    }

    @Override
    public int getViewId() {
        return 5;
    }

    @Override
    public Boolean isLastManager() {
        return null;
    }
}
