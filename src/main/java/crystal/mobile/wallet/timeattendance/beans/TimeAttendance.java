/*
 * Holds one attendance record per associate and date, as received in JSON and as stored by the
 * app's database layer. Gson fills the private fields by reflection through their @SerializedName
 * keys, and the database annotations mark the local key and the fields that are not persisted.
 * Apart from four lists, every getter returns its field unchanged. Four String fields carry nested
 * JSON. Their getters parse each one on first use with JsonParser and keep the typed list in a
 * cache field, so later calls reuse the same list.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.web.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Read-only data holder. No constructor or setters are shown, so any field that deserialization
 * does not fill keeps its Java default: 0 for int, false for boolean and null for every object
 * type, including the boxed Boolean and Float fields.
 */
public class TimeAttendance implements ITimeAttendance
{
    /**
     * This type tag is a literal string equal to the class's simple name. Renaming the class does
     * not change it, so code that matches on the string keeps working after a rename.
     */
    public static final String $TYPE = "TimeAttendance";
    @IsID
    private int _id;

    @SerializedName("AttendanceId")
    private UUID AttendanceId;
    @SerializedName("PartitionColumn")
    private int PartitionColumn;
    @SerializedName("LeavePeriodId")
    private UUID LeavePeriodId;
    @SerializedName("AssociateId")
    private int AssociateId;
    @SerializedName("CompanyId")
    private int CompanyId;
    /**
     * There are ten numbered pairs, each an id plus a matching PopupId. All are primitive ints, so
     * an absent key and an explicit 0 cannot be told apart.
     */
    @SerializedName("ElementExistId1")
    private int ElementExistId1;
    @SerializedName("ElementExistId1_PopupId")
    private int ElementExistId1_PopupId;
    @SerializedName("ElementExistId2")
    private int ElementExistId2;
    @SerializedName("ElementExistId2_PopupId")
    private int ElementExistId2_PopupId;
    @SerializedName("ElementExistId3")
    private int ElementExistId3;
    @SerializedName("ElementExistId3_PopupId")
    private int ElementExistId3_PopupId;
    @SerializedName("ElementExistId4")
    private int ElementExistId4;
    @SerializedName("ElementExistId4_PopupId")
    private int ElementExistId4_PopupId;
    @SerializedName("ElementExistId5")
    private int ElementExistId5;
    @SerializedName("ElementExistId5_PopupId")
    private int ElementExistId5_PopupId;
    @SerializedName("ElementExistId6")
    private int ElementExistId6;
    @SerializedName("ElementExistId6_PopupId")
    private int ElementExistId6_PopupId;
    @SerializedName("ElementExistId7")
    private int ElementExistId7;
    @SerializedName("ElementExistId7_PopupId")
    private int ElementExistId7_PopupId;
    @SerializedName("ElementExistId8")
    private int ElementExistId8;
    @SerializedName("ElementExistId8_PopupId")
    private int ElementExistId8_PopupId;
    @SerializedName("ElementExistId9")
    private int ElementExistId9;
    @SerializedName("ElementExistId9_PopupId")
    private int ElementExistId9_PopupId;
    @SerializedName("ElementExistId10")
    private int ElementExistId10;
    @SerializedName("ElementExistId10_PopupId")
    private int ElementExistId10_PopupId;
    /**
     * These UUID references are nullable. A record without the matching setting or rule simply
     * leaves null here.
     */
    @SerializedName("AttendanceSettingId")
    private UUID AttendanceSettingId;
    @SerializedName("WorkdayBusinessSettingId")
    private UUID WorkdayBusinessSettingId;
    @SerializedName("HolidayBusinessSettingId")
    private UUID HolidayBusinessSettingId;
    @SerializedName("WeekoffBusinessSettingId")
    private UUID WeekoffBusinessSettingId;
    @SerializedName("HolidayMasterId")
    private UUID HolidayMasterId;
    @SerializedName("ShiftRuleId")
    private UUID ShiftRuleId;
    @SerializedName("WeekOffRuleId")
    private UUID WeekOffRuleId;
    /**
     * The Date fields are parsed by whatever Gson configuration deserializes the record, including
     * its date format. A missing key leaves the field null, and the getters return the same
     * mutable Date instance, not a copy.
     */
    @SerializedName("AttendanceDate")
    private Date AttendanceDate;
    @SerializedName("AttendanceMonth")
    private Date AttendanceMonth;
    /**
     * AttendanceStartDate is an int, unlike the Date fields around it. Treat it as a number, not a
     * timestamp.
     */
    @SerializedName("AttendanceStartDate")
    private int AttendanceStartDate;
    @SerializedName("WeekStartDate")
    private Date WeekStartDate;
    @SerializedName("MonthStartDate")
    private Date MonthStartDate;
    @SerializedName("QuaterStartDate")
    private Date QuaterStartDate;
    @SerializedName("HalfYearStartDate")
    private Date HalfYearStartDate;
    @SerializedName("LeavePeriodStartDate")
    private Date LeavePeriodStartDate;
    @SerializedName("QuaterEndDate")
    private Date QuaterEndDate;
    @SerializedName("HalfYearEndDate")
    private Date HalfYearEndDate;
    @SerializedName("LeavePeriodEndDate")
    private Date LeavePeriodEndDate;
    @SerializedName("WeekId")
    private int WeekId;
    @SerializedName("WeekDayId")
    private int WeekDayId;
    @SerializedName("SessionId")
    private int SessionId;
    @SerializedName("MonthEndDate")
    private Date MonthEndDate;
    @SerializedName("FirstInPunch")
    private Date FirstInPunch;
    @SerializedName("LastOutPunch")
    private Date LastOutPunch;
    @SerializedName("LastPunch")
    private Date LastPunch;
    @SerializedName("HolidayName")
    private String HolidayName;
    @SerializedName("ShiftId")
    private UUID ShiftId;
    @SerializedName("ShiftPunchIn")
    private Date ShiftPunchIn;
    @SerializedName("ShiftPunchOut")
    private Date ShiftPunchOut;
    @SerializedName("ShiftStart")
    private Date ShiftStart;
    @SerializedName("ShiftFHEnd")
    private Date ShiftFHEnd;
    @SerializedName("ShiftSHStart")
    private Date ShiftSHStart;
    @SerializedName("ShiftEnd")
    private Date ShiftEnd;
    @SerializedName("ShiftWorkHourMins")
    private int ShiftWorkHourMins;
    @SerializedName("RequiredPunchIn")
    private Date RequiredPunchIn;
    @SerializedName("RequiredPunchOut")
    private Date RequiredPunchOut;
    @SerializedName("ShiftBreakCutOffMins")
    private int ShiftBreakCutOffMins;
    @SerializedName("FlexiType")
    private int FlexiType;
    @SerializedName("FlexiShiftOffset")
    private int FlexiShiftOffset;
    @SerializedName("InGraceTimeMins")
    private int InGraceTimeMins;
    @SerializedName("OutGraceTimeMins")
    private int OutGraceTimeMins;
    /**
     * These Boolean flags are boxed, so they can be null when the key is absent. A caller that
     * writes if (getLateFromGraceTime()) unboxes the value and throws NullPointerException on
     * null, so compare with Boolean.TRUE instead.
     */
    @SerializedName("LateFromGraceTime")
    private Boolean LateFromGraceTime;
    @SerializedName("EarlyGoingFromGraceTime")
    private Boolean EarlyGoingFromGraceTime;
    @SerializedName("BreakCutOffMins")
    private int BreakCutOffMins;
    @SerializedName("ShiftBreakAsBreak")
    private Boolean ShiftBreakAsBreak;
    @SerializedName("ShortfallCutOffMins")
    private int ShortfallCutOffMins;
    @SerializedName("EarlyGoingAsShortfall")
    private Boolean EarlyGoingAsShortfall;
    @SerializedName("LateAsShortfall")
    private Boolean LateAsShortfall;
    @SerializedName("ExcessBreakAsShortfall")
    private Boolean ExcessBreakAsShortfall;
    @SerializedName("LateMins")
    private int LateMins;
    @SerializedName("LateStart")
    private Date LateStart;
    @SerializedName("LateEnd")
    private Date LateEnd;
    @SerializedName("EarlyComingMins")
    private int EarlyComingMins;
    @SerializedName("EarlyComingStart")
    private Date EarlyComingStart;
    @SerializedName("EarlyComingEnd")
    private Date EarlyComingEnd;
    @SerializedName("EarlyGoingMins")
    private int EarlyGoingMins;
    @SerializedName("EarlyGoingStart")
    private Date EarlyGoingStart;
    @SerializedName("EarlyGoingEnd")
    private Date EarlyGoingEnd;
    @SerializedName("ExcessStayMins")
    private int ExcessStayMins;
    @SerializedName("ExcessStayStart")
    private Date ExcessStayStart;
    @SerializedName("ExcessStayEnd")
    private Date ExcessStayEnd;
    @SerializedName("TotalBreakMins")
    private int TotalBreakMins;
    @SerializedName("ShiftBreakMins")
    private int ShiftBreakMins;
    @SerializedName("ExcessBreakMins")
    private int ExcessBreakMins;
    @SerializedName("ShortfallMins")
    private int ShortfallMins;
    @SerializedName("EffectiveHoursMins")
    private int EffectiveHoursMins;
    @SerializedName("UnauthorizedMins")
    private int UnauthorizedMins;
    @SerializedName("OverTimeMins")
    private int OverTimeMins;
    /**
     * BreakDatas, InOutDatas and OverTimes keep the nested data as raw JSON text. Only the lazy
     * getters at the end of the class turn them into typed lists, and nothing here writes the
     * parsed lists back into these strings.
     */
    @SerializedName("BreakDatas")
    private String BreakDatas;
    @SerializedName("InOutDatas")
    private String InOutDatas;
    @SerializedName("OverTimes")
    private String OverTimes;
    /**
     * These flags are primitive booleans, so a missing key reads as false. That is different from
     * the boxed Boolean fields, which read as null.
     */
    @SerializedName("IsWeekOff")
    private boolean IsWeekOff;
    @SerializedName("IsHoliday")
    private boolean IsHoliday;
    @SerializedName("IsUnswipe")
    private boolean IsUnswipe;
    @SerializedName("IsPresentFH")
    private boolean IsPresentFH;
    @SerializedName("IsPresentSH")
    private boolean IsPresentSH;
    @SerializedName("IsAbsentFH")
    private boolean IsAbsentFH;
    @SerializedName("IsAbsentSH")
    private boolean IsAbsentSH;
    @SerializedName("IsLeaveFH")
    private boolean IsLeaveFH;
    @SerializedName("IsLeaveSH")
    private boolean IsLeaveSH;
    @SerializedName("HasPermission")
    private boolean HasPermission;
    /**
     * UnauthorizedDays is a boxed Float, so it may be null. Unboxing it with arithmetic or a float
     * assignment throws when the key was absent.
     */
    @SerializedName("UnauthorizedDays")
    private Float UnauthorizedDays;
    @SerializedName("SinglePunch")
    private boolean SinglePunch;
    @SerializedName("NoOutPunch")
    private boolean NoOutPunch;
    @SerializedName("NeedRegularize")
    private boolean NeedRegularize;
    @SerializedName("ValidationCompleted")
    private boolean ValidationCompleted;
    @SerializedName("ValidationDatas")
    private String ValidationDatas;
    @SerializedName("XmlData")
    private String XmlData;
    @SerializedName("CreatedDate")
    private Date CreatedDate;
    @SerializedName("ModifiedDate")
    private Date ModifiedDate;
    @SerializedName("InvalidateData")
    private boolean InvalidateData;
    /**
     * Gson reads a byte[] from a JSON array of numbers. Each element must fit the signed byte
     * range of -128 to 127.
     */
    @SerializedName("InvalidateDataFlag")
    private byte[] InvalidateDataFlag;
    @SerializedName("InvalidateDate")
    private Date InvalidateDate;
    /**
     * These overtime flags are boxed like the grace-time flags, so the same null-before-unboxing
     * rule applies.
     */
    @SerializedName("EarlyComingConsiderAsOT")
    private Boolean EarlyComingConsiderAsOT;
    @SerializedName("ExcessStayConsiderAsOT")
    private Boolean ExcessStayConsiderAsOT;
    @SerializedName("WorkingHoursInLeaveConsiderAsOT")
    private Boolean WorkingHoursInLeaveConsiderAsOT;
    @SerializedName("LateEarlyGoingAdjustWithOT")
    private Boolean LateEarlyGoingAdjustWithOT;
    @SerializedName("MinOTMins")
    private int MinOTMins;
    @SerializedName("MaxOTMins")
    private int MaxOTMins;
    @SerializedName("CalcOTFromShiftEndMins")
    private int CalcOTFromShiftEndMins;
    @SerializedName("OT_RoundOff")
    private int OT_RoundOff;
    @SerializedName("OT_RoundOffMins")
    private int OT_RoundOffMins;
    @SerializedName("WorkingHoursConsiderAsOT")
    private Boolean WorkingHoursConsiderAsOT;
    @SerializedName("LeavePeriodRuleId")
    private UUID LeavePeriodRuleId;
    @SerializedName("ValidationGroupingId")
    private String ValidationGroupingId;
    @SerializedName("ValidationActionItemId")
    private String ValidationActionItemId;
    @SerializedName("Validating")
    private Boolean Validating;
    @SerializedName("ValidationTaskId")
    private UUID ValidationTaskId;
    @SerializedName("MergedInOutData")
    private String MergedInOutData;

