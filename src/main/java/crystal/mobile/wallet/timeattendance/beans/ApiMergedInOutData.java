/*
 * Carries a merged in/out pair as Gson reads it: the raw In and Out times beside EffectiveIn and
 * EffectiveOut. No setters exist, so Gson is what fills all four fields.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ApiMergedInOutData {
    public static final String $TYPE = "MergedInOutData";
    @SerializedName("In")
    private Date In;
    @SerializedName("Out")
    private Date Out;

    public Date getIn() {
        return In;
    }

    public Date getOut() {
        return Out;
    }

    @SerializedName("EffectiveIn")
    private Date EffectiveIn;
    @SerializedName("EffectiveOut")
    private Date EffectiveOut;

    public Date getEffectiveIn() {
        return EffectiveIn;
    }

    public Date getEffectiveOut() {
        return EffectiveOut;
    }
}
