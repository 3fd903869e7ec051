/*
 * Holds one date-wise on-duty request from the on-duty web service, stores it as a table row keyed
 * by the server Id, and also renders it as a dashboard card. getDefaultFromDate and getFromDate
 * work out a Monday-aligned start date two months back. On each save, onBeforeSave compares the
 * incoming status with the stored row and sets the in-memory isNotification flag. onChanged then
 * reads that flag, so both must run on the same instance and in that order. The card methods only
 * read fields and never change them.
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
 * autoIncrementID is false, so the Id from the server is the row key. This is what lets
 * onBeforeSave find the earlier stored copy of the same request. The sync interval of 900000 ms is
 * 15 minutes.
 */
@Table(name = ApiMyDateWiseOD.$TYPE, dataSet = WalletDatabase.class, autoIncrementID = false, version = 1)
@crystal.mobile.wallet.core.sync.annotation.Module(defaultSync = false, moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D")
@Sync(webService = OLMSApiOnDutyWebService.class, syncID = ApiMyDateWiseOD.$TYPE, isSecure = true,
        syncEvery = 900000L, methodName = "SyncMyDateWiseOnDuty", syncHelper = FromDateSyncHelper.class)
public class ApiMyDateWiseOD extends AbstractDashboardCard implements IDatewiseOnDuty, IChangeListener<ApiMyDateWiseOD> {

    /**
     * Used both as the table name and as the sync id in the annotations above.
     */
    public static final String $TYPE = "ApiMyDateWiseOD";

    /**
     * Unlike the other stored fields it carries no SerializedName. getIsDismissed reads a null
     * here as not dismissed.
     */
    @FieldName("IsDismissed")
    @FieldVersion(version = 9)
    private Boolean IsDismissed;
    /**
     * Row key looked up by onBeforeSave, and also used as the notification id in showNotification.
     */
    @IsID
    @FieldName("Id")
    @SerializedName("Id")
    private Integer Id;
    @FieldName("EmployeeId")
    @SerializedName("EmployeeId")
    private Integer EmployeeId;
    @FieldName("FromDate")
    @SerializedName("FromDate")
    private Date FromDate;
    @FieldName("ToDate")
    @SerializedName("ToDate")
    private Date ToDate;
    @FieldName("FromDayType")
    @SerializedName("FromDayType")
    private String FromDayType;
    @FieldName("ToDayType")
    @SerializedName("ToDayType")
    private String ToDayType;
    /**
     * Must be non-null whenever getBody runs, because getBody calls toString on it without a
     * check.
     */
    @FieldName("ODDays")
    @SerializedName("ODDays")
    private Double ODDays;
    @FieldName("Type")
    @SerializedName("Type")
    private String Type;
    /**
     * Raw status text. getRequestStatus maps it to RequestStatusEnum, and every status comparison
     * and label in this class goes through that mapping.
     */
    @FieldName("Status")
    @SerializedName("Status")
    private String Status;
    @FieldName("RequestedCancel")
    @SerializedName("RequestedCancel")
    private Boolean RequestedCancel;
    @FieldName("Cancelled")
    @SerializedName("Cancelled")
    private Boolean Cancelled;
    @FieldName("Reason")
    @SerializedName("Reason")
    @FieldVersion(version = 4)
    private String Reason;
    @FieldName("RejectReason")
    @SerializedName("RejectReason")
    private String RejectReason;

    /**
     * Not stored. onBeforeSave sets it and onChanged reads it, so it carries the notify decision
     * across the save on this same object.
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
    public Date getFromDate() {
        return FromDate;
    }

    @Override
    public Date getToDate() {
        return ToDate;
    }

    @Override
    public String getFromDayType() {
        return FromDayType;
    }

    @Override
    public String getToDayType() {
        return ToDayType;
    }

    @Override
    public Double getODDays() {
        return ODDays;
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

    @Override
    public Boolean getRequestedCancel() {
        return RequestedCancel;
    }

    @Override
    public Boolean getCancelled() {
        return Cancelled;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public void setEmployeeId(Integer employeeId) {
        EmployeeId = employeeId;
    }

    public void setFromDate(Date fromDate) {
        FromDate = fromDate;
    }

    public void setToDate(Date toDate) {
        ToDate = toDate;
    }

    public void setFromDayType(String fromDayType) {
        FromDayType = fromDayType;
    }

    public void setToDayType(String toDayType) {
        ToDayType = toDayType;
    }

    public void setODDays(Double ODDays) {
        this.ODDays = ODDays;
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

    @Override
    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    /**
     * Returns null for a null code. getBody shows the raw code whenever this returns null, and the
     * enum label otherwise.
     */
    public LeaveDayTypeEnum getDayType(String dayType) {
        return dayType != null ? LeaveDayTypeEnum.getLeaveDayType(dayType) : null;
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
        // Calendar numbers SUNDAY as 1 and MONDAY as 2. The general formula below would give +1
        // for a Sunday and jump forward a day, so a Sunday is instead moved back six days.
        if (ca1.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            ca1.add(Calendar.DATE, -6);
        } else if (ca1.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            // Moves back by DAY_OF_WEEK minus MONDAY days. A Thursday (5) moves -5 + 2 = -3 days
            // and a Saturday (7) moves -5 days, both landing on Monday.
            ca1.add(Calendar.DATE, -ca1.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }
        return ca1.getTime();
    }

    @Override
    public RequestStatusEnum getRequestStatus() {
        return RequestStatusEnum.getLeaveStatus(getStatus());
    }

    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiMyDateWiseOD> dbHelper, SQLiteDatabase transaction) {
        // Until the first manual sync has finished, no save can set the notification flag.
        if (!ManualSync.firstSyncDone(context)) {
            return;
        }
        // Reads the stored row with the same Id inside the caller's transaction.
        IDatewiseOnDuty dbOD = (IDatewiseOnDuty) dbHelper.getItem(transaction, getId());

        // A request with no stored row returns here, so newly arriving requests never notify, and
        // isNotification is left as it was.
        if (dbOD == null) {
            return;
        }

        isNotification = false;
        boolean isShowNotificationEnabled = SettingsFragment.isShowEmployeeNotificationEnabled(context);
        boolean isOndutyNotificationEnabled = SettingsFragment.isEmployeeOndutyNotificationEnabled(context);
        // Notifies only when both settings are on, the mapped status differs from the stored one,
        // and the new status is not PENDING. So a move from PENDING to any other status notifies,
        // and a move back to PENDING does not.
        if (isShowNotificationEnabled && isOndutyNotificationEnabled) {
            if (dbOD.getRequestStatus() != getRequestStatus()) {
                if (getRequestStatus() != RequestStatusEnum.PENDING)
                    isNotification = true;
            }
        }
    }

    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiMyDateWiseOD> dbHelper, SQLiteDatabase transaction) {
        // Depends on onBeforeSave having set the flag on this same instance earlier in the save.
        if (isNotification) {
            showNotification(context);
        }
    }

    public void showNotification(Context context) {
        // The request Id is the notification id. The text formats FromDate and ToDate and calls
        // toString on the mapped status without null checks, so all three must be present.
        NotificationHelper.showNotification(context,
                getId(),
                context.getString(R.string.datewise_OD),
                "crystal.mobile.wallet.action.DATEWISE_OD_APPROVED",
                context.getString(R.string.Your_datewise_OD),
                DateTimeHelper.MMM_DD_YYYY.format(getFromDate()) + context.getString(R.string.to) + DateTimeHelper.MMM_DD_YYYY.format(getToDate()) + context.getString(R.string.is) + getRequestStatus().toString(),
                context.getString(R.string.datewise_OD_is) + getRequestStatus().toString());
    }

    @Override
    public String getHeader(Context context) {
        return "Datewise onduty";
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
        // Html.fromHtml(...).toString() keeps only the characters, so every branch yields the
        // plain status label. Approved and non-intermediate statuses pass through font markup, and
        // intermediate ones use getToString directly.
        String status=getRequestStatus().isApproved()? Html.fromHtml("<font color=\"#00FF00\"><b>" + getRequestStatus().getToString()+ "</b></font>").toString():
                getRequestStatus().isIntermediate()?getRequestStatus().getToString():Html.fromHtml("<font color=\"#FF0000\"><b>" + getRequestStatus().getToString()+ "</b></font>").toString();
        // Only the intermediate branch can yield null, since it uses getToString without wrapping.
        return status==null?"":status;
    }

    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup root, CardDismissal dailyWishCardDismissal) {
        // With a non-null root, inflate attaches the layout and returns root itself, so the
        // lookups below search the whole root.
        View view = inflater.inflate(R.layout.dashboard_request_body, root);

        TextView leaveType = view.findViewById(R.id.leave_type);
        TextView leaveDays = view.findViewById(R.id.leave_days);
        TextView fromDate = view.findViewById(R.id.textFromDateAndType);
        TextView toDate = view.findViewById(R.id.textToDateAndType);

        if (getType() != null)
            leaveType.setText(getType());

        // ODDays has no null check here, unlike Type and the two dates.
        leaveDays.setText(getODDays().toString());

        if (getFromDate() != null) {
            // Shows the enum's label when the code maps to a LeaveDayTypeEnum, and the raw code
            // otherwise. The result is appended in parentheses after the date.
            String fromDayType = (getDayType(getFromDayType()) == null ? getFromDayType() : getDayType(getFromDayType()).getToString());
            fromDate.setText(DateTimeHelper.DATE_FORMAT.format(getFromDate()) + " " + "(" + fromDayType + ")");
        }

        if (getToDate() != null) {
            String toDayType = (getDayType(getToDayType()) == null ? getToDayType() :
                    getDayType(getToDayType()).getToString());
            toDate.setText(DateTimeHelper.DATE_FORMAT.format(getToDate()) + " " + "(" + toDayType + ")");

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
        // Fixed ids for this card type; the hourly card returns 14 and 5.
        return 13;
    }

    @Override
    public int getViewId() {
        return 6;
    }

    @Override
    public Boolean isLastManager() {
        return null;
    }
}
