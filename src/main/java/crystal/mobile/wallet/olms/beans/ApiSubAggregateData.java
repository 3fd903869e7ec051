/*
 * Holds one subordinate's attendance aggregate for one day, mapped from JSON by the SerializedName
 * names and stored in a local table through the FieldName columns, with the class annotations
 * tying it to its sync helper and web service. Besides getters it derives deviation and leave
 * flags, an hours:minutes effective-time string and a Monday-aligned six-week date window. On
 * save, onBeforeSave compares the incoming record with the stored row for the same employee and
 * day and records its decision in the non-persisted flags showLateNotification and
 * isNewPunchEntry. onChanged reads those flags and, when either is set, starts a background punch
 * lookup whose callback posts the notification.
 */
package crystal.mobile.wallet.olms.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.IDatabaseHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.FieldVersion;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.web.SynchronizationThread;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.olms.services.PunchTimeLogRunnable;
import crystal.mobile.wallet.olms.services.SubTimeLogListener;
import crystal.mobile.wallet.olms.sync.SubordinateAggregateDataSyncHelper;
import crystal.mobile.wallet.olms.web.OLMSApiAggregateDataWebService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

/**
 * A class to hold the aggregate data of a subordinate
 */
@Sync(syncHelper = SubordinateAggregateDataSyncHelper.class,
        syncEvery = 1 * 60 * 1000,
        syncID = ApiSubAggregateData.$TYPE,
        methodName = "SyncSubAggregateData",
        webService = OLMSApiAggregateDataWebService.class,
        isSecure = true)
@Module(moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D",
        defaultSync = false)
@Table(
        name = "SubAggregateData",
        autoIncrementID = true,
        dataSet = WalletDatabase.class,
        version = 1
)

public class ApiSubAggregateData implements IAggregateData, IChangeListener<ApiSubAggregateData> {
    /**
     * Used as the syncID in the Sync annotation above, so it must stay equal to the value that
     * annotation expects.
     */
    public static final String $TYPE = "ApiSubAggregateData";
    /**
     * Tag passed to CrystalLog and Log for every error this class writes.
     */
    public static final String TAG = ApiSubAggregateData.class.getSimpleName();

    /**
     * Server-side key for the record, marked IsSubID; the local row key is the separate
     * auto-increment _id below.
     */
    @SerializedName("Id")
    @IsSubID
    @FieldName("Id")
    private UUID Id;

    /**
     * A primitive int, so a record whose JSON lacks EmployeeId keeps 0 here. getEmployeeId boxes
     * it, which means that getter never returns null.
     */
    @SerializedName("EmployeeId")
    @FieldName("EmployeeId")
    private int EmployeeId;

    /**
     * Calendar day this aggregate covers. beforeToday compares it with today, and onBeforeSave
     * compares its date part with today and binds its raw millisecond value when looking up the
     * stored row, so it must be non-null before either runs.
     */
    @SerializedName("Date")
    @FieldName("Date")
    private Date Date;

    @SerializedName("ShiftId")
    @FieldName("ShiftId")
    private Integer ShiftId;

    @SerializedName("ShiftShortName")
    @FieldName("ShiftShortName")
    private String ShiftShortName;

    @SerializedName("ShiftName")
    @FieldName("ShiftName")
    private String ShiftName;

    @SerializedName("ShiftStart")
    @FieldName("ShiftStart")
    private Date ShiftStart;

    @SerializedName("ShiftFHEnd")
    @FieldName("ShiftFHEnd")
    private Date ShiftFHEnd;

    @SerializedName("ShiftSHStart")
    @FieldName("ShiftSHStart")
    private Date ShiftSHStart;

    @SerializedName("ShiftEnd")
    @FieldName("ShiftEnd")
    private Date ShiftEnd;

    @SerializedName("ShiftPunchOut")
    @FieldName("ShiftPunchOut")
    private Date ShiftPunchOut;

    @SerializedName("ShiftPunchIn")
    @FieldName("ShiftPunchIn")
    private Date ShiftPunchIn;

    @SerializedName("FlexiType")
    @FieldName("FlexiType")
    private String FlexiType;

    @SerializedName("EarlyExcessStay")
    @FieldName("EarlyExcessStay")
    private Date EarlyExcessStay;

    @SerializedName("EarlyGoing")
    @FieldName("EarlyGoing")
    private Date EarlyGoing;

    @SerializedName("EarlyGoingStart")
    @FieldName("EarlyGoingStart")
    private Date EarlyGoingStart;

    @SerializedName("EarlyGoingEnd")
    @FieldName("EarlyGoingEnd")
    private Date EarlyGoingEnd;

    @SerializedName("ExcessStay")
    @FieldName("ExcessStay")
    private Date ExcessStay;

    @SerializedName("FirstInPunch")
    @FieldName("FirstInPunch")
    private Date FirstInPunch;

    @SerializedName("GraceTimeEnd")
    @FieldName("GraceTimeEnd")
    private Date GraceTimeEnd;

    @SerializedName("GraceTimeStart")
    @FieldName("GraceTimeStart")
    private Date GraceTimeStart;

    @SerializedName("RequiredPunchOut")
    @FieldName("RequiredPunchOut")
    private Date RequiredPunchOut;

    @SerializedName("RequiredPunchIn")
    @FieldName("RequiredPunchIn")
    private Date RequiredPunchIn;

    /**
     * Central to notifications: a late notice needs it non-null, the new-punch check compares it
     * with the stored LastPunchNotified, and it is passed to PunchTimeLogRunnable and formatted
     * into every notification message.
     */
    @SerializedName("LastOutPunch")
    @FieldName("LastOutPunch")
    private Date LastOutPunch;
    @SerializedName("LastPunch")
    @FieldName("LastPunch")
    private Date LastPunch;

    /**
     * A non-null Late counts as a deviation in hasDeviation and, together with LastOutPunch, makes
     * a record eligible for a late notice; the geo late message formats it with the 24-hour
     * hours:minutes pattern.
     */
    @SerializedName("Late")
    @FieldName("Late")
    private Date Late;

    @SerializedName("LateStart")
    @FieldName("LateStart")
    private Date LateStart;