    // Parsed lazily from the JSON string fields above
    @NonDatabaseField
    private List<ApiInOutData> _InOutData;
    /**
     * A null cache means the matching string has not been parsed yet, or the last parse returned
     * null. These fields are not transient, so Gson would still write them, under their own names,
     * if this object were serialized.
     */
    @NonDatabaseField
    private List<ApiBreakData> _BreakData;
    @NonDatabaseField
    private List<ApiOverTimes> _OverTimes;
    @NonDatabaseField
    private List<ApiMergedInOutData> _MergedInOutData;

    /**
     * The getters that follow return fields directly with no conversion. Each reflects exactly
     * what deserialization stored.
     */
    public int get_id() { return _id; }
    public UUID getAttendanceId() { return AttendanceId; }

    public int getPartitionColumn() { return PartitionColumn; }

    public UUID getLeavePeriodId() { return LeavePeriodId; }

    public int getAssociateId() { return AssociateId; }

    public int getCompanyId() { return CompanyId; }

    public int getElementExistId1() { return ElementExistId1; }

    public int getElementExistId1_PopupId() { return ElementExistId1_PopupId; }

    public int getElementExistId2() { return ElementExistId2; }

    public int getElementExistId2_PopupId() { return ElementExistId2_PopupId; }

    public int getElementExistId3() { return ElementExistId3; }

