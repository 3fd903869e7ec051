/*
 * Serves subordinate and employee data to callers: subordinate lists come from the local wallet
 * database, while employee lists, associate profiles, present/absent counts and HR attendance rows
 * come from paged web requests. Each web method builds a fresh web service and wraps an anonymous
 * listener in RequestCompletedListenerWrapper. That listener casts the response payload to a typed
 * list and hands it to the caller's own listener. Most callbacks also echo the caller's draw
 * number, so replies can be matched to requests. The only shared state is the context, which is
 * handed to every helper and web service.
 */
package crystal.mobile.wallet.olms.services;

import android.content.Context;

import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.MethodCaller;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.eip.beans.associates.ApiAssociateProfile;
import crystal.mobile.wallet.eip.web.CoreHRProfileWebService;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.models.ApiTodayPresentAbsent;
import crystal.mobile.wallet.olms.beans.ApiAggregateData;
import crystal.mobile.wallet.olms.web.OLMSApiAggregateDataWebService;
import crystal.mobile.wallet.timeattendance.beans.TimeAttendance;
import crystal.mobile.wallet.timeattendance.web.AttendanceDataWebService;
import crystal.mobile.wallet.web.ApiWebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Employee Service - That is local and web
 *
 */

public class EmployeeService {
    /**
     * Set once by the constructor and passed to every SyncHelper, TableHelper and web service this
     * class creates, so it must be non-null before any method is called.
     */
    Context context;

    public EmployeeService(Context context) {
        this.context = context;
    }

    /**
     * Get the lastsync date
     * @return lastsync date time
     */
    public Date getSubordinatesLastSync() {
        // A new SyncHelper lookup is made on every call through getSyncHelper, so the last sync
        // date is read from wherever that helper stores it rather than from a value held here.
        return getSyncHelper().getLastSync();
    }

    /**
     * Get the Sync Helper for my subordinates
     * @return Sync helper instance
     */
    public SyncHelper<ApiMySubordinate> getSyncHelper() {
        // The helper is looked up by the ApiMySubordinate bean class each time and is not cached
        // in this class.
        return SyncHelper.getSyncHelper(context, ApiMySubordinate.class);
    }

