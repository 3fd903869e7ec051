/*
 * Holds one certification deserialized by Gson, with only getters. YearOfExperience is a boxed
 * Double and, unlike AcademicQualification.getPercentage, its getter returns null rather than 0.0
 * when the key is missing.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Certification implements Serializable {

    public static final String $TYPE = "Certification";

    @SerializedName("CertificationId")
    private Integer CertificationId;

    @SerializedName("SkillSet")
    private String SkillSet;

    /**
     * A Double, so it allows fractional years such as 2.5.
     */
    @SerializedName("YearOfExperience")
    private Double YearOfExperience;

    @SerializedName("CertifiedBy")
    private String CertifiedBy;

    @SerializedName("Remarks")
    private String Remarks;

    public Integer getCertificationId() {
        return CertificationId;
    }

    public String getSkillSet() {
        return SkillSet;
    }

    public Double getYearOfExperience() {
        return YearOfExperience;
    }

    public String getCertifiedBy() {
        return CertifiedBy;
    }

    public String getRemarks() {
        return Remarks;
    }

}
