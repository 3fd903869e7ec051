/*
 * One employee's attendance for a single day, filled in by Gson from JSON and exposed through the
 * IAggregateData getters. The data covers shift times, punch times, deviation times and leave,
 * on-duty and permission flags, plus the same kind of detail in the FS_ and SS_ field groups. Most
 * getters return a field unchanged. The *End getters instead add a duration, held as a Date offset
 * from DateTimeHelper.EPOCH_IN_TIME_ZONE, to a start time. hasDeviation, hasLeave and
 * hasLeaveWholeDay combine flags, and getEffectiveHours formats EffectiveMins as HH:MM only for
 * past working days, using beforeToday, which caches its answer per instance.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.util.DateTimeHelper;

import java.util.Date;
import java.util.UUID;

/**
 * Has no declared constructor, so Gson builds instances through the implicit no-argument
 * constructor, which runs the field initializers (isBeforeToday starts as null).
 */
public class ApiAggregateData implements IAggregateData {
    /**
     * Holds the simple class name as a string constant.
     */
    public static final String $TYPE = "ApiAggregateData";

    @SerializedName("Id")
    private UUID Id;

    private int _id;

    @SerializedName("EmployeeId")
    private Integer EmployeeId;

    /**
     * Shares its name with java.util.Date; in an expression such as Date.before(...) the simple
     * name resolves to this field, while new Date(...) still refers to the class.
     */
    @SerializedName("Date")
    private Date Date;

    @SerializedName("ShiftId")
    private Integer ShiftId;

    @SerializedName("ShiftShortName")
    private String ShiftShortName;

    @SerializedName("ShiftName")
    private String ShiftName;

    @SerializedName("ShiftStart")
    private Date ShiftStart;

    @SerializedName("ShiftFHEnd")
    private Date ShiftFHEnd;

    @SerializedName("ShiftSHStart")
    private Date ShiftSHStart;

    @SerializedName("ShiftEnd")
    private Date ShiftEnd;

    @SerializedName("ShiftPunchIn")
    private Date ShiftPunchIn;

    @SerializedName("ShiftPunchOut")
    private Date ShiftPunchOut;

    @SerializedName("RequiredPunchIn")
    private Date RequiredPunchIn;

    @SerializedName("RequiredPunchOut")
    private Date RequiredPunchOut;

    /**
     * Holds a duration, not a moment: the getters for the matching end time take its distance from
     * DateTimeHelper.EPOCH_IN_TIME_ZONE as the length and add it to EarlyGoingStart.
     */
    @SerializedName("EarlyGoing")
    private Date EarlyGoing;

    @SerializedName("EarlyGoingStart")
    private Date EarlyGoingStart;

    @SerializedName("EarlyExcessStay")
    private Date EarlyExcessStay;

    @SerializedName("ExcessStay")
    private Date ExcessStay;

    /**
     * Encoded the same way as EarlyGoing; getLateEnd adds its offset from EPOCH_IN_TIME_ZONE to
     * LateStart, and any non-null value makes hasDeviation true on a working day.
     */
    @SerializedName("Late")
    private Date Late;

    @SerializedName("LateStart")
    private Date LateStart;

    @SerializedName("FirstInPunch")
    private Date FirstInPunch;

    @SerializedName("LastOutPunch")
    private Date LastOutPunch;

    @SerializedName("HasPendingLeaveFH")
    private boolean HasPendingLeaveFH;

    @SerializedName("HasPendingLeaveSH")
    private boolean HasPendingLeaveSH;

    /**
     * HasLeaveFH and HasLeaveSH together decide hasLeaveWholeDay (both set) and hasLeave (either
     * set).
     */
    @SerializedName("HasLeaveFH")
    private boolean HasLeaveFH;

    @SerializedName("HasLeaveSH")
    private boolean HasLeaveSH;

    @SerializedName("HasOnDuty")
    private boolean HasOnDuty;

    @SerializedName("HasPendingOnDuty")
    private boolean HasPendingOnDuty;

    @SerializedName("HasPermission")
    private boolean HasPermission;

    @SerializedName("HasPendingPermission")
    private boolean HasPendingPermission;

    /**
     * A week-off day makes both hasDeviation false and getEffectiveHours null, whatever the punch
     * flags say.
     */
    @SerializedName("IsWeekOff")
    private boolean IsWeekOff;

    /**
     * Like IsWeekOff, this flag overrides every deviation and effective-hours result.
     */
    @SerializedName("IsHoliday")
    private boolean IsHoliday;

    @SerializedName("HolidayDescription")
    private String HolidayDescription;

    /**
     * Only read by getEffectiveHours, where a true value makes it return null.
     */
    @SerializedName("IsUnSwipe")
    private boolean IsUnSwipe;

    @SerializedName("LastPunch")
    private Date LastPunch;

