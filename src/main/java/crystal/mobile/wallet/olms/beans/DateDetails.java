/*
 * Holds one shift's date window together with hour figures and permission counts, each given as
 * opening, used and balance. Gson reads the JSON keys named in @SerializedName, @FieldName names
 * the stored columns, ShiftId carries @IsSubID and _id carries @IsID. Every field except _id is
 * public and also has a getter and setter, so callers can read or write it either way.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;

import java.util.Date;

public class DateDetails {

    public static final String $TYPE = "DateDetails";

    @SerializedName("ShiftId")
    @FieldName("ShiftId")
    @IsSubID
    public int ShiftId;

    /**
     * The JSON key is Date while the column name is lower-case date, the only field here whose two
     * names differ.
     */
    @SerializedName("Date")
    @FieldName("date")
    public java.util.Date date;

    @SerializedName("ApplyFrom")
    @FieldName("ApplyFrom")
    public Date ApplyFrom;

    @SerializedName("ApplyTo")
    @FieldName("ApplyTo")
    public Date ApplyTo;

    /**
     * Hour figures stay strings as received; nothing here parses them, so any arithmetic on them
     * needs the caller to parse the server's format first.
     */
    @SerializedName("HoursOpening")
    @FieldName("HoursOpening")
    public String HoursOpening;

    @SerializedName("HoursUsed")
    @FieldName("HoursUsed")
    public String HoursUsed;

    @SerializedName("HoursBalance")
    @FieldName("HoursBalance")
    public String HoursBalance;

    /**
     * Permission counts are ints, so a missing key reads as 0, and the balance is stored as sent
     * rather than computed as opening minus used.
     */
    @SerializedName("NoOfPermissionOpening")
    @FieldName("NoOfPermissionOpening")
    public int NoOfPermissionOpening;

    @SerializedName("NoOfPermissionUsed")
    @FieldName("NoOfPermissionUsed")
    public int NoOfPermissionUsed;

    @SerializedName("NoOfPermissionBalance")
    @FieldName("NoOfPermissionBalance")
    public int NoOfPermissionBalance;

    /**
     * Public id with no accessor; any caller can overwrite it directly.
     */
    @IsID
    public int _id;

    public int getShiftId() {
        return ShiftId;
    }

    public void setShiftId(int shiftId) {
        this.ShiftId = shiftId;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public Date getApplyFrom() {
        return ApplyFrom;
    }

    public void setApplyFrom(Date applyFrom) {
        this.ApplyFrom = applyFrom;
    }

    public Date getApplyTo() {
        return ApplyTo;
    }

    public void setApplyTo(Date applyTo) {
        this.ApplyTo = applyTo;
    }

    public String getHoursOpening() {
        return HoursOpening;
    }

    public void setHoursOpening(String hoursOpening) {
        this.HoursOpening = hoursOpening;
    }

    public String getHoursUsed() {
        return HoursUsed;
    }

    public void setHoursUsed(String hoursUsed) {
        HoursUsed = hoursUsed;
    }

    public String getHoursBalance() {
        return HoursBalance;
    }

    public void setHoursBalance(String hoursBalance) {
        this.HoursBalance = hoursBalance;
    }

    public int getNoOfPermissionOpening() {
        return NoOfPermissionOpening;
    }

    public void setNoOfPermissionOpening(int noOfPermissionOpening) {
        this.NoOfPermissionOpening = noOfPermissionOpening;
    }

    public int getNoOfPermissionUsed() {
        return NoOfPermissionUsed;
    }

    public void setNoOfPermissionUsed(int noOfPermissionUsed) {
        this.NoOfPermissionUsed = noOfPermissionUsed;
    }

    public int getNoOfPermissionBalance() {
        return NoOfPermissionBalance;
    }

    public void setNoOfPermissionBalance(int noOfPermissionBalance) {
        this.NoOfPermissionBalance = noOfPermissionBalance;
    }
}