    public int getElementExistId3_PopupId() { return ElementExistId3_PopupId; }

    public int getElementExistId4() { return ElementExistId4; }

    public int getElementExistId4_PopupId() { return ElementExistId4_PopupId; }

    public int getElementExistId5() { return ElementExistId5; }

    public int getElementExistId5_PopupId() { return ElementExistId5_PopupId; }

    public int getElementExistId6() { return ElementExistId6; }

    public int getElementExistId6_PopupId() { return ElementExistId6_PopupId; }

    public int getElementExistId7() { return ElementExistId7; }

    public int getElementExistId7_PopupId() { return ElementExistId7_PopupId; }

    public int getElementExistId8() { return ElementExistId8; }

    public int getElementExistId8_PopupId() { return ElementExistId8_PopupId; }

    public int getElementExistId9() { return ElementExistId9; }

    public int getElementExistId9_PopupId() { return ElementExistId9_PopupId; }

    public int getElementExistId10() { return ElementExistId10; }

    public int getElementExistId10_PopupId() { return ElementExistId10_PopupId; }

    public UUID getAttendanceSettingId() { return AttendanceSettingId; }

    public UUID getWorkdayBusinessSettingId() { return WorkdayBusinessSettingId; }

    public UUID getHolidayBusinessSettingId() { return HolidayBusinessSettingId; }

