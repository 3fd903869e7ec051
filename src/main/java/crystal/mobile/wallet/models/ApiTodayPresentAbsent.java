/*
 * Holds a set of attendance counts that Gson reads from JSON, one int per key such as Present,
 * Absent, Late or Weekoff, each with a getter and a setter. The fields are also public, so callers
 * may read or write them directly instead of through the accessors.
 */
package crystal.mobile.wallet.models;

import com.google.gson.annotations.SerializedName;

public class ApiTodayPresentAbsent {
    /**
     * $TYPE holds the class's simple name as a string, and nothing here reads it.
     */
    public static final String $TYPE = "ApiTodayPresentAbsent";

    /**
     * Every count is a primitive int, so a key absent from the JSON leaves 0 rather than null. A
     * zero here can therefore mean either a real zero or a missing value.
     */
    @SerializedName("EarlyComing")
    public int EarlyComing;

    @SerializedName("EarlyGoing")
    public int EarlyGoing;

    @SerializedName("ExcessStay")
    public int ExcessStay;

    @SerializedName("Holiday")
    public int Holiday;

    @SerializedName("Late")
    public int Late;

    @SerializedName("Leave")
    public int Leave;

    /**
     * LeaveF, LeaveFH and LeaveSH are separate keys from Leave; this class keeps them apart and
     * never sums them.
     */
    @SerializedName("LeaveF")
    public int LeaveF;

    @SerializedName("LeaveFH")
    public int LeaveFH;

    @SerializedName("LeaveSH")
    public int LeaveSH;

    @SerializedName("Present")
    public int Present;

    @SerializedName("Absent")
    public int Absent;

    @SerializedName("Shortfall")
    public int Shortfall;

    @SerializedName("Unswipe")
    public int Unswipe;

    @SerializedName("Weekoff")
    public int Weekoff;

    /**
     * Accessors pass the field straight through with no check, so negative or otherwise unusual
     * counts from the server are kept exactly as sent.
     */
    public int getAbsent() {
        return Absent;
    }

    public void setAbsent(int absent) {
        Absent = absent;
    }

    public int getEarlyComing() {
        return EarlyComing;
    }

    public void setEarlyComing(int earlyComing) {
        EarlyComing = earlyComing;
    }

    public int getEarlyGoing() {
        return EarlyGoing;
    }

    public void setEarlyGoing(int earlyGoing) {
        EarlyGoing = earlyGoing;
    }

    public int getExcessStay() {
        return ExcessStay;
    }

    public void setExcessStay(int excessStay) {
        ExcessStay = excessStay;
    }

    public int getHoliday() {
        return Holiday;
    }

    public void setHoliday(int holiday) {
        Holiday = holiday;
    }

    public int getLate() {
        return Late;
    }

    public void setLate(int late) {
        Late = late;
    }

    public int getLeave() {
        return Leave;
    }

    public void setLeave(int leave) {
        Leave = leave;
    }

    public int getLeaveF() {
        return LeaveF;
    }

    public void setLeaveF(int leaveF) {
        LeaveF = leaveF;
    }

    public int getLeaveFH() {
        return LeaveFH;
    }

    public void setLeaveFH(int leaveFH) {
        LeaveFH = leaveFH;
    }

    public int getLeaveSH() {
        return LeaveSH;
    }

    public void setLeaveSH(int leaveSH) {
        LeaveSH = leaveSH;
    }

    public int getPresent() {
        return Present;
    }

    public void setPresent(int present) {
        Present = present;
    }

    public int getShortfall() {
        return Shortfall;
    }

    public void setShortfall(int shortfall) {
        Shortfall = shortfall;
    }

    public int getUnswipe() {
        return Unswipe;
    }

    public void setUnswipe(int unswipe) {
        Unswipe = unswipe;
    }

    public int getWeekoff() {
        return Weekoff;
    }

    public void setWeekoff(int weekoff) {
        Weekoff = weekoff;
    }
}