    @SerializedName("FlexiType")
    private String FlexiType;

    @SerializedName("MinEffectiveHours")
    private Date MinEffectiveHours;

    @SerializedName("GraceTimeStart")
    private Date GraceTimeStart;

    @SerializedName("GraceTimeEnd")
    private Date GraceTimeEnd;

    @SerializedName("LateFromGraceTime")
    private boolean LateFromGraceTime;

    @SerializedName("EarlyFromGraceTime")
    private boolean EarlyFromGraceTime;

    @SerializedName("LateEnd")
    private Date LateEnd;

    @SerializedName("EarlyGoingEnd")
    private Date EarlyGoingEnd;

    @SerializedName("DualShift")
    private boolean DualShift;

    /**
     * NoInOutPunch, DualRecord, ShortFall and SinglePunch are four of the six conditions
     * hasDeviation checks.
     */
    @SerializedName("NoInOutPunch")
    private boolean NoInOutPunch;

    @SerializedName("DualRecord")
    private boolean DualRecord;

    @SerializedName("ShortFall")
    private boolean ShortFall;

    @SerializedName("SinglePunch")
    private boolean SinglePunch;

    @SerializedName("ValidationCompleted")
    private boolean ValidationCompleted;

    @SerializedName("ShortFallActive")
    private boolean ShortFallActive;

    @SerializedName("ShortFallCutOff")
    private Date ShortFallCutOff;

    @SerializedName("FS_ShiftStart")
    private Date FS_ShiftStart;

    @SerializedName("FS_ShiftEnd")
    private Date FS_ShiftEnd;

    @SerializedName("FS_ShiftPunchIn")
    private Date FS_ShiftPunchIn;

    @SerializedName("FS_ShiftPunchOut")
    private Date FS_ShiftPunchOut;

    @SerializedName("FS_RequiredPunchIn")
    private Date FS_RequiredPunchIn;

    @SerializedName("FS_RequiredPunchOut")
    private Date FS_RequiredPunchOut;

    @SerializedName("FS_EarlyGoing")
    private Date FS_EarlyGoing;

    @SerializedName("FS_EarlyGoingStart")
    private Date FS_EarlyGoingStart;

    @SerializedName("FS_EarlyGoingEnd")
    private Date FS_EarlyGoingEnd;

    @SerializedName("FS_EarlyExcessStay")
    private Date FS_EarlyExcessStay;

    @SerializedName("FS_ExcessStay")
    private Date FS_ExcessStay;

    @SerializedName("FS_Late")
    private Date FS_Late;

    @SerializedName("FS_LateStart")
    private Date FS_LateStart;

    @SerializedName("FS_LateEnd")
    private Date FS_LateEnd;

    @SerializedName("FS_FirstInPunch")
    private Date FS_FirstInPunch;

    @SerializedName("FS_LastOutPunch")
    private Date FS_LastOutPunch;

    @SerializedName("FS_NoInOutPunch")
    private boolean FS_NoInOutPunch;

    @SerializedName("FS_DualRecord")
    private boolean FS_DualRecord;

    @SerializedName("FS_ShortFall")
    private boolean FS_ShortFall;

    /**
     * Being a primitive, it stays 0 when the JSON omits the key; the same holds for
     * SS_EffectiveMins and EffectiveMins.
     */
    @SerializedName("FS_EffectiveMins")
    private int FS_EffectiveMins;

    @SerializedName("FS_SinglePunch")
    private boolean FS_SinglePunch;

    @SerializedName("SS_EarlyGoing")
    private Date SS_EarlyGoing;

    @SerializedName("SS_EarlyGoingStart")
    private Date SS_EarlyGoingStart;

    @SerializedName("SS_EarlyGoingEnd")
    private Date SS_EarlyGoingEnd;

    @SerializedName("SS_EarlyExcessStay")
    private Date SS_EarlyExcessStay;

    @SerializedName("SS_ExcessStay")
    private Date SS_ExcessStay;

    @SerializedName("SS_Late")
    private Date SS_Late;

    @SerializedName("SS_LateStart")
    private Date SS_LateStart;

    @SerializedName("SS_LateEnd")
    private Date SS_LateEnd;

    @SerializedName("SS_FirstInPunch")
    private Date SS_FirstInPunch;

    @SerializedName("SS_LastOutPunch")
    private Date SS_LastOutPunch;

    @SerializedName("SS_ShiftStart")
    private Date SS_ShiftStart;

    @SerializedName("SS_ShiftEnd")
    private Date SS_ShiftEnd;

    @SerializedName("SS_ShiftPunchIn")
    private Date SS_ShiftPunchIn;

    @SerializedName("SS_ShiftPunchOut")
    private Date SS_ShiftPunchOut;

