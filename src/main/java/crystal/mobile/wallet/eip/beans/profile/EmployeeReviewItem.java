/*
 * A single remark inside a review, carrying an ItemId and a date.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class EmployeeReviewItem implements Serializable {
    public static final String $TYPE="EmployeeReviewItem";
    @SerializedName("ItemId")
    private Integer ItemId;
    /**
     * A field named Date beside the type Date compiles because Java keeps type and variable names
     * apart; the value uses the reading Gson instance's date format.
     */
    @SerializedName("Date")
    private Date Date;
    @SerializedName("Remarks")
    private String Remarks;

    public Integer getItemId() {
        return ItemId;
    }

    public Date getDate() {
        return Date;
    }

    public String getRemarks() {
        return Remarks;
    }
}
