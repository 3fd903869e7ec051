/*
 * Holds one day of attendance data as a record whose fields are filled from JSON and stored as a
 * table row, and shows that day as a dashboard card. The class annotations register it for
 * periodic sync through a from/to date helper and map it to a table with an auto-increment key.
 * Punch, break, overtime and merged lists arrive as JSON strings and are parsed into cached lists
 * the first time they are read. The card methods build a date header, a body of punch, shift and
 * excess times that is null when nothing applies, and an HTML footer of warnings that links to the
 * report screen. Static helpers work out the default sync window, which is aligned to Mondays.
 */
package crystal.mobile.wallet.timeattendance.beans;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.FieldVersion;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.JsonParser;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceDataFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.my.MyAttendanceReportFragment;
import crystal.mobile.wallet.timeattendance.web.AttendanceDataWebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@Sync(
        syncID = "ApiMyTimeAttendanceData",
        methodName = "SyncMyAttendance", syncEvery = 15 * 60 * 1000, syncHelper = FromToDateSyncHelper.class,
        webService = AttendanceDataWebService.class,
        isSecure = true)
@Table(
        name = "AttendanceMyData",
        dataSet = WalletDatabase.class,
        autoIncrementID = true, version = 30)
@Module(moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e", defaultSync = false)
public class ApiMyTimeAttendanceData extends AbstractDashboardCard implements ITimeAttendance {


    public static final String $TYPE = "AttendanceModel";

    /**
     * Start of the default window. It takes the current moment, moves back one calendar month,
     * then goes to the Monday on or before the first of that month. The value returned by
     * DateTimeHelper.getDatePart is not kept, so only its effect on the calendar matters here.
     */
    public static Date getDefaultFromDate() {
        Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar);
        // Calendar.add on MONTH clamps the day when the earlier month is shorter, so the 31st
        // becomes the last day of a 30-day month. getFromDate then resets the day to 1, so only
        // the month counts.
        calendar.add(Calendar.MONTH, -1);
        return getFromDate(calendar);
    }

    // Monday on or before the first day of the calendar's month
    public static Date getFromDate(Calendar calendar) {
        // This changes the caller's calendar, which is left on the returned Monday. Pass a copy if
        // the original is still needed afterwards.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // Calendar numbers weekdays from SUNDAY=1 to SATURDAY=7. From a Sunday the previous Monday
        // is 6 days back. For other days, subtracting DAY_OF_WEEK and adding MONDAY reaches
        // Monday: a Thursday (5) gives -5 + 2 = -3 days. A Monday stays where it is.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            calendar.add(Calendar.DAY_OF_MONTH, -6);
        else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        return calendar.getTime();
    }

    // Six weeks after the Monday on or before the first day of the calendar's month
    public static Date getToDate(Calendar calendar) {
        // Repeats the Monday step of getFromDate instead of calling it, so both copies must change
        // together or the window ends stop lining up. Like getFromDate, it changes the calendar it
        // is given.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            calendar.add(Calendar.DAY_OF_MONTH, -6);
        else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        // 42 days is six full weeks, which covers any month counted from its leading Monday. The
        // worst case is a 31-day month starting on a Sunday: 6 + 31 = 37 days from that Monday,
        // which is still within 42.
        calendar.add(Calendar.DAY_OF_MONTH, 42);
        return calendar.getTime();
    }

    /**
     * End of the default window. It uses the current month with no shift back. The two Mondays
     * differ by 28 or 35 days, because consecutive month starts are 28 to 31 days apart and each
     * is moved back by 0 to 6 days. With the 42 days added, the default window spans 70 or 77
     * days.
     */
    public static Date getDefaultToDate() {
        Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar);
        return getToDate(calendar);
    }

    @IsID
    private int _id;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    @IsSubID
    @SerializedName("AttendanceId")
    @FieldName("AttendanceId")
    private UUID AttendanceId;

    @Override
    public UUID getAttendanceId() {
        return AttendanceId;
    }

    @SerializedName("PartitionColumn")
    @FieldName("PartitionColumn")
    private int PartitionColumn;

    @Override
    public int getPartitionColumn() {
        return PartitionColumn;
    }

    @SerializedName("LeavePeriodId")
    @FieldName("LeavePeriodId")
    private UUID LeavePeriodId;

    @Override
    public UUID getLeavePeriodId() {
        return LeavePeriodId;
    }

    @SerializedName("CompanyId")
    @FieldName("CompanyId")
    private int CompanyId;

    @Override
    public int getCompanyId() {
        return CompanyId;
    }

    /**
     * Ten numbered ints follow, each paired with a matching _PopupId int. They are exposed only
     * through read-only interface getters.
     */
    @SerializedName("ElementExistId1")
    @FieldName("ElementExistId1")
    private int ElementExistId1;

    @Override
    public int getElementExistId1() {
        return ElementExistId1;
    }

    @SerializedName("ElementExistId1_PopupId")
    @FieldName("ElementExistId1_PopupId")
    private int ElementExistId1_PopupId;

    @Override
    public int getElementExistId1_PopupId() {
        return ElementExistId1_PopupId;
    }

    @SerializedName("ElementExistId2")
    @FieldName("ElementExistId2")
    private int ElementExistId2;

    @Override
    public int getElementExistId2() {
        return ElementExistId2;
    }

    @SerializedName("ElementExistId2_PopupId")
    @FieldName("ElementExistId2_PopupId")
    private int ElementExistId2_PopupId;

    @Override
    public int getElementExistId2_PopupId() {
        return ElementExistId2_PopupId;
    }

    @SerializedName("ElementExistId3")
    @FieldName("ElementExistId3")
    private int ElementExistId3;

    @Override
    public int getElementExistId3() {
        return ElementExistId3;
    }

    @SerializedName("ElementExistId3_PopupId")
    @FieldName("ElementExistId3_PopupId")
    private int ElementExistId3_PopupId;

    @Override
    public int getElementExistId3_PopupId() {
        return ElementExistId3_PopupId;
    }

    @SerializedName("ElementExistId4")
    @FieldName("ElementExistId4")
    private int ElementExistId4;

    @Override
    public int getElementExistId4() {
        return ElementExistId4;
    }

    @SerializedName("ElementExistId4_PopupId")
    @FieldName("ElementExistId4_PopupId")
    private int ElementExistId4_PopupId;

    @Override
    public int getElementExistId4_PopupId() {
        return ElementExistId4_PopupId;
    }

    @SerializedName("ElementExistId5")
    @FieldName("ElementExistId5")
    private int ElementExistId5;

    @Override
    public int getElementExistId5() {
        return ElementExistId5;
    }

    @SerializedName("ElementExistId5_PopupId")
    @FieldName("ElementExistId5_PopupId")
    private int ElementExistId5_PopupId;

    @Override
    public int getElementExistId5_PopupId() {
        return ElementExistId5_PopupId;
    }

    @SerializedName("ElementExistId6")
    @FieldName("ElementExistId6")
    private int ElementExistId6;

    @Override
    public int getElementExistId6() {
        return ElementExistId6;
    }

    @SerializedName("ElementExistId6_PopupId")
    @FieldName("ElementExistId6_PopupId")
    private int ElementExistId6_PopupId;

    @Override
    public int getElementExistId6_PopupId() {
        return ElementExistId6_PopupId;
    }

    @SerializedName("ElementExistId7")
    @FieldName("ElementExistId7")
    private int ElementExistId7;

    @Override
    public int getElementExistId7() {
        return ElementExistId7;
    }

    @SerializedName("ElementExistId7_PopupId")
    @FieldName("ElementExistId7_PopupId")
    private int ElementExistId7_PopupId;

    @Override
    public int getElementExistId7_PopupId() {
        return ElementExistId7_PopupId;
    }

    @SerializedName("ElementExistId8")
    @FieldName("ElementExistId8")
    private int ElementExistId8;

    @Override
    public int getElementExistId8() {
        return ElementExistId8;
    }

    @SerializedName("ElementExistId8_PopupId")
    @FieldName("ElementExistId8_PopupId")
    private int ElementExistId8_PopupId;

    @Override
    public int getElementExistId8_PopupId() {
        return ElementExistId8_PopupId;
    }

    @SerializedName("ElementExistId9")
    @FieldName("ElementExistId9")
    private int ElementExistId9;

    @Override
    public int getElementExistId9() {
        return ElementExistId9;
    }

    @SerializedName("ElementExistId9_PopupId")
    @FieldName("ElementExistId9_PopupId")
    private int ElementExistId9_PopupId;

    @Override
    public int getElementExistId9_PopupId() {
        return ElementExistId9_PopupId;
    }

    @SerializedName("ElementExistId10")
    @FieldName("ElementExistId10")
    private int ElementExistId10;

    @Override
    public int getElementExistId10() {
        return ElementExistId10;
    }

    @SerializedName("ElementExistId10_PopupId")
    @FieldName("ElementExistId10_PopupId")
    private int ElementExistId10_PopupId;

    @Override
    public int getElementExistId10_PopupId() {
        return ElementExistId10_PopupId;
    }

    /**
     * UUID and Date fields like this one stay null when the JSON leaves out the key, so their
     * getters can return null.
     */
    @SerializedName("AttendanceSettingId")
    @FieldName("AttendanceSettingId")
    private UUID AttendanceSettingId;

    @Override
    public UUID getAttendanceSettingId() {
        return AttendanceSettingId;
    }

    @SerializedName("WorkdayBusinessSettingId")
    @FieldName("WorkdayBusinessSettingId")
    private UUID WorkdayBusinessSettingId;

    @Override
    public UUID getWorkdayBusinessSettingId() {
        return WorkdayBusinessSettingId;
    }

    @SerializedName("HolidayBusinessSettingId")
    @FieldName("HolidayBusinessSettingId")
    private UUID HolidayBusinessSettingId;

    @Override
    public UUID getHolidayBusinessSettingId() {
        return HolidayBusinessSettingId;
    }

    @SerializedName("WeekoffBusinessSettingId")
    @FieldName("WeekoffBusinessSettingId")
    private UUID WeekoffBusinessSettingId;

    @Override
    public UUID getWeekoffBusinessSettingId() {
        return WeekoffBusinessSettingId;
    }

    @SerializedName("HolidayMasterId")
    @FieldName("HolidayMasterId")
    private UUID HolidayMasterId;

    @Override
    public UUID getHolidayMasterId() {
        return HolidayMasterId;
    }

    @SerializedName("ShiftRuleId")
    @FieldName("ShiftRuleId")
    private UUID ShiftRuleId;

    @Override
    public UUID getShiftRuleId() {
        return ShiftRuleId;
    }

    @SerializedName("WeekOffRuleId")
    @FieldName("WeekOffRuleId")
    private UUID WeekOffRuleId;

    @Override
    public UUID getWeekOffRuleId() {
        return WeekOffRuleId;
    }

    /**
     * Drives getHeader and the date tests in getFooter. When it is null, the header is empty and
     * the future, today and past flags in getFooter all come out false.
     */
    @SerializedName("AttendanceDate")
    @FieldName("AttendanceDate")
    private Date AttendanceDate;

    @Override
    public Date getAttendanceDate() {
        return AttendanceDate;
    }

    @SerializedName("AttendanceMonth")
    @FieldName("AttendanceMonth")
    private Date AttendanceMonth;

    @Override
    public Date getAttendanceMonth() {
        return AttendanceMonth;
    }

    @SerializedName("AttendanceStartDate")
    @FieldName("AttendanceStartDate")
    private int AttendanceStartDate;

    @Override
    public int getAttendanceStartDate() {
        return AttendanceStartDate;
    }

    @SerializedName("WeekStartDate")
    @FieldName("WeekStartDate")
    private Date WeekStartDate;

    @Override
    public Date getWeekStartDate() {
        return WeekStartDate;
    }

    @SerializedName("MonthStartDate")
    @FieldName("MonthStartDate")
    private Date MonthStartDate;

    @Override
    public Date getMonthStartDate() {
        return MonthStartDate;
    }

    @SerializedName("QuaterStartDate")
    @FieldName("QuaterStartDate")
    private Date QuaterStartDate;

    @Override
    public Date getQuaterStartDate() {
        return QuaterStartDate;
    }

    @SerializedName("HalfYearStartDate")
    @FieldName("HalfYearStartDate")
    private Date HalfYearStartDate;

    @Override
    public Date getHalfYearStartDate() {
        return HalfYearStartDate;
    }

    @SerializedName("LeavePeriodStartDate")
    @FieldName("LeavePeriodStartDate")
    private Date LeavePeriodStartDate;

    @Override
    public Date getLeavePeriodStartDate() {
        return LeavePeriodStartDate;
    }

    @SerializedName("WeekId")
    @FieldName("WeekId")
    private int WeekId;

    @Override
    public int getWeekId() {
        return WeekId;
    }

    @SerializedName("WeekDayId")
    @FieldName("WeekDayId")
    private int WeekDayId;

    @Override
    public int getWeekDayId() {
        return WeekDayId;
    }

    @SerializedName("SessionId")
    @FieldName("SessionId")
    private int SessionId;

    @Override
    public int getSessionId() {
        return SessionId;
    }

    @SerializedName("HolidayName")
    @FieldName("HolidayName")
    private String HolidayName;

    @Override
    public String getHolidayName() {
        return HolidayName;
    }

    @SerializedName("ShiftId")
    @FieldName("ShiftId")
    private UUID ShiftId;

    @Override
    public UUID getShiftId() {
        return ShiftId;
    }

    @SerializedName("ShiftPunchIn")
    @FieldName("ShiftPunchIn")
    private Date ShiftPunchIn;

    @Override
    public Date getShiftPunchIn() {
        return ShiftPunchIn;
    }

    @SerializedName("ShiftPunchOut")
    @FieldName("ShiftPunchOut")
    private Date ShiftPunchOut;

    @Override
    public Date getShiftPunchOut() {
        return ShiftPunchOut;
    }

    @SerializedName("ShiftStart")
    @FieldName("ShiftStart")
    private Date ShiftStart;

    @Override
    public Date getShiftStart() {
        return ShiftStart;
    }

    @SerializedName("ShiftFHEnd")
    @FieldName("ShiftFHEnd")
    private Date ShiftFHEnd;

    @Override
    public Date getShiftFHEnd() {
        return ShiftFHEnd;
    }

    @SerializedName("ShiftSHStart")
    @FieldName("ShiftSHStart")
    private Date ShiftSHStart;

    @Override
    public Date getShiftSHStart() {
        return ShiftSHStart;
    }

    @SerializedName("ShiftEnd")
    @FieldName("ShiftEnd")
    private Date ShiftEnd;

    @Override
    public Date getShiftEnd() {
        return ShiftEnd;
    }

    /**
     * Fields ending in Mins hold minute counts as primitive ints. When the key is missing they
     * default to 0 rather than null, and the card treats 0 as nothing to show.
     */
    @SerializedName("ShiftWorkHourMins")
    @FieldName("ShiftWorkHourMins")
    private int ShiftWorkHourMins;

    @Override
    public int getShiftWorkHourMins() {
        return ShiftWorkHourMins;
    }

    @SerializedName("RequiredPunchIn")
    @FieldName("RequiredPunchIn")
    private Date RequiredPunchIn;

    @Override
    public Date getRequiredPunchIn() {
        return RequiredPunchIn;
    }

    @SerializedName("RequiredPunchOut")
    @FieldName("RequiredPunchOut")
    private Date RequiredPunchOut;

    @Override
    public Date getRequiredPunchOut() {
        return RequiredPunchOut;
    }

    @SerializedName("ShiftBreakCutOffMins")
    @FieldName("ShiftBreakCutOffMins")
    private int ShiftBreakCutOffMins;

    @Override
    public int getShiftBreakCutOffMins() {
        return ShiftBreakCutOffMins;
    }

    @SerializedName("FlexiType")
    @FieldName("FlexiType")
    private int FlexiType;

    @Override
    public int getFlexiType() {
        return FlexiType;
    }

    @SerializedName("InGraceTimeMins")
    @FieldName("InGraceTimeMins")
    private int InGraceTimeMins;

    @Override
    public int getInGraceTimeMins() {
        return InGraceTimeMins;
    }

    @SerializedName("OutGraceTimeMins")
    @FieldName("OutGraceTimeMins")
    private int OutGraceTimeMins;

    @Override
    public int getOutGraceTimeMins() {
        return OutGraceTimeMins;
    }

    /**
     * Boolean wrapper fields such as this one stay null when the JSON omits the key. Callers must
     * check for null before unboxing to boolean, or the unboxing throws.
     */
    @SerializedName("LateFromGraceTime")
    @FieldName("LateFromGraceTime")
    private Boolean LateFromGraceTime;

    @Override
    public Boolean getLateFromGraceTime() {
        return LateFromGraceTime;
    }

    @SerializedName("EarlyGoingFromGraceTime")
    @FieldName("EarlyGoingFromGraceTime")
    private Boolean EarlyGoingFromGraceTime;

    @Override
    public Boolean getEarlyGoingFromGraceTime() {
        return EarlyGoingFromGraceTime;
    }

    @SerializedName("BreakCutOffMins")
    @FieldName("BreakCutOffMins")
    private int BreakCutOffMins;

    @Override
    public int getBreakCutOffMins() {
        return BreakCutOffMins;
    }

    @SerializedName("ShiftBreakAsBreak")
    @FieldName("ShiftBreakAsBreak")
    private Boolean ShiftBreakAsBreak;

    @Override
    public Boolean getShiftBreakAsBreak() {
        return ShiftBreakAsBreak;
    }

    @SerializedName("ShortfallCutOffMins")
    @FieldName("ShortfallCutOffMins")
    private int ShortfallCutOffMins;

    @Override
    public int getShortfallCutOffMins() {
        return ShortfallCutOffMins;
    }

    @SerializedName("EarlyGoingAsShortfall")
    @FieldName("EarlyGoingAsShortfall")
    private Boolean EarlyGoingAsShortfall;

    @Override
    public Boolean getEarlyGoingAsShortfall() {
        return EarlyGoingAsShortfall;
    }

    @SerializedName("LateAsShortfall")
    @FieldName("LateAsShortfall")
    private Boolean LateAsShortfall;

    @Override
    public Boolean getLateAsShortfall() {
        return LateAsShortfall;
    }

    @SerializedName("ExcessBreakAsShortfall")
    @FieldName("ExcessBreakAsShortfall")
    private Boolean ExcessBreakAsShortfall;

    @Override
    public Boolean getExcessBreakAsShortfall() {
        return ExcessBreakAsShortfall;
    }

    /**
     * Read by getFooter. Any non-zero value adds a late line, but only when the calendar settings
     * contain late.
     */
    @SerializedName("LateMins")
    @FieldName("LateMins")
    private int LateMins;

    @Override
    public int getLateMins() {
        return LateMins;
    }

    @SerializedName("LateStart")
    @FieldName("LateStart")
    private Date LateStart;

    @Override
    public Date getLateStart() {
        return LateStart;
    }

    @SerializedName("LateEnd")
    @FieldName("LateEnd")
    private Date LateEnd;

    @Override
    public Date getLateEnd() {
        return LateEnd;
    }

    @SerializedName("EarlyComingMins")
    @FieldName("EarlyComingMins")
    private int EarlyComingMins;

    @Override
    public int getEarlyComingMins() {
        return EarlyComingMins;
    }

    @SerializedName("EarlyComingStart")
    @FieldName("EarlyComingStart")
    private Date EarlyComingStart;

    @Override
    public Date getEarlyComingStart() {
        return EarlyComingStart;
    }

    @SerializedName("EarlyComingEnd")
    @FieldName("EarlyComingEnd")
    private Date EarlyComingEnd;

    @Override
    public Date getEarlyComingEnd() {
        return EarlyComingEnd;
    }

    @SerializedName("EarlyGoingMins")
    @FieldName("EarlyGoingMins")
    private int EarlyGoingMins;

    @Override
    public int getEarlyGoingMins() {
        return EarlyGoingMins;
    }

    @SerializedName("EarlyGoingStart")
    @FieldName("EarlyGoingStart")
    private Date EarlyGoingStart;

    @Override
    public Date getEarlyGoingStart() {
        return EarlyGoingStart;
    }

    @SerializedName("EarlyGoingEnd")
    @FieldName("EarlyGoingEnd")
    private Date EarlyGoingEnd;

    @Override
    public Date getEarlyGoingEnd() {
        return EarlyGoingEnd;
    }

    /**
     * Read by getBody. A non-zero value shows the excess stay row when the excessStay setting is
     * present.
     */
    @SerializedName("ExcessStayMins")
    @FieldName("ExcessStayMins")
    private int ExcessStayMins;

    @Override
    public int getExcessStayMins() {
        return ExcessStayMins;
    }

    @SerializedName("ExcessStayStart")
    @FieldName("ExcessStayStart")
    private Date ExcessStayStart;

    @Override
    public Date getExcessStayStart() {
        return ExcessStayStart;
    }

    @SerializedName("ExcessStayEnd")
    @FieldName("ExcessStayEnd")
    private Date ExcessStayEnd;

    @Override
    public Date getExcessStayEnd() {
        return ExcessStayEnd;
    }

    @SerializedName("TotalBreakMins")
    @FieldName("TotalBreakMins")
    private int TotalBreakMins;

    @Override
    public int getTotalBreakMins() {
        return TotalBreakMins;
    }

    @SerializedName("ShiftBreakMins")
    @FieldName("ShiftBreakMins")
    private int ShiftBreakMins;

    @Override
    public int getShiftBreakMins() {
        return ShiftBreakMins;
    }

    /**
     * Read by getBody. A non-zero value shows the excess break row when the excessbreak setting is
     * present.
     */
    @SerializedName("ExcessBreakMins")
    @FieldName("ExcessBreakMins")
    private int ExcessBreakMins;

    @Override
    public int getExcessBreakMins() {
        return ExcessBreakMins;
    }

    @SerializedName("ShortfallMins")
    @FieldName("ShortfallMins")
    private int ShortfallMins;

    @Override
    public int getShortfallMins() {
        return ShortfallMins;
    }

    @SerializedName("EffectiveHoursMins")
    @FieldName("EffectiveHoursMins")
    private int EffectiveHoursMins;

    @Override
    public int getEffectiveHoursMins() {
        return EffectiveHoursMins;
    }

    @SerializedName("UnauthorizedMins")
    @FieldName("UnauthorizedMins")
    private int UnauthorizedMins;

    @Override
    public int getUnauthorizedMins() {
        return UnauthorizedMins;
    }

    @SerializedName("UnauthorizedDays")
    @FieldName("UnauthorizedDays")
    private Float UnauthorizedDays;

    @SerializedName("OverTimeMins")
    @FieldName("OverTimeMins")
    private int OverTimeMins;

    @Override
    public int getOverTimeMins() {
        return OverTimeMins;
    }

    /**
     * Primitive boolean flags default to false when absent. Unlike the Boolean wrappers above,
     * their getters can never return null.
     */
    @SerializedName("IsWeekOff")
    @FieldName("IsWeekOff")
    private boolean IsWeekOff;

    @Override
    public boolean isWeekOff() {
        return IsWeekOff;
    }

    @SerializedName("IsHoliday")
    @FieldName("IsHoliday")
    private boolean IsHoliday;

    @Override
    public boolean isHoliday() {
        return IsHoliday;
    }

    @SerializedName("IsUnswipe")
    @FieldName("IsUnswipe")
    private boolean IsUnswipe;

    @Override
    public boolean isUnswipe() {
        return IsUnswipe;
    }

    /**
     * FirstInPunch, LastOutPunch and LastPunch decide the punch rows in getBody and the messages
     * in getFooter. LastPunch is compared with the other two through Date.equals, so two times
     * count as equal only at the same millisecond.
     */
    @SerializedName("FirstInPunch")
    @FieldName("FirstInPunch")
    private Date FirstInPunch;

    @Override
    public Date getFirstInPunch() {
        return FirstInPunch;
    }

    @SerializedName("LastOutPunch")
    @FieldName("LastOutPunch")
    private Date LastOutPunch;

    @Override
    public Date getLastOutPunch() {
        return LastOutPunch;
    }

    @SerializedName("LastPunch")
    @FieldName("LastPunch")
    private Date LastPunch;

    @Override
    public Date getLastPunch() {
        return LastPunch;
    }

    @SerializedName("IsPresentFH")
    @FieldName("IsPresentFH")
    private boolean IsPresentFH;

    @Override
    public boolean getIsPresentFH() {
        return IsPresentFH;
    }

    @SerializedName("IsPresentSH")
    @FieldName("IsPresentSH")
    private boolean IsPresentSH;

    @Override
    public boolean getIsPresentSH() {
        return IsPresentSH;
    }

    @SerializedName("IsLeaveFH")
    @FieldName("IsLeaveFH")
    private boolean IsLeaveFH;

    @Override
    public boolean isLeaveFH() {
        return IsLeaveFH;
    }

    @SerializedName("IsLeaveSH")
    @FieldName("IsLeaveSH")
    private boolean IsLeaveSH;

    @Override
    public boolean isLeaveSH() {
        return IsLeaveSH;
    }

    @SerializedName("HasPermission")
    @FieldName("HasPermission")
    private boolean HasPermission;

    @Override
    public boolean isHasPermission() {
        return HasPermission;
    }

    /**
     * Read by both card methods. In getBody it can show LastPunch in the odd punch row; in
     * getFooter it chooses between the single punch and odd punch messages, depending on the date.
     */
    @SerializedName("SinglePunch")
    @FieldName("SinglePunch")
    private boolean SinglePunch;

    @Override
    public boolean isSinglePunch() {
        return SinglePunch;
    }

    @SerializedName("NoOutPunch")
    @FieldName("NoOutPunch")
    private boolean NoOutPunch;

    @Override
    public boolean isNoOutPunch() {
        return NoOutPunch;
    }

    @SerializedName("NeedRegularize")
    @FieldName("NeedRegularize")
    private boolean NeedRegularize;

    @Override
    public boolean isNeedRegularize() {
        return NeedRegularize;
    }

    @SerializedName("ValidationCompleted")
    @FieldName("ValidationCompleted")
    private boolean ValidationCompleted;

    @Override
    public boolean isValidationCompleted() {
        return ValidationCompleted;
    }

    @SerializedName("ValidationDatas")
    @FieldName("ValidationDatas")
    @FieldVersion(version = 30)
    private String ValidationDatas;

    @SerializedName("XmlData")
    @FieldName("XmlData")
    private String XmlData;

    @Override
    public String getXmlData() {
        return XmlData;
    }

    @SerializedName("InvalidateDate")
    @FieldName("InvalidateDate")
    private Date InvalidateDate;

    @Override
    public Date getInvalidateDate() {
        return InvalidateDate;
    }

    @SerializedName("InvalidateData")
    @FieldName("InvalidateData")
    private boolean InvalidateData;

    @Override
    public boolean isInvalidateData() {
        return InvalidateData;
    }

    @SerializedName("CreatedDate")
    @FieldName("CreatedDate")
    private Date CreatedDate;

    @Override
    public Date getCreatedDate() {
        return CreatedDate;
    }

    @SerializedName("ModifiedDate")
    @FieldName("ModifiedDate")
    private Date ModifiedDate;

    @SerializedName("EarlyComingConsiderAsOT")
    @FieldName("EarlyComingConsiderAsOT")
    private Boolean EarlyComingConsiderAsOT;

    @Override
    public Boolean getEarlyComingConsiderAsOT() {
        return EarlyComingConsiderAsOT;
    }

    @SerializedName("ExcessStayConsiderAsOT")
    @FieldName("ExcessStayConsiderAsOT")
    private Boolean ExcessStayConsiderAsOT;

    @Override
    public Boolean getExcessStayConsiderAsOT() {
        return ExcessStayConsiderAsOT;
    }

    @SerializedName("WorkingHoursInLeaveConsiderAsOT")
    @FieldName("WorkingHoursInLeaveConsiderAsOT")
    private Boolean WorkingHoursInLeaveConsiderAsOT;

    @Override
    public Boolean getWorkingHoursInLeaveConsiderAsOT() {
        return WorkingHoursInLeaveConsiderAsOT;
    }

    @SerializedName("LateEarlyGoingAdjustWithOT")
    @FieldName("LateEarlyGoingAdjustWithOT")
    private Boolean LateEarlyGoingAdjustWithOT;

    @Override
    public Boolean getLateEarlyGoingAdjustWithOT() {
        return LateEarlyGoingAdjustWithOT;
    }

    @SerializedName("MinOTMins")
    @FieldName("MinOTMins")
    private int MinOTMins;

    @Override
    public int getMinOTMins() {
        return MinOTMins;
    }

    @SerializedName("MaxOTMins")
    @FieldName("MaxOTMins")
    private int MaxOTMins;

    @Override
    public int getMaxOTMins() {
        return MaxOTMins;
    }

    @SerializedName("CalcOTFromShiftEndMins")
    @FieldName("CalcOTFromShiftEndMins")
    private int CalcOTFromShiftEndMins;

    @Override
    public int getCalcOTFromShiftEndMins() {
        return CalcOTFromShiftEndMins;
    }

    @SerializedName("OT_RoundOff")
    @FieldName("OT_RoundOff")
    private int OT_RoundOff;

    @Override
    public int getOT_RoundOff() {
        return OT_RoundOff;
    }

    @SerializedName("OT_RoundOffMins")
    @FieldName("OT_RoundOffMins")
    private int OT_RoundOffMins;

    @Override
    public int getOT_RoundOffMins() {
        return OT_RoundOffMins;
    }

    @SerializedName("WorkingHoursConsiderAsOT")
    @FieldName("WorkingHoursConsiderAsOT")
    private Boolean WorkingHoursConsiderAsOT;

    @Override
    public Boolean getWorkingHoursConsiderAsOT() {
        return WorkingHoursConsiderAsOT;
    }

    @SerializedName("LeavePeriodRuleId")
    @FieldName("LeavePeriodRuleId")
    private UUID LeavePeriodRuleId;

    @Override
    public UUID getLeavePeriodRuleId() {
        return LeavePeriodRuleId;
    }

    @SerializedName("ValidationGroupingId")
    @FieldName("ValidationGroupingId")
    private String ValidationGroupingId;

    @Override
    public String getValidationGroupingId() {
        return ValidationGroupingId;
    }

    @SerializedName("ValidationActionItemId")
    @FieldName("ValidationActionItemId")
    private String ValidationActionItemId;

    @Override
    public String getValidationActionItemId() {
        return ValidationActionItemId;
    }

    @SerializedName("FlexiShiftOffset")
    @FieldName("FlexiShiftOffset")
    private int FlexiShiftOffset;

    @Override
    public int getFlexiShiftOffset() {
        return FlexiShiftOffset;
    }

    @SerializedName("Validating")
    @FieldName("Validating")
    private Boolean Validating;

    @Override
    public Boolean getValidating() {
        return Validating;
    }

    @SerializedName("ValidationTaskId")
    @FieldName("ValidationTaskId")
    private UUID ValidationTaskId;

    @Override
    public UUID getValidationTaskId() {
        return ValidationTaskId;
    }

    @SerializedName("MonthEndDate")
    @FieldName("MonthEndDate")
    private Date MonthEndDate;

    @Override
    public Date getMonthEndDate() {
        return MonthEndDate;
    }

    @SerializedName("QuaterEndDate")
    @FieldName("QuaterEndDate")
    private Date QuaterEndDate;

    @Override
    public Date getQuaterEndDate() {
        return QuaterEndDate;
    }

    @SerializedName("HalfYearEndDate")
    @FieldName("HalfYearEndDate")
    private Date HalfYearEndDate;

    @Override
    public Date getHalfYearEndDate() {
        return HalfYearEndDate;
    }

    @SerializedName("LeavePeriodEndDate")
    @FieldName("LeavePeriodEndDate")
    private Date LeavePeriodEndDate;

    @Override
    public Date getLeavePeriodEndDate() {
        return LeavePeriodEndDate;
    }

    @SerializedName("IsAbsentFH")
    @FieldName("IsAbsentFH")
    private boolean IsAbsentFH;

    /**
     * The field is a primitive but the getter returns Boolean through autoboxing, so it never
     * yields null, unlike the Boolean wrapper getters.
     */
    @Override
    public Boolean getIsAbsentFH() {
        return IsAbsentFH;
    }

    @SerializedName("IsAbsentSH")
    @FieldName("IsAbsentSH")
    private boolean IsAbsentSH;

    @Override
    public Boolean getIsAbsentSH() {
        return IsAbsentSH;
    }

    /**
     * Raw JSON text of the punch list, stored as a column. The parsed list is kept only in memory
     * in the field below.
     */
    @SerializedName("InOutDatas")
    @FieldName("InOutDatas")
    private String InOutDatas;

    @NonDatabaseField
    private List<ApiInOutData> _InOutData;

    /**
     * Parses InOutDatas on the first call and returns the same list object after that. If parsing
     * throws for any reason, an empty list is cached, so a failed parse is not retried. If
     * getObject returns null, the cache stays null and the next call parses again. The cast is
     * unchecked: the element type is whatever JsonParser builds from the text. The cache is not
     * cleared if InOutDatas is replaced later.
     */
    @Override
    public List<ApiInOutData> getInOutData() {
        if (_InOutData == null)
            try {
                _InOutData = (List<ApiInOutData>) new JsonParser().getObject(InOutDatas);
            } catch (Exception e) {
                _InOutData = new ArrayList<>();
            }
        return _InOutData;
    }

    @SerializedName("BreakDatas")
    @FieldName("BreakDatas")
    private String BreakDatas;

    @NonDatabaseField
    private List<ApiBreakData> _BreakData;

    /**
     * Same parse-once-and-cache pattern as getInOutData, over BreakDatas. A throw leaves an empty
     * list cached.
     */
    @Override
    public List<ApiBreakData> getBreakData() {
        if (_BreakData == null)
            try {
                _BreakData = (List<ApiBreakData>) new JsonParser().getObject(BreakDatas);
            } catch (Exception e) {
                _BreakData = new ArrayList<>();
            }
        return _BreakData;
    }

    @SerializedName("OverTimes")
    @FieldName("OverTimes")
    private String OverTimes;


    @NonDatabaseField
    private List<ApiOverTimes> _OverTimes;


    /**
     * Same parse-once-and-cache pattern, over the OverTimes text.
     */
    @Override
    public List<ApiOverTimes> getOverTimeData() {
        if (_OverTimes == null)
            try {
                _OverTimes = (List<ApiOverTimes>) new JsonParser().getObject(OverTimes);
            } catch (Exception e) {
                _OverTimes = new ArrayList<>();
            }
        return _OverTimes;
    }

    @SerializedName("MergedInOutData")
    @FieldName("MergedInOutData")
    private String MergedInOutData;

    @NonDatabaseField
    private List<ApiMergedInOutData> _MergedInOutData;

    /**
     * Same parse-once-and-cache pattern, over the MergedInOutData text.
     */
    @Override
    public List<ApiMergedInOutData> getMergedInOutData() {
        if (_MergedInOutData == null) {
            try {
                _MergedInOutData = (List<ApiMergedInOutData>) new JsonParser().getObject(MergedInOutData);
            } catch (Exception e) {
                _MergedInOutData = new ArrayList<>();
            }
        }
        return _MergedInOutData;
    }

    /**
     * Carries field version 44, above the table's version 30. With _id, it is one of only two
     * fields with a setter here, so it can be assigned after the record is deserialized.
     */
    @SerializedName("AssociateId")
    @FieldName("AssociateId")
    @FieldVersion(version = 44)
    private int AssociateId;

    @Override
    public int getAssociateId() {
        return AssociateId;
    }

    public void setAssociateId(int associateId) {
        this.AssociateId = associateId;
    }


    /**
     * Strips the time from AttendanceDate and compares the millisecond value with today's date, so
     * any time of day on today's date gives Today. Other dates are formatted with the MMM_DD_YYYY
     * pattern, and a missing date gives an empty header. The context argument is not used.
     */
    @Override
    public String getHeader(Context context) {
        if (getAttendanceDate() != null) {
            if (DateTimeHelper.getDatePart(getAttendanceDate()).getTime() == DateTimeHelper.getTodayDate().getTime())
                return "Today";
            return DateTimeHelper.MMM_DD_YYYY.format(getAttendanceDate());
        }
        return "";
    }

    @Override
    public String getSubHeader() {
        return "";
    }


    /**
     * Hands off to the fragment's static settings list. getBody and getFooter call this once for
     * each check, so the list is fetched again each time. List.contains uses String.equals, so the
     * entries checked below (excessStay, excessbreak, late) must match exactly, including case.
     */
    public List<String> getCalendarSettings(Context context) {
        return AbstractAttendanceDataFragment.getCalendarSettings(context);
    }


    /**
     * Fills each body section from the punch, shift and excess values. isBodyVisible records
     * whether any section received content, and the method returns null when none did.
     */
    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup parent, CardDismissal cardDismissalListener) {
        boolean isBodyVisible = false;

        // With a non-null parent, the two-argument LayoutInflater.inflate attaches the layout and
        // returns the parent itself. The lookups below therefore search the parent, and the parent
        // is the view returned.
        View empAggregateBodyView = inflater.inflate(R.layout.dashboard_aggregate_body, parent);
        final TextView textInpunch = empAggregateBodyView.findViewById(R.id.textInpunch);
        final TextView textOutPunch = empAggregateBodyView.findViewById(R.id.textOutPunch);
        final TextView textOddpunch = empAggregateBodyView.findViewById(R.id.textOddpunch);
        final TextView textExStay = empAggregateBodyView.findViewById(R.id.textExStay);
        final TextView textExBreak = empAggregateBodyView.findViewById(R.id.textExBreak);
        final TextView textShiftStart = empAggregateBodyView.findViewById(R.id.textShiftStart);
        final TextView textShiftEnd = empAggregateBodyView.findViewById(R.id.textShiftEnd);

        final View punchLayout = empAggregateBodyView.findViewById(R.id.punchLayout);
        final View oddPunchLayout = empAggregateBodyView.findViewById(R.id.oddPunchLayout);
        final View excessStayLayout = empAggregateBodyView.findViewById(R.id.excessStayLayout);
        final View excessBreakLayout = empAggregateBodyView.findViewById(R.id.excessBreakLayout);
        final View shiftLayout = empAggregateBodyView.findViewById(R.id.shiftLayout);

        // Sections start hidden and are shown only when their data exists. excessBreakLayout is
        // not reset here, so it keeps its layout state unless the excessbreak setting is present.
        shiftLayout.setVisibility(View.GONE);
        punchLayout.setVisibility(View.GONE);
        oddPunchLayout.setVisibility(View.GONE);
        excessStayLayout.setVisibility(View.GONE);


        // The row shows if either punch exists. The missing side becomes INVISIBLE rather than
        // GONE, so the remaining time keeps its position in the row.
        if (getFirstInPunch() != null || getLastOutPunch() != null) {
            punchLayout.setVisibility(View.VISIBLE);
            if (getFirstInPunch() != null) {
                // Formats with the 12-hour pattern and uppercases the result, so an am/pm marker
                // the formatter writes in lowercase shows in capitals.
                textInpunch.setText(DateTimeHelper.HH_MM_12_HOURS.format(
                        getFirstInPunch()).toUpperCase());
                textInpunch.setVisibility(View.VISIBLE);
            } else {
                textInpunch.setVisibility(View.INVISIBLE);
            }
            if (getLastOutPunch() != null) {
                textOutPunch.setText(DateTimeHelper.HH_MM_12_HOURS
                        .format(getLastOutPunch()).toUpperCase());
                textOutPunch.setVisibility(View.VISIBLE);
            } else {
                textOutPunch.setVisibility(View.INVISIBLE);
            }
            isBodyVisible = true;
        }

        // Two checks in a row write to the same odd punch row, and the second always sets its
        // visibility, so its result is what remains. Example: for a single punch whose LastPunch
        // equals FirstInPunch, this block shows the row, the next one hides it, and isBodyVisible
        // stays true from here.
        if (isSinglePunch() && getLastPunch() != null) {
            textOddpunch.setText(DateTimeHelper.HH_MM_12_HOURS
                    .format(getLastPunch()).toUpperCase());
            oddPunchLayout.setVisibility(View.VISIBLE);
            isBodyVisible = true;
        } else oddPunchLayout.setVisibility(View.INVISIBLE);

        // Shows LastPunch when it matches neither FirstInPunch nor LastOutPunch. Date.equals
        // returns false for a null argument, so a missing in or out punch does not prevent the row
        // from showing.
        if (getLastPunch() != null
                && !getLastPunch().equals(
                getFirstInPunch())
                && !getLastPunch().equals(
                getLastOutPunch())) {
            textOddpunch.setText(DateTimeHelper.HH_MM_12_HOURS
                    .format(getLastPunch()).toUpperCase());
            oddPunchLayout.setVisibility(View.VISIBLE);
            isBodyVisible = true;
        } else oddPunchLayout.setVisibility(View.INVISIBLE);

        // Same either-side pattern as the punch row, for the shift start and end times.
        if (getShiftStart() != null || getShiftEnd() != null) {
            shiftLayout.setVisibility(View.VISIBLE);
            if (getShiftStart() != null) {
                textShiftStart.setText(DateTimeHelper.HH_MM_12_HOURS.format(
                        getShiftStart()).toUpperCase());
                textShiftStart.setVisibility(View.VISIBLE);
            } else {
                textShiftStart.setVisibility(View.INVISIBLE);
            }
            if (getShiftEnd() != null) {
                textShiftEnd.setText(DateTimeHelper.HH_MM_12_HOURS.format(
                        getShiftEnd()).toUpperCase());
                textShiftEnd.setVisibility(View.VISIBLE);
            } else {
                textShiftEnd.setVisibility(View.INVISIBLE);
            }
            isBodyVisible = true;
        }

        // Excess stay shows only when the setting is on and the minutes are non-zero.
        // formatHoursAndMinutes turns the minute count into the displayed text. Without the
        // setting, the row stays GONE from the earlier reset.
        if (getCalendarSettings(context).contains("excessStay")) {
            if (getExcessStayMins() != 0) {
                textExStay.setText(DateTimeHelper
                        .formatHoursAndMinutes(getExcessStayMins()));
                excessStayLayout.setVisibility(View.VISIBLE);
                isBodyVisible = true;
            } else {
                excessStayLayout.setVisibility(View.GONE);
            }
        }

        // Same rule for excess break. Without the setting, this block does not touch the row.
        if (getCalendarSettings(context).contains("excessbreak")) {
            if (getExcessBreakMins() != 0) {
                textExBreak.setText(DateTimeHelper
                        .formatHoursAndMinutes(getExcessBreakMins()));
                excessBreakLayout.setVisibility(View.VISIBLE);
                isBodyVisible = true;
            } else {
                excessBreakLayout.setVisibility(View.GONE);
            }
        }
        // Returns null rather than an empty view when no section was filled.
        if (isBodyVisible)
            return empAggregateBodyView;
        return null;

    }

    /**
     * No action on dismiss for this card.
     */
    @Override
    public void onDismiss() {

    }

    @Override
    public void mailWish(Context context, CardDismissal cardDismissalListener) {

    }

    @Override
    public void onClick(Context context) {

    }

    /**
     * Builds the footer text from AttendanceDate, the punch fields, the single-punch flag and the
     * late minutes. The footer is hidden when there is no text, and the forward arrow is wired to
     * the report screen either way.
     */
    @Override
    public View getFooter(Context context, ViewGroup parent) {

        View footerView = LayoutInflater.from(context).inflate(
                R.layout.dashboard_footer, parent);
        final TextView tvFooter = (TextView) footerView.findViewById(R.id.tvFooter);
        final AppCompatImageView forward = footerView.findViewById(R.id.forward);
        final View footer_layout = footerView.findViewById(R.id.footer_layout);

        // Made visible at the start; it is hidden again only if no message is built.
        footer_layout.setVisibility(View.VISIBLE);

        boolean isFutureDate = false;

        // Today comes from DateTimeHelper.getTodayDate, and tomorrow from the same call with an
        // offset of 1. A failure is only printed and leaves both values null.
        Date tomorrowDate = null;
        Date tDate = null;
        try {
            tDate = DateTimeHelper.getTodayDate();
            tomorrowDate = DateTimeHelper.getTodayDate(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A date counts as future when it is not before tomorrow, so today itself is not future.
        // isToday relies on Date.equals, an exact millisecond match with the value from
        // getTodayDate. isBefore means strictly earlier than today.
        isFutureDate = getAttendanceDate() != null && !getAttendanceDate().before(tomorrowDate);
        final boolean isToday = tDate.equals(getAttendanceDate());
        boolean isBefore = getAttendanceDate() != null && getAttendanceDate().before(tDate);


        // afooter collects HTML fragments; the bold tags are rendered by Html.fromHtml further
        // down.
        String afooter = "";

        // Only the first matching case adds a message. Checked in order: no punches at all on a
        // date that is not in the future; a single punch today or later; a single punch on a past
        // date; no in punch today. Example: a past date with isSinglePunch true and an in punch
        // present gives the odd punch message.
        if (getFirstInPunch() == null && getLastOutPunch() == null && !isFutureDate) { // norecord
            tvFooter.setTextColor(Color.RED);
            afooter += "You have <b>no in punch & out punch</b>";
        } else // single punch
        if (isSinglePunch() && !isBefore
                ) {
            afooter += "You have <b>single punch</b>";
        } else if (isSinglePunch() && isBefore) { // single punch before
            // current date
            afooter += "You have <b>odd punch</b>";
        } else if (getFirstInPunch() == null
                && isToday) { // no in punch today
            afooter += "You have <b>no in punch</b>";
        }

        // The late line is added after any earlier message, separated by a <br /> break. The verb
        // follows isToday: are for today, were for any other date.
        if (getCalendarSettings(context).contains(
                "late")
                && getLateMins() != 0) {
            if (afooter.trim().length() > 0)
                afooter += "<br />";
            tvFooter.setTextColor(context.getResources().getColor(R.color.red));
            afooter += "You " + (isToday ? "are" : "were")
                    + " <b>late by "
                    + DateTimeHelper
                    .formatHoursAndMinutes(getLateMins())
                    + "</b>";
        }


        // An empty message hides the whole footer. Otherwise the trimmed text is rendered as HTML
        // and its colour is set to R.color.red, replacing any colour set earlier.
        if (afooter.length() == 0) {
            footer_layout.setVisibility(View.GONE);

        } else {
            tvFooter.setText(Html.fromHtml(afooter.trim()));
            tvFooter
                    .setTextColor(context.getResources().getColor(R.color.red));
            footer_layout.setVisibility(View.VISIBLE);
        }


        // The listener is attached in both branches. Tapping the arrow opens the report fragment
        // under the title My Reports, with true as the last showFragment argument.
        forward.setOnClickListener(view -> {
            showFragment(context, new MyAttendanceReportFragment(), "My Reports", true);
        });
        return footerView;
    }

    /**
     * Fixed value, the same for every instance of this card.
     */
    @Override
    public int getViewId() {
        return 1;
    }

    @Override
    public int getItemTypeId() {
        return 23;
    }

}
