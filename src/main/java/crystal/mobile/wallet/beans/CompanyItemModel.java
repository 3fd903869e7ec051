package crystal.mobile.wallet.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.Table;

/**
 * Maps a company's CompanyId and CompanyName into the Company table, keyed by CompanyId since
 * autoIncrementID is false.
 */
@Table(name = "Company", version = 1, autoIncrementID = false, dataSet = WalletDatabase.class)
public class CompanyItemModel {

    public static final String $TYPE = "CompanyItemModel";

    @SerializedName("CompanyId")
    @IsID
    private Integer CompanyId;
    /**
     * Given the lowercase FieldName companyName, though its JSON key is CompanyName.
     */
    @SerializedName("CompanyName")
    @FieldName("companyName")
    private String CompanyName;

    public Integer getCompanyId() {
        return CompanyId;
    }

    public String getCompanyName() {
        return this.CompanyName;
    }

    @Override
    public String toString() {
        // Returns the name itself, which is null when the JSON lacked it.
        return CompanyName;
    }
}
