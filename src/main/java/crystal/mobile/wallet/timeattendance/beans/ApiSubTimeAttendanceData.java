/*
 * Holds one day's attendance record for a subordinate, read from a web service as JSON and stored
 * as a row in a local table. The class annotations tie it to that table and to a periodic sync
 * job. Gson key names and column names match for every persisted field, so one instance moves
 * unchanged between the JSON payload, the database and the ITimeAttendance getters. Four list
 * views are kept as raw JSON text and are parsed on first access, then cached in fields that are
 * not stored. Static helpers build a Monday-aligned date window from the current date.
 */
package crystal.mobile.wallet.timeattendance.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.IDatabaseHelper;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.JsonParser;
import crystal.mobile.wallet.timeattendance.sync.SubAttendanceDataSyncHelper;
import crystal.mobile.wallet.timeattendance.web.AttendanceDataWebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The table is versioned at 30 with an auto-incremented local ID. The sync interval multiplies out
 * as 1000 × 60 × 15 = 900000 ms, which is fifteen minutes between runs of
 * SubAttendanceDataSyncHelper against the SyncSubordinateAttendance method.
 */
@Table(name = "AttendanceSubordinateData", dataSet = WalletDatabase.class, version = 30, autoIncrementID = true)
@crystal.mobile.wallet.core.sync.annotation.Module(moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e", defaultSync = false)
@Sync(syncHelper = SubAttendanceDataSyncHelper.class, syncEvery = 1000 * 60 * 15, syncID = "ApiSubTimeAttendanceData", webService = AttendanceDataWebService.class, methodName = "SyncSubordinateAttendance", isSecure = true)
public class ApiSubTimeAttendanceData implements ITimeAttendance, IChangeListener {

    public static final String $TYPE = "ApiSubAttendanceModel";

    @IsID
    private int _id;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Left empty, so a save writes the fields exactly as they were deserialized; IChangeListener
     * requires the hook, and any derived value must already be in place before saving.
     */
    @Override
    public void onBeforeSave(Context context, IDatabaseHelper databaseHelper, SQLiteDatabase database) {

    }

    /**
     * Also empty: a change to this row triggers no follow-up work from this class.
     */
    @Override
    public void onChanged(Context context, IDatabaseHelper databaseHelper, SQLiteDatabase database) {

    }

    @IsSubID
    @SerializedName("AttendanceId")
    @FieldName("AttendanceId")
    private UUID AttendanceId;

    /**
     * Primitive ints such as this one read as 0 when the JSON omits the key or the column holds
     * nothing, so 0 cannot be told apart from "not sent".
     */
    @SerializedName("AssociateId")
    @FieldName("AssociateId")
    private int AssociateId;

    @SerializedName("PartitionColumn")
    @FieldName("PartitionColumn")
    private int PartitionColumn;

    @SerializedName("CompanyId")
    @FieldName("CompanyId")
    private int CompanyId;
    /**
     * Ten numbered pairs follow, each value next to a matching _PopupId, all primitive ints with
     * the same zero default. The getters below expose each one unchanged.
     */
    @SerializedName("ElementExistId1")
    @FieldName("ElementExistId1")
    private int ElementExistId1;
    @SerializedName("ElementExistId1_PopupId")
    @FieldName("ElementExistId1_PopupId")
    private int ElementExistId1_PopupId;
    @SerializedName("ElementExistId2")
    @FieldName("ElementExistId2")
    private int ElementExistId2;
    @SerializedName("ElementExistId2_PopupId")
    @FieldName("ElementExistId2_PopupId")
    private int ElementExistId2_PopupId;
    @SerializedName("ElementExistId3")
    @FieldName("ElementExistId3")
    private int ElementExistId3;
    @SerializedName("ElementExistId3_PopupId")
    @FieldName("ElementExistId3_PopupId")
    private int ElementExistId3_PopupId;
    @SerializedName("ElementExistId4")
    @FieldName("ElementExistId4")
    private int ElementExistId4;
    @SerializedName("ElementExistId4_PopupId")
    @FieldName("ElementExistId4_PopupId")
    private int ElementExistId4_PopupId;
    @SerializedName("ElementExistId5")
    @FieldName("ElementExistId5")
    private int ElementExistId5;
    @SerializedName("ElementExistId5_PopupId")
    @FieldName("ElementExistId5_PopupId")
    private int ElementExistId5_PopupId;
    @SerializedName("ElementExistId6")
    @FieldName("ElementExistId6")
    private int ElementExistId6;
    @SerializedName("ElementExistId6_PopupId")
    @FieldName("ElementExistId6_PopupId")
    private int ElementExistId6_PopupId;
    @SerializedName("ElementExistId7")
    @FieldName("ElementExistId7")
    private int ElementExistId7;
    @SerializedName("ElementExistId7_PopupId")
    @FieldName("ElementExistId7_PopupId")
    private int ElementExistId7_PopupId;
    @SerializedName("ElementExistId8")
    @FieldName("ElementExistId8")
    private int ElementExistId8;
    @SerializedName("ElementExistId8_PopupId")
    @FieldName("ElementExistId8_PopupId")
    private int ElementExistId8_PopupId;
    @SerializedName("ElementExistId9")
    @FieldName("ElementExistId9")
    private int ElementExistId9;
    @SerializedName("ElementExistId9_PopupId")
    @FieldName("ElementExistId9_PopupId")
    private int ElementExistId9_PopupId;
    @SerializedName("ElementExistId10")
    @FieldName("ElementExistId10")
    private int ElementExistId10;
    @SerializedName("ElementExistId10_PopupId")
    @FieldName("ElementExistId10_PopupId")
    private int ElementExistId10_PopupId;

    /**
     * UUID references to settings and rule records; unlike the ints above, these stay null when
     * absent, and callers must check them before use.
     */
    @SerializedName("AttendanceSettingId")
    @FieldName("AttendanceSettingId")
    private UUID AttendanceSettingId;
    @SerializedName("WorkdayBusinessSettingId")
    @FieldName("WorkdayBusinessSettingId")
    private UUID WorkdayBusinessSettingId;
    @SerializedName("HolidayBusinessSettingId")
    @FieldName("HolidayBusinessSettingId")
    private UUID HolidayBusinessSettingId;

    @SerializedName("WeekoffBusinessSettingId")
    @FieldName("WeekoffBusinessSettingId")
    private UUID WeekoffBusinessSettingId;
    @SerializedName("HolidayMasterId")
    @FieldName("HolidayMasterId")
    private UUID HolidayMasterId;
    @SerializedName("ShiftRuleId")
    @FieldName("ShiftRuleId")
    private UUID ShiftRuleId;
    @SerializedName("WeekOffRuleId")
    @FieldName("WeekOffRuleId")
    private UUID WeekOffRuleId;

    /**
     * Date fields stay null when absent. AttendanceStartDate below is the one int in this block,
     * so it is stored and compared as a number rather than a Date.
     */
    @SerializedName("AttendanceDate")
    @FieldName("AttendanceDate")
    private Date AttendanceDate;
    @SerializedName("AttendanceMonth")
    @FieldName("AttendanceMonth")
    private Date AttendanceMonth;
    @SerializedName("AttendanceStartDate")
    @FieldName("AttendanceStartDate")
    private int AttendanceStartDate;
    @SerializedName("WeekStartDate")
    @FieldName("WeekStartDate")
    private Date WeekStartDate;
    @SerializedName("MonthStartDate")
    @FieldName("MonthStartDate")
    private Date MonthStartDate;
    @SerializedName("MonthEndDate")
    @FieldName("MonthEndDate")
    private Date MonthEndDate;
    @SerializedName("QuaterStartDate")
    @FieldName("QuaterStartDate")
    private Date QuaterStartDate;

    @SerializedName("QuaterEndDate")
    @FieldName("QuaterEndDate")
    private Date QuaterEndDate;
    @SerializedName("HalfYearStartDate")
    @FieldName("HalfYearStartDate")
    private Date HalfYearStartDate;
    @SerializedName("HalfYearEndDate")
    @FieldName("HalfYearEndDate")
    private Date HalfYearEndDate;
    @SerializedName("LeavePeriodStartDate")
    @FieldName("LeavePeriodStartDate")
    private Date LeavePeriodStartDate;
    @SerializedName("LeavePeriodEndDate")
    @FieldName("LeavePeriodEndDate")
    private Date LeavePeriodEndDate;

    @SerializedName("WeekId")
    @FieldName("WeekId")
    private int WeekId;
    @SerializedName("WeekDayId")
    @FieldName("WeekDayId")
    private int WeekDayId;
    @SerializedName("SessionId")
    @FieldName("SessionId")
    private int SessionId;
    @SerializedName("HolidayName")
    @FieldName("HolidayName")
    private String HolidayName;
    @SerializedName("ShiftId")
    @FieldName("ShiftId")
    private UUID ShiftId;

    /**
     * Shift timing for the day is kept as full Date values, and ShiftWorkHourMins and
     * ShiftBreakCutOffMins hold minute counts as plain ints.
     */
    @SerializedName("ShiftPunchIn")
    @FieldName("ShiftPunchIn")
    private Date ShiftPunchIn;
    @SerializedName("ShiftPunchOut")
    @FieldName("ShiftPunchOut")
    private Date ShiftPunchOut;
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
    @SerializedName("ShiftWorkHourMins")
    @FieldName("ShiftWorkHourMins")
    private int ShiftWorkHourMins;
    @SerializedName("RequiredPunchIn")
    @FieldName("RequiredPunchIn")
    private Date RequiredPunchIn;
    @SerializedName("RequiredPunchOut")
    @FieldName("RequiredPunchOut")
    private Date RequiredPunchOut;
    @SerializedName("ShiftBreakCutOffMins")
    @FieldName("ShiftBreakCutOffMins")
    private int ShiftBreakCutOffMins;
    @SerializedName("FlexiType")
    @FieldName("FlexiType")
    private int FlexiType;

    /**
     * Grace and cut-off settings mix int minute counts with boxed Boolean switches. The Boolean
     * ones can be null when missing, so unboxing them directly in an if would throw.
     */
    @SerializedName("InGraceTimeMins")
    @FieldName("InGraceTimeMins")
    private int InGraceTimeMins;
    @SerializedName("OutGraceTimeMins")
    @FieldName("OutGraceTimeMins")
    private int OutGraceTimeMins;
    @SerializedName("LateFromGraceTime")
    @FieldName("LateFromGraceTime")
    private Boolean LateFromGraceTime;
    @SerializedName("EarlyGoingFromGraceTime")
    @FieldName("EarlyGoingFromGraceTime")
    private Boolean EarlyGoingFromGraceTime;
    @SerializedName("BreakCutOffMins")
    @FieldName("BreakCutOffMins")
    private int BreakCutOffMins;
    @SerializedName("ShiftBreakAsBreak")
    @FieldName("ShiftBreakAsBreak")
    private Boolean ShiftBreakAsBreak;
    @SerializedName("ShortfallCutOffMins")
    @FieldName("ShortfallCutOffMins")
    private int ShortfallCutOffMins;
    @SerializedName("EarlyGoingAsShortfall")
    @FieldName("EarlyGoingAsShortfall")
    private Boolean EarlyGoingAsShortfall;
    @SerializedName("LateAsShortfall")
    @FieldName("LateAsShortfall")
    private Boolean LateAsShortfall;
    @SerializedName("ExcessBreakAsShortfall")
    @FieldName("ExcessBreakAsShortfall")
    private Boolean ExcessBreakAsShortfall;
    /**
     * Late, early-coming, early-going and excess-stay results each come as a minute count plus a
     * start and end Date, and each is kept as sent rather than recomputed here.
     */
    @SerializedName("LateMins")
    @FieldName("LateMins")
    private int LateMins;
    @SerializedName("LateStart")
    @FieldName("LateStart")
    private Date LateStart;
    @SerializedName("LateEnd")
    @FieldName("LateEnd")
    private Date LateEnd;
    @SerializedName("EarlyComingMins")
    @FieldName("EarlyComingMins")
    private int EarlyComingMins;

    @SerializedName("EarlyComingStart")
    @FieldName("EarlyComingStart")
    private Date EarlyComingStart;
    @SerializedName("EarlyComingEnd")
    @FieldName("EarlyComingEnd")
    private Date EarlyComingEnd;
    @SerializedName("EarlyGoingMins")
    @FieldName("EarlyGoingMins")
    private int EarlyGoingMins;
    @SerializedName("EarlyGoingStart")
    @FieldName("EarlyGoingStart")
    private Date EarlyGoingStart;
    @SerializedName("EarlyGoingEnd")
    @FieldName("EarlyGoingEnd")
    private Date EarlyGoingEnd;
    @SerializedName("ExcessStayMins")
    @FieldName("ExcessStayMins")
    private int ExcessStayMins;
    @SerializedName("ExcessStayStart")
    @FieldName("ExcessStayStart")
    private Date ExcessStayStart;
    @SerializedName("ExcessStayEnd")
    @FieldName("ExcessStayEnd")
    private Date ExcessStayEnd;
    /**
     * Break, shortfall, effective-hours, unauthorized and overtime totals, all in minutes as ints
     * defaulting to 0.
     */
    @SerializedName("TotalBreakMins")
    @FieldName("TotalBreakMins")
    private int TotalBreakMins;
    @SerializedName("ShiftBreakMins")
    @FieldName("ShiftBreakMins")
    private int ShiftBreakMins;
    @SerializedName("ExcessBreakMins")
    @FieldName("ExcessBreakMins")
    private int ExcessBreakMins;
    @SerializedName("ShortfallMins")
    @FieldName("ShortfallMins")
    private int ShortfallMins;
    @SerializedName("EffectiveHoursMins")
    @FieldName("EffectiveHoursMins")
    private int EffectiveHoursMins;
    @SerializedName("UnauthorizedMins")
    @FieldName("UnauthorizedMins")
    private int UnauthorizedMins;
    @SerializedName("OverTimeMins")
    @FieldName("OverTimeMins")
    private int OverTimeMins;
    /**
     * Day flags as primitive booleans, so a missing value reads as false instead of null.
     */
    @SerializedName("IsWeekOff")
    @FieldName("IsWeekOff")
    private boolean IsWeekOff;
    @SerializedName("IsHoliday")
    @FieldName("IsHoliday")
    private boolean IsHoliday;
    @SerializedName("IsUnswipe")
    @FieldName("IsUnswipe")
    private boolean IsUnswipe;
    /**
     * Punch times for the day; these Dates are null when the payload has no such punch.
     */
    @SerializedName("FirstInPunch")
    @FieldName("FirstInPunch")
    private Date FirstInPunch;
    @SerializedName("LastOutPunch")
    @FieldName("LastOutPunch")
    private Date LastOutPunch;
    @SerializedName("LastPunch")
    @FieldName("LastPunch")
    private Date LastPunch;
    @SerializedName("IsPresentFH")
    @FieldName("IsPresentFH")
    private boolean IsPresentFH;

    @SerializedName("IsPresentSH")
    @FieldName("IsPresentSH")
    private boolean IsPresentSH;
    @SerializedName("IsLeaveFH")
    @FieldName("IsLeaveFH")
    private boolean IsLeaveFH;
    @SerializedName("IsLeaveSH")
    @FieldName("IsLeaveSH")
    private boolean IsLeaveSH;
    @SerializedName("IsAbsentFH")
    @FieldName("IsAbsentFH")
    private boolean IsAbsentFH;
    @SerializedName("IsAbsentSH")
    @FieldName("IsAbsentSH")
    private boolean IsAbsentSH;
    @SerializedName("HasPermission")
    @FieldName("HasPermission")
    private boolean HasPermission;
    @SerializedName("SinglePunch")
    @FieldName("SinglePunch")
    private boolean SinglePunch;
    @SerializedName("NoOutPunch")
    @FieldName("NoOutPunch")
    private boolean NoOutPunch;
    @SerializedName("NeedRegularize")
    @FieldName("NeedRegularize")
    private boolean NeedRegularize;
    @SerializedName("ValidationCompleted")
    @FieldName("ValidationCompleted")
    private boolean ValidationCompleted;
    /**
     * XmlData is kept as opaque text; no parsing of it happens in this class.
     */
    @SerializedName("XmlData")
    @FieldName("XmlData")
    private String XmlData;
    @SerializedName("InvalidateDate")
    @FieldName("InvalidateDate")
    private Date InvalidateDate;
    @SerializedName("InvalidateData")
    @FieldName("InvalidateData")
    private boolean InvalidateData;
    @SerializedName("CreatedDate")
    @FieldName("CreatedDate")
    private Date CreatedDate;
    @SerializedName("ModifiedDate")
    @FieldName("ModifiedDate")
    private Date ModifiedDate;
    /**
     * Overtime rules: the boxed Booleans may be null, while the minute limits and round-off values
     * are ints defaulting to 0.
     */
    @SerializedName("EarlyComingConsiderAsOT")
    @FieldName("EarlyComingConsiderAsOT")
    private Boolean EarlyComingConsiderAsOT;
    @SerializedName("ExcessStayConsiderAsOT")
    @FieldName("ExcessStayConsiderAsOT")
    private Boolean ExcessStayConsiderAsOT;
    @SerializedName("WorkingHoursInLeaveConsiderAsOT")
    @FieldName("WorkingHoursInLeaveConsiderAsOT")
    private Boolean WorkingHoursInLeaveConsiderAsOT;
    @SerializedName("LateEarlyGoingAdjustWithOT")
    @FieldName("LateEarlyGoingAdjustWithOT")
    private Boolean LateEarlyGoingAdjustWithOT;
    @SerializedName("MinOTMins")
    @FieldName("MinOTMins")
    private int MinOTMins;
    @SerializedName("MaxOTMins")
    @FieldName("MaxOTMins")
    private int MaxOTMins;
    @SerializedName("CalcOTFromShiftEndMins")
    @FieldName("CalcOTFromShiftEndMins")
    private int CalcOTFromShiftEndMins;
    @SerializedName("OT_RoundOff")
    @FieldName("OT_RoundOff")
    private int OT_RoundOff;
    @SerializedName("OT_RoundOffMins")
    @FieldName("OT_RoundOffMins")
    private int OT_RoundOffMins;
    @SerializedName("WorkingHoursConsiderAsOT")
    @FieldName("WorkingHoursConsiderAsOT")
    private Boolean WorkingHoursConsiderAsOT;
    /**
     * Leave period references as nullable UUIDs; the grouping and action item IDs after them are
     * plain Strings, not UUIDs.
     */
    @SerializedName("LeavePeriodId")
    @FieldName("LeavePeriodId")
    private UUID LeavePeriodId;
    @SerializedName("LeavePeriodRuleId")
    @FieldName("LeavePeriodRuleId")
    private UUID LeavePeriodRuleId;
    @SerializedName("ValidationGroupingId")
    @FieldName("ValidationGroupingId")
    private String ValidationGroupingId;
    @SerializedName("ValidationActionItemId")
    @FieldName("ValidationActionItemId")
    private String ValidationActionItemId;
    @SerializedName("FlexiShiftOffset")
    @FieldName("FlexiShiftOffset")
    private int FlexiShiftOffset;
    @SerializedName("Validating")
    @FieldName("Validating")
    private Boolean Validating;
    @SerializedName("ValidationTaskId")
    @FieldName("ValidationTaskId")
    private UUID ValidationTaskId;
    @SerializedName("ValidationDatas")
    @FieldName("ValidationDatas")
    private String ValidationDatas;
    /**
     * A boxed Float, so it stays null rather than 0 when the server leaves it out.
     */
    @SerializedName("UnauthorizedDays")
    @FieldName("UnauthorizedDays")
    private Float UnauthorizedDays;
    /**
     * Raw JSON text for nested lists. InOutDatas, BreakDatas, OverTimes and MergedInOutData are
     * parsed lazily by the list getters at the end of the class, and those parsed copies are not
     * written back here.
     */
    @SerializedName("BreakDatas")
    @FieldName("BreakDatas")
    private String BreakDatas;
    @SerializedName("InOutDatas")
    @FieldName("InOutDatas")
    private String InOutDatas;
    @SerializedName("OverTimes")
    @FieldName("OverTimes")
    private String OverTimes;
    @SerializedName("MergedInOutData")
    @FieldName("MergedInOutData")
    private String MergedInOutData;

    /**
     * The getters from here on satisfy ITimeAttendance by returning the field as stored, with no
     * conversion or defaulting.
     */
    @Override
    public UUID getAttendanceId() {
        return AttendanceId;
    }

    @Override
    public int getPartitionColumn() {
        return PartitionColumn;
    }

    @Override
    public UUID getLeavePeriodId() {
        return LeavePeriodId;
    }

    @Override
    public int getAssociateId() {
        return AssociateId;
    }

    @Override
    public int getCompanyId() {
        return CompanyId;
    }

    @Override
    public int getElementExistId1() {
        return ElementExistId1;
    }

    @Override
    public int getElementExistId1_PopupId() {
        return ElementExistId1_PopupId;
    }

    @Override
    public int getElementExistId2() {
        return ElementExistId2;
    }

    @Override
    public int getElementExistId2_PopupId() {
        return ElementExistId2_PopupId;
    }

    @Override
    public int getElementExistId3() {
        return ElementExistId3;
    }

    @Override
    public int getElementExistId3_PopupId() {
        return ElementExistId3_PopupId;
    }

    @Override
    public int getElementExistId4() {
        return ElementExistId4;
    }

    @Override
    public int getElementExistId4_PopupId() {
        return ElementExistId4_PopupId;
    }

    @Override
    public int getElementExistId5() {
        return ElementExistId5;
    }

    @Override
    public int getElementExistId5_PopupId() {
        return ElementExistId5_PopupId;
    }

    @Override
    public int getElementExistId6() {
        return ElementExistId6;
    }

    @Override
    public int getElementExistId6_PopupId() {
        return ElementExistId6_PopupId;
    }

    @Override
    public int getElementExistId7() {
        return ElementExistId7;
    }

    @Override
    public int getElementExistId7_PopupId() {
        return ElementExistId7_PopupId;
    }

    @Override
    public int getElementExistId8() {
        return ElementExistId8;
    }

    @Override
    public int getElementExistId8_PopupId() {
        return ElementExistId8_PopupId;
    }

    @Override
    public int getElementExistId9() {
        return ElementExistId9;
    }

    @Override
    public int getElementExistId9_PopupId() {
        return ElementExistId9_PopupId;
    }

    @Override
    public int getElementExistId10() {
        return ElementExistId10;
    }

    @Override
    public int getElementExistId10_PopupId() {
        return ElementExistId10_PopupId;
    }

    /**
     * The UUID getters can return null, because the fields are never given a fallback value.
     */
    @Override
    public UUID getAttendanceSettingId() {
        return AttendanceSettingId;
    }

    @Override
    public UUID getWorkdayBusinessSettingId() {
        return WorkdayBusinessSettingId;
    }

    @Override
    public UUID getHolidayBusinessSettingId() {
        return HolidayBusinessSettingId;
    }

    @Override
    public UUID getWeekoffBusinessSettingId() {
        return WeekoffBusinessSettingId;
    }

    @Override
    public UUID getHolidayMasterId() {
        return HolidayMasterId;
    }

    @Override
    public UUID getShiftRuleId() {
        return ShiftRuleId;
    }

    @Override
    public UUID getWeekOffRuleId() {
        return WeekOffRuleId;
    }

    /**
     * The Date getters hand back the stored Date object itself, so a caller that mutates it
     * changes this record's in-memory state too.
     */
    @Override
    public Date getAttendanceDate() {
        return AttendanceDate;
    }

    @Override
    public Date getAttendanceMonth() {
        return AttendanceMonth;
    }

    /**
     * Returns the int field, not a Date, even though the neighbouring getters return dates.
     */
    @Override
    public int getAttendanceStartDate() {
        return AttendanceStartDate;
    }

    @Override
    public Date getWeekStartDate() {
        return WeekStartDate;
    }

    @Override
    public Date getMonthStartDate() {
        return MonthStartDate;
    }

    @Override
    public Date getQuaterStartDate() {
        return QuaterStartDate;
    }

    @Override
    public Date getHalfYearStartDate() {
        return HalfYearStartDate;
    }

    @Override
    public Date getLeavePeriodStartDate() {
        return LeavePeriodStartDate;
    }

    @Override
    public int getWeekId() {
        return WeekId;
    }

    @Override
    public int getWeekDayId() {
        return WeekDayId;
    }

    @Override
    public int getSessionId() {
        return SessionId;
    }

    @Override
    public String getHolidayName() {
        return HolidayName;
    }

    /**
     * The shift getters that follow pass the stored Dates and minute counts straight through.
     */
    @Override
    public UUID getShiftId() {
        return ShiftId;
    }

    @Override
    public Date getShiftPunchIn() {
        return ShiftPunchIn;
    }

    @Override
    public Date getShiftPunchOut() {
        return ShiftPunchOut;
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
    public int getShiftWorkHourMins() {
        return ShiftWorkHourMins;
    }

    @Override
    public Date getRequiredPunchIn() {
        return RequiredPunchIn;
    }

    @Override
    public Date getRequiredPunchOut() {
        return RequiredPunchOut;
    }

    @Override
    public int getShiftBreakCutOffMins() {
        return ShiftBreakCutOffMins;
    }

    @Override
    public int getFlexiType() {
        return FlexiType;
    }

    /**
     * The grace, break and shortfall getters below return the raw settings. The Boolean ones may
     * yield null, so callers should compare with Boolean.TRUE rather than unbox.
     */
    @Override
    public int getInGraceTimeMins() {
        return InGraceTimeMins;
    }

    @Override
    public int getOutGraceTimeMins() {
        return OutGraceTimeMins;
    }

    @Override
    public Boolean getLateFromGraceTime() {
        return LateFromGraceTime;
    }

    @Override
    public Boolean getEarlyGoingFromGraceTime() {
        return EarlyGoingFromGraceTime;
    }

    @Override
    public int getBreakCutOffMins() {
        return BreakCutOffMins;
    }

    @Override
    public Boolean getShiftBreakAsBreak() {
        return ShiftBreakAsBreak;
    }

    @Override
    public int getShortfallCutOffMins() {
        return ShortfallCutOffMins;
    }

    @Override
    public Boolean getEarlyGoingAsShortfall() {
        return EarlyGoingAsShortfall;
    }

    @Override
    public Boolean getLateAsShortfall() {
        return LateAsShortfall;
    }

    @Override
    public Boolean getExcessBreakAsShortfall() {
        return ExcessBreakAsShortfall;
    }

    /**
     * Each late, early and excess group exposes minutes, start and end separately; nothing here
     * checks that the minutes match the gap between start and end.
     */
    @Override
    public int getLateMins() {
        return LateMins;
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
    public int getEarlyComingMins() {
        return EarlyComingMins;
    }

    @Override
    public Date getEarlyComingStart() {
        return EarlyComingStart;
    }

    @Override
    public Date getEarlyComingEnd() {
        return EarlyComingEnd;
    }

    @Override
    public int getEarlyGoingMins() {
        return EarlyGoingMins;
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
    public int getExcessStayMins() {
        return ExcessStayMins;
    }

    @Override
    public Date getExcessStayStart() {
        return ExcessStayStart;
    }

    @Override
    public Date getExcessStayEnd() {
        return ExcessStayEnd;
    }

    /**
     * The totals getters return the server's minute counts unchanged.
     */
    @Override
    public int getTotalBreakMins() {
        return TotalBreakMins;
    }

    @Override
    public int getShiftBreakMins() {
        return ShiftBreakMins;
    }

    @Override
    public int getExcessBreakMins() {
        return ExcessBreakMins;
    }

    @Override
    public int getShortfallMins() {
        return ShortfallMins;
    }

    @Override
    public int getEffectiveHoursMins() {
        return EffectiveHoursMins;
    }

    @Override
    public int getUnauthorizedMins() {
        return UnauthorizedMins;
    }

    @Override
    public int getOverTimeMins() {
        return OverTimeMins;
    }

    /**
     * Flag getters use both isX and getIsX names to match the interface; all of them read
     * primitive fields.
     */
    @Override
    public boolean isWeekOff() {
        return IsWeekOff;
    }

    @Override
    public boolean isHoliday() {
        return IsHoliday;
    }

    @Override
    public boolean isUnswipe() {
        return IsUnswipe;
    }

    @Override
    public Date getFirstInPunch() {
        return FirstInPunch;
    }

    @Override
    public Date getLastOutPunch() {
        return LastOutPunch;
    }

    @Override
    public Date getLastPunch() {
        return LastPunch;
    }

    /**
     * Named with a get prefix but returns a primitive boolean, in line with the interface's
     * signature.
     */
    @Override
    public boolean getIsPresentFH() {
        return IsPresentFH;
    }

    @Override
    public boolean getIsPresentSH() {
        return IsPresentSH;
    }

    @Override
    public boolean isLeaveFH() {
        return IsLeaveFH;
    }

    @Override
    public boolean isLeaveSH() {
        return IsLeaveSH;
    }

    @Override
    public boolean isHasPermission() {
        return HasPermission;
    }

    @Override
    public boolean isSinglePunch() {
        return SinglePunch;
    }

    @Override
    public boolean isNoOutPunch() {
        return NoOutPunch;
    }

    @Override
    public boolean isNeedRegularize() {
        return NeedRegularize;
    }

    @Override
    public boolean isValidationCompleted() {
        return ValidationCompleted;
    }

    /**
     * Returns the raw text, with no parsing or validation.
     */
    @Override
    public String getXmlData() {
        return XmlData;
    }

    @Override
    public Date getInvalidateDate() {
        return InvalidateDate;
    }

    @Override
    public boolean isInvalidateData() {
        return InvalidateData;
    }

    @Override
    public Date getCreatedDate() {
        return CreatedDate;
    }

    /**
     * The overtime getters return boxed Booleans and int limits as stored, and the Booleans can be
     * null.
     */
    @Override
    public Boolean getEarlyComingConsiderAsOT() {
        return EarlyComingConsiderAsOT;
    }

    @Override
    public Boolean getExcessStayConsiderAsOT() {
        return ExcessStayConsiderAsOT;
    }

    @Override
    public Boolean getWorkingHoursInLeaveConsiderAsOT() {
        return WorkingHoursInLeaveConsiderAsOT;
    }

    @Override
    public Boolean getLateEarlyGoingAdjustWithOT() {
        return LateEarlyGoingAdjustWithOT;
    }

    @Override
    public int getMinOTMins() {
        return MinOTMins;
    }

    @Override
    public int getMaxOTMins() {
        return MaxOTMins;
    }

    @Override
    public int getCalcOTFromShiftEndMins() {
        return CalcOTFromShiftEndMins;
    }

    @Override
    public int getOT_RoundOff() {
        return OT_RoundOff;
    }

    @Override
    public int getOT_RoundOffMins() {
        return OT_RoundOffMins;
    }

    @Override
    public Boolean getWorkingHoursConsiderAsOT() {
        return WorkingHoursConsiderAsOT;
    }

    /**
     * The validation getters below expose String and UUID identifiers exactly as received.
     */
    @Override
    public UUID getLeavePeriodRuleId() {
        return LeavePeriodRuleId;
    }

    @Override
    public String getValidationGroupingId() {
        return ValidationGroupingId;
    }

    @Override
    public String getValidationActionItemId() {
        return ValidationActionItemId;
    }

    @Override
    public int getFlexiShiftOffset() {
        return FlexiShiftOffset;
    }

    @Override
    public Boolean getValidating() {
        return Validating;
    }

    @Override
    public UUID getValidationTaskId() {
        return ValidationTaskId;
    }

    /**
     * The period end getters match the start getters above, and the same nullability applies to
     * them.
     */
    @Override
    public Date getMonthEndDate() {
        return MonthEndDate;
    }

    @Override
    public Date getQuaterEndDate() {
        return QuaterEndDate;
    }

    @Override
    public Date getHalfYearEndDate() {
        return HalfYearEndDate;
    }

    @Override
    public Date getLeavePeriodEndDate() {
        return LeavePeriodEndDate;
    }

    /**
     * Returns a boxed Boolean built from a primitive field, so the result is never null, unlike
     * the getters backed by Boolean fields.
     */
    @Override
    public Boolean getIsAbsentFH() {
        return IsAbsentFH;
    }

    @Override
    public Boolean getIsAbsentSH() {
        return IsAbsentSH;
    }

    @NonDatabaseField
    private List<ApiInOutData> _InOutData;
    @NonDatabaseField
    private List<ApiBreakData> _BreakData;
    @NonDatabaseField
    private List<ApiOverTimes> _OverTimes;
    @NonDatabaseField
    private List<ApiMergedInOutData> _MergedInOutData;

    /**
     * Lazily turns InOutDatas into a list on first call and returns the same cached list
     * afterwards.
     */
    @Override
    public List<ApiInOutData> getInOutData() {
        // The null check is what makes the parse happen once; later calls skip JsonParser
        // entirely.
        if (_InOutData == null) {
            try {
                JsonParser jparser = new JsonParser();
                // The cast to a List is checked at run time. A non-list result or any parser error
                // therefore falls into the catch below instead of escaping to the caller.
                _InOutData = (List<ApiInOutData>) jparser.getObject(InOutDatas);
            } catch (Exception e) {
                // On any failure the cache becomes an empty, modifiable list, so callers can
                // iterate without a null check and the bad text is not parsed again.
                _InOutData = new ArrayList<>();
            }
        }
        return _InOutData;
    }

    /**
     * Same lazy parse-and-cache pattern as getInOutData, applied to BreakDatas.
     */
    @Override
    public List<ApiBreakData> getBreakData() {
        if (_BreakData == null) {
            try {
                JsonParser jparser = new JsonParser();
                _BreakData = (List<ApiBreakData>) jparser.getObject(BreakDatas);
            } catch (Exception e) {
                // A failed parse leaves an empty list cached, so a break list that cannot be read
                // looks the same as no breaks.
                _BreakData = new ArrayList<>();
            }
        }
        return _BreakData;
    }

    /**
     * Same pattern for the overtime text; note the JSON source is the OverTimes field while the
     * cache is _OverTimes.
     */
    @Override
    public List<ApiOverTimes> getOverTimeData() {
        if (_OverTimes == null) {
            try {
                JsonParser jparser = new JsonParser();
                _OverTimes = (List<ApiOverTimes>) jparser.getObject(OverTimes);
            } catch (Exception e) {
                _OverTimes = new ArrayList<>();
            }
        }
        return _OverTimes;
    }

    /**
     * Same pattern for MergedInOutData. Callers receive the cached list itself, so changes they
     * make to it persist for later calls on this instance.
     */
    @Override
    public List<ApiMergedInOutData> getMergedInOutData() {
        if (_MergedInOutData == null) {
            try {
                JsonParser jparser = new JsonParser();
                _MergedInOutData = (List<ApiMergedInOutData>) jparser.getObject(MergedInOutData);
            } catch (Exception e) {
                _MergedInOutData = new ArrayList<>();
            }
        }
        return _MergedInOutData;
    }

    /**
     * Start of the default window: the Monday on or before the first day of the previous month.
     */
    public static Date getDefaultFromDate() {

        Calendar currentDate = Calendar.getInstance();
        // DateTimeHelper.getDatePart is called for its effect on currentDate, because its return
        // value, if any, is not used.
        DateTimeHelper.getDatePart(currentDate);
        // Stepping back one month before the day is reset is harmless even from a long month,
        // because getFromDate immediately sets the day to 1.
        currentDate.add(Calendar.MONTH, -1);

        return getFromDate(currentDate);
    }

    // Monday of the week that contains the first day of the given month
    public static Date getFromDate(Calendar date) {
        // Mutates the caller's Calendar: the passed object itself ends up on the computed Monday,
        // not a copy.
        date.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar numbers SUNDAY as 1 and MONDAY as 2. The general formula would give +1 for
        // Sunday and move forward into the next week, so Sunday steps back six days to the
        // previous Monday instead.
        if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            date.add(Calendar.DAY_OF_MONTH, -6);
        }
        else if (date.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            // Worked example: a month that starts on Thursday has DAY_OF_WEEK 5, so daysToAdd = -5
            // + 2 = -3, landing three days earlier on Monday. Saturday (7) gives -5 and Tuesday
            // (3) gives -1.
            int daysToAdd = -1 * date.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY;
            date.add(Calendar.DAY_OF_MONTH, daysToAdd);
        }
        // Only the day changes in this method; the time-of-day fields come through as they were in
        // the Calendar passed in.
        return date.getTime();
    }

    // Six weeks after the Monday of the week that contains the first day of the given month
    public static Date getToDate(Calendar currentDate) {
        // Repeats getFromDate's Monday search step for step. The two must stay in step so that
        // both ends of the window share the same week alignment.
        currentDate.set(Calendar.DAY_OF_MONTH, 1);
        if (currentDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            currentDate.add(Calendar.DAY_OF_MONTH, -6);
        }
        else if (currentDate.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            int daysToAdd = -1 * currentDate.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY;
            currentDate.add(Calendar.DAY_OF_MONTH, daysToAdd);
        }
        // Adding 42 days moves exactly six weeks, so the end date is again a Monday, six weeks
        // after the Monday on or before the first of the month.
        currentDate.add(Calendar.DAY_OF_MONTH, 42);

        return currentDate.getTime();
    }

    /**
     * End of the default window, based on the current month rather than the previous one. Paired
     * with getDefaultFromDate, the window runs from the Monday before last month's first day to
     * six weeks past the Monday before this month's first day.
     */
    public static Date getDefaultToDate() {

        Calendar currentDate = Calendar.getInstance();
        DateTimeHelper.getDatePart(currentDate);
        // Passes a Calendar it created itself, so the mutation inside getToDate affects no caller
        // state.
        return getToDate(currentDate);
    }

}