    public UUID getWeekoffBusinessSettingId() { return WeekoffBusinessSettingId; }

    public UUID getHolidayMasterId() { return HolidayMasterId; }

    public UUID getShiftRuleId() { return ShiftRuleId; }

    public UUID getWeekOffRuleId() { return WeekOffRuleId; }

    public Date getAttendanceDate() { return AttendanceDate; }

    public Date getAttendanceMonth() { return AttendanceMonth; }

    public int getAttendanceStartDate() { return AttendanceStartDate; }

    public Date getWeekStartDate() { return WeekStartDate; }

    public Date getMonthStartDate() { return MonthStartDate; }

    public Date getQuaterStartDate() { return QuaterStartDate; }

    public Date getHalfYearStartDate() { return HalfYearStartDate; }

    public Date getLeavePeriodStartDate() { return LeavePeriodStartDate; }

    public int getWeekId() { return WeekId; }

    public int getWeekDayId() { return WeekDayId; }

    public int getSessionId() { return SessionId; }

    public String getHolidayName() { return HolidayName; }

    public UUID getShiftId() { return ShiftId; }

    public Date getShiftPunchIn() { return ShiftPunchIn; }

    public Date getShiftPunchOut() { return ShiftPunchOut; }

    public Date getShiftStart() { return ShiftStart; }

    public Date getShiftFHEnd() { return ShiftFHEnd; }

    public Date getShiftSHStart() { return ShiftSHStart; }

    public Date getShiftEnd() { return ShiftEnd; }

