package crystal.mobile.wallet.core.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The table-style reply of the holiday list, registered under the key "Response". The rows may
 * come as "data" or "Data"; getData returns null when neither is present.
 */
public class HolidayResponse {

    public static final String $TYPE = "Response";

    @SerializedName("data")
    private List data;
    @SerializedName("Data")
    private List Data;

    public List getData() {
        return data != null ? data : Data;
    }
}
