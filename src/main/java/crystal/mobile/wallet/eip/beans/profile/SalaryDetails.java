/*
 * Splits a salary structure into three lists of the same SalaryElement type, each filled from its
 * own JSON key. An element's category comes only from the list it sits in, so totals are worked
 * out per list, and a missing key leaves that list null.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SalaryDetails implements Serializable {
    public static final String $TYPE="SalaryDetails";

    @SerializedName("Earnings")
    private List<SalaryElement> Earnings;
    @SerializedName("Deductions")
    private List<SalaryElement> Deductions;
    @SerializedName("Reimbursements")
    private List<SalaryElement> Reimbursements;

    public List<SalaryElement> getEarnings() {
        return Earnings;
    }

    public List<SalaryElement> getDeductions() {
        return Deductions;
    }

    public List<SalaryElement> getReimbursements() {
        return Reimbursements;
    }

}
