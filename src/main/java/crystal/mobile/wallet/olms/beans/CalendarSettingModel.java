/*
 * Holds one row of calendar display settings: nullable on/off flags for daily event kinds and for
 * monthly summary kinds, plus a priority, an association flag and a deleted flag. Gson fills the
 * fields from JSON using the @SerializedName keys, and the same strings are given to @FieldName as
 * the stored column names. The class-level annotations tie the model to the ApiCalendarSetting
 * table of WalletDatabase and to the SyncCalendarSettings method of
 * OLMSApiAggregateDataWebService. The class has no logic of its own: every getter returns its
 * field unchanged and every setter overwrites it.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.olms.web.OLMSApiAggregateDataWebService;

/**
 * Marks the class as a sync module with defaultSync set to false; the moduleId string is passed as
 * given and nothing in this class reads it.
 */
@crystal.mobile.wallet.core.sync.annotation.Module(defaultSync = false, moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D")
@Table(name = "ApiCalendarSetting", dataSet = WalletDatabase.class, version = 27, autoIncrementID = true)
@Sync(methodName = "SyncCalendarSettings", webService = OLMSApiAggregateDataWebService.class, syncID = CalendarSettingModel.$TYPE, syncEvery = 24 * 60 * 60 * 1000L, syncHelper = SyncHelper.class, isSecure = true)
public class CalendarSettingModel {
    public static final String $TYPE = "ApiCalendarSetting";

    /**
     * As an int this reads 0 when the JSON omits SId, and since it is private with no setter and
     * no code here assigns it, only reflection-based filling such as Gson's can set it.
     */
    @SerializedName("SId")
    @FieldName("SId")
    @IsSubID
    private int SId;

    /**
     * Each Calendar_Event_* flag uses one string for both the JSON key and the column; as a
     * Boolean wrapper it stays null when the key is absent, so the model keeps three states apart:
     * true, false and not sent.
     */
    @SerializedName("Calendar_Event_dateOnDuty")
    @FieldName("Calendar_Event_dateOnDuty")
    private Boolean calendarEventDateOnDuty;

    @SerializedName("Calendar_Event_dualRecord")
    @FieldName("Calendar_Event_dualRecord")
    private Boolean calendarEventDualRecord;

    @SerializedName("Calendar_Event_earlyExcessStay")
    @FieldName("Calendar_Event_earlyExcessStay")
    private Boolean calendarEventEarlyExcessStay;

    @SerializedName("Calendar_Event_earlyGoing")
    @FieldName("Calendar_Event_earlyGoing")
    private Boolean calendarEventEarlyGoing;

    @SerializedName("Calendar_Event_effectiveHours")
    @FieldName("Calendar_Event_effectiveHours")
    private Boolean calendarEventEffectiveHours;

    @SerializedName("Calendar_Event_excessStay")
    @FieldName("Calendar_Event_excessStay")
    private Boolean calendarEventExcessStay;

    @SerializedName("Calendar_Event_holiday")
    @FieldName("Calendar_Event_holiday")
    private Boolean calendarEventHoliday;

    @SerializedName("Calendar_Event_late")
    @FieldName("Calendar_Event_late")
    private Boolean calendarEventLate;

    @SerializedName("Calendar_Event_leave")
    @FieldName("Calendar_Event_leave")
    private Boolean calendarEventLeave;

    @SerializedName("Calendar_Event_noPunch")
    @FieldName("Calendar_Event_noPunch")
    private Boolean calendarEventNoPunch;

    @SerializedName("Calendar_Event_onDuty")
    @FieldName("Calendar_Event_onDuty")
    private Boolean calendarEventOnDuty;

    @SerializedName("Calendar_Event_permission")
    @FieldName("Calendar_Event_permission")
    private Boolean calendarEventPermission;

    @SerializedName("Calendar_Event_punch")
    @FieldName("Calendar_Event_punch")
    private Boolean calendarEventPunch;

    @SerializedName("Calendar_Event_regularization")
    @FieldName("Calendar_Event_regularization")
    private Boolean calendarEventRegularization;

    @SerializedName("Calendar_Event_shift")
    @FieldName("Calendar_Event_shift")
    private Boolean calendarEventShift;

    @SerializedName("Calendar_Event_shortFall")
    @FieldName("Calendar_Event_shortFall")
    private Boolean calendarEventShortFall;

    @SerializedName("Calendar_Event_singlePunch")
    @FieldName("Calendar_Event_singlePunch")
    private Boolean calendarEventSinglePunch;

    @SerializedName("Calendar_Event_timeLogGeoApproval")
    @FieldName("Calendar_Event_timeLogGeoApproval")
    private Boolean calendarEventTimeLogGeoApproval;

    @SerializedName("Calendar_Event_totalWorkHours")
    @FieldName("Calendar_Event_totalWorkHours")
    private Boolean calendarEventTotalWorkHours;

    @SerializedName("Calendar_Event_unswipe")
    @FieldName("Calendar_Event_unswipe")
    private Boolean calendarEventUnswipe;

    @SerializedName("Calendar_Event_weekoff")
    @FieldName("Calendar_Event_weekoff")
    private Boolean calendarEventWeekoff;

    @SerializedName("Calendar_Event_validationCompleted")
    @FieldName("Calendar_Event_validationCompleted")
    private Boolean calendarEventValidationCompleted;

    /**
     * The Calendar_Month_* flags follow the same pattern as the event flags. Names such as late,
     * leave and onDuty exist in both groups as separate fields, so setting one leaves the other
     * unchanged.
     */
    @SerializedName("Calendar_Month_absent")
    @FieldName("Calendar_Month_absent")
    private Boolean calendarMonthAbsent;

    @SerializedName("Calendar_Month_earlyGoing")
    @FieldName("Calendar_Month_earlyGoing")
    private Boolean calendarMonthEarlyGoing;

    @SerializedName("Calendar_Month_excessStay")
    @FieldName("Calendar_Month_excessStay")
    private Boolean calendarMonthExcessStay;

    @SerializedName("Calendar_Month_late")
    @FieldName("Calendar_Month_late")
    private Boolean calendarMonthLate;

    @SerializedName("Calendar_Month_leave")
    @FieldName("Calendar_Month_leave")
    private Boolean calendarMonthLeave;

    @SerializedName("Calendar_Month_onDuty")
    @FieldName("Calendar_Month_onDuty")
    private Boolean calendarMonthOnDuty;

    /**
     * Unlike the flags, Priority is a primitive int, so a missing key yields 0 rather than null,
     * and a caller cannot tell a sent 0 from an absent value.
     */
    @SerializedName("Priority")
    @FieldName("Priority")
    private int Priority;

    @SerializedName("Calendar_Month_permission")
    @FieldName("Calendar_Month_permission")
    private Boolean calendarMonthPermission;

    /**
     * HasAssociate and IsDeleted keep capitalised field names matching their keys; like the other
     * Boolean fields they can be null.
     */
    @SerializedName("HasAssociate")
    @FieldName("HasAssociate")
    private Boolean HasAssociate;

    /**
     * Read and written through getDeleted and setDeleted, whose names leave out the Is prefix of
     * the field and key.
     */
    @SerializedName("IsDeleted")
    @FieldName("IsDeleted")
    private Boolean IsDeleted;

    @IsID
    private int _id;

    /**
     * Returns 0 on an instance built with new, since nothing in this class assigns _id.
     */
    public int get_id() {
        return _id;
    }

    public int getSId() {
        return SId;
    }

    /**
     * Getters return the stored wrapper as is, including null; unboxing the result into a boolean,
     * as in if (getCalendarEventLate()), throws NullPointerException when the flag was not sent.
     */
    public Boolean getCalendarEventDateOnDuty() {
        return calendarEventDateOnDuty;
    }

    public Boolean getCalendarEventDualRecord() {
        return calendarEventDualRecord;
    }

    public Boolean getCalendarEventEarlyExcessStay() {
        return calendarEventEarlyExcessStay;
    }

    public Boolean getCalendarEventEarlyGoing() {
        return calendarEventEarlyGoing;
    }

    public Boolean getCalendarEventEffectiveHours() {
        return calendarEventEffectiveHours;
    }

    public Boolean getCalendarEventExcessStay() {
        return calendarEventExcessStay;
    }

    public Boolean getCalendarEventHoliday() {
        return calendarEventHoliday;
    }

    public Boolean getCalendarEventLate() {
        return calendarEventLate;
    }

    public Boolean getCalendarEventLeave() {
        return calendarEventLeave;
    }

    public Boolean getCalendarEventNoPunch() {
        return calendarEventNoPunch;
    }

    public Boolean getCalendarEventOnDuty() {
        return calendarEventOnDuty;
    }

    public Boolean getCalendarEventPermission() {
        return calendarEventPermission;
    }

    public Boolean getCalendarEventPunch() {
        return calendarEventPunch;
    }

    public Boolean getCalendarEventRegularization() {
        return calendarEventRegularization;
    }

    public Boolean getCalendarEventShift() {
        return calendarEventShift;
    }

    public Boolean getCalendarEventShortFall() {
        return calendarEventShortFall;
    }

    public Boolean getCalendarEventSinglePunch() {
        return calendarEventSinglePunch;
    }

    public Boolean getCalendarEventTimeLogGeoApproval() {
        return calendarEventTimeLogGeoApproval;
    }

    public Boolean getCalendarEventTotalWorkHours() {
        return calendarEventTotalWorkHours;
    }

    public Boolean getCalendarEventUnswipe() {
        return calendarEventUnswipe;
    }

    public Boolean getCalendarEventValidationCompleted() {
        return calendarEventValidationCompleted;
    }

    public Boolean getCalendarEventWeekoff() {
        return calendarEventWeekoff;
    }

    public Boolean getCalendarMonthAbsent() {
        return calendarMonthAbsent;
    }

    public Boolean getCalendarMonthEarlyGoing() {
        return calendarMonthEarlyGoing;
    }

    public Boolean getCalendarMonthExcessStay() {
        return calendarMonthExcessStay;
    }

    public Boolean getCalendarMonthLate() {
        return calendarMonthLate;
    }

    public Boolean getCalendarMonthLeave() {
        return calendarMonthLeave;
    }

    public Boolean getCalendarMonthOnDuty() {
        return calendarMonthOnDuty;
    }

    public Boolean getCalendarMonthPermission() {
        return calendarMonthPermission;
    }

    /**
     * Returns the primitive, so it is never null; it is 0 when the key was not sent.
     */
    public int getPriority() { return Priority; }

    public Boolean getHasAssociate() { return HasAssociate; }

    /**
     * Returns IsDeleted, which is null when the key was absent, so
     * Boolean.TRUE.equals(getDeleted()) treats null as not deleted without unboxing.
     */
    public Boolean getDeleted() { return IsDeleted; }

    /**
     * Setters assign with no check, so passing null puts a flag back into the not-sent state; none
     * of them touches SId or _id.
     */
    public void setCalendarEventDateOnDuty(Boolean calendarEventDateOnDuty) {
        this.calendarEventDateOnDuty = calendarEventDateOnDuty;
    }

    public void setCalendarEventDualRecord(Boolean calendarEventDualRecord) {
        this.calendarEventDualRecord = calendarEventDualRecord;
    }

    public void setCalendarEventEarlyExcessStay(Boolean calendarEventEarlyExcessStay) {
        this.calendarEventEarlyExcessStay = calendarEventEarlyExcessStay;
    }

    public void setCalendarEventEarlyGoing(Boolean calendarEventEarlyGoing) {
        this.calendarEventEarlyGoing = calendarEventEarlyGoing;
    }

    public void setCalendarEventEffectiveHours(Boolean calendarEventEffectiveHours) {
        this.calendarEventEffectiveHours = calendarEventEffectiveHours;
    }

    public void setCalendarEventExcessStay(Boolean calendarEventExcessStay) {
        this.calendarEventExcessStay = calendarEventExcessStay;
    }

    public void setCalendarEventHoliday(Boolean calendarEventHoliday) {
        this.calendarEventHoliday = calendarEventHoliday;
    }

    public void setCalendarEventLate(Boolean calendarEventLate) {
        this.calendarEventLate = calendarEventLate;
    }

    public void setCalendarEventLeave(Boolean calendarEventLeave) {
        this.calendarEventLeave = calendarEventLeave;
    }

    public void setCalendarEventNoPunch(Boolean calendarEventNoPunch) {
        this.calendarEventNoPunch = calendarEventNoPunch;
    }

    public void setCalendarEventOnDuty(Boolean calendarEventOnDuty) {
        this.calendarEventOnDuty = calendarEventOnDuty;
    }

    public void setCalendarEventPermission(Boolean calendarEventPermission) {
        this.calendarEventPermission = calendarEventPermission;
    }

    public void setCalendarEventPunch(Boolean calendarEventPunch) {
        this.calendarEventPunch = calendarEventPunch;
    }

    public void setCalendarEventRegularization(Boolean calendarEventRegularization) {
        this.calendarEventRegularization = calendarEventRegularization;
    }

    public void setCalendarEventShift(Boolean calendarEventShift) {
        this.calendarEventShift = calendarEventShift;
    }

    public void setCalendarEventShortFall(Boolean calendarEventShortFall) {
        this.calendarEventShortFall = calendarEventShortFall;
    }

    public void setCalendarEventSinglePunch(Boolean calendarEventSinglePunch) {
        this.calendarEventSinglePunch = calendarEventSinglePunch;
    }

    public void setCalendarEventTimeLogGeoApproval(Boolean calendarEventTimeLogGeoApproval) {
        this.calendarEventTimeLogGeoApproval = calendarEventTimeLogGeoApproval;
    }

    public void setCalendarEventTotalWorkHours(Boolean calendarEventTotalWorkHours) {
        this.calendarEventTotalWorkHours = calendarEventTotalWorkHours;
    }

    public void setCalendarEventUnswipe(Boolean calendarEventUnswipe) {
        this.calendarEventUnswipe = calendarEventUnswipe;
    }

    public void setCalendarEventValidationCompleted(Boolean calendarEventValidationCompleted) {
        this.calendarEventValidationCompleted = calendarEventValidationCompleted;
    }

    public void setCalendarEventWeekoff(Boolean calendarEventWeekoff) {
        this.calendarEventWeekoff = calendarEventWeekoff;
    }

    public void setCalendarMonthAbsent(Boolean calendarMonthAbsent) {
        this.calendarMonthAbsent = calendarMonthAbsent;
    }

    public void setCalendarMonthEarlyGoing(Boolean calendarMonthEarlyGoing) {
        this.calendarMonthEarlyGoing = calendarMonthEarlyGoing;
    }

    public void setCalendarMonthExcessStay(Boolean calendarMonthExcessStay) {
        this.calendarMonthExcessStay = calendarMonthExcessStay;
    }

    public void setCalendarMonthLate(Boolean calendarMonthLate) {
        this.calendarMonthLate = calendarMonthLate;
    }

    public void setCalendarMonthLeave(Boolean calendarMonthLeave) {
        this.calendarMonthLeave = calendarMonthLeave;
    }

    public void setCalendarMonthOnDuty(Boolean calendarMonthOnDuty) {
        this.calendarMonthOnDuty = calendarMonthOnDuty;
    }

    public void setCalendarMonthPermission(Boolean calendarMonthPermission) {
        this.calendarMonthPermission = calendarMonthPermission;
    }

    /**
     * Assigns without a range check, so negative values are kept as given.
     */
    public void setPriority(int priority) { Priority = priority; }

    public void setHasAssociate(Boolean hasAssociate) { HasAssociate = hasAssociate; }

    public void setDeleted(Boolean deleted) { IsDeleted = deleted; }
}