    @SerializedName("LateEnd")
    @FieldName("LateEnd")
    private Date LateEnd;

    @SerializedName("LateFromGraceTime")
    @FieldName("LateFromGraceTime")
    private boolean LateFromGraceTime;

    /**
     * IsWeekOff and IsHoliday both override everything else in hasDeviation, and either one also
     * stops getEffectiveHours from producing a value.
     */
    @SerializedName("IsWeekOff")
    @FieldName("IsWeekOff")
    private boolean IsWeekOff;

    @SerializedName("IsUnSwipe")
    @FieldName("IsUnSwipe")
    private boolean IsUnSwipe;

    @SerializedName("IsHoliday")
    @FieldName("IsHoliday")
    private boolean IsHoliday;

    @SerializedName("HolidayDescription")
    @FieldName("HolidayDescription")
    private String HolidayDescription;

    /**
     * HasLeaveFH and HasLeaveSH feed hasLeave (either one set) and hasLeaveWholeDay (both set); a
     * whole-day leave also blocks the effective-hours string.
     */
    @SerializedName("HasLeaveFH")
    @FieldName("HasLeaveFH")
    private boolean HasLeaveFH;

    @SerializedName("HasLeaveSH")
    @FieldName("HasLeaveSH")
    private boolean HasLeaveSH;

    @SerializedName("HasPendingLeaveFH")
    @FieldName("HasPendingLeaveFH")
    private boolean HasPendingLeaveFH;

    @SerializedName("HasPendingLeaveSH")
    @FieldName("HasPendingLeaveSH")
    private boolean HasPendingLeaveSH;

    @SerializedName("HasOnDuty")
    @FieldName("HasOnDuty")
    private boolean HasOnDuty;

    @SerializedName("HasPendingOnDuty")
    @FieldName("HasPendingOnDuty")
    private boolean HasPendingOnDuty;

    @SerializedName("HasPermission")
    @FieldName("HasPermission")
    private boolean HasPermission;

    @SerializedName("HasPendingPermission")
    @FieldName("HasPendingPermission")
    private boolean HasPendingPermission;

    /**
     * Whole minutes; getEffectiveHours splits it into hours and minutes and treats 0 as no value
     * at all.
     */
    @SerializedName("EffectiveMins")
    @FieldName("EffectiveMins")
    private int EffectiveMins;

    @SerializedName("EarlyFromGraceTime")
    @FieldName("EarlyFromGraceTime")
    private boolean EarlyFromGraceTime;

    @SerializedName("DualShift")
    @FieldName("DualShift")
    private boolean DualShift;

    @SerializedName("DualRecord")
    @FieldName("DualRecord")
    private boolean DualRecord;

    /**
     * NoInOutPunch, ShortFall and SinglePunch, together with DualRecord above and the Late and
     * EarlyGoing dates, are the six signals hasDeviation checks.
     */
    @SerializedName("NoInOutPunch")
    @FieldName("NoInOutPunch")
    private boolean NoInOutPunch;

    @SerializedName("ShortFall")
    @FieldName("ShortFall")
    private boolean ShortFall;

    @SerializedName("SinglePunch")
    @FieldName("SinglePunch")
    private boolean SinglePunch;

    @SerializedName("ValidationCompleted")
    @FieldName("ValidationCompleted")
    private boolean ValidationCompleted;

    @SerializedName("ShortFallActive")
    @FieldName("ShortFallActive")
    private boolean ShortFallActive;

    @SerializedName("ShortFallCutOff")
    @FieldName("ShortFallCutOff")
    private Date ShortFallCutOff;

    @SerializedName("MinEffectiveHours")
    @FieldName("MinEffectiveHours")
    private Date MinEffectiveHours;

    @SerializedName("FS_ShiftStart")
    @FieldName("FS_ShiftStart")
    private Date FS_ShiftStart;

    @SerializedName("FS_ShiftEnd")
    @FieldName("FS_ShiftEnd")
    private Date FS_ShiftEnd;

    @SerializedName("FS_ShiftPunchOut")
    @FieldName("FS_ShiftPunchOut")
    private Date FS_ShiftPunchOut;

    /**
     * FS_ShiftPunchIn and FS_ShiftPunchOut, with SS_ShiftPunchIn and SS_ShiftPunchOut below, must
     * all be null for getEffectiveHours to return anything.
     */
    @SerializedName("FS_ShiftPunchIn")
    @FieldName("FS_ShiftPunchIn")
    private Date FS_ShiftPunchIn;

    @SerializedName("FS_RequiredPunchOut")
    @FieldName("FS_RequiredPunchOut")
    private Date FS_RequiredPunchOut;

    @SerializedName("FS_RequiredPunchIn")
    @FieldName("FS_RequiredPunchIn")
    private Date FS_RequiredPunchIn;

    @SerializedName("FS_EarlyGoing")
    @FieldName("FS_EarlyGoing")
    private Date FS_EarlyGoing;

    @SerializedName("FS_EarlyGoingStart")
    @FieldName("FS_EarlyGoingStart")
    private Date FS_EarlyGoingStart;

    @SerializedName("FS_EarlyGoingEnd")
    @FieldName("FS_EarlyGoingEnd")
    private Date FS_EarlyGoingEnd;

    @SerializedName("FS_EarlyExcessStay")
    @FieldName("FS_EarlyExcessStay")
    private Date FS_EarlyExcessStay;

    @SerializedName("FS_ExcessStay")
    @FieldName("FS_ExcessStay")
    private Date FS_ExcessStay;

    @SerializedName("FS_Late")
    @FieldName("FS_Late")
    private Date FS_Late;

    @SerializedName("FS_LateStart")
    @FieldName("FS_LateStart")
    private Date FS_LateStart;

    @SerializedName("FS_LateEnd")
    @FieldName("FS_LateEnd")
    private Date FS_LateEnd;

    @SerializedName("FS_FirstInPunch")
    @FieldName("FS_FirstInPunch")
    private Date FS_FirstInPunch;

    @SerializedName("FS_LastOutPunch")
    @FieldName("FS_LastOutPunch")
    private Date FS_LastOutPunch;

