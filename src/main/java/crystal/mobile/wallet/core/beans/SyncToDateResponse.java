package crystal.mobile.wallet.core.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A SyncResponse that also returns the to-date that ToDateSyncHelper stores and sends back.
 */
public class SyncToDateResponse extends SyncResponse {

    public static final String $TYPE = "SyncToDateResponse";

    @SerializedName("ToDate")
    private Date ToDate;

    public Date getToDate() {
        return ToDate;
    }
}
