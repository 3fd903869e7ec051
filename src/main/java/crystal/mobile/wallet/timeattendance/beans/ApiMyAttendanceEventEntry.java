/*
 * Holds one of the user's own attendance requests as a locally stored row that is filled from JSON
 * and synced on a schedule, and draws that request as a dashboard card. The static date helpers
 * compute a window from the Monday on or before the first of the previous month to six weeks after
 * the Monday on or before the first of the current month. getBody reloads the stored row by Id and
 * hands it to the cancel and delete actions. onBeforeSave must run before onChanged on the same
 * instance, because it compares the incoming status with the stored one and leaves the
 * isNotification flag that onChanged reads.
 */
package crystal.mobile.wallet.timeattendance.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.utils.ApprovalUtils;
import crystal.mobile.wallet.timeattendance.web.AttendanceEventEntryWebService;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The Sync annotation asks for a secure sync every 900000 ms, which is 15 minutes, through
 * FromToDateSyncHelper; the table gives each local row an auto-increment key that is separate from
 * the server Id.
 */
@Table(name = "AttendanceMyEventEntry", version = 30, dataSet = WalletDatabase.class, autoIncrementID = true)
@crystal.mobile.wallet.core.sync.annotation.Module(moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e", defaultSync = false)
@Sync(methodName = "SyncMyEventEntries", syncEvery = 900000L, isSecure = true, syncHelper = FromToDateSyncHelper.class, syncID = "ApiMyAttendanceEventEntry", webService = AttendanceEventEntryWebService.class)

public class ApiMyAttendanceEventEntry extends AbstractDashboardCard implements IEventEntry, IChangeListener<ApiMyAttendanceEventEntry> {

    public static final String $TYPE = "ApiEventEntryModel";

    /**
     * Local auto-increment key; get_Id returns it and showNotification passes it to
     * NotificationHelper, while lookups against stored rows use Id instead.
     */
    @IsID
    @FieldName("_id")
    @SerializedName("_id")

    private int _id;

    /**
     * Server-side identifier; getBody and onBeforeSave both find the stored copy of this entry
     * with the query Id = ?. If it is null, String.valueOf turns it into the text null and no row
     * matches.
     */
    @IsSubID
    @FieldName("Id")
    @SerializedName("Id")

    private String Id;


    @FieldName("EventTypeId")
    @SerializedName("EventTypeId")
    private String eventTypeId;

    /**
     * Boxed so it can be absent; getBody prints it with String.valueOf, which shows the word null
     * when it is missing.
     */
    @FieldName("Days")
    @SerializedName("Days")
    private Double days;

    @FieldName("Reason")
    @SerializedName("Reason")

    private String reason;

    @FieldName("Status")
    @SerializedName("Status")

    private int status;

    /**
     * Default start of the sync window: steps back one month from today and hands the calendar to
     * getFromDate, so the window opens on the Monday on or before the first of the previous month.
     */
    public static Date getDefaultFromDate() {
        Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar);
        calendar.add(Calendar.MONTH, -1);
        return getFromDate(calendar);

    }

    /**
     * Changes the caller's calendar and reads the result from it: moves to the first of its month,
     * then back to the Monday on or before that day, keeping the time of day. Calendar numbers
     * Sunday 1 and Monday 2, so for Tuesday to Saturday adding MONDAY minus DAY_OF_WEEK lands on
     * Monday; for a Thursday (5) that is 2 - 5 = -3 days. Sunday needs its own case because the
     * same formula would give +1 and move forward to the next Monday.
     */
    public static Date getFromDate(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        //this moves back to the Monday on or before the first of the month
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            calendar.add(Calendar.DATE, -6);
        else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            calendar.add(Calendar.DATE, -calendar.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        return calendar.getTime();

    }

    /**
     * Runs the same Monday search as getFromDate on the caller's calendar, then adds a fixed
     * six-week step.
     */
    public static Date getToDate(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        //this moves back to the Monday on or before the first of the month
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            calendar.add(Calendar.DATE, -6);
        else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            calendar.add(Calendar.DATE, -calendar.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);

        // Adds 42 days to that Monday. The Monday is at most 6 days before the first and a month
        // has at most 31 days, so the month ends within 37 days of it and the result always falls
        // after the month's last day, on a Monday.
        calendar.add(Calendar.DATE, 6 * 7);

        return calendar.getTime();

    }

    /**
     * Default end of the sync window, based on the current month with no month shift, so the
     * default window runs from the previous month's leading Monday to six weeks past the current
     * month's leading Monday.
     */
    public static Date getDefaultToDate() {
        Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar);
        return getToDate(calendar);

    }

    @Override
    public int get_Id() {
        return _id;
    }

    @Override
    public String getId() {
        return Id;
    }


    @FieldName("AppliedDate")
    @SerializedName("AppliedDate")
    private Date appliedDate;

    @Override
    public Date getAppliedDate() {
        return appliedDate;
    }

    public void setAppliedDate(Date appliedDate) {
        this.appliedDate = appliedDate;
    }

    @FieldName("ApproveRemarks")
    @SerializedName("ApproveRemarks")
    private String approveRemarks;

    @Override
    public String getApproveRemarks() {
        return approveRemarks;
    }

    public void setApproveRemarks(String approveRemarks) {
        this.approveRemarks = approveRemarks;
    }

    @FieldName("CancelRemarks")
    @SerializedName("CancelRemarks")
    private String cancelRemarks;

    @Override
    public String getCancelRemarks() {
        return cancelRemarks;
    }

    public void setCancelRemarks(String cancelRemarks) {
        this.cancelRemarks = cancelRemarks;
    }

    @Override
    public Double getDays() {
        return days;
    }

    public void setDays(Double days) {
        this.days = days;
    }

    @FieldName("EntryDate")
    @SerializedName("EntryDate")
    private Date entryDate;

    @Override
    public Date getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(Date entryDate) {
        this.entryDate = entryDate;
    }

    @Override
    public String getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(String eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    @FieldName("FromDate")
    @SerializedName("FromDate")
    private Date fromDate;

    @Override
    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    @FieldName("FromDateTime")
    @SerializedName("FromDateTime")
    private Date fromDateTime;

    @Override
    public Date getFromDateTime() {
        return fromDateTime;
    }

    public void setFromDateTime(Date fromDateTime) {
        this.fromDateTime = fromDateTime;
    }

    /**
     * Day-type code for the start date; getBody and showNotification turn it into text through
     * DayTypeEnum.getDayType.
     */
    @FieldName("FromDayType")
    @SerializedName("FromDayType")
    private int fromDayType;

    @Override
    public int getFromDayType() {
        return fromDayType;
    }

    public void setFromDayType(int fromDayType) {
        this.fromDayType = fromDayType;
    }

    @FieldName("HideNotification")
    @SerializedName("HideNotification")
    private Boolean hideNotification;

    @Override
    public Boolean getHideNotification() {
        return hideNotification;
    }

    public void setHideNotification(Boolean hideNotification) {
        this.hideNotification = hideNotification;
    }


    /**
     * Chooses between the two display modes: day entries use FromDate, ToDate, Days and the day
     * types, while hourly entries use EntryDate, FromDateTime and ToDateTime.
     */
    @FieldName("IsEventHourly")
    @SerializedName("IsEventHourly")
    private boolean isEventHourly;

    @Override
    public boolean getIsEventHourly() {
        return isEventHourly;
    }

    public void setIsEventHourly(boolean isEventHourly) {
        this.isEventHourly = isEventHourly;
    }

    @FieldName("Minutes")
    @SerializedName("Minutes")
    private int minutes;

    @Override
    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    @Override
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @FieldName("ToDate")
    @SerializedName("ToDate")
    private Date toDate;

    @Override
    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    @FieldName("ToDateTime")
    @SerializedName("ToDateTime")
    private Date toDateTime;

    @Override
    public Date getToDateTime() {
        return toDateTime;
    }

    public void setToDateTime(Date toDateTime) {
        this.toDateTime = toDateTime;
    }

    @FieldName("ToDayType")
    @SerializedName("ToDayType")
    private int toDayType;

    @Override
    public int getToDayType() {
        return toDayType;
    }

    public void setToDayType(int toDayType) {
        this.toDayType = toDayType;
    }


    @FieldName("IsAccepted")
    @SerializedName("IsAccepted")

    private boolean isAccepted;

    @Override
    public boolean getIsAccepted() {
        return isAccepted;
    }

    @FieldName("IsCancelledOrRejected")
    @SerializedName("IsCancelledOrRejected")
    private boolean isCancelledOrRejected;

    @Override
    public boolean getIsCancelledOrRejected() {
        return isCancelledOrRejected;
    }

    @FieldName("EntryMode")
    @SerializedName("EntryMode")
    private String EntryMode;

    @Override
    public String getEntryMode() {
        return EntryMode;
    }



    @FieldName("StatusName")
    @SerializedName("StatusName")
    private String StatusName;

    @Override
    public String getStatusName() {
        return StatusName;
    }

    /**
     * Takes the header from the category that AttendanceEventService returns for this entry's
     * event type, so it shows the category name rather than the event type's own name, and it
     * expects a category to be found.
     */
    @Override
    public String getHeader(Context context) {
        AttendanceEventService eventService = new AttendanceEventService(context);
        ApiAttendanceEventType eventType = eventService.getCategory(getEventTypeId());
        return eventType.getCategoryName();
    }

    @Override
    public String getSubHeader() {

        String statusText = null;

        // Chooses the status text by StatusName: Approved, Pending and Forwarded are compared
        // ignoring case, Cancelled must match exactly, and every other name, including a
        // differently cased Cancelled, falls to the last branch.
        if (getStatusName().equalsIgnoreCase("Approved"))
            statusText = Html.fromHtml("<font color=\"#00FF00\"><b>" + getStatusName() + "</b></font>").toString();

        else if (getStatusName().equalsIgnoreCase("Pending") || getStatusName().equalsIgnoreCase("Forwarded"))

            statusText = getStatusName();

        else if (getStatusName().equals("Cancelled"))

            statusText = Html.fromHtml("<font color=\"#FFFF9900\"><b>" + getStatusName() + "</b></font>").toString();

        else
            statusText = Html.fromHtml("<font color=\"#FF0000\"><b>" + getStatusName() + "</b></font>").toString();


        if (statusText == null)
            return "";
        return statusText;
    }

    @Override
    public int getViewId() {
        return 0;
    }

    @Override
    public View getFooter(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public int getItemTypeId() {
        return 25;
    }

    /**
     * Builds the card body: fills the views from this instance's fields, reloads the stored row
     * with the same Id for the button actions, and shows the cancel or delete button according to
     * the event type's rules and the current status.
     */
    @Override
    public View getBody(final Context context, LayoutInflater inflater, ViewGroup parent, final CardDismissal cardDismissal) {


        // With a non-null parent, inflate attaches the layout to parent and returns parent itself,
        // so the findViewById calls below search the whole parent.
        View view = inflater.inflate(R.layout.my_request_card, parent);

        ApiMyAttendanceEventEntry eventEntry = null;

        TextView textLeaveType = (TextView) view.findViewById(R.id.leave_type);
        TextView textDays = (TextView) view.findViewById(R.id.leave_days);

        TextView textFromDate = (TextView) view.findViewById(R.id.textFromDateAndType);
        TextView textToDate = (TextView) view.findViewById(R.id.textToDateAndType);

        TextView textReason = (TextView) view.findViewById(R.id.textReason);
        TextView textRejectReason = (TextView) view.findViewById(R.id.textRejectReason);

        FrameLayout buttonDelete = (FrameLayout) view.findViewById(R.id.buttonDelete);
        FrameLayout buttonCancel = (FrameLayout) view.findViewById(R.id.buttonCancel);

        AttendanceEventService eventService = new AttendanceEventService(context);
        // This lookup may return null; every use below checks for that, and without a type the
        // name stays unset and neither button is shown.
        ApiAttendanceEventType eventType = eventService.getAttendanceEventType(getEventTypeId());

        TableHelper<ApiMyAttendanceEventEntry> helper = WalletDatabase.getHelper(context).getTableHelper(ApiMyAttendanceEventEntry.class);
        SQLiteDatabase db = null;

        try {
            db = helper.getReadableDatabase();

            // Reloads the saved copy of this entry and keeps the first match. It stays null when
            // nothing matches or the query throws, and in that case the button actions receive
            // null.
            List<ApiMyAttendanceEventEntry> list = helper.getList("Id = ?", new String[]{String.valueOf(getId())}, null, null);

            eventEntry = list != null && list.size() > 0 ? list.get(0) : null;

            db.close();
            db = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The helper is closed in finally, so it is released even when the query fails; the
            // database itself is closed only on the success path.
            helper.close();
        }

        // eventEntry is assigned more than once, so the anonymous listeners need this final copy
        // in order to capture it.
        final ApiMyAttendanceEventEntry finalEventEntry = eventEntry;

        // A category lookup separate from the event type above; its name is what the cancel and
        // delete actions receive, and it is expected to exist.
        ApiAttendanceEventType apiEventType = eventService.getCategory(getEventTypeId());
        final String categoryName = apiEventType.getCategoryName();

        // The same four text views carry different fields in each mode. For day entries the type
        // view shows the event name, the days view the count, and the date views each date plus
        // its day type. For hourly entries the type view shows EntryDate, the days view the event
        // name, and the date views 12-hour times in upper case.
        if (getIsEventHourly() == false) {
            if (eventType != null) {
                textLeaveType.setText(eventType.getEventName());
            }
            textDays.setText(String.valueOf(getDays()));

            if (getFromDate() != null)
            {
                DayTypeEnum dayType = DayTypeEnum.getDayType(getFromDayType());
                textFromDate.setText(DateTimeHelper.DATE_FORMAT.format(getFromDate()) + " (" + dayType.toString() + ")");
            }
            if (getToDate() != null)
            {
                DayTypeEnum dayType = DayTypeEnum.getDayType(getToDayType());
                textToDate.setText(DateTimeHelper.DATE_FORMAT.format(getToDate()) + " (" + dayType.toString() + ")");
            }
        } else {
            if (getEntryDate() != null) {
                textLeaveType.setText(DateTimeHelper.DATE_FORMAT.format(getEntryDate()));
            }
            if (eventType != null) {
                textDays.setText(eventType.getEventName());
            }
            if (getFromDateTime() != null) {
                textFromDate.setText(DateTimeHelper.HH_MM_12_HOURS.format(getFromDateTime()).toUpperCase());
            }
            if (getToDateTime() != null) {
                textToDate.setText(DateTimeHelper.HH_MM_12_HOURS.format(getToDateTime()).toUpperCase());
            }
        }


        // The reason line is made visible only when a reason exists.
        if (StringUtil.isNullOrEmpty(getReason()) == false) {
            textReason.setVisibility(View.VISIBLE);
            textReason.setText(context.getResources().getString(R.string.reason_label) + ": " + getReason());
        }

        // Cancel remarks are labelled by status: rejected and cancelled each get their own label,
        // while any other status makes the view visible with its layout text unchanged.
        if (StringUtil.isNullOrEmpty(getCancelRemarks()) == false) {
            textRejectReason.setVisibility(View.VISIBLE);

            if (getStatus() == EventRequestStatusEnum.REJECTED.getStatus())
                textRejectReason.setText(context.getResources().getString(R.string.rejected_reason_label) + ": " + getCancelRemarks());
            else if (getStatus() == EventRequestStatusEnum.CANCELLED.getStatus())
                textRejectReason.setText(context.getResources().getString(R.string.cancelled_reason_label) + ": " + getCancelRemarks());
        }

        // Cancel is offered only if the type allows it and the request is pending or already
        // approved; delete is offered only if the type allows it and the request is pending.
        if (eventType != null && eventType.getAllowCancel() && (getStatus() == EventRequestStatusEnum.PENDING.getStatus() || getStatus() == EventRequestStatusEnum.APPROVED.getStatus()))
            buttonCancel.setVisibility(View.VISIBLE);

        if (eventType != null && eventType.getAllowDelete() && getStatus() == EventRequestStatusEnum.PENDING.getStatus())
            buttonDelete.setVisibility(View.VISIBLE);

        // Status is read at click time: an approved request becomes REQUESTED_CANCEL, and any
        // other status, which the visibility rule limits to pending, goes straight to CANCELLED.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getStatus() == EventRequestStatusEnum.APPROVED.getStatus())
                    ApprovalUtils.onCancel(context, finalEventEntry, EventRequestStatusEnum.REQUESTED_CANCEL, categoryName, cardDismissal);
                else
                    ApprovalUtils.onCancel(context, finalEventEntry, EventRequestStatusEnum.CANCELLED, categoryName, cardDismissal);
            }
        });

        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is always sent as REQUESTED_DELETE with the reloaded entry and the
                // category name.
                ApprovalUtils.onDelete(context, finalEventEntry, EventRequestStatusEnum.REQUESTED_DELETE, categoryName, cardDismissal);

            }
        });

        return view;
    }

    @Override
    public String getAssociateName() {
        return null;
    }

    @Override
    public int getAssociateId() {
        return 0;
    }

    @Override
    public void mailWish(Context activity, CardDismissal cardDismissal) {

    }

    @Override
    public void onClick(Context activity) {

    }

    /**
     * Not stored in the table; it carries the decision from onBeforeSave to onChanged on the same
     * object, so it only has meaning between those two calls.
     */
    @NonDatabaseField
    boolean isNotification = false;

    /**
     * Decides before a save whether the incoming version should produce a notification. Nothing is
     * flagged until ManualSync reports the first sync done, and entries with no stored copy under
     * the same Id are skipped, so only updates to rows already stored can notify.
     */
    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiMyAttendanceEventEntry> iDatabaseHelper, SQLiteDatabase db) {
        if (!ManualSync.firstSyncDone(context))
            return;

        ApiMyAttendanceEventEntry attendanceEventEntry = iDatabaseHelper.getItem(db, "Id = ?", new String[]{String.valueOf(getId())}, null);
        if (attendanceEventEntry == null)
            return;

        // Reset before the check so that a flag left by an earlier save on this object cannot
        // carry over.
        isNotification = false;


        boolean showNotification = SettingsFragment.isShowEmployeeNotificationEnabled(context);
        boolean isLeaveNotificationEnabled = SettingsFragment.isEmployeeLeaveNotificationEnabled(context);
        boolean isPermissionNotificationEnabled = SettingsFragment.isEmployeePermissionNotificationEnabled(context);
        boolean isOndutyNotificationEnabled = SettingsFragment.isEmployeeOndutyNotificationEnabled(context);

        // Requires the global switch plus at least one of the leave, permission or on-duty
        // switches, whatever this entry's category is, a status that differs from the stored one,
        // and a new status other than pending. For example, stored pending and incoming approved
        // sets the flag, while stored approved and incoming approved does not.
        if ((showNotification && (isLeaveNotificationEnabled || isPermissionNotificationEnabled || isOndutyNotificationEnabled)) && attendanceEventEntry.getStatus() != getStatus() && getStatus() != EventRequestStatusEnum.PENDING.getStatus())
            isNotification = true;
    }

    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiMyAttendanceEventEntry> iDatabaseHelper, SQLiteDatabase db) {
        if (isNotification)
            showNotification(context, db);
    }

    /**
     * Builds the notification from this entry and the category name of its event type, which is
     * read from the event type table by EventTypeId; if no type matches, nothing is shown.
     */
    public void showNotification(Context context, SQLiteDatabase db) {

        AttendanceEventService service = new AttendanceEventService(context);
        TableHelper<ApiAttendanceEventType> attendanceEventDatabase = service.getApiAttendanceEventDatabase();
        SQLiteDatabase readDatabase = attendanceEventDatabase.getReadableDatabase();
        ApiAttendanceEventType item = attendanceEventDatabase.getItem(readDatabase, "EventTypeId = ?", new String[]{getEventTypeId()}, null);

        if (item == null)
            return;
        String eventName = item.getCategoryName();

        DayTypeEnum fromDayType = DayTypeEnum.getDayType(getFromDayType());
        DayTypeEnum toDayType = DayTypeEnum.getDayType(getToDayType());

        String strFromDate;
        String strToDate;

        // Day entries format the plain from and to dates and hourly entries format the from and to
        // date-times, so only the pair that fits the current mode is used.
        if (isEventHourly == false) {
            strFromDate = DateTimeHelper.MMM_DD_YYYY.format(getFromDate());
            strToDate = DateTimeHelper.MMM_DD_YYYY.format(getToDate());
        } else {
            strFromDate = DateTimeHelper.DD_MM_YYYY_HH_MM_12_HOURS.format(getFromDateTime());
            strToDate = DateTimeHelper.DD_MM_YYYY_HH_MM_12_HOURS.format(getToDateTime());
        }

        // Pending gets a requested-style message; other statuses report StatusName, and only day
        // entries add the day types in parentheses after each date.
        if (getStatus() == EventRequestStatusEnum.PENDING.getStatus())
            NotificationHelper.showNotification(context, get_Id(), eventName, "crystal.mobile.wallet.action.EVENT_APPROVED", "You have requested " + eventName, eventName + " requested from " + strFromDate + " to " + strToDate, "You have applied for " + eventName);

        else if (isEventHourly == false)
            NotificationHelper.showNotification(context, get_Id(), eventName, "crystal.mobile.wallet.action.EVENT_APPROVED", eventName + " " + getStatusName(), eventName + " request from " + strFromDate + "(" + fromDayType + ") to " + strToDate + "(" + toDayType + ") is " + getStatusName(), "Your " + eventName + " is " + getStatusName());
        else
            NotificationHelper.showNotification(context, get_Id(), eventName, "crystal.mobile.wallet.action.EVENT_APPROVED", eventName + " " + getStatusName(), eventName + " request from " + strFromDate + " to " + strToDate + " is " + getStatusName(), "Your " + eventName + " is " + getStatusName());
    }


    @Override
    public String getApprovalRemarks() {
        return null;
    }
}
