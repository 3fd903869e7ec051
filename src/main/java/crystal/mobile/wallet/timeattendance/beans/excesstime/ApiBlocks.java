/*
 * Groups one block of an excess-time request: its id, the ApiExcessTime entries and the
 * ApiConversion items, each mapped by its @SerializedName key. When read through Gson, either list
 * stays null rather than empty if its key is absent from the JSON.
 */
package crystal.mobile.wallet.timeattendance.beans.excesstime;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

public class ApiBlocks {

    public static final String $TYPE = "ExcessTimeBlockItem";

    @SerializedName("BlockId")
    private UUID BlockId;
    @SerializedName("ExcessTime")
    private List<ApiExcessTime> ExcessTime;
    @SerializedName("Conversion")
    private List<ApiConversion> Conversion;

    public UUID getBlockId() {
        return BlockId;
    }

    public void setBlockId(UUID BlockId) {
        this.BlockId = BlockId;
    }

    public List<ApiExcessTime> getExcessTime() {
        return ExcessTime;
    }

    public void setExcessTime(List<ApiExcessTime> ExcessTime) {
        this.ExcessTime = ExcessTime;
    }

    public List<ApiConversion> getConversion() {
        return Conversion;
    }

    public void setConversion(List<ApiConversion> Conversion) {
        this.Conversion = Conversion;
    }
}
