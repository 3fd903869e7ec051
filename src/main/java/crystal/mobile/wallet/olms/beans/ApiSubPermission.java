/*
 * Holds one subordinate's permission request as a Gson-mapped, database-stored row and shows it as
 * a dashboard card with approve and reject buttons. Rows come in through a from-date sync and are
 * saved to the ApiSubPermission table, keyed by the server's Id. On each save, onBeforeSave
 * decides whether a new pending request warrants a notification and keeps that verdict in the
 * unstored isNotification flag. onChanged then reads the flag and posts the notification, so the
 * two must run in that order on the same instance. getBody re-reads the stored row by Id and
 * passes it to RequestHelper when the manager approves, forwards or rejects.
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
import crystal.mobile.wallet.olms.web.OLMSApiPermissionWebService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * IDs are not auto-incremented, so every row must arrive with its own Id from the server; $TYPE
 * doubles as the sync identifier.
 */
@Table(name = "ApiSubPermission", version = 1, autoIncrementID = false, dataSet = WalletDatabase.class)
@Sync(syncID = ApiSubPermission.$TYPE,
        methodName = "SyncSubordinatePermissions",
        syncHelper = FromDateSyncHelper.class, syncEvery = 900000L, isSecure = true, webService = OLMSApiPermissionWebService.class)
