/*
 * Carries one break interval read by Gson: the WentOut and CameIn times plus the BreakInShift and
 * ShiftBreak flags, each with a plain getter and setter. The Date fields stay null when the JSON
 * omits them, and how their text is parsed depends on the date format of the Gson instance in use.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ApiBreakData {
    public static final String $TYPE = "BreakDataItem";
    @SerializedName("CameIn")
    private Date CameIn;
    @SerializedName("WentOut")
    private Date WentOut;
    @SerializedName("BreakInShift")
    private boolean BreakInShift;
    @SerializedName("ShiftBreak")
    private boolean ShiftBreak;

    public boolean isShiftBreak() {
        return ShiftBreak;
    }

    public void setShiftBreak(boolean shiftBreak) {
        ShiftBreak = shiftBreak;
    }

    public boolean getBreakInShift() {
        return BreakInShift;
    }

    public void setBreakInShift(boolean breakInShift) {
        BreakInShift = breakInShift;
    }

    public Date getWentOut() {
        return WentOut;
    }

    public void setWentOut(Date wentOut) {
        WentOut = wentOut;
    }

    public Date getCameIn() {
        return CameIn;
    }

    public void setCameIn(Date cameIn) {
        CameIn = cameIn;
    }
}
