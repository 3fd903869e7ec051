/*
 * Wraps the JSON array under "Fields" as the NewFields list in array order; null when the key is
 * absent.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewFieldsModel implements Serializable {
    public static final String $TYPE="NewFieldsModel";

    @SerializedName("Fields")
    private List<NewFields> newFields;

    public List<NewFields> getNewFields() {
        return newFields;
    }
}
