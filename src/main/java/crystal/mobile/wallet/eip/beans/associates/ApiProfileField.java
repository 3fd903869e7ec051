/*
 * Gson-mapped bean for one named profile field, with its data type and value held as strings; only
 * the short name is null-guarded.
 */
package crystal.mobile.wallet.eip.beans.associates;

import com.google.gson.annotations.SerializedName;

/**
 *
 * Class to save metadata
 *
 */
public class ApiProfileField {
    public static final String $TYPE = "ApiProfileField";

    /* Datatype */
    @SerializedName("DataType")
    public String DataType;

    /* long name */
    @SerializedName("LongName")
    public String LongName;

    /* short name */
    @SerializedName("ShortName")
    public String ShortName;

    /* value */
    @SerializedName("Value")
    public String Value;

    public String getShortName() {
        // A null ShortName comes back as an empty string, so it can be shown or compared directly.
        // The other getters may return null.
        return (ShortName == null) ? "" : ShortName;
    }

    public String getLongName() {
        return LongName;
    }

    public String getDataType() {
        return DataType;
    }

    public String getValue() {
        return Value;
    }
}
