/*
 * Stores one of the current user's attendance regularization requests as a local database row
 * filled from server JSON, and shows it as a dashboard card. The annotations bind the fields to a
 * table and to a secure periodic sync, and the static date helpers work out the default bounds of
 * that sync's date window. When a synced copy is saved over an existing row, onBeforeSave compares
 * the old and new statuses and records in a transient flag whether to notify. onChanged, which
 * must run after it on the same instance, then raises the notification. getBody builds the card
 * text from the stored fields plus lookups through the attendance services.
 */
package crystal.mobile.wallet.timeattendance.beans.regularization;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.timeattendance.beans.ApiValidationGrouping;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.web.AttendanceRegularizationWebService;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * The table uses an auto-incremented local key; syncEvery is in milliseconds, so 15 * 60 * 1000 =
 * 900000, a fifteen-minute interval.
 */
@Table(name = "AttendanceMyRegularization", version = 45, dataSet = WalletDatabase.class, autoIncrementID = true)
@Module(moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e", defaultSync = false)
@Sync(syncID = "ApiMyRegularizationSync", isSecure = true,
        syncHelper = FromToDateSyncHelper.class,
        methodName = "SyncMyRegularizationEntries",
        webService = AttendanceRegularizationWebService.class,
        syncEvery = 15 * 60 * 1000)
public class ApiAttendanceMyRegularization extends AbstractDashboardCard implements
        IRegularization,
        IChangeListener<ApiAttendanceMyRegularization> {
    public static final String $TYPE = "ApiMyRegularizationEntryModel";

    /**
     * Local auto-incremented row key, separate from the server Id below; get_id is also the id
     * passed when a notification is posted.
     */
    @IsID
    private int _id;

    @SerializedName("RegularizationMethod")
    @FieldName("RegularizationMethod")
    private String RegularizationMethod;

    @SerializedName("RegularizationName")
    @FieldName("RegularizationName")
    private String RegularizationName;

    @SerializedName("EventTypeId")
    @FieldName("EventTypeId")
    private String EventTypeId;

    @SerializedName("ShiftName")
    @FieldName("ShiftName")
    private String ShiftName;

    @SerializedName("DayTypeName")
    @FieldName("DayTypeName")
    private String DayTypeName;

    /**
     * Mins and Days are boxed, so null means the server sent no value; getBody treats null and
     * zero alike.
     */
    @SerializedName("Mins")
    @FieldName("Mins")
    private Integer Mins;

    @SerializedName("Days")
    @FieldName("Days")
    private Double Days;

    @SerializedName("ValidationGroupId")
    @FieldName("ValidationGroupId")
    private String ValidationGroupId;

    @SerializedName("ValidationGroupName")
    @FieldName("ValidationGroupName")
    private String ValidationGroupName;

    @SerializedName("Associate")
    @FieldName("Associate")
    private String Associate;

    @SerializedName("EventTypeName")
    @FieldName("EventTypeName")
    private String EventTypeName;

    @SerializedName("Error")
    @FieldName("Error")
    private String Error;

    @SerializedName("StatusName")
    @FieldName("StatusName")
    private String StatusName;

    @SerializedName("Photo")
    @FieldName("Photo")
    private String Photo;

    @SerializedName("Remarks")
    @FieldName("Remarks")
    private String Remarks;

    /**
     * Server identifier, marked as the sub-key; onBeforeSave finds the previously stored row
     * through this column.
     */
    @SerializedName("Id")
    @FieldName("Id")
    @IsSubID
    private String Id;

    @SerializedName("AssociateId")
    @FieldName("AssociateId")
    private int AssociateId;

    @SerializedName("EntryDate")
    @FieldName("EntryDate")
    private Date EntryDate;

    @SerializedName("ApprovalLevelId")
    @FieldName("ApprovalLevelId")
    private String ApprovalLevelId;

    @SerializedName("EntryBy")
    @FieldName("EntryBy")
    private String EntryBy;

    @SerializedName("AppliedDate")
    @FieldName("AppliedDate")
    private Date AppliedDate;

    /**
     * Numeric status compared with the stored row and with EventRequestStatusEnum.PENDING when
     * deciding whether to notify.
     */
    @SerializedName("Status")
    @FieldName("Status")
    private int Status;

    /**
     * Not persisted; onBeforeSave writes it and onChanged reads it. It is assigned only after the
     * first-sync and existing-row checks pass, so on those early returns it keeps its previous
     * value, which is false on a freshly built instance.
     */
    @NonDatabaseField
    private boolean isNotification;

    /**
     * Lower bound of the default window: steps today back one month and aligns to the Monday on or
     * before the 1st of that month, so the window starts on a whole week covering all of last
     * month.
     */
    public static Date getDefaultFromDate() {
        Calendar fromDate = Calendar.getInstance();
        DateTimeHelper.getDatePart(fromDate);
        fromDate.add(Calendar.MONTH, -1);
        return getFromDate(fromDate);
    }

    /**
     * Changes the given Calendar in place and returns its time; it relies on DAY_OF_WEEK values
     * where SUNDAY is 1 and MONDAY is 2.
     */
    public static Date getFromDate(Calendar fromDate) {
        // Monday on or before the first day of the month
        fromDate.set(Calendar.DATE, 1);
        // Sunday needs its own branch because the general formula gives -1 + 2 = +1, which would
        // move forward to the following Monday; going back six days keeps the result on or before
        // the 1st.
        if (fromDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            fromDate.add(Calendar.DATE, -6);
        } else if (!(fromDate.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)) {
            // Example: a 1st that falls on a Thursday (5) moves by -5 + 2 = -3 days, to the Monday
            // before it.
            fromDate.add(Calendar.DATE, -fromDate.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }

        return fromDate.getTime();
    }

    /**
     * Uses the same Monday alignment as getFromDate and also mutates its argument. It then adds 42
     * days, which is six weeks, so the result is again a Monday. Six weeks cover every day of a
     * 31-day month even when the 1st is a Sunday (6 + 31 = 37 days).
     */
    public static Date getToDate(Calendar toDate) {
        // Six weeks after the Monday on or before the first day of the month
        toDate.set(Calendar.DATE, 1);
        if (toDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            toDate.add(Calendar.DATE, -6);
        } else if (!(toDate.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)) {
            toDate.add(Calendar.DATE, -toDate.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }
        toDate.add(Calendar.DATE, 42);
        return toDate.getTime();
    }

    /**
     * Uses the current month, not the previous one, so the default window runs from the Monday
     * before last month's 1st to six weeks after the Monday before this month's 1st.
     */
    public static Date getDefaultToDate() {
        Calendar toDate = Calendar.getInstance();
        DateTimeHelper.getDatePart(toDate);
        return getToDate(toDate);
    }

    @Override
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    @Override
    public String getRegularizationMethod() {
        return RegularizationMethod;
    }

    public void setRegularizationMethod(String regularizationMethod) {
        RegularizationMethod = regularizationMethod;
    }

    @Override
    public String getRegularizationName() {
        return RegularizationName;
    }

    public void setRegularizationName(String regularizationName) {
        RegularizationName = regularizationName;
    }

    @Override
    public String getEventTypeId() {
        return EventTypeId;
    }

    public void setEventTypeId(String eventTypeId) {
        EventTypeId = eventTypeId;
    }

    @Override
    public String getShiftName() {
        return ShiftName;
    }

    public void setShiftName(String shiftName) {
        ShiftName = shiftName;
    }

    @Override
    public Double getDays() {
        return Days;
    }

    public void setDays(Double days) {
        Days = days;
    }

    @Override
    public String getValidationGroupId() {
        return ValidationGroupId;
    }

    public void setValidationGroupId(String validationGroupId) {
        ValidationGroupId = validationGroupId;
    }

    @Override
    public String getValidationGroupName() {
        return ValidationGroupName;
    }

    public void setValidationGroupName(String validationGroupName) {
        ValidationGroupName = validationGroupName;
    }

    @Override
    public String getAssociate() {
        return Associate;
    }

    public void setAssociate(String associate) {
        Associate = associate;
    }

    @Override
    public String getEventTypeName() {
        return EventTypeName;
    }

    public void setEventTypeName(String eventTypeName) {
        EventTypeName = eventTypeName;
    }

    @Override
    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

    @Override
    public String getStatusName() {
        return StatusName;
    }

    public void setStatusName(String statusName) {
        StatusName = statusName;
    }

    @Override
    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    @Override
    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    @Override
    public int getAssociateId() {
        return AssociateId;
    }

    public void setAssociateId(int associateId) {
        AssociateId = associateId;
    }

    @Override
    public Date getEntryDate() {
        return EntryDate;
    }

    public void setEntryDate(Date entryDate) {
        EntryDate = entryDate;
    }

    @Override
    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    @Override
    public String getApprovalLevelId() {
        return ApprovalLevelId;
    }

    public void setApprovalLevelId(String approvalLevelId) {
        ApprovalLevelId = approvalLevelId;
    }

    @Override
    public String getEntryBy() {
        return EntryBy;
    }

    public void setEntryBy(String entryBy) {
        EntryBy = entryBy;
    }

    @Override
    public Date getAppliedDate() {
        return AppliedDate;
    }

    public void setAppliedDate(Date appliedDate) {
        AppliedDate = appliedDate;
    }

    @Override
    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    /**
     * Picks the text by status name. Approved matches in any case, while Pending and Forwarded are
     * returned unformatted. Cancelled matches only in exactly that case, and every other status,
     * including a differently cased cancelled, takes the final branch.
     */
    @Override
    public String getSubHeader() {
        String html = null;
        if (getStatusName().equalsIgnoreCase("Approved")) {
            html = Html.fromHtml("<font color=\"#00FF00\">" + "<b>" + getStatusName() + "</b>"
                    + "</font>").toString();
        } else if (getStatusName().equalsIgnoreCase("Pending")
                || getStatusName().equalsIgnoreCase("Forwarded")) {
            html = getStatusName();
        } else if (getStatusName().equals("Cancelled")) {
            html = Html.fromHtml("<font color=\"#FFFF9900\">" + "<b>" + getStatusName() + "</b>"
                    + "</font>").toString();
        } else {
            html = Html.fromHtml("<font color=\"#FF0000\">" + "<b>" + getStatusName() + "</b>"
                    + "</font>").toString();
        }
        return html == null ? "" : html;
    }

    /**
     * This card never offers reject, approve or forward actions; all three are fixed at false.
     */
    @Override
    public boolean isRejected() {
        return false;
    }

    @Override
    public int getItemTypeId() {
        return 30;
    }

    @Override
    public boolean isCanApprove() {
        return false;
    }

    @Override
    public boolean isCanForward() {
        return false;
    }

    /**
     * The click, mail and dismiss callbacks do nothing for this card.
     */
    @Override
    public void onClick(Context context) {

    }

    @Override
    public void mailWish(Context context, CardDismissal dismissal) {

    }

    @Override
    public void onDismiss() {

    }

    /**
     * Fills the card from stored fields and hides each optional row when its source is empty.
     * Because inflate gets a non-null root, Android attaches the layout to root and returns root,
     * so the holder lookups run against root.
     */
    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup root,
                        CardDismissal dismissal) {
        View body = inflater.inflate(R.layout.my_regularization_entry, root);
        ViewHolderMap holder = ViewHolderMap.getViewHolder(body);

        holder.getTextView(R.id.textEntryDate).setText(DateTimeHelper.DATE_FORMAT.format(getEntryDate()));

        // Builds one event line. Example: with no event type id, shift "General", day type
        // "Holiday", Mins null and Days 1.0, the result is "General(Holiday) (1.0 Day(s))".
        StringBuilder eventType = new StringBuilder();

        // An event type id takes precedence over the shift name; its display name comes from the
        // local event type lookup and is followed by a space.
        if (!StringUtil.isNullOrEmpty(getEventTypeId())) {
            AttendanceEventService eventService = new AttendanceEventService(context);
            eventType.append(eventService.getAttendanceEventType(getEventTypeId()).getEventName());
            eventType.append(" ");
        } else {
            eventType.append(StringUtil.isNullOrEmpty(getShiftName()) ? "" : getShiftName());
        }

        if (!StringUtil.isNullOrEmpty(getDayTypeName())) {
            eventType.append("(").append(getDayTypeName()).append(")").append(" ");
        }
        // Null and zero minutes both mean no hourly duration is shown.
        if (!(getMins()==null || getMins() == 0)) {
            eventType.append("(").append(DateTimeHelper.formatHoursAndMinutes(getMins())).append(" Hour(s)").append(")");
        }
        if (!(getDays()==null || getDays() == 0)) {
            eventType.append("(").append(getDays()).append(" Day(s)").append(")");
        }
        // If nothing was appended, the event row is hidden rather than left blank.
        if (!StringUtil.isNullOrEmpty(eventType.toString())) {
            holder.getTextView(R.id.eventType).setText(eventType.toString());
        } else {
            holder.getTextView(R.id.eventType).setVisibility(View.GONE);
        }

        // The group name is looked up through the data service each time the body is built.
        if (StringUtil.isNullOrEmpty(getValidationGroupId())) {
            holder.getTextView(R.id.textValidationGroup).setVisibility(View.GONE);
        } else {
            holder.getTextView(R.id.textValidationGroup).setVisibility(View.VISIBLE);
            AttendanceDataService dataService = new AttendanceDataService(context);
            ApiValidationGrouping apiValidationGrouping = dataService.getValidationGrouping(getValidationGroupId());
            String validationGroup = apiValidationGrouping.getGroupingName();
            holder.getTextView(R.id.textValidationGroup).setText(validationGroup);
        }

        if (StringUtil.isNullOrEmpty(getEntryBy())) {
            holder.getTextView(R.id.textEntryBy).setVisibility(View.GONE);
        } else {
            holder.getTextView(R.id.textEntryBy).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.textEntryBy).setText("Entry By: " + getEntryBy());
        }

        // Remarks use a whitespace check, so a reason made only of spaces is hidden too.
        if (StringUtil.isNullOrWhitespace(getRemarks())) {
            holder.getTextView(R.id.textReason).setVisibility(View.GONE);
        } else {
            holder.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.textReason).setText(getRemarks());
        }
        return body;
    }

    @Override
    public String getHeader(Context context) {
        return "Regularization";
    }

    @Override
    public View getFooter(Context context, ViewGroup root) {
        return null;
    }

    @Override
    public int getViewId() {
        return 0;
    }

    /**
     * Looks up the previously stored copy through the same database handle, by server Id, and
     * decides whether this save should notify.
     */
    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiAttendanceMyRegularization> databaseHelper, SQLiteDatabase db) {
        // Before the first sync has completed, the method returns without setting the flag.
        if (!ManualSync.firstSyncDone(context)) {
            return;
        }

        IRegularization existed = (IRegularization)databaseHelper.getItem(db, "Id = ?", new String[]{String.valueOf(getId())}, null);
        // A record not yet stored locally has no earlier status, so nothing is reported for it.
        if (null == existed) {
            return;
        }

        isNotification = false;
        boolean isEnabled = SettingsFragment.isShowEmployeeNotificationEnabled(context);
        boolean isRegularizationNotification = SettingsFragment.isEmployeeRegularizationNotificationEnabled(context);

        // Notifies only when both notification settings are on, the status differs from the stored
        // one, and the new status is not pending. For example, pending to approved notifies, while
        // approved to pending does not.
        if (isEnabled && isRegularizationNotification) {
            if (existed.getStatus() != getStatus()) {
                if (getStatus() != EventRequestStatusEnum.PENDING.getStatus()) {
                    isNotification = true;
                }
            }
        }
    }

    /**
     * Depends on onBeforeSave having set isNotification on this same instance first.
     */
    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiAttendanceMyRegularization> databaseHelper, SQLiteDatabase db) {
        if (isNotification) {
            showNotification(context, db);
        }
    }

    /**
     * Resolves the validation group name from the grouping table with the caller's db handle, then
     * posts a notification under the local row id. The message includes the group name only when a
     * grouping is found and its name is non-empty.
     */
    private void showNotification(Context context, SQLiteDatabase db){
        AttendanceDataService dataService = new AttendanceDataService(context);
        ApiValidationGrouping grouping = StringUtil.isNullOrEmpty(this.getValidationGroupId()) ? null
                : dataService.getApiValidationGroupingDatabase()
                .getItem(db, "ValidationGroupingId = ?",
                        new String[]{this.getValidationGroupId()}, null);

        String approval = grouping == null ? null : grouping.getGroupingName();
        if(!StringUtil.isNullOrEmpty(approval)){
            NotificationHelper.showNotification(context,get_id(),"Regularization", "crystal.mobile.wallet.action.EXCESSTIME_APPROVED","Regularization",
                    "Your regularization request "+approval+" on "+DateTimeHelper.DATE_FORMAT.
                            format(this.getEntryDate())+" is "+this.getStatusName(),"Regularization"+this.getStatusName());
        }else{
            NotificationHelper.showNotification(context,get_id(),"Regularization","crystal.mobile.wallet.action.EXCESSTIME_APPROVED","Regularization",
                    "Your regularization request on "+DateTimeHelper.DATE_FORMAT.
                            format(this.getEntryDate())+" is "+this.getStatusName(),"Regularization"+this.getStatusName());
        }
    }

    @Override
    public String getDayTypeName() {
        return DayTypeName;
    }

    public void setDayTypeName(String dayTypeName) {
        DayTypeName = dayTypeName;
    }

    @Override
    public Integer getMins() {
        return Mins;
    }

    public void setMins(Integer mins) {
        Mins = mins;
    }
}
