/*
 * Holds one day of an event as received from JSON: whether it was accepted or cancelled/rejected,
 * its day count, date and day type. Every field is a String, so callers must parse the flags, the
 * number and the date themselves.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.FieldName;

public class SubAttendanceEventDay {

    public static final String $TYPE = "ApiEventDay";

    /**
     * A JSON boolean read into this String field arrives as "true" or "false", so compare it as
     * text or parse it with Boolean.parseBoolean.
     */
    @SerializedName("IsAccepted")
    @FieldName("IsAccepted")
    private String mIsAccepted;

    @SerializedName("IsCancelledOrRejected")
    @FieldName("IsCancelledOrRejected")
    private String mIsCancelledOrRejected;

    /**
     * The day count is kept as text. For example, a half day would have to be parsed with
     * Double.parseDouble before any arithmetic.
     */
    @SerializedName("Days")
    @FieldName("Days")
    private String mDays;

    @SerializedName("EventDate")
    @FieldName("EventDate")
    private String mEventDate;

    /**
     * DayTypeEnum can look up a day type by int key or by display label, and unmatched input falls
     * back to FULL_DAY. The caller must pick the lookup that fits the form this string actually
     * takes.
     */
    @SerializedName("DayType")
    @FieldName("DayType")
    private String mDayType;

    public String getDayType() {
        return mDayType;
    }

    public void setDayType(String mDayType) {
        this.mDayType = mDayType;
    }

    public String getDays() {
        return mDays;
    }

    public void setDays(String mDays) {
        this.mDays = mDays;
    }

    public String getEventDate() {
        return mEventDate;
    }

    public void setEventDate(String mEventDate) {
        this.mEventDate = mEventDate;
    }

    public String getIsAccepted() {
        return mIsAccepted;
    }

    public void setIsAccepted(String mIsAccepted) {
        this.mIsAccepted = mIsAccepted;
    }

    public String getIsCancelledOrRejected() {
        return mIsCancelledOrRejected;
    }

    public void setIsCancelledOrRejected(String mIsCancelledOrRejected) {
        this.mIsCancelledOrRejected = mIsCancelledOrRejected;
    }
}
