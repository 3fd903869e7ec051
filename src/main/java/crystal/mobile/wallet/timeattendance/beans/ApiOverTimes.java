/*
 * Holds one overtime span that Gson reads from the keys Mins, In and Out. The class exposes only
 * getters, and none of its values are changed here.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ApiOverTimes {

    public static final String $TYPE = "OverTimeItem";

    @SerializedName("Mins")
    private int Mins;

    public int getMins() {
        return Mins;
    }

    @SerializedName("In")
    private Date In;

    public Date getIn() {
        return In;
    }

    @SerializedName("Out")
    private Date Out;

    public Date getOut() {
        return Out;
    }
}
