/*
 * One past job: organization, designation, date range, a stated years-of-experience figure and
 * remarks.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class PreviousEmployment implements Serializable {
    public static final String $TYPE="PreviousEmployment";

    @SerializedName("PreviousEmploymentId")
    private Integer PreviousEmploymentId;
    @SerializedName("Organization")
    private String Organization;
    @SerializedName("Designation")
    private String Designation;
    /**
     * FromDate and ToDate are parsed with the reading Gson instance's date format; either is null
     * when its key is missing.
     */
    @SerializedName("FromDate")
    private Date FromDate;
    @SerializedName("ToDate")
    private Date ToDate;
    /**
     * Read as sent, not computed from FromDate and ToDate, so the two can disagree; as a Double it
     * can carry fractions such as 2.5.
     */
    @SerializedName("YearOfExperience")
    private Double YearOfExperience;
    @SerializedName("Remarks")
    private String Remarks;

    public Integer getPreviousEmploymentId() {
        return PreviousEmploymentId;
    }

    public String getOrganization() {
        return Organization;
    }

    public String getDesignation() {
        return Designation;
    }

    public Date getFromDate() {
        return FromDate;
    }

    public Date getToDate() {
        return ToDate;
    }

    public Double getYearOfExperience() {
        return YearOfExperience;
    }

    public String getRemarks() {
        return Remarks;
    }
}
