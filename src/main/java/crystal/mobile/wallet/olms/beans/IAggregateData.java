/*
 * Declares the read accessors for aggregated attendance data of one employee and date: identity,
 * shift bounds, punch times, grace, late and early-going windows, status flags, pending-request
 * flags and request and summary values. Many values appear three times, unprefixed and with the
 * FS_ or SS_ prefix, as in getLate, getFS_Late and getSS_Late. There are no default methods or
 * constants, so an implementing class must supply every method, and nothing here says how any
 * value is computed.
 */
package crystal.mobile.wallet.olms.beans;

import java.util.Date;
import java.util.UUID;

public interface IAggregateData {
    /**
     * Effective time comes in three shapes: int minutes here and in getFS_EffectiveMins and
     * getSS_EffectiveMins, a Date from getMinEffectiveHours and a String from getEffectiveHours;
     * nothing in the interface ties them together.
     */
    int getEffectiveMins();

    Date getFS_ShiftStart();

    Date getFS_ShiftEnd();

    String getEmployeeCode();

    Date getMinEffectiveHours();

    boolean isLateFromGraceTime();

    boolean isEarlyFromGraceTime();

    String getFlexiType();

    Date getLateStart();

    Date getLateEnd();

    Date getEarlyGoingStart();

    Date getEarlyGoingEnd();

    int getFS_EffectiveMins();

    Date getFS_LastOutPunch();

    Date getFS_VirtualFirstInPunch();

    Date getFS_VirtualLastOutPunch();

    Date getFS_FirstInPunch();

    Date getFS_RequiredPunchIn();

    Date getFS_RequiredPunchOut();

    String getD_LeaveStatus();

    String getShiftName();

    boolean isHasOnDuty();

    Date getSS_VirtualFirstInPunch();

    Date getLastOutPunch();

    Date getShiftFHEnd();

    Date getSS_FirstInPunch();

    boolean isHasPendingOnDuty();

    Date getSS_RequiredPunchIn();

    Date getSS_ShiftEnd();

    String getD_By();

    Date getEarlyGoing();

    /**
     * Integer rather than int, like getShiftId, getSummary and getD_RequestId, so these may return
     * null while the int and boolean methods cannot.
     */
    Integer getEmployeeId();

    Date getShiftStart();

    Date getSS_RequiredPunchOut();

    Date getLate();

    boolean isHasLeaveFH();

    boolean isNoInOutPunch();

    boolean isFS_NoInOutPunch();

    String getD_DayStatusCode();

    int getSS_EffectiveMins();

    boolean isDualShift();

    boolean isFS_DualRecord();

    Date getEarlyExcessStay();

    boolean isSS_NoInOutPunch();

    Date getSS_EarlyGoingEnd();

    Date getExcessStay();

    String getShiftShortName();

    String getEffectiveHours();

    Date getFS_Late();

    Date getFS_ExcessStay();

    Date getShortFallCutOff();

    Date getVirtualFirstInPunch();

    boolean isDualRecord();

    Date getFS_ShiftPunchOut();

    Date getShiftSHStart();

    boolean hasLeaveWholeDay();

    boolean isUnSwipe();

    Date getFS_ShiftPunchIn();

    boolean isSS_DualRecord();

    boolean isHasPermission();

    Date getSS_ShiftPunchIn();

    Date getSS_EarlyGoing();

    boolean isWeekOff();

    Date getSS_ShiftStart();

    /**
     * Four of the on-duty flags use a get prefix rather than is, and CanRegularize starts with a
     * capital letter; implementations must match these names exactly.
     */
    boolean getHasPendingDateODFH();

    Date getShiftPunchIn();

    Date getVirtualLastOutPunch();

    boolean getHasDateODSH();

    Date getSS_EarlyGoingStart();

    boolean isSS_SinglePunch();

    boolean isValidationCompleted();

    boolean isHasPendingPermission();

    boolean isHasPendingLeaveSH();

    boolean isShortFall();

    boolean isHoliday();

    Date getSS_ShiftPunchOut();

    String getEmployeeName();

    boolean hasDeviation();

    UUID getId();

    boolean isSS_ShortFall();

    Date getRequiredPunchIn();

    Date getFirstInPunch();

    RequestStatusEnum getRequestStatus();

    /**
     * The summary comes both as a raw Integer and as a SummaryEnum from getSummaryEnum, and the
     * request status both as a String from getD_RequestStaus and as RequestStatusEnum from
     * getRequestStatus; the interface does not fix how each pair relates.
     */
    Integer getSummary();

    Date getGraceTimeStart();

    String getD_DayStatusName();

    SummaryEnum getSummaryEnum();

    Date getSS_VirtualLastOutPunch();

    boolean beforeToday();

    Date getSS_LateEnd();

    boolean isShortFallActive();

    boolean hasLeave();

    Date getLastPunch();

    Date getDate();

    boolean getHasPendingDateODSH();

    Integer getD_RequestId();

    boolean isHasLeaveSH();

    String getD_RequestStaus();

    boolean getHasDateODFH();

    Date getSS_Late();

    String getHolidayDescription();

    String getD_Type();

    Date getGraceTimeEnd();

    Date getSS_ExcessStay();

    boolean CanRegularize();

    boolean isSinglePunch();

    boolean isHasPendingLeaveFH();

    Date getFS_EarlyGoingEnd();

    Date getFS_EarlyExcessStay();

    boolean isFS_SinglePunch();

    Date getFS_LateStart();

    Date getFS_EarlyGoing();

    Date getFS_EarlyGoingStart();

    boolean isFS_ShortFall();

    Date getShiftPunchOut();

    Integer getShiftId();

    Date getSS_EarlyExcessStay();

    Date getSS_LateStart();

    Date getShiftEnd();

    Date getRequiredPunchOut();

    Date getFS_LateEnd();

    Date getSS_LastOutPunch();
}