    public TableHelper<ApiMySubordinate> getSubordinateDatabase() {
        // Both getMySubordinates overloads read through this helper, which is keyed by the
        // WalletDatabase class and the ApiMySubordinate bean class.
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiMySubordinate.class);
    }

    //region web service methods

    public interface EmployeeRequestListener {
        /**
         * The draw value is the one passed into the request method, returned unchanged; the
         * message is always an empty string in the calls shown here.
         */
        void onSuccess(int draw, String message, List<ApiEmployeeInfo> list);

        /**
         * The reason is the dataTag from the underlying error callback, not a human-readable
         * message.
         */
        void onError(int draw, String reason, int responseCode);
    }

    /**
     * Returns the controller that webService.getEmployees gives back; start and length page the
     * results, and searchStr and sortInfo are passed through unchanged.
     */
    public MethodCaller.MethodCallerController getEmployeesFromServer(final int draw,  String searchStr, int start, int length,
                                                                      String sortInfo, EmployeeRequestListener listener) {
        ApiWebService webService = new ApiWebService(context);
        return webService.getEmployees(searchStr, start, length,sortInfo,
                new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
                    @Override
                    public void onSuccess(String dataTag, SyncResponse data) {
                        // The payload is assumed to be an ArrayList of ApiEmployeeInfo; the
                        // element type is not checked at runtime, and a null payload reaches the
                        // listener as a null list.
                        @SuppressWarnings("unchecked")
                        final ArrayList<ApiEmployeeInfo> list
                                = (ArrayList<ApiEmployeeInfo>) data.getData();
                        listener.onSuccess(draw,"",list);
                    }
                    @Override
                    public void onError(String dataTag, int responseCode) {
                        // The dataTag is forwarded as the reason, together with the caller's draw
                        // number.
                        listener.onError(draw,dataTag, responseCode);
                    }
                }));
    }

    /**
     * Listener for the present and absent count of the day
     */
    public interface EmployeePresentAbsentListener {
        void onSuccess(String dataTag, ApiTodayPresentAbsent me);

        void onError(String reason, int responseCode);
    }

    //endregion

    /**
     * Get the list of my subordinates
     * @param listener - listen to the call back
     * @return if asynchronous method call then true
     */
    public boolean getMySubordinates(boolean isRefresh, RequestListener<List<ApiMySubordinate>> listener) {
        // Reads every stored subordinate ordered by AssociateName and calls the listener
        // synchronously before returning; returning false tells the caller the result was already
        // delivered rather than pending on an asynchronous call.
        listener.onSuccess("", getSubordinateDatabase().getList(null, null, "AssociateName", null));
        return false;
    }

    /**
     * Get the list of my subordinates
     * @return list of subordinates, never null
     */
    public List<ApiMySubordinate> getMySubordinates() {
        List<ApiMySubordinate> list = getSubordinateDatabase().getList(null, null, "AssociateName", null);
        // A null result from getList becomes a new empty list, so callers can iterate the result
        // without a null check.
        return (list == null? new ArrayList<ApiMySubordinate>(): list);
    }

    /**
     * Get the list of Present & Absent for my employees for the day
     *
     * @param listener
     */
    public void getHRPresentAbsentCount(final Date dateValue, final EmployeePresentAbsentListener listener) {
        // Built with the context alone, unlike the two HR attendance methods below, which also
        // pass the LoginService singleton.
        OLMSApiAggregateDataWebService webService = new OLMSApiAggregateDataWebService(context);
        webService.getEmployeePresentAbsent(dateValue,
                new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
                    @Override
                    public void onSuccess(String dataTag, SyncResponse data) {
                        List<ApiTodayPresentAbsent> list = (ArrayList<ApiTodayPresentAbsent>) data.getData();
                        // Only the first row is reported. A null or empty result is reported as
                        // success with a null row.
                        if (list != null && list.size() > 0) {
                            listener.onSuccess("", list.get(0));
                        } else {
                            listener.onSuccess("", null);
                        }
                    }

                    @Override
                    public void onError(String dataTag, int responseCode) {
                        // No draw number exists for this request, so only the dataTag and response
                        // code are passed on.
                        listener.onError(dataTag, responseCode);
                    }
                }));
    }

    /**
     * HR Employee attedance aggregate data listener
     */
    public interface EmployeeTodayAggDataRequestListener {
        void onSuccess(int draw, String message, List<ApiAggregateData> list);

        void onError(int draw, String reason, int responseCode);
    }

    public void getHREmployeeAttendanceFromServer(final int draw, Date date, String searchStr, int start, int length, EmployeeTodayAggDataRequestListener listener) {
        // The web service receives the LoginService singleton along with the context.
        OLMSApiAggregateDataWebService webService = new OLMSApiAggregateDataWebService(context, LoginService.getInstance());
        webService.getHRTodayEmployeeAttendance(date,searchStr, start,length,
                new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
                    @Override
                    public void onSuccess(String dataTag, SyncResponse data) {
                        List<ApiAggregateData> list = (ArrayList<ApiAggregateData>) data.getData();
                        // When the payload is null, neither onSuccess nor onError reaches the
                        // listener, so the caller gets no callback for that draw.
                        if (list != null) {
                            listener.onSuccess(draw,"", list);
                        }
                    }

                    @Override
                    public void onError(String dataTag, int responseCode) {
                        listener.onError(draw,dataTag, responseCode);
                    }
                }));
    }

    /**
     * Attedance data listener
     */
    public interface EmployeeTodayAttDataRequestListener {
        void onSuccess(int draw, String message, List<TimeAttendance> list);

        void onError(int draw, String reason, int responseCode);
    }

    public void getHREmployeeTimeAttendanceFromServer(final int draw, Date date, String searchStr, int start, int length, EmployeeTodayAttDataRequestListener listener) {
        // Follows the same path as the aggregate attendance request above, but it calls
        // AttendanceDataWebService and returns TimeAttendance rows.
        AttendanceDataWebService webService = new AttendanceDataWebService(context, LoginService.getInstance());
        webService.getHRTodayEmployeeAttendance(date,searchStr, start,length,
                new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
                    @Override
                    public void onSuccess(String dataTag, SyncResponse data) {
                        List<TimeAttendance> list = (ArrayList<TimeAttendance>) data.getData();
                        // As in the aggregate method, a null payload produces no callback at all
                        // for this draw.
                        if (list != null) {
                            listener.onSuccess(draw,"", list);
                        }
                    }

                    @Override
                    public void onError(String dataTag, int responseCode) {
                            listener.onError(draw,dataTag, responseCode);
                    }
                }));
    }

    /**
     * In the calls shown, onSuccess always receives an empty string as dataTag; onError receives
     * the dataTag of the failed request as its reason.
     */
    public interface AssociateProfileListener {
        void onSuccess(int draw, String dataTag, List<ApiAssociateProfile> list);
        void onError(int draw, String reason, int responseCode);
    }

    public void getAssociatesProfileFromServer(final int draw,  String searchStr, int start, int length, AssociateProfileListener listener) {
        CoreHRProfileWebService webService = new CoreHRProfileWebService(context);
        // The inner listener is typed to Object rather than SyncResponse, because this web service
        // hands back the list itself with no SyncResponse wrapper.
        webService.getFilteredAssociateProfile(searchStr,start,length,new RequestCompletedListenerWrapper<>(context, new RequestListener<Object>() {
            @Override
            public void onSuccess(String dataTag, Object data) {
                // The payload is cast to List, not ArrayList, and a null payload is passed through
                // to the listener as a null list.
                List<ApiAssociateProfile> list = (List<ApiAssociateProfile>) data;
                listener.onSuccess(draw,"",list);
            }
            @Override
            public void onError(String dataTag, int responseCode) {
                listener.onError(draw,dataTag, responseCode);
            }
        }));
    }
}