    @SerializedName("SS_RequiredPunchIn")
    private Date SS_RequiredPunchIn;

    @SerializedName("SS_RequiredPunchOut")
    private Date SS_RequiredPunchOut;

    @SerializedName("SS_EffectiveMins")
    private int SS_EffectiveMins;

    @SerializedName("SS_SinglePunch")
    private boolean SS_SinglePunch;

    @SerializedName("SS_NoInOutPunch")
    private boolean SS_NoInOutPunch;

    @SerializedName("SS_DualRecord")
    private boolean SS_DualRecord;

    @SerializedName("SS_ShortFall")
    private boolean SS_ShortFall;

    @SerializedName("HasDateODFH")
    private boolean HasDateODFH;

    @SerializedName("HasDateODSH")
    private boolean HasDateODSH;

    @SerializedName("HasPendingDateODFH")
    private boolean HasPendingDateODFH;

    @SerializedName("HasPendingDateODSH")
    private boolean HasPendingDateODSH;

    @SerializedName("VirtualFirstInPunch")
    private Date VirtualFirstInPunch;

    @SerializedName("VirtualLastOutPunch")
    private Date VirtualLastOutPunch;

    @SerializedName("FS_VirtualFirstInPunch")
    private Date FS_VirtualFirstInPunch;

    @SerializedName("FS_VirtualLastOutPunch")
    private Date FS_VirtualLastOutPunch;

    @SerializedName("SS_VirtualFirstInPunch")
    private Date SS_VirtualFirstInPunch;

    @SerializedName("SS_VirtualLastOutPunch")
    private Date SS_VirtualLastOutPunch;

    /**
     * Boxed, so it is null when the payload has no value, unlike the primitive int fields.
     */
    @SerializedName("D_RequestId")
    private Integer D_RequestId;


    @SerializedName("D_DayStatusCode")
    private String D_DayStatusCode;
    @SerializedName("D_DayStatusName")
    private String D_DayStatusName;

    @SerializedName("D_Type")
    private String D_Type;

    @SerializedName("D_LeaveStatus")
    private String D_LeaveStatus;
    /**
     * The field name and its JSON key share this spelling; keep the annotation string as it is if
     * the field is renamed.
     */
    @SerializedName("D_RequestStaus")
    private String D_RequestStaus;

    @SerializedName("D_By")
    private String D_By;

    /**
     * Boxed and may be null; getSummaryEnum hands it to SummaryEnum.getSummaryEnumType without
     * checking.
     */
    @SerializedName("Summary")
    private Integer Summary;


    @SerializedName("EmployeeCode")
    private String EmployeeCode;


    @SerializedName("EmployeeName")
    private String EmployeeName;

    @SerializedName("CanRegularize")
    private Integer CanRegularize;

    @NonDatabaseField
    private RequestStatusEnum dReqStatus;

    @NonDatabaseField
    private LeaveDayTypeEnum leaveDayType;

    /**
     * Lazy cache for beforeToday: null means not yet computed, which is why it is a Boolean rather
     * than a boolean. Once set, it keeps its first answer for the life of the object, even if the
     * day changes.
     */
    private Boolean isBeforeToday = null;

    @Override
    public UUID getId() {
        return Id;
    }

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

