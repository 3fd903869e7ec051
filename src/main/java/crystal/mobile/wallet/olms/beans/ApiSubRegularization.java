/*
 * Represents one subordinate's regularization request that Gson fills from JSON, the database
 * layer stores as a SubRegularization row, the sync layer refreshes on a schedule, and the
 * dashboard shows as an approve/reject card. On save, onBeforeSave checks the settings, the
 * manager id and the status and records in isNotification whether a notification is due. onChanged
 * later reads that flag, so the two must run in that order on the same instance. getBody reloads
 * the stored row by id and passes it to RequestHelper when approve or reject is pressed, choosing
 * forwarded or approved from the last-manager flag.
 */
package crystal.mobile.wallet.olms.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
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
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.olms.RequestHelper;
import crystal.mobile.wallet.olms.web.OLMSApiDeviationRequestWebService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.CardDashboardFragment;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * The id column is not auto-incremented, so the Id that arrives in the data is the row key. The
 * sync runs through SyncSubordinateRegularizations every 15 * 60 * 1000 ms, which is 15 minutes,
 * and the module is off by default.
 */
@Table(name = "SubRegularization", dataSet = WalletDatabase.class, autoIncrementID = false, version = 14)
@Sync(syncHelper = FromToDateSyncHelper.class, isSecure = true, methodName = "SyncSubordinateRegularizations", syncID = ApiSubRegularization.$type, webService = OLMSApiDeviationRequestWebService.class, syncEvery = 15 * 60 * 1000)
@Module(defaultSync = false, moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D")
public class ApiSubRegularization extends AbstractDashboardCard implements IRegularizationData, IChangeListener<ApiSubRegularization> {

    /**
     * View type ids for the apply and cancel cards; getViewTypeId below returns only the apply
     * value.
     */
    public static final int VIEW_TYPE_REQUEST_SUB_REGULARIZATION_APPLY = 8;
    public static final int VIEW_TYPE_REQUEST_SUB_REGULARIZATION_CANCEL = 9;

    /**
     * $type is also the syncID in the Sync annotation above.
     */
    public final static String $type = "ApiSubRegularization";
    @SerializedName("Id")
    @FieldName("Id")
    @IsID
    public int id;
    @SerializedName("EmployeeId")
    @FieldName("EmployeeId")
    public Integer EmployeeId;
    @SerializedName("EmployeeName")
    @FieldName("EmployeeName")
    public String EmployeeName;
    @SerializedName("Date")
    @FieldName("Date")
    public Date Date;
    @SerializedName("DeviationType")
    @FieldName("DeviationType")
    public String DeviationType;
    @SerializedName("DayStatusCode")
    @FieldName("DayStatusCode")
    public String DayStatusCode;
    @SerializedName("DayStatusName")
    @FieldName("DayStatusName")
    public String DayStatusName;
    @SerializedName("StartTime")
    @FieldName("StartTime")
    public Date StartTime;
    @SerializedName("EndTime")
    @FieldName("EndTime")
    public Date EndTime;
    @SerializedName("TakenAs")
    @FieldName("TakenAs")
    public String TakenAs;
    @SerializedName("ApproveBy")
    @FieldName("ApproveBy")
    public String ApproveBy;
    @SerializedName("RequestBy")
    @FieldName("RequestBy")
    public String RequestBy;

    @SerializedName("Status")
    @FieldName("Status")
    public String Status;

    @SerializedName("Reason")
    @FieldName("Reason")
    public String Reason;
    @SerializedName("RejectReason")
    @FieldName("RejectReason")
    public String RejectReason;
    @SerializedName("IsLastManager")
    @FieldName("IsLastManager")
    public Boolean IsLastManager;

    @SerializedName("Cancelled")
    @FieldName("Cancelled")

    private Boolean Cancelled;

    @SerializedName("ManagerId")
    @FieldName("ManagerId")
    public Integer ManagerId;
    @SerializedName("RegularisationMultiManager")
    @FieldName("RegularisationMultiManager")
    public Boolean RegularisationMultiManager;


    /**
     * Unlike the fields above, IsDismissed has no SerializedName; getIsDismissed treats null as
     * false.
     */
    @FieldName("IsDismissed")
    private Boolean IsDismissed;

    /**
     * Set by onBeforeSave and read by onChanged to carry the notification decision between the two
     * calls; unlike the columns above it is marked NonDatabaseField.
     */
    @NonDatabaseField
    boolean isNotification = false;

    public ApiSubRegularization() {

    }


    /**
     * Null becomes -1, so onBeforeSave's manager match fails for a record without a manager unless
     * the target employee id is also -1.
     */
    public Integer getManagerId() {
        return ManagerId == null ? -1 : ManagerId;
    }


    /**
     * Null counts as last manager, so the approve button sends APPROVED rather than FORWARDED and
     * the card keeps its default icon.
     */
    public Boolean getIsLastManager() {
        return IsLastManager == null ? true : IsLastManager;
    }


    public Boolean RegularisationMultiManager() {
        return RegularisationMultiManager == null ? false : RegularisationMultiManager;
    }


    public int getId() {
        return id;
    }


    public void setId(int id) {
        this.id = id;
    }


    public Integer getEmployeeId() {
        return EmployeeId;
    }


    public void setEmployeeId(Integer employeeId) {
        EmployeeId = employeeId;
    }


    public String getEmployeeName() {
        return EmployeeName;
    }


    public void setEmployeeName(String employeeName) {
        EmployeeName = employeeName;
    }


    public java.util.Date getDate() {
        return Date;
    }


    public void setDate(java.util.Date date) {
        Date = date;
    }


    public String getDeviationType() {
        return DeviationType;
    }


    public void setDeviationType(String deviationType) {
        DeviationType = deviationType;
    }


    public String getDayStatusCode() {
        return DayStatusCode;
    }


    public void setDayStatusCode(String dayStatusCode) {
        DayStatusCode = dayStatusCode;
    }


    public String getDayStatusName() {
        return DayStatusName;
    }


    public void setDayStatusName(String dayStatusName) {
        DayStatusName = dayStatusName;
    }


    public String getTakenAs() {
        return TakenAs;
    }


    public void setTakenAs(String takenAs) {
        TakenAs = takenAs;
    }


    public java.util.Date getStartTime() {
        return StartTime;
    }


    public void setStartTime(java.util.Date startTime) {
        StartTime = startTime;
    }


    public java.util.Date getEndTime() {
        return EndTime;
    }


    public void setEndTime(java.util.Date endTime) {
        EndTime = endTime;
    }


    public String getApproveBy() {
        return ApproveBy;
    }


    public void setApproveBy(String approveBy) {
        ApproveBy = approveBy;
    }

    public String getRequestBy() {
        return RequestBy;
    }


    public void setRequestBy(String requestBy) {
        RequestBy = requestBy;
    }


    public String getStatus() {
        return Status;
    }


    public void setStatus(String status) {
        Status = status;
    }


    public String getReason() {
        return Reason;
    }


    public void setReason(String reason) {
        Reason = reason;
    }


    public String getRejectReason() {
        return RejectReason;
    }


    public void setRejectReason(String rejectReason) {
        RejectReason = rejectReason;
    }

    /**
     * Maps the raw Status string through RequestStatusEnum.getLeaveStatus; onBeforeSave compares
     * the result with FORWARDED and PENDING.
     */
    public RequestStatusEnum getRequestStatus() {

        return RequestStatusEnum.getLeaveStatus(getStatus());
    }


    public void setCancelled(Boolean cancelled) {
        this.Cancelled = cancelled;
    }


    public Boolean getIsDismissed() {
        return IsDismissed == null ? false : IsDismissed;
    }


    public void setIsDismissed(Boolean isDismissed) {
        this.IsDismissed = isDismissed;
    }

    /**
     * Mutates and reads the given calendar: it moves it to the 1st of its month, then back to the
     * Monday on or before that day. With Calendar's numbering (Sunday 1, Monday 2 … Saturday 7), a
     * 1st falling on Thursday (5) moves by -5 + 2 = -3 days to Monday. Sunday needs its own branch
     * because -1 + 2 would move it forward one day, so it goes back 6 instead.
     */
    public static java.util.Date getFromDate(Calendar calSafal) {
        calSafal.set(Calendar.DAY_OF_MONTH, 1);
        if (calSafal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calSafal.add(Calendar.DAY_OF_MONTH, -6);
        } else if (calSafal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calSafal.add(Calendar.DAY_OF_MONTH, -calSafal.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }
        return calSafal.getTime();
    }

    /**
     * Starts from today after DateTimeHelper.getDatePart adjusts the calendar, goes back two
     * months, and returns the Monday on or before that month's 1st. For a date in May, the result
     * is the Monday on or before 1 March.
     */
    public static java.util.Date getDefaultFromDate() {
        Calendar calSafal = Calendar.getInstance();
        //getDatePart with todays date
        DateTimeHelper.getDatePart(calSafal);
        calSafal.add(Calendar.MONTH, -2);
        return getFromDate(calSafal);
    }


    @Override
    public String getSubHeader() {
        return "NT";
    }


    @Override
    public int getViewId() {
        return 0;
    }


    @Override
    public String getHeader(Context context) {
        return "Regularization";
    }


    @Override
    public View getBody(final Context context, LayoutInflater inflater, ViewGroup parent, final CardDismissal cardDismissal) {
        View view = inflater.inflate(R.layout.sub_permission_approval_card, parent);
        TableHelper helper = WalletDatabase.getHelper(context).getTableHelper(ApiSubRegularization.class);
        ApiSubRegularization tempItem = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            tempItem = (ApiSubRegularization) helper.getItem(db, this.getId());
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            helper.close();
        }
        // type is the localized name passed to RequestHelper with each action.
        final String type = context.getResources().getString(R.string.regularization);
        final ApiSubRegularization request = tempItem;

        ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(view);
        viewHolder.getTextView(R.id.textTitle).setText(
                context.getResources().getString(R.string.regularization)
        );

        // The employee name is rendered as HTML, so any markup in it is interpreted rather than
        // shown literally.
        if (!StringUtil.isNullOrEmpty(this.getEmployeeName()))
            viewHolder.getTextView(R.id.textEmpName).setText(Html.fromHtml(this.getEmployeeName()));
        else viewHolder.getTextView(R.id.textEmpName).setText("");

        if (this.getDate() != null)
            viewHolder.getTextView(R.id.textDate).setText(DateTimeHelper.DATE_FORMAT.format(this.getDate()));
        else viewHolder.getTextView(R.id.textDate).setText("");

        // The layout's from-time and to-time fields are reused here for the day status name and
        // the TakenAs label.
        if (!StringUtil.isNullOrEmpty(this.getDayStatusName()))
            viewHolder.getTextView(R.id.textFromTime).setText(this.getDayStatusName());
        else viewHolder.getTextView(R.id.textFromTime).setText("");

        if (!StringUtil.isNullOrEmpty(this.getTakenAs())) {
            // TakenAs is turned into a display label through LeaveDayTypeEnum and its getToString.
            LeaveDayTypeEnum leaveDayType = LeaveDayTypeEnum.getLeaveDayType(this.getTakenAs());
            viewHolder.getTextView(R.id.textToTime).setText(leaveDayType.getToString());
        } else viewHolder.getTextView(R.id.textToTime).setText("");


        if (StringUtil.isNullOrEmpty(this.getReason()))
            viewHolder.getTextView(R.id.textReason).setVisibility(View.GONE);
        else {
            viewHolder.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
            viewHolder.getTextView(R.id.textReason).setText(this.getReason());
        }

        // Only a manager who is not the last one gets the reply icon, which matches the forward
        // action on the approve button.
        if (!getIsLastManager()) {
            ImageView approvalIcon = (ImageView) viewHolder.getView(R.id.approvalIcon);
            approvalIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
        }

        viewHolder.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last-manager flag is read at click time from this instance, not from the
                // reloaded request. A manager who is not last forwards the request, and the last
                // manager approves it.
                if (!ApiSubRegularization.this.getIsLastManager())
                    RequestHelper.onApprove(context, request, RequestStatusEnum.FORWARDED, type, cardDismissal);
                else
                    RequestHelper.onApprove(context, request, RequestStatusEnum.APPROVED, type, cardDismissal);
            }
        });

        viewHolder.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reject always sends REJECTED, whatever the manager's position in the chain.
                RequestHelper.onReject(context, request, RequestStatusEnum.REJECTED, type, cardDismissal);
            }
        });


        // This card uses the permission approval layout and hides its reminder and history icons.
        viewHolder.getView(R.id.imgPODReminder).setVisibility(View.GONE);
        viewHolder.getView(R.id.imgPermHistory).setVisibility(View.GONE);

        return view;
    }


    @Override
    public View getFooter(Context context, ViewGroup parent) {
        return null;
    }


    public int getViewTypeId() {

        return VIEW_TYPE_REQUEST_SUB_REGULARIZATION_APPLY;
    }


    public void onClick(Context context) {

    }


    public void onDismiss() {

    }


    public int getItemTypeId() {

        return 21;
    }


    public void mailWish(Context context, CardDismissal cardDismissal) {

    }

    /**
     * Until ManualSync reports the first sync done, this returns without touching isNotification.
     * After that the flag is reset and set true only if all of these hold: the approval menu
     * exists, both the subordinate-regularization and the manager notifications are enabled,
     * ManagerId equals CardDashboardFragment.getToEmployeeId, and the status is FORWARDED or
     * PENDING. Example: with settings on, ManagerId 42, target id 42 and status PENDING the flag
     * is true; with status APPROVED it stays false.
     */
    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiSubRegularization> helper, SQLiteDatabase db) {
        if (!ManualSync.firstSyncDone(context))
            return;

        isNotification = false;

        if (!SettingsFragment.isHasApprovalMenuId(context))
            return;

        boolean isSubRegularizationNotificationEnabled = SettingsFragment.isSubordinateRegularizationNotificationEnabled(context);
        boolean isMgrNotificationEnabled = SettingsFragment.isMgrNotificationEnabled(context);

        IRegularizationData oldapiSubRegularization = (IRegularizationData) helper.getItem(db, getId());
        int forEmployeeId = CardDashboardFragment.getToEmployeeId(context);
        if (isSubRegularizationNotificationEnabled && isMgrNotificationEnabled && this.getManagerId().intValue() == forEmployeeId) {
            if ((this.getRequestStatus() == RequestStatusEnum.FORWARDED || this.getRequestStatus() == RequestStatusEnum.PENDING))
                isNotification = true;
        }
    }

    /**
     * Shows the notification only if the preceding onBeforeSave set the flag on this same
     * instance.
     */
    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiSubRegularization> helper, SQLiteDatabase db) {
        if (isNotification) {
            showNotification(context);
        }

    }

    /**
     * Builds the text from the day status name joined with the TakenAs label, the date in
     * DATE_FORMAT upper-cased, and the employee name. The record id goes in as the id argument,
     * and the last argument is true when this manager is not the last one.
     */
    public void showNotification(Context context) {
        LeaveDayTypeEnum leaveDayType = LeaveDayTypeEnum.getLeaveDayType(this.getTakenAs());

        String sDayStatus = this.getDayStatusName() + " - " + leaveDayType.getToString();

        NotificationHelper.showApproveRejectNotification(context, this.getId(),
                context.getString(R.string.regularization),
                NotificationHelper.REGULARIZATION,
                "crystal.mobile.wallet.action.SUB_REGULARIZATION_APPROVED",
                this.getEmployeeName() + context.getString(R.string.requested_regularization),
                context.getString(R.string.regularization) + " : " + DateTimeHelper.DATE_FORMAT.format(this.getDate()).toUpperCase() + context.getString(R.string.as) + sDayStatus,
                context.getString(R.string.regularization_applied_by) + this.getEmployeeName(),
                !this.getIsLastManager());
    }

}