    @SerializedName("FS_SinglePunch")
    @FieldName("FS_SinglePunch")
    private boolean FS_SinglePunch;

    @SerializedName("FS_NoInOutPunch")
    @FieldName("FS_NoInOutPunch")
    private boolean FS_NoInOutPunch;

    @SerializedName("FS_DualRecord")
    @FieldName("FS_DualRecord")
    private boolean FS_DualRecord;

    @SerializedName("FS_ShortFall")
    @FieldName("FS_ShortFall")
    private boolean FS_ShortFall;

    @SerializedName("FS_EffectiveMins")
    @FieldName("FS_EffectiveMins")
    private int FS_EffectiveMins;

    @SerializedName("SS_ShiftStart")
    @FieldName("SS_ShiftStart")
    private Date SS_ShiftStart;

    @SerializedName("SS_ShiftEnd")
    @FieldName("SS_ShiftEnd")
    private Date SS_ShiftEnd;

    @SerializedName("SS_ShiftPunchIn")
    @FieldName("SS_ShiftPunchIn")
    private Date SS_ShiftPunchIn;

    @SerializedName("SS_ShiftPunchOut")
    @FieldName("SS_ShiftPunchOut")
    private Date SS_ShiftPunchOut;

    @SerializedName("SS_RequiredPunchIn")
    @FieldName("SS_RequiredPunchIn")
    private Date SS_RequiredPunchIn;

    @SerializedName("SS_RequiredPunchOut")
    @FieldName("SS_RequiredPunchOut")
    private Date SS_RequiredPunchOut;

    @SerializedName("SS_EarlyGoing")
    @FieldName("SS_EarlyGoing")
    private Date SS_EarlyGoing;

    @SerializedName("SS_EarlyGoingStart")
    @FieldName("SS_EarlyGoingStart")
    private Date SS_EarlyGoingStart;

    @SerializedName("SS_EarlyGoingEnd")
    @FieldName("SS_EarlyGoingEnd")
    private Date SS_EarlyGoingEnd;

    @SerializedName("SS_EarlyExcessStay")
    @FieldName("SS_EarlyExcessStay")
    private Date SS_EarlyExcessStay;

    @SerializedName("SS_ExcessStay")
    @FieldName("SS_ExcessStay")
    private Date SS_ExcessStay;

    @SerializedName("SS_Late")
    @FieldName("SS_Late")
    private Date SS_Late;

    @SerializedName("SS_LateStart")
    @FieldName("SS_LateStart")
    private Date SS_LateStart;

    @SerializedName("SS_LateEnd")
    @FieldName("SS_LateEnd")
    private Date SS_LateEnd;

    @SerializedName("SS_FirstInPunch")
    @FieldName("SS_FirstInPunch")
    private Date SS_FirstInPunch;

    @SerializedName("SS_LastOutPunch")
    @FieldName("SS_LastOutPunch")
    private Date SS_LastOutPunch;

    @SerializedName("SS_SinglePunch")
    @FieldName("SS_SinglePunch")
    private boolean SS_SinglePunch;

    @SerializedName("SS_NoInOutPunch")
    @FieldName("SS_NoInOutPunch")
    private boolean SS_NoInOutPunch;

    @SerializedName("SS_DualRecord")
    @FieldName("SS_DualRecord")
    private boolean SS_DualRecord;

    @SerializedName("SS_ShortFall")
    @FieldName("SS_ShortFall")
    private boolean SS_ShortFall;

    @SerializedName("SS_EffectiveMins")
    @FieldName("SS_EffectiveMins")
    private int SS_EffectiveMins;

    @SerializedName("EmployeeName")
    @FieldName("EmployeeName")
    @FieldVersion(version = 6)
    private String EmployeeName;

    @SerializedName("EmployeeCode")
    @FieldName("EmployeeCode")
    @FieldVersion(version = 6)
    private String EmployeeCode;

    /**
     * Boxed so a missing value stays null; getSummaryEnum maps null to ABSENT instead of passing
     * it to the lookup.
     */
    @SerializedName("Summary")
    @FieldName("Summary")
    @FieldVersion(version = 6)
    private Integer Summary;

    /**
     * Boxed integer flag read by CanRegularize(): only the value 1 counts as true, and null or any
     * other number gives false.
     */
    @FieldName("CanRegularize")
    @SerializedName("CanRegularize")
    @FieldVersion(version = 14)
    private Integer CanRegularize;

    @SerializedName("HasDateODFH")
    @FieldName("HasDateODFH")
    @FieldVersion(version = 5)
    private boolean HasDateODFH;

    @SerializedName("HasDateODSH")
    @FieldName("HasDateODSH")
    @FieldVersion(version = 5)
    private boolean HasDateODSH;

    @SerializedName("HasPendingDateODFH")
    @FieldName("HasPendingDateODFH")
    @FieldVersion(version = 5)
    private boolean HasPendingDateODFH;

    @SerializedName("HasPendingDateODSH")
    @FieldName("HasPendingDateODSH")
    @FieldVersion(version = 5)
    private boolean HasPendingDateODSH;

    @SerializedName("VirtualFirstInPunch")
    @FieldName("VirtualFirstInPunch")
    @FieldVersion(version = 5)
    private Date VirtualFirstInPunch;

    @SerializedName("VirtualLastOutPunch")
    @FieldName("VirtualLastOutPunch")
    @FieldVersion(version = 5)
    private Date VirtualLastOutPunch;

    @SerializedName("FS_VirtualFirstInPunch")
    @FieldName("FS_VirtualFirstInPunch")
    @FieldVersion(version = 5)
    private Date FS_VirtualFirstInPunch;

    @SerializedName("FS_VirtualLastOutPunch")
    @FieldName("FS_VirtualLastOutPunch")
    @FieldVersion(version = 5)
    private Date FS_VirtualLastOutPunch;

    @SerializedName("SS_VirtualFirstInPunch")
    @FieldName("SS_VirtualFirstInPunch")
    @FieldVersion(version = 5)
    private Date SS_VirtualFirstInPunch;

    @SerializedName("SS_VirtualLastOutPunch")
    @FieldName("SS_VirtualLastOutPunch")
    @FieldVersion(version = 5)
    private Date SS_VirtualLastOutPunch;

