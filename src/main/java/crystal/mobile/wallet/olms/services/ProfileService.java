/*
 * Reads the stored associate profile from a local table and fetches associate profiles from the
 * server. The local read answers through the listener only when a row exists. The server fetch
 * forwards the first returned profile, or an error, without writing it to the table.
 */
package crystal.mobile.wallet.olms.services;

import android.content.Context;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.web.CoreHRProfileWebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProfileService {
    private Context context;

    public ProfileService(Context context) {
        this.context = context;
    }

    public TableHelper<ApiProfile> getMyProfileDatabase() {
        TableHelper<ApiProfile> table = DataSetHelper.getTableHelper(this.context, WalletDatabase.class, ApiProfile.class);
        return table;
    }

    /**
     * Constructs a new SyncHelper on each call, bound to the profile web service and the
     * AssociateProfile name, so last-sync reads go through a fresh instance.
     */
    public SyncHelper<ApiProfile> getMyProfileSyncHelper() {
        SyncHelper<ApiProfile> syncHelper = new SyncHelper<>(this.context, CoreHRProfileWebService.class, "AssociateProfile", ApiProfile.class);
        return syncHelper;
    }

    /**
     * Passes the first stored row to the listener; with an empty table the listener is not called.
     * Returns false either way.
     */
    public boolean getMyProfile(RequestListener<ApiProfile> listener) {
        TableHelper<ApiProfile> table = getMyProfileDatabase();
        List<ApiProfile> apiProfile = table.getList(null, null, null, null);
        if (apiProfile.size() > 0) {
            listener.onSuccess("", apiProfile.get(0));
        }
        return false;
    }

    public Date getMyProfileLastSync() {
        return getMyProfileSyncHelper().getLastSync();
    }

    public boolean getAssociateProfile(int employeeId, boolean fetchAll, RequestListener<ApiProfile> listener) {

        new CoreHRProfileWebService(this.context).getAssociateProfile(employeeId, fetchAll, null, new RequestCompletedListenerWrapper<SyncResponse>(this.context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String message, SyncResponse response) {
                List<ApiProfile> list = (ArrayList<ApiProfile>) response.getData();
                // A null or empty result is reported as an error with code -1 instead of a
                // success.
                if (list != null && list.size() >= 1) {
                    listener.onSuccess(message, list.get(0));
                } else {
                    listener.onError("No Record found",-1);
                }
            }

            @Override
            public void onError(String message, int errorCode) {
                listener.onError(message,errorCode);
            }
        }));

        // Returns false, while the answer arrives later through the listener.
        return false;
    }

}
