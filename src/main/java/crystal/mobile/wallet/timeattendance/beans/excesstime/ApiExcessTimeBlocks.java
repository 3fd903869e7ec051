/*
 * Holds one block of an excess-time request, with its excess-time entries and its conversions each
 * kept as a JSON string. Each list is parsed on first request and cached, and a parse failure
 * gives an empty list instead of an exception.
 */
package crystal.mobile.wallet.timeattendance.beans.excesstime;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.web.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ApiExcessTimeBlocks {
    public static final String $TYPE = "Block";

    @SerializedName("ExcessTimes")
    private String ExcessTimes;

    @SerializedName("Conversions")
    private String Conversions;

    public String getExcessTimes() {
        return ExcessTimes;
    }

    public void setExcessTimes(String excessTimes) {
        ExcessTimes = excessTimes;
    }

    @NonDatabaseField
    private List<ApiBlockExcessTime> _BlockExcessTime;

    /**
     * The first call parses ExcessTimes and caches the result. setExcessTimes does not clear the
     * cache, so a value set after that first call is ignored.
     */
    public List<ApiBlockExcessTime> getExcessTimeData() {
        if(_BlockExcessTime == null) {
            try {
                _BlockExcessTime = (List<ApiBlockExcessTime>) new JsonParser().getObject(ExcessTimes);
            } catch (Exception ex) {
                _BlockExcessTime = new ArrayList<>();
            }
        }
        return _BlockExcessTime;
    }

    @NonDatabaseField
    private List<ApiBlockConversion> _BlockConversions;

    /**
     * Same caching rule for Conversions: a parse exception yields an empty list, and
     * setConversions does not reset the cached list.
     */
    public List<ApiBlockConversion> getConversionaData() {
        if(_BlockConversions == null) {
            try {
                _BlockConversions = (List<ApiBlockConversion>) new JsonParser().getObject(Conversions);
            } catch (Exception ex) {
                _BlockConversions = new ArrayList<>();
            }
        }
        return _BlockConversions;
    }

    public String getConversions() {
        return Conversions;
    }

    public void setConversions(String conversions) {
        Conversions = conversions;
    }
}
