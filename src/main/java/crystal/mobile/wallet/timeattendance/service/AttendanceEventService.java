/*
 * Caches attendance event types in a local table and reads them back in several shapes.
 * getEventTypeData either answers from the table or, on request, calls getDataFromServer. That
 * method upserts every returned event type, resets the clear-data date it shares with the balance
 * service, and reports to the listener. Each read method opens a readable database, runs one
 * query, and closes the database in finally. Exceptions are swallowed after printing the stack
 * trace, and the method returns its default: an empty list or a blank ApiAttendanceEventType. A
 * new table helper is obtained per call, and no connection is kept between calls.
 */
package crystal.mobile.wallet.timeattendance.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.web.AttendanceEventWebService;
import crystal.mobile.wallet.util.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttendanceEventService {
    public static final String TAG = "AttendanceEventService";
    private Context context;

    public AttendanceEventService(Context context) {
        this.context = context;
    }

    public static DataSetHelper<WalletDatabase> getHelper(Context context) {
        return DataSetHelper.createDataSet(context, WalletDatabase.class);
    }

    public TableHelper<ApiAttendanceEventType> getApiAttendanceEventDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiAttendanceEventType.class);
    }

    public SyncHelper<ApiAttendanceEventType> getEventTypeSyncHelper() {
        return SyncHelper.getSyncHelper(context, ApiAttendanceEventType.class);
    }

    public Date getEventTypeLastSync() {
        return this.getEventTypeSyncHelper().getLastSync();
    }

    public AttendanceEventWebService getWebService() {
        return new AttendanceEventWebService(context);
    }
    public void setMyClearDataDate(Date date) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("SyncApiMyAttendanceData_ClearDataDate", date.getTime()).commit();
    }

    /**
     * The return value does not signal success. It is false when the table was read, whether the
     * read worked or not, and true when a server request was started, whose result arrives later
     * through the listener.
     */
    public boolean getEventTypeData(boolean fetchDataFromServer, RequestListener<List<ApiAttendanceEventType>> listener) {
        TableHelper<ApiAttendanceEventType> table = getApiAttendanceEventDatabase();

        if (!fetchDataFromServer) {
            SQLiteDatabase db = null;
            try {
                db = table.getReadableDatabase();
                String[] columns = new String[]{"CategoryId", "CategoryName"};

                // The query keeps only rows with AllowAdd = 1 and reads just CategoryId and
                // CategoryName distinctly. Several event types in one category therefore yield a
                // single entry for that category.
                List<ApiAttendanceEventType> events = table.getDistinctList(db,
                        columns,
                        "AllowAdd = 1",
                        null,
                        "CategoryName",
                        null, null, null);
                listener.onSuccess("", events);
            } catch (Exception ex) {
                ex.printStackTrace();
                // The failure is reported to the listener with reason 503 before returning. The
                // finally block still closes the database.
                listener.onError(context.getString(R.string.unable_to_process_msg), 503);
                return false;
            } finally {
                if (db != null)
                    db.close();
            }
            return false;
        } else {

            getDataFromServer(listener, table);
        }

        return true;
    }

    public void resetMyClearDataDate() {
        setMyClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    public void getDataFromServer(final RequestListener<List<ApiAttendanceEventType>> listener, final TableHelper<ApiAttendanceEventType> table) {
        // The current time, not the stored last-sync date from getEventTypeLastSync, is sent as
        // the date argument.
        Date lastSnyc = new Date();

        this.getWebService().GetApiEventTypesData(lastSnyc,
                new RequestCompletedListenerWrapper<SyncResponse>(context, new RequestListener<SyncResponse>() {

                    @Override
                    public void onSuccess(String message, SyncResponse result) {
                        List<ApiAttendanceEventType> dataList = (ArrayList<ApiAttendanceEventType>) result.getData();

                        SQLiteDatabase db = null;
                        try {
                            db = table.getWritableDatabase();
                            // All rows are upserted on the same writable connection. If one
                            // insertOrUpdate throws, the rows already written stay in the table,
                            // the catch reports 503, and the clear-data date is not reset.
                            for (ApiAttendanceEventType events : dataList) {
                                table.insertOrUpdate(db, events);
                            }
                            // The reset happens only after every row has been saved and before the
                            // listener gets the list.
                            resetMyClearDataDate();

                            listener.onSuccess("", dataList);

                        } catch (Exception ex) {
                            Log.e("MyAggregateDate", "Error saving", ex);
                            listener.onError(context.getString(R.string.unable_to_process_msg), 503);
                        } finally {
                            if (db != null)
                                db.close();
                        }
                    }

                    @Override
                    public void onError(String message, int reason) {
                        // Errors that the wrapper reports are forwarded with their message and
                        // reason unchanged.
                        listener.onError(message, reason);
                    }
                }));
    }

    /**
     * The method matches rows by CategoryId and maps each to its EventTypeId, in the order the
     * rows are returned. A query exception or a null result gives an empty list.
     */
    public List<String> getEventIds(String categoryId) {
        List<ApiAttendanceEventType> data = new ArrayList<>();
        List<String> eventIds = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = this.getApiAttendanceEventDatabase().getReadableDatabase();
            data = this.getApiAttendanceEventDatabase().getList(db, "CategoryId = ?",new String[]{categoryId},null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }

        if (data == null)
            data = new ArrayList<>();

        for (ApiAttendanceEventType at : data) {
            eventIds.add(at.getEventTypeId());
        }
        return eventIds;
    }

    /**
     * Full event type rows for one category are returned. An empty list is returned if the query
     * throws or yields null.
     */
    public List<ApiAttendanceEventType> getEvents(String categoryId) {
        List<ApiAttendanceEventType> data = new ArrayList<>();

        List<String> eventIds = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = this.getApiAttendanceEventDatabase().getReadableDatabase();
            data = this.getApiAttendanceEventDatabase().getList(db,
                    "CategoryId = ?",
                    new String[]{categoryId},null, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }

        if (data == null)
            data = new ArrayList<>();

        return data;
    }

    /**
     * One bound argument is passed per category id, and the placeholder count is taken from the
     * list size. The ids therefore never enter the SQL text.
     */
    public List<String> getEventIds(List<String> categoryIds) {
        List<ApiAttendanceEventType> data = new ArrayList<>();

        List<String> eventIds = new ArrayList<>();
        TableHelper<ApiAttendanceEventType> table = this.getApiAttendanceEventDatabase();
        SQLiteDatabase db = null;
        try {
            db = this.getApiAttendanceEventDatabase().getReadableDatabase();
            data = this.getApiAttendanceEventDatabase().getList(db,
                    "CategoryId IN ("+ Helper.makePlaceholders(categoryIds.size()) +")",
                    categoryIds.toArray(new String[categoryIds.size()]),null, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }

        if (data == null)
            data = new ArrayList<>();

        for (ApiAttendanceEventType at : data) {
            eventIds.add(at.getEventTypeId());
        }
        return eventIds;
    }

    /**
     * The blank instance created first is returned only when the query throws. Otherwise the
     * caller gets whatever getItem returns for the EventTypeId match.
     */
    public ApiAttendanceEventType getAttendanceEventType(String eventTypeId) {
        ApiAttendanceEventType data = new ApiAttendanceEventType();

        SQLiteDatabase db = null;
        try {
            db = this.getApiAttendanceEventDatabase().getReadableDatabase();
            data = this.getApiAttendanceEventDatabase().getItem(db," EventTypeId = ? ",
                    new String[]{eventTypeId}, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }

        return data;
    }

    /**
     * Rows are made distinct over CategoryId, CategoryName and CategoryShortName, unlike
     * getEventTypeData, and there is no AllowAdd filter.
     */
    public List<ApiAttendanceEventType> getCategories() {
        List<ApiAttendanceEventType> data = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            db = this.getApiAttendanceEventDatabase().getReadableDatabase();
            String[] columns = new String[]{"CategoryId", "CategoryName", "CategoryShortName"};
            data = this.getApiAttendanceEventDatabase().getDistinctList(db,
                    columns, null, null, "CategoryName", null, null, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }

        return data;
    }

    /**
     * The category id of the first row whose CategoryName matches is returned. If the query
     * throws, the blank object's category id is returned.
     */
    public String getCategoryId(String categoryName) {
        ApiAttendanceEventType data = new ApiAttendanceEventType();

        SQLiteDatabase db = null;
        try {
            db = this.getApiAttendanceEventDatabase().getReadableDatabase();
            data = this.getApiAttendanceEventDatabase().getItem(db,"CategoryName = ?",
                    new String[]{categoryName}, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }

        return data.getCategoryId();
    }

    /**
     * The query is the same as in getCategories. It yields one id per distinct row, so a category
     * whose name or short name differs between rows appears more than once.
     */
    public List<String> getCategoryIds() {
        List<ApiAttendanceEventType> data = new ArrayList<>();
        List<String> regIds = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            db = this.getApiAttendanceEventDatabase().getReadableDatabase();
            String[] columns = new String[]{"CategoryId", "CategoryName", "CategoryShortName"};
            data = this.getApiAttendanceEventDatabase().getDistinctList(db,
                    columns, null, null, "CategoryName", null, null, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }

        for (ApiAttendanceEventType at : data) {
            regIds.add(at.getCategoryId());
        }
        return regIds;
    }

    /**
     * Only EventName and ShortName are read distinctly. The other fields of the returned objects
     * are not selected.
     */
    public List<ApiAttendanceEventType> getEventTypes() {
        List<ApiAttendanceEventType> data = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            db = this.getApiAttendanceEventDatabase().getReadableDatabase();
            String[] columns = new String[]{"EventName", "ShortName"};
            data = this.getApiAttendanceEventDatabase().getDistinctList(db,
                    columns, null, null, "EventName", null, null, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }

        return data;
    }

    /**
     * The event type is looked up by ShortName. On an exception the blank instance is returned.
     */
    public ApiAttendanceEventType getEventType(String shortName) {
        ApiAttendanceEventType data = new ApiAttendanceEventType();

        SQLiteDatabase db = null;
        try {
            db = this.getApiAttendanceEventDatabase().getReadableDatabase();
            data = this.getApiAttendanceEventDatabase().getItem(db,"ShortName = ?",
                    new String[]{shortName}, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }

        return data;
    }

    /**
     * The query is identical to getAttendanceEventType, an EventTypeId match. The caller reads the
     * category fields from the returned row.
     */
    public ApiAttendanceEventType getCategory(String eventTypeId) {
        ApiAttendanceEventType data = new ApiAttendanceEventType();

        SQLiteDatabase db = null;
        try {
            db = this.getApiAttendanceEventDatabase().getReadableDatabase();
            data = this.getApiAttendanceEventDatabase().getItem(db, "EventTypeId = ?",
                    new String[]{eventTypeId}, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }

        return data;
    }

    /**
     * Despite the method name, the whole row matching EventName is returned, not just the id.
     */
    public ApiAttendanceEventType getEventTypeID(String eventName) {
        ApiAttendanceEventType data = new ApiAttendanceEventType();

        SQLiteDatabase db = null;
        try {
            db = this.getApiAttendanceEventDatabase().getReadableDatabase();
            data = this.getApiAttendanceEventDatabase().getItem(db, "EventName = ?",
                    new String[]{eventName}, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }

        return data;
    }

}
