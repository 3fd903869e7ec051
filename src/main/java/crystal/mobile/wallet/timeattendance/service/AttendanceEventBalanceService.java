/*
 * Fetches event balance records from the web service and passes them to a caller's listener. A
 * response body that is a SyncResponse first stores a fresh clear-data date in the default shared
 * preferences and then hands the response's data list to onSuccess. Any other body goes to onError
 * with a localized message and the response id. The other methods build a dataset helper, a sync
 * helper that holds the last-sync date, and a new web service object on every call.
 */
package crystal.mobile.wallet.timeattendance.service;

import android.content.Context;
import android.preference.PreferenceManager;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListener;
import crystal.mobile.wallet.timeattendance.beans.ApiEventBalanceDetails;
import crystal.mobile.wallet.timeattendance.web.AttendanceEventBalanceWebService;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class AttendanceEventBalanceService {
    public static final String TAG = "AttendanceEventBalanceService";
    private Context context;

    public AttendanceEventBalanceService(Context context) {
        this.context = context;
    }

    public static DataSetHelper<WalletDatabase> getHelper(Context context) {
        return DataSetHelper.createDataSet(context, WalletDatabase.class);
    }

    public SyncHelper<ApiEventBalanceDetails> getEventSyncHelper() {
        return SyncHelper.getSyncHelper(context, ApiEventBalanceDetails.class);
    }

    public Date getEventLastSync() {
        return this.getEventSyncHelper().getLastSync();
    }

    public AttendanceEventBalanceWebService getWebService() {
        return new AttendanceEventBalanceWebService(context);
    }

    public void setMyClearDataDate(Date date) {
        // commit() writes synchronously. AttendanceEventService writes the same key, so either
        // class overwrites the other's stored date.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("SyncApiMyAttendanceData_ClearDataDate", date.getTime()).commit();
    }

    public void resetMyClearDataDate() {
        setMyClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    public void getApiEventBalanceData(final RequestListener<List<ApiEventBalanceDetails>> listener) {
        getWebService().GetMyEventBalanceData(new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int i, int responseId, Object responseBody, Header[] headers) {
                // A null body also fails the instanceof test and takes the error path.
                boolean hasData = responseBody instanceof SyncResponse;
                if (!hasData)
                    listener.onError(context.getString(R.string.unable_to_process_msg), responseId);

                if (hasData) {
                    // The date is reset before the data is delivered, so the listener already sees
                    // the updated preference.
                    resetMyClearDataDate();

                    // The cast is unchecked, so the elements are not inspected as
                    // ApiEventBalanceDetails here.
                    List<ApiEventBalanceDetails> dataList = (List<ApiEventBalanceDetails>) ((SyncResponse) responseBody).getData();

                    listener.onSuccess("", dataList);
                }

            }
        });
    }

}
