/*
 * Maps one regularization request to a row of the MyRegularization table, which
 * SyncMyRegularizations fills every 15 minutes through FromToDateSyncHelper, and shows it as a
 * dashboard card for a single date. As in ApiMyPermission, onBeforeSave compares the incoming row
 * with the stored one and sets the non-persisted isNotification flag, and onChanged posts the
 * notification after the save. Here the decision also requires the approval menu setting and
 * compares the raw status text. Several getters turn missing server values into defaults for
 * callers of IRegularizationData, and the static helpers give a Monday-aligned start date two
 * months back.
 */
package crystal.mobile.wallet.olms.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.TextUtils;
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
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.olms.web.OLMSApiDeviationRequestWebService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * The sync id is the literal ApiAttendanceMyRegularization rather than $type. The module id is the
 * same one ApiMyPermission uses.
 */
@Module(defaultSync = false, moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D")
@Table(autoIncrementID = false, dataSet = WalletDatabase.class, name = "MyRegularization", version = 14)
@Sync(methodName = "SyncMyRegularizations", webService = OLMSApiDeviationRequestWebService.class, syncID = "ApiAttendanceMyRegularization", syncEvery = 15 * 60 * 1000, isSecure = true, syncHelper = FromToDateSyncHelper.class)
public class ApiMyRegularization extends AbstractDashboardCard implements IRegularizationData, IChangeListener<ApiMyRegularization> {

    /**
     * Not referenced by the annotations or methods of this class.
     */
    public final static String $type = "ApiMyRegularization";

    /**
     * A server-assigned primitive key with no auto increment. onBeforeSave looks up the stored
     * copy by it and showNotification uses it as the notification id. If the JSON has no Id, Gson
     * leaves the int at 0.
     */
    @IsID
    @FieldName("Id")
    @SerializedName("Id")
    public int id;

    @FieldName("EmployeeId")
    @SerializedName("EmployeeId")
    public Integer EmployeeId;
    @FieldName("EmployeeName")
    @SerializedName("EmployeeName")
    public String EmployeeName;
    @FieldName("Date")
    @SerializedName("Date")
    public Date Date;
    @FieldName("Status")
    @SerializedName("Status")
    public String Status;
    @FieldName("DeviationType")
    @SerializedName("DeviationType")
    public String DeviationType;
    @FieldName("DayStatusCode")
    @SerializedName("DayStatusCode")
    public String DayStatusCode;
    @FieldName("DayStatusName")
    @SerializedName("DayStatusName")
    public String DayStatusName;
    @FieldName("TakenAs")
    @SerializedName("TakenAs")
    public String TakenAs;
    @FieldName("StartTime")
    @SerializedName("StartTime")
    public Date StartTime;
    @FieldName("EndTime")
    @SerializedName("EndTime")
    public Date EndTime;
    @FieldName("ApproveBy")
    @SerializedName("ApproveBy")
    public String ApproveBy;
    @FieldName("RequestBy")
    @SerializedName("RequestBy")
    public String RequestBy;
    @FieldName("Reason")
    @SerializedName("Reason")
    public String Reason;
    @FieldName("RejectReason")
    @SerializedName("RejectReason")
    public String RejectReason;
    /**
     * A local column with no SerializedName; getIsDismissed reads null as false.
     */
    @FieldName("IsDismissed")
    private Boolean IsDismissed;
    @FieldName("ManagerId")
    @SerializedName("ManagerId")
    public Integer ManagerId;
    @FieldName("RegularisationMultiManager")
    @SerializedName("RegularisationMultiManager")
    public Boolean RegularisationMultiManager;
    @FieldName("IsLastManager")
    @SerializedName("IsLastManager")
    public Boolean IsLastManager;

    /**
     * A missing IsLastManager is reported as true.
     */
    @Override
    public Boolean getIsLastManager() {
        return IsLastManager == null ? true : IsLastManager;
    }

    /**
     * A missing RegularisationMultiManager is reported as false.
     */
    @Override
    public Boolean RegularisationMultiManager() {
        return RegularisationMultiManager == null ? false : RegularisationMultiManager;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public Integer getEmployeeId() {
        return EmployeeId;
    }

    @Override
    public void setEmployeeId(Integer employeeId) {
        EmployeeId = employeeId;
    }

    @Override
    public String getEmployeeName() {
        return EmployeeName;
    }

    @Override
    public void setEmployeeName(String employeeName) {
        EmployeeName = employeeName;
    }

    @Override
    public Date getDate() {
        return Date;
    }

    @Override
    public void setDate(Date date) {
        Date = date;
    }

    @Override
    public String getStatus() {
        return Status;
    }

    @Override
    public void setStatus(String status) {
        Status = status;
    }

    @Override
    public String getDeviationType() {
        return DeviationType;
    }

    @Override
    public void setDeviationType(String deviationType) {
        DeviationType = deviationType;
    }

    @Override
    public String getDayStatusCode() {
        return DayStatusCode;
    }

    @Override
    public void setDayStatusCode(String dayStatusCode) {
        DayStatusCode = dayStatusCode;
    }

    @Override
    public String getDayStatusName() {
        return DayStatusName;
    }

    @Override
    public void setDayStatusName(String dayStatusName) {
        DayStatusName = dayStatusName;
    }

    @Override
    public String getTakenAs() {
        return TakenAs;
    }

    @Override
    public void setTakenAs(String takenAs) {
        TakenAs = takenAs;
    }

    @Override
    public Date getStartTime() {
        return StartTime;
    }

    @Override
    public void setStartTime(Date startTime) {
        StartTime = startTime;
    }

    @Override
    public Date getEndTime() {
        return EndTime;
    }

    @Override
    public void setEndTime(Date endTime) {
        EndTime = endTime;
    }

    @Override
    public String getApproveBy() {
        return ApproveBy;
    }

    @Override
    public void setApproveBy(String approveBy) {
        ApproveBy = approveBy;
    }

    @Override
    public String getRequestBy() {
        return RequestBy;
    }

    @Override
    public void setRequestBy(String requestBy) {
        RequestBy = requestBy;
    }

    /**
     * Maps the raw Status text to the enum used by the sub header, the notification text and the
     * PENDING check in onBeforeSave.
     */
    public RequestStatusEnum getRequestStatus() {
        return RequestStatusEnum.getLeaveStatus(getStatus());
    }

    @Override
    public String getReason() {
        return Reason;
    }

    @Override
    public void setReason(String reason) {
        Reason = reason;
    }

    @Override
    public String getRejectReason() {
        return RejectReason;
    }

    @Override
    public void setRejectReason(String rejectReason) {
        RejectReason = rejectReason;
    }

    public Boolean getIsDismissed() {
        return IsDismissed == null ? false : IsDismissed;
    }

    public void setIsDismissed(Boolean isDismissed) {
        this.IsDismissed = isDismissed;
    }

    /**
     * A missing ManagerId is returned as -1, so callers always get a non-null Integer.
     */
    @Override
    public Integer getManagerId() {
        return ManagerId == null ? -1 : ManagerId;
    }

    /**
     * A null TakenAs counts as FULL_DAY. Any other text is parsed by
     * LeaveDayTypeEnum.getLeaveDayType, whose result getBody still checks for null.
     */
    public LeaveDayTypeEnum getLeaveDayTypeTakenAs() {
        return TakenAs != null ? LeaveDayTypeEnum.getLeaveDayType(TakenAs) : LeaveDayTypeEnum.FULL_DAY;

    }

    /**
     * Uses the same alignment as ApiMyPermission.getFromDate and changes the passed calendar: it
     * moves to day 1 of the month, then back to the Monday on or before it. If day 1 is a Saturday
     * (7), it adds -7 + 2 = -5 days; if it is a Sunday, it adds -6.
     */
    public static Date getFromDate(Calendar cal) {
        cal.set(Calendar.DATE, 1);

        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            cal.add(Calendar.DATE, -6);
        } else if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);

        }

        return cal.getTime();
    }

    /**
     * Starts from today with the date part taken, goes two months back and then aligns. A day in
     * May gives the Monday on or before March 1.
     */
    public static Date getDefaultFromDate() {

        Calendar cal = Calendar.getInstance();
        DateTimeHelper.getDatePart(cal);

        cal.add(Calendar.MONTH, -2);

        return getFromDate(cal);
    }

    @Override
    public String getSubHeader() {
        String result = "";

        // Approved statuses get green bold markup, intermediate ones the plain label, and all
        // others red bold. A null label from the intermediate branch becomes an empty string.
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
        // Inflates the same request body layout as the permission card, but shows the day status
        // name and the TakenAs day type.
        View view = inflater.inflate(R.layout.dashboard_request_body, parent);

        TextView leaveTypeTxt = (TextView) view.findViewById(R.id.leave_type);
        TextView daysTextView = (TextView) view.findViewById(R.id.leave_days);


        TextView fromDateAndTypeTxt = (TextView) view.findViewById(R.id.textFromDateAndType);
        TextView toDateAndTypeTxt = (TextView) view.findViewById(R.id.textToDateAndType);

        if (getDayStatusName() != null) {
            leaveTypeTxt.setText(getDayStatusName());
        }
        if (getLeaveDayTypeTakenAs() != null) {
            daysTextView.setText(getLeaveDayTypeTakenAs().toString());
        }

        // The single Date goes in the from slot; the to slot is hidden below because the record
        // has only one date.
        if (getDate() != null) {
            fromDateAndTypeTxt.setText(DateTimeHelper.DATE_FORMAT.format(getDate()));
        }


        toDateAndTypeTxt.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onClick(Context context) {

    }

    @Override
    public View getFooter(Context context, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.dashboard_request_footer, parent);
        TextView reason = (TextView) view.findViewById(R.id.textReason);
        TextView rejectReason = (TextView) view.findViewById(R.id.textRejectReason);

        if (!StringUtil.isNullOrEmpty(getReason())) {
            reason.setVisibility(View.VISIBLE);
            // Uses the remarks label where the permission card uses the reason label; each row is
            // shown only when its text is non-empty.
            reason.setText(context.getResources().getString(R.string.remarks_label) + ": " + getReason());
        }
        if (!StringUtil.isNullOrEmpty(getRejectReason())) {
            rejectReason.setVisibility(View.VISIBLE);
            rejectReason.setText(context.getResources().getString(R.string.rejected_reason_label) + ": " + getRejectReason());
        }

        return view;
    }

    @Override
    public String getHeader(Context context) {
        return "Regularization";
    }

    /**
     * Fixed card identifiers for this class; ApiMyPermission returns 12 and 3 instead.
     */
    @Override
    public int getItemTypeId() {
        return 15;


    }

    @Override
    public int getViewId() {
        return 4;
    }

    /**
     * Dismissing the card, the mail action and clicks do nothing for this card.
     */
    @Override
    public void onDismiss() {

    }

    @Override
    public void mailWish(Context context, CardDismissal cardDismissal) {

    }

    /**
     * Not stored; it carries the decision from onBeforeSave to onChanged on the same instance.
     */
    @NonDatabaseField
    boolean isNotification = false;

    @Override
    public void onBeforeSave(Context context, final IDatabaseHelper<ApiMyRegularization> helper, SQLiteDatabase db) {

        // Nothing is decided until ManualSync reports that the first sync is done.
        if (!ManualSync.firstSyncDone(context)) return;

        // Cleared right after that check, so every later early return leaves it false.
        isNotification = false;
        boolean hasApprovalRole = SettingsFragment.isHasApprovalMenuId(context);

        // Unless SettingsFragment.isHasApprovalMenuId is true, no notification is prepared.
        if (!hasApprovalRole) return;

        boolean hasNotification = SettingsFragment.isEmployeeRegularizationNotificationEnabled(context);
        boolean employeeAndEmployerHasNotification = SettingsFragment.isShowEmployeeNotificationEnabled(context);

        // A request not stored yet has no previous status, so it raises no notification.
        IRegularizationData existingRegularization = helper.getItem(db, getId());
        if (existingRegularization == null) return;

        // Compares the raw Status strings with TextUtils.equals, which treats two nulls as equal,
        // where ApiMyPermission compares enums. The new status must also not map to PENDING.
        if (employeeAndEmployerHasNotification && hasNotification && !TextUtils.equals(existingRegularization.getStatus(), getStatus()) && getRequestStatus() != RequestStatusEnum.PENDING) {
            isNotification = true;
        }
    }

    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiMyRegularization> helper, SQLiteDatabase db) {

        // Runs after the save and acts only on the flag that onBeforeSave set.
        if (isNotification) {
            showNotification(context);
        }
    }

    public void showNotification(Context context) {
        // The text is the date in upper-case MMM_DD_YYYY form followed by the status enum's
        // toString. Every update of one request shares the request id as its notification id.
        NotificationHelper.showNotification(context, getId(), "Regularization", "crystal.mobile.wallet.action.REGULARIZATION_APPROVED", "Your Regularization status ", "" + DateTimeHelper.MMM_DD_YYYY.format(getDate()).toUpperCase() + " is " + getRequestStatus().toString(), "Your Regularization is " + getRequestStatus().toString());
    }
}