@Module(defaultSync = false, moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D")
public class ApiSubPermission extends AbstractDashboardCard implements IPermissionOnDuty, IChangeListener<ApiSubPermission> {
    public static final String $TYPE = "ApiSubPermission";

    @SerializedName("EmployeeId")
    @FieldName("EmployeeId")
    private Integer EmployeeId;

    @SerializedName("IsManager")
    @FieldName("IsManager")
    private Boolean IsManager;

    @SerializedName("EmployeeCode")
    @FieldName("EmployeeCode")
    private String EmployeeCode;

    @SerializedName("EmployeeName")
    @FieldName("EmployeeName")
    private String EmployeeName;

    /**
     * Id is the key for every lookup here: getItem in onBeforeSave and getBody, and the
     * notification id in showNotification.
     */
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

    @SerializedName("Type")
    @FieldName("Type")
    private String Type;

    @SerializedName("Special")
    @FieldName("Special")
    private Boolean Special;

    @SerializedName("RequestedCancel")
    @FieldName("RequestedCancel")
    private Boolean RequestedCancel;

    @SerializedName("Cancelled")
    @FieldName("Cancelled")
    private Boolean Cancelled;

    /**
     * Reason carries a later field version, so it may be null or empty; getBody then hides the
     * reason text.
     */
    @SerializedName("Reason")
    @FieldName("Reason")
    @FieldVersion(version = 4)
    private String Reason;

    /**
     * Rows without this column read back as null, which isLastManager turns into true.
     */
    @SerializedName("IsLastManager")
    @FieldName("IsLastManager")
    @FieldVersion(version = 6)
    private Boolean IsLastManager;

    @Override
    public Integer getEmployeeId() {
        return EmployeeId;
    }

    public Boolean getIsManager() {
        return IsManager;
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

    @Override
    public String getReason() {
        return Reason;
    }


    public void setIsManager(Boolean isManager) {
        IsManager = isManager;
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

    @Override
    public Boolean isLastManager() {
        // A missing flag counts as last manager, so such requests are approved outright rather
        // than forwarded. The notification and the approve icon follow the same rule.
        return (IsLastManager == null ? true : IsLastManager);
    }


    public ApiSubPermission() {
    }

    /**
     * These are the two values getViewTypeId can return; cancel requests get 7, new applications
     * 6.
     */
    public static final int VIEW_TYPE_REQUEST_PERMISSION_APPLY = 6;
    public static final int VIEW_TYPE_REQUEST_PERMISSION_CANCEL = 7;

    @Override
    public String getSubHeader() {
        return "NT";
    }

    @Override
    public int getViewId() {
        return 0;
    }

    /**
     * Kept out of the table on purpose: it lives only on this instance, between onBeforeSave
     * setting it and onChanged reading it.
     */
    @NonDatabaseField
    boolean isNotification=false;

    public static Date getDefaultFromDate() {
        //Default From date is the Monday of the week holding the 1st of the month two months back
        Calendar calToday = Calendar.getInstance();
        DateTimeHelper.getDatePart(calToday);
        calToday.add(Calendar.MONTH, -2);
        // getFromDate changes calToday in place, and the adjusted instant is what gets returned.
        return getFromDate(calToday);
    }

    /**
     * Calendar numbers Sunday as 1 and Monday as 2. So when the 1st falls on a Thursday (5), the
     * shift is -5 + 2 = -3 days, back to Monday. Sunday needs its own branch because the general
     * formula would give -1 + 2 = +1, moving forward to the 2nd instead of back six days.
     */
    public static Date getFromDate(Calendar calToday) {
        calToday.set(Calendar.DAY_OF_MONTH, 1);
        if (calToday.get(Calendar.DAY_OF_WEEK) ==
                Calendar.SUNDAY)
            calToday.add(Calendar.DAY_OF_MONTH, -6);
        else if (calToday.get(Calendar.DAY_OF_WEEK) !=
                Calendar.MONDAY)
            calToday.add(Calendar.DAY_OF_MONTH,
                    -calToday.get(
                            Calendar.DAY_OF_WEEK) +
                            Calendar.MONDAY);

        return calToday.getTime();
    }

    @Override
    public RequestStatusEnum getRequestStatus(){
        // The raw Status string is mapped through RequestStatusEnum.getLeaveStatus, so this
        // comparison shares the mapping used for leave.
        return RequestStatusEnum.getLeaveStatus(getStatus());
    }

    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiSubPermission> helper, SQLiteDatabase database)  {
        // Rows saved before the first manual sync has finished never raise a notification, so the
        // initial bulk download stays silent.
        if (!ManualSync.firstSyncDone(context)) {
            return;
        }

        // The flag is reset first, so a true left over from an earlier save of this instance
        // cannot fire again when any later check fails.
        isNotification = false;
        if (!SettingsFragment.isHasApprovalMenuId(context)) {
            return;
        }
        boolean isSubordiatePOD = SettingsFragment.isSubordinatePermissionNotificationEnabled(context);
        boolean isNotificationOn = SettingsFragment.isMgrNotificationEnabled(context);

        // Only rows whose Id is not yet stored qualify. Updates to an existing request never
        // notify, even if it is still pending. Both the subordinate-permission and manager
        // notification settings must be on.
        IPermissionOnDuty old = helper.getItem(database, getId());
        if (old == null && isSubordiatePOD
                && isNotificationOn && getRequestStatus() == RequestStatusEnum.PENDING) {
            isNotification = true;
        }

    }

    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiSubPermission> helper, SQLiteDatabase database) {

        // Depends on onBeforeSave having run on this same instance just before; a fresh instance
        // has the flag false.
        if(isNotification)
            showNotification(context);

    }

    /**
     * Every call uses the same request-type code, 200000. The date part is formatted from ToTime,
     * not FromTime or EntryDate.
     */
    public void showNotification(Context context) {
        String title = context.getString(R.string.permission);

        // Employee name plus a localized suffix forms the main line; its wording depends entirely
        // on the string resources.
        String messageBuilder = getEmployeeName() +
                context.getString(R.string.requested_permission);



        // Times are printed in 12-hour form and upper-cased, so a lowercase am/pm marker shows as
        // AM/PM.
        String subMessage = context.getString(R.string.permission) +": " + DateTimeHelper.HH_MM_12_HOURS.format(
                getFromTime()).toUpperCase() +context.getString(R.string.to)
                + DateTimeHelper.HH_MM_12_HOURS.format(getToTime()).toUpperCase() +context.getString(R.string.on)
                + DateTimeHelper.MMM_DD_YYYY.format(getToTime());


        // The request Id is the notification id, so a second notification for the same request
        // uses the same id. The last argument is true exactly when approving would forward rather
        // than finally approve, matching the card's buttons.
        NotificationHelper.showApproveRejectNotification(context, getId(), title,
                NotificationHelper.PERMISSION, "crystal.mobile.wallet.action.SUB_PERMISSION_APPROVED", messageBuilder,
                subMessage,
                context.getString(R.string.permission_applied_by) + getEmployeeName(),
                !isLastManager());
    }

    public int getViewTypeId() {
        // RequestedCancel is unboxed here, so it must be non-null before this is called.
        if (getRequestedCancel()) {
            return VIEW_TYPE_REQUEST_PERMISSION_CANCEL;
        } else{
            return VIEW_TYPE_REQUEST_PERMISSION_APPLY;
        }
    }

    @Override
    public View getBody(final Context context, final LayoutInflater inflater, final ViewGroup rootLayout, final CardDismissal cardDismissal) {
        // With a non-null root, inflate attaches the layout to rootLayout and returns the root, so
        // cardView is rootLayout itself.
        View cardView = inflater.inflate(R.layout.sub_permission_approval_card, rootLayout);
        final ViewHolderMap holderMap = ViewHolderMap.getViewHolder(cardView);

        ApiSubPermission apiSubPermission = null;

        // Loads the stored copy by Id so the button handlers act on the persisted row. If the read
        // throws, the stack trace is printed and finalApiSubPermission stays null. The helper is
        // closed in finally whether or not the read succeeded.
        TableHelper<ApiSubPermission> tableHelper = WalletDatabase.getHelper(context).getTableHelper(ApiSubPermission.class);
        try {
            SQLiteDatabase database = tableHelper.getReadableDatabase();
            apiSubPermission = tableHelper.getItem(database, getId());
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            tableHelper.close();
        }

        final ApiSubPermission finalApiSubPermission = apiSubPermission;

        final String type = context.getResources().getString(R.string.permission);

        // Special is unboxed; only when true is the header shown with the special-permission
        // title.
        if(getSpecial()){
            holderMap.getView(R.id.layoutheader).setVisibility(View.VISIBLE);
            holderMap.getTextView(R.id.textTitle).setText(context.getResources().getString(R.string.special_permission));
        }

        // Html.fromHtml interprets any markup in the name or code, so those values are shown as
        // rendered HTML, not literal text.
        holderMap.getTextView(R.id.textEmpName).setText(Html.fromHtml(getEmployeeName() + " (" + getEmployeeCode() + ")"));

        holderMap.getTextView(R.id.textDate).setText(DateTimeHelper.DATE_FORMAT.format(getEntryDate()));

        holderMap.getTextView(R.id.textFromTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(getFromTime())
                .toUpperCase());

        holderMap.getTextView(R.id.textToTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(getToTime())
                .toUpperCase());

        if(StringUtil.isNullOrEmpty(getReason())){
            holderMap.getTextView(R.id.textReason).setVisibility(View.GONE);
        }else{
            holderMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
            holderMap.getTextView(R.id.textReason).setText(getReason());
        }

        holderMap.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);

        // Not being the last manager swaps the approve icon for a reply arrow, signalling that
        // this button forwards the request.
        if(!isLastManager()){
            ImageView imageView = (ImageView)holderMap.getView(R.id.approvalIcon);
            imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
        }

        // isLastManager is checked again on each click, against this card instance rather than the
        // re-read row. It picks FORWARDED or APPROVED, and in both cases the re-read row goes to
        // RequestHelper.
        holderMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLastManager()) {
                    RequestHelper.onApprove(context, finalApiSubPermission, RequestStatusEnum.FORWARDED, type, cardDismissal);
                } else {
                    RequestHelper.onApprove(context, finalApiSubPermission, RequestStatusEnum.APPROVED, type, cardDismissal);
                }
            }
        });

        // Reject always sends REJECTED, whatever the manager level.
        holderMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestHelper.onReject(context, finalApiSubPermission, RequestStatusEnum.REJECTED, type, cardDismissal);
            }
        });
        // The reminder and history icons in the shared layout are hidden for this card type.
        holderMap.getView(R.id.imgPODReminder).setVisibility(View.GONE);
        holderMap.getView(R.id.imgPermHistory).setVisibility(View.GONE);

        return cardView;
    }

    @Override
    public View getFooter(Context context, ViewGroup rootView) {
        // No footer is drawn; the body carries all the content.
        return null;
    }

    @Override
    public String getHeader(Context context) {
        return "Permission Request";
    }

    @Override
    public int getItemTypeId() {
        return 18;
    }

    /**
     * Tapping the card itself does nothing; actions go through the approve and reject buttons
     * only.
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
