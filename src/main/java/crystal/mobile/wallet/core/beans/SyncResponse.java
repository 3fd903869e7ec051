package crystal.mobile.wallet.core.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * One page of a sync. SyncDate is sent back with the next request; HasMore asks for another page.
 * Data is the WebServiceArray of rows, so callers cast it to the list type they expect.
 */
public class SyncResponse {

    public static final String $TYPE = "SyncResponse";

    @SerializedName("SyncDate")
    private Date SyncDate;
    @SerializedName("HasMore")
    private boolean HasMore;
    @SerializedName("Data")
    private List Data;

    /**
     * Null when the reply has no sync date.
     */
    public Date getSyncDate() {
        return SyncDate;
    }

    public boolean isHasMore() {
        return HasMore;
    }

    public List getData() {
        return Data;
    }
}
