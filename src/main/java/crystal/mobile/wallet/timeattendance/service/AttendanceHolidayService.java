/*
 * Fetches the public holiday list from the server and writes each entry into the local
 * WalletDatabase table through insert-or-update. Both fetch methods share the same store loop and
 * close the database handle afterwards. getHolidayList runs only when its flag is true and keeps
 * the fetched list in a field, while getHolidayListFromServer hands the list to the caller's
 * listener. In both, storage errors are logged and swallowed.
 */
package crystal.mobile.wallet.timeattendance.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.HolidayResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.timeattendance.beans.ApiHolidayList;
import crystal.mobile.wallet.timeattendance.web.AttendanceHolidayListWebService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttendanceHolidayService {
    public static final String TAG=AttendanceEventService.class.getSimpleName();

    /**
     * Starts empty and is replaced by the fetched list only after a full successful store in
     * getHolidayList.
     */
    private List<ApiHolidayList> holidayLists = new ArrayList<>(); private final Context context;

    public AttendanceHolidayService(Context context) {
        super();
        this.context = context;
    }

    /**
     * Static so that callers without a service instance can open the wallet data set.
     */
    public static DataSetHelper<WalletDatabase> getHelper(Context context) {
        return DataSetHelper.createDataSet(context, WalletDatabase.class);
    }

    public TableHelper<ApiHolidayList> getHolidayDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiHolidayList.class);

    }

    public  AttendanceHolidayListWebService getWebService() {
        return new AttendanceHolidayListWebService(context);
    }


    /**
     * The flag only gates the fetch: when it is false nothing happens, and when it is true, server
     * errors are ignored and nothing is reported back.
     */
    public void getHolidayList(boolean onSuccess) {
        if (onSuccess) {
            AttendanceHolidayListWebService aWebService = getWebService();
            aWebService.GetHolidayListData(new RequestCompletedListenerWrapper<>(context,new RequestListener<HolidayResponse>() {
                @Override
                public void onSuccess(String message, HolidayResponse result) {
                    TableHelper<ApiHolidayList> databaseTable = getHolidayDatabase();
                    List<ApiHolidayList> publicHolidayList = result.getData();
                    SQLiteDatabase aDb = null;
                    try {
                        aDb = databaseTable.getWritableDatabase();
                        // A null data list throws inside the try, is logged, and leaves
                        // holidayLists unchanged.
                        Iterator<ApiHolidayList> allPublicHolidayList = publicHolidayList.iterator();
                        while (allPublicHolidayList.hasNext()) {
                            ApiHolidayList eachHoliday = allPublicHolidayList.next();
                            databaseTable.insertOrUpdate(aDb, eachHoliday);
                        }
                        // Assigned only after every row is stored, so a failure partway keeps the
                        // earlier cache even though some rows are already written.
                        holidayLists = publicHolidayList;

                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage());
                    } finally {
                        if (aDb != null) {
                            aDb.close();
                        }}
                }

                @Override
                public void onError(String message, int errorCode) {

                }
            }));}}

    /**
     * Persists and then forwards: the listener gets the server list even if the database write
     * failed, because the call comes after the finally block.
     */
    public void getHolidayListFromServer(final RequestListener<List<ApiHolidayList>> holidayLists) {
        AttendanceHolidayListWebService aWebService = getWebService();
        aWebService.GetHolidayListData(new RequestCompletedListenerWrapper<>(context, new RequestListener<HolidayResponse>() {
            @Override
            public void onSuccess(String s, HolidayResponse holidayListResponse) {
                TableHelper<ApiHolidayList> databaseTable = getHolidayDatabase();
                List<ApiHolidayList> publicHolidayList = holidayListResponse.getData();
                SQLiteDatabase aDb = null;
                try {
                    aDb = databaseTable.getWritableDatabase();
                    Iterator<ApiHolidayList> allPublicHolidayList = publicHolidayList.iterator();
                    while (allPublicHolidayList.hasNext()) {
                        ApiHolidayList eachHoliday = allPublicHolidayList.next();
                        databaseTable.insertOrUpdate(aDb, eachHoliday);
                    }

                } catch (Exception ex) {
                    Log.e("Exception", ex.getMessage());
                } finally {
                    if (aDb != null) {
                        aDb.close();
                    }
                }
                // The message is always empty, and the list is null if the response carried no
                // data.
                holidayLists.onSuccess("", publicHolidayList);
            }

            @Override
            public void onError(String s, int i) {
                // Server errors pass through with their original message and code, and nothing is
                // stored.
                holidayLists.onError(s, i);
            }
        }));
    }
}
