/*
 * Gathers approval items of several kinds into one list for a category the caller chooses.
 * getApprovalData pulls request entries from the local sub-approval table, filtered by event-type
 * ids from AttendanceEventService, and adds field punch, regularization and excess-time approvals
 * from their own services. The result reaches the listener before the method returns.
 * getSuborinateSyncHelper separately exposes the sync helper for the same entry type.
 */
package crystal.mobile.wallet.timeattendance.service;

import android.content.Context;

import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.timeattendance.beans.ApiSubApprovalEventEntry;
import crystal.mobile.wallet.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class AttendanceApprovalService {
    private static final String TAG = "AttendanceApprovalService";
    Context context;

    public AttendanceApprovalService(Context context){
        this.context=context;
    }

    /**
     * At run time the cast checks only the FromToDateSyncHelper class, so a helper of a different
     * type registered for ApiSubApprovalEventEntry would throw ClassCastException here.
     */
    public FromToDateSyncHelper<ApiSubApprovalEventEntry> getSuborinateSyncHelper(){
        return (FromToDateSyncHelper<ApiSubApprovalEventEntry>) SyncHelper.getSyncHelper(context, ApiSubApprovalEventEntry.class);
    }


    /**
     * type is compared case-sensitively with the literals below, so callers must pass them exactly
     * as written, including "Regualrization". A value that matches none of them yields an empty
     * list.
     */
    public void getApprovalData(String type, final RequestListener<List<Object>> listener){
        AttendanceEventService attendanceEventService = new AttendanceEventService(context);
        AttendanceTimeLogService attendanceTimeLogService = new AttendanceTimeLogService(context);
        AttendanceRegularizationService attendanceRegularizationService = new AttendanceRegularizationService(context);
        AttendanceExcessTimeService attendanceExcessTimeService = new AttendanceExcessTimeService(context);
        AttendanceRequestService attendanceRequestService = new AttendanceRequestService(context);

        // Event type ids of leave, on-duty and permission requests
        List<String> leaveIds = attendanceEventService.getEventIds("331497a8-d319-4324-96d3-e14084eb41af");
        // All three id lists are read on every call, even for categories such as GeoPunch that use
        // none of them.
        String[] leaveIdsArr = leaveIds.toArray(new String[leaveIds.size()]);

        List<String> OnDutyIds = attendanceEventService.getEventIds("43549b43-24e1-45f7-aaa9-948f7b0bbc4e");
        String[] OnDutyIdsArr = OnDutyIds.toArray(new String[OnDutyIds.size()]);


        List<String> permissionIds = attendanceEventService.getEventIds("358da3d7-a701-41b2-b5b2-ddc7a2c94d06");
        String[] permissionIdsArr = permissionIds.toArray(new String[permissionIds.size()]);

        List<Object> approvalList = new ArrayList<>();

        try {
            // A null type throws inside the try, so it is logged and the listener still receives
            // an empty list.
            if (type.equals("All")) {
                // AND binds tighter than OR, so this reads as unaccepted with Status 0 or 100, or
                // accepted with Status 1100. Status 1200 is not included here.
                String where = "(IsAccepted = 0 AND (Status = 0 OR Status = 100) OR (IsAccepted = 1 AND Status = 1100))";
                approvalList.addAll(attendanceRequestService.getSubApprovalDatabase().getList(attendanceRequestService.getSubApprovalDatabase().getReadableDatabase(),where,null, null, null));
                // Items are appended source by source, with requests first, then field punches,
                // regularizations and excess-time approvals, and no sorting across sources.
                approvalList.addAll(attendanceTimeLogService.getSubFieldPunchApprovals());
                approvalList.addAll(attendanceRegularizationService.getSubRegularizationApprovals());
                approvalList.addAll(attendanceExcessTimeService.getExcessTimeApprovals());

            } else if (type.equals("Leave")) {
                // The EventTypeId filter is ANDed with the whole status group in parentheses, so
                // it restricts both the unaccepted and the accepted branch.
                String where = "(IsAccepted = 0 AND (Status = 0 OR Status = 100) OR (IsAccepted = 1 AND Status = 1100)) AND EventTypeId IN ("+ Helper.makePlaceholders(leaveIds.size()) +")";
                approvalList.addAll(attendanceRequestService.getSubApprovalDatabase().getList(attendanceRequestService.getSubApprovalDatabase().getReadableDatabase(), where, leaveIdsArr, null, null));
            } else if (type.equals("OnDuty")) {
                String where = "(IsAccepted = 0 AND (Status = 0 OR Status = 100) OR (IsAccepted = 1 AND Status = 1100)) AND EventTypeId IN ("+ Helper.makePlaceholders(OnDutyIds.size()) +")";
                approvalList.addAll(attendanceRequestService.getSubApprovalDatabase().getList(attendanceRequestService.getSubApprovalDatabase().getReadableDatabase(), where, OnDutyIdsArr, null, null));
            } else if (type.equals("Permission")) {
                String where = "(IsAccepted = 0 AND (Status = 0 OR Status = 100) OR (IsAccepted = 1 AND Status = 1100)) AND EventTypeId IN ("+ Helper.makePlaceholders(permissionIds.size()) +")";
                approvalList.addAll(attendanceRequestService.getSubApprovalDatabase().getList(attendanceRequestService.getSubApprovalDatabase().getReadableDatabase(), where, permissionIdsArr, null, null));
            }else if (type.equals("GeoPunch")) {
                approvalList.addAll(attendanceTimeLogService.getSubFieldPunchApprovals());
            }else if (type.equals("Regualrization")){
                approvalList.addAll(attendanceRegularizationService.getSubRegularizationApprovals());
            }else if (type.equals("ExcessTime")){
                approvalList.addAll(attendanceExcessTimeService.getExcessTimeApprovals());
            }
        }catch (Exception ex){
            // An exception stops the remaining sources, but items already added stay in
            // approvalList and are still delivered.
            CrystalLog.e(TAG,"Approval list data request",ex);
        }
        // onSuccess is called synchronously on the caller's thread in every case, and onError is
        // never used.
        listener.onSuccess("", approvalList);

    }
}
