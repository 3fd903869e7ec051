/*
 * Read contract for one associate's computed attendance day. It combines the shift window and
 * grace settings, the punches, minute totals (break, overtime, late, early, shortfall, excess
 * stay), period boundaries, validation and regularization state, and nested lists of in/out,
 * merged, break and overtime data.
 */
package crystal.mobile.wallet.timeattendance.beans;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public interface ITimeAttendance {


    /**
     * Identifiers here mix UUID values with int values such as the company, associate and session
     * ids, so callers cannot compare them as one type.
     */
    UUID getAttendanceId();

    UUID getAttendanceSettingId();

    Date getAttendanceDate();

    Date getAttendanceMonth();

    Date getShiftStart();

    Date getShiftEnd();

    Date getRequiredPunchIn();

    Date getRequiredPunchOut();

    Date getShiftFHEnd();

    Date getShiftSHStart();

    /**
     * Getters typed as boxed Boolean can return null. Unboxing such a value into a boolean throws
     * NullPointerException, so check for null first.
     */
    Boolean getValidating();

    String getXmlData();

    boolean isHasPermission();

    UUID getShiftId();

    int getCompanyId();

    int getAssociateId();

    boolean isHoliday();

    UUID getWeekOffRuleId();

    boolean isWeekOff();

    Date getFirstInPunch();

    Date getLastPunch();

    Date getLastOutPunch();

    boolean isUnswipe();

    boolean isSinglePunch();

    boolean isNoOutPunch();

    boolean isLeaveFH();

    boolean isLeaveSH();

    Date getShiftPunchIn();

    Date getShiftPunchOut();

    Boolean getLateEarlyGoingAdjustWithOT();

    int getTotalBreakMins();

    int getBreakCutOffMins();

    int getShiftBreakMins();

    int getShiftWorkHourMins();

    int getOverTimeMins();

    Date getLateStart();

    Date getLateEnd();

    Date getEarlyComingStart();

    Date getEarlyComingEnd();

    Date getEarlyGoingStart();

    Date getEarlyGoingEnd();

    Date getInvalidateDate();

    /**
     * Minute settings are plain int values, so an unset value reads as 0 and cannot be told apart
     * from an explicit zero.
     */
    int getFlexiShiftOffset();

    int getShiftBreakCutOffMins();

    Boolean getShiftBreakAsBreak();

    /**
     * Unlike the month, week, quarter and half-year boundaries that follow, which are Date values,
     * this start value is an int.
     */
    int getAttendanceStartDate();

    Date getMonthStartDate();

    Date getMonthEndDate();

    Date getWeekStartDate();

    Date getQuaterStartDate();

    Date getQuaterEndDate();

    Date getHalfYearStartDate();

    Date getHalfYearEndDate();

    boolean isInvalidateData();

    int getWeekDayId();

    int getWeekId();

    String getHolidayName();

    Date getExcessStayStart();

    Date getExcessStayEnd();

    int getCalcOTFromShiftEndMins();

    int getExcessStayMins();

    Boolean getExcessStayConsiderAsOT();

    int getMinOTMins();

    int getMaxOTMins();

    int getOT_RoundOffMins();

    int getOT_RoundOff();

    Boolean getExcessBreakAsShortfall();

    int getExcessBreakMins();

    Boolean getEarlyComingConsiderAsOT();

    int getEarlyComingMins();

    Boolean getWorkingHoursInLeaveConsiderAsOT();

    Boolean getEarlyGoingAsShortfall();

    int getEarlyGoingMins();

    Boolean getWorkingHoursConsiderAsOT();

    int getInGraceTimeMins();

    int getOutGraceTimeMins();

    int getUnauthorizedMins();

    int getShortfallCutOffMins();

    int getShortfallMins();

    int getPartitionColumn();

    int getEffectiveHoursMins();

    UUID getHolidayMasterId();

    UUID getShiftRuleId();

    Boolean getEarlyGoingFromGraceTime();

    UUID getHolidayBusinessSettingId();

    UUID getWorkdayBusinessSettingId();

    UUID getWeekoffBusinessSettingId();

    Boolean getLateFromGraceTime();

    Boolean getLateAsShortfall();

    int getLateMins();

    Date getCreatedDate();

    UUID getLeavePeriodId();

    UUID getLeavePeriodRuleId();

    Date getLeavePeriodStartDate();

    Date getLeavePeriodEndDate();

    int getFlexiType();

    /**
     * getValidationGroupingId is a String of the same name and type as ApiValidationGrouping's
     * ValidationGroupingId, which allows a day that needs regularizing to be matched to its
     * grouping's add, cancel and delete permissions.
     */
    boolean isNeedRegularize();

    String getValidationGroupingId();

    String getValidationActionItemId();

    UUID getValidationTaskId();

    /**
     * Ten numbered element ids, each with its own popup id, are exposed as fixed getters and not
     * as a list. Adding an eleventh would mean adding two more methods.
     */
    int getElementExistId1();

    int getElementExistId1_PopupId();

    int getElementExistId2();

    int getElementExistId2_PopupId();

    int getElementExistId3();

    int getElementExistId3_PopupId();

    int getElementExistId4();

    int getElementExistId4_PopupId();

    int getElementExistId5();

    int getElementExistId5_PopupId();

    int getElementExistId6();

    int getElementExistId6_PopupId();

    int getElementExistId7();

    int getElementExistId7_PopupId();

    int getElementExistId8();

    int getElementExistId8_PopupId();

    int getElementExistId9();

    int getElementExistId9_PopupId();

    int getElementExistId10();

    int getElementExistId10_PopupId();

    int getSessionId();

    /**
     * These lists hold the detail rows behind the day's totals. Nothing here says whether an empty
     * day returns null or an empty list.
     */
    List<ApiOverTimes> getOverTimeData();

    List<ApiInOutData> getInOutData();

    List<ApiMergedInOutData> getMergedInOutData();

    List<ApiBreakData> getBreakData();

    /**
     * The absent flags are boxed and can be null, while the present flags are primitives, so
     * "absent" and "not present" are not simply opposites in this contract.
     */
    Boolean getIsAbsentFH();

    Boolean getIsAbsentSH();

    boolean getIsPresentFH();

    boolean getIsPresentSH();

    boolean isValidationCompleted();

}
