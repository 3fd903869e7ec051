/*
 * Collects pending approval requests for a manager's subordinates from local stores, and hands out
 * sync helpers for each subordinate request type. Each helper getter looks up a helper in
 * SyncHelper by bean class and casts it to the date-based variant that type uses. getApprovalData
 * creates the per-type services, runs a status-filtered query on each store that the approval type
 * selects, and passes the merged list to the listener on the calling thread.
 */
package crystal.mobile.wallet.olms.services;

import android.content.Context;
import android.util.Log;

import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.FromDateSyncHelper;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.olms.beans.ApiSubDateWiseOD;
import crystal.mobile.wallet.olms.beans.ApiSubHourlyOD;
import crystal.mobile.wallet.olms.beans.ApiSubLeave;
import crystal.mobile.wallet.olms.beans.ApiSubPermission;
import crystal.mobile.wallet.olms.beans.ApiSubRegularization;
import crystal.mobile.wallet.ui.fragments.CardDashboardFragment;

import java.util.ArrayList;
import java.util.List;

public class ApprovalService {
    private final static String TAG = "ApprovalService";
    /**
     * Shared by every helper lookup and by each service that getApprovalData creates, so it must
     * be set before either is used.
     */
    Context context;

    public ApprovalService(Context context) {
        this.context = context;
    }

    public FromDateSyncHelper<ApiSubLeave> getSubLeaveRequestSyncHelper() {
        // The cast is checked only against the raw FromDateSyncHelper type, so a helper of another
        // kind registered for this class fails here with ClassCastException.
        return (FromDateSyncHelper<ApiSubLeave>) SyncHelper.getSyncHelper(context, ApiSubLeave.class);
    }

    public FromDateSyncHelper<ApiSubPermission> getSubPermissionSyncHelper() {
        return (FromDateSyncHelper<ApiSubPermission>) SyncHelper.getSyncHelper(context, ApiSubPermission.class);
    }

    public FromDateSyncHelper<ApiSubHourlyOD> getSubHourlyODSyncHelper() {
        return (FromDateSyncHelper<ApiSubHourlyOD>) SyncHelper.getSyncHelper(context, ApiSubHourlyOD.class);
    }

    public FromDateSyncHelper<ApiSubDateWiseOD> getSubDatewiseSyncHelper() {
        return (FromDateSyncHelper<ApiSubDateWiseOD>) SyncHelper.getSyncHelper(context, ApiSubDateWiseOD.class);
    }

    public FromToDateSyncHelper<ApiSubRegularization> getSubRegularizationSyncHelper() {
        // Regularization is the only type that uses a from-to date helper; the other four are
        // synced from a single start date.
        return (FromToDateSyncHelper<ApiSubRegularization>) SyncHelper.getSyncHelper(context, ApiSubRegularization.class);
    }

    /**
     * Matching is exact and case-sensitive, so an unrecognised type gives an empty list. A null
     * type throws inside the try, is logged, and still reaches onSuccess with an empty list.
     */
    public void getApprovalData(String approvalType, RequestListener<List<Object>> listener) {
        LeaveRequestService leaveService = new LeaveRequestService(context);
        OnDutyService onDutyService = new OnDutyService(context);
        PermissionService permissionService = new PermissionService(context);
        DeviationService deviationService = new DeviationService(context);
        TimeLogService timeLogService=new TimeLogService(context);

        List<Object> resultList = new ArrayList<>();
        // Unlike the other filters, this one has no RequestedCancel clause and is limited to the
        // current manager. For an id of 42 it reads " (Status = 'P' OR Status = 'F') AND ManagerId
        // = 42".
        String regularizationFilter = " (Status = 'P' OR Status = 'F') AND ManagerId = " + CardDashboardFragment.getToEmployeeId(context);
        Log.e("Filter","Filter initial APPROVAL_GEOPUNCH "+approvalType);
        try {
            if (approvalType.equals("All")) {
                // For "All", results are appended in a fixed order: leave, datewise on-duty,
                // hourly on-duty, permission, regularization, then geo punches. The combined list
                // keeps that grouping. Each of the first four excludes rows with a cancel request
                // and keeps only status P or F.
                resultList.addAll(leaveService.getSubordinateLeaveDatabase().getList(leaveService.getSubordinateLeaveDatabase().getReadableDatabase(), "RequestedCancel = 0 AND (Status = 'P' OR Status = 'F')", null, null, null));
                resultList.addAll(onDutyService.getSubordinateDatewiseODDatabase().getList(onDutyService.getSubordinateDatewiseODDatabase().getReadableDatabase(), "RequestedCancel = 0 AND (Status = 'P' OR Status = 'F')", null, null, null));
                resultList.addAll(onDutyService.getSubordinateHourlyODDatabase().getList(onDutyService.getSubordinateHourlyODDatabase().getReadableDatabase(), "RequestedCancel = 0 AND (Status = 'P' OR Status = 'F')", null, null, null));
                resultList.addAll(permissionService.getSubordinatePODDatabase().getList(permissionService.getSubordinatePODDatabase().getReadableDatabase(), "RequestedCancel = 0 AND (Status = 'P' OR Status = 'F')", null, null, null));
                resultList.addAll(deviationService.getSubordinateDeviationDatabase().getList(deviationService.getSubordinateDeviationDatabase().getReadableDatabase(), regularizationFilter, null, null, null));
                // Geo punch entries come from a ready-made TimeLogService list rather than from a
                // filter built here.
                resultList.addAll(timeLogService.getSubTimeLogGeoForApprovals());
            } else if (approvalType.equals("Leave")) {
                resultList.addAll(leaveService.getSubordinateLeaveDatabase().getList(leaveService.getSubordinateLeaveDatabase().getReadableDatabase(), "RequestedCancel = 0 AND (Status = 'P' OR Status = 'F')", null, null, null));
            } else if (approvalType.equals("Hourly Onduty")) {
                resultList.addAll(onDutyService.getSubordinateHourlyODDatabase().getList(onDutyService.getSubordinateHourlyODDatabase().getReadableDatabase(), "RequestedCancel = 0 AND (Status = 'P' OR Status = 'F')", null, null, null));
            } else if (approvalType.equals("Datewise Onduty")) {
                resultList.addAll(onDutyService.getSubordinateDatewiseODDatabase().getList(onDutyService.getSubordinateDatewiseODDatabase().getReadableDatabase(), "RequestedCancel = 0 AND (Status = 'P' OR Status = 'F')", null, null, null));
            } else if (approvalType.equals("Permission")) {
                resultList.addAll(permissionService.getSubordinatePODDatabase().getList(permissionService.getSubordinatePODDatabase().getReadableDatabase(), "RequestedCancel = 0 AND (Status = 'P' OR Status = 'F')", null, null, null));
            } else if (approvalType.equals("Regularization")) {
                resultList.addAll(deviationService.getSubordinateDeviationDatabase().getList(deviationService.getSubordinateDeviationDatabase().getReadableDatabase(), regularizationFilter, null, null, null));
            }else if (approvalType.equals("GeoPunch")) {
                Log.e("Filter","Filter APPROVAL_GEOPUNCH "+approvalType);
                resultList.addAll(timeLogService.getSubTimeLogGeoForApprovals());
            }
        } catch (Exception e) {
            // When a source throws, rows already added stay in the list and later sources are
            // skipped, so a partial list is delivered.
            CrystalLog.e(TAG, "Approval list data request", e);
        }
        // Always reached, with an empty string as the first argument, so callers see success even
        // after a failure was logged.
        listener.onSuccess("", resultList);
    }
}