    public int getShiftWorkHourMins() { return ShiftWorkHourMins; }

    public Date getRequiredPunchIn() { return RequiredPunchIn; }

    public Date getRequiredPunchOut() { return RequiredPunchOut; }

    public int getShiftBreakCutOffMins() { return ShiftBreakCutOffMins; }

    public int getFlexiType() { return FlexiType; }

    public int getInGraceTimeMins() { return InGraceTimeMins; }

    public int getOutGraceTimeMins() { return OutGraceTimeMins; }

    /**
     * This getter returns the boxed value, which may be null. See the field note for how to test
     * it safely.
     */
    public Boolean getLateFromGraceTime() { return LateFromGraceTime; }

    public Boolean getEarlyGoingFromGraceTime() { return EarlyGoingFromGraceTime; }

    public int getBreakCutOffMins() { return BreakCutOffMins; }

    public Boolean getShiftBreakAsBreak() { return ShiftBreakAsBreak; }

    public int getShortfallCutOffMins() { return ShortfallCutOffMins; }

    public Boolean getEarlyGoingAsShortfall() { return EarlyGoingAsShortfall; }

    public Boolean getLateAsShortfall() { return LateAsShortfall; }

    public Boolean getExcessBreakAsShortfall() { return ExcessBreakAsShortfall; }

    public int getLateMins() { return LateMins; }

    public Date getLateStart() { return LateStart; }

    public Date getLateEnd() { return LateEnd; }

    public int getEarlyComingMins() { return EarlyComingMins; }

    public Date getEarlyComingStart() { return EarlyComingStart; }

    public Date getEarlyComingEnd() { return EarlyComingEnd; }

    public int getEarlyGoingMins() { return EarlyGoingMins; }

    public Date getEarlyGoingStart() { return EarlyGoingStart; }

    public Date getEarlyGoingEnd() { return EarlyGoingEnd; }

    public int getExcessStayMins() { return ExcessStayMins; }

    public Date getExcessStayStart() { return ExcessStayStart; }

    public Date getExcessStayEnd() { return ExcessStayEnd; }

    public int getTotalBreakMins() { return TotalBreakMins; }

    public int getShiftBreakMins() { return ShiftBreakMins; }

    public int getExcessBreakMins() { return ExcessBreakMins; }

    public int getShortfallMins() { return ShortfallMins; }

    public int getEffectiveHoursMins() { return EffectiveHoursMins; }

    public int getUnauthorizedMins() { return UnauthorizedMins; }

    public int getOverTimeMins() { return OverTimeMins; }

    public boolean isWeekOff() { return IsWeekOff; }

    public boolean isHoliday() { return IsHoliday; }

    public boolean isUnswipe() { return IsUnswipe; }

    public Date getFirstInPunch() { return FirstInPunch; }

    public Date getLastOutPunch() { return LastOutPunch; }

    public Date getLastPunch() { return LastPunch; }

    /**
     * getIsPresentFH and getIsPresentSH return the primitive, so they are false rather than null
     * when the key was missing.
     */
    public boolean getIsPresentFH() { return IsPresentFH; }

    public boolean getIsPresentSH() { return IsPresentSH; }

    public boolean isLeaveFH() { return IsLeaveFH; }

    public boolean isLeaveSH() { return IsLeaveSH; }

    public boolean isHasPermission() { return HasPermission; }

    public boolean isSinglePunch() { return SinglePunch; }

    public boolean isNoOutPunch() { return NoOutPunch; }

    public boolean isNeedRegularize() { return NeedRegularize; }

    public boolean isValidationCompleted() { return ValidationCompleted; }

    public String getXmlData() { return XmlData; }

    public Date getInvalidateDate() { return InvalidateDate; }

    public boolean isInvalidateData() { return InvalidateData; }

    public Date getCreatedDate() { return CreatedDate; }

    public Boolean getEarlyComingConsiderAsOT() { return EarlyComingConsiderAsOT; }

    public Boolean getExcessStayConsiderAsOT() { return ExcessStayConsiderAsOT; }

    public Boolean getWorkingHoursInLeaveConsiderAsOT() { return WorkingHoursInLeaveConsiderAsOT; }

    public Boolean getLateEarlyGoingAdjustWithOT() { return LateEarlyGoingAdjustWithOT; }

    public int getMinOTMins() { return MinOTMins; }

    public int getMaxOTMins() { return MaxOTMins; }

    public int getCalcOTFromShiftEndMins() { return CalcOTFromShiftEndMins; }