    /**
     * Computes the end from FS_EarlyGoingStart and FS_EarlyGoing rather than returning the
     * deserialized FS_EarlyGoingEnd field.
     */
    @Override
    public Date getFS_EarlyGoingEnd() {
        // Only FS_EarlyGoing is null-checked; when it is present, FS_EarlyGoingStart must be
        // present too, or the next line throws a NullPointerException.
        if (FS_EarlyGoing == null)
            return null;
        // Subtracting the epoch reference turns FS_EarlyGoing into a length in milliseconds. For
        // example, a value 30 minutes past EPOCH_IN_TIME_ZONE with a start of 16:30 gives 17:00.
        return new Date(FS_EarlyGoingStart.getTime() + (FS_EarlyGoing.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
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

    /**
     * Same start-plus-duration calculation as getFS_EarlyGoingEnd, applied to FS_LateStart and
     * FS_Late, and likewise ignoring the deserialized FS_LateEnd field.
     */
    @Override
    public Date getFS_LateEnd() {
        if (FS_Late == null)
            return null;
        // FS_LateStart must be non-null whenever FS_Late is set, because only FS_Late is checked
        // above.
        return new Date(FS_LateStart.getTime() + (FS_Late.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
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

    /**
     * Recomputes the end instead of returning the SS_EarlyGoingEnd field, using the same
     * epoch-offset arithmetic.
     */
    @Override
    public Date getSS_EarlyGoingEnd() {
        // A null SS_EarlyGoing yields null; a null SS_EarlyGoingStart with a non-null
        // SS_EarlyGoing throws on the next line.
        if (SS_EarlyGoing == null)
            return null;
        return new Date(SS_EarlyGoingStart.getTime() + (SS_EarlyGoing.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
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

    /**
     * Adds the length encoded in SS_Late to SS_LateStart, so a value 15 minutes past
     * EPOCH_IN_TIME_ZONE and a start of 09:00 give 09:15.
     */
    @Override
    public Date getSS_LateEnd() {
        if (SS_Late == null)
            return null;
        return new Date(SS_LateStart.getTime() + (SS_Late.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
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

    @Override
    public Integer getSummary() {
        return Summary;
    }

    @Override
    public String getEmployeeCode() {
        return EmployeeCode;
    }

    @Override
    public String getEmployeeName() {
        return EmployeeName;
    }

    // The duration is a time of day relative to the epoch, so it is added to the start time.
    @Override
    public Date getEarlyGoingEnd() {
        // A missing early-going duration means there is no end time; EarlyGoingStart is not
        // checked and must be set whenever EarlyGoing is.
        if (EarlyGoing == null)
            return null;
        return new Date(EarlyGoingStart.getTime() + (EarlyGoing.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));

    }

    @Override
    public Date getLateEnd() {
        // Returns null without a late duration; otherwise LateStart plus the late length, and
        // LateStart must then be non-null.
        if (Late == null)
            return null;
        return new Date(LateStart.getTime() + (Late.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
    }

    @Override
    public int getEffectiveMins() {
        return EffectiveMins;
    }


    /**
     * Declared after its getter, which Java allows; a missing JSON key leaves 0, which
     * getEffectiveHours treats as no value.
     */
    @SerializedName("EffectiveMins")
    private int EffectiveMins;

    /**
     * A holiday or week-off day never counts as a deviation. Otherwise any one of six conditions
     * is enough: no in/out punch, a single punch, an early-going or late duration, a dual record
     * or a shortfall. For example, a working day with only Late set returns true, and the same
     * data on a holiday returns false.
     */
    @Override
    public boolean hasDeviation() {
        // Reads IsHoliday and IsWeekOff directly, which gives the same result as isHoliday() and
        // isWeekOff().
        boolean result = !IsHoliday
                && !IsWeekOff
                && ((isNoInOutPunch())
                || (this.isSinglePunch())
                || (this.getEarlyGoing() != null)
                || (this.getLate() != null)
                || (this.isDualRecord())
                || (this.isShortFall())
        );

        return result;
    }

    @Override
    public boolean hasLeaveWholeDay() {
        // True only when both halves carry leave; getEffectiveHours uses this to skip whole-day
        // leave while still formatting hours on half-day leave.
        return isHasLeaveFH() && isHasLeaveSH();
    }

    @Override
    public boolean hasLeave() {
        // True when either half carries leave, so a half-day leave counts.
        return isHasLeaveFH() || isHasLeaveSH();
    }

    /**
     * Returns null for holidays, unswiped days, week-offs and whole-day leave, and also for dates
     * not strictly before today or with no positive minute count. Only past working days with
     * minutes get an "HH:MM" string.
     */
    @Override
    public String getEffectiveHours() {
        if (!(this.isHoliday() || this.isUnSwipe() || this.isWeekOff() || this.hasLeaveWholeDay())) {
            // Rejecting today and future dates also fills the beforeToday cache on the first call.
            if (!this.beforeToday()) return null;
            // A zero or negative minute count falls through to the final null.
            if (this.getEffectiveMins() > 0) {
                int mins = this.getEffectiveMins();
                // Integer division truncates, so 485 minutes gives hour 8 and min 5, formatted as
                // "08:05". Totals of 100 hours or more widen the hour part, for example 6000
                // minutes gives "100:00".
                long hour = mins / 60;
                long min = mins % 60;
                return String.format("%02d:%02d", hour, min);
            }
        }

        return null;
    }

    /**
     * Compares the record's Date with DateTimeHelper.getTodayDate() only on the first call and
     * caches the result in isBeforeToday. A null Date makes that first call throw a
     * NullPointerException.
     */
    @Override
    public boolean beforeToday() {
        if (isBeforeToday == null) {
            Date today = DateTimeHelper.getTodayDate();
            // Date here is the instance field, so this is the Date.before instance method; it is
            // strictly earlier, so a record whose date equals today's value gives false.
            isBeforeToday = Date.before(today);
        }
        return isBeforeToday;
    }

    @Override
    public SummaryEnum getSummaryEnum() {
        // Maps the raw Summary code to its enum through SummaryEnum's lookup; a null Summary is
        // passed through unchanged.
        return SummaryEnum.getSummaryEnumType(getSummary());
    }

    @Override
    public boolean CanRegularize() {
        return true;
    }

    @Override
    public RequestStatusEnum getRequestStatus() {
        return null;
    }

}
