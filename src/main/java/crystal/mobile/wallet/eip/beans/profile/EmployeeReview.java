/*
 * One review tab read from JSON: a setting id, a display name and the Items array, which Gson
 * builds as EmployeeReviewItem entries in array order. getItems returns the field's own list, so
 * changes made to it are seen by every holder of this object.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EmployeeReview implements Serializable {
    public static final String $TYPE="EmployeeReview";

    @SerializedName("EmployeeReviewSettingId")
    private Integer EmployeeReviewSettingId;

    @SerializedName("EmployeeReviewName")
    private String EmployeeReviewName;

    @SerializedName("Items")
    private List<EmployeeReviewItem> Items;

    public Integer getEmployeeReviewSettingId() {
        return EmployeeReviewSettingId;
    }

    public String getEmployeeReviewName() {
        return EmployeeReviewName;
    }

    public List<EmployeeReviewItem> getItems() {
        return Items;
    }
}
