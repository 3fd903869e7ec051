/*
 * A data holder for an employee's statutory and payroll identifiers, flags and dates, filled from
 * JSON by Gson through the @SerializedName keys and read back only through getters. The class has
 * no setters, so values can arrive only by reflection, as Gson does when deserializing.
 * Implementing Serializable lets Java serialization carry it as a whole, which works because
 * String, Boolean, Date and Integer are all serializable too.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class StatutoryDetails implements Serializable
{
    /**
     * A public constant holding the class's simple name as a string; nothing in this class reads
     * it.
     */
    public static final String $TYPE = "StatutoryDetails";

    @SerializedName("PFNumber")
    private String PFNumber;

    /**
     * Flags are boxed Boolean, so a key missing from the JSON leaves null rather than false, and a
     * caller that unboxes one without a null check gets a NullPointerException.
     */
    @SerializedName("PFTransfered")
    private Boolean PFTransfered;

    @SerializedName("PFApplicable")
    private Boolean PFApplicable;

    @SerializedName("PFApplicableFrom")
    private Date PFApplicableFrom;

    @SerializedName("ESINumber")
    private String ESINumber;

    @SerializedName("ESIDispensary")
    private String ESIDispensary;

    @SerializedName("ESILocation")
    private String ESILocation;

    @SerializedName("PTaxLocation")
    private String PTaxLocation;

    @SerializedName("LWFLocation")
    private String LWFLocation;

    @SerializedName("TaxApplicable")
    private Boolean TaxApplicable;

    @SerializedName("GratutityApplicable")
    private Boolean GratutityApplicable;

    @SerializedName("PanCardNumber")
    private String PanCardNumber;

    /**
     * Boxed like the other numbers here, so it stays null when the key is absent; unboxing it into
     * an int throws on null.
     */
    @SerializedName("NoticePeriodDays")
    private Integer NoticePeriodDays;

    @SerializedName("DOC")
    private Date DOC;

    @SerializedName("DOP")
    private Date DOP;

    @SerializedName("DOR")
    private Date DOR;

    @SerializedName("ConfirmationPeriod")
    private Integer ConfirmationPeriod;

    @SerializedName("UANNumber")
    private String UANNumber;

    @SerializedName("Expatriate")
    private Boolean Expatriate;

    @SerializedName("HusbandNameOnOnlinePF")
    private Boolean HusbandNameOnOnlinePF;

    @SerializedName("AdhaarNumber")
    private String AdhaarNumber;


    /**
     * Every field starts as null, and only deserialization or Java serialization fills them in.
     */
    public StatutoryDetails(){}
    public String getPFNumber() {
        return PFNumber;
    }
    public Boolean getPFTransfered() {
        return PFTransfered;
    }
    public Boolean getPFApplicable() {
        return PFApplicable;
    }
    public Date getPFApplicableFrom() {
        return PFApplicableFrom;
    }
    public String getESINumber() {
        return ESINumber;
    }
    public String getESIDispensary() {
        return ESIDispensary;
    }
    public String getESILocation() {
        return ESILocation;
    }
    public String getPTaxLocation() {
        return PTaxLocation;
    }
    public String getLWFLocation() {
        return LWFLocation;
    }
    public Boolean getTaxApplicable() {
        return TaxApplicable;
    }
    public Boolean getGratutityApplicable() {
        return GratutityApplicable;
    }
    public String getPanCardNumber() {
        return PanCardNumber;
    }
    public Integer getNoticePeriodDays() {
        return NoticePeriodDays;
    }
    public Date getDOC() {
        return DOC;
    }
    public Date getDOP() {
        return DOP;
    }
    public Date getDOR() {
        return DOR;
    }
    public Integer getConfirmationPeriod() {
        return ConfirmationPeriod;
    }
    public String getUANNumber() {
        return UANNumber;
    }
    public Boolean getHusbandNameOnOnlinePF() {
        return HusbandNameOnOnlinePF;
    }
    public String getAdhaarNumber() {
        return AdhaarNumber;
    }
    public Boolean getExpatriate() {
        return Expatriate;
    }
}
