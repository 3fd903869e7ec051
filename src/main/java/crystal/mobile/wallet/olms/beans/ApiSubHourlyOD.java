/*
 * Stores a subordinate's hourly on-duty request as a local table row and shows it as a dashboard
 * approval card. The annotations map each field both to a database column and to the JSON name
 * used by the web service's SyncSubordinateHourlyOnDuty method. On each save, onBeforeSave first
 * decides whether the row is a new pending request worth a notification, and onChanged then raises
 * it. getBody re-reads the saved row by id and wires the approve and reject buttons to
 * RequestHelper. Static helpers compute a sync start date that falls on a Monday.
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
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.olms.RequestHelper;
import crystal.mobile.wallet.olms.web.OLMSApiOnDutyWebService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Rows are keyed by the Id that arrives from the service rather than by a locally generated
 * number, because autoIncrementID is false.
 */
@Table(name = "ApiSubHourlyOD", version = 1, autoIncrementID = false, dataSet = WalletDatabase.class)
@Module(moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D", defaultSync = false)
@Sync(isSecure = true, webService = OLMSApiOnDutyWebService.class, syncHelper = FromDateSyncHelper.class, methodName = "SyncSubordinateHourlyOnDuty", syncID = ApiSubHourlyOD.$TYPE, syncEvery = 1 * 60 * 1000)
public class ApiSubHourlyOD extends AbstractDashboardCard implements IPermissionOnDuty, IChangeListener<ApiSubHourlyOD> {
    public static final String $TYPE = "ApiSubHourlyOD";

    @SerializedName("Id")
    @FieldName("Id")
    @IsID
    private Integer Id;

    @SerializedName("PODUPId")
    @FieldName("PODUPId")
    private Integer PODUPId;

    @SerializedName("OLMSPODUPId")
    @FieldName("OLMSPODUPId")
    private Integer OLMSPODUPId;

    @SerializedName("EmployeeId")
    @FieldName("EmployeeId")
    private Integer EmployeeId;

    @SerializedName("EmployeeCode")
    @FieldName("EmployeeCode")
    private String EmployeeCode;

    @SerializedName("EmployeeName")
    @FieldName("EmployeeName")
    private String EmployeeName;

    @SerializedName("EntryDate")
    @FieldName("EntryDate")
    private Date EntryDate;

    @SerializedName("FromTime")
    @FieldName("FromTime")
    private Date FromTime;

    @SerializedName("ToTime")
    @FieldName("ToTime")
    private Date ToTime;

    @SerializedName("Hours")
    @FieldName("Hours")
    private String Hours;

    @SerializedName("Status")
    @FieldName("Status")
    private String Status;

    @SerializedName("RejectReason")
    @FieldName("RejectReason")
    private String RejectReason;

    @SerializedName("RequestedCancel")
    @FieldName("RequestedCancel")
    private Boolean RequestedCancel;

    @SerializedName("Cancelled")
    @FieldName("Cancelled")
    private Boolean Cancelled;

    @SerializedName("Type")
    @FieldName("Type")
    private String Type;

    @SerializedName("Reason")
    @FieldName("Reason")
    @FieldVersion(version = 4)
    private String Reason;

    /**
     * A missing value from the service is read as true by both isLastManager and getIsLastManager.
     */
    @SerializedName("IsLastManager")
    @FieldName("IsLastManager")
    @FieldVersion(version = 6)
    private Boolean IsLastManager;

    @SerializedName("IsManager")
    @FieldName("IsManager")
    private Boolean IsManager;

    public Boolean getIsManager() {
        return IsManager;
    }

    @Override
    public Integer getEmployeeId() {
        return EmployeeId;
    }

    @Override
    public String getEmployeeCode() {
        return EmployeeCode;
    }


    @Override
    public String getEmployeeName() {
        return EmployeeName;
    }

    @Override
    public Integer getId() {
        return Id;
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
     * Hourly on-duty requests from this table always report false here, whatever the server sent.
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

    /**
     * A null IsLastManager counts as the last manager. That default makes the card approve
     * outright and sends false as the notification's final argument.
     */
    @Override
    public Boolean isLastManager() {
        return IsLastManager == null ? true : IsLastManager;
    }


    @Override
    public String getHeader(Context context) {
        return "Hourly OD";
    }

    @Override
    public void mailWish(Context context, CardDismissal cardDismissal) {

    }

    @Override
    public String getSubHeader() {
        return "NT";
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public int getItemTypeId() {
        return 19;
    }

    @Override
    public int getViewId() {
        return 0;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public void setRejectReason(String rejectReason) {
        this.RejectReason = rejectReason;
    }

    public void setRequestedCancel(Boolean requestedCancel) {
        this.RequestedCancel = requestedCancel;
    }

    public void setCancelled(Boolean cancelled) {
        this.Cancelled = cancelled;
    }

    public Boolean getIsLastManager() {
        return IsLastManager == null ? true : IsLastManager;
    }


    /**
     * This flag is not stored as a column. onBeforeSave sets it and onChanged reads it on the same
     * instance, so the save path must call them in that order for a notification to appear.
     */
    @NonDatabaseField
    boolean isNotification = false;

    @Override
    public void onClick(Context context) {

    }

    /**
     * The raw Status string is mapped through the leave-status lookup, so on-duty requests share
     * the leave status values such as PENDING.
     */
    @Override
    public RequestStatusEnum getRequestStatus() {
        return RequestStatusEnum.getLeaveStatus(getStatus());
    }


    /**
     * These card view types are chosen by getViewTypeId: 3 when a cancellation is requested,
     * otherwise 2.
     */
    public static final int VIEW_TYPE_REQUEST_HOURLY_OD_APPLY = 2;
    public static final int VIEW_TYPE_REQUEST_HOURLY_OD_CANCEL = 3;

    /**
     * The date is taken two months back and then moved to a Monday. For example, if the first of
     * that month is a Wednesday, the result is the Monday two days earlier.
     */
    public static Date getDefaultFromDate() {
        Calendar from = Calendar.getInstance();
        DateTimeHelper.getDatePart(from);
        from.add(Calendar.MONTH, -2);
        return getFromDate(from);
    }

    /**
     * This mutates the passed Calendar. It sets the day to the 1st and then steps back to the
     * Monday on or before it. Sunday is DAY_OF_WEEK 1, so it needs a separate -6 step. For other
     * days the code adds MONDAY (2) minus the day value, so Friday (6) moves back 4 days.
     */
    public static Date getFromDate(Calendar calendar) {
        calendar.set(Calendar.DATE, 1);
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -6);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }
        return calendar.getTime();
    }

    /**
     * Runs before the row is written. While the first manual sync is not done, it returns before
     * resetting isNotification, so a fresh instance keeps its default of false.
     */
    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiSubHourlyOD> helper, SQLiteDatabase db) {
        if (!ManualSync.firstSyncDone(context)) {
            return;
        }
        isNotification = false;
        // Users without the approval menu get no notification. The flag was already cleared above,
        // so it stays false.
        if (!SettingsFragment.isHasApprovalMenuId(context)) {
            return;
        }
        // This looks up the copy already saved under the same id. A null result means the incoming
        // row is new rather than an update.
        IPermissionOnDuty existing = helper.getItem(db, getId());

        final boolean isSubordinateOndutyNotificationEnabled = SettingsFragment.isSubordinateOndutyNotificationEnabled(context);
        final boolean isMgrNotificationEnabled = SettingsFragment.isMgrNotificationEnabled(context);

        // A notification is flagged only when all of these hold: the row is new, both notification
        // settings are on, and the status maps to PENDING. Updates to known requests never notify.
        if (existing == null && isSubordinateOndutyNotificationEnabled && isMgrNotificationEnabled) {
            isNotification = getRequestStatus() == RequestStatusEnum.PENDING;
        }


    }

    /**
     * Fires after the save, using the decision made in onBeforeSave.
     */
    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiSubHourlyOD> helper, SQLiteDatabase db) {
        if (isNotification) {
            showNotification(context);
        }

    }

    /**
     * Builds an approve/reject notification keyed by the request id, with the
     * SUB_HOURLY_OD_APPROVED action. The detail line shows the from and to times in 12-hour form,
     * upper-cased, and the day is taken from ToTime. The final flag is true when this user is not
     * the last manager.
     */
    public void showNotification(Context context) {
        NotificationHelper.showApproveRejectNotification(context,
                getId(),
                context.getString(R.string.hourly_od),
                NotificationHelper.HOURLY_ONDUTY,
                "crystal.mobile.wallet.action.SUB_HOURLY_OD_APPROVED", getEmployeeName() + context.getString(R.string.req_hourly_od),
                context.getString(R.string.hourly_od) + ": "
                        + DateTimeHelper.HH_MM_12_HOURS.format(getFromTime()).toUpperCase()
                        + context.getString(R.string.to)
                        + DateTimeHelper.HH_MM_12_HOURS.format(getToTime()).toUpperCase()
                        + context.getString(R.string.on)
                        + DateTimeHelper.MMM_DD_YYYY.format(getToTime()),
                context.getString(R.string.hourly_od_applied) + getEmployeeName(), !isLastManager());
    }

    public int getViewTypeId() {
        if (getRequestedCancel()) {
            return VIEW_TYPE_REQUEST_HOURLY_OD_CANCEL;
        }
        return VIEW_TYPE_REQUEST_HOURLY_OD_APPLY;
    }


    @Override
    public View getBody(final Context context, LayoutInflater inflater, ViewGroup parent,
                        final CardDismissal cardDismissal) {
        View view = inflater.inflate(R.layout.sub_permission_approval_card, parent);

        ApiSubHourlyOD stored = null;

        // Loads the saved row with the same id so the button handlers act on the stored record.
        // Any exception is only printed, which leaves request null, and the finally block closes
        // the table helper either way.
        TableHelper tableHelper = WalletDatabase.getHelper(context).getTableHelper(ApiSubHourlyOD.class);
        try {
            SQLiteDatabase db = tableHelper.getReadableDatabase();
            stored = (ApiSubHourlyOD) tableHelper.getItem(db, getId().intValue());
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            tableHelper.close();
        }
        // A final copy is needed so the anonymous click listeners below can capture it.
        final ApiSubHourlyOD request = stored;
        final String type = context.getResources().getString(R.string.hourly_od);

        ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(view);
        // The name and code are passed through Html.fromHtml, so any markup in them is rendered
        // rather than shown literally.
        viewHolderMap.getTextView(R.id.textEmpName).setText(Html.fromHtml(getEmployeeName() + " (" + getEmployeeCode() + ")"));
        viewHolderMap.getTextView(R.id.textDate).setText(DateTimeHelper.DATE_FORMAT.format(getEntryDate()));
        viewHolderMap.getTextView(R.id.textFromTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(getFromTime()).toUpperCase());
        viewHolderMap.getTextView(R.id.textToTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(getToTime()).toUpperCase());


        // The reason line is hidden for a null or empty reason. Setting visibility in both
        // branches matters because the view holder may come from an earlier card.
        if (StringUtil.isNullOrEmpty(getReason())) {
            viewHolderMap.getTextView(R.id.textReason).setVisibility(View.GONE);
        } else {
            viewHolderMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
            viewHolderMap.getTextView(R.id.textReason).setText(getReason());
        }

        viewHolderMap.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
        // A non-final manager sees a reply icon, matching the forward action the approve button
        // takes below.
        if (!isLastManager()) {
            ((ImageView) viewHolderMap.getView(R.id.approvalIcon)).setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
        }
        // isLastManager is evaluated at click time. A non-final manager forwards the request to
        // the next level, and only the last manager marks it APPROVED.
        viewHolderMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLastManager()) {
                    RequestHelper.onApprove(context, request, RequestStatusEnum.FORWARDED, type, cardDismissal);
                } else {
                    RequestHelper.onApprove(context, request, RequestStatusEnum.APPROVED, type, cardDismissal);
                }
            }
        });
        // Rejection sends REJECTED through RequestHelper for every manager level, with no forward
        // step.
        viewHolderMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestHelper.onReject(context, request, RequestStatusEnum.REJECTED, type, cardDismissal);
            }
        });
        // The reminder and history icons from the shared permission card layout are never shown
        // for this card.
        viewHolderMap.getView(R.id.imgPODReminder).setVisibility(View.GONE);
        viewHolderMap.getView(R.id.imgPermHistory).setVisibility(View.GONE);

        return view;
    }

    /**
     * The card has no footer view.
     */
    @Override
    public View getFooter(Context context, ViewGroup parent) {
        return null;
    }

}
