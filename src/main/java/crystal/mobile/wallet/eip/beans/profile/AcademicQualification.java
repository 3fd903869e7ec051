/*
 * Holds one academic qualification deserialized by Gson. It is read-only: there are only getters,
 * so every value comes from the JSON. getPercentage is the one getter that substitutes a value for
 * a missing one.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AcademicQualification implements Serializable {

    public static final String $TYPE = "AcademicQualification";

    @SerializedName("AcademicId")
    private Integer AcademicId;

    @SerializedName("Degree")
    private String Degree;

    @SerializedName("Discipline")
    private String Discipline;

    @SerializedName("University")
    private String University;

    @SerializedName("Grade")
    private String Grade;

    @SerializedName("Percentage")
    private Double Percentage;

    /**
     * Kept as text rather than a number, so any format the server sends passes through unchanged.
     */
    @SerializedName("YearOfPassing")
    private String YearOfPassing;

    /**
     * The JSON key is spelled "NameOfInstitude" and must match the server exactly.
     */
    @SerializedName("NameOfInstitude")
    private String NameOfInstitude;

    @SerializedName("Remarks")
    private String Remarks;

    public Integer getAcademicId() {
        return AcademicId;
    }

    public String getDegree() {
        return Degree;
    }

    public String getDiscipline() {
        return Discipline;
    }

    public String getUniversity() {
        return University;
    }

    public String getGrade() {
        return Grade;
    }

    /**
     * Returns 0.0 when the key is absent or null, so callers cannot tell a missing percentage from
     * a real zero.
     */
    public Double getPercentage() {
        if (Percentage == null) {
            return 0.0;
        }
        return Percentage;
    }

    public String getYearOfPassing() {
        return YearOfPassing;
    }

    public String getNameOfInstitude() {
        return NameOfInstitude;
    }

    public String getRemarks() {
        return Remarks;
    }
}
