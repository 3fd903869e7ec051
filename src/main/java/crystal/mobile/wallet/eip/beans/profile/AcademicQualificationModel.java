/*
 * Wraps the list under JSON key "Qualifications". The getter returns the list itself, which is
 * null when the key is absent or when the object comes from the default constructor, as
 * ApiProfile's parse fallback does.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AcademicQualificationModel implements Serializable {

    public static final String $TYPE = "AcademicQualificationModel";

    @SerializedName("Qualifications")
    private List<AcademicQualification> AcademicQualificationList;

    public List<AcademicQualification> getAcademicQualificationList() {
        return AcademicQualificationList;
    }
}
