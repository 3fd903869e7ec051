/*
 * Carries one CompOff entry as received: start, working and expiry dates, granted, used and
 * balance day counts, a day status code and name, and disabled and lapsed flags. Gson fills the
 * private fields through the @SerializedName keys, and because the class has only getters, values
 * cannot be changed through it once parsed.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CompOffModel {

    /**
     * Every field is a wrapper type, so each getter returns null for a key missing from the JSON.
     */
    @SerializedName("CompOffEntryId")
    private Integer CompOffEntryId;

    @SerializedName("CompOffStartDate")
    private Date CompOffStartDate;

    @SerializedName("CompOffDays")
    private Double CompOffDays;

    @SerializedName("CompOffUsedDays")
    private Double CompOffUsedDays;

    @SerializedName("DayStatus")
    private Integer DayStatus;

    /**
     * Kept as sent; the class does not derive it as CompOffDays minus CompOffUsedDays (2.0 - 0.5 =
     * 1.5), so callers should not assume that relation holds.
     */
    @SerializedName("CompOffBalance")
    private Double CompOffBalance;

    @SerializedName("DayStatusName")
    private String DayStatusName;

    @SerializedName("id")
    private Integer id;

    @SerializedName("disabled")
    private Boolean disabled;

    @SerializedName("WorkingDate")
    private Date WorkingDate;

    @SerializedName("ExpiryDate")
    private Date ExpiryDate;

    @SerializedName("IsLapsed")
    private Boolean IsLapsed;

    public static final String $TYPE = "CompOffModel";

    public Integer getCompOffEntryId() {
        return CompOffEntryId;
    }

    public Date getCompOffStartDate() {
        return CompOffStartDate;
    }

    public Double getCompOffDays() {
        return CompOffDays;
    }

    public Double getCompOffUsedDays() {
        return CompOffUsedDays;
    }

    public Integer getDayStatus() {
        return DayStatus;
    }

    public Double getCompOffBalance() {
            return CompOffBalance;
    }

    public String getDayStatusName() {
        return DayStatusName;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public Date getWorkingDate() {
        return WorkingDate;
    }

    public Date getExpiryDate() { return ExpiryDate; }

    public Boolean getIsLapsed() { return IsLapsed; }
}
