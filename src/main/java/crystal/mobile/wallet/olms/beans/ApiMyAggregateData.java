/*
 * Holds one employee's attendance aggregate for a single date and presents it as a dashboard card.
 * Gson fills the fields from JSON through @SerializedName, and the same fields map to columns of
 * the MyAggregateData table through @FieldName, so one object is both the wire record and the
 * stored row. Most methods are plain getters for IAggregateData. A few derive values: deviation
 * and leave checks, an HH:MM effective-hours string and a late-end time. getBody, getFooter and
 * getSubHeader turn those values into card views and text, while the static helpers build
 * Monday-aligned from/to dates.
 */
package crystal.mobile.wallet.olms.beans;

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
import crystal.mobile.wallet.olms.ui.fragments.my.MyReportFragment;
import crystal.mobile.wallet.olms.web.OLMSApiAggregateDataWebService;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Rows get an auto-incremented local key (_id) next to the record UUID (Id). The sync entry names
 * OLMSApiAggregateDataWebService, the SyncMyAggregateData method and FromToDateSyncHelper.
 * syncEvery evaluates to 1 * 60 * 1000 = 60000.
 */
@Table(autoIncrementID = true, dataSet = WalletDatabase.class, name = "MyAggregateData", version = 1)
@Sync(webService = OLMSApiAggregateDataWebService.class,
        syncID = ApiMyAggregateData.$TYPE,
        isSecure = true, syncEvery = 1 * 60 * 1000, syncHelper = FromToDateSyncHelper.class,
        methodName = "SyncMyAggregateData")
