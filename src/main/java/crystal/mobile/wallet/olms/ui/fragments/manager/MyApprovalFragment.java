/*
 * Shows a manager subordinates' leave, hourly and datewise on-duty, permission, regularization and
 * geo punch requests as cards, and lets each card be forwarded, approved, cancelled or rejected.
 * On every resume, loadData compares the stored last-sync dates with today and either runs a
 * manual sync of all six request sources or reads straight from the local database. Both paths end
 * in ApprovalService.getApprovalData, whose answer arrives in onSuccess and replaces
 * mCardsListToShow, the one list the adapter, the swipe callback and the button handlers all
 * share. CardsAdapter picks a card builder from each item's view type, and each card's buttons
 * call onApproval or onReject, which update the model, pass it to its service and drop the card
 * from the list. Menu entries from buildList set currentCategory, the key sent to getApprovalData
 * on each load.
 */
package crystal.mobile.wallet.olms.ui.fragments.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMenuModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.ActionMenuFragment;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.MapHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.eip.SwipeDismissListViewTouchListener;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.olms.beans.ApiLeaveType;
import crystal.mobile.wallet.olms.beans.ApiSubDateWiseOD;
import crystal.mobile.wallet.olms.beans.ApiSubHourlyOD;
import crystal.mobile.wallet.olms.beans.ApiSubLeave;
import crystal.mobile.wallet.olms.beans.ApiSubPermission;
import crystal.mobile.wallet.olms.beans.ApiSubRegularization;
import crystal.mobile.wallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.services.ApprovalService;
import crystal.mobile.wallet.olms.services.DeviationService;
import crystal.mobile.wallet.olms.services.LeaveRequestService;
import crystal.mobile.wallet.olms.services.LeaveTypeService;
import crystal.mobile.wallet.olms.services.OnDutyService;
import crystal.mobile.wallet.olms.services.PermissionService;
import crystal.mobile.wallet.olms.services.TimeLogService;
import crystal.mobile.wallet.virtualpunch.ApiSubTimeLogGeoApprovalModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registers itself as the listener for ApprovalService.getApprovalData, so every load, whether
 * after a sync or straight from the database, lands in onSuccess or onError below.
 */
public class MyApprovalFragment extends ActionMenuFragment implements RequestListener<List<Object>> {
    /**
     * Used as a menu title, as the category key for getApprovalData, and as the description passed
     * from geo punch cards into onApproval and onReject.
     */
    public static final String APPROVAL_GEOPUNCH = "GeoPunch";
    /**
     * Created once in onCreate and attached to each new ListView in onCreateView; it reads
     * mCardsListToShow live, so it never holds its own copy of the cards.
     */
    CardsAdapter cardsAdapter;
    ListView mCardsListView;
    /**
     * Backing list for the adapter. It is changed by onSuccess, the swipe callback, onApproval and
     * onReject, and each of those calls notifyDataSetChanged right after so the ListView never
     * works from a stale count.
     */
    ArrayList<Object> mCardsListToShow;
    /**
     * Built in onCreate with the activity; supplies both the card data through getApprovalData and
     * the sync helpers that onRefershClicked turns into sync tasks.
     */
    ApprovalService service;

    /**
     * Non-null only while a manual sync is running. Both sync callbacks dismiss it and set it back
     * to null, and onRefershClicked opens a new one only when it is null, so repeated refreshes
     * never stack dialogs.
     */
    ProgressDialog progressDialog;
    boolean isDataRefreshed = false;

    /**
     * Each of these names is both the title of a menu entry added in buildList and the exact key
     * handed to getApprovalData by loadDataFromDb, so changing a value changes both at once.
     */
    public static final String APPROVAL_LEAVE = "Leave";
    public static final String APPROVAL_HOURLY_ONDUTY = "Hourly Onduty";
    public static final String APPROVAL_DATEWISE_ONDUTY= "Datewise Onduty";
    public static final String APPROVAL_PERMISSION = "Permission";
    public static final String APPROVAL_REGULARIZATION = "Regularization";
    public static final String APPROVAL_ALL = "All";

    /**
     * Rebuilt in onCreateView because it is bound to the ListView instance created there.
     */
    SwipeDismissListViewTouchListener mSwipeDismissTouchListener;
    /**
     * Swiping a card away only removes it from the on-screen list; nothing in these callbacks
     * updates a service or the request's status.
     */
    SwipeDismissListViewTouchListener.DismissCallbacks mDismissCallback = new SwipeDismissListViewTouchListener.DismissCallbacks() {
        // Every position may be swiped, whatever kind of card it holds.
        public boolean canDismiss(final int position) {
            return true;
        }

        public void onDismiss(ListView listView, final int[] reverseSortedPositions) {

            // Positions arrive in descending order, so removing one never shifts the index of the
            // next. Example: for positions {5, 2}, index 5 goes first and index 2 still points at
            // the right card; removing 2 first would have moved the old index 5 down to 4.
            for (int position : reverseSortedPositions) {
                mCardsListToShow.remove(position);
            }
            // Tells the ListView the list shrank, so it stops asking for positions that no longer
            // exist.
            cardsAdapter.notifyDataSetChanged();
        }
    };

    private String currentCategory;
    DataSetHelper<WalletDatabase> dataSet;

    /**
     * Sets up the objects the rest of the fragment relies on before any view exists; onCreateView
     * and onResume both assume these are non-null.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new ApprovalService(getActivity());
        // The adapter is created before the list it reads, which is fine because getCount and
        // getView read mCardsListToShow only when the ListView asks, after onCreate has finished.
        cardsAdapter = new CardsAdapter(getActivity());
        mCardsListToShow = new ArrayList<>();
        dataSet = DataSetHelper.createDataSet(getActivity(), WalletDatabase.class);
        // loadDataFromDb calls equals on currentCategory, so it must hold a value before the first
        // onResume; starting with All asks for every request type.
        currentCategory = APPROVAL_ALL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is itself the ListView, which the cast below relies on; a layout with
        // a different root would throw a ClassCastException.
        View rootView = inflater.inflate(R.layout.my_approval_cards_list, container, false);

        mCardsListView = (ListView) rootView;
        mCardsListView.setAdapter(cardsAdapter);

        //This is written for swipe to dismiss support
        mSwipeDismissTouchListener = new SwipeDismissListViewTouchListener(mCardsListView, mDismissCallback);
        // The same listener takes the touch events and, through makeScrollListener, the scroll
        // events of this ListView, so both must be set for swipe to dismiss to work.
        mCardsListView.setOnTouchListener(mSwipeDismissTouchListener);
        mCardsListView.setOnScrollListener(mSwipeDismissTouchListener.makeScrollListener());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Works out the earliest last-sync date among the subordinate request services and uses it to
     * choose between a network sync and a local read.
     */
    private void loadData() {
        LeaveRequestService leaveRequestService = new LeaveRequestService(getActivity());
        OnDutyService onDutyService = new OnDutyService(getActivity());
        PermissionService permissionService = new PermissionService(getActivity());
        DeviationService deviationService = new DeviationService(getActivity());
        // The TimeLogService built here is not kept, and geo punch sync dates do not take part in
        // the comparison below.
        new TimeLogService(getActivity());

        Date oldSyncDate, syncDate;
        // Starting point for the comparison; the five blocks below can only move syncDate earlier
        // than this value, never later.
        Date today = DateTimeHelper.getTodayDate(10);
        syncDate = today;
        {
            // Each of the five blocks lowers syncDate to that service's last-sync time when that
            // time is known and earlier than the current syncDate; a null last-sync is skipped.
            // Example: with today T, a leave sync at T−3h and a permission sync at T−5h, syncDate
            // ends at T−5h whatever order they are checked in.
            if (syncDate != null && (leaveRequestService.getSubLeaveLastSync() == null || syncDate.getTime() > leaveRequestService.getSubLeaveLastSync().getTime())
                    && (oldSyncDate = leaveRequestService.getSubLeaveLastSync()) != null && syncDate.getTime() > oldSyncDate.getTime()) {
                syncDate = leaveRequestService.getSubLeaveLastSync();
            }
            // Same rule for the datewise on-duty last-sync time.
            if (syncDate != null && (onDutyService.getSubordinateDatewiseODLastSync() == null || syncDate.getTime() > onDutyService.getSubordinateDatewiseODLastSync().getTime())
                    && (oldSyncDate = onDutyService.getSubordinateDatewiseODLastSync()) != null && syncDate.getTime() > oldSyncDate.getTime()) {
                syncDate = onDutyService.getSubordinateDatewiseODLastSync();
            }
            // Same rule for the hourly on-duty last-sync time.
            if (syncDate != null && (onDutyService.getSubordinateHourlyODLastSync() == null || syncDate.getTime() > onDutyService.getSubordinateHourlyODLastSync().getTime())
                    && (oldSyncDate = onDutyService.getSubordinateHourlyODLastSync()) != null && syncDate.getTime() > oldSyncDate.getTime()) {
                syncDate = onDutyService.getSubordinateHourlyODLastSync();
            }
            // Same rule for the permission last-sync time.
            if (syncDate != null && (permissionService.getSubordinatePODLastSync() == null || syncDate.getTime() > permissionService.getSubordinatePODLastSync().getTime())
                    && (oldSyncDate = permissionService.getSubordinatePODLastSync()) != null && syncDate.getTime() > oldSyncDate.getTime()) {
                syncDate = permissionService.getSubordinatePODLastSync();
            }
            // Same rule for the regularization (deviation) last-sync time.
            if (syncDate != null && (deviationService.getSubDeviationLastSync() == null || syncDate.getTime() > deviationService.getSubDeviationLastSync().getTime())
                    && (oldSyncDate = deviationService.getSubDeviationLastSync()) != null && syncDate.getTime() > oldSyncDate.getTime()) {
                syncDate = deviationService.getSubDeviationLastSync();
            }
            // If no service had an earlier date, syncDate still equals today by getTime and is
            // turned into null, as it is when getTodayDate itself returned null, so
            // isManualRefreshRequired receives null whenever no earlier sync is on record.
            if (syncDate == null || syncDate.getTime() == today.getTime()) {
                syncDate = null;
            }
        }
        // The full sync runs only when isManualRefreshRequired agrees for that date with 3600000
        // ms (60 × 60 × 1000) and the network is available; otherwise the cards come straight from
        // the database. Both branches end in loadDataFromDb, since the sync callbacks call it too.
        if (DateTimeHelper.isManualRefreshRequired(syncDate, 3600000L) && NetworkHelper.isNetworkAvailable(getActivity())) {
            onRefershClicked();
        } else {
            loadDataFromDb();
        }
    }

