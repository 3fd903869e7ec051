package crystal.mobile.wallet.olms.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.olms.beans.IOverTime;
import crystal.mobile.wallet.olms.beans.MyOverTime;
import crystal.mobile.wallet.olms.web.OLMSApiAggregateDataWebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OverTimeService {

    private Context context;

    public OverTimeService(Context context) {
        this.context = context;
    }

    /**
     * get the aggregate data web service instance
     * @return
     */
    public OLMSApiAggregateDataWebService getWebService() {
        return new OLMSApiAggregateDataWebService(context);
    }

    /**
     * Get the database sync helper for the Overtime
     * @return SyncHelper instance for MyOverTime
     */
    public FromToDateSyncHelper<MyOverTime> getSyncHelper() {
        // Assumes the helper registered for MyOverTime is a FromToDateSyncHelper; any other type
        // throws ClassCastException here.
        return (FromToDateSyncHelper<MyOverTime>) SyncHelper.getSyncHelper(context, MyOverTime.class);
    }

    /**
     * Get the helper for the overtime entries
     * @return
     */
    public TableHelper<MyOverTime> getDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, MyOverTime.class);
    }



    /**
     * Remove any older data from now
     *
     */
    public void resetClearDataDate() { setClearDataDate(DateTimeHelper.getTodayDate(7)); }
    /**
     * A stored 0 (the epoch) means the date was never set, and getDataInRange treats that as the
     * cue to initialise it.
     */
    public Date getClearDataDate() {
        return new Date(PreferenceManager.getDefaultSharedPreferences(context).getLong(
                "SyncMyOverTime_ClearDataDate", 0));
    }
    public void setClearDataDate(Date date) {
        // commit() writes synchronously, so a getClearDataDate call later in the same flow sees
        // the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("SyncMyOverTime_ClearDataDate", date.getTime()).commit();
    }

    /**
     * Get data in the date range
     * @param count - if -1 then get all data in range else get desired count
     * @param dateFrom - from date
     * @param dateTo - date to
     * @param listener - listener once an async call has been made
     * @return
     */
    public boolean getDataInRange(int count, Date dateFrom, Date dateTo, RequestListener<List<IOverTime>> listener) {
        // Branch order matters. A counted request goes to the server first, then a range reaching
        // before the synced window goes to the server, and only then is the local table pruned and
        // read.
        FromToDateSyncHelper<MyOverTime> syncHelper = getSyncHelper();
        TableHelper<MyOverTime> database = getDatabase();

        // Reset the delete old data date if not set
        if (getClearDataDate().getTime() == 0) {
            resetClearDataDate();
        }

        // If we need to only few specified data, then get it from server
        if (count > 0) {
            // Any count above zero always goes to the server and is never stored locally. Zero or
            // -1 falls through to the cached path.
            getOverTimeDataFromServer(count, dateFrom, dateTo, listener);
            return true;
        }

        // Check for any scenario where we have request for data from a date prior to last sync date
        // The reset of the condition will not be executed
        if (dateFrom.before(syncHelper.getFromDate())) {
            // Part of the range is not cached, so the server answers later in the callback, hence
            // true.
            getDataFromServer(dateFrom, dateTo, listener, syncHelper, database);
            return true;
        }

        // Check if the delete date is before today then reset the cleardata date to prevent any
        // further cleanup for the day
        if (getClearDataDate().before(DateTimeHelper.getTodayDate())) {
            // Rows older than the default from date are deleted, and the window start moves to it.
            // This happens only when the requested range begins after that date, so nothing the
            // caller asked for is removed.
            Date lastDate = MyOverTime.getDefaultFromDate();
            if (lastDate.before(dateFrom)) {
                // Clear old data
                database.delete(null, "entryDate < ?", new String[]{Long.toString(lastDate.getTime())});
                getSyncHelper().setFromDate(lastDate);
            } else {
                // Otherwise the clear date is pushed forward instead of deleting anything.
                resetClearDataDate();
            }
        }

        // Execute the task
        List<MyOverTime> list = database.getList("entryDate >= ? AND entryDate <= ?",
                new String[]{Long.toString(dateFrom.getTime()), Long.toString(dateTo.getTime())}, null, null);
        // The cast through List<?> reuses the MyOverTime list as IOverTime. False is returned
        // because the listener was already answered synchronously.
        listener.onSuccess("", (List<IOverTime>)(List<?>)  list);
        return false;
    }

    /**
     * count goes straight to the server, and the result is handed to the listener without being
     * stored.
     */
    public void getOverTimeDataFromServer(int count, Date dateFrom, Date dateTo, RequestListener<List<IOverTime>> listener) {
        OLMSApiAggregateDataWebService webService = getWebService();
        webService.GetOverTime(count, dateFrom, dateTo,
                new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String dataTag, SyncResponse data) {
                List<IOverTime> list = (ArrayList<IOverTime>) data.getData();
                listener.onSuccess("", list);
            }

            @Override
            public void onError(String dataTag, int responseCode) {
                listener.onError(dataTag, responseCode);
            }
        }));
    }

    public void getDataFromServer(final Date dateFrom, final Date dateTo, RequestListener<List<IOverTime>> listener, FromToDateSyncHelper<MyOverTime> syncHelper, TableHelper<MyOverTime> database) {

        OLMSApiAggregateDataWebService webService = getWebService();
        // -1 asks for every entry in the range.
        webService.GetOverTime(-1, dateFrom, dateTo,
                new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
                    @Override public void onSuccess(String dataTag, SyncResponse data) {

                        List<MyOverTime> list = (ArrayList<MyOverTime>) data.getData();
                        // Store only when the fetched range reaches the already synced range
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dateTo);
                        calendar.add(Calendar.DATE, 1);
                        // Stores only if dateTo plus one day is not before the synced from date,
                        // so the cache stays contiguous. For example, dateTo of 10 March with the
                        // from date at 11 March gives 11 March and is stored. A from date of 12
                        // March would leave a gap, so nothing is stored.
                        if (!calendar.getTime().before(syncHelper.getFromDate())) {
                            SQLiteDatabase db = null;
                            try {
                                db = database.getWritableDatabase();
                                // A null list throws here; the catch logs it, and the listener
                                // still receives null.
                                for (MyOverTime n : list) {
                                    database.insertOrUpdate(db, n);
                                }
                                // The from date moves only after every row is written. Any
                                // exception skips it, so the window never covers rows that were
                                // not saved.
                                syncHelper.setFromDate(dateFrom);
                            } catch(Exception e) {
                                Log.e("OverTime", "Error saving", e);
                            } finally {
                                if (db != null) {db.close(); }
                            }
                        }
                        // Runs whether or not the rows were stored, and the listener always gets
                        // the fetched list.
                        resetClearDataDate();
                        listener.onSuccess("", (List<IOverTime>)(List<?>)  list);
                    }
                    @Override public void onError(String dataTag, int responseCode) {
                        listener.onError(dataTag, responseCode);
                    }
                }));
    }

    public Date getLastSync() {
        return getSyncHelper().getLastSync();
    }

    public boolean getMyDataInRange(Date dateFrom, Date dateTo, RequestListener<List<IOverTime>> listener) {
        return getDataInRange(-1, dateFrom, dateTo, listener);
    }

    /**
     * The result goes only to the listener; nothing is written to the local table.
     */
    public void getHREmployeeDataInRange(int count, Date dateFrom, Date dateTo, RequestListener<List<IOverTime>> listener) {

        OLMSApiAggregateDataWebService webService = getWebService();
        webService.GetHREmployeeOverTime(count, dateFrom, dateTo,
                new RequestCompletedListenerWrapper<>(context, new RequestListener<SyncResponse>() {
                    @Override
                    public void onSuccess(String dataTag, SyncResponse data) {

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dateTo);
                        calendar.add(Calendar.DATE, 1);
                        List<IOverTime> list = (List<IOverTime>) data.getData();
                        listener.onSuccess("", list);
                    }

                    @Override
                    public void onError(String dataTag, int responseCode) {
                        listener.onError(dataTag, responseCode);
                    }
                }));
    }
}
