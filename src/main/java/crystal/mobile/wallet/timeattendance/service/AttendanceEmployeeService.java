/*
 * Serves employee and subordinate data to the attendance screens, partly from the local database
 * and partly from web services. Subordinates are read from the ApiMySubordinate table through
 * DataSetHelper. The server lookups build a web service, wrap a RequestListener in
 * RequestCompletedListenerWrapper and relay the cast response to one of the listener interfaces
 * declared here. The paged lookups carry a cDraw value that is not sent to the server but is
 * echoed back in both callbacks, so a caller can pair each reply with its request.
 */
package crystal.mobile.wallet.timeattendance.service;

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
import crystal.mobile.wallet.timeattendance.beans.AssociateTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.web.AttendanceDataWebService;
import crystal.mobile.wallet.web.ApiWebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttendanceEmployeeService {
    Context context;

    public AttendanceEmployeeService(Context context){
        this.context= context;
    }

    /**
     * Reads the last sync time from the sync helper for ApiMySubordinate, which is fetched anew on
     * each call.
     */
    public Date getSubordinatesLastSync(){
        return getSyncHelper().getLastSync();
    }

    public SyncHelper<ApiMySubordinate> getSyncHelper(){
        return SyncHelper.getSyncHelper(context, ApiMySubordinate.class);

    }

    public TableHelper<ApiMySubordinate> getSubordinateDatabase(){
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiMySubordinate.class);
    }

    public MethodCaller.MethodCallerController getEmployeesFromServer (final int cDraw, String searchtext, int skip, int length, final EmployeeRequestListener listener) {
        // A fixed attribute id, passed to getEmployees along with the search and paging arguments.
        String employeeAttributeWalletId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e";
        ApiWebService apiService =  new ApiWebService(context);
        // The controller returned by getEmployees is passed straight back to the caller.
        return apiService.getEmployees(searchtext, skip, length, employeeAttributeWalletId, new RequestCompletedListenerWrapper<SyncResponse>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String successMessage, SyncResponse result) {
                // The data is cast to ArrayList without a check and is delivered even when it is
                // null.
                ArrayList<ApiEmployeeInfo> dataFromServer = (ArrayList<ApiEmployeeInfo>) result.getData();
                listener.onSuccess(cDraw, "", dataFromServer);
            }

            @Override
            public void onError(String error, int errorCode) {
                listener.onError(cDraw, error, errorCode);
            }
        }));
    }

    /**
     * refreshLatest is ignored: the local table is read sorted by AssociateName, the listener is
     * called synchronously, and false is always returned. Unlike the no-argument overload, a null
     * list is passed on as it is.
     */
    public boolean getMySubordinates(boolean refreshLatest, final RequestListener<List<ApiMySubordinate>> listener){

        List<ApiMySubordinate> apiMySubordinateList = getSubordinateDatabase().getList(null, null, "AssociateName", null);
        listener.onSuccess("", apiMySubordinateList);
        return false;
    }

    /**
     * Performs the same read as the listener overload, but a null result is replaced with an empty
     * list, so callers always get a list.
     */
    public List<ApiMySubordinate> getMySubordinates(){
        List<ApiMySubordinate> apiMySubordinateList = getSubordinateDatabase().getList(null, null, "AssociateName", null);
        if(apiMySubordinateList == null) {
            apiMySubordinateList = new ArrayList<>();
        }
       return  apiMySubordinateList;
    }

    /**
     * Callbacks for getEmployeesFromServer, where cDraw is the value given to that call.
     */
    public interface EmployeeRequestListener{
        void onSuccess(int cDraw, String message,  List<ApiEmployeeInfo> listApiEmployeeInfo);
        void onError(int cDraw, String message, int statusCode);
    }


    /**
     * Callbacks for getAssociatesProfileFromServer, carrying its cDraw back.
     */
    public interface AssociateProfileListener{
        void onSuccess(int cDraw, String message,  List<ApiAssociateProfile> listApiAssociateProfile);
        void onError(int cDraw, String message, int statusCode);
    }

    /**
     * Callbacks for getHREmployeeTimeAttendanceFromServer, carrying its cDraw back.
     */
    public interface EmployeeTodayAttDataRequestListener{
        void onSuccess(int cDraw, String message, List<AssociateTimeAttendanceData> apiTodayAttendanceData);
        void onError(int cDraw, String message, int statusCode);
    }

    /**
     * Callbacks for getHRPresentAbsentCount, which is not paged and so has no cDraw.
     */
    public interface EmployeePresentAbsentListener{
        void onSuccess(String message,  ApiTodayPresentAbsent apiTodayPresentAbsent);
        void onError(String message, int statusCode);
    }

    /**
     * Only the first element of the returned list is delivered. A null or empty list reaches
     * neither callback, so the caller gets no reply.
     */
    public void getHRPresentAbsentCount(Date date, final EmployeePresentAbsentListener listener){

        AttendanceDataWebService webService = new AttendanceDataWebService(context);
        webService.getEmployeePresentAbsent(date, new RequestCompletedListenerWrapper<SyncResponse>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String successMessage, SyncResponse result) {
                List<ApiTodayPresentAbsent> apiTodayPresentAbsentList = (ArrayList<ApiTodayPresentAbsent>)result.getData();
                if(apiTodayPresentAbsentList != null && apiTodayPresentAbsentList.size()>0){
                    listener.onSuccess("", apiTodayPresentAbsentList.get(0));
                }

            }

            @Override
            public void onError(String error, int errorCode) {
                listener.onError(error, errorCode);
            }
        }));
    }

    /**
     * This web service is built with LoginService.getInstance(), unlike the one in
     * getHRPresentAbsentCount. A null data list is dropped without calling the listener, and
     * unlike getEmployeesFromServer the method returns nothing.
     */
    public void getHREmployeeTimeAttendanceFromServer(final int cDraw, Date date, String searchtext, int skip, int length, final EmployeeTodayAttDataRequestListener listener) {
        AttendanceDataWebService qs = new AttendanceDataWebService(context, LoginService.getInstance());
        qs.getHRTodayEmployeeAttendance(date, searchtext, skip, length, new RequestCompletedListenerWrapper<SyncResponse>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String successMessage, SyncResponse result) {
                ArrayList<AssociateTimeAttendanceData> dataFromServer = (ArrayList<AssociateTimeAttendanceData>) result.getData();
                if (dataFromServer != null)
                    listener.onSuccess(cDraw, "", dataFromServer);
            }

            @Override
            public void onError(String error, int errorCode) {
                listener.onError(cDraw, error, errorCode);
            }
        }));
    }

    /**
     * The local variable shares its name with its type, so the call below runs on this instance.
     * The reply arrives as a plain Object and is cast unchecked to a list of ApiAssociateProfile
     * before delivery.
     */
    public void getAssociatesProfileFromServer (final int cDraw, String searchText, int skip, int take, final AssociateProfileListener listener) {
        CoreHRProfileWebService CoreHRProfileWebService = new CoreHRProfileWebService(context);
        CoreHRProfileWebService.getFilteredAssociateProfile(searchText, skip, take, new RequestCompletedListenerWrapper<Object>(context, new RequestListener<Object>() {
            @Override
            public void onSuccess(String successMessage, Object genericAssociateProfile) {
                List<ApiAssociateProfile> apiDashboardAssociateProfileList = (List<ApiAssociateProfile>) genericAssociateProfile;
                listener.onSuccess(cDraw, "", apiDashboardAssociateProfileList);
            }

            @Override
            public void onError(String error, int errorCode) {
                listener.onError(cDraw, error, errorCode);
            }
        }));
    }
}