    /**
     * Fills the inherited reportList that backs the category menu; the titles added here are the
     * same strings that showItem passes on to selectCardCategory.
     */
    @Override
    protected void buildList() {
        // Cleared first so that building the menu again does not add every entry twice.
        reportList.clear();
        // Reads every ApiMenuModel row, since all filter arguments are null; only the row ids are
        // used below.
        List<ApiMenuModel> parentMenuList = WalletDatabase.getHelper(getActivity())
                .getTableHelper(ApiMenuModel.class).getList(null, null, null, null);

        // Maps each menu id to its name so the check for the geo punch entry is a single key
        // lookup.
        Map<UUID, String> menuDetail = new HashMap<UUID, String>();
        for (ApiMenuModel menuModel : parentMenuList) {
            menuDetail.put(menuModel.getId(), menuModel.getName());
        }
        // Fixed menu id whose presence in the menu table decides whether the geo punch category is
        // offered.
        UUID GeoPunchID = UUID.fromString("2a62b7eb-bc6e-4219-ae3f-51587e4f28fa");
        // The six fixed categories always appear in this order, with All first, the same category
        // onCreate starts with.
        reportList.add(new Item(APPROVAL_ALL, null));
        reportList.add(new Item(APPROVAL_LEAVE, null));
        reportList.add(new Item(APPROVAL_HOURLY_ONDUTY, null));
        reportList.add(new Item(APPROVAL_DATEWISE_ONDUTY, null));
        reportList.add(new Item(APPROVAL_PERMISSION, null));
        reportList.add(new Item(APPROVAL_REGULARIZATION, null));


        // Without a menu row with that id there is no geo punch entry, so the user cannot choose
        // that category, although the All category may still return geo punch cards depending on
        // getApprovalData.
        if (menuDetail.containsKey(GeoPunchID))
            reportList.add(new Item(APPROVAL_GEOPUNCH, null));

    }

    @Override
    protected void showItem(Item item) {
        String selectedMenu = item.title;
        // The inherited title view is updated only when it exists and the title has text; the
        // category switch below happens in either case.
        if (!StringUtil.isNullOrEmpty(selectedMenu) && mTitle != null) {
            mTitle.setText(selectedMenu);
        }
        selectCardCategory(selectedMenu);
    }

    /**
     * Stores the chosen category and reloads from the database only; switching categories never
     * starts a network sync.
     */
    private void selectCardCategory(String currentCategory) {
        this.currentCategory=currentCategory;
        loadDataFromDb();
    }

    /**
     * Each branch passes exactly the constant it matched, so an unknown category sends no request
     * and leaves the current cards on screen. The answer comes back through onSuccess or onError.
     */
    private void loadDataFromDb() {
        if (currentCategory.equals(APPROVAL_ALL)) {
            service.getApprovalData(APPROVAL_ALL, this);
        } else if (currentCategory.equals(APPROVAL_LEAVE)) {
            service.getApprovalData(APPROVAL_LEAVE, this);
        } else if (currentCategory.equals(APPROVAL_HOURLY_ONDUTY)) {
            service.getApprovalData(APPROVAL_HOURLY_ONDUTY, this);
        } else if (currentCategory.equals(APPROVAL_DATEWISE_ONDUTY)) {
            service.getApprovalData(APPROVAL_DATEWISE_ONDUTY, this);
        } else if (currentCategory.equals(APPROVAL_PERMISSION)) {
            service.getApprovalData(APPROVAL_PERMISSION, this);
        } else if (currentCategory.equals(APPROVAL_REGULARIZATION)) {
            service.getApprovalData(APPROVAL_REGULARIZATION, this);
        }
        else if (currentCategory.equals(APPROVAL_GEOPUNCH)){
            service.getApprovalData(APPROVAL_GEOPUNCH, this);
        }

    }

