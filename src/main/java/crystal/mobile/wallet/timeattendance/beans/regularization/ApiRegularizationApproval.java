/*
 * Represents one regularization request that another associate submitted and the signed-in user
 * may act on, both as a row in a local SQLite table filled by periodic sync and as a dashboard
 * card. During sync, onBeforeSave decides, on the instance about to be stored, whether the request
 * is new enough to notify about. onChanged later reads that decision and calls showNotification.
 * getBody draws the card from this instance's fields but hands the approve and reject actions a
 * copy re-read from the table by Id. The static date helpers build Monday-aligned ranges around
 * the current month.
 */
package crystal.mobile.wallet.timeattendance.beans.regularization;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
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
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.SyncHelper;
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
import crystal.mobile.wallet.timeattendance.utils.ApprovalUtils;
import crystal.mobile.wallet.timeattendance.web.AttendanceRegularizationWebService;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Calendar;
import java.util.Date;

@Table(name = "AttendanceRegularizationApproval", dataSet = WalletDatabase.class, version = 45, autoIncrementID = true)
@Sync(webService = AttendanceRegularizationWebService.class, syncHelper = SyncHelper.class, methodName = "SyncMyApprovalRegularizationEntries", syncEvery = 900 * 1000l, syncID = "ApiRegularizationApprovalSync", isSecure = true)
@crystal.mobile.wallet.core.sync.annotation.Module(moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e", defaultSync = false)
public class ApiRegularizationApproval extends AbstractDashboardCard implements IRegularization, IChangeListener<ApiRegularizationApproval> {
    /**
     * Local auto-incremented row key; showNotification also passes it as the notification id, so
     * each stored row notifies under its own id.
     */
    @IsID
    private int _id;
    public static final int VIEW_TYPE_REGULARIZATION_APPROVAL = 20;
    /**
     * Type name in the same form as the $TYPE keys that ApiRegularizationEntry registers with
     * BeanFactory.AddMapping.
     */
    public static final String $TYPE = "RegularizationApprovalEntryModel";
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

    /**
     * Nullable; getBody adds a day count only when it is non-null and not zero.
     */
    @SerializedName("Days")
    @FieldName("Days")
    private Double Days;

    @SerializedName("IsRejected")
    @FieldName("IsRejected")
    private boolean IsRejected;

    @SerializedName("ValidationGroupId")
    @FieldName("ValidationGroupId")
    private String ValidationGroupId;

    @SerializedName("ValidationGroupName")
    @FieldName("ValidationGroupName")
    private String ValidationGroupName;

    /**
     * Server-side key of the request; getBody and onBeforeSave both find the stored row by
     * matching it in "Id = ?".
     */
    @SerializedName("Id")
    @FieldName("Id")
    @IsSubID
    private String Id;

    @SerializedName("AssociateId")
    @FieldName("AssociateId")
    private int AssociateId;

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

    @SerializedName("EntryDate")
    @FieldName("EntryDate")
    private Date EntryDate;

    @SerializedName("Remarks")
    @FieldName("Remarks")
    private String Remarks;

    @SerializedName("ApprovalLevelId")
    @FieldName("ApprovalLevelId")
    private String ApprovalLevelId;

    @SerializedName("EntryBy")
    @FieldName("EntryBy")
    private String EntryBy;

    @SerializedName("AppliedDate")
    @FieldName("AppliedDate")
    private Date AppliedDate;

    @SerializedName("Status")
    @FieldName("Status")
    private int Status;

    @SerializedName("CanApprove")
    @FieldName("CanApprove")
    private boolean CanApprove;

    /**
     * When true, the card shows the reply icon and the approve button submits FORWARDED instead of
     * APPROVED.
     */
    @SerializedName("CanForward")
    @FieldName("CanForward")
    private boolean CanForward;

    @SerializedName("DayTypeName")
    @FieldName("DayTypeName")
    private String DayTypeName;

    /**
     * Nullable minutes; getBody shows them only when non-null and non-zero.
     */
    @SerializedName("Mins")
    @FieldName("Mins")
    private Integer Mins;

    /**
     * Not stored in the table; onBeforeSave sets it and onChanged reads it on the same instance,
     * so it carries the notify decision between those two calls.
     */
    @NonDatabaseField
    private boolean isNotification;

    /**
     * Start of the default range: the Monday on or before the first day of the previous month,
     * computed from a calendar for now after DateTimeHelper.getDatePart has been applied to it.
     */
    public static Date getDefaultFromDate()
    {
        Calendar calendar = Calendar.getInstance();

        DateTimeHelper.getDatePart(calendar);

        // Stepping back one month before getFromDate makes the range begin at last month's grid
        // rather than this month's.
        calendar.add(Calendar.MONTH,-1);

        return getFromDate(calendar);
    }

    /**
     * Moves the given calendar to the 1st of its month, then back to the Monday on or before it,
     * and returns that moment; the caller's calendar is modified. Calendar numbers Sunday 1 and
     * Monday 2, so Sunday needs its own case of six days back.
     */
    public static Date getFromDate(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -6);
        }
        else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            // Any other weekday moves back by its number minus Monday's: a 1st on a Wednesday (4)
            // shifts by -4 + 2 = -2 days, a Saturday (7) by -5.
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }

        return calendar.getTime();
    }

    /**
     * Same Monday alignment as getFromDate, then 42 days (six full weeks) forward, giving the
     * Monday right after a six-week grid that starts on or before the 1st; the caller's calendar
     * is modified.
     */
    public static Date getToDate(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -6);
        }
        else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }

        calendar.add(Calendar.DAY_OF_MONTH, 42);

        return calendar.getTime();
    }

    /**
     * End of the default range, based on the current month with no month shift. Together with
     * getDefaultFromDate, the window runs from the previous month's grid start to six weeks past
     * this month's grid start.
     */
    public static Date getDefaultToDate()
    {
        Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar);

        return getToDate(calendar);
    }

    @Override
    public int get_id()
    {
        return this._id;
    }
    public void set_id(int _id)
    {
        this._id = _id;
    }

    @Override
    public String getRegularizationMethod()
    {
        return RegularizationMethod;
    }

    public void setRegularizationMethod(String regularizationMethod) {
        RegularizationMethod = regularizationMethod;
    }

    @Override
    public String getRegularizationName()
    {
        return RegularizationName;
    }

    public void setRegularizationName(String regularizationName) {
        RegularizationName = regularizationName;
    }

    @Override
    public String getEventTypeId()
    {
        return EventTypeId;
    }

    public void setEventTypeId(String eventTypeId) {
        EventTypeId = eventTypeId;
    }

    @Override
    public String getShiftName()
    {
        return ShiftName;
    }

    public void setShiftName(String shiftName) {
        ShiftName = shiftName;
    }

    @Override
    public Double getDays()
    {
        return Days;
    }

    public void setDays(Double days) {
        Days = days;
    }

    @Override
    public boolean isRejected()
    {
        return IsRejected;
    }

    public void setRejected(boolean rejected) {
        IsRejected = rejected;
    }

    @Override
    public String getValidationGroupId()
    {
        return ValidationGroupId;
    }

    public void setValidationGroupId(String validationGroupId) {
        ValidationGroupId = validationGroupId;
    }

    @Override
    public String getValidationGroupName()
    {
        return ValidationGroupName;
    }

    public void setValidationGroupName(String validationGroupName) {
        ValidationGroupName = validationGroupName;
    }

    @Override
    public String getAssociate()
    {
        return Associate;
    }

    public void setAssociate(String associate) {
        Associate = associate;
    }

    @Override
    public String getEventTypeName()
    {
        return EventTypeName;
    }

    public void setEventTypeName(String eventTypeName) {
        EventTypeName = eventTypeName;
    }

    @Override
    public String getError()
    {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

    @Override
    public String getStatusName()
    {
        return StatusName;
    }

    public void setStatusName(String statusName) {
        StatusName = statusName;
    }

    @Override
    public String getPhoto()
    {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    @Override
    public String getId()
    {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    @Override
    public int getAssociateId()
    {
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

    @Override
    public boolean isCanApprove() {
        return CanApprove;
    }

    public void setCanApprove(boolean canApprove) {
        CanApprove = canApprove;
    }

    @Override
    public boolean isCanForward() {
        return CanForward;
    }

    public void setCanForward(boolean canForward) {
        CanForward = canForward;
    }

    /**
     * Returns the event type name, or an empty string when it is null or empty, so callers never
     * get null here.
     */
    @Override
    public String getSubHeader() {
        if(!StringUtil.isNullOrEmpty(getEventTypeName()))
            return getEventTypeName();

        return "";
    }

    /**
     * Builds the card body. It fills text views from this instance, hides rows whose values are
     * missing and wires the approve and reject buttons to ApprovalUtils with the copy of the
     * request read back from the table.
     */
    @Override
    public View getBody(final Context context, LayoutInflater inflater, ViewGroup container, CardDismissal cardDismissal)
    {
        // With a non-null container, this inflate overload attaches the layout to it and returns
        // the container, so later lookups by id search the container.
        View approvesLayout = inflater.inflate(R.layout.sub_regularization_approve, container);

        WalletDatabase walletDatabase = WalletDatabase.getHelper(context);
        TableHelper tableHelper = walletDatabase.getTableHelper(ApiRegularizationApproval.class);

        ApiRegularizationApproval approval = null;

        try
        {
           SQLiteDatabase db = tableHelper.getReadableDatabase();
           // Loads the stored row with this Id so the click handlers act on the persisted copy; if
           // the lookup throws, the exception is logged and approval stays null.
           approval = (ApiRegularizationApproval) tableHelper.getItem(db, "Id = ?", new String[]{String.valueOf(this.getId())}, null);

           db.close();
       }
       catch (Exception ex)
       {
           Log.e("RegularizationException", ex.getMessage());
       }
        finally
        {
            // The table helper is closed in finally, so it runs whether or not the read succeeded.
            tableHelper.close();
        }

        final ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(approvesLayout);

        if(StringUtil.isNullOrWhitespace(getAssociate()))
            viewHolderMap.getTextView(R.id.textEmpName).setText("");
        else
            viewHolderMap.getTextView(R.id.textEmpName).setText(getAssociate());

        viewHolderMap.getTextView(R.id.textEntryDate).setText(DateTimeHelper.DATE_FORMAT.format(getEntryDate()));

        // Builds one summary line. It starts with the event name plus a space when EventTypeId is
        // set, or else the shift name, then adds optional day type, hours and days, each in
        // parentheses. With no EventTypeId, ShiftName "General", DayTypeName "Holiday", Mins null
        // and Days 1.0, the text is "General(Holiday) (1.0 Day)".
        StringBuilder eventType = new StringBuilder();

        if(!StringUtil.isNullOrEmpty(getEventTypeId()))
        {
            AttendanceEventService eventService = new AttendanceEventService(context);
            eventType.append(eventService.getAttendanceEventType(getEventTypeId()).getEventName());
            eventType.append(" ");
        }
        else
            eventType.append(getShiftName());

        if(!StringUtil.isNullOrEmpty(getDayTypeName()))
        {
            eventType.append("(");
            eventType.append(getDayTypeName());
            eventType.append(")");
            eventType.append(" ");
        }


        // Minutes go through DateTimeHelper.formatHoursAndMinutes with " Hour(s)" appended; no
        // space follows this group, so a days group comes directly after it.
        if (getMins() != null && getMins() != 0) {
            eventType.append("(");
            eventType.append(DateTimeHelper.formatHoursAndMinutes(getMins()) + " Hour(s)");
            eventType.append(")");
        }

        // The unboxed Double is compared with 0, so 0.0 days is treated like a missing value.
        if(getDays() != null && getDays() != 0) {
            eventType.append("(");
            eventType.append(getDays() + " Day");
            eventType.append(")");
        }

        // If nothing was appended, the event line is hidden instead of shown empty.
        if(!StringUtil.isNullOrEmpty(eventType.toString()))
            viewHolderMap.getTextView(R.id.eventTypes).setText(eventType.toString());
        else
            viewHolderMap.getTextView(R.id.eventTypes).setVisibility(View.GONE);

        // With a validation group id the row is made visible, but its text is set only when
        // AttendanceDataService finds a grouping for that id.
        if (StringUtil.isNullOrEmpty(getValidationGroupId())) {
            viewHolderMap.getTextView(R.id.textValidationGroup).setVisibility(View.GONE);
        } else {
            viewHolderMap.getTextView(R.id.textValidationGroup).setVisibility(View.VISIBLE);
            AttendanceDataService dataService = new AttendanceDataService(context);

            if (dataService.getValidationGrouping(getValidationGroupId()) != null) {
                String sValidationGroup = new AttendanceDataService(context).getValidationGrouping(getValidationGroupId()).getGroupingName();
                viewHolderMap.getTextView(R.id.textValidationGroup).setText(sValidationGroup);
            }
        }

        // Entry-by hides when null or empty, while remarks below also hide when whitespace only.
        if(StringUtil.isNullOrEmpty(getEntryBy())){
            viewHolderMap.getTextView(R.id.textEntryBy).setVisibility(View.GONE);
        }
        else
        {
            viewHolderMap.getTextView(R.id.textEntryBy).setVisibility(View.VISIBLE);
            viewHolderMap.getTextView(R.id.textEntryBy).setText("Entry By: " + getEntryBy());
        }

        if(StringUtil.isNullOrWhitespace(getRemarks()))
            viewHolderMap.getTextView(R.id.textReason).setVisibility(View.GONE);
        else
        {
            viewHolderMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
            viewHolderMap.getTextView(R.id.textReason).setText(getRemarks());
        }

        // The approve button is always made visible; what it submits depends on CanForward.
        viewHolderMap.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);

        if(isCanForward())
        {
            ImageView approvalIcon = (ImageView)viewHolderMap.getView(R.id.approvalIcon);
            approvalIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
        }

        // Final local so the anonymous listeners can capture the loaded copy; they pass this copy
        // on, not the card instance.
        final ApiRegularizationApproval regularizationApproval = approval;

        viewHolderMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // CanForward is read from this card instance at click time, while the request
                // passed to ApprovalUtils is the copy loaded from the table.
                if(isCanForward())
                    ApprovalUtils.onApprove(context, regularizationApproval, EventRequestStatusEnum.FORWARDED, "Regualrization", cardDismissal);
                else
                    ApprovalUtils.onApprove(context, regularizationApproval, EventRequestStatusEnum.APPROVED, "Regualrization", cardDismissal);

            }
        });

        // Reject always submits REJECTED, whatever CanForward or CanApprove hold.
        viewHolderMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ApprovalUtils.onReject(context, regularizationApproval, EventRequestStatusEnum.REJECTED, "Regualrization", cardDismissal);
            }
        });

        return approvesLayout;
    }

    @Override
    public View getFooter(Context context, ViewGroup parent) {
        return null;
    }

    /**
     * Runs before this instance is saved during sync. It sets isNotification true only for a
     * request whose Id is not yet in the table, and only when the approval menu setting and both
     * the manager and subordinate-regularization notification settings are on.
     */
    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiRegularizationApproval> databaseHelper, SQLiteDatabase db) {

        // Until the first sync is done it returns without touching isNotification, so a fresh
        // instance keeps its default false and the initial load raises no notifications.
        if(!ManualSync.firstSyncDone(context))
            return;

        // Reset before the checks so a flag from an earlier save of this instance does not carry
        // over.
        isNotification = false;

        if(!SettingsFragment.isHasApprovalMenuId(context))
            return;

        // Matches on Id through the caller's db handle; when the request is already stored, the
        // flag stays false.
        ApiRegularizationApproval exists = databaseHelper.getItem(db, "Id = ?", new String[]{String.valueOf(this.getId())}, null);
        boolean isMgrNotification = SettingsFragment.isMgrNotificationEnabled(context);
        boolean isRegularizationNotification = SettingsFragment.isSubordinateRegularizationNotificationEnabled(context);

        if(exists == null)
        {
            if(isMgrNotification && isRegularizationNotification)
                isNotification = true;
        }
    }

    /**
     * Called after the save; it notifies only when onBeforeSave set the flag on this same
     * instance, and passes the open db on.
     */
    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiRegularizationApproval> databaseHelper, SQLiteDatabase db) {

        if(isNotification)
            showNotification(context, db);
    }

    /**
     * Builds the notification text and posts it through NotificationHelper under this row's _id.
     * The detail is the event name when EventTypeId is set, the shift name or "As per rule" when
     * RegularizationMethod equals one of two fixed method ids, and empty otherwise.
     */
    public void showNotification(Context context, SQLiteDatabase db)
    {
        String detail = "";

        if(!StringUtil.isNullOrEmpty(getEventTypeId())) {
            AttendanceEventService eventService = new AttendanceEventService(context);
            detail = eventService.getAttendanceEventType(getEventTypeId()).getEventName();
        }
        else if(getRegularizationMethod().equalsIgnoreCase("5e12cbba-454e-4aa1-8111-cdaf2f8cecaa"))
            detail = getShiftName();
        else if(getRegularizationMethod().equalsIgnoreCase("753c7afa-c873-4a1d-a175-0abf7eef5371"))
            detail = "As per rule";

        // First fetches the grouping name through AttendanceDataService; this value is used when
        // the db lookup below finds nothing.
        String GroupingName = null;
        if (!StringUtil.isNullOrEmpty(getValidationGroupId()) && new AttendanceDataService(context).getValidationGrouping(getValidationGroupId()) != null)
            GroupingName =  new AttendanceDataService(context).getValidationGrouping(getValidationGroupId()).getGroupingName();

        // Reads the grouping through the same open db passed to onChanged, and when found this
        // value replaces the one fetched just above.
        ApiValidationGrouping ApiValidationGrouping = StringUtil.isNullOrEmpty(getValidationGroupId()) ? null : new AttendanceDataService(context).getApiValidationGroupingDatabase().getItem(db, "ValidationGroupingId = ?", new String[]{getValidationGroupId()}, null);
        if (ApiValidationGrouping != null)
            GroupingName = ApiValidationGrouping.getGroupingName();

        // Nothing is posted when the associate is null. With a grouping name the text reads
        // "<associate> requested Regularization from <group> to <detail> on <date>"; without one,
        // the from and to parts are left out.
        if (getAssociate() != null) {
            if(!StringUtil.isNullOrEmpty(GroupingName))
            {
                NotificationHelper.showNotification(context,
                        this.get_id(),
                        "Regularization",
                        "crystal.mobile.wallet.action.SUB_EXCESSTIME_APPROVED",
                        "Regularization Request",
                        getAssociate() + " requested Regularization from " + GroupingName + " to " + detail + " on " + DateTimeHelper.DATE_FORMAT.format(getEntryDate()),
                        "Regularization" + getAssociate());
            }
            else
            {
                NotificationHelper.showNotification(context,
                        this.get_id(),
                        "Regularization",
                        "crystal.mobile.wallet.action.SUB_EXCESSTIME_APPROVED",
                        "Regularization Request",
                        getAssociate() + " requested Regularization on " + DateTimeHelper.DATE_FORMAT.format(getEntryDate()),
                        "Regularization" + getAssociate());
            }

        }
    }

    /**
     * Click, mail-wish and dismiss callbacks do nothing for this card type, and getFooter above
     * returns no footer.
     */
    @Override
    public void onClick(Context context) {

    }

    @Override
    public void mailWish(Context context, CardDismissal cardDismissal) {

    }

    /**
     * Fixed header text; the event type shown under it comes from getSubHeader.
     */
    @Override
    public String getHeader(Context context) {
        return "Regularization";
    }

    @Override
    public int getViewId() {
        return 0;
    }
    @Override
    public int getItemTypeId() {
        return 29;
    }

    @Override
    public String getDayTypeName()
    {
        return DayTypeName;
    }

    public void setDayTypeName(String DayTypeName) {
        this.DayTypeName = DayTypeName;
    }

    @Override
    public Integer getMins()
    {
        return Mins;
    }

    public void setMins(Integer Mins) {
        this.Mins = Mins;
    }

    @Override
    public void onDismiss() {

    }
}