    @SerializedName("D_RequestId")
    @FieldName("D_RequestId")
    @FieldVersion(version = 5)
    private Integer D_RequestId;

    @SerializedName("D_DayStatusCode")
    @FieldName("D_DayStatusCode")
    @FieldVersion(version = 5)
    private String D_DayStatusCode;

    @SerializedName("D_DayStatusName")
    @FieldName("D_DayStatusName")
    @FieldVersion(version = 5)
    private String D_DayStatusName;

    @SerializedName("D_Type")
    @FieldName("D_Type")
    @FieldVersion(version = 5)
    private String D_Type;

    @SerializedName("D_LeaveStatus")
    @FieldName("D_LeaveStatus")
    @FieldVersion(version = 5)
    private String D_LeaveStatus;

    @SerializedName("D_RequestStaus")
    @FieldName("D_RequestStaus")
    @FieldVersion(version = 5)
    private String D_RequestStaus;

    @SerializedName("D_By")
    @FieldName("D_By")
    @FieldVersion(version = 5)
    private String D_By;

    /**
     * Local row key; the Table annotation sets autoIncrementID, so this is assigned on insert and
     * is independent of the server Id.
     */
    @IsID
    private int _id;
    /**
     * Cache for beforeToday: null means not yet computed. Nothing in this class resets it, so once
     * set the answer is kept for the life of the instance even if Date changes or the day rolls
     * over.
     */
    private Boolean isBeforeToday = null;

    /**
     * Get the value of _id
     *
     * @return the value of _id
     */
    public int get_id() {
        return _id;
    }

    /**
     * Set the value of _id
     *
     * @param _id new value of _id
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Set to the save time when a late notice is raised, and carried over from the stored row on
     * later saves. A non-null value on the stored row blocks further late notices for that day.
     */
    @FieldName("LateNotified")
    @FieldVersion(version = 9)
    private Date LateNotified;

    /**
     * Not persisted; returned by getdReqStatus.
     */
    @NonDatabaseField
    private RequestStatusEnum dReqStatus;

    /**
     * Persisted copy of the LastOutPunch seen on the last save. onBeforeSave compares the stored
     * row's value with the incoming LastOutPunch to decide whether a punch is new, then overwrites
     * it.
     */
    @FieldName("LastPunchNotified")
    @FieldVersion(version = 9)
    private Date LastPunchNotified;

    /**
     * Not persisted; returned by getLeaveDayType.
     */
    @NonDatabaseField
    private LeaveDayTypeEnum leaveDayType;

    public Date getLateNotified() {
        return LateNotified;
    }

    public void setLateNotified(Date lateNotified) {
        LateNotified = lateNotified;
    }

    /**
     * Returns the LastPunchNotified field despite the differing getter name; onBeforeSave calls it
     * on the stored row to detect a new punch.
     */
    public Date getLastOutPunchNotified() {
        return LastPunchNotified;
    }

    @Override
    public boolean hasDeviation() {
        // Holiday and week-off days never count as deviations. Otherwise any one signal is enough:
        // for example a working day with Late set and every boolean false still returns true.
        return !IsHoliday && !IsWeekOff && (isNoInOutPunch() || isSinglePunch() || getEarlyGoing() != null || getLate() != null || isDualRecord() || isShortFall());
    }

    @Override
    public boolean hasLeaveWholeDay() {
        // Needs leave on both halves; a single half gives false here but true from hasLeave.
        return isHasLeaveFH() && isHasLeaveSH();
    }

    @Override
    public boolean hasLeave() {
        // True when either half of the day has leave.
        return isHasLeaveFH() || isHasLeaveSH();
    }

    @Override
    public String getEffectiveHours() {
        // Stays null unless every condition below holds and the minute count is non-zero.
        String effectiveHours = null;
        // only past days without first/second shift punches get effective hours
        if (!isHoliday() && !isUnSwipe() && !isWeekOff() && !hasLeaveWholeDay() && beforeToday() && (FS_ShiftPunchIn == null && FS_ShiftPunchOut == null && SS_ShiftPunchIn == null && SS_ShiftPunchOut == null)) {
            int minutes = getEffectiveMins();
            if (minutes != 0) {
                // Integer division drops the partial hour, and the remainder goes back into
                // minutes. For 485 minutes: hours is 8, minutes is 5, giving "08:05".
                long hours = minutes / 60;
                minutes = minutes % 60;
                // Two-digit zero padding on both parts; hours above 99 would simply print more
                // digits.
                effectiveHours = String.format("%02d:%02d", hours, minutes);
            }
        }
        return effectiveHours;
    }

    @Override
    public boolean beforeToday() {
        // Computed once on the first call and cached in isBeforeToday.
        if (isBeforeToday == null) {
            Date today = DateTimeHelper.getTodayDate();
            // True only when the value from DateTimeHelper.getTodayDate is strictly after Date; a
            // Date equal to that value gives false. A null Date makes Date.after throw a
            // NullPointerException.
            isBeforeToday = (today.after(this.Date));
        }
        return isBeforeToday;
    }

