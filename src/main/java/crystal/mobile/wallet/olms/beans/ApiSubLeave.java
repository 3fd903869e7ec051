/*
 * A leave request from a subordinate, stored in the wallet database, synced from the server, and
 * shown to a manager as an approve/reject dashboard card. Each field is both a database column and
 * a JSON key. The @Sync annotation sets a fifteen-minute interval. During a save, onBeforeSave
 * must run before onChanged: it decides whether the record is a new pending request and sets
 * isNotification, which onChanged reads to raise the notification. getBody builds the card, loads
 * the stored copy of the leave, and wires the buttons to RequestHelper. Derived values (status
 * enum, day type, splits) are computed on first use and cached in non-database fields.
 */
package crystal.mobile.wallet.olms.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.format.DateUtils;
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
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.web.JsonParser;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.olms.RequestHelper;
import crystal.mobile.wallet.olms.services.LeaveTypeService;
import crystal.mobile.wallet.olms.web.OLMSApiLeaveRequestWebService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Manager Leave
 */
@Table(name = "ApiSubLeave", autoIncrementID = false, dataSet = WalletDatabase.class, version = 1)
@Module(moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D", defaultSync = false)
@Sync(syncID = ApiSubLeave.$TYPE, methodName = "SyncSubordinateLeaves", webService = OLMSApiLeaveRequestWebService.class, isSecure = true, syncHelper = FromDateSyncHelper.class, syncEvery = DateUtils.MINUTE_IN_MILLIS * 15)
public class ApiSubLeave extends AbstractDashboardCard implements ILeaveRequest, IChangeListener<ApiSubLeave> {
    public static final String $TYPE = "ApiSubLeave";
    /**
     * View type ids that getViewTypeId returns, chosen by the RequestedCancel flag.
     */
    public static final int VIEW_TYPE_REQUEST_LEAVE_APPLY = 0;
    public static final int VIEW_TYPE_REQUEST_LEAVE_CANCEL = 1;

    public Boolean getIsManager() {
        return IsManager;
    }

    @FieldName("IsManager")
    @SerializedName("IsManager")
    private Boolean IsManager;

    public Integer getEmployeeId() {
        return EmployeeId;
    }

    @FieldName("EmployeeId")
    @SerializedName("EmployeeId")
    private Integer EmployeeId;

    public String getEmployeeCode() {
        return EmployeeCode;
    }

    @FieldName("EmployeeCode")
    @SerializedName("EmployeeCode")
    private String EmployeeCode;

    public String getEmployeeName() {
        return EmployeeName;
    }

    @FieldName("EmployeeName")
    @SerializedName("EmployeeName")
    private String EmployeeName;
    /**
     * Primary key; the table is declared without auto-increment, so each saved row keeps the Id it
     * arrived with. onBeforeSave looks rows up by this value, and showNotification passes it as
     * the notification's id.
     */
    @FieldName("Id")
    @SerializedName("Id")
    @IsID
    private Integer Id;

    public Integer getId() {
        return Id;
    }

    public Integer getLeaveEntryId() {
        return LeaveEntryId;
    }

    @FieldName("LeaveEntryId")
    @SerializedName("LeaveEntryId")
    private Integer LeaveEntryId;

    public Integer getLeaveDetailsId() {
        return LeaveDetailsId;
    }

    @FieldName("LeaveDetailsId")
    @SerializedName("LeaveDetailsId")
    private Integer LeaveDetailsId;

    public Integer getLeaveDefinitionId() {
        return LeaveDefinitionId;
    }

    @FieldName("LeaveDefinitionId")
    @SerializedName("LeaveDefinitionId")
    private Integer LeaveDefinitionId;

    public Date getFromDate() {
        return FromDate;
    }

    @FieldName("FromDate")
    @SerializedName("FromDate")
    private Date FromDate;

    public Date getToDate() {
        return ToDate;
    }

    @FieldName("ToDate")
    @SerializedName("ToDate")
    private Date ToDate;

    public String getFromDayType() {
        return FromDayType;
    }

    @FieldName("FromDayType")
    @SerializedName("FromDayType")
    private String FromDayType;

    public String getToDayType() {
        return ToDayType;
    }

    @FieldName("ToDayType")
    @SerializedName("ToDayType")
    private String ToDayType;

    public Double getLeaveDays() {
        return LeaveDays;
    }

    @FieldName("LeaveDays")
    @SerializedName("LeaveDays")
    private Double LeaveDays;

    public String getStatus() {
        return Status;
    }

    @FieldName("Status")
    @SerializedName("Status")
    private String Status;

    public String getRejectReason() {
        return RejectReason;
    }

    @FieldName("RejectReason")
    @SerializedName("RejectReason")
    private String RejectReason;

    public String getType() {
        return Type;
    }

    @FieldName("Type")
    @SerializedName("Type")
    private String Type;

    public Boolean getRequestedCancel() {
        return RequestedCancel;
    }

    @FieldName("RequestedCancel")
    @SerializedName("RequestedCancel")
    private Boolean RequestedCancel;

    public Boolean getCancelled() {
        return Cancelled;
    }

    @FieldName("Cancelled")
    @SerializedName("Cancelled")
    private Boolean Cancelled;

    public String getLTA() {
        return LTA;
    }

    @FieldName("LTA")
    @SerializedName("LTA")
    private String LTA;

    public String getReason() {
        return Reason;
    }

    @FieldName("Reason")
    @FieldVersion(version = 4)
    @SerializedName("Reason")
    private String Reason;

    @FieldName("IsLastManager")
    @FieldVersion(version = 6)
    @SerializedName("IsLastManager")
    private Boolean IsLastManager;

    /**
     * A missing IsLastManager counts as true. Records without the value are therefore approved
     * outright rather than forwarded, and the card keeps its default approve icon.
     */
    public Boolean isLastManager() {
        if (IsLastManager == null) return true;

        return IsLastManager;
    }

    @FieldName("IsDismissed")
    @FieldVersion(version = 9)
    private Boolean IsDismissed;

    /**
     * A missing value counts as not dismissed.
     */
    public Boolean getIsDismissed() {
        if (IsDismissed == null) return false;

        return IsDismissed;
    }

    public void setIsDismissed(Boolean isDismissed) {
        IsDismissed = isDismissed;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setRejectReason(String rejectReason) {
        RejectReason = rejectReason;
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
     * Cached enums that are not stored in the database; each is filled by its getter on first
     * call.
     */
    @NonDatabaseField
    private RequestStatusEnum leaveStatus;

    @NonDatabaseField
    private LeaveDayTypeEnum leaveDayType;

    public RequestStatusEnum getLeaveStatus() {
        if (leaveStatus == null) {
            leaveStatus = RequestStatusEnum.getLeaveStatus(getStatus());
        }
        return leaveStatus;
    }

    /**
     * Uses whichever of FromDayType and ToDayType is non-null, and falls back to FromDayType when
     * both or neither are set. For example, FromDayType null and ToDayType set resolves from
     * ToDayType. With both set, only FromDayType counts here; getBody shows ToDayType separately.
     */
    public LeaveDayTypeEnum getLeaveDayType() {
        if (leaveDayType == null) {
            if (FromDayType != null && ToDayType == null) {
                leaveDayType = LeaveDayTypeEnum.getLeaveDayType(FromDayType);
            } else if (ToDayType != null && FromDayType == null) {
                leaveDayType = LeaveDayTypeEnum.getLeaveDayType(ToDayType);
            } else {
                leaveDayType = LeaveDayTypeEnum.getLeaveDayType(FromDayType);
            }
        }
        return leaveDayType;
    }

    /**
     * Mutates the given calendar: it moves to the 1st of its month, then back to the Monday on or
     * before that day. If the 1st is a Wednesday (DAY_OF_WEEK 4), it adds -4 + 2 = -2 days. Sunday
     * (1) needs its own case because -1 + 2 would move forward a day, so it steps back 6 instead.
     */
    public static Date getFromDate(Calendar calender) {
        calender.set(Calendar.DAY_OF_MONTH, 1);

        if (calender.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calender.add(Calendar.DAY_OF_MONTH, -6);
        } else if (calender.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calender.add(Calendar.DAY_OF_MONTH, -calender.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }

        return calender.getTime();
    }

    /**
     * Starts from the current time with DateTimeHelper.getDatePart applied, goes back two months,
     * then returns the Monday that starts the week holding the 1st of that month.
     */
    public static Date getDefaultFromDate() {
        Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar);
        calendar.add(Calendar.MONTH, -2);
        return getFromDate(calendar);
    }

    /**
     * Raw JSON for the leave's splits; getSplits parses it into _Splits.
     */
    @FieldName("Splits")
    @SerializedName("Splits")
    private String Splits;

    @NonDatabaseField
    private List<ApiLeaveSplit> _Splits;

    public ApiSubLeave() {
        leaveType = null;
    }

    @NonDatabaseField
    private ApiLeaveType leaveType;

    public void setLeaveType(ApiLeaveType leaveType) {
        this.leaveType = leaveType;
    }

    public ApiLeaveType getLeaveType() {
        return this.leaveType;
    }

    /**
     * Parses Splits once and caches the result. If parsing throws IOException, an empty list is
     * cached, so the parse is not retried on later calls.
     */
    public List<ApiLeaveSplit> getSplits() {
        if (_Splits == null) {
            try {
                _Splits = (List<ApiLeaveSplit>) new JsonParser().getObject(Splits);
            } catch (IOException e) {
                _Splits = new ArrayList<ApiLeaveSplit>();
            }
        }
        return _Splits;
    }

    /**
     * Carries the notification decision from onBeforeSave to onChanged for the same save.
     */
    @NonDatabaseField
    boolean isNotification = false;

    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiSubLeave> dbHelper, SQLiteDatabase db) {
        // Until ManualSync reports the first sync as done, the method returns without touching the
        // flag, so those saves never request a notification here.
        if (!ManualSync.firstSyncDone(context)) return;

        isNotification = false;

        // Users without the approval menu get no subordinate leave notifications.
        if (!SettingsFragment.isHasApprovalMenuId(context)) {
            return;
        }

        boolean triggerNotification = SettingsFragment.isMgrNotificationEnabled(context);
        boolean triggerMgrLeaveNotification = SettingsFragment.isSubordinateLeaveNotificationEnabled(context);

        // Both the general manager-notification setting and the subordinate-leave setting must be
        // on.
        if (triggerNotification && triggerMgrLeaveNotification) {
            // The row is read before the save writes it. Finding no row with this Id means the
            // leave is new. Only new leaves that are still pending notify; updates to rows already
            // stored do not.
            ILeaveRequest leave = dbHelper.getItem(db, this.getId());
            if (leave == null && this.getLeaveStatus() == RequestStatusEnum.PENDING) {
                isNotification = true;
            }
        }
    }

    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiSubLeave> dbHelper, SQLiteDatabase db) {
        if (isNotification) {
            showNotification(context);
        }
    }

    /**
     * CompOffGroupId is unboxed for Integer.toString, so it must be set before this is called.
     */
    @Override
    public String getCompOffGroupId() {
        return Integer.toString(CompOffGroupId);
    }

    /**
     * Builds the title, date range and description from the employee name and the from/to dates.
     * The last argument, !isLastManager(), marks a request this manager would forward rather than
     * finally approve.
     */
    public void showNotification(Context context) {
        String title = getEmployeeName() + context.getString(R.string.requested_leave);

        String info = context.getString(R.string.leave) +
                DateTimeHelper.MMM_DD_YYYY.format(getFromDate()) +
                context.getString(R.string.to) +
                DateTimeHelper.MMM_DD_YYYY.format(getToDate());

        String desc = context.getString(R.string.Leave_applied_by) + getEmployeeName();

        NotificationHelper.showApproveRejectNotification(context, this.getId(),
                context.getString(R.string.leave),
                NotificationHelper.LEAVE_REQUEST,
                "crystal.mobile.wallet.action.SUB_LEAVE_APPROVED",
                title,
                info,
                desc, !isLastManager());
    }

    @FieldName("CompOffGroupId")
    @SerializedName("CompOffGroupId")
    private Integer CompOffGroupId;

    @Override
    public int getViewId() {
        return 0;
    }

    /**
     * RequestedCancel is unboxed, so it must be non-null. Cancel requests return
     * VIEW_TYPE_REQUEST_LEAVE_CANCEL (1), and all others return VIEW_TYPE_REQUEST_LEAVE_APPLY (0).
     */
    public int getViewTypeId() {
        if (getRequestedCancel()) {
            return VIEW_TYPE_REQUEST_LEAVE_CANCEL;
        } else {
            return VIEW_TYPE_REQUEST_LEAVE_APPLY;
        }
    }
    @Override
    public int getItemTypeId() {
        return 17;
    }

    @Override
    public View getBody(final Context context, LayoutInflater inflater, ViewGroup container, final CardDismissal cardDismissal) {
        // The two-argument inflate attaches the layout to container and returns container, so the
        // holder lookups below search the whole container.
        View v = inflater.inflate(R.layout.sub_leave_approval_card, container);

        LeaveTypeService leaveTypeService = new LeaveTypeService(context);
        // The first argument is null and the id is LeaveDefinitionId; a null result leaves the
        // type description blank below.
        final ApiLeaveType leaveType = leaveTypeService.getLeaveType(null, getLeaveDefinitionId());

        // Look up the stored copy of this leave by its details id
        ApiSubLeave storedLeave = null;
        // Takes the first matching row only. Any exception is printed and leaves storedLeave null;
        // the button handlers then pass that null to RequestHelper. The helper is closed in
        // finally whether or not the query succeeds.
        TableHelper tableHelper = WalletDatabase.getHelper(context).getTableHelper(ApiSubLeave.class);
        try {
            SQLiteDatabase readableDatabase = tableHelper.getReadableDatabase();
            List list = tableHelper.getList("LeaveDetailsId = ?",
                    new String[]{String.valueOf(getLeaveDetailsId())}, null, null);
            if (list != null && list.size() > 0) {
                storedLeave = (ApiSubLeave) list.get(0);
            }
            readableDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            tableHelper.close();
        }
        // Final copy so the anonymous click listeners below can capture it.
        final ApiSubLeave leaveSubmitedData = storedLeave;

        final String type = context.getResources().getString(R.string.leave);


        final ViewHolderMap holder = ViewHolderMap.getViewHolder(v);

        // The name and code are passed through Html.fromHtml, so any markup in them is rendered.
        holder.getTextView(R.id.textEmpName).setText(Html.fromHtml(getEmployeeName() + " (" + getEmployeeCode() + ")"));
        if (leaveType == null) {
            holder.getTextView(R.id.textLeaveTypeDesc).setText("");
        } else {
            holder.getTextView(R.id.textLeaveTypeDesc).setText(leaveType.getDescription());
        }

        // The from line shows the resolved day type. The to line prefers ToDayType when it is set
        // and otherwise repeats the resolved day type.
        holder.getTextView(R.id.textFromDateAndType).setText(DateTimeHelper.DATE_FORMAT.format(getFromDate()) + " (" +getLeaveDayType() + ")");
        holder.getTextView(R.id.textToDateAndType).setText(DateTimeHelper.DATE_FORMAT.format(getToDate()) + " (" + (ToDayType != null ? LeaveDayTypeEnum.getLeaveDayType(ToDayType) : getLeaveDayType()) + ")");

        // An empty or missing reason hides the reason line instead of showing blank text.
        if (StringUtil.isNullOrEmpty(getReason())) {
            holder.getTextView(R.id.textReason).setVisibility(View.GONE);
        } else {
            holder.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.textReason).setText(getReason());
        }


        holder.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);

        // When another manager follows in the chain, the approve button shows a reply icon,
        // matching the FORWARDED action it sends.
        if (!isLastManager()) {
            ((ImageView)holder.getView(R.id.approvalIcon)).setImageDrawable(
                    context.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
        }

        holder.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLastManager is checked at click time. A forwarding manager sends FORWARDED,
                // and the last manager sends APPROVED. Both pass the stored copy, the "leave"
                // label and the dismissal callback.
                if (!isLastManager()) {
                    RequestHelper.onApprove(context, leaveSubmitedData, RequestStatusEnum.FORWARDED,
                            type, cardDismissal);
                } else {
                    RequestHelper.onApprove(context, leaveSubmitedData, RequestStatusEnum.APPROVED,
                            type, cardDismissal);
                }
            }
        });

        holder.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejection sends REJECTED whatever the manager's place in the chain.
                RequestHelper.onReject(context, leaveSubmitedData, RequestStatusEnum.REJECTED,
                        type, cardDismissal);
            }
        });

        // Reminder and history icons are not offered on this approval card.
        holder.getView(R.id.imgLeaveReminder).setVisibility(View.GONE);
        holder.getView(R.id.imgLeaveHistory).setVisibility(View.GONE);

        return v;
    }

    /**
     * Tapping the card itself does nothing; actions go through the approve and reject buttons.
     */
    @Override
    public void onClick(Context context) {

    }

    /**
     * The card has no footer view.
     */
    @Override
    public View getFooter(Context context, ViewGroup container) {
        return null;
    }

    /**
     * The header is a fixed English string rather than a resource.
     */
    @Override
    public String getHeader(Context context) {
        return "Leave Request";
    }

    @Override
    public String getSubHeader() {
        return "NT";
    }

    @Override
    public void mailWish(Context context, CardDismissal cardDismissal) {

    }

    @Override
    public void onDismiss() {

    }

    /**
     * The Context overload always returns null; the leave type set through setLeaveType is
     * available only from the no-argument getLeaveType.
     */
    @Override
    public ApiLeaveType getLeaveType(Context context) {
        return null;
    }
}