    public int getOT_RoundOff() { return OT_RoundOff; }

    public int getOT_RoundOffMins() { return OT_RoundOffMins; }

    public Boolean getWorkingHoursConsiderAsOT() { return WorkingHoursConsiderAsOT; }

    public UUID getLeavePeriodRuleId() { return LeavePeriodRuleId; }

    public String getValidationGroupingId() { return ValidationGroupingId; }

    public String getValidationActionItemId() { return ValidationActionItemId; }

    public int getFlexiShiftOffset() { return FlexiShiftOffset; }

    public Boolean getValidating() { return Validating; }

    public UUID getValidationTaskId() { return ValidationTaskId; }

    public Date getMonthEndDate() { return MonthEndDate; }

    public Date getQuaterEndDate() { return QuaterEndDate; }

    public Date getHalfYearEndDate() { return HalfYearEndDate; }

    public Date getLeavePeriodEndDate() { return LeavePeriodEndDate; }

    /**
     * This getter autoboxes the primitive IsAbsentFH into a Boolean. Unlike the other Boolean
     * getters it never returns null, and absence reads as false.
     */
    public Boolean getIsAbsentFH() { return IsAbsentFH; }

    public Boolean getIsAbsentSH() { return IsAbsentSH; }

    /**
     * Parses the InOutDatas JSON into a list on first call and caches the result in _InOutData.
     * Every later call returns that same list object, so changes a caller makes to it are seen by
     * every later caller.
     */
    public List<ApiInOutData> getInOutData() {
        // The null test is the only cache check. A non-null list, even an empty one, is never
        // parsed again.
        if (_InOutData == null) {
            try {
                JsonParser parser = new JsonParser();
                // The cast is unchecked. The erased cast to List runs inside the try, so a
                // non-List result throws ClassCastException and takes the fallback path. The
                // element type is never checked, though, so a list of other objects passes here
                // and fails later when an element is read as ApiInOutData.
                _InOutData = (List<ApiInOutData>) parser.getObject(InOutDatas);
            } catch (Exception ex) {
                // Any exception caches an empty list, so a malformed string and an empty array
                // look the same to callers. The parse is not retried later, and the error is not
                // reported.
                _InOutData = new ArrayList<ApiInOutData>();
            }
        }
        // If the parser returned null without throwing, this returns null. The cache stays null,
        // so the next call parses again.
        return _InOutData;
    }

    /**
     * Uses the same lazy parse-and-cache pattern as getInOutData, here over BreakDatas into
     * _BreakData.
     */
    public List<ApiBreakData> getBreakData() {
        if (_BreakData == null) {
            try {
                JsonParser parser = new JsonParser();
                // The same unchecked cast applies. Only a non-List result is caught here, while
                // wrong element types surface later when an element is read.
                _BreakData = (List<ApiBreakData>) parser.getObject(BreakDatas);
            } catch (Exception ex) {
                // A failed parse caches an empty list permanently for this instance.
                _BreakData = new ArrayList<ApiBreakData>();
            }
        }
        return _BreakData;
    }

    /**
     * This getter's name differs from its fields. It reads the OverTimes JSON string and caches
     * the result in _OverTimes, with the same first-call parsing as the getters above.
     */
    public List<ApiOverTimes> getOverTimeData() {
        if (_OverTimes == null) {
            try {
                JsonParser parser = new JsonParser();
                // A null parse result leaves the cache empty. This call then returns null, and the
                // next call tries again.
                _OverTimes = (List<ApiOverTimes>) parser.getObject(OverTimes);
            } catch (Exception ex) {
                _OverTimes = new ArrayList<ApiOverTimes>();
            }
        }
        return _OverTimes;
    }

    /**
     * Parses MergedInOutData into _MergedInOutData on first use. It follows the same rules as the
     * other three lazy getters: a shared cached list, an empty list after any exception, and null
     * passed through when the parser returns null.
     */
    public List<ApiMergedInOutData> getMergedInOutData() {
        if (_MergedInOutData == null) {
            try {
                JsonParser parser = new JsonParser();
                // The unchecked cast means ApiMergedInOutData elements are assumed, not verified.
                _MergedInOutData = (List<ApiMergedInOutData>) parser.getObject(MergedInOutData);
            } catch (Exception ex) {
                _MergedInOutData = new ArrayList<ApiMergedInOutData>();
            }
        }
        // The returned list is the cached instance itself. Callers that need an independent list
        // must copy it.
        return _MergedInOutData;
    }

}
