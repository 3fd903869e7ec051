/*
 * Holds a subordinate's date-wise on-duty request as a stored table row that is synced from the
 * on-duty web service and also shown as an approval card on the dashboard. When a row is saved,
 * onBeforeSave decides whether a notification is due and keeps that choice in isNotification, and
 * onChanged then reads it on the same instance, so the two must run in that order. getBody reloads
 * the stored copy by Id, fills the card layout with it and passes that copy to RequestHelper when
 * the approve or reject button is pressed. The static date helpers work out a sync start date: the
 * Monday on or before the first of the month two months back.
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
 * autoIncrementID is false, so rows are keyed by the Id field marked IsID rather than by a locally
 * generated number; $TYPE names both the table and the sync ID.
 */
@Table(name=ApiSubDateWiseOD.$TYPE, dataSet = WalletDatabase.class,
        version = 1,
        autoIncrementID = false)
@Module(moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D", defaultSync = false)
@Sync(syncHelper = FromDateSyncHelper.class,
        syncID = ApiSubDateWiseOD.$TYPE,
        webService = OLMSApiOnDutyWebService.class,
        methodName = "SyncSubordinateDateWiseOnDuty",
        syncEvery = 60 * 1000,
        isSecure = true)
public class ApiSubDateWiseOD extends AbstractDashboardCard implements IDatewiseOnDuty, IChangeListener<ApiSubDateWiseOD> {

    public static final String $TYPE = "ApiSubDateWiseOD";
    /**
     * The two view-type values returned by getViewTypeId, one for a cancellation request and one
     * for a new application.
     */
    public static final int VIEW_TYPE_REQUEST_DATEWISE_OD_APPLY = 4;
    public static final int VIEW_TYPE_REQUEST_DATEWISE_OD_CANCEL = 5;

    @FieldName("EmployeeId")
    @SerializedName("EmployeeId")
    private Integer EmployeeId;

    @SerializedName("EmployeeCode")
    @FieldName("EmployeeCode")
    private String EmployeeCode;

    @FieldName("EmployeeName")
    @SerializedName("EmployeeName")
    private String EmployeeName;

    /**
     * Server-assigned key used three ways: to find an existing row in onBeforeSave, to reload the
     * row in getBody, and as the notification id in showNotification.
     */
    @FieldName("Id")
    @SerializedName("Id")
    @IsID
    private Integer Id;

    @FieldName("IsManager")
    @SerializedName("IsManager")
    private Boolean IsManager;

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

    @FieldName("ODDays")
    @SerializedName("ODDays")
    private Double ODDays;

    @FieldName("Status")
    @SerializedName("Status")
    private String Status;

    @FieldName("RejectReason")
    @SerializedName("RejectReason")
    private String RejectReason;

    @FieldName("Type")
    @SerializedName("Type")
    private String Type;

    @FieldName("RequestedCancel")
    @SerializedName("RequestedCancel")
    private Boolean RequestedCancel;

    @FieldName("Cancelled")
    @SerializedName("Cancelled")
    private Boolean Cancelled;

    /**
     * Optional text; getBody hides the reason view when it is null or empty.
     */
    @FieldName("Reason")
    @SerializedName("Reason")
    @FieldVersion(version = 4)
    private String Reason;

    /**
     * Read only through isLastManager, which treats null as true.
     */
    @FieldName("IsLastManager")
    @SerializedName("IsLastManager")
    @FieldVersion(version = 6)
    private Boolean IsLastManager;

    public Boolean getIsManager() {
        return IsManager;
    }

    public Integer getEmployeeId() {
        return EmployeeId;
    }

    public String getEmployeeCode() {
        return EmployeeCode;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public Integer getId() {
        return Id;
    }

    public Date getFromDate() {
        return FromDate;
    }

    public Date getToDate() {
        return ToDate;
    }

    public String getFromDayType() {
        return FromDayType;
    }

    public String getToDayType() {
        return ToDayType;
    }

    public Double getODDays() {
        return ODDays;
    }

    public String getStatus() {
        return Status;
    }

    public String getRejectReason() {
        return RejectReason;
    }

    public String getType() {
        return Type;
    }

    public Boolean getRequestedCancel() {
        return RequestedCancel;
    }

    public Boolean getCancelled() {
        return Cancelled;
    }

    public String getReason() {
        return Reason;
    }

    /**
     * A null flag counts as last manager, so approval goes straight to APPROVED instead of
     * FORWARDED and the notification's final argument is false.
     */
    public Boolean isLastManager() {
        return IsLastManager == null ? true : IsLastManager;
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

    @Override
    public RequestStatusEnum getRequestStatus() {
        // Maps the raw status string with the leave-status mapping, which is also reused for
        // on-duty rows.
        return RequestStatusEnum.getLeaveStatus(getStatus());
    }

    /**
     * Example: start from the current date, move back two months, then let getFromDate go to the
     * first of that month and to the Monday on or before it.
     */
    public static Date getDefaultFromDate() {
        Calendar from = Calendar.getInstance();
        DateTimeHelper.getDatePart(from);
        from.add(Calendar.MONTH, -2);
        return ApiSubDateWiseOD.getFromDate(from);
    }

    // Moves to the first of the month, then back to the Monday of that week
    public static Date getFromDate(Calendar cal) {
        // Changes the caller's Calendar in place as well as returning its time.
        cal.set(Calendar.DATE, 1);
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // The general formula below would give -1 + 2 = +1 for Sunday, landing on the next
            // Monday, so Sunday steps back six days to the earlier Monday.
            cal.add(Calendar.DATE, -6);
        } else if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){
            // With Calendar's numbering (Sunday 1, Monday 2), a Wednesday first gives -4 + 2 = -2,
            // landing on the Monday two days before.
            cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK)+Calendar.MONDAY);
        }
        return cal.getTime();
    }

    /**
     * Not stored; it carries the choice from onBeforeSave to onChanged for the same save.
     */
    @NonDatabaseField
    boolean isNotification = false;

    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiSubDateWiseOD> tableHelper, SQLiteDatabase writableDatabase) {
        // Until the first manual sync is done, nothing is decided and the flag keeps its current
        // value, which starts as false.
        if(!ManualSync.firstSyncDone(context)) {
            return;
        }
        isNotification = false;
        if(!SettingsFragment.isHasApprovalMenuId(context)) return;
        // Looks up the row with this Id before the write; a hit means this save updates a known
        // request rather than adding a new one.
        IDatewiseOnDuty datewiseOnDuty = (IDatewiseOnDuty) tableHelper.getItem(writableDatabase, getId());
        final boolean isOldItem = datewiseOnDuty != null;
        final boolean notificationEnabled = SettingsFragment.isSubordinateOndutyNotificationEnabled(context);
        final boolean mgrNotify = SettingsFragment.isMgrNotificationEnabled(context);

        // Only a request that is new, still pending, and has both subordinate on-duty and manager
        // notifications turned on raises a notification.
        if( !isOldItem && notificationEnabled && mgrNotify && getRequestStatus() == RequestStatusEnum.PENDING) {
            isNotification = true;
        }
    }

    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiSubDateWiseOD> tableHelper, SQLiteDatabase writableDatabase) {
        if(isNotification) {
            showNotification(context);
        }
    }

    /**
     * The action string and the Id identify the request for the approve and reject actions; the
     * final argument is true when this manager is not the last approver.
     */
    public void showNotification(final Context context) {
        NotificationHelper.showApproveRejectNotification(context, getId(),
                context.getString(R.string.datewise_OD),
                NotificationHelper.DATEWISE_ONDUTY,
                "crystal.mobile.wallet.action.SUB_DATEWISE_OD_APPROVED",
                getEmployeeName()+context.getString(R.string.requested_datewise_od),
                context.getString(R.string.datewise_OD) + DateTimeHelper.MMM_DD_YYYY.format(getFromDate())+
                        context.getString(R.string.to) +
                        DateTimeHelper.MMM_DD_YYYY.format(getToDate()),
                context.getString(R.string.datewise_od_applied)+getEmployeeName(),
                !isLastManager());
    }

    @Override
    public int getItemTypeId() {
        // Fixed item type for this card.
        return 20;
    }

    /**
     * A cancellation request gets the cancel view type; any other request gets the apply view
     * type.
     */
    public int getViewTypeId() {
        if(getRequestedCancel()) {
            return VIEW_TYPE_REQUEST_DATEWISE_OD_CANCEL;
        } else {
            return VIEW_TYPE_REQUEST_DATEWISE_OD_APPLY;
        }
    }

    @Override
    public int getViewId() {
        return 0;
    }

    @Override
    public String getHeader(Context context) {
        return "DateWise OD";
    }

    @Override
    public String getSubHeader() {
        return "NT";
    }

    @Override
    public View getBody(final Context context, LayoutInflater inflater, ViewGroup parent, CardDismissal cardDismissal) {
        // With a non-null parent, inflate attaches the layout to the parent and returns the
        // parent, so the holder below works on the parent view.
        final View view = inflater.inflate(R.layout.sub_datewise_onduty_card, parent);
        TableHelper<ApiSubDateWiseOD> tableHelper = WalletDatabase.getHelper(context).getTableHelper(ApiSubDateWiseOD.class);

        ApiSubDateWiseOD apiSubDateWiseOD = null;

        // Reloads the stored copy for the button handlers; if the read throws, the error is
        // printed and the handlers get null, while the helper is closed either way.
        try {
            SQLiteDatabase db = tableHelper.getReadableDatabase();
            apiSubDateWiseOD = tableHelper.getItem(db, getId());
            db.close();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            tableHelper.close();
        }

        // A final local is needed so the anonymous click listeners can use it.
        final ApiSubDateWiseOD finalDateWiseOD = apiSubDateWiseOD;
        final String type = context.getResources().getString(R.string.datewise_OD);

            ViewHolderMap holder = ViewHolderMap.getViewHolder(view);

            // The code is shown in italics after the name through the HTML tags.
            holder.getTextView(R.id.textEmpName).setText(Html.fromHtml(getEmployeeName() +
                    " (<i>" + getEmployeeCode()+ "</i>)"));

            // Double.toString shows whole values with a decimal, for example 2 shows as "2.0" and
            // 1.5 as "1.5".
            holder.getTextView(R.id.textODdays).setText(getODDays().toString());

            holder.getTextView(R.id.textFromDateAndType).setText( (DateTimeHelper.DATE_FORMAT.format(getFromDate()))
                    +" ("+getFromDayType()+")");
        holder.getTextView(R.id.textToDateAndType).setText( (DateTimeHelper.DATE_FORMAT.format(getToDate()))
                +" ("+getToDayType()+")");

            if(StringUtil.isNullOrEmpty(getReason())) {
                holder.getTextView(R.id.textReason).setVisibility(View.GONE);
            }else {
                holder.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.textReason).setText(getReason());
            }

            holder.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);

            // A non-final approver sees the reply icon, which matches approval being sent on as
            // FORWARDED.
            if(!isLastManager()) {
                ((ImageView) holder.getView(R.id.approvalIcon)).setImageDrawable(
                        context.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            }

            // Approval forwards the request when another manager is still to approve it, and
            // approves it outright otherwise.
            holder.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(!isLastManager()) {
                        RequestHelper.onApprove(context, finalDateWiseOD, RequestStatusEnum.FORWARDED, type, cardDismissal);
                    } else {
                        RequestHelper.onApprove(context, finalDateWiseOD, RequestStatusEnum.APPROVED, type, cardDismissal);
                    }
                }
            });
            // Rejection is the same for every approver level.
            holder.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RequestHelper.onReject(context, finalDateWiseOD, RequestStatusEnum.REJECTED, type, cardDismissal);
                }
            });

            //hide reminder
            holder.getView(R.id.imgLeaveReminder).setVisibility(View.GONE);

        //Hide history option
        holder.getView(R.id.imgLeaveHistory).setVisibility(View.GONE);


        return view;
    }

    @Override
    public View getFooter(Context context, ViewGroup parent) {
        // The card has no footer.
        return null;
    }

    /**
     * Tapping the card, the wish mail and dismissal have no effect for this card; all three bodies
     * are empty.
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
}
