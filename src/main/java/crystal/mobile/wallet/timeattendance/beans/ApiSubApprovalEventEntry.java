/*
 * Holds one subordinate attendance request awaiting the user's approval. It is synced from a web
 * service over a date window, stored in a local table, and shown as a dashboard card with approve
 * and reject buttons. The static date helpers build the default sync window. The save hooks pass
 * state through the non-persisted isNotification flag: onBeforeSave decides whether a new pending
 * entry deserves a notification, and onChanged acts on that decision afterwards, so both must run
 * on the same instance and in that order. getBody reloads the stored copy of the entry by its
 * server Id and routes each button press to ApprovalUtils with a target status chosen from status,
 * isAccepted and canForward.
 */
package crystal.mobile.wallet.timeattendance.beans;

import android.app.AlarmManager;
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
import crystal.mobile.wallet.core.web.JsonParser;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.utils.ApprovalUtils;
import crystal.mobile.wallet.timeattendance.web.AttendanceEventEntryWebService;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Module(defaultSync = false, moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e")
@Sync(
        methodName = "SyncApprovalEntries",
        webService = AttendanceEventEntryWebService.class,
        isSecure = true,
        syncHelper = FromToDateSyncHelper.class,
        syncEvery = AlarmManager.INTERVAL_FIFTEEN_MINUTES,
        syncID = "ApiSubApprovalEventEntry"
)
@Table(name = "AttendanceApprovalEntry", version = 30, dataSet = WalletDatabase.class, autoIncrementID = true)
public class ApiSubApprovalEventEntry extends AbstractDashboardCard implements ISubEventEntry, IChangeListener<ApiSubApprovalEventEntry> {

    public static final String $TYPE = "ApiApprovalEventEntry";
    /**
     * Values returned by getViewTypeId: APPLY for live requests, CANCEL for entries already
     * cancelled or rejected.
     */
    public static final int VIEW_TYPE_REQUEST_APPLY = 0;
    public static final int VIEW_TYPE_REQUEST_CANCEL = 1;

    /**
     * Excluded from the table. It is set in onBeforeSave and read in onChanged, so its value only
     * lives for as long as this instance does.
     */
    @NonDatabaseField
    private boolean isNotification = false;
    /**
     * Local primary key, auto-incremented by the table. It also serves as the notification id in
     * showNotification.
     */
    @SerializedName("_id")
    @FieldName("_id")
    @IsID
    private int _id;
    /**
     * Server-side key. Every lookup of the stored copy ("Id = ?") goes through this value, not
     * through _id.
     */
    @SerializedName("Id")
    @FieldName("Id")
    @IsSubID
    private String Id;
    @SerializedName("AssociateId")
    @FieldName("AssociateId")
    private int AssociateId;
    @SerializedName("AssociateName")
    @FieldName("AssociateName")
    private String AssociateName;
    @SerializedName("AssociateCode")
    @FieldName("AssociateCode")
    private String AssociateCode;

    @SerializedName("AppliedDate")
    @FieldName("AppliedDate")
    private Date appliedDate;
    @SerializedName("ApprovalRemarks")
    @FieldName("ApprovalRemarks")
    private String approvalRemarks;
    @SerializedName("CanApprove")
    @FieldName("CanApprove")
    private boolean canApprove;
    @SerializedName("CanForward")
    @FieldName("CanForward")
    private boolean canForward;

    /**
     * Boxed, so it may be null when the server omits it.
     */
    @SerializedName("Days")
    @FieldName("Days")
    private Double days;

    @SerializedName("EntryDate")
    @FieldName("EntryDate")
    private Date entryDate;
    /**
     * Raw serialized list of days. getEventsDays parses it once and caches the result in
     * _EventDay.
     */
    @SerializedName("EventDays")
    @FieldName("EventDays")
    private String eventDays;
    @SerializedName("EventTypeId")
    @FieldName("EventTypeId")
    private String eventTypeId;

    @SerializedName("EventTypeName")
    @FieldName("EventTypeName")
    @FieldVersion(version = 48)
    private String EventTypeName;

    @SerializedName("CategoryId")
    @FieldName("CategoryId")
    @FieldVersion(version = 48)
    private String CategoryId;

    @SerializedName("CategoryShortName")
    @FieldName("CategoryShortName")
    @FieldVersion(version = 48)
    private String CategoryShortName;

    @SerializedName("CategoryName")
    @FieldName("CategoryName")
    @FieldVersion(version = 48)
    private String CategoryName;

    @SerializedName("ShortName")
    @FieldName("ShortName")
    @FieldVersion(version = 48)
    private String ShortName;

    @SerializedName("FromDate")
    @FieldName("FromDate")
    private Date fromDate;
    @SerializedName("FromDateTime")
    @FieldName("FromDateTime")
    private Date fromDateTime;

    /**
     * Numeric code that getBody converts with DayTypeEnum.getDayType for the "(day type)" suffix.
     * toDayType is handled the same way.
     */
    @SerializedName("FromDayType")
    @FieldName("FromDayType")
    private int fromDayType;

    /**
     * Used together with status: the cancel branch of the approve handler needs it true, and
     * notifications need it false.
     */
    @SerializedName("IsAccepted")
    @FieldName("IsAccepted")
    private boolean isAccepted;
    @SerializedName("IsCancelledOrRejected")
    @FieldName("IsCancelledOrRejected")
    private boolean isCancelledOrRejected;
    /**
     * Chooses between the time fields (fromDateTime and toDateTime) and the date fields (fromDate
     * and toDate) in both the card and the notification.
     */
    @SerializedName("IsHourly")
    @FieldName("IsHourly")
    private boolean isHourly;
    @SerializedName("IsSpecial")
    @FieldName("IsSpecial")
    private boolean isSpecial;

    @SerializedName("Minutes")
    @FieldName("Minutes")
    private int minutes;

    @SerializedName("Reason")
    @FieldName("Reason")
    private String reason;
    /**
     * Compared against EventRequestStatusEnum values to pick the header text and the approval
     * action.
     */
    @SerializedName("Status")
    @FieldName("Status")
    private int status;
    @SerializedName("ToDate")
    @FieldName("ToDate")
    private Date toDate;
    @SerializedName("ToDateTime")
    @FieldName("ToDateTime")
    private Date toDateTime;

    @SerializedName("ToDayType")
    @FieldName("ToDayType")
    private int toDayType;
    @SerializedName("Remarks")
    @FieldName("Remarks")
    private String Remarks;

    /**
     * Lazily filled cache of the parsed eventDays. It is not stored in the table.
     */
    @NonDatabaseField
    private List<SubAttendanceEventDay> _EventDay;


    /**
     * Default start of the sync window: the Monday on or before the first day of the previous
     * month.
     */
    public static Date getDefaultFromDate(){
        Calendar cFrom = Calendar.getInstance();
        DateTimeHelper.getDatePart(cFrom);

        // Moving back one month before getFromDate sets the day to 1 keeps the day-of-month clamp
        // harmless; day 31 in a 30-day month simply becomes day 1.
        cFrom.add(Calendar.MONTH, -1);

        Date fromDate = getFromDate(cFrom);
        return fromDate;
    }

    /**
     * Mutates the given calendar. It moves to the 1st of its month, then back to that week's
     * Monday. Calendar numbers Sunday as 1 and Monday as 2. If the 1st is a Thursday (5), the date
     * moves by -5 + 2 = -3 days. A Sunday moves back 6 days, and a Monday stays put.
     */
    public static Date getFromDate(Calendar cFrom) {
        cFrom.set(Calendar.DATE, 1);
        if (cFrom.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            cFrom.add(Calendar.DATE, -6);
        } else if (cFrom.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            cFrom.add(Calendar.DATE, -cFrom.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }
        Date fromDate = cFrom.getTime();
        return fromDate;
    }

    /**
     * Finds the same Monday as getFromDate, then adds 42 days (six weeks). The result covers a
     * six-row month calendar that starts on that Monday.
     */
    public static Date getToDate(Calendar cTo) {
        cTo.set(Calendar.DATE, 1);
        if (cTo.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            cTo.add(Calendar.DATE, -6);
        } else if (cTo.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            cTo.add(Calendar.DATE, -cTo.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }
        //    make 6 rows
        cTo.add(Calendar.DATE, 42);
        Date toDate = cTo.getTime();
        return toDate;
    }

    /**
     * Unlike the default start, this uses the current month. The default window therefore runs
     * from the previous month's grid start to six weeks past the current month's grid start.
     */
    public static Date getDefaultToDate(){

        Calendar cTo = Calendar.getInstance();
        DateTimeHelper.getDatePart(cTo);
        Date toDate = getToDate(cTo);
        return toDate;
    }

    /**
     * Prefers the event type's name from AttendanceEventService. It falls back to the synced
     * EventTypeName, then to an empty string when neither is available.
     */
    public String getEventName(Context context) {
        AttendanceEventService eventsService = new AttendanceEventService(context);
        ApiAttendanceEventType category = eventsService.getAttendanceEventType(getEventTypeId());
        if (category != null)
            return category.getEventName();
        else if(getEventTypeName() != null)
            return getEventTypeName();
        return "";
    }

    @Override
    public int get_Id() {
        return _id;
    }

    @Override
    public String getId() {
        return Id;
    }

    @Override
    public int getAssociateId() {
        return AssociateId;
    }

    @Override
    public String getAssociateName() {
        return AssociateName;
    }

    @Override
    public String getAssociateCode() {
        return AssociateCode;
    }

    @Override
    public Date getAppliedDate() {

        return appliedDate;
    }

    @Override
    public String getApprovalRemarks() {

        return approvalRemarks;
    }


    @Override
    public boolean getCanApprove() {
        return canApprove;
    }

    @Override
    public boolean getCanForward() {
        return canForward;
    }


    @Override
    public Double getDays() {
        return days;
    }

    @Override
    public Date getEntryDate() {
        return entryDate;
    }

    @Override
    public String getEventDays() {
        return eventDays;
    }

    @Override
    public String getEventTypeId() {
        return eventTypeId;
    }

    @Override
    public String getEventTypeName() {
        return EventTypeName;
    }

    @Override
    public String getCategoryId() {
        return CategoryId;
    }

    @Override
    public String getCategoryShortName() {
        return CategoryShortName;
    }

    @Override
    public String getCategoryName() {
        return CategoryName;
    }

    @Override
    public String getShortName() {
        return ShortName;
    }

    @Override
    public Date getFromDate() {
        return fromDate;
    }

    @Override
    public Date getFromDateTime() {
        return fromDateTime;
    }

    @Override
    public int getFromDayType() {
        return fromDayType;
    }

    @Override
    public boolean getIsAccepted() {
        return isAccepted;
    }

    @Override
    public boolean getIsCancelledOrRejected() {
        return isCancelledOrRejected;
    }

    @Override
    public boolean getIsHourly() {
        return isHourly;
    }

    @Override
    public boolean getIsSpecial() {
        return isSpecial;
    }

    @Override
    public int getMinutes() {
        return minutes;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public Date getToDate() {
        return toDate;
    }

    @Override
    public Date getToDateTime() {
        return toDateTime;
    }

    @Override
    public int getToDayType() {
        return toDayType;
    }

    @Override
    public String getRemarks() {
        return Remarks;
    }
    public void setRemarks(String remarks) {
        this.Remarks = remarks;
    }

    /**
     * Parses eventDays on the first call only. Later calls return the cached list even if
     * eventDays has changed since.
     */
    public List<SubAttendanceEventDay> getEventsDays() {
        if (_EventDay == null) {
            try {
                JsonParser parser = new JsonParser();
                // Unchecked cast of the parser's result. Any exception during parsing leaves an
                // empty list instead, so callers get a list rather than an exception.
                _EventDay = (List<SubAttendanceEventDay>) parser.getObject(eventDays);
            } catch (Exception ex) {
                _EventDay = new ArrayList<>();
            }
        }
        return _EventDay;
    }

    @Override
    public int getViewId() {
        return 0;
    }

    @Override
    public int getItemTypeId() {
        return 26;
    }

    @Override
    public String getSubHeader() {
        return "NT";
    }

    /**
     * Delete and cancel requests get a fixed title. Every other status shows the event name.
     */
    @Override
    public String getHeader(Context context) {
        if(getStatus() == EventRequestStatusEnum.REQUESTED_DELETE.getStatus()) return "Requested Delete";
        if(getStatus() == EventRequestStatusEnum.REQUESTED_CANCEL.getStatus()) return "Requested Cancel";
        return getEventName(context);
    }

    @Override
    public View getBody(final Context context, LayoutInflater layoutInflater, ViewGroup parentView, final CardDismissal dismissal) {
        final String categoryLabel;
        // With a non-null root, inflate attaches the layout to parentView and returns parentView
        // itself. All holder lookups below therefore search the parent.
        final View view = layoutInflater.inflate(R.layout.sub_leave_approval_card, parentView);
        // Reloads the persisted row with the same server Id. The button handlers act on that
        // stored copy, which carries the local _id, rather than on this instance.
        final TableHelper tableHelper = WalletDatabase.getHelper(context).getTableHelper(ApiSubApprovalEventEntry.class);
        ApiSubApprovalEventEntry entry = null;
        try {
            SQLiteDatabase database = tableHelper.getReadableDatabase();
            List<ApiSubApprovalEventEntry> list = tableHelper.getList("Id = ?",
                    new String[]{String.valueOf(getId())}, null, null);
            if (list != null && list.size() > 0) {
                entry = list.get(0);
            }
            // The readable database is closed here, after the query. The helper itself is closed
            // in finally even when the query throws.
            database.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            tableHelper.close();
        }
        // Effectively final copy for the anonymous listeners. It is null when no stored row
        // matched or the lookup failed, and it is passed on to ApprovalUtils as null.
        final ApiSubApprovalEventEntry finalEventEntry = entry;

        AttendanceEventService eventsService = new AttendanceEventService(context);
        // Category label for the approval calls. It comes from the service's category lookup, or
        // from the synced CategoryName when that returns nothing.
        ApiAttendanceEventType category = eventsService.getCategory(getEventTypeId());
        if(category != null)
            categoryLabel =category.getCategoryName();
        else categoryLabel = getCategoryName();

        ViewHolderMap holder = ViewHolderMap.getViewHolder(view);
        // The associate code is wrapped in <i> markup, so Html.fromHtml shows it in italics after
        // the name.
        String html = getAssociateName() + " (<i>" + getAssociateCode() + "</i>)";
        holder.getTextView(R.id.textEmpName).setText(Html.fromHtml(html));

        // For hourly entries, the description slot shows the entry date and the from/to slots show
        // 12-hour times with no day type.
        if(getIsHourly()){
            holder.getTextView(R.id.textLeaveTypeDesc).setText(DateTimeHelper.DATE_FORMAT.format(getEntryDate()));
            String fromDateTime = DateTimeHelper.HH_MM_12_HOURS.format(getFromDateTime());
            holder.getTextView(R.id.textFromDateAndType).setText(fromDateTime);
            String toDateTime = DateTimeHelper.HH_MM_12_HOURS.format(getToDateTime());
            holder.getTextView(R.id.textToDateAndType).setText(toDateTime);
        }
        else{
            String eventTypeDescription = getEventName(context);
            // A null event name leaves the description blank. Otherwise the name is looked up
            // again and shown.
            if(eventTypeDescription == null){
                holder.getTextView(R.id.textLeaveTypeDesc).setText("");
            }
            else {
                holder.getTextView(R.id.textLeaveTypeDesc).setText(getEventName(context));
            }
            // Each date is followed by its day type, giving text such as "date (day type text)".
            DayTypeEnum fromDayTypeEnum = DayTypeEnum.getDayType(getFromDayType());
            String fromDate = DateTimeHelper.DATE_FORMAT.format(getFromDate());
            holder.getTextView(R.id.textFromDateAndType).setText(fromDate + " (" + fromDayTypeEnum.toString() + ")");

            DayTypeEnum toDayTypeEnum = DayTypeEnum.getDayType(getToDayType());
            String toDate = DateTimeHelper.DATE_FORMAT.format(getToDate());
            holder.getTextView(R.id.textToDateAndType).setText(toDate + " (" + toDayTypeEnum.toString() + ")");
        }

        // The reason line is hidden entirely when the reason is null or empty, so the card takes
        // no space for it.
        if (StringUtil.isNullOrEmpty(getReason()))
            holder.getTextView(R.id.textReason).setVisibility(View.GONE);
        else {
            holder.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.textReason).setText(getReason());
        }

        // The approve button is always shown. When forwarding is allowed, its icon becomes the
        // reply icon to signal that approving forwards the request.
        holder.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
        if (getCanForward()){
            ImageView imgApproval = (ImageView) holder.getView(R.id.approvalIcon);
            imgApproval.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
        }


        // The handler reads status and flags from this instance at click time. Order of checks: a
        // delete request becomes DELETED; an accepted entry with a cancel request becomes
        // CANCELLED; anything else becomes FORWARDED when forwarding is allowed, else APPROVED.
        // For example, a cancel request on an entry that was never accepted falls through to the
        // approve branch.
        holder.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getStatus() == EventRequestStatusEnum.REQUESTED_DELETE.getStatus()){
                    ApprovalUtils.onDeleteApprove(context, finalEventEntry, EventRequestStatusEnum.DELETED, categoryLabel, dismissal);
                }
                else {
                    if (getIsAccepted() && getStatus() == EventRequestStatusEnum.REQUESTED_CANCEL.getStatus()) {
                        ApprovalUtils.onCancelApprove(context, finalEventEntry, EventRequestStatusEnum.CANCELLED, categoryLabel, dismissal);
                    }
                    else {
                        if (getCanForward()){
                            ApprovalUtils.onApprove(context, finalEventEntry, EventRequestStatusEnum.FORWARDED, categoryLabel, dismissal);
                        }
                        else {
                            ApprovalUtils.onApprove(context, finalEventEntry, EventRequestStatusEnum.APPROVED, categoryLabel, dismissal);
                        }
                    }
                }
            }
        });

        // Reject always sends REJECTED, whatever the current status is.
        holder.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApprovalUtils.onReject(context, finalEventEntry, EventRequestStatusEnum.REJECTED, categoryLabel, dismissal);
            }
        });
        // The reminder and history icons in the shared layout do not apply to approval cards.
        holder.getView(R.id.imgLeaveReminder).setVisibility(View.GONE);
        holder.getView(R.id.imgLeaveHistory).setVisibility(View.GONE);
        return view;
    }

    /**
     * Cancelled or rejected entries map to 1 and all others to 0.
     */
    public int getViewTypeId() {
        if (getIsCancelledOrRejected())
            return VIEW_TYPE_REQUEST_CANCEL;
        return VIEW_TYPE_REQUEST_APPLY;
    }

    @Override
    public View getFooter(Context context, ViewGroup parentView) {
        return null;
    }

    /**
     * Left empty: the card itself has no tap action, and all interaction goes through the approve
     * and reject buttons.
     */
    @Override
    public void onClick(Context context) {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void mailWish(Context context, CardDismissal cardDismissal) {

    }

    /**
     * Only flags the entry; nothing is shown here. The notification is raised later in onChanged.
     */
    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiSubApprovalEventEntry> dao, SQLiteDatabase db) {
        // Returns before the flag is reset, so it keeps its current value. On a freshly built
        // instance that value is the false initializer.
        if(!ManualSync.firstSyncDone(context)) return;
        isNotification = false;

        // Users without the approval menu never get notified, so the lookup below is skipped for
        // them.
        if(!SettingsFragment.isHasApprovalMenuId(context)) return;

        // A null result means this server Id is not yet in the table, so the entry is new to this
        // device.
        ISubEventEntry entry = dao.getItem(db, "Id = ?", new String[]{String.valueOf(getId())}, null);

        boolean isMGRNotifyON = SettingsFragment.isMgrNotificationEnabled(context);

        boolean isLeaveNotifyON = SettingsFragment.isSubordinateLeaveNotificationEnabled(context);
        boolean isPermissionNotifyOn = SettingsFragment.isSubordinatePermissionNotificationEnabled(context);
        boolean isODNotifyOn = SettingsFragment.isSubordinateOndutyNotificationEnabled(context);

        // Notification needs a new entry, the manager switch on, and at least one of the three
        // subordinate switches on. Which switch is on is not matched against this entry's own
        // type.
        if(entry == null && isMGRNotifyON && (isLeaveNotifyON || isPermissionNotifyOn || isODNotifyOn))
            isNotification = true;
    }

    /**
     * Relies on onBeforeSave having run first on this same instance. The flag is not cleared here.
     */
    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiSubApprovalEventEntry> dao, SQLiteDatabase db) {
        if(isNotification)
            showNotification(context, db);
    }

    /**
     * Builds and posts a notification for a pending request, including its category name and date
     * range.
     */
    public void showNotification(Context context, SQLiteDatabase db){
        String catgName = "";
        TableHelper<ApiAttendanceEventType> helper = WalletDatabase.getHelper(context).getTableHelper(ApiAttendanceEventType.class);
        try{
            // The passed-in database is replaced by the event-type helper's readable database,
            // which is closed after the lookup. catgName stays empty if no type matches or the
            // lookup throws.
            db = helper.getReadableDatabase();
            ApiAttendanceEventType evenType = helper.getItem(db, "EventTypeId = ?", new String[]{getEventTypeId()}, null);
            if(evenType != null) catgName = evenType.getCategoryName();

            db.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            helper.close();
        }

        String fTime = "";
        String tTime = "";

        String tickerText = "";
        // Non-hourly entries show dates only. Hourly entries show date and 12-hour time taken from
        // the DateTime fields.
        if(!isHourly){
            fTime = DateTimeHelper.MMM_DD_YYYY.format(getFromDate());
            tTime = DateTimeHelper.MMM_DD_YYYY.format(getToDate());
        }
        else {
            fTime = DateTimeHelper.DD_MM_YYYY_HH_MM_12_HOURS.format(getFromDateTime());
            tTime = DateTimeHelper.DD_MM_YYYY_HH_MM_12_HOURS.format(getToDateTime());
        }

        // Only pending requests notify, meaning not yet accepted and not cancelled or rejected.
        // The title reads "<name> requested <category>", the text reads "From <start> To <end>",
        // and the local _id is used as the notification id.
        if(!getIsAccepted() && !getIsCancelledOrRejected()) {
            String msgTxt = "From " + fTime + " To " + tTime;
            String headTxt = getAssociateName() + " requested " + catgName;
            tickerText = catgName + " " + getAssociateName();
            NotificationHelper.showNotification(context,get_Id(),catgName , "crystal.mobile.wallet.action.EVENT_REQUEST", headTxt, msgTxt, tickerText);
        }
    }

}
