/*
 * Stores one virtual-punch time window as a database row and as JSON. From it the class answers
 * three questions: whether the device's current time is inside the window, whether the window has
 * already passed, and whether the last punch was today. The window checks read only the hour and
 * minute of FromTime and ToTime and compare them as minutes since midnight, so the stored date
 * parts play no role. Each check returns false when a value it needs is null.
 */
package crystal.mobile.wallet.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.util.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

@Table(version=10, autoIncrementID=true, name="VirtualPunchSettings", dataSet=WalletDatabase.class)
public class VirtualPunchSettings {
    public static final String $TYPE ="VirtualPunchSettings";

    @IsID
    public int _id;
    public int get_id() {
        return this._id;
    }

    @IsSubID
    @FieldName("SettingId")
    @SerializedName("SettingId")
    private UUID SettingId;

    public UUID getSettingId() {
        return SettingId;
    }

    public void setSettingId(UUID settingId) {
        SettingId = settingId;
    }

    @FieldName("DisplayName")
    @SerializedName("DisplayName")
    private String DisplayName;

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    @FieldName("FromTime")
    @SerializedName("FromTime")
    private Date FromTime;

    public Date getFromTime() {
        return FromTime;
    }

    public void setFromTime(Date fromTime) {
        FromTime = fromTime;
    }

    @FieldName("ToTime")
    @SerializedName("ToTime")
    private Date ToTime;

    public Date getToTime() {
        return ToTime;
    }

    public void setToTime(Date toTime) {
        ToTime = toTime;
    }

    @FieldName("LastPunched")
    private Date LastPunched;

    public Date getLastPunched() {
        return LastPunched;
    }

    public void setLastPunched(Date lastPunched) {
        LastPunched = lastPunched;
    }

    /**
     * Converts ToTime and now to minutes since midnight and is true only once now is strictly past
     * ToTime. For example, ToTime 18:30 gives 1110, so the check is false at 18:30 (1110) and true
     * at 18:31 (1111). Seconds are dropped on both sides.
     */
    public boolean IsTimeOver() {
        if(ToTime == null) return false;
        Calendar calendar = Calendar.getInstance();
        long currMinutes = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
        long minutes = ToTime.getHours() * 60 + ToTime.getMinutes();
        return minutes < currMinutes;
    }

    /**
     * Compares the millisecond values that DateTimeHelper.getDatePart returns for LastPunched and
     * for now, rather than the Date objects themselves.
     */
    public boolean IsPunchedToday() {
        if(LastPunched == null) return false;
        return DateTimeHelper.getDatePart(LastPunched).getTime() == DateTimeHelper.getDatePart(new Date()).getTime();
    }

    /**
     * Both ends are inclusive. With FromTime 09:00 (540) and ToTime 10:00 (600), 09:00 and 10:00
     * both pass and 10:01 (601) fails. A window whose FromTime is later than ToTime, such as 22:00
     * to 06:00, matches no minute.
     */
    public boolean CanPunchNow() {
        if(FromTime == null || ToTime == null) return false;
        Calendar calendar = Calendar.getInstance();
        long currMinutes = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
        long from = FromTime.getHours() * 60 + FromTime.getMinutes();
        long to = ToTime.getHours() * 60 + ToTime.getMinutes();
        return from <= currMinutes && currMinutes <= to;
    }
}
