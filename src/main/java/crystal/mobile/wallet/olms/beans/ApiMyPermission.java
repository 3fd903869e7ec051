/*
 * Maps one permission request to a row of the ApiMyPermission table, which SyncMyPermissions fills
 * every 15 minutes, and shows it as a dashboard card. The sync layer calls onBeforeSave while the
 * stored copy of the row can still be read, and calls onChanged after the write. The two methods
 * share the non-persisted isNotification flag, so whether to notify about a status change is
 * decided before the write and acted on after it. The card methods build the header, the status
 * sub header, the body and the footer from the stored fields. The static helpers compute the
 * Monday on or before the first day of the month two months back.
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
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.olms.web.OLMSApiPermissionWebService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Registers the class with the sync framework: OLMSApiPermissionWebService.SyncMyPermissions runs
 * every 15 * 60 * 1000 ms (15 minutes) through FromDateSyncHelper, under the sync id held in
 * $TYPE.
 */
@Module(defaultSync = false, moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D")
@Table(autoIncrementID = false, dataSet = WalletDatabase.class, name = "ApiMyPermission", version = 1)
@Sync(methodName = "SyncMyPermissions", webService = OLMSApiPermissionWebService.class, syncID = ApiMyPermission.$TYPE, syncEvery = 15 * 60 * 1000, isSecure = true, syncHelper = FromDateSyncHelper.class)
public class ApiMyPermission extends AbstractDashboardCard implements IPermissionOnDuty, IChangeListener<ApiMyPermission> {

    /**
     * The server assigns this key, and autoIncrementID is false. onBeforeSave finds the stored
     * copy of the same request by this id, and showNotification uses it as the notification id.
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
    @FieldName("EntryDate")
    @SerializedName("EntryDate")
    private Date EntryDate;
    @FieldName("FromTime")
    @SerializedName("FromTime")
    private Date FromTime;
    @FieldName("ToTime")
    @SerializedName("ToTime")
    private Date ToTime;
    @FieldName("Hours")
    @SerializedName("Hours")
    private String Hours;
    @FieldName("Status")
    @SerializedName("Status")
    private String Status;
    @FieldName("RejectReason")
    @SerializedName("RejectReason")
    private String RejectReason;
    @FieldName("Type")
    @SerializedName("Type")
    private String Type;
    @FieldName("Special")
    @SerializedName("Special")
    private Boolean Special;
    @FieldName("RequestedCancel")
    @SerializedName("RequestedCancel")
    private Boolean RequestedCancel;
    @FieldName("Cancelled")
    @SerializedName("Cancelled")
    private Boolean Cancelled;
    /**
     * Added at field version 4; the footer shows it under the reason label when it is non-empty.
     */
    @FieldName("Reason")
    @FieldVersion(version = 4)
    @SerializedName("Reason")
    private String Reason;
    /**
     * Added at field version 9 and, unlike the fields above, it has no SerializedName;
     * getIsDismissed reads null as not dismissed.
     */
    @FieldName("IsDismissed")
    @FieldVersion(version = 9)
    private Boolean IsDismissed;

    public Boolean getIsDismissed() {
        return IsDismissed == null ? false : IsDismissed;
    }

    public void setIsDismissed(Boolean isDismissed) {
        this.IsDismissed = isDismissed;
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

    @Override
    public Boolean getSpecial() {
        return Special;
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

    public void setSpecial(Boolean special) {
        Special = special;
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
     * Passes today's calendar through DateTimeHelper.getDatePart, goes back two calendar months
     * and then aligns with getFromDate. For example, any day in March gives the Monday on or
     * before January 1. Going back from the 31st lands on the last day of the shorter month, which
     * does not matter because getFromDate resets the day to 1.
     */
    public static Date getDefaultFromDate() {

        Calendar cal = Calendar.getInstance();
        DateTimeHelper.getDatePart(cal);

        cal.add(Calendar.MONTH, -2);

        return getFromDate(cal);
    }

    /**
     * Changes the passed calendar as well as returning its time: it moves to day 1 of the
     * calendar's month and then back to the Monday on or before that day. The time fields are left
     * as they were.
     */
    public static Date getFromDate(Calendar cal) {
        cal.set(Calendar.DATE, 1);

        // Sunday is 1, below MONDAY (2), so the general formula below would move one day forward
        // into the month; going back six days reaches the previous Monday instead.
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            cal.add(Calendar.DATE, -6);
        } else if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            // Calendar numbers the days SUNDAY=1 to SATURDAY=7, so a Wednesday (4) moves -4 + 2 =
            // -2 days and a Saturday (7) moves -5 days.
            cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);

        }

        return cal.getTime();
    }

    @Override
    public RequestStatusEnum getRequestStatus() {
        // The raw Status text becomes the enum that drives the notification decision, the sub
        // header and the notification text.
        return RequestStatusEnum.getLeaveStatus(getStatus());
    }

    /**
     * Used as the syncID in the Sync annotation above.
     */
    public static final String $TYPE = "ApiMyPermission";

    /**
     * Not stored. onBeforeSave sets it and onChanged reads it on the same instance, so the two
     * calls must happen on one object in that order.
     */
    @NonDatabaseField
    boolean isNotification = false;

    @Override
    public void onBeforeSave(Context context, final IDatabaseHelper<ApiMyPermission> helper, SQLiteDatabase db) {
        // No notification is prepared until ManualSync reports that the first sync is done.
        if (!ManualSync.firstSyncDone(context)) return;

        // Reads the copy stored before this save. A request not stored yet returns null and raises
        // no notification, because only a status change is reported.
        IPermissionOnDuty existingPermissionOnDuty = helper.getItem(db, getId());

        if (existingPermissionOnDuty == null) {
            return;
        }

        isNotification = false;
        // Both switches must be on: the general employee notification setting and the
        // permission-specific one.
        boolean employeeAndEmployerHasNotification = SettingsFragment.isShowEmployeeNotificationEnabled(context);
        boolean hasNotification = SettingsFragment.isEmployeePermissionNotificationEnabled(context);


        // Compares the status enums, not the raw text. A move from pending to an approved status
        // notifies, but a move back to PENDING does not.
        if (employeeAndEmployerHasNotification && hasNotification && existingPermissionOnDuty.getRequestStatus() != getRequestStatus() && getRequestStatus() != RequestStatusEnum.PENDING) {
            isNotification = true;
        }
    }

    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiMyPermission> helper, SQLiteDatabase db) {
        // Runs after the save and acts only on the flag that onBeforeSave set.
        if (isNotification) {
            showNotification(context);
        }

    }

    public void showNotification(Context context) {
        // The text shows FromTime and ToTime in upper-case 12-hour form and takes the calendar day
        // from ToTime. Every update of one request uses the same notification id, the request id.
        NotificationHelper.showNotification(context, getId(), "Permission", "crystal.mobile.wallet.action.PERMISSION_APPROVED", "Your Permission status ", "Permission: " + DateTimeHelper.HH_MM_12_HOURS.format(getFromTime()).toUpperCase() + " to " + DateTimeHelper.HH_MM_12_HOURS.format(getToTime()).toUpperCase() + " on " + DateTimeHelper.MMM_DD_YYYY.format(getToTime()) + " is " + getRequestStatus().toString(), "Your Permission is " + getRequestStatus().toString());
    }

    @Override
    public String getSubHeader() {
        String result = "";

        // Three cases by status: approved wraps the label in green bold markup, intermediate
        // states use the plain label, and every other state uses red bold. Only the intermediate
        // branch can give null, and that is returned as an empty string.
        if (getRequestStatus().isApproved()) {
            result = Html.fromHtml("<font color=\"#00FF00\"><b>" + getRequestStatus().getToString() + "</b></font>").toString();
        } else if (getRequestStatus().isIntermediate()) {
            result = getRequestStatus().getToString();
        } else {
            result = Html.fromHtml("<font color=\"#FF0000\"><b>" + getRequestStatus().getToString() + "</b></font>").toString();
        }

        return result == null ? "" : result;
    }

    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup parent, CardDismissal cardDismissal) {
        // Fills the shared request body layout: leave_type shows the entry date, leave_days shows
        // Type, and the from/to slots show the times in upper-case 12-hour form. A null field
        // leaves its view as it was inflated.
        View view = inflater.inflate(R.layout.dashboard_request_body, parent);

        TextView leaveTypeTxt = (TextView) view.findViewById(R.id.leave_type);
        TextView daysTextView = (TextView) view.findViewById(R.id.leave_days);


        TextView fromDateAndTypeTxt = (TextView) view.findViewById(R.id.textFromDateAndType);
        TextView toDateAndTypeTxt = (TextView) view.findViewById(R.id.textToDateAndType);

        if (getEntryDate() != null) {
            leaveTypeTxt.setText(DateTimeHelper.DATE_FORMAT.format(getEntryDate()));
        }

        if (getType() != null) {
            daysTextView.setText(getType());
        }

        if (getFromTime() != null) {
            fromDateAndTypeTxt.setText(DateTimeHelper.HH_MM_12_HOURS.format(getFromTime()).toUpperCase());
        }

        if (getToTime() != null) {
            toDateAndTypeTxt.setText(DateTimeHelper.HH_MM_12_HOURS.format(getToTime()).toUpperCase());
        }

        return view;
    }

    @Override
    public void onClick(Context context) {

    }

    @Override
    public View getFooter(Context context, ViewGroup parent) {

        // The reason and reject reason rows become visible only when their text is non-empty, and
        // each is prefixed with its localized label.
        View view = LayoutInflater.from(context).inflate(R.layout.dashboard_request_footer, parent);
        TextView reason = (TextView) view.findViewById(R.id.textReason);
        TextView rejectReason = (TextView) view.findViewById(R.id.textRejectReason);

        if (!StringUtil.isNullOrEmpty(getReason())) {
            reason.setVisibility(View.VISIBLE);
            reason.setText(context.getString(R.string.reason_label) + ": " + getReason());
        }
        if (!StringUtil.isNullOrEmpty(getRejectReason())) {
            rejectReason.setVisibility(View.VISIBLE);
            rejectReason.setText(context.getString(R.string.rejected_reason_label) + ": " + getRejectReason());
        }

        return view;
    }

    @Override
    public String getHeader(Context context) {
        return "Permission";
    }

    /**
     * Fixed card identifiers for this class; ApiMyRegularization returns 15 and 4 instead.
     */
    @Override
    public int getItemTypeId() {
        return 12;
    }

    @Override
    public int getViewId() {
        return 3;
    }

    /**
     * Dismissing the card and the mail action do nothing for this card.
     */
    @Override
    public void onDismiss() {

    }

    @Override
    public void mailWish(Context context, CardDismissal cardDismissal) {

    }

    /**
     * The class has no manager, employee code or employee name fields, so these interface methods
     * return null and callers must allow for that.
     */
    @Override
    public Boolean isLastManager() {
        return null;
    }

    @Override
    public String getEmployeeCode() {
        return null;
    }

    @Override
    public String getEmployeeName() {
        return null;
    }


}
