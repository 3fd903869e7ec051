/*
 * Wraps the JSON array under "PreviousEmployments" as the PreviousEmployment list in array order;
 * the getter returns null, not an empty list, when the key is missing.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PreviousEmploymentModel implements Serializable {
    public static final String $TYPE="PreviousEmploymentModel";

    @SerializedName("PreviousEmployments")
    private List<PreviousEmployment> PreviousEmployments;

    public List<PreviousEmployment> getPreviousEmployments() {
        return PreviousEmployments;
    }

}