    @Override
    public void onSuccess(String msg, List<Object> result) {
        mCardsListToShow.clear();
        mCardsListToShow.addAll(result);
        cardsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String msg, int errorCode) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Util.showToast(activity, msg, Toast.LENGTH_LONG);
        }
    }

    /**
     * This method is used to show the dialog while rejecting the employee requests
     * and calls the method to update database
     */
    public void onReject(final int position, final Object rejectedItem, final RequestStatusEnum status, String itemDescription) {
        // Any exception while building or showing the dialog is caught at the end and logged; the
        // card then stays in the list and nothing is saved.
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            // Captured once so the click handler below can show toasts through this context even
            // after getActivity() has changed.
            final Context context = getActivity();
            dialogBuilder.setTitle(itemDescription);
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            // Inflated with a null parent because the dialog, not a view group, becomes the owner
            // of this view through setView.
            View dialogView = inflater.inflate(R.layout.approval_reject_reason_popup, null, false);
            final EditText editRejectReason = (EditText) dialogView.findViewById(R.id.editRejectReason);

            dialogBuilder.setView(dialogView);
            // A null listener keeps the default behaviour, so Cancel just closes the dialog and
            // nothing is saved.
            dialogBuilder.setNegativeButton("Cancel", null);
            // The empty listener only makes the dialog create its positive button; the real
            // handler is attached after show(), when the button exists.
            dialogBuilder.setPositiveButton("Reject " + itemDescription, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            // Back presses and outside touches cannot close the dialog, so it ends only through
            // Cancel or a successful reject.
            dialogBuilder.setCancelable(false);
            final AlertDialog alert = dialogBuilder.show();
            alert.setCanceledOnTouchOutside(false);
            // getButton returns the button only after show(). Replacing the button's own click
            // listener also replaces the dialog's automatic dismiss, which is why the dialog stays
            // open on a blank reason and must be closed with alert.dismiss() below.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A reason of only spaces fails the trimmed length check, but when it passes,
                    // the reason is saved untrimmed as the user typed it. Example: "  sick "
                    // passes and is stored with its spaces; "   " does not.
                    String rejectReason = editRejectReason.getText().toString();
                    if (rejectReason.trim().length() > 0) {
                        RequestListener<String> listener = new RequestListener<String>() {
                            @Override
                            public void onSuccess(String msg, String result) {
                                if (getActivity() == null)
                                    return;
                                if (context != null) {
                                    Util.showToast(context, msg, Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onError(String msg, int errorCode) {
                                if (getActivity() == null)
                                    return;
                                if (context != null) {
                                    Util.showToast(context, msg, Toast.LENGTH_SHORT);
                                }
                            }
                        };
                        // For the five request types, the status key and reason are set on the
                        // model, the model is saved through its service's update method, and then
                        // the service's approval method is called with the same model, status and
                        // reason.
                        if (rejectedItem instanceof ApiSubLeave) {
                            ApiSubLeave updateLeave = (ApiSubLeave) rejectedItem;
                            updateLeave.setStatus(status.getKey());
                            updateLeave.setRejectReason(rejectReason);
                            new LeaveRequestService(getActivity()).updateSubordiantesLeaves(updateLeave);
                            new LeaveRequestService(getActivity()).LeaveApproval((ApiSubLeave) rejectedItem, status, rejectReason);
                        } else if (rejectedItem instanceof ApiSubPermission) {
                            ApiSubPermission updatePermission = (ApiSubPermission) rejectedItem;
                            updatePermission.setStatus(status.getKey());
                            updatePermission.setRejectReason(rejectReason);
                            new PermissionService(getActivity()).updateSubordinatePermission(updatePermission);
                            new PermissionService(getActivity()).PermissionApproval((ApiSubPermission) rejectedItem, status, rejectReason);
                        } else if (rejectedItem instanceof ApiSubDateWiseOD) {
                            ApiSubDateWiseOD updateDatewiseOD = (ApiSubDateWiseOD) rejectedItem;
                            updateDatewiseOD.setStatus(status.getKey());
                            updateDatewiseOD.setRejectReason(rejectReason);
                            new OnDutyService(getActivity()).updateSubordinateDatewiseOD(updateDatewiseOD);
                            new OnDutyService(getActivity()).DatewiseODApproval((ApiSubDateWiseOD) rejectedItem, status, rejectReason);
                        } else if (rejectedItem instanceof ApiSubHourlyOD) {
                            ApiSubHourlyOD updateHoutlyOD = (ApiSubHourlyOD) rejectedItem;
                            updateHoutlyOD.setStatus(status.getKey());
                            updateHoutlyOD.setRejectReason(rejectReason);
                            new OnDutyService(getActivity()).updateSubordinateHourlyOD(updateHoutlyOD);
                            new OnDutyService(getActivity()).HourlyODApproval((ApiSubHourlyOD) rejectedItem, status, rejectReason);
                        }
                        else if (rejectedItem instanceof ApiSubRegularization) {
                            ApiSubRegularization updateDeviation = (ApiSubRegularization) rejectedItem;
                            updateDeviation.setStatus(status.getKey());
                            updateDeviation.setRejectReason(rejectReason);
                            new DeviationService(getActivity()).updateSubordiantesDeviation(updateDeviation);
                            new DeviationService(getActivity()).DeviationApproval((ApiSubRegularization) rejectedItem, status, rejectReason);
                        }
                        else if (rejectedItem instanceof ApiSubTimeLogGeoApprovalModel) {
                            ApiSubTimeLogGeoApprovalModel timeLogModel = (ApiSubTimeLogGeoApprovalModel) rejectedItem;
                            timeLogModel.setApprovalStatus(-1);
                            timeLogModel.setRejectRemark(rejectReason);
                            new TimeLogService(getActivity()).updateSubGeoPunchApprovalAndSubmit(timeLogModel);
                            removeNotification(NotificationHelper.SUB_GEOPUNCH_APPROVAL,timeLogModel.get_id());
                        }


                        // The same request_rejected message is shown whatever the request type.
                        if (context != null) {
                            Util.showToast(context, getString(R.string.request_rejected), Toast.LENGTH_SHORT);
                        }

                        // The card is removed from the list by its object, since the list may have
                        // been reloaded after the card was bound.
                        mCardsListToShow.remove(rejectedItem);
                        // The card count shrinks before the dialog closes, so the list is already
                        // updated when the dialog disappears.
                        cardsAdapter.notifyDataSetChanged();
                        alert.dismiss();
                    } else if (context != null) {
                        Util.showToast(context, getString(R.string.rejection_reason), Toast.LENGTH_SHORT);
                    }
                }
            });
        } catch (Exception ex) {
            // Logged under the inherited TAG; no dialog appears and the user sees no message.
            CrystalLog.e(ActionMenuFragment.TAG, "Alert Dialog failed", ex);
        }
    }


    /**
     * This method is used for accepting the employee leave and permissions from approval screen
     */
    public void onApproval(View view, int position, Object approvedItem, RequestStatusEnum status, String itemDescription) {
        // The status comes from the card: FORWARDED when the user is not the last manager,
        // otherwise APPROVED on request cards and CANCELLED on cancellation cards; geo punch cards
        // always pass APPROVED.
        if (approvedItem instanceof ApiSubLeave) {
            ApiSubLeave updateLeave = ((ApiSubLeave) approvedItem);
            // For leave, CANCELLED only sets the cancelled flag and keeps the stored status, while
            // FORWARDED and APPROVED both store the APPROVED key. LeaveApproval still receives the
            // unchanged status and an empty reason.
            if (status == RequestStatusEnum.CANCELLED)
                updateLeave.setCancelled(true);
            else if (status == RequestStatusEnum.FORWARDED || status == RequestStatusEnum.APPROVED)
                updateLeave.setStatus(RequestStatusEnum.APPROVED.getKey());
            new LeaveRequestService(getActivity()).updateSubordiantesLeaves(updateLeave);
            new LeaveRequestService(getActivity()).LeaveApproval((ApiSubLeave) approvedItem, status, "");
        } else if (approvedItem instanceof ApiSubPermission) {
            // Permission differs from the other request types: it stores the passed status key as
            // given, so a forwarded permission is saved with the FORWARDED key, and CANCELLED also
            // sets the cancelled flag.
            ApiSubPermission updatePermission = ((ApiSubPermission) approvedItem);
            if (status == RequestStatusEnum.CANCELLED)
                updatePermission.setCancelled(true);

            updatePermission.setStatus(status.getKey());

            new PermissionService(getActivity()).updateSubordinatePermission(updatePermission);
            new PermissionService(getActivity()).PermissionApproval((ApiSubPermission) approvedItem, status, "");
        } else if (approvedItem instanceof ApiSubDateWiseOD) {
            // Datewise on-duty maps statuses the same way as leave before saving and calling
            // DatewiseODApproval.
            ApiSubDateWiseOD updateDatewiseOD = ((ApiSubDateWiseOD) approvedItem);
            if (status == RequestStatusEnum.CANCELLED)
                updateDatewiseOD.setCancelled(true);
            else if (status == RequestStatusEnum.FORWARDED || status == RequestStatusEnum.APPROVED)
                updateDatewiseOD.setStatus(RequestStatusEnum.APPROVED.getKey());
            new OnDutyService(getActivity()).updateSubordinateDatewiseOD(updateDatewiseOD);
            new OnDutyService(getActivity()).DatewiseODApproval((ApiSubDateWiseOD) approvedItem, status, "");

        } else if (approvedItem instanceof ApiSubHourlyOD) {
            // Hourly on-duty maps statuses the same way as leave before saving and calling
            // HourlyODApproval.
            ApiSubHourlyOD updateHoutlyOD = ((ApiSubHourlyOD) approvedItem);
            if (status == RequestStatusEnum.CANCELLED)
                updateHoutlyOD.setCancelled(true);
            else if (status == RequestStatusEnum.FORWARDED || status == RequestStatusEnum.APPROVED)
                updateHoutlyOD.setStatus(RequestStatusEnum.APPROVED.getKey());
            new OnDutyService(getActivity()).updateSubordinateHourlyOD(updateHoutlyOD);
            new OnDutyService(getActivity()).HourlyODApproval((ApiSubHourlyOD) approvedItem, status, "");

        }
        else if (approvedItem instanceof ApiSubRegularization) {
            // Regularization maps statuses the same way as leave before saving and calling
            // DeviationApproval.
            ApiSubRegularization updateDeviation = ((ApiSubRegularization) approvedItem);
            if (status == RequestStatusEnum.CANCELLED)
                updateDeviation.setCancelled(true);
            else if (status == RequestStatusEnum.FORWARDED || status == RequestStatusEnum.APPROVED)
                updateDeviation.setStatus(RequestStatusEnum.APPROVED.getKey());

            new DeviationService(getActivity()).updateSubordiantesDeviation(updateDeviation);
            new DeviationService(getActivity()).DeviationApproval((ApiSubRegularization) approvedItem, status, "");

        }
        else if (approvedItem instanceof ApiSubTimeLogGeoApprovalModel) {
            // Geo punch uses approval status 1, against -1 in onReject, submits through
            // TimeLogService and cancels its notification; the status argument plays no part here.
            ApiSubTimeLogGeoApprovalModel updateTimeLog = ((ApiSubTimeLogGeoApprovalModel) approvedItem);
            updateTimeLog.setApprovalStatus(1);
            new TimeLogService(getActivity()).updateSubGeoPunchApprovalAndSubmit(updateTimeLog);
            removeNotification(NotificationHelper.SUB_GEOPUNCH_APPROVAL, updateTimeLog.get_id());
        }

        // Only forwarded and approved actions get a toast; a cancellation confirms nothing. The
        // check skips the toast once the fragment is detached.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (status == RequestStatusEnum.FORWARDED) {
                Util.showToast(activity, itemDescription + " " + getString(R.string.forward), Toast.LENGTH_SHORT);
            } else if (status == RequestStatusEnum.APPROVED) {
                Util.showToast(activity,  itemDescription + " " + getString(R.string.approved_label), Toast.LENGTH_SHORT);
            }
        }
        // With an int argument this is List.remove(int), so the card at the index captured when
        // the card was bound is removed. onReject instead removes by object.
        mCardsListToShow.remove(position);

        cardsAdapter.notifyDataSetChanged();
    }


    /**
     * Cancels the posted notification identified by both the notification id and the record id, so
     * approving or rejecting a geo punch clears its alert.
     */
    public void removeNotification(int notificationID, int recordId)
    {
        NotificationHelper.cancelNotification(getActivity(), notificationID, recordId);
    }


    /**
     * Runs a manual sync of every subordinate request source with a progress dialog, then reloads
     * the current category from the database whatever the outcome.
     */
    private void onRefershClicked() {
        // getActivity() is used directly here, so this must run while attached; the two callers,
        // onResume and the refresh menu item, both run at such times.
        final Context applicationContext = getActivity().getApplicationContext();
        // Both outcomes dismiss and clear the dialog and then load from the database, so after a
        // failed sync the user still sees cards from the stored data, with an unable_to_refresh
        // toast.
        ManualSync manualSync = new ManualSync(getActivity()) {
            @Override
            protected void syncFailed() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                // Goes through the fragment's showToast, which skips the toast once the fragment
                // is detached.
                showToast(getString(R.string.unable_to_refresh));
                loadDataFromDb();
            }

            @Override
            protected void syncCompleted() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                // Set only on a completed sync; a failed sync leaves the flag as it was.
                isDataRefreshed = true;
                loadDataFromDb();
            }
        };
        // One task per card source, all reporting to the same manualSync so its callbacks fire for
        // the batch as a whole.
        List syncTaskList = new ArrayList<>();
        syncTaskList.add(service.getSubLeaveRequestSyncHelper().getSyncTask(applicationContext , manualSync, false));
        syncTaskList.add(service.getSubPermissionSyncHelper().getSyncTask(applicationContext, manualSync, false));
        syncTaskList.add(service.getSubHourlyODSyncHelper().getSyncTask(applicationContext, manualSync, false));
        syncTaskList.add(service.getSubDatewiseSyncHelper().getSyncTask(applicationContext, manualSync, false));
        syncTaskList.add(service.getSubRegularizationSyncHelper().getSyncTask(applicationContext, manualSync, false));
        // The geo punch task comes straight from SyncHelper for ApiSubTimeLogGeoApprovalModel,
        // built with the activity instead of the application context used above.
        syncTaskList.add(SyncHelper.getSyncHelper(getActivity(), ApiSubTimeLogGeoApprovalModel.class)
                .getSyncTask(getActivity(), manualSync, false));

        // A dialog is opened only when none is showing. It can be closed with back, which does not
        // stop manualSync; the callbacks still reload the data when it finishes.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.refreshing), true, true);
        }
        // Starts after the dialog exists, so a quick completion still finds a dialog to dismiss.
        manualSync.start(syncTaskList);
    }

    /**
     * Wraps the toast so callers from sync callbacks need not check whether the fragment is still
     * attached.
     */
    private void showToast(String msg) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Util.showToast(activity, msg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Adds the refresh action, removes the help item if the menu holds one, and then lets the
        // base class add its own entries.
        menuInflater.inflate(R.menu.menu_refresh, menu);
        menu.removeItem(R.id.action_help);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A refresh always starts a full sync regardless of when data was last synced, and the
        // result of super is returned in every case.
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            onRefershClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over the card list. Each item's view type decides which card builder runs.
     */
    private class CardsAdapter extends BaseAdapter {
        /**
         * Keeps the context for resources, drawables, strings and starting the map activity from
         * geo punch cards.
         */
        private Context mContext;
        private LayoutInflater mInflater;

        CardsAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * A fixed upper bound. BaseAdapter requires every id from getItemViewType to lie between 0
         * and this count minus one, or to be IGNORE_ITEM_VIEW_TYPE, so any new model view type id
         * must stay below 99.
         */
        @Override
        public int getViewTypeCount() {
            return 99;
        }

        @Override
        public int getCount() {
            return mCardsListToShow.size();
        }

        /**
         * A position past the end gives null instead of an IndexOutOfBoundsException.
         */
        @Override
        public Object getItem(int position) {
            if (position >= mCardsListToShow.size())
                return null;

            return mCardsListToShow.get(position);
        }

        /**
         * Ids are plain positions, so they shift whenever a card above is removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Chooses a builder from the view type. The cast is sound because getItemViewType takes
         * each id from the same model's class, and ListView offers a recycled convertView only of
         * the same type, so its layout matches the builder.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            // Leave, hourly and datewise on-duty, permission and regularization each have two ids,
            // one for a new request and one for a cancellation, so one model class can reach two
            // builders.
            if (type == ApiSubLeave.VIEW_TYPE_REQUEST_LEAVE_APPLY) {
                return buildLeaveApprovalView((ApiSubLeave) mCardsListToShow.get(position), position, convertView, parent);
            } else if (type == ApiSubHourlyOD.VIEW_TYPE_REQUEST_HOURLY_OD_APPLY) {
                return buildHourlyODApprovalView((ApiSubHourlyOD) mCardsListToShow.get(position), position, convertView, parent);
            } else if (type == ApiSubDateWiseOD.VIEW_TYPE_REQUEST_DATEWISE_OD_APPLY) {
                return buildDatewiseODApprovalView((ApiSubDateWiseOD) mCardsListToShow.get(position), position, convertView, parent);
            } else if (type == ApiSubPermission.VIEW_TYPE_REQUEST_PERMISSION_APPLY) {
                return buildPermissionApprovalView((ApiSubPermission) mCardsListToShow.get(position), position, convertView, parent);
            } else if (type == ApiSubRegularization.VIEW_TYPE_REQUEST_SUB_REGULARIZATION_APPLY) {
                return buildRegularizationApprovalView(((ApiSubRegularization)mCardsListToShow.get(position)), position, convertView, parent);
            } else if (type == ApiSubLeave.VIEW_TYPE_REQUEST_LEAVE_CANCEL) {
                return buildLeaveCancellationView(((ApiSubLeave) mCardsListToShow.get(position)), position, convertView, parent);
            } else if (type == ApiSubHourlyOD.VIEW_TYPE_REQUEST_HOURLY_OD_CANCEL) {
                return buildHourlyODCancellationView(((ApiSubHourlyOD) mCardsListToShow.get(position)), position, convertView, parent);
            } else if (type == ApiSubDateWiseOD.VIEW_TYPE_REQUEST_DATEWISE_OD_CANCEL) {
                return buildDatewiseODCancellationView(((ApiSubDateWiseOD) mCardsListToShow.get(position)), position, convertView, parent);
            } else if (type == ApiSubPermission.VIEW_TYPE_REQUEST_PERMISSION_CANCEL) {
                return buildPermissionCancellationView(((ApiSubPermission) mCardsListToShow.get(position)), position, convertView, parent);
            } else if (type == ApiSubRegularization.VIEW_TYPE_REQUEST_SUB_REGULARIZATION_CANCEL) {
                return buildRegularizationCancellationView(((ApiSubRegularization) mCardsListToShow.get(position)), position, convertView, parent);
            } else if (type == ApiSubTimeLogGeoApprovalModel.VIEW_TYPE_GEOPUNCH_APPROVAL) {
                return buildGeoPunchApprovalView((ApiSubTimeLogGeoApprovalModel)mCardsListToShow.get(position), position, convertView, parent);
            }

            // Any unmatched type, including IGNORE_ITEM_VIEW_TYPE, gets a blank View so the
            // ListView always receives a view.
            return new View(mContext);
        }


        /**
         * Every builder inflates only when there is no recycled view and then sets each field,
         * visibility and listener again, because a recycled card still shows the previous
         * request's text, hidden views and click handlers.
         */
        private View buildPermissionApprovalView(final ApiSubPermission permission, final int position, View convertView, ViewGroup parent) {
            View rootView = convertView;

            if (rootView == null) {
                rootView = mInflater.inflate(R.layout.permission_approval_card, parent, false);
            }

            final ViewHolderMap viewMap = ViewHolderMap.getViewHolder(rootView);
            // The special flag chooses between the special permission and plain permission titles.
            if (permission.getSpecial()) {
                viewMap.getTextView(R.id.textTitle).setText(getString(R.string.special_permission));
            } else {
                viewMap.getTextView(R.id.textTitle).setText(getString(R.string.permission));
            }
            // Name and code are joined as HTML so the code shows in italics inside brackets.
            viewMap.getTextView(R.id.textEmpName).setText(Html.fromHtml(permission.getEmployeeName() + " (<i>" + permission.getEmployeeCode() + "</i>)"));
            viewMap.getTextView(R.id.textDate).setText(DateTimeHelper.DATE_FORMAT.format(permission.getEntryDate()));
            // Times use the 12-hour pattern, uppercased so the AM/PM marker reads in capitals.
            viewMap.getTextView(R.id.textFromTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(permission.getFromTime()).toUpperCase());
            viewMap.getTextView(R.id.textToTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(permission.getToTime()).toUpperCase());
            // The reason view is hidden when the reason is null or empty and shown otherwise; both
            // branches are needed because a recycled card may hold the other state.
            if (StringUtil.isNullOrEmpty(permission.getReason())) {
                viewMap.getTextView(R.id.textReason).setVisibility(View.GONE);
            } else {
                viewMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                viewMap.getTextView(R.id.textReason).setText(permission.getReason());
            }

            // Forced visible on each bind because the layout is shared by several card builders.
            viewMap.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
            // The reply icon marks a card whose approval forwards to another manager; it matches
            // the FORWARDED branch in the click handler below.
            if (!permission.isLastManager()) {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            } else {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(null);
            }

            // Set on every bind so the handler captures this card's permission and position
            // instead of those of the card the view showed before.
            viewMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!permission.isLastManager()) {
                        onApproval(viewMap.getParent(), position, permission, RequestStatusEnum.FORWARDED,getString(R.string.permission));
                    } else {
                        onApproval(viewMap.getParent(), position, permission, RequestStatusEnum.APPROVED,getString(R.string.permission));
                    }
                }
            });
            // Rejection always asks for a reason through onReject, whether or not this manager is
            // the last one.
            viewMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReject(position, permission, RequestStatusEnum.REJECTED,getString(R.string.permission));
                }
            });
            // Reminder and history icons are never shown on approval cards.
            viewMap.getView(R.id.imgPODReminder).setVisibility(View.GONE);
            viewMap.getView(R.id.imgPermHistory).setVisibility(View.GONE);
            return rootView;
        }

        /**
         * Same layout and fields as the permission request card; only the title differs, and the
         * last manager's action is CANCELLED instead of APPROVED.
         */
        private View buildPermissionCancellationView(final ApiSubPermission permission, final int position, View convertView, ViewGroup parent) {
            View rootView = convertView;

            if (rootView == null) {
                rootView = mInflater.inflate(R.layout.permission_approval_card, parent, false);
            }

            final ViewHolderMap viewMap = ViewHolderMap.getViewHolder(rootView);
            if (permission.getSpecial()) {
                viewMap.getTextView(R.id.textTitle).setText(getString(R.string.sp_permission_cancel));
            } else {
                viewMap.getTextView(R.id.textTitle).setText(getString(R.string.permission_cancel));
            }
            viewMap.getTextView(R.id.textEmpName).setText(Html.fromHtml(permission.getEmployeeName() + " (<i>" + permission.getEmployeeCode() + "</i>)"));
            viewMap.getTextView(R.id.textDate).setText(DateTimeHelper.DATE_FORMAT.format(permission.getEntryDate()));
            viewMap.getTextView(R.id.textFromTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(permission.getFromTime()).toUpperCase());
            viewMap.getTextView(R.id.textToTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(permission.getToTime()).toUpperCase());
            if (StringUtil.isNullOrEmpty(permission.getReason())) {
                viewMap.getTextView(R.id.textReason).setVisibility(View.GONE);
            } else {
                viewMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                viewMap.getTextView(R.id.textReason).setText(permission.getReason());
            }

            viewMap.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
            if (!permission.isLastManager()) {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            } else {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(null);
            }

            viewMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // A manager who is not last forwards the cancellation; the last manager
                        // completes it as CANCELLED.
                        if (!permission.isLastManager()) {
                            onApproval(viewMap.getParent(), position, permission, RequestStatusEnum.FORWARDED, getString(R.string.permission));
                        } else {
                            onApproval(viewMap.getParent(), position, permission, RequestStatusEnum.CANCELLED, getString(R.string.permission));
                        }
                    }

            });
            viewMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReject(position, permission, RequestStatusEnum.REJECTED, getString(R.string.permission));
                }
            });
            viewMap.getView(R.id.imgPODReminder).setVisibility(View.GONE);
            viewMap.getView(R.id.imgPermHistory).setVisibility(View.GONE);
            return rootView;
        }
        /**
         * Binds a datewise on-duty request to its own card layout, with the number of days and
         * both dates with their day types.
         */
        private View buildDatewiseODApprovalView(final ApiSubDateWiseOD datewiseOD, final int position, View convertView, ViewGroup parent) {
            View rootView = convertView;

            if (rootView == null) {
                rootView = mInflater.inflate(R.layout.datewise_onduty_card, parent, false);
            }

            final ViewHolderMap viewMap = ViewHolderMap.getViewHolder(rootView);
            viewMap.getTextView(R.id.textEmpName).setText(Html.fromHtml(datewiseOD.getEmployeeName() + " (<i>" + datewiseOD.getEmployeeCode() + "</i>)"));
            viewMap.getTextView(R.id.textODdays).setText(datewiseOD.getODDays().toString());
            // Each date is followed by its day type in brackets, in the form "date (day type)".
            viewMap.getTextView(R.id.textFromDateAndType).setText(DateTimeHelper.DATE_FORMAT.format(datewiseOD.getFromDate()) + " (" + datewiseOD.getFromDayType() + ")");
            viewMap.getTextView(R.id.textToDateAndType).setText(DateTimeHelper.DATE_FORMAT.format(datewiseOD.getToDate()) + " (" + datewiseOD.getToDayType() + ")");
            if (StringUtil.isNullOrEmpty(datewiseOD.getReason())) {
                viewMap.getTextView(R.id.textReason).setVisibility(View.GONE);
            } else {
                viewMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                viewMap.getTextView(R.id.textReason).setText(datewiseOD.getReason());
            }

            viewMap.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
            // As on the permission card, the reply icon is shown only when the approval will be
            // forwarded.
            if (!datewiseOD.isLastManager()) {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            } else {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(null);
            }

            viewMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!datewiseOD.isLastManager()) {
                        onApproval(viewMap.getParent(), position, datewiseOD, RequestStatusEnum.FORWARDED, getString(R.string.datewise_OD));
                    } else {
                        onApproval(viewMap.getParent(), position, datewiseOD, RequestStatusEnum.APPROVED, getString(R.string.datewise_OD));
                    }

                }
            });
            viewMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReject(position, datewiseOD, RequestStatusEnum.REJECTED, getString(R.string.datewise_OD));
                }
            });
            viewMap.getView(R.id.imgLeaveReminder).setVisibility(View.GONE);
            viewMap.getView(R.id.imgLeaveHistory).setVisibility(View.GONE);
            return rootView;
        }
        /**
         * Same as the datewise request card except for the cancellation title and the CANCELLED
         * action for the last manager.
         */
        private View buildDatewiseODCancellationView(final ApiSubDateWiseOD datewiseOD, final int position, View convertView, ViewGroup parent) {
            View rootView = convertView;

            if (rootView == null) {
                rootView = mInflater.inflate(R.layout.datewise_onduty_card, parent, false);
            }

            final ViewHolderMap viewMap = ViewHolderMap.getViewHolder(rootView);
            viewMap.getTextView(R.id.title_text).setText(getString(R.string.datewise_onduty_cancel));
            viewMap.getTextView(R.id.textEmpName).setText(Html.fromHtml(datewiseOD.getEmployeeName() + " (<i>" + datewiseOD.getEmployeeCode() + "</i>)"));
            viewMap.getTextView(R.id.textODdays).setText(datewiseOD.getODDays().toString());
            viewMap.getTextView(R.id.textFromDateAndType).setText(DateTimeHelper.DATE_FORMAT.format(datewiseOD.getFromDate()) + " (" + datewiseOD.getFromDayType() + ")");
            viewMap.getTextView(R.id.textToDateAndType).setText(DateTimeHelper.DATE_FORMAT.format(datewiseOD.getToDate()) + " (" + datewiseOD.getToDayType() + ")");
            if (StringUtil.isNullOrEmpty(datewiseOD.getReason())) {
                viewMap.getTextView(R.id.textReason).setVisibility(View.GONE);
            } else {
                viewMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                viewMap.getTextView(R.id.textReason).setText(datewiseOD.getReason());
            }

            viewMap.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
            if (!datewiseOD.isLastManager()) {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            } else {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(null);
            }

            viewMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not last manager forwards; last manager cancels.
                    if (!datewiseOD.isLastManager()) {
                        onApproval(viewMap.getParent(), position, datewiseOD, RequestStatusEnum.FORWARDED, getString(R.string.datewise_OD));
                    } else {
                        onApproval(viewMap.getParent(), position, datewiseOD, RequestStatusEnum.CANCELLED, getString(R.string.datewise_OD));

                    }

                }
            });
            viewMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReject(position, datewiseOD, RequestStatusEnum.REJECTED, getString(R.string.datewise_OD));
                }
            });
            viewMap.getView(R.id.imgLeaveReminder).setVisibility(View.GONE);
            viewMap.getView(R.id.imgLeaveHistory).setVisibility(View.GONE);
            return rootView;
        }

        /**
         * Hourly on-duty reuses the permission card layout and its date and time fields, with a
         * fixed hourly on-duty title.
         */
        private View buildHourlyODApprovalView(final ApiSubHourlyOD hourlyOD, final int position, View convertView, ViewGroup parent) {
            View rootView = convertView;

            if (rootView == null) {
                rootView = mInflater.inflate(R.layout.permission_approval_card, parent, false);
            }

            final ViewHolderMap viewMap = ViewHolderMap.getViewHolder(rootView);
                viewMap.getTextView(R.id.textTitle).setText(getString(R.string.hourly_oduty));
            viewMap.getTextView(R.id.textEmpName).setText(Html.fromHtml(hourlyOD.getEmployeeName() + " (<i>" + hourlyOD.getEmployeeCode() + "</i>)"));
            viewMap.getTextView(R.id.textDate).setText(DateTimeHelper.DATE_FORMAT.format(hourlyOD.getEntryDate()));
            viewMap.getTextView(R.id.textFromTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(hourlyOD.getFromTime()).toUpperCase());
            viewMap.getTextView(R.id.textToTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(hourlyOD.getToTime()).toUpperCase());
            if (StringUtil.isNullOrEmpty(hourlyOD.getReason())) {
                viewMap.getTextView(R.id.textReason).setVisibility(View.GONE);
            } else {
                viewMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                viewMap.getTextView(R.id.textReason).setText(hourlyOD.getReason());
            }

            viewMap.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
            if (!hourlyOD.isLastManager()) {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            } else {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(null);
            }

            viewMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwarded when another manager follows, approved otherwise; the item
                    // description is the hourly_od string.
                    if (!hourlyOD.isLastManager()) {
                        onApproval(viewMap.getParent(), position, hourlyOD, RequestStatusEnum.FORWARDED,getString(R.string.hourly_od));
                    } else {
                        onApproval(viewMap.getParent(), position, hourlyOD, RequestStatusEnum.APPROVED,getString(R.string.hourly_od));

                    }

                }
            });
            viewMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { onReject(position, hourlyOD, RequestStatusEnum.REJECTED,getString(R.string.hourly_od)); }
            });
            viewMap.getView(R.id.imgPODReminder).setVisibility(View.GONE);
            viewMap.getView(R.id.imgPermHistory).setVisibility(View.GONE);
            return rootView;
        }
        /**
         * Same as the hourly request card except for the cancellation title and CANCELLED for the
         * last manager.
         */
        private View buildHourlyODCancellationView(final ApiSubHourlyOD hourlyOD, final int position, View convertView, ViewGroup parent) {
            View rootView = convertView;

            if (rootView == null) {
                rootView = mInflater.inflate(R.layout.permission_approval_card, parent, false);
            }

            final ViewHolderMap viewMap = ViewHolderMap.getViewHolder(rootView);
            viewMap.getTextView(R.id.textTitle).setText(getString(R.string.hourly_onduty_cancel));
            viewMap.getTextView(R.id.textEmpName).setText(Html.fromHtml(hourlyOD.getEmployeeName() + " (<i>" + hourlyOD.getEmployeeCode() + "</i>)"));
            viewMap.getTextView(R.id.textDate).setText(DateTimeHelper.DATE_FORMAT.format(hourlyOD.getEntryDate()));
            viewMap.getTextView(R.id.textFromTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(hourlyOD.getFromTime()).toUpperCase());
            viewMap.getTextView(R.id.textToTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(hourlyOD.getToTime()).toUpperCase());
            if (StringUtil.isNullOrEmpty(hourlyOD.getReason())) {
                viewMap.getTextView(R.id.textReason).setVisibility(View.GONE);
            } else {
                viewMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                viewMap.getTextView(R.id.textReason).setText(hourlyOD.getReason());
            }

            viewMap.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
            if (!hourlyOD.isLastManager()) {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            } else {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(null);
            }

            viewMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not last manager forwards; last manager cancels.
                    if (!hourlyOD.isLastManager()) {

                        onApproval(viewMap.getParent(), position, hourlyOD, RequestStatusEnum.FORWARDED, getString(R.string.hourly_od));
                    } else {
                        onApproval(viewMap.getParent(), position, hourlyOD, RequestStatusEnum.CANCELLED, getString(R.string.hourly_od));
                    }

                }
            });
            viewMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { onReject(position, hourlyOD, RequestStatusEnum.REJECTED, getString(R.string.hourly_od)); }
            });
            viewMap.getView(R.id.imgPODReminder).setVisibility(View.GONE);
            viewMap.getView(R.id.imgPermHistory).setVisibility(View.GONE);
            return rootView;
        }

        /**
         * Binds a leave request, looking up its leave type to show the description and decide
         * whether the attachment frame appears.
         */
        private View buildLeaveApprovalView(final ApiSubLeave leave, final int position, View convertView, ViewGroup parent) {
            View rootView = convertView;

            if (rootView == null) {
                rootView = mInflater.inflate(R.layout.leave_approval_card, parent, false);

            }

            // Looked up on every bind by the leave definition id, so a leave type missing from the
            // local data gives null and is handled below.
            ApiLeaveType leaveTypeObj = new LeaveTypeService(getActivity()).getLeaveType(null, leave.getLeaveDefinitionId().intValue());
            final ViewHolderMap viewMap = ViewHolderMap.getViewHolder(rootView);
            viewMap.getTextView(R.id.textEmpName).setText(Html.fromHtml(leave.getEmployeeName() + " (<i>" + leave.getEmployeeCode() + "</i>)"));
            // A missing leave type shows an empty description rather than the previous card's
            // text.
            if (leaveTypeObj == null) {
                viewMap.getTextView(R.id.textLeaveTypeDesc).setText("");
            }else {
                viewMap.getTextView(R.id.textLeaveTypeDesc).setText(leaveTypeObj.getDescription());
            }
            // The attachment frame is shown only when the leave type is known and requires an
            // attachment; a null leave type hides it.
            if (leaveTypeObj == null || !leaveTypeObj.getNeedAttachment())
                viewMap.getFrameLayout(R.id.imgAttachment).setVisibility(View.GONE);
            else
                viewMap.getFrameLayout(R.id.imgAttachment).setVisibility(View.VISIBLE);

            viewMap.getTextView(R.id.textFromDateAndType).setText(DateTimeHelper.DATE_FORMAT.format(leave.getFromDate()) + " (" + leave.getLeaveDayType() + ")");
            // The to-day type is converted through LeaveDayTypeEnum when set; when it is null, the
            // from-day leave day type is shown for both ends.
            viewMap.getTextView(R.id.textToDateAndType).setText(DateTimeHelper.DATE_FORMAT.format(leave.getToDate()) + " (" + (leave.getToDayType() != null ? LeaveDayTypeEnum.getLeaveDayType(leave.getToDayType()) : leave.getLeaveDayType()) + ")");
            if (StringUtil.isNullOrEmpty(leave.getReason())) {
                viewMap.getTextView(R.id.textReason).setVisibility(View.GONE);
            } else {
                viewMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                viewMap.getTextView(R.id.textReason).setText(leave.getReason());

            }

            viewMap.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
            // Reply icon when the approval will be forwarded, matching the click handler below.
            if (!leave.isLastManager()) {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            } else {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(null);
            }

            viewMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not last manager forwards; last manager approves.
                    if (!leave.isLastManager()) {
                        onApproval(viewMap.getParent(), position, leave, RequestStatusEnum.FORWARDED, getString(R.string.leave));
                    } else {
                        onApproval(viewMap.getParent(), position, leave, RequestStatusEnum.APPROVED, getString(R.string.leave));
                    }

                }
            });
            viewMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReject(position, leave, RequestStatusEnum.REJECTED,getString(R.string.leave));
                }
            });
            viewMap.getView(R.id.imgLeaveReminder).setVisibility(View.GONE);
            viewMap.getView(R.id.imgLeaveHistory).setVisibility(View.GONE);
            return rootView;
        }

        /**
         * Same leave layout with a cancellation title; the last manager's action is CANCELLED.
         */
        private View buildLeaveCancellationView(final ApiSubLeave leave, final int position, View convertView, ViewGroup parent) {
            View rootView = convertView;

            if (rootView == null) {
                rootView = mInflater.inflate(R.layout.leave_approval_card, parent, false);
            }

            // The leave type is looked up only for its description here.
            ApiLeaveType leaveTypeObj = new LeaveTypeService(getActivity()).getLeaveType(null, leave.getLeaveDefinitionId().intValue());
            final ViewHolderMap viewMap = ViewHolderMap.getViewHolder(rootView);
            viewMap.getTextView(R.id.textTitle).setText(getString(R.string.leave_cancel));
            viewMap.getTextView(R.id.textEmpName).setText(Html.fromHtml(leave.getEmployeeName() + " (<i>" + leave.getEmployeeCode() + "</i>)"));
            if (leaveTypeObj == null) {
                viewMap.getTextView(R.id.textLeaveTypeDesc).setText("");
            }else {
                viewMap.getTextView(R.id.textLeaveTypeDesc).setText(leaveTypeObj.getDescription());
            }
            viewMap.getTextView(R.id.textFromDateAndType).setText(DateTimeHelper.DATE_FORMAT.format(leave.getFromDate()) + " (" + leave.getLeaveDayType().toString() + ")");
            viewMap.getTextView(R.id.textToDateAndType).setText(DateTimeHelper.DATE_FORMAT.format(leave.getToDate()) + " (" + (leave.getToDayType() != null ? LeaveDayTypeEnum.getLeaveDayType(leave.getToDayType()) : leave.getLeaveDayType()) + ")");
            if (StringUtil.isNullOrEmpty(leave.getReason())) {
                viewMap.getTextView(R.id.textReason).setVisibility(View.GONE);
            } else {
                viewMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                viewMap.getTextView(R.id.textReason).setText(leave.getReason());

            }

            viewMap.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
            if (!leave.isLastManager()) {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            } else {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(null);
            }
            viewMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not last manager forwards; last manager cancels.
                    if (!leave.isLastManager()) {
                        onApproval(viewMap.getParent(), position, leave, RequestStatusEnum.FORWARDED, getString(R.string.leave));
                    } else {
                        onApproval(viewMap.getParent(), position, leave, RequestStatusEnum.CANCELLED, getString(R.string.leave));
                    }

                }
            });
            viewMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReject(position, leave, RequestStatusEnum.REJECTED, getString(R.string.leave));
                }
            });
            viewMap.getView(R.id.imgLeaveReminder).setVisibility(View.GONE);
            viewMap.getView(R.id.imgLeaveHistory).setVisibility(View.GONE);
            return rootView;
        }

        /**
         * Binds a geo punch record: employee, punch time, in or out, address, remarks and a map
         * button when coordinates exist.
         */
        private View buildGeoPunchApprovalView(final ApiSubTimeLogGeoApprovalModel timeLog, final int position, View convertView, ViewGroup parent) {
            View rootView = convertView;

            if (rootView == null) {
                rootView = mInflater.inflate(R.layout.sub_geo_punch_approve, parent, false);
            }

            final ViewHolderMap viewMap = ViewHolderMap.getViewHolder(rootView);

            // A name that is null, empty or only whitespace is shown as empty text.
            if (StringUtil.isNullOrWhitespace(timeLog.getEmployeeName())) {
                viewMap.getTextView(R.id.textEmployeeName).setText("");
            } else {
                viewMap.getTextView(R.id.textEmployeeName).setText(timeLog.getEmployeeName());
            }
            // Date and time in one 12-hour pattern, uppercased.
            viewMap.getTextView(R.id.text_timeLog).setText(DateTimeHelper.MMM_DD_YYYY_HH_MM_12_HOURS.format(timeLog.getInOutDateTime()).toUpperCase());
            // An inOut value of 1 shows punch in; any other value shows punch out.
            viewMap.getTextView(R.id.textPunchType).setText(timeLog.getInOut() == 1 ? mContext.getString(R.string.punch_in) : mContext.getString(R.string.punch_out));

            // An empty or null address shows the unknown label instead.
            viewMap.getTextView(R.id.textPunchAddress).setText(StringUtil.isNullOrEmpty(timeLog.getAddress()) ? mContext.getString(R.string.unkown) : timeLog.getAddress());

            // Remarks are hidden when blank, including whitespace only.
            if (StringUtil.isNullOrWhitespace(timeLog.getRemarks())) {
                viewMap.getTextView(R.id.textRemarks).setVisibility(View.GONE);
            } else {
                viewMap.getTextView(R.id.textRemarks).setVisibility(View.VISIBLE);
                viewMap.getTextView(R.id.textRemarks).setText(timeLog.getRemarks());
            }

            //if location is available show button for location
            if (Math.abs(timeLog.getLatitude()) < 1E-9 && Math.abs(timeLog.getLongitude()) < 1E-9) {
                viewMap.getView(R.id.buttonLocation).setVisibility(View.GONE);
            } else {
                viewMap.getView(R.id.buttonLocation).setVisibility(View.VISIBLE);
            }
            Util.setPositionForView(viewMap.getView(R.id.buttonLocation), position);

            viewMap.getView(R.id.buttonLocation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent carries the coordinates and the punch time as a label. Failures
                    // when starting it, such as no app able to handle it, are logged instead of
                    // ending the app.
                    Intent intent = MapHelper.showLocationIntent(timeLog.getLatitude(), timeLog.getLongitude(), DateTimeHelper.TimeFormat.format(timeLog.getInOutDateTime()));
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception ex) {
                        CrystalLog.e(TAG, "showLocation on click: ", ex);
                    }
                }
            });

            // Geo punch cards have no forwarding step: approve always passes APPROVED, with
            // APPROVAL_GEOPUNCH as the description.
            viewMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onApproval(viewMap.getParent(), position, timeLog, RequestStatusEnum.APPROVED, APPROVAL_GEOPUNCH);
                }
            });
            viewMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReject(position, timeLog, RequestStatusEnum.REJECTED, APPROVAL_GEOPUNCH);
                }
            });
            return rootView;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Positions past the end and objects of any other class get IGNORE_ITEM_VIEW_TYPE,
            // which tells ListView not to recycle that view.
            if(position >= mCardsListToShow.size()) {
                return IGNORE_ITEM_VIEW_TYPE;
            }

            Object obj = mCardsListToShow.get(position);
            // The five request models report their own view type id, which is how a request and
            // its cancellation choose different builders; geo punch always uses one fixed id.
            if (obj instanceof ApiSubLeave) {
                return ((ApiSubLeave)obj).getViewTypeId();
            } else if (obj instanceof ApiSubHourlyOD) {
                return ((ApiSubHourlyOD)obj).getViewTypeId();
            } else if (obj instanceof ApiSubDateWiseOD) {
                return ((ApiSubDateWiseOD)obj).getViewTypeId();
            } else if (obj instanceof ApiSubPermission) {
                return ((ApiSubPermission)obj).getViewTypeId();
            } else if (obj instanceof ApiSubRegularization) {
                return ((ApiSubRegularization)obj).getViewTypeId();
            } else if (obj instanceof ApiSubTimeLogGeoApprovalModel) {
                return ApiSubTimeLogGeoApprovalModel.VIEW_TYPE_GEOPUNCH_APPROVAL;
            }

            return IGNORE_ITEM_VIEW_TYPE;
        }

        /**
         * Regularization reuses the permission layout: the from-time field shows the day status
         * name and the to-time field shows the day type the day is taken as.
         */
        private View buildRegularizationApprovalView(final ApiSubRegularization regularization, final int position, View convertView, ViewGroup parent) {
            View rootView = convertView;

            if (rootView == null) {
                rootView = mInflater.inflate(R.layout.permission_approval_card, parent, false);
            }

            final ViewHolderMap viewMap = ViewHolderMap.getViewHolder(rootView);

            viewMap.getTextView(R.id.textTitle).setText(getString(R.string.regularization));

            // Each optional field falls back to empty text, so a recycled card never keeps another
            // request's values.
            if (!StringUtil.isNullOrEmpty(regularization.getEmployeeName()))
                viewMap.getTextView(R.id.textEmpName).setText(Html.fromHtml(regularization.getEmployeeName()));
            else
                viewMap.getTextView(R.id.textEmpName).setText("");

            if (regularization.getDate() != null)
                viewMap.getTextView(R.id.textDate).setText(
                        DateTimeHelper.DATE_FORMAT.format(regularization.getDate()));
            else
                viewMap.getTextView(R.id.textDate).setText("");

            if (!StringUtil.isNullOrEmpty(regularization.getDayStatusName()))
                viewMap.getTextView(R.id.textFromTime).setText(regularization.getDayStatusName());
            else
                viewMap.getTextView(R.id.textFromTime).setText("");

            // The taken-as text is mapped through LeaveDayTypeEnum and displayed through
            // getToString.
            if (!StringUtil.isNullOrEmpty(regularization.getTakenAs())) {
                LeaveDayTypeEnum ldte = LeaveDayTypeEnum.getLeaveDayType(regularization.getTakenAs());
                viewMap.getTextView(R.id.textToTime).setText(ldte.getToString());

            } else
                viewMap.getTextView(R.id.textToTime).setText("");

            if (StringUtil.isNullOrEmpty(regularization.getReason())) {
                viewMap.getTextView(R.id.textReason).setVisibility(View.GONE);
            } else {
                viewMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                viewMap.getTextView(R.id.textReason).setText(regularization.getReason());
            }

            // Uses getIsLastManager, the same check the click handler below makes, to show the
            // reply icon only when approval forwards.
            if (!regularization.getIsLastManager()) {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            } else {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(null);
            }
            viewMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not last manager forwards; last manager approves.
                    if (!regularization.getIsLastManager()) {
                        onApproval(viewMap.getParent(), position, regularization, RequestStatusEnum.FORWARDED, getString(R.string.regularization));
                    } else {
                        onApproval(viewMap.getParent(), position, regularization, RequestStatusEnum.APPROVED, getString(R.string.regularization));
                    }

                }
            });
            viewMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReject(position, regularization, RequestStatusEnum.REJECTED, getString(R.string.regularization));
                }
            });
            viewMap.getView(R.id.imgPODReminder).setVisibility(View.GONE);
            viewMap.getView(R.id.imgPermHistory).setVisibility(View.GONE);

            return rootView;
        }
        /**
         * Same regularization layout with a cancellation title; the last manager's action is
         * CANCELLED.
         */
        private View buildRegularizationCancellationView(final ApiSubRegularization regularization, final int position, View convertView, ViewGroup parent) {
            View rootView = convertView;

            if (rootView == null) {
                rootView = mInflater.inflate(R.layout.permission_approval_card, parent, false);
            }

            final ViewHolderMap viewMap = ViewHolderMap.getViewHolder(rootView);

            viewMap.getTextView(R.id.textTitle).setText(getString(R.string.regularization_cancel));

            if (!StringUtil.isNullOrEmpty(regularization.getEmployeeName()))
                viewMap.getTextView(R.id.textEmpName).setText(Html.fromHtml(regularization.getEmployeeName()));
            else
                viewMap.getTextView(R.id.textEmpName).setText("");

            if (regularization.getDate() != null)
                viewMap.getTextView(R.id.textDate).setText(DateTimeHelper.DATE_FORMAT.format(regularization.getDate()));
            else
                viewMap.getTextView(R.id.textDate).setText("");

            if (!StringUtil.isNullOrEmpty(regularization.getDayStatusName()))
                viewMap.getTextView(R.id.textFromTime).setText(regularization.getDayStatusName());
            else
                viewMap.getTextView(R.id.textFromTime).setText("");

            if (!StringUtil.isNullOrEmpty(regularization.getTakenAs())) {
                LeaveDayTypeEnum ldte = LeaveDayTypeEnum.getLeaveDayType(regularization.getTakenAs());
                viewMap.getTextView(R.id.textToTime).setText(ldte.getToString());

            } else
                viewMap.getTextView(R.id.textToTime).setText("");

            if (StringUtil.isNullOrEmpty(regularization.getReason())) {
                viewMap.getTextView(R.id.textReason).setVisibility(View.GONE);
            } else {
                viewMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                viewMap.getTextView(R.id.textReason).setText(regularization.getReason());
            }


            if (!regularization.getIsLastManager()) {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            } else {
                ((ImageView)viewMap.getView(R.id.approvalIcon)).setImageDrawable(null);
            }

            viewMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not last manager forwards; last manager cancels.
                    if (!regularization.getIsLastManager()) {
                        onApproval(viewMap.getParent(), position, regularization, RequestStatusEnum.FORWARDED,getString(R.string.regularization));
                    } else {
                        onApproval(viewMap.getParent(), position, regularization, RequestStatusEnum.CANCELLED,getString(R.string.regularization));
                    }

                }
            });
            viewMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReject(position, regularization, RequestStatusEnum.REJECTED,getString(R.string.regularization));
                }
            });
            viewMap.getView(R.id.imgPODReminder).setVisibility(View.GONE);
            viewMap.getView(R.id.imgPermHistory).setVisibility(View.GONE);

            return rootView;
        }
    }
}
