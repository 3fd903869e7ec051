/*
 * Wraps a sync reply: a SyncDate string, a HasMore flag and an untyped data payload.
 */
package crystal.mobile.wallet.beans;

import com.google.gson.annotations.SerializedName;

public class SyncResponse {

    public static final String $TYPE = "SyncResponse";

    @SerializedName("SyncDate")
    public String SyncDate;
    /**
     * These have no SerializedName, so Gson uses the field names HasMore and data as JSON keys.
     */
    public boolean HasMore;
    public Object data;

    public String getSyncDate() {
        return SyncDate;
    }

    public boolean isHasMore() {
        return HasMore;
    }

    public Object getData() {
        return data;
    }
}
