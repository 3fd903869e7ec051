/*
 * Caches the user's own and other employees' permission-on-duty entries in local tables and
 * decides for each request whether to answer from those tables or from the server. Each of the two
 * caches pairs a table helper, a from-date sync helper that marks the earliest cached day, and a
 * clear-data date kept in default shared preferences. Once that date falls before today, the next
 * local read prunes old rows. Range reads return local rows when the requested start lies inside
 * the cached window. Otherwise they fetch from the server, store the result when it joins the
 * window, and move the window start back. Applying and approving permissions, HR reads and
 * dashboard reads sit beside these caches.
 */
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
import crystal.mobile.wallet.core.sync.BackgroundPost;
import crystal.mobile.wallet.core.sync.FromDateSyncHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.olms.beans.ApiMyPermission;
import crystal.mobile.wallet.olms.beans.ApiSubPermission;
import crystal.mobile.wallet.olms.beans.IPermissionOnDuty;
import crystal.mobile.wallet.olms.beans.PODUPModel;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.web.OLMSApiPermissionWebService;
import crystal.mobile.wallet.olms.web.OLMSApplyPermissionWebService;
import crystal.mobile.wallet.olms.web.PermissionRequestWebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionService {
    /**
     * Every preference, table, sync helper and web service lookup goes through this context, and
     * each helper is obtained on every call rather than kept in a field.
     */
    private Context context;

    public PermissionService(Context context) {
        this.context = context;
    }

    /**
     * Builds a new web service instance on each call; nothing is cached here.
     */
    public OLMSApiPermissionWebService getWebService() {
        return new OLMSApiPermissionWebService(this.context);
    }

    /**
     * Stored as epoch milliseconds. An unset preference reads as 0, which gives the epoch date;
     * the range readers treat that as never set and replace it.
     */
    public Date getMyClearDataDate() {
        return new Date(PreferenceManager.getDefaultSharedPreferences(this.context).getLong("SyncMyPermission_ClearDataDate", 0));
    }

    public void setMyClearDataDate(Date date) {
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putLong("SyncMyPermission_ClearDataDate", date.getTime()).commit();
    }

    public Date getMyPermissionLastSync() {
        return getMyPermissionSyncHelper().getLastSync();
    }

    public TableHelper<ApiMyPermission> getMyPermissionDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiMyPermission.class);
    }

    /**
     * The cast assumes the sync helper registered for ApiMyPermission is a FromDateSyncHelper. Its
     * from-date is the earliest day the local table is taken to cover.
     */
    public FromDateSyncHelper<ApiMyPermission> getMyPermissionSyncHelper() {
        return (FromDateSyncHelper<ApiMyPermission>) SyncHelper.getSyncHelper(this.context, ApiMyPermission.class);
    }


    public boolean getMyDataInRange(Date fromDate, final Date toDate, int eid, final RequestListener<List<IPermissionOnDuty>> listener) {
        return getMyPermissionDataInRange(-1, fromDate, toDate, eid, listener);
    }

    /**
     * Returns true when the result comes later from the server, false when the listener has
     * already been called with local rows. When employeeId is positive it returns true and the
     * listener is never called.
     */
    public boolean getMyPermissionDataInRange(int employeeId, final Date fromDate, final Date toDate, int eid, final RequestListener<List<IPermissionOnDuty>> listener) {
        final FromDateSyncHelper<ApiMyPermission> syncHelper = getMyPermissionSyncHelper();
        final TableHelper<ApiMyPermission> table = getMyPermissionDatabase();
        // On first use this seeds the clear-data date, so the pruning check below compares against
        // a real date instead of the epoch.
        if (getMyClearDataDate().getTime() == 0) {
            resetMyClearDataDate();
        }

        if (employeeId > 0) {
            return true;
        } else {
            // When the requested start is older than the cached window, local rows cannot cover
            // the range. For example, with the window starting on day 10, a request from day 3
            // goes to the server.
            if (fromDate.before(syncHelper.getFromDate())) {
                getMyPermissionDataFromServer(fromDate, toDate, listener, syncHelper, table);
                return true;
            } else {
                // Pruning runs only after the stored clear-data date has passed, and resetting it
                // afterwards pushes the next prune out again.
                if (getMyClearDataDate().before(DateTimeHelper.getTodayDate())) {
                    Date newFromDate = ApiMyPermission.getDefaultFromDate();
                    // Rows are deleted and the window start is moved up only when the default
                    // start is earlier than the requested start. A prune therefore never removes
                    // rows that the current request asks for.
                    if (newFromDate.before(fromDate)) {
                        table.delete(null, "EntryDate < ?", new String[]{Long.toString(newFromDate.getTime())});
                        getMyPermissionSyncHelper().setFromDate(newFromDate);
                    }
                    resetMyClearDataDate();
                }
                // Dates are compared as epoch milliseconds, both ends of the range are inclusive,
                // and the newest entries come first.
                List<ApiMyPermission> list = table.getList("EntryDate >= ? AND EntryDate <= ?", new String[]{Long.toString(fromDate.getTime()), Long.toString(toDate.getTime())}, "EntryDate desc", null);
                // The double cast reinterprets the same list object as the interface type; a cast
                // copies nothing.
                listener.onSuccess("", (List<IPermissionOnDuty>) (List<?>) list);
                return false;
            }
        }
    }

    public void resetMyClearDataDate() {
        setMyClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    public void getMyPermissionDataFromServer(final Date fromDate, final Date toDate, final RequestListener<List<IPermissionOnDuty>> listener, final FromDateSyncHelper<ApiMyPermission> syncHelper, final TableHelper<ApiMyPermission> table) {
        getWebService().GetPermissions(fromDate, toDate, new RequestCompletedListenerWrapper<SyncResponse>(this.context, new RequestListener<SyncResponse>() {
            public void onSuccess(String s, SyncResponse syncResponse) {
                // The cast assumes the response data is an ArrayList of ApiMyPermission.
                List<ApiMyPermission> list = (ArrayList<ApiMyPermission>) syncResponse.getData();
                Calendar cal = Calendar.getInstance();
                cal.setTime(toDate);
                cal.add(Calendar.DATE, 1);
                // Rows are stored only when the fetched range touches or overlaps the cached
                // window. With the window starting on day 10, a toDate of day 9 gives day 10,
                // which is not before day 10, so the rows are saved and the window grows back to
                // fromDate. A toDate of day 5 gives day 6, so the rows are returned but not
                // stored, which keeps the cached window free of gaps.
                if (!cal.getTime().before(syncHelper.getFromDate())) {
                    SQLiteDatabase db = null;
                    try {
                        db = table.getWritableDatabase();
                        for (ApiMyPermission item : list) {
                            table.insertOrUpdate(db, item);
                        }
                        // The window start moves only after every insert has succeeded, because a
                        // throw jumps to the catch before this line.
                        syncHelper.setFromDate(fromDate);
                    } catch (Exception ex) {
                        Log.e("PermissionService", "Error saving", ex);
                        // A save failure still passes the server list to the listener, then returns.
                        listener.onSuccess("", (List<IPermissionOnDuty>) (List<?>) list);
                        return;
                    } finally {
                        if (db != null)
                            db.close();
                    }
                }
                // Reached after a successful save and also when nothing was stored; it pushes the
                // next prune back in both cases.
                resetMyClearDataDate();
                listener.onSuccess("", (List<IPermissionOnDuty>) (List<?>) list);
            }

            public void onError(String s, int errorCode) {
                listener.onError(s, errorCode);
            }
        }));
    }

    //    Apply Permission
    public void ApplyPermission(JSONObject jsonEntry, final RequestListener<ApiMyPermission> requestListener) {
        // Sends the JSON entry, then copies the record the server returns into the own-permission
        // table, so local reads show it without a new sync.
        new OLMSApplyPermissionWebService(this.context).ApplyPermission(jsonEntry, new RequestCompletedListenerWrapper<>(this.context, new RequestListener<PODUPModel>() {
            @Override
            public void onSuccess(String s, PODUPModel podupModel) {
                ApiMyPermission dbEntry = new ApiMyPermission();
                dbEntry.setEmployeeId(podupModel.getEmployeeId());
                dbEntry.setId(podupModel.getId());
                dbEntry.setPODUPId(podupModel.getPODUPId());
                dbEntry.setOLMSPODUPId(podupModel.getOLMSPODUPId());
                dbEntry.setEntryDate(podupModel.getEntryDate());
                // The two models name some fields differently: starting and ending time become
                // from and to time, entry type becomes type, and remarks become reason.
                dbEntry.setFromTime(podupModel.getStartingTime());
                dbEntry.setToTime(podupModel.getEndingTime());
                dbEntry.setHours(podupModel.getHours());
                dbEntry.setStatus(podupModel.getStatus());
                dbEntry.setRejectReason(podupModel.getRejectReason());
                dbEntry.setType(podupModel.getEntryType());
                dbEntry.setSpecial(podupModel.getSpecial());
                dbEntry.setRequestedCancel(podupModel.getRequestedCancel());
                dbEntry.setCancelled(podupModel.getCancelled());
                dbEntry.setReason(podupModel.getRemarks());

                TableHelper<ApiMyPermission> table = getMyPermissionDatabase();
                SQLiteDatabase db = null;
                try {
                    db = table.getWritableDatabase();
                    table.insertOrUpdate(db, dbEntry);
                } catch (Exception ex) {
                    Log.e("ApiMyPermission", "Error saving", ex);
                    // A save failure still reports the server's acceptance to the listener, then returns.
                    requestListener.onSuccess("", null);
                    return;
                } finally {
                    if (db != null)
                        db.close();
                }
                // The listener receives null rather than the saved entry, on both the success path
                // and the save-failure path.
                requestListener.onSuccess("", null);
            }

            @Override
            public void onError(String s, int errorCode) {
                requestListener.onError(s, errorCode);
            }
        }));
    }


    /**
     * Uses the same epoch-millisecond scheme as the own-data clear date, under a separate key, so
     * the two caches prune on their own schedules.
     */
    public Date getSubClearDataDate() {
        return new Date(PreferenceManager.getDefaultSharedPreferences(this.context).getLong("SyncSubordinatesPermissionOnDuty_ClearDataDate", 0));
    }

    public void setSubClearDataDate(Date date) {
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putLong("SyncSubordinatesPermissionOnDuty_ClearDataDate", date.getTime()).commit();
    }

    public void resetSubClearDataDate() {
        setSubClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    public Date getSubordinatePODLastSync() {
        return getSubordinatePODSyncHelper().getLastSync();
    }

    public FromDateSyncHelper<ApiSubPermission> getSubordinatePODSyncHelper() {
        return (FromDateSyncHelper<ApiSubPermission>) SyncHelper.getSyncHelper(this.context, ApiSubPermission.class);
    }

    public TableHelper<ApiSubPermission> getSubordinatePODDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiSubPermission.class);
    }

    /**
     * Makes the same cache decision as the own-data reader, but always applies employeeId: it is
     * sent to the server and filters the local query. Pruning and the window start are shared by
     * every employee in the table.
     */
    public boolean getSubordinatePODDataInRange(int employeeId, final Date fromDate, final Date toDate, final RequestListener<List<IPermissionOnDuty>> listener) {
        final FromDateSyncHelper<ApiSubPermission> syncHelper = getSubordinatePODSyncHelper();
        final TableHelper<ApiSubPermission> table = getSubordinatePODDatabase();
        if (getSubClearDataDate().getTime() == 0) {
            resetSubClearDataDate();
        }
        if (fromDate.before(syncHelper.getFromDate())) {
            getSubordinatePODDataFromServer(employeeId, fromDate, toDate, listener, syncHelper, table);
            return true;
        } else {
            if (getSubClearDataDate().before(DateTimeHelper.getTodayDate())) {
                Date newFromDate = ApiSubPermission.getDefaultFromDate();
                if (newFromDate.before(fromDate)) {
                    table.delete(null, "entryDate < ?", new String[]{Long.toString(newFromDate.getTime())});
                    getSubordinatePODSyncHelper().setFromDate(newFromDate);
                }
                resetSubClearDataDate();
            }
            List<ApiSubPermission> list = table.getList("entryDate >= ? AND entryDate <= ? AND employeeId = ?", new String[]{Long.toString(fromDate.getTime()), Long.toString(toDate.getTime()), Integer.toString(employeeId)}, "entryDate desc", null);
            listener.onSuccess("", (List<IPermissionOnDuty>) (List<?>) list);
            return false;
        }
    }

    public void getSubordinatePODDataFromServer(int employeeId, final Date fromDate, final Date toDate, final RequestListener<List<IPermissionOnDuty>> listener, final FromDateSyncHelper<ApiSubPermission> syncHelper, final TableHelper<ApiSubPermission> table) {
        getWebService().GetSubOrdinatesPermissionOnDuty(employeeId, fromDate, toDate, new RequestCompletedListenerWrapper<>(this.context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String message, SyncResponse response) {
                List<ApiSubPermission> list = (ArrayList<ApiSubPermission>) response.getData();
                Calendar cal = Calendar.getInstance();
                cal.setTime(toDate);
                cal.add(Calendar.DATE, 1);
                // Applies the same contiguity rule as the own-data fetch. Every returned row is
                // offered to the table, whichever employee it belongs to.
                if (!cal.getTime().before(syncHelper.getFromDate())) {
                    SQLiteDatabase db = null;
                    try {
                        db = table.getWritableDatabase();
                        for (ApiSubPermission item : list) {
                            table.insertOrUpdate(db, item);
                        }
                        syncHelper.setFromDate(fromDate);
                    } catch (Exception ex) {
                        Log.e("SubordPermissionOnduty", "Error saving", ex);
                    } finally {
                        if (db != null)
                            db.close();
                    }
                }

                // The listener receives only the rows for the requested employee, even though
                // every returned row went to the table.
                List<ApiSubPermission> tempList = new ArrayList<>();
                for (ApiSubPermission permission : list) {
                    if (permission.getEmployeeId().intValue() == employeeId) {
                        tempList.add(permission);
                    }
                }
                resetSubClearDataDate();
                listener.onSuccess("", (List<IPermissionOnDuty>) (List<?>) tempList);
            }

            @Override
            public void onError(String message, int errorCode) {
                listener.onError(message, errorCode);
            }
        }));
    }

    /**
     * Builds the approval payload from the entry's OLMS record id, the status key and the reject
     * reason, then queues it through BackgroundPost under a key built from the local id. JSON
     * errors are only printed, and the method returns false in every case.
     */
    public boolean PermissionApproval(ApiSubPermission permissionEntry, RequestStatusEnum status, String rejectReason) {
        JSONObject jsonEntry = new JSONObject();
        try {
            jsonEntry.put("PODUPId", permissionEntry.getOLMSPODUPId());
            jsonEntry.put("Status", status.getKey());
            jsonEntry.put("RejectReason", rejectReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            BackgroundPost.submitPost(context, PermissionRequestWebService.class, "Approval", "permission-approval-" + permissionEntry.getId().toString(), jsonEntry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads HR permission data directly from the server with no local caching. The method returns
     * true at once, and the result arrives later through the listener.
     */
    public boolean getHRPermissionDataInRange(int employeeId, final Date fromDate, final Date toDate, final RequestListener<List<IPermissionOnDuty>> listener) {
        getWebService().GetHRPermissionData(employeeId, fromDate, toDate, new RequestCompletedListenerWrapper<>(this.context, new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String message, SyncResponse response) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(toDate);
                cal.add(Calendar.DATE, 1);
                List<IPermissionOnDuty> list = (ArrayList<IPermissionOnDuty>) response.getData();
                listener.onSuccess("", list);
            }

            @Override
            public void onError(String message, int errorCode) {
                listener.onError(message, errorCode);
            }
        }));
        return true;
    }

    /**
     * Returns true when the update call does not throw, and false after printing any exception.
     */
    public boolean updateSubordinatePermission(ApiSubPermission item) {
        TableHelper<ApiSubPermission> table = getSubordinatePODDatabase();
        try {
            table.update(table.getWritableDatabase(), item);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns own entries dated today or later, earliest first. When the query throws or yields
     * null, it returns an empty list instead.
     */
    public List<ApiMyPermission> getMyPermissionForDashboard() {
        TableHelper<ApiMyPermission> table = getMyPermissionDatabase();
        SQLiteDatabase db = null;
        List<ApiMyPermission> list = new ArrayList<>();
        Date specificDate = DateTimeHelper.getTodayDate();

        try {
            String whereClause = " EntryDate >= ? ";

            String[] whereArgument = new String[]{Long.toString(specificDate.getTime())};

            String orderBy = " EntryDate ASC ";

            db = table.getReadableDatabase();
            list = table.getList(db, whereClause, whereArgument, orderBy, null);
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }

        if (list == null)
            list = new ArrayList<>();
        return list;
    }
}