@Module(moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D", defaultSync = false)
public class ApiMyAggregateData extends AbstractDashboardCard implements IAggregateData {
    public static final String $TYPE = "ApiMyAggregateData";
    /**
     * Lazy cache for beforeToday(): null means not yet computed. After the first call it holds the
     * answer for the rest of this object's life.
     */
    private Boolean isBeforeToday = null;
    @SerializedName("Id")
    @FieldName("Id")
    @IsSubID
    private UUID Id;
    @SerializedName("Date")
    @FieldName("Date")
    private Date Date;
    /**
     * Primitive int, so a record whose JSON lacks EmployeeId keeps Java's default 0 rather than
     * null.
     */
    @SerializedName("EmployeeId")
    @FieldName("EmployeeId")
    private int EmployeeId;
    /**
     * Boxed Integer, so unlike EmployeeId this may be null when no shift is assigned in the data.
     */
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
    /**
     * Whole minutes. getEffectiveHours treats 0 as no value and returns null instead of "00:00".
     */
    @SerializedName("EffectiveMins")
    @FieldName("EffectiveMins")
    private int EffectiveMins;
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
    @SerializedName("LastOutPunch")
    @FieldName("LastOutPunch")
    private Date LastOutPunch;
    @SerializedName("LastPunch")
    @FieldName("LastPunch")
    private Date LastPunch;
    /**
     * A duration encoded as a Date: getLateEnd subtracts DateTimeHelper.EPOCH_IN_TIME_ZONE to get
     * milliseconds, and getBody/getFooter print it with the 24-hour clock format.
     */
    @SerializedName("Late")
    @FieldName("Late")
    private Date Late;
    @SerializedName("LateStart")
    @FieldName("LateStart")
    private Date LateStart;
    /**
     * Primitive booleans from here on default to false when the JSON omits them, so absent and
     * false cannot be told apart.
     */
    @SerializedName("LateFromGraceTime")
    @FieldName("LateFromGraceTime")
    private boolean LateFromGraceTime;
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
    @SerializedName("EarlyFromGraceTime")
    @FieldName("EarlyFromGraceTime")
    private boolean EarlyFromGraceTime;
    @SerializedName("DualShift")
    @FieldName("DualShift")
    private boolean DualShift;
    @SerializedName("DualRecord")
    @FieldName("DualRecord")
    private boolean DualRecord;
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
    /**
     * The FS_ and SS_ groups repeat the shift, punch, late, early-going and excess-stay fields of
     * the main set. getEffectiveHours reads their ShiftPunchIn/ShiftPunchOut values to decide
     * whether to show a total.
     */
    @SerializedName("FS_ShiftStart")
    @FieldName("FS_ShiftStart")
    private Date FS_ShiftStart;
    @SerializedName("FS_ShiftEnd")
    @FieldName("FS_ShiftEnd")
    private Date FS_ShiftEnd;
    @SerializedName("FS_ShiftPunchOut")
    @FieldName("FS_ShiftPunchOut")
    private Date FS_ShiftPunchOut;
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
    @SerializedName("EmployeeCode")
    @FieldName("EmployeeCode")
    @FieldVersion(version = 6)
    private String EmployeeCode;
    @SerializedName("EmployeeName")
    @FieldName("EmployeeName")
    @FieldVersion(version = 6)
    private String EmployeeName;
    /**
     * Nullable flag read only through CanRegularize(), which maps null and any value other than 1
     * to false.
     */
    @SerializedName("CanRegularize")
    @FieldName("CanRegularize")
    @FieldVersion(version = 14)
    private Integer CanRegularize;
    @NonDatabaseField
    private LeaveDayTypeEnum leaveDayType;
    /**
     * Raw summary code. getSummaryEnum converts it, passing null through when the JSON or row had
     * no value.
     */
    @SerializedName("Summary")
    @FieldName("Summary")
    @FieldVersion(version = 6)
    private Integer Summary;
    @NonDatabaseField
    private RequestStatusEnum dReqStatus;
    @IsID
    private int _id;

    @Override
    public UUID getId() {
        return Id;
    }

    @Override
    public Date getDate() {
        return Date;
    }

    @Override
    public Integer getEmployeeId() {
        // Autoboxes the primitive EmployeeId, so callers never receive null here, only 0 for a
        // missing value.
        return EmployeeId;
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
    public Date getEarlyGoingEnd() {
        return EarlyGoingEnd;
    }

    /**
     * Unlike getEarlyGoingEnd, which reads a stored field, the late end time is derived from
     * LateStart plus the duration held in Late.
     */
    @Override
    public Date getLateEnd() {
        // Late minus the zone-adjusted epoch gives the delay in milliseconds. For example, Late
        // encoding 00:15 gives 900000 ms, and with LateStart at 09:00 the result is 09:15.
        // LateStart must be non-null whenever Late is, since it is dereferenced unchecked.
        return Late == null ? null : new Date(LateStart.getTime() + (Late.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
    }

    @Override
    public int getEffectiveMins() {
        return EffectiveMins;
    }

    @Override
    public String getEmployeeCode() {
        return EmployeeCode;
    }

    @Override
    public String getEmployeeName() {
        return EmployeeName;
    }

    /**
     * Holidays and week-offs never count as deviations. Otherwise any one of missing in/out punch,
     * single punch, early going, late arrival, dual record or shortfall is enough.
     */
    @Override
    public boolean hasDeviation() {
        // Reads IsHoliday and IsWeekOff directly but the other conditions through getters.
        // Overriding one of those getters therefore changes this result too.
        return !IsHoliday && !IsWeekOff && (isNoInOutPunch() ||
                isSinglePunch() || getEarlyGoing() != null ||
                getLate() != null || isDualRecord() || isShortFall());
    }

    /**
     * True only when both the FH and SH leave flags are set. hasLeave below needs just one of
     * them.
     */
    @Override
    public boolean hasLeaveWholeDay() {
        return isHasLeaveFH() && isHasLeaveSH();
    }

    @Override
    public boolean hasLeave() {
        return isHasLeaveFH() || isHasLeaveSH();
    }

    /**
     * Returns "HH:MM" text or null. Only past dates with no FS_/SS_ punch times and a non-zero
     * EffectiveMins produce text.
     */
    @Override
    public String getEffectiveHours() {
        String effectiveMinutes = null;
        // Holiday, unswipe, week-off or whole-day leave give null first. Next, a past date with
        // any of the four FS_/SS_ ShiftPunchIn/Out values gives null. A past date with
        // EffectiveMins 0 gives null, and today or a later date gives null. Otherwise 485 minutes
        // becomes 485 / 60 = 8 and 485 % 60 = 5, printed "08:05".
        if (isHoliday() || isUnSwipe() || isWeekOff() || hasLeaveWholeDay())
            effectiveMinutes = null;
        else
            effectiveMinutes = (beforeToday() &&
                    (FS_ShiftPunchIn != null || FS_ShiftPunchOut != null ||
                            SS_ShiftPunchIn != null || SS_ShiftPunchOut != null)) ? null :
                    ((beforeToday()) ? ((getEffectiveMins() == 0) ? null : String.format("%02d:%02d", getEffectiveMins() / 60, getEffectiveMins() % 60)) : null);
        // "%02d" pads only to two digits, so 6000 minutes would print as "100:00".
        return effectiveMinutes;
    }

    /**
     * Computed on the first call and then served from isBeforeToday. getEffectiveHours may call it
     * twice per evaluation without repeating the date comparison.
     */
    @Override
    public boolean beforeToday() {
        if (isBeforeToday == null) {
            Date today = DateTimeHelper.getTodayDate();
            // Strict comparison against DateTimeHelper.getTodayDate(), so a Date equal to that
            // value counts as not before today. A null Date throws here.
            isBeforeToday = getDate().before(today);
        }
        return isBeforeToday;
    }

    /**
     * Start of the default range: the Monday on or before the first day of the previous month.
     */
    public static Date getDefaultFromDate() {
        Calendar c = Calendar.getInstance();
        // Its return value is ignored, so this line depends on getDatePart adjusting c itself
        // before the month is shifted.
        DateTimeHelper.getDatePart(c);
        // Calendar clamps the day when the previous month is shorter, for example the 31st to the
        // 30th. That is harmless because getFromDate then sets the day to 1.
        c.add(Calendar.MONTH, -1);
        return getFromDate(c);
    }

    /**
     * Moves c to the first of its month, then back to the Monday on or before that day. The passed
     * Calendar is modified, and the result can fall in the previous month.
     */
    public static Date getFromDate(Calendar c) {
        // Set the day of month as first day
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Sunday is handled apart because stepping back to Monday takes 6 days. For other days the
        // step is MONDAY - DAY_OF_WEEK, which with MONDAY = 2 gives Thursday (5) -3 and Saturday
        // (7) -5. Using the constants avoids depending on the locale's first day of the week.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            c.add(Calendar.DAY_OF_MONTH, -6);
        else if (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            c.add(Calendar.DAY_OF_MONTH, -c.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);

        return c.getTime();
    }

    /**
     * Repeats getFromDate's Monday alignment and then adds 42 days, so the two ends of a range sit
     * on the same week grid. It also mutates the passed Calendar.
     */
    public static Date getToDate(Calendar c) {
        // Set the day of month as first day
        c.set(Calendar.DAY_OF_MONTH, 1);
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            c.add(Calendar.DAY_OF_MONTH, -6);
        else if (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            c.add(Calendar.DAY_OF_MONTH, -c.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);

        // Add six weeks to it
        c.add(Calendar.DAY_OF_MONTH, 6 * 7);
        // Six whole weeks after a Monday is again a Monday. The range therefore always covers a
        // full 6 x 7 grid starting at the month's aligned Monday.
        return c.getTime();
    }

    /**
     * End of the default range, based on the current month rather than the previous one. Together
     * with getDefaultFromDate it spans from the previous month's grid start to six weeks past the
     * current month's grid start.
     */
    public static Date getDefaultToDate() {
        Calendar c = Calendar.getInstance();
        DateTimeHelper.getDatePart(c);
        return getToDate(c);
    }

    /**
     * Getters for the version-5 fields declared further down. The HasDate* flags use a get prefix
     * rather than is, matching the interface they override.
     */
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

    /**
     * Getters for the D_ group, all nullable references.
     */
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
     * Returns the boxed value, which may be null for rows that lack it.
     */
    @Override
    public Integer getSummary() {
        return Summary;
    }

    @FieldName("D_RequestId")
    @FieldVersion(version = 5)
    @SerializedName("D_RequestId")
    private Integer D_RequestId;
    @FieldName("D_DayStatusCode")
    @FieldVersion(version = 5)
    @SerializedName("D_DayStatusCode")
    private String D_DayStatusCode;
    @FieldName("D_DayStatusName")
    @FieldVersion(version = 5)
    @SerializedName("D_DayStatusName")
    private String D_DayStatusName;
    @FieldName("D_Type")
    @FieldVersion(version = 5)
    @SerializedName("D_Type")
    private String D_Type;
    @FieldName("D_LeaveStatus")
    @FieldVersion(version = 5)
    @SerializedName("D_LeaveStatus")
    private String D_LeaveStatus;
    @FieldName("D_RequestStaus")
    @FieldVersion(version = 5)
    @SerializedName("D_RequestStaus")
    private String D_RequestStaus;
    @FieldName("D_By")
    @FieldVersion(version = 5)
    @SerializedName("D_By")
    private String D_By;
    @FieldName("VirtualFirstInPunch")
    @FieldVersion(version = 5)
    @SerializedName("VirtualFirstInPunch")
    private Date VirtualFirstInPunch;
    @FieldName("VirtualLastOutPunch")
    @FieldVersion(version = 5)
    @SerializedName("VirtualLastOutPunch")
    private Date VirtualLastOutPunch;
    @FieldName("FS_VirtualFirstInPunch")
    @FieldVersion(version = 5)
    @SerializedName("FS_VirtualFirstInPunch")
    private Date FS_VirtualFirstInPunch;
    @FieldName("FS_VirtualLastOutPunch")
    @FieldVersion(version = 5)
    @SerializedName("FS_VirtualLastOutPunch")
    private Date FS_VirtualLastOutPunch;
    @FieldName("SS_VirtualFirstInPunch")
    @FieldVersion(version = 5)
    @SerializedName("SS_VirtualFirstInPunch")
    private Date SS_VirtualFirstInPunch;
    @FieldName("SS_VirtualLastOutPunch")
    @FieldVersion(version = 5)
    @SerializedName("SS_VirtualLastOutPunch")
    private Date SS_VirtualLastOutPunch;
    /**
     * Primitive booleans, so a missing value reads as false.
     */
    @FieldName("HasDateODFH")
    @FieldVersion(version = 5)
    @SerializedName("HasDateODFH")
    private boolean HasDateODFH;
    @FieldName("HasDateODSH")
    @FieldVersion(version = 5)
    @SerializedName("HasDateODSH")
    private boolean HasDateODSH;
    @FieldName("HasPendingDateODFH")
    @FieldVersion(version = 5)
    @SerializedName("HasPendingDateODFH")
    private boolean HasPendingDateODFH;
    @FieldName("HasPendingDateODSH")
    @FieldVersion(version = 5)
    @SerializedName("HasPendingDateODSH")
    private boolean HasPendingDateODSH;

    @Override
    public void onClick(Context context) {

    }

    /**
     * Builds the card body from the punch, shift and excess-stay values. Each section is shown
     * only when it has data, and the method returns null when no section was shown.
     */
    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup root, CardDismissal dismissal) {
        boolean showDash = false;
        // With a non-null root, LayoutInflater attaches the layout to root and returns root
        // itself. The findViewById calls below therefore search root.
        View view = inflater.inflate(R.layout.dashboard_aggregate_body, root);
        TextView textInpunch = view.findViewById(R.id.textInpunch);
        TextView textOutPunch = view.findViewById(R.id.textOutPunch);
        TextView textOddpunch = view.findViewById(R.id.textOddpunch);
        TextView textExStay = view.findViewById(R.id.textExStay);
        TextView textShiftStart = view.findViewById(R.id.textShiftStart);
        TextView textShiftEnd = view.findViewById(R.id.textShiftEnd);


        View punchLayout = view.findViewById(R.id.punchLayout);
        View oddPunchLayout = view.findViewById(R.id.oddPunchLayout);
        View exStayLayout = view.findViewById(R.id.excessStayLayout);
        View shiftLayout = view.findViewById(R.id.shiftLayout);
        View breakExcessLayout = view.findViewById(R.id.excessBreakLayout);
        // Every section starts hidden. Each later block makes its section visible and sets
        // showDash, which alone decides whether a view or null is returned.
        shiftLayout.setVisibility(View.GONE);
        punchLayout.setVisibility(View.GONE);
        oddPunchLayout.setVisibility(View.GONE);
        exStayLayout.setVisibility(View.GONE);
        breakExcessLayout.setVisibility(View.GONE);
        // The punch row appears if either punch exists. A missing side is made INVISIBLE rather
        // than GONE, so it keeps its space and the other time stays in its column.
        if (getFirstInPunch() != null || getLastOutPunch() != null) {
            showDash = true;
            punchLayout.setVisibility(View.VISIBLE);
            if (getFirstInPunch() != null) {
                // Punch times use the 12-hour format, upper-cased so any AM/PM marker prints in
                // capitals.
                textInpunch.setText(DateTimeHelper.HH_MM_12_HOURS.format(getFirstInPunch()).toUpperCase());
                textInpunch.setVisibility(View.VISIBLE);
            } else {
                textInpunch.setVisibility(View.INVISIBLE);
            }
            if (getLastOutPunch() != null) {
                textOutPunch.setText(DateTimeHelper.HH_MM_12_HOURS.format(getLastOutPunch()).toUpperCase());
                textOutPunch.setVisibility(View.VISIBLE);
            } else {
                textOutPunch.setVisibility(View.INVISIBLE);
            }
        }
        // When the day is a single punch, LastPunch is the one time recorded, shown in the
        // odd-punch slot.
        if(this.isSinglePunch() && getLastPunch() != null) {
            textOddpunch.setText(DateTimeHelper.HH_MM_12_HOURS.format(getLastPunch()).toUpperCase());
            oddPunchLayout.setVisibility(View.VISIBLE);
            showDash = true;
        } else {
            oddPunchLayout.setVisibility(View.GONE);
        }
        // Runs after the single-punch check and sets oddPunchLayout again, so its outcome is the
        // visibility the layout ends with. It treats LastPunch as odd when it matches neither
        // punch: first in 09:00, last out 18:00 and last punch 13:00 shows 13:00.
        // Date.equals(null) is false, so a missing first-in punch never matches.
        if (getLastPunch() != null && !getLastPunch().equals(getFirstInPunch()) && !getLastPunch().equals(getLastOutPunch())) {
            textOddpunch.setText(DateTimeHelper.HH_MM_12_HOURS.format(getLastPunch()).toUpperCase());
            oddPunchLayout.setVisibility(View.VISIBLE);
            showDash = true;
        } else {
            oddPunchLayout.setVisibility(View.GONE);
        }
        // Same pattern as the punch row: the shift row shows if either bound exists, and a missing
        // bound keeps its space as INVISIBLE.
        if (getShiftStart() != null || getShiftEnd() != null) {
            shiftLayout.setVisibility(View.VISIBLE);
            if (getShiftStart() != null) {
                textShiftStart.setText(DateTimeHelper.HH_MM_12_HOURS.format(getShiftStart()).toUpperCase());
                textShiftStart.setVisibility(View.VISIBLE);
            } else {
                textShiftStart.setVisibility(View.INVISIBLE);
            }
            if (getShiftEnd() != null) {
                textShiftEnd.setText(DateTimeHelper.HH_MM_12_HOURS.format(getShiftEnd()).toUpperCase());
                textShiftEnd.setVisibility(View.VISIBLE);
            } else {
                textShiftEnd.setVisibility(View.INVISIBLE);
            }
            showDash = true;
        }
        // Excess stay is a duration held in a Date, so it uses the 24-hour format and no
        // upper-casing.
        if (getExcessStay() != null) {
            textExStay.setText(DateTimeHelper.HH_MM_24_HOURS.format(getExcessStay()));
            exStayLayout.setVisibility(View.VISIBLE);
            showDash = true;
        } else {
            exStayLayout.setVisibility(View.GONE);
        }
        // A null body tells the caller this record has nothing to display.
        if (!showDash)
            return null;
        else
            return view;
    }

    /**
     * Builds a red warning footer from punch and late status. The footer is hidden when there is
     * nothing to warn about, and its arrow always opens MyReportFragment.
     */
    @Override
    public View getFooter(Context context, ViewGroup parent) {
        // As in getBody, inflating with a non-null parent attaches the layout and returns parent.
        View view = LayoutInflater.from(context).inflate(R.layout.dashboard_footer, parent);
        TextView tvFooter = (TextView) view.findViewById(R.id.tvFooter);
        AppCompatImageView forward = view.findViewById(R.id.forward);
        View footer_layout = view.findViewById(R.id.footer_layout);
        footer_layout.setVisibility(View.VISIBLE);

        Date date1=null;
        Date date2=null;
        // date1 is today's date from DateTimeHelper, and date2 is the value getTodayDate(1)
        // returns. Any exception is only printed.
        try {
            date1 = DateTimeHelper.getTodayDate();
            date2 = DateTimeHelper.getTodayDate(1);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        boolean isDateIsGreater = date2.after(date1);
        // Exact millisecond equality, so the record counts as today only when its Date matches
        // getTodayDate() precisely. isDateIsPast uses a strict before instead.
        boolean isDateIsToday = date1.equals(getDate());
        boolean isDateIsPast = getDate().before(date1);
        String footerMsg = "";
        // Only the first matching punch warning is used. For past dates the order is no punches,
        // then single punch, then odd punch. The missing-in-punch warning applies only when the
        // record is for today.
        if (isNoInOutPunch() && isDateIsPast) {
            tvFooter.setTextColor(Color.RED);
            footerMsg += "You have <b>no in punch & out punch</b>";
        } else if (isSinglePunch() && isDateIsPast) {
            footerMsg += "You have <b>single punch</b>";
        } else if (getLastPunch() != null && !getLastPunch().equals(getFirstInPunch()) && !getLastPunch().equals(getLastOutPunch()) && isDateIsPast) {
            footerMsg += "You have <b>odd punch</b>";
        } else if (getFirstInPunch() == null && isDateIsToday) {
            footerMsg += "You have <b>no in punch</b>";
        }

         // The late message is added after any punch warning, separated by an HTML line break. A
         // past record that is single punch and late reads "You have single punch", a break, then
         // "You were late by" with the Late duration.
         if (getLate() != null) {
            if (footerMsg.trim().length() > 0)
                footerMsg += "<br />";
            tvFooter.setTextColor(context.getResources().getColor(R.color.red));
            footerMsg += "You " + (isDateIsToday ? "are" : "were") + " <b>late by " +
                    DateTimeHelper.HH_MM_24_HOURS.format(getLate()) + "</b>";
        }
        // An empty message hides the footer. Otherwise the trimmed text is parsed as HTML so the
        // <b> and <br /> tags render, and the colour is set to R.color.red.
        if (footerMsg.length() == 0)
            footer_layout.setVisibility(View.GONE);
        else {
            tvFooter.setText(Html.fromHtml(footerMsg.trim()));
            tvFooter.setTextColor(context.getResources().getColor(R.color.red));
            footer_layout.setVisibility(View.VISIBLE);
        }

        // The arrow opens MyReportFragment with the title "My Reports" through showFragment,
        // inherited from AbstractDashboardCard.
        forward.setOnClickListener(e -> {
            showFragment(context, new MyReportFragment(), "My Reports",true);
        });
        return view;
    }

    /**
     * Returns "Today", a date formatted with MMM_DD_YYYY, or "" when the record has no Date.
     */
    @Override
    public String getSubHeader() {
        if (getDate() != null) {
            // Compares the time-stripped record date with getTodayDate() in milliseconds. A record
            // stamped later in the day still matches here, although beforeToday and getFooter
            // compare the raw Date.
            if (DateTimeHelper.getDatePart(getDate()).getTime() == DateTimeHelper.getTodayDate().getTime())
                return "Today";
            else {
                return DateTimeHelper.MMM_DD_YYYY.format(getDate());
            }
        } else
            return "";
    }

    /**
     * The same fixed header for every record of this type.
     */
    @Override
    public String getHeader(Context context) {
        return "Mine";
    }

    /**
     * Constant for all instances of this class.
     */
    @Override
    public int getItemTypeId() {
        return 9;
    }

    public void updateDeviationRequest(IDeviationRequest deviationRequest) {

    }

    /**
     * Always null here, so callers must handle a missing request status for this card type.
     */
    @Override
    public RequestStatusEnum getRequestStatus() {
        return null;
    }

    /**
     * Constant for all instances of this class.
     */
    @Override
    public int getViewId() {
        return 1;
    }

    /**
     * Delegates the Summary code, which may be null, to SummaryEnum.getSummaryEnumType.
     */
    @Override
    public SummaryEnum getSummaryEnum() {
        return SummaryEnum.getSummaryEnumType(getSummary());
    }

    /**
     * The D_ fields are the only ones in this class with setters. Gson and the database fill
     * everything else directly, but these can be changed on an already loaded record.
     */
    public void setD_RequestId(Integer d_RequestId) {
        this.D_RequestId = d_RequestId;
    }

    public void setD_DayStatusCode(String d_DayStatusCode) {
        this.D_DayStatusCode = d_DayStatusCode;
    }

    public void setD_DayStatusName(String d_DayStatusName) {
        this.D_DayStatusName = d_DayStatusName;
    }

    public void setD_Type(String d_Type) {
        this.D_Type = d_Type;
    }

    public void setD_LeaveStatus(String d_LeaveStatus) {
        this.D_LeaveStatus = d_LeaveStatus;
    }

    public void setD_RequestStaus(String d_RequestStaus) {
        this.D_RequestStaus = d_RequestStaus;
    }

    public void setD_By(String d_By) {
        this.D_By = d_By;
    }

    /**
     * Null and every value other than 1 give false. For example 0 and 2 both return false, and
     * only 1 returns true.
     */
    @Override
    public boolean CanRegularize() {
        if(CanRegularize == null)
            return false;
        return CanRegularize == 1;
    }

    @Override
    public void mailWish(Context context, CardDismissal cardDismissal) {

    }

    @Override
    public void onDismiss() {

    }
}
