/*
 * Holds the bank section as plain strings. Keeping AccountNo as text preserves leading zeros and
 * any non-digit characters. ApiProfile's fallback creates an instance whose fields are all null.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BankDetails implements Serializable {
    public static final String $TYPE = "BankDetails";

    @SerializedName("AccountNo")
    private String AccountNo;

    @SerializedName("BankName")
    private String BankName;

    /**
     * The JSON key is "IFSCCode" and the getter mirrors that name.
     */
    @SerializedName("IFSCCode")
    private String IFSCCode;

    @SerializedName("PaymentMode")
    private String PaymentMode;

    @SerializedName("Currency")
    private String Currency;

    public String getAccountNo() {
        return AccountNo;
    }

    public String getBankName() {
        return BankName;
    }

    public String getIFSCCode() {
        return IFSCCode;
    }

    public String getPaymentMode() {
        return PaymentMode;
    }

    public String getCurrency() {
        return Currency;
    }
}
