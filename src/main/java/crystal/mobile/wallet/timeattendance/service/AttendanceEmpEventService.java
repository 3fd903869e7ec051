/*
 * Wraps the event-balance and event-application calls, either for the signed-in employee or for a
 * manager acting on a team member. getApiEventBalanceData and applyEvent pick
 * AttendanceEmpEventWebService or AttendanceEmpTeamEventWebService from the RequestType. An
 * anonymous RequestCompletedListener then turns the web reply into onSuccess or onError on the
 * caller's RequestListener. A successful balance fetch also rewrites the clear-data date kept in
 * the default SharedPreferences, and the remaining methods expose the local table and sync helper
 * for AttendanceEventBalance.
 */
package crystal.mobile.wallet.timeattendance.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.ErrorJsonModel;
import crystal.mobile.wallet.core.beans.SuccessJsonDataModel;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListener;
import crystal.mobile.wallet.timeattendance.beans.ApiEventEntryResult;
import crystal.mobile.wallet.timeattendance.beans.AttendanceEventBalance;
import crystal.mobile.wallet.timeattendance.ui.fragments.request.RequestEntryFragment;
import crystal.mobile.wallet.timeattendance.web.AttendanceEmpEventWebService;
import crystal.mobile.wallet.timeattendance.web.AttendanceEmpTeamEventWebService;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class AttendanceEmpEventService {

    public static final String TAG = "AttendanceEmpEventService";

    private Context context;

    public AttendanceEmpEventService(Context context){
        this.context = context;
    }
    /**
     * Static, so it needs the Context passed in rather than the instance field.
     */
    public static DataSetHelper<WalletDatabase> getHelper(Context context){
        return DataSetHelper.createDataSet(context, WalletDatabase.class);
    }

    public TableHelper<AttendanceEventBalance> getApiAttendanceEventDatabase(){
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, AttendanceEventBalance.class);
    }

    /**
     * Delegates to a sync helper for AttendanceEventBalance that is looked up afresh on each call.
     */
    public Date getEventBalanceLastSync(){
        return getEventBalanceSyncHelper().getLastSync();
    }

    public AttendanceEmpEventWebService getWebService(){
        return new AttendanceEmpEventWebService(context);
    }

    /**
     * Stores the date as epoch milliseconds, and commit writes synchronously. A null date throws
     * NullPointerException at getTime.
     */
    public void setMyClearDataDate(Date clearDataDate){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong("SyncApiMyAttendanceData_ClearDataDate", clearDataDate.getTime()).commit();
    }

    public SyncHelper<AttendanceEventBalance> getEventBalanceSyncHelper() {
        return SyncHelper.getSyncHelper(context, AttendanceEventBalance.class);
    }

    /**
     * Called after each successful balance fetch, so the stored date follows the value of
     * DateTimeHelper.getTodayDate(7) at the latest success.
     */
    public void resetMyClearDataDate(){
        setMyClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    /**
     * Only Employee and Manager are routed. Any other RequestType, null included, sends no request
     * and the listener is never called. pageSize is forwarded unchanged to the web service.
     */
    public void getApiEventBalanceData(final RequestEntryFragment.RequestType requestType, String empId, boolean overrideCache, Date fromDate, Date toDate, final int pageSize, final RequestListener<AttendanceEventBalance> listener){

        final RequestCompletedListener requestCompletedListener = new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int requestId, final int statusCode, Object apiSuccessResult, Header[] headers) {
                // Any result that is not a SuccessJsonDataModel, such as an error model or null,
                // becomes onError with a generic string resource and the HTTP status code.
                boolean success = (apiSuccessResult instanceof SuccessJsonDataModel);
                if(!success){
                    listener.onError(context.getString(R.string.unable_to_process_msg), statusCode);
                }
                if(success){
                    // The clear-data date is reset before the balance is handed over, and getData
                    // is cast to AttendanceEventBalance without a check.
                    resetMyClearDataDate();
                    SuccessJsonDataModel apiClaimsBalanceJsonModel = (SuccessJsonDataModel)apiSuccessResult;
                    AttendanceEventBalance apiClaimBalance = (AttendanceEventBalance)apiClaimsBalanceJsonModel.getData();
                    listener.onSuccess("", apiClaimBalance);
                }
            }
        };

        if(requestType== RequestEntryFragment.RequestType.Employee){
            getWebService().GetApiEventBalanceData(empId, overrideCache, fromDate, toDate, pageSize, requestCompletedListener);
        }
        else if(requestType== RequestEntryFragment.RequestType.Manager){
            new AttendanceEmpTeamEventWebService(context).GetApiEventBalanceData(empId, overrideCache, fromDate,toDate,pageSize, requestCompletedListener);
        }

    }

    /**
     * Uses the same routing as getApiEventBalanceData, so a RequestType other than Employee or
     * Manager leaves requestListener uncalled.
     */
    public void applyEvent(JSONObject claimJsonForm, final RequestEntryFragment.RequestType requestType, final RequestListener<SuccessJsonDataModel> requestListener){
        final RequestCompletedListener requestCompletedListener = new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int requestId, int statusCode, Object apiSuccessResult, Header[] headers) {
                // A success envelope can still hold a rejected application, so isSuccess on the
                // inner ApiEventEntryResult decides the outcome.
                if(apiSuccessResult instanceof SuccessJsonDataModel){
                    SuccessJsonDataModel successJsonDataModel =  (SuccessJsonDataModel) apiSuccessResult;
                    ApiEventEntryResult applyClaimResponse= (ApiEventEntryResult) successJsonDataModel.getData();
                    if (!applyClaimResponse.isSuccess()) {
                        // When rule errors exist, only the first one's message is reported.
                        // Otherwise the result's general error text is used, with status 0 either
                        // way.
                        if (applyClaimResponse.getRuleErrors() != null && applyClaimResponse.getRuleErrors().size() > 0) {
                            requestListener.onError(applyClaimResponse.getRuleErrors().get(0).getResult().getMessage(), 0);
                        } else {
                            requestListener.onError(applyClaimResponse.getError(), 0);
                        }
                    } else {
                        requestListener.onSuccess(successJsonDataModel.getMessage(), successJsonDataModel);
                    }
                }else if(apiSuccessResult instanceof ErrorJsonModel){
                    // An ErrorJsonModel is reported with status 0, and a result of any other type
                    // reaches neither callback.
                    ErrorJsonModel errorJsonModel =(ErrorJsonModel) apiSuccessResult;
                    requestListener.onError(errorJsonModel.getMessage(), 0);
                }

            }
        };

        if(requestType== RequestEntryFragment.RequestType.Employee){
            AttendanceEmpEventWebService webService = new AttendanceEmpEventWebService(context);
            webService.applyEvent(claimJsonForm, requestCompletedListener);
        }
        else if(requestType== RequestEntryFragment.RequestType.Manager){
            AttendanceEmpTeamEventWebService teamClaimWebService = new AttendanceEmpTeamEventWebService(context);
            teamClaimWebService.applyEvent(claimJsonForm, requestCompletedListener);
        }
    }
}
