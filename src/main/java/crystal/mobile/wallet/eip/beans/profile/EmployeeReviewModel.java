/*
 * Top-level shape for reviews: the JSON array under "Tabs" becomes the EmployeeReview list, and
 * stays null if the key is missing.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EmployeeReviewModel implements Serializable {
    public static final String $TYPE="EmployeeReviewModel";

    @SerializedName("Tabs")
    private List<EmployeeReview> employeeReviews;

    public List<EmployeeReview> getEmployeeReviews() {
        return employeeReviews;
    }
}
