/*
 * Carries one poll as read from JSON by Gson. It holds a description, four option texts each with
 * a count, a not-polled count, a MySelection value, show-result and active flags, and two date
 * windows, one for polling and one for results. There are no table or sync annotations and no
 * setters, so Gson fills the private fields by reflection. Every field is a boxed or reference
 * type, and each getter returns it unchanged, so any key missing from the JSON comes back as null
 * rather than zero or false.
 */
package crystal.mobile.wallet.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

/**
 * Wallet - PollingModel
 * */

public class PollingModel {

    public static final String $TYPE = "PollingModel";

    @SerializedName("PollingId")
    private UUID PollingId;
    @SerializedName("PollingStartDate")
    private Date PollingStartDate;
    @SerializedName("PollingEndDate")
    private Date PollingEndDate;
    @SerializedName("Description")
    private String Description;
    @SerializedName("ShowResult")
    private Boolean ShowResult;
    @SerializedName("Option1")
    private String Option1;
    @SerializedName("Option2")
    private String Option2;
    @SerializedName("Option3")
    private String Option3;
    @SerializedName("Option4")
    private String Option4;
    /**
     * The counts are Integers and may be null. Summing or comparing them as ints needs null checks
     * first, or unboxing throws NullPointerException.
     */
    @SerializedName("Option1Count")
    private Integer Option1Count;
    @SerializedName("Option2Count")
    private Integer Option2Count;
    @SerializedName("Option3Count")
    private Integer Option3Count;
    @SerializedName("Option4Count")
    private Integer Option4Count;
    @SerializedName("NotPolledCount")
    private Integer NotPolledCount;
    /**
     * Read through getPollingTypeName, the one getter whose name differs from its field.
     */
    @SerializedName("PollingType")
    private String PollingType;
    @SerializedName("Active")
    private Boolean Active;
    @SerializedName("ResultStartDate")
    private Date ResultStartDate;
    @SerializedName("ResultEndDate")
    private Date ResultEndDate;

    /**
     * An Integer whose link to the four option fields is not defined in this class.
     */
    @SerializedName("MySelection")
    private Integer MySelection;

    public UUID getPollingId() {
        return PollingId;
    }

    public Date getPollingStartDate() {
        return PollingStartDate;
    }

    public Date getPollingEndDate() {
        return PollingEndDate;
    }

    public String getDescription() {
        return Description;
    }

    public Boolean getShowResult() {
        return ShowResult;
    }

    public String getOption1() {
        return Option1;
    }

    public String getOption2() {
        return Option2;
    }

    public String getOption3() {
        return Option3;
    }

    public String getOption4() {
        return Option4;
    }

    public Integer getOption1Count() {
        return Option1Count;
    }

    public Integer getOption2Count() {
        return Option2Count;
    }

    public Integer getOption3Count() {
        return Option3Count;
    }

    public Integer getOption4Count() {
        return Option4Count;
    }

    public Integer getNotPolledCount() {
        return NotPolledCount;
    }

    public String getPollingTypeName() {
        return PollingType;
    }

    public Boolean getActive() {
        return Active;
    }

    public Date getResultStartDate() {
        return ResultStartDate;
    }

    public Date getResultEndDate() {
        return ResultEndDate;
    }

    public Integer getMySelection() {
        return MySelection;
    }
}
