/*
 * Holds one balance period of an event type as Gson reads it: the FromDate to ToDate range,
 * opening, used and balance amounts kept both as fractional days and as whole minutes, plus
 * counts, the hourly and date-wise flags, an expiry flag and an entry source. Each value has a
 * plain getter and setter with no checks or arithmetic, so no value here is derived from another.
 * Fields are package-private and declared after the accessors, so classes in the same package can
 * also read them directly.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

public class ApiEventBalanceInfo {
    public static final String $TYPE = "EventBalanceInfo";

    public UUID getEventBalanceId() {
        return EventBalanceId;
    }

    public void setEventBalanceId(UUID eventBalanceId) {
        EventBalanceId = eventBalanceId;
    }

    public Date getFromDate() {
        return FromDate;
    }

    public void setFromDate(Date fromDate) {
        FromDate = fromDate;
    }

    public Date getToDate() {
        return ToDate;
    }

    public void setToDate(Date toDate) {
        ToDate = toDate;
    }

    public double getOpeningDays() {
        return OpeningDays;
    }

    public void setOpeningDays(double openingDays) {
        OpeningDays = openingDays;
    }

    public int getOpeningMins() {
        return OpeningMins;
    }

    public void setOpeningMins(int openingMins) {
        OpeningMins = openingMins;
    }

    public double getUsedDays() {
        return UsedDays;
    }

    public void setUsedDays(double usedDays) {
        UsedDays = usedDays;
    }

    public int getUsedMins() {
        return UsedMins;
    }

    public void setUsedMins(int usedMins) {
        UsedMins = usedMins;
    }

    public double getBalanceDays() {
        return BalanceDays;
    }

    public void setBalanceDays(double balanceDays) {
        BalanceDays = balanceDays;
    }

    public int getBalanceMins() {
        return BalanceMins;
    }

    public void setBalanceMins(int balanceMins) {
        BalanceMins = balanceMins;
    }

    public String getEventTypeId() {
        return EventTypeId;
    }

    public void setEventTypeId(String eventTypeId) {
        EventTypeId = eventTypeId;
    }

    public boolean isDatewise() {
        return isDatewise;
    }

    public void setDatewise(boolean datewise) {
        isDatewise = datewise;
    }

    public boolean isHourly() {
        return isHourly;
    }

    public void setHourly(boolean hourly) {
        isHourly = hourly;
    }

    public double getBalanceCount() {
        return BalanceCount;
    }

    public void setBalanceCount(double balanceCount) {
        BalanceCount = balanceCount;
    }

    public double getCount() {
        return Count;
    }

    public void setCount(double count) {
        Count = count;
    }

    public double getUsedCount() {
        return UsedCount;
    }

    public void setUsedCount(double usedCount) {
        UsedCount = usedCount;
    }

    public boolean isExpired() {
        return Expired;
    }

    public void setExpired(boolean expired) {
        Expired = expired;
    }

    public int getEntryVia() {
        return EntryVia;
    }

    public void setEntryVia(int entryVia) {
        EntryVia = entryVia;
    }

    @SerializedName("EventBalanceId")
    UUID EventBalanceId;
    @SerializedName("FromDate")
    Date FromDate;
    @SerializedName("ToDate")
    Date ToDate;
    /**
     * Days are double so fractional days can be held, while minutes are int; for example 1.5
     * opening days sit beside a separate OpeningMins value that this class never converts from the
     * days.
     */
    @SerializedName("OpeningDays")
    double OpeningDays;
    @SerializedName("OpeningMins")
    int OpeningMins;
    @SerializedName("UsedDays")
    double UsedDays;
    @SerializedName("UsedMins")
    int UsedMins;
    @SerializedName("BalanceDays")
    double BalanceDays;
    @SerializedName("BalanceMins")
    int BalanceMins;
    @SerializedName("EventTypeId")
    String EventTypeId;
    /**
     * These keys are isDatewise and isHourly with a lower-case i, while
     * ApiAttendanceTeamEntryEventType reads IsDateWise and IsHourly; Gson matches keys by exact
     * case, so the two classes expect different JSON spellings.
     */
    @SerializedName("isDatewise")
    boolean isDatewise;
    @SerializedName("isHourly")
    boolean isHourly;
    @SerializedName("BalanceCount")
    double BalanceCount;
    @SerializedName("Count")
    double Count;
    @SerializedName("UsedCount")
    double UsedCount;
    @SerializedName("Expired")
    boolean Expired;
    /**
     * EntryVia is an int here, whereas ApiInOutData holds its EntryVia as a UUID.
     */
    @SerializedName("EntryVia")
    int EntryVia;
}