    /**
     * Starts from the current time passed through DateTimeHelper.getDatePart, then hands the
     * calendar to getFromDate.
     */
    public static Date getDefaultFromDate() {
        Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar);
        return getFromDate(calendar);
    }

    /**
     * Moves the given calendar in place to the 1st of its month and then back to the Monday of
     * that week. The caller's Calendar is changed, not copied.
     */
    public static Date getFromDate(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar counts Sunday as 1 and Monday as 2, so Sunday is the one day the subtraction
        // below would get wrong; it needs six days back instead.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, -6);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            // Steps back (day of week minus Monday) days. If the 1st is a Thursday (5), it moves
            // back 3 days to the Monday before.
            calendar.add(Calendar.DATE, -(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY));
        }
        return calendar.getTime();
    }

    /**
     * Applies the same Monday alignment as getFromDate and then adds 42 days, so the window always
     * spans exactly six weeks. Both methods must change together to keep that span. Like
     * getFromDate, it mutates the calendar passed in.
     */
    public static Date getToDate(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, -6);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DATE, -(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY));
        }
        // Six whole weeks: a month whose 1st is a Thursday aligns to the Monday three days earlier
        // and ends on the Monday 42 days after that.
        calendar.add(Calendar.DATE, 6 * 7);

        return calendar.getTime();
    }

    /**
     * Builds its own calendar from the current time, so it does not disturb the one used by
     * getDefaultFromDate.
     */
    public static Date getDefaultToDate() {
        Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar);
        return getToDate(calendar);
    }

    @Override
    public UUID getId() {
        return Id;
    }

    /**
     * Autoboxed from the primitive field, so the result is never null.
     */
    @Override
    public Integer getEmployeeId() {
        return EmployeeId;
    }

    @Override
    public Date getDate() {
        return Date;
    }

    @Override
    public Integer getShiftId() {
        return ShiftId;
    }

    @Override
    public String getShiftShortName() {
        return ShiftShortName;
    }

    @Override
    public String getShiftName() {
        return ShiftName;
    }

    @Override
    public Date getShiftStart() {
        return ShiftStart;
    }

    @Override
    public Date getShiftFHEnd() {
        return ShiftFHEnd;
    }

    @Override
    public Date getShiftSHStart() {
        return ShiftSHStart;
    }

    @Override
    public Date getShiftEnd() {
        return ShiftEnd;
    }

    @Override
    public Date getShiftPunchOut() {
        return ShiftPunchOut;
    }

    @Override
    public Date getShiftPunchIn() {
        return ShiftPunchIn;
    }

    @Override
    public String getFlexiType() {
        return FlexiType;
    }

    @Override
    public Date getEarlyExcessStay() {
        return EarlyExcessStay;
    }

    @Override
    public Date getEarlyGoing() {
        return EarlyGoing;
    }

    @Override
    public Date getEarlyGoingStart() {
        return EarlyGoingStart;
    }

    @Override
    public Date getEarlyGoingEnd() {
        return EarlyGoingEnd;
    }

    @Override
    public Date getExcessStay() {
        return ExcessStay;
    }

    @Override
    public Date getFirstInPunch() {
        return FirstInPunch;
    }

    @Override
    public Date getGraceTimeEnd() {
        return GraceTimeEnd;
    }

    @Override
    public Date getGraceTimeStart() {
        return GraceTimeStart;
    }

    @Override
    public Date getRequiredPunchOut() {
        return RequiredPunchOut;
    }

    @Override
    public Date getRequiredPunchIn() {
        return RequiredPunchIn;
    }

    @Override
    public Date getLastOutPunch() {
        return LastOutPunch;
    }

    @Override
    public Date getLastPunch() {
        return LastPunch;
    }

    @Override
    public Date getLate() {
        return Late;
    }

    @Override
    public Date getLateStart() {
        return LateStart;
    }

    @Override
    public Date getLateEnd() {
        return LateEnd;
    }

    @Override
    public boolean isLateFromGraceTime() {
        return LateFromGraceTime;
    }

    @Override
    public boolean isWeekOff() {
        return IsWeekOff;
    }

    @Override
    public boolean isUnSwipe() {
        return IsUnSwipe;
    }

    @Override
    public boolean isHoliday() {
        return IsHoliday;
    }

    @Override
    public String getHolidayDescription() {
        return HolidayDescription;
    }

    @Override
    public boolean isHasLeaveFH() {
        return HasLeaveFH;
    }

    @Override
    public boolean isHasLeaveSH() {
        return HasLeaveSH;
    }

    @Override
    public boolean isHasPendingLeaveFH() {
        return HasPendingLeaveFH;
    }

    @Override
    public boolean isHasPendingLeaveSH() {
        return HasPendingLeaveSH;
    }

    @Override
    public boolean isHasOnDuty() {
        return HasOnDuty;
    }

    @Override
    public boolean isHasPendingOnDuty() {
        return HasPendingOnDuty;
    }

    @Override
    public boolean isHasPermission() {
        return HasPermission;
    }

    @Override
    public boolean isHasPendingPermission() {
        return HasPendingPermission;
    }

    @Override
    public int getEffectiveMins() {
        return EffectiveMins;
    }

    @Override
    public boolean isEarlyFromGraceTime() {
        return EarlyFromGraceTime;
    }

    @Override
    public boolean isDualShift() {
        return DualShift;
    }

    @Override
    public boolean isDualRecord() {
        return DualRecord;
    }

    @Override
    public boolean isNoInOutPunch() {
        return NoInOutPunch;
    }

    @Override
    public boolean isShortFall() {
        return ShortFall;
    }

    @Override
    public boolean isSinglePunch() {
        return SinglePunch;
    }

    @Override
    public boolean isValidationCompleted() {
        return ValidationCompleted;
    }

    @Override
    public boolean isShortFallActive() {
        return ShortFallActive;
    }

    @Override
    public Date getShortFallCutOff() {
        return ShortFallCutOff;
    }

    @Override
    public Date getMinEffectiveHours() {
        return MinEffectiveHours;
    }

    @Override
    public Date getFS_ShiftStart() {
        return FS_ShiftStart;
    }

    @Override
    public Date getFS_ShiftEnd() {
        return FS_ShiftEnd;
    }

    @Override
    public Date getFS_ShiftPunchOut() {
        return FS_ShiftPunchOut;
    }

    @Override
    public Date getFS_ShiftPunchIn() {
        return FS_ShiftPunchIn;
    }

    @Override
    public Date getFS_RequiredPunchOut() {
        return FS_RequiredPunchOut;
    }

    @Override
    public Date getFS_RequiredPunchIn() {
        return FS_RequiredPunchIn;
    }

    @Override
    public Date getFS_EarlyGoing() {
        return FS_EarlyGoing;
    }

    @Override
    public Date getFS_EarlyGoingStart() {
        return FS_EarlyGoingStart;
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
    public Date getFS_EarlyGoingEnd() {
        return FS_EarlyGoingEnd;
    }

    @Override
    public Date getFS_EarlyExcessStay() {
        return FS_EarlyExcessStay;
    }

    @Override
    public Date getFS_ExcessStay() {
        return FS_ExcessStay;
    }

    @Override
    public Date getFS_Late() {
        return FS_Late;
    }

    @Override
    public Date getFS_LateStart() {
        return FS_LateStart;
    }

    @Override
    public Date getFS_LateEnd() {
        return FS_LateEnd;
    }

    @Override
    public Date getFS_FirstInPunch() {
        return FS_FirstInPunch;
    }

    @Override
    public Date getFS_LastOutPunch() {
        return FS_LastOutPunch;
    }

    @Override
    public boolean isFS_SinglePunch() {
        return FS_SinglePunch;
    }

    @Override
    public boolean isFS_NoInOutPunch() {
        return FS_NoInOutPunch;
    }

    @Override
    public boolean isFS_DualRecord() {
        return FS_DualRecord;
    }

    @Override
    public boolean isFS_ShortFall() {
        return FS_ShortFall;
    }

    @Override
    public int getFS_EffectiveMins() {
        return FS_EffectiveMins;
    }

    @Override
    public Date getSS_ShiftStart() {
        return SS_ShiftStart;
    }

    @Override
    public Date getSS_ShiftEnd() {
        return SS_ShiftEnd;
    }

    @Override
    public Date getSS_ShiftPunchIn() {
        return SS_ShiftPunchIn;
    }

    @Override
    public Date getSS_ShiftPunchOut() {
        return SS_ShiftPunchOut;
    }

    @Override
    public Date getSS_RequiredPunchIn() {
        return SS_RequiredPunchIn;
    }

    @Override
    public Date getSS_RequiredPunchOut() {
        return SS_RequiredPunchOut;
    }

    @Override
    public Date getSS_EarlyGoing() {
        return SS_EarlyGoing;
    }

    @Override
    public Date getSS_EarlyGoingStart() {
        return SS_EarlyGoingStart;
    }

    @Override
    public Date getSS_EarlyGoingEnd() {
        return SS_EarlyGoingEnd;
    }

    @Override
    public Date getSS_EarlyExcessStay() {
        return SS_EarlyExcessStay;
    }

    @Override
    public Date getSS_ExcessStay() {
        return SS_ExcessStay;
    }

    @Override
    public Date getSS_Late() {
        return SS_Late;
    }

    @Override
    public Date getSS_LateStart() {
        return SS_LateStart;
    }

    @Override
    public Date getSS_LateEnd() {
        return SS_LateEnd;
    }

    @Override
    public Date getSS_FirstInPunch() {
        return SS_FirstInPunch;
    }

    @Override
    public Date getSS_LastOutPunch() {
        return SS_LastOutPunch;
    }

    @Override
    public boolean isSS_SinglePunch() {
        return SS_SinglePunch;
    }

    @Override
    public boolean isSS_NoInOutPunch() {
        return SS_NoInOutPunch;
    }

    @Override
    public boolean isSS_DualRecord() {
        return SS_DualRecord;
    }

    @Override
    public boolean isSS_ShortFall() {
        return SS_ShortFall;
    }

    @Override
    public int getSS_EffectiveMins() {
        return SS_EffectiveMins;
    }

    @Override
    public boolean getHasDateODFH() {
        return HasDateODFH;
    }

    @Override
    public boolean getHasDateODSH() {
        return HasDateODSH;
    }

    @Override
    public boolean getHasPendingDateODFH() {
        return HasPendingDateODFH;
    }

    @Override
    public boolean getHasPendingDateODSH() {
        return HasPendingDateODSH;
    }

    @Override
    public Date getVirtualFirstInPunch() {
        return VirtualFirstInPunch;
    }

    @Override
    public Date getVirtualLastOutPunch() {
        return VirtualLastOutPunch;
    }

    @Override
    public Date getFS_VirtualFirstInPunch() {
        return FS_VirtualFirstInPunch;
    }

    @Override
    public Date getFS_VirtualLastOutPunch() {
        return FS_VirtualLastOutPunch;
    }

    @Override
    public Date getSS_VirtualFirstInPunch() {
        return SS_VirtualFirstInPunch;
    }

    @Override
    public Date getSS_VirtualLastOutPunch() {
        return SS_VirtualLastOutPunch;
    }

    @Override
    public Integer getD_RequestId() {
        return D_RequestId;
    }

    @Override
    public String getD_DayStatusCode() {
        return D_DayStatusCode;
    }

    @Override
    public String getD_DayStatusName() {
        return D_DayStatusName;
    }

    @Override
    public String getD_Type() {
        return D_Type;
    }

    @Override
    public String getD_LeaveStatus() {
        return D_LeaveStatus;
    }

    @Override
    public String getD_RequestStaus() {
        return D_RequestStaus;
    }

    @Override
    public String getD_By() {
        return D_By;
    }

    /**
     * EmployeeId, the D_ fields, LastPunchNotified and LateNotified are the only data fields with
     * setters in this class.
     */
    public void setEmployeeId(int employeeId) {
        EmployeeId = employeeId;
    }

    public void setD_RequestId(Integer d_RequestId) {
        D_RequestId = d_RequestId;
    }

    public void setD_DayStatusCode(String d_DayStatusCode) {
        D_DayStatusCode = d_DayStatusCode;
    }

    public void setD_DayStatusName(String d_DayStatusName) {
        D_DayStatusName = d_DayStatusName;
    }

    public void setD_Type(String d_Type) {
        this.D_Type = d_Type;
    }

    public void setD_LeaveStatus(String d_LeaveStatus) {
        D_LeaveStatus = d_LeaveStatus;
    }

    public void setD_RequestStaus(String d_RequestStaus) {
        D_RequestStaus = d_RequestStaus;
    }


    public void setD_By(String d_By) {
        this.D_By = d_By;
    }

    public void setLastPunchNotified(Date lastPunchNotified) {
        this.LastPunchNotified = lastPunchNotified;
    }

    /**
     * Not persisted. onBeforeSave sets it when today's record carries a last-out punch not yet
     * recorded in the stored row, and onChanged and the punch callback read it.
     */
    @NonDatabaseField
    boolean isNewPunchEntry = false;

    /**
     * Not persisted. onBeforeSave sets it when a late notice is due, and it takes precedence over
     * isNewPunchEntry when the callback chooses a message.
     */
    @NonDatabaseField
    boolean showLateNotification = false;

    public boolean isShowLateNotification() {
        return showLateNotification;
    }

    public void setShowLateNotification(boolean showLateNotification) {
        this.showLateNotification = showLateNotification;
    }

    public RequestStatusEnum getdReqStatus() {
        return dReqStatus;
    }

    public LeaveDayTypeEnum getLeaveDayType() {
        return leaveDayType;
    }

    @Override
    public Integer getSummary() {
        return Summary;
    }

    @Override
    public SummaryEnum getSummaryEnum() {
        // ABSENT is the fallback when Summary is null; otherwise SummaryEnum.getSummaryEnumType
        // decides.
        SummaryEnum summaryEnum = SummaryEnum.ABSENT;
        if (getSummary() != null) {
            summaryEnum = SummaryEnum.getSummaryEnumType(getSummary());
        }
        return summaryEnum;
    }

    @Override
    public boolean CanRegularize() {
        // Null is checked first because comparing a null Integer with 1 would unbox it and throw.
        if (CanRegularize == null) return false;
        return CanRegularize == 1;
    }

    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiSubAggregateData> helper, SQLiteDatabase db) {
        // Until the first manual sync is done the method returns at once: neither flag is reset
        // and neither notified field is stamped, so the first bulk load raises no notices.
        if (!ManualSync.firstSyncDone(context)) {
            return;
        }
        try {
            // Both flags are reset first so an instance saved more than once cannot carry a
            // decision from an earlier save into this one.
            isNewPunchEntry = false;
            showLateNotification = false;
            boolean isMgrNotifyEnabled = SettingsFragment.isMgrNotificationEnabled(context);
            boolean isSubMachineNotificationPunchEnabled = SettingsFragment.isSubordinateMachinePunchesNotificationEnabled(context);
            boolean isSubLateNotificationEnabled = SettingsFragment.isSubordinateLatePunchesNotificationEnabled(context);
            if (isMgrNotifyEnabled) {
                Date today = DateTimeHelper.getTodayDate();
                Date aggDate = DateTimeHelper.getDatePart(getDate());
                // Only a record for today's date can raise a notice; past or future days fall
                // through with both flags false.
                if (today.getTime() == aggDate.getTime()) {
                    ApiSubAggregateData myAgg = null;
                    try {
                        // Looks up the stored row for the same employee, binding Date by its
                        // millisecond value. A failed lookup is only logged and then handled the
                        // same way as a missing row.
                        myAgg = helper.getItem(db, "EmployeeId = ? and Date = ?", new String[]{getEmployeeId() + "", Long.toString(getDate().getTime())}, null);
                    } catch (Exception e) {
                        CrystalLog.e(TAG, "Error : Couldn't fetch db data");
                    }
                    if (isMgrNotifyEnabled) {
                        // No stored row means this is the first save of today's record: any
                        // last-out punch counts as new, and a late notice also needs Late to be
                        // set.
                        if (myAgg == null) {
                            if (isSubLateNotificationEnabled && getLate() != null && getLastOutPunch() != null) {
                                showLateNotification = true;
                            }
                            if (getLastOutPunch() != null) {
                                isNewPunchEntry = true;
                            }
                        } else {
                            // Carries the stored row's value over before this record replaces it.
                            setLateNotified(myAgg.getLateNotified());
                            if (isSubLateNotificationEnabled) {
                                // Late is announced at most once per stored row. Once a late
                                // notice sets LateNotified, later saves of the same day never set
                                // this flag again.
                                if (myAgg.getLateNotified() == null && getLate() != null && getLastOutPunch() != null) {
                                    showLateNotification = true;
                                }
                            }
                            if (getLastOutPunch() != null) {
                                // The punch is new when the stored row never recorded one or
                                // recorded a different time. If the stored value and the incoming
                                // LastOutPunch are both the same instant, no notice is raised.
                                if (myAgg.getLastOutPunchNotified() == null || myAgg.getLastOutPunchNotified().getTime() != getLastOutPunch().getTime()) {
                                    isNewPunchEntry = true;
                                }
                            }
                        }
                    }
                }
            }
            // The settings checks run after the detection logic, so they win. A manager setting
            // that is off clears the new-punch flag whatever was detected.
            if (!isMgrNotifyEnabled) {
                isNewPunchEntry = false;
            }
            if (!isSubLateNotificationEnabled) {
                showLateNotification = false;
            }
        } catch (Exception e) {
            CrystalLog.e(TAG,"SubAgg onBeforeSaved: ", e);
        }
        // LastPunchNotified is stamped on every save after the first sync. LateNotified records
        // the save time only when a late notice is to be shown.
        setLastPunchNotified(getLastOutPunch());
        if (showLateNotification) setLateNotified(new Date());
    }

    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiSubAggregateData> helper, SQLiteDatabase db) {
        // Does nothing unless onBeforeSave set one of the two flags on this instance.
        if (showLateNotification || isNewPunchEntry) {
            boolean isSubGeoPunchNotifyEnabled = SettingsFragment.isSubordinateGeoPunchMainEnabled(context);
            Set<String> subGeoPunchEmpIds = SettingsFragment.getSubordinatesGeoNotifyEmployeeIds(context);
            // An empty employee-id set leaves the main geo setting unchanged. A non-empty set
            // switches geo notices off for anyone not listed: with the set {"101", "205"},
            // employee 300 gets no geo notice, though machine-punch notices may still be shown.
            if (subGeoPunchEmpIds.size() != 0) {
                if (!subGeoPunchEmpIds.contains(Integer.toString(getEmployeeId() != null ? getEmployeeId() : 0))) {
                    isSubGeoPunchNotifyEnabled = false;
                }
            }
            getDataAndShowNotificaton(isSubGeoPunchNotifyEnabled, context);
        }
    }

    /**
     * Both notice kinds are gated here: if machine-punch and geo notices are both off, no lookup
     * is started. Otherwise the punch lookup runs on the shared synchronization executor, and the
     * callback decides which notice, if any, to show.
     */
    private void getDataAndShowNotificaton(boolean isSubGeoPunchNotifyEnabled, Context context) {
        boolean isMachinePunchNotificationEnabled = SettingsFragment.isSubordinateMachinePunchesNotificationEnabled(context);
        if (!isMachinePunchNotificationEnabled && !isSubGeoPunchNotifyEnabled) return;
        try {
            // Alias for the record, because inside the anonymous listener this refers to the
            // listener itself.
            ApiSubAggregateData subAggregateData = this;
            PunchTimeLogRunnable runnable = new PunchTimeLogRunnable(context, getEmployeeId(), getLastOutPunch(), new SubTimeLogListener() {
                @Override
                public void onSuccess(ITimeLog punchEntry) {
                    // A null punch entry ends the callback without a notice. The flags are read at
                    // callback time, so they reflect this instance's state when the lookup
                    // finishes.
                    if (punchEntry != null) {
                        String message = "";
                        // The late branch wins over the new-punch branch. Within it, geo punches
                        // get a "Late by" suffix built from Late, while machine punches get only
                        // the punch time and date.
                        if (showLateNotification) {
                            if (punchEntry.getIsGeo()) {
                                String name = getSubordinateNameFromDb(context, getEmployeeId());
                                // getSubordinateNameFromDb falls back to the employee id, so an
                                // empty name, and with it no notice, occurs only when the context
                                // or id is null.
                                if (!StringUtil.isNullOrEmpty(name)) {
                                    message = name + " punched at " + DateTimeHelper.HH_MM_12_HOURS.format(subAggregateData.getLastOutPunch()).toUpperCase() + " " +
                                            DateTimeHelper.MMM_DD_YYYY.format(subAggregateData.getLastOutPunch()) +
                                            ". Late by " + DateTimeHelper.HH_MM_24_HOURS.format(subAggregateData.getLate());
                                    // The geo notice is still gated by the per-employee geo
                                    // decision made in onChanged.
                                    if (isSubGeoPunchNotifyEnabled) showGeoPunch(context, message, punchEntry.getLatitude(), punchEntry.getLongitude());
                                }
                            } else {
                                String name = getSubordinateNameFromDb(context, getEmployeeId());
                                if (!StringUtil.isNullOrEmpty(name)) {
                                    message = name + " punched at " + DateTimeHelper.HH_MM_12_HOURS.format(subAggregateData.getLastOutPunch()).toUpperCase() + " " +
                                            DateTimeHelper.MMM_DD_YYYY.format(subAggregateData.getLastOutPunch());
                                    if (isMachinePunchNotificationEnabled) showPunch(context, message);
                                }
                            }
                        } else if (isNewPunchEntry) {
                            String name = getSubordinateNameFromDb(context, getEmployeeId());
                            if (!StringUtil.isNullOrEmpty(name)) {
                                message = name + " punched at " + DateTimeHelper.HH_MM_12_HOURS.format(subAggregateData.getLastOutPunch()).toUpperCase() + " " +
                                        DateTimeHelper.MMM_DD_YYYY.format(subAggregateData.getLastOutPunch());
                                if (punchEntry.getIsGeo()) {
                                    if (isSubGeoPunchNotifyEnabled) showGeoPunch(context, message, punchEntry.getLatitude(), punchEntry.getLongitude());
                                } else {
                                    if (isMachinePunchNotificationEnabled) showPunch(context, message);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    // Lookup failures are only logged at debug level, and no notice is shown.
                    CrystalLog.d("Sub Geo Punch Error: ", message);
                }
            });
            // Submission is asynchronous, so this method returns before any notification is shown.
            // An exception while building or submitting is logged to both Log and CrystalLog.
            SynchronizationThread.connect().submit(runnable);
        } catch (Exception e) {
            Log.e(TAG, "SubAgg onChanged: ", e);
            CrystalLog.e(TAG, "SubAgg onChanged: ", e);
        }
    }

    private void showGeoPunch(Context context, String message, double latitude, double longitude) {
        // Posts a geo notice carrying the punch coordinates; the title, category text and subtitle
        // come from string resources, and the action string differs from the machine-punch one.
        NotificationHelper.showGeoNotification(context,
                getEmployeeId(),
                context.getString(R.string.punch),
                "crystal.mobile.wallet.action.GEO_PUNCH",
                context.getString(R.string.filed_punch_entry),
                message,
                context.getString(R.string.subordinate_punch_entry), latitude, longitude);
    }

    private void showPunch(Context context, String message) {
        // Same as showGeoPunch but without coordinates and with the team-punch action string.
        NotificationHelper.showNotification(context,
                getEmployeeId(),
                context.getString(R.string.punch),
                "crystal.mobile.wallet.action.TEAM_PUNCH",
                context.getString(R.string.punch_entry),
                message,
                context.getString(R.string.subordinate_punch_entry));
    }

    /**
     * Returns the subordinate's associate name from the local ApiMySubordinate table. It falls
     * back to the employee id as text when the row is missing, the name is empty or the lookup
     * throws, and returns an empty string only for a null context or id.
     */
    private String getSubordinateNameFromDb(Context context, Integer employeeId) {
        SQLiteDatabase db = null;
        try {
            if (context == null || employeeId == null) return "";
            TableHelper helper = WalletDatabase.getHelper(context).getTableHelper(ApiMySubordinate.class);
            // The database is opened here and closed in the finally block on every path, including
            // the early returns.
            db = helper.getReadableDatabase();
            ApiMySubordinate mySubl = (ApiMySubordinate) helper.getItem(db, "EmployeeId = ?", new String[]{Integer.toString(employeeId)}, null);
            if (mySubl != null) {
                if (!StringUtil.isNullOrEmpty(mySubl.getAssociateName())) {
                    return mySubl.getAssociateName();
                } else {
                    return Integer.toString(employeeId);
                }
            } else {
                return Integer.toString(employeeId);
            }
        } catch (Exception e) {
            CrystalLog.e(TAG, "ApiMySubordinate error");
        } finally {
            if (db != null) db.close();
        }
        // Reached only after the catch block has logged an exception.
        return Integer.toString(employeeId);
    }

    @Override
    public RequestStatusEnum getRequestStatus() {
        // Returns null for every record; the dReqStatus field is not consulted here.
        return null;
    }

}
