/*
 * Holds one subordinate attendance event entry as both a JSON model and a local database row in an
 * auto-increment table. Its annotations register it for periodic secure sync. Getters expose the
 * stored fields through IEventEntry, while several approval-related queries return fixed false or
 * null values. Static helpers compute a six-week window that starts on a Monday, and the default
 * date range is built from them.
 */
package crystal.mobile.wallet.timeattendance.beans;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.sync.SubAttendanceEntrySyncHelper;
import crystal.mobile.wallet.timeattendance.web.AttendanceEventEntryWebService;

import java.util.Calendar;
import java.util.Date;

/**
 * syncEvery is in milliseconds: 15*60*1000 = 900000, or 15 minutes. The sync id, method name,
 * helper and web service tie this bean to server sync.
 */
@Sync(syncID = "ApiSubAttendanceEventEntry", isSecure = true, methodName = "SyncSubordinateEntries", syncHelper = SubAttendanceEntrySyncHelper.class,webService = AttendanceEventEntryWebService.class,syncEvery = 15*60*1000)
@Table(name = "AttendanceSubEventEntry",dataSet = WalletDatabase.class,autoIncrementID = true,version = 30)
@crystal.mobile.wallet.core.sync.annotation.Module(moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e",defaultSync = false)
public class ApiSubAttendanceEventEntry implements IEventEntry {
    public static final String $TYPE = "ApiSubEventEntry";

    /**
     * Local row id, paired with the table's autoIncrementID; the server identifier is kept
     * separately in Id.
     */
    @SerializedName("_id")
    @FieldName(value = "_id")
    @IsID
    private int _id;

    /**
     * Marked as the sub id, separate from the local _id, and read from the JSON key "Id".
     */
    @SerializedName("Id")
    @FieldName(value = "Id")
    @IsSubID
    private String Id;

    @SerializedName("EventTypeId")
    @FieldName(value = "EventTypeId")
    private String eventTypeId;

    @SerializedName("AssociateId")
    @FieldName(value = "AssociateId")
    private int AssociateId;

    @SerializedName("AssociateName")
    @FieldName(value = "AssociateName")
    private String AssociateName;

    @SerializedName("FromDate")
    @FieldName(value = "FromDate")
    private Date FromDate;

    @SerializedName("ToDate")
    @FieldName(value = "ToDate")
    private Date ToDate;

    /**
     * Boxed Double, so it stays null when the JSON omits it.
     */
    @SerializedName("Days")
    @FieldName(value = "Days")
    private Double Days;

    @SerializedName("FromDateTime")
    @FieldName(value = "FromDateTime")
    private Date FromDateTime;

    @SerializedName("ToDateTime")
    @FieldName(value = "ToDateTime")
    private Date ToDateTime;

    @SerializedName("Minutes")
    @FieldName(value = "Minutes")
    private int Minutes;

    @SerializedName("Reason")
    @FieldName(value = "Reason")
    private String Reason;

    @SerializedName("EntryDate")
    @FieldName(value = "EntryDate")
    private Date EntryDate;

    @SerializedName("AppliedDate")
    @FieldName(value = "AppliedDate")
    private Date AppliedDate;

    @SerializedName("Status")
    @FieldName(value = "Status")
    private int Status;

    @SerializedName("CancelRemarks")
    @FieldName(value = "CancelRemarks")
    private String CancelRemarks;

    @SerializedName("FromDayType")
    @FieldName(value = "FromDayType")
    private int FromDayType;

    @SerializedName("ToDayType")
    @FieldName(value = "ToDayType")
    private int ToDayType;

    @SerializedName("IsEventHourly")
    @FieldName(value = "IsEventHourly")
    private boolean IsEventHourly;

    /**
     * Boxed Boolean, so it can be null when absent, unlike the primitive IsEventHourly, which
     * defaults to false.
     */
    @SerializedName("HideNotification")
    @FieldName(value = "HideNotification")
    private Boolean HideNotification;

    @SerializedName("StatusName")
    @FieldName(value = "StatusName")
    private String StatusName;

    @SerializedName("ApproveRemarks")
    @FieldName(value = "ApproveRemarks")
    private String ApproveRemarks;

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
    public String getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(String eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    @Override
    public Date getFromDate() {
        return FromDate;
    }

    public void setFromDate(Date fromDate) {
        FromDate = fromDate;
    }

    @Override
    public Date getToDate() {
        return ToDate;
    }

    public void setToDate(Date toDate) {
        ToDate = toDate;
    }

    @Override
    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    @Override
    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    @Override
    public String getStatusName() {
        return StatusName;
    }

    @Override
    public Date getAppliedDate() {
        return AppliedDate;
    }

    public void setAppliedDate(Date appliedDate) {
        AppliedDate = appliedDate;
    }

    @Override
    public String getApproveRemarks() {
        return ApproveRemarks;
    }

    public void setApproveRemarks(String approveRemarks) {
        ApproveRemarks = approveRemarks;
    }

    /**
     * Always returns null, whatever the stored fields hold; the remark texts are in CancelRemarks
     * and ApproveRemarks.
     */
    public String getRemarks(){
        return null;
    }

    /**
     * Fixed false, whatever Status holds.
     */
    @Override
    public boolean getIsCancelledOrRejected() {
        return false;
    }

    @Override
    public int getFromDayType() {
        return FromDayType;
    }

    @Override
    public Double getDays() {
        return Days;
    }

    /**
     * Fixed false, whatever Status or StatusName hold.
     */
    @Override
    public boolean getIsAccepted() {
        return false;
    }

    public void setDays(Double days) {
        Days = days;
    }

    @Override
    public Date getEntryDate() {
        return EntryDate;
    }

    public void setEntryDate(Date entryDate) {
        EntryDate = entryDate;
    }

    /**
     * Creates a new AttendanceEventService on each call and returns the category name for this
     * entry's event type. A category must exist for that id, because the result is used without a
     * check.
     */
    public String getCategoryName(Context context) {
        AttendanceEventService eventService = new AttendanceEventService(context);
        ApiAttendanceEventType category = eventService.getCategory(getEventTypeId());
        return category.getCategoryName();
    }

    @Override
    public Date getFromDateTime() {
        return FromDateTime;
    }

    public void setFromDateTime(Date fromDateTime) {
        FromDateTime = fromDateTime;
    }

    @Override
    public Date getToDateTime() {
        return ToDateTime;
    }

    public void setToDateTime(Date toDateTime) {
        ToDateTime = toDateTime;
    }

    @Override
    public int getMinutes() {
        return Minutes;
    }

    public void setMinutes(int minutes) {
        Minutes = minutes;
    }

    /**
     * This flag and the next three are fixed false; getIsHourly does not read IsEventHourly, which
     * getIsEventHourly returns.
     */
    public boolean getIsSpecial() {
        return false;
    }

    public boolean getCanApprove() {
        return false;
    }

    public boolean getCanForward() {
        return false;
    }

    public boolean getIsHourly() {
        return false;
    }

    public void setCancelRemarks(String cancelRemarks) {
        CancelRemarks = cancelRemarks;
    }

    @Override
    public String getCancelRemarks() {
        return CancelRemarks;
    }

    public void setFromDayType(int fromDayType) {
        FromDayType = fromDayType;
    }

    @Override
    public String getEntryMode() {
        return EntryMode;
    }

    @SerializedName("EntryMode")
    @FieldName(value = "EntryMode")
    private String EntryMode;

    @Override
    public int getToDayType() {
        return ToDayType;
    }

    public void setToDayType(int toDayType) {
        ToDayType = toDayType;
    }

    @Override
    public boolean getIsEventHourly() {
        return IsEventHourly;
    }

    public void setIsEventHourly(boolean isEventHourly) {
        IsEventHourly = isEventHourly;
    }

    @Override
    public Boolean getHideNotification() {
        return HideNotification;
    }

    public void setHideNotification(Boolean hideNotification) {
        HideNotification = hideNotification;
    }

    /**
     * Changes the given calendar: moves it to the first of its month, then back to the Monday on
     * or before that day. With SUNDAY=1 and MONDAY=2, a first that falls on Thursday (5) goes back
     * 5-2=3 days, and a Monday first stays put.
     */
    public static Date getFromDate(Calendar calendar) {
        calendar.set(Calendar.DATE, 1);
        if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
        {
            // Sunday comes before Monday in Calendar numbering, so the general formula would give
            // -(1-2) = +1 and move forward a day; this branch goes back six days to the previous
            // Monday instead.
            calendar.add(Calendar.DATE,-6);
        }
        else if(calendar.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY)
        {
            calendar.add(Calendar.DATE,-(calendar.get(Calendar.DAY_OF_WEEK)-Calendar.MONDAY) );
        }
        return calendar.getTime();
    }

    /**
     * Finds the same Monday as getFromDate, then adds 6*7 = 42 days, which lands on the Monday
     * that follows six full weeks.
     */
    public static Date getToDate(Calendar calendar) {
        calendar.set(Calendar.DATE, 1);

        if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
        {
            calendar.add(Calendar.DATE,-6);
        }
        else if(calendar.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY)
        {
            calendar.add(Calendar.DATE,-(calendar.get(Calendar.DAY_OF_WEEK)-Calendar.MONDAY) );
        }
        calendar.add(Calendar.DAY_OF_MONTH, (6*7));

        return calendar.getTime();
    }

    /**
     * Steps back one month before finding the grid start, so the default range begins on the
     * Monday on or before the first of last month.
     */
    public static Date getDefaultFromDate() {
        Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar);
        calendar.add(Calendar.MONTH, -1);
        return getFromDate(calendar);
    }

    /**
     * Uses the current month, so the default from/to pair runs from last month's grid start to 42
     * days after this month's grid start.
     */
    public static Date getDefaultToDate() {
        Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar);
        return getToDate(calendar);
    }

    /**
     * Always returns null, while getApproveRemarks returns the stored ApproveRemarks.
     */
    @Override
    public String getApprovalRemarks() {
        return null;
    }

}
