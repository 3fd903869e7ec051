/*
 * Shows a manager's pending attendance requests from subordinates as swipeable cards and lets the
 * manager approve, forward, cancel or reject each one. The categories built from stored menu
 * widgets choose which list the approval service loads, and the service reports back through
 * onSuccess, which refills the shared card list and refreshes the adapter. On resume, a server
 * sync runs first when DateTimeHelper says a refresh is due and the network is up; otherwise the
 * list comes straight from the local database. Approve and reject handlers update the item, pass
 * it to its type's service for saving and submission, cancel a notification for some types, and
 * drop the card.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.manager;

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
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.eip.SwipeDismissListViewTouchListener;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiSubApprovalEventEntry;
import crystal.mobile.wallet.timeattendance.beans.DayTypeEnum;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiBlocks;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiConversion;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiExcessTime;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiExcessTimeApproval;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiRegularizationApproval;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiSubFieldPunchApproval;
import crystal.mobile.wallet.timeattendance.service.AttendanceApprovalService;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceExcessTimeService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRegularizationService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;
import crystal.mobile.wallet.timeattendance.service.AttendanceTimeLogService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static crystal.mobile.wallet.core.util.StringUtil.isNullOrEmpty;
import static crystal.mobile.wallet.core.util.StringUtil.isNullOrWhitespace;

/**
 * The fragment is its own RequestListener, so every getApprovalData call made in loadDataFromDb
 * delivers its result to onSuccess or its failure to onError in this class.
 */
public class AttendanceApprovalFragment extends ActionMenuFragment implements
        RequestListener<List<Object>> {
    /**
     * These strings do three jobs: they are the menu item titles added in buildList, the case
     * labels that loadDataFromDb switches on, and the keys passed to getApprovalData. Changing a
     * value therefore changes the menu label and the service key together. For geo-punch,
     * regularization and excess-time cards, the same constants are also passed as the title used
     * in toasts and the reject dialog.
     */
    public static final String APPROVAL_ALL = "All";
    public static final String APPROVAL_LEAVE = "Leave";
    public static final String APPROVAL_ONDUTY = "OnDuty";
    public static final String APPROVAL_PERMISSION = "Permission";
    public static final String APPROVAL_GEOPUNCH = "GeoPunch";
    public static final String APPROVAL_REGULARIZATION = "Regualrization";
    public static final String APPROVAL_EXCESSTIME = "ExcessTime";

    /**
     * The adapter's only backing list. It holds a mix of ApiSubApprovalEventEntry,
     * ApiSubFieldPunchApproval, ApiRegularizationApproval and ApiExcessTimeApproval objects, and
     * each object's class decides its card layout. onSuccess refills it in place. Swipe dismissal,
     * approval and rejection remove entries by adapter position, so positions index straight into
     * it.
     */
    ArrayList<Object> mCardsListToShow;
    CardsAdapter cardsAdapter;
    boolean isDataRefreshed = false;
    AttendanceApprovalService service;
    DataSetHelper<WalletDatabase> dataSet;
    /**
     * Decides which query loadDataFromDb sends to the service. onCreate sets it to APPROVAL_ALL,
     * and after that only selectCardCategory changes it, with the title of the chosen menu item.
     */
    private String currentCategory;
    ListView mCardsListView;
    /**
     * Shared between onRefreshClicked and the sync callbacks. Null means no refresh dialog is
     * recorded, so onRefreshClicked only opens a dialog when this is null, and both callbacks
     * reset it to null after dismissing it.
     */
    ProgressDialog progressDialog;
    SwipeDismissListViewTouchListener mSwipeDismissTouchListener;

    /**
     * Stores the requested category in the argument bundle under the key "Category" and returns
     * the new fragment.
     */
    public static AttendanceApprovalFragment getNewInstance(String category) {

        AttendanceApprovalFragment fragment = new AttendanceApprovalFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Category", category);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new AttendanceApprovalService(getActivity());
        cardsAdapter = new CardsAdapter(getActivity());
        mCardsListToShow = new ArrayList<>();
        dataSet = DataSetHelper.createDataSet(getActivity(), WalletDatabase.class);
        currentCategory = APPROVAL_ALL;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_approval_cards_list, container, false);

        mCardsListView = (ListView) view;
        mCardsListView.setAdapter(cardsAdapter);
        mSwipeDismissTouchListener =
                new SwipeDismissListViewTouchListener(
                        mCardsListView, mDismissCallback);
        mCardsListView.setOnTouchListener(mSwipeDismissTouchListener);
        mCardsListView.setOnScrollListener(mSwipeDismissTouchListener.makeScrollListener());
        return view;
    }

    /**
     * Every row may be swiped away. Removal only touches the local list and the adapter: nothing
     * is saved or submitted, so a dismissed request comes back on the next load. Positions arrive
     * in descending order, so removing them one at a time does not shift the ones still waiting.
     * For example, with [5, 2], removing index 5 first leaves index 2 still pointing at its
     * original item.
     */
    SwipeDismissListViewTouchListener.DismissCallbacks mDismissCallback =
            new SwipeDismissListViewTouchListener.DismissCallbacks() {
                @Override
                public boolean canDismiss(int position) {
                    return true;
                }

                @Override
                public void onDismiss(ListView listView, int[] reverseSortedPositions) {

                    for (int position : reverseSortedPositions) {
                        mCardsListToShow.remove(position);
                    }

                    cardsAdapter.notifyDataSetChanged();
                }
            };
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {

        AttendanceRequestService requestService= new AttendanceRequestService(getActivity());
        Date toDattime = DateTimeHelper.getTodayDate(10);
        Date fromDateTime = toDattime;
        if(requestService.getSubordinateLastSync()!=null && toDattime.getTime() > requestService.getSubordinateLastSync().getTime()) {
            fromDateTime = requestService.getSubordinateLastSync();
        }
        // For example, if the last sync is two hours before toDattime, that earlier date is passed
        // with the one-hour window. If there is no earlier sync, null is passed with the same
        // window.
        if (DateTimeHelper.isManualRefreshRequired(fromDateTime.getTime() == toDattime.getTime()? null: fromDateTime, 3600000L) && NetworkHelper.isNetworkAvailable(getActivity())) {
            onRefreshClicked();
        } else {
            loadDataFromDb();
        }
    }

    @Override
    protected void buildList() {
        reportList.clear();
        WalletDatabase database= WalletDatabase.getHelper(getActivity());
        List<ApiMenuModel> existingWidgets= database.getTableHelper(ApiMenuModel.class)
                .getList(null,null,null,null);
        // Only the keys are checked below, so the names stored here are never read. A repeated id
        // simply overwrites its earlier entry.
        HashMap<UUID ,String> menuMap= new HashMap<>();
        for(ApiMenuModel model: existingWidgets){
            menuMap.put(model.getId(),model.getName());
        }
        // Widget ID's
        UUID leaveAndPermiisionWidgetId= UUID.fromString("319570ae-4ef0-4838-b3b1-225249d65c60");
        // The categories below appear only when the stored menu rows contain these exact ids.
        UUID geoPunchWidgetId= UUID.fromString("42aa039f-1b5a-4524-b50b-d2994d9053ec");
        UUID regularisationWidgetId= UUID.fromString("20c62294-d456-4f6c-b1c0-6298512fb4f3");
        UUID excessTimeWidgetId= UUID.fromString("9f010660-ef5d-4d6e-a20d-6b9fd082ed23");

        // "All" is offered only when the leave, geo-punch and regularization widgets are all
        // present. The excess-time widget is not part of that test.
        if(menuMap.containsKey(leaveAndPermiisionWidgetId) && menuMap.containsKey(geoPunchWidgetId)
                && menuMap.containsKey(regularisationWidgetId)){
            reportList.add(new Item(APPROVAL_ALL, null));
        }
        // One widget enables three categories: leave, on-duty and permission.
        if(menuMap.containsKey(leaveAndPermiisionWidgetId)){
            reportList.add(new Item(APPROVAL_LEAVE, null));
            reportList.add(new Item(APPROVAL_ONDUTY, null));
            reportList.add(new Item(APPROVAL_PERMISSION, null));
        }
        if(menuMap.containsKey(geoPunchWidgetId)){
            reportList.add(new Item(APPROVAL_GEOPUNCH, null));
        }
        if(menuMap.containsKey(regularisationWidgetId)){
            reportList.add(new Item(APPROVAL_REGULARIZATION, null));
        }
        if (menuMap.containsKey(excessTimeWidgetId)) {
            reportList.add(new Item(APPROVAL_EXCESSTIME, null));
        }
    }

    @Override
    protected void showItem(Item item) {

        String title = item.title;
        if(!isNullOrEmpty(title) && mTitle!=null) {
            mTitle.setText(title);
        }

        selectCardCategory(title);
    }

    /**
     * Switches the category and reloads from the local database only. It does not start a server
     * sync.
     */
    private void selectCardCategory(String category) {
        currentCategory = category;
        loadDataFromDb();
    }

    /**
     * Every case passes its own constant to the service, so any known category produces
     * getApprovalData with that value. Any other string falls to the default branch, which sends
     * nothing and leaves mCardsListToShow as it is.
     */
    private void loadDataFromDb() {

        switch (currentCategory) {

            case APPROVAL_ALL:
                service.getApprovalData(APPROVAL_ALL, this);
                break;

            case APPROVAL_LEAVE:
                service.getApprovalData(APPROVAL_LEAVE, this);
                break;

            case APPROVAL_ONDUTY:
                service.getApprovalData(APPROVAL_ONDUTY, this);
                break;

            case APPROVAL_PERMISSION:
                service.getApprovalData(APPROVAL_PERMISSION, this);
                break;

            case APPROVAL_GEOPUNCH:
                service.getApprovalData(APPROVAL_GEOPUNCH, this);
                break;

            case APPROVAL_REGULARIZATION:
                service.getApprovalData(APPROVAL_REGULARIZATION, this);
                break;

            case APPROVAL_EXCESSTIME:
                service.getApprovalData(APPROVAL_EXCESSTIME, this);
                break;

            default:
                break;
        }

    }

    @Override
    public void onSuccess(String requestID, List<Object> data) {
        mCardsListToShow.clear();
        mCardsListToShow.addAll(data);
        cardsAdapter.notifyDataSetChanged();

    }

    @Override
    public void onError(String message, int requestId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Util.showToast(activity, message, Toast.LENGTH_LONG);
        }
    }

    /**
     * Asks for a rejection reason in a non-cancelable dialog. The positive button is given an
     * empty DialogInterface listener at build time and a View.OnClickListener after show().
     * AlertDialog closes itself after a DialogInterface click, but a listener set directly on the
     * button does not, so the dialog can stay open when the reason is blank. getButton only
     * returns the button after the dialog has been shown, which is why the listener is attached
     * after the show() call.
     */
    public void onReject(final int position,final Object newItem, final EventRequestStatusEnum status, final String title) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            final Context mContext = getActivity();
            alertDialog.setTitle(title);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View approvaReason = inflater.inflate(R.layout.approval_reject_reason_popup, null, false);
            final EditText editRejectReason = approvaReason.findViewById(R.id.editRejectReason);
            alertDialog.setView(approvaReason);
            alertDialog.setNegativeButton("Cancel", null);
            alertDialog.setPositiveButton("Reject " + title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog.setCancelable(false);
            final AlertDialog dialog = alertDialog.show();
            dialog.setCanceledOnTouchOutside(false);
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String rejectionReason = editRejectReason.getText().toString();
                    // A reason made only of whitespace counts as empty. For example, "   " trims
                    // to length 0, so a toast asks for a reason and the dialog stays open. A
                    // reason with content is stored untrimmed, spaces included.
                    if(rejectionReason.trim().length()>0) {
                        // Each branch writes the rejected status and the reason onto the item
                        // before handing it to its service, so the service receives the rejected
                        // state. An object of any other class is not updated or submitted, but its
                        // card is still removed below.
                        if(newItem instanceof ApiSubApprovalEventEntry){
                            ((ApiSubApprovalEventEntry) newItem).setStatus(status.getStatus());
                            ((ApiSubApprovalEventEntry) newItem).setRemarks(rejectionReason);
                            // Event entries go through two calls on separate service instances:
                            // the item is updated first, then RequestApproval is sent with the
                            // same status and reason.
                            new AttendanceRequestService(mContext).updateEventRequest(((ApiSubApprovalEventEntry) newItem));
                            new AttendanceRequestService(mContext).RequestApproval((ApiSubApprovalEventEntry) newItem,status,rejectionReason);
                        }
                        else if(newItem instanceof ApiSubFieldPunchApproval){
                            ((ApiSubFieldPunchApproval) newItem).setStatus(status.getStatus());
                            ((ApiSubFieldPunchApproval) newItem).setApprovalRemarks(rejectionReason);
                            new AttendanceTimeLogService(getActivity()).updateSubFieldPunchApprovalAndSubmit(((ApiSubFieldPunchApproval) newItem),status);
                            // Of the four types, only a rejected geo punch also cancels a
                            // notification here. It is keyed by SUB_GEOPUNCH_APPROVAL and the
                            // punch record's id.
                            removeNotification(NotificationHelper.SUB_GEOPUNCH_APPROVAL, (((ApiSubFieldPunchApproval) newItem).get_id()));
                        }
                        else if(newItem instanceof ApiRegularizationApproval){
                            ((ApiRegularizationApproval) newItem).setStatus(status.getStatus());
                            ((ApiRegularizationApproval) newItem).setStatusName("Rejected");
                            ((ApiRegularizationApproval) newItem).setRejected(true);
                            ((ApiRegularizationApproval) newItem).setRemarks(rejectionReason);
                            new AttendanceRegularizationService(mContext).updateRegularizationApprovalAndSubmit(((ApiRegularizationApproval) newItem),status);
                        }
                        else if(newItem instanceof ApiExcessTimeApproval){
                            ((ApiExcessTimeApproval) newItem).setStatus(status.getStatus());
                            ((ApiExcessTimeApproval) newItem).setStatusName("Rejected");
                            ((ApiExcessTimeApproval) newItem).setRejectRemarks(rejectionReason);
                            new AttendanceExcessTimeService(mContext).updateExcessTimeApprovalAndSubmit(((ApiExcessTimeApproval) newItem),status);
                        }
                        // mContext was captured when the dialog was built and is null if the
                        // fragment was detached at that moment, so the toast is guarded.
                        if (mContext != null) {
                            Util.showToast(mContext, getString(R.string.request_rejected), Toast.LENGTH_SHORT);
                        }
                        // Removes the card at the position captured when its listeners were bound,
                        // refreshes the list, and only then closes the dialog.
                        mCardsListToShow.remove(position);
                        cardsAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    } else {
                        if (mContext != null) {
                            Util.showToast(mContext, getString(R.string.rejection_reason), Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    /**
     * Maps the requested action onto the status stored on the item. CANCELLED is stored as
     * CANCELLED. FORWARDED and APPROVED are both stored as APPROVED, while the original value is
     * what the service call receives. For example, forwarding a geo punch stores APPROVED on the
     * item, passes FORWARDED to updateSubFieldPunchApprovalAndSubmit, and cancels that punch's
     * notification. Any other status leaves the item's status unchanged but still submits it.
     * Geo-punch, regularization and excess-time items cancel their notification; event entries do
     * not.
     */
    public void onApproval(View view, int index, Object object, EventRequestStatusEnum status, String title ) {

            if (object instanceof ApiSubApprovalEventEntry) {
                if(status == EventRequestStatusEnum.CANCELLED){
                    ((ApiSubApprovalEventEntry)object).setStatus(EventRequestStatusEnum.CANCELLED.getStatus());
                } else if (status == EventRequestStatusEnum.FORWARDED || status == EventRequestStatusEnum.APPROVED) {
                    ((ApiSubApprovalEventEntry)object).setStatus(EventRequestStatusEnum.APPROVED.getStatus());
                }
                new AttendanceRequestService(getActivity()).updateEventRequest((ApiSubApprovalEventEntry)object);
                // Event entries are updated first and then submitted with an empty remark, since
                // approval asks for no reason.
                new AttendanceRequestService(getActivity()).RequestApproval(((ApiSubApprovalEventEntry)object),status,"");
            } else if (object instanceof ApiSubFieldPunchApproval ) {
                if(status == EventRequestStatusEnum.CANCELLED){
                    ((ApiSubFieldPunchApproval)object).setStatus(EventRequestStatusEnum.CANCELLED.getStatus());
                } else if (status == EventRequestStatusEnum.APPROVED || status == EventRequestStatusEnum.FORWARDED) {
                    ((ApiSubFieldPunchApproval)object).setStatus(EventRequestStatusEnum.APPROVED.getStatus());
                }
                new AttendanceTimeLogService(getActivity()).updateSubFieldPunchApprovalAndSubmit(((ApiSubFieldPunchApproval)object),status);
                removeNotification(NotificationHelper.SUB_GEOPUNCH_APPROVAL, (((ApiSubFieldPunchApproval) object).get_id()));
            } else if (object instanceof ApiRegularizationApproval) {
                if (status == EventRequestStatusEnum.CANCELLED) {
                    ((ApiRegularizationApproval) object).setStatus(EventRequestStatusEnum.CANCELLED.getStatus());
                } else if (status == EventRequestStatusEnum.APPROVED || status == EventRequestStatusEnum.FORWARDED) {
                    ((ApiRegularizationApproval) object).setStatus(EventRequestStatusEnum.APPROVED.getStatus());
                }
                new AttendanceRegularizationService(getActivity()).updateRegularizationApprovalAndSubmit(((ApiRegularizationApproval) object),status);
                removeNotification(NotificationHelper.SUB_REGULARIZATION_APPROVAL, (((ApiRegularizationApproval) object).get_id()));
            } else if (object instanceof ApiExcessTimeApproval) {
                if (status == EventRequestStatusEnum.CANCELLED) {
                    ((ApiExcessTimeApproval) object).setStatus(EventRequestStatusEnum.CANCELLED.getStatus());
                } else if (status == EventRequestStatusEnum.APPROVED || status == EventRequestStatusEnum.FORWARDED) {
                    ((ApiExcessTimeApproval) object).setStatus(EventRequestStatusEnum.APPROVED.getStatus());
                }
                new AttendanceExcessTimeService(getActivity()).updateExcessTimeApprovalAndSubmit(((ApiExcessTimeApproval) object),status);
                removeNotification(NotificationHelper.SUB_EXCESSTIME_APPROVAL, (((ApiExcessTimeApproval) object).get_id()));
            }

            // Only FORWARDED and APPROVED produce a toast; CANCELLED gives none. The title is the
            // event category name for event entries and a category constant for the other types,
            // so a forwarded geo punch reads "GeoPunch" followed by the forward string.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if(status == EventRequestStatusEnum.FORWARDED){
                    Util.showToast(activity, title+" "+getString(R.string.forward), Toast.LENGTH_SHORT);
                }else if(status == EventRequestStatusEnum.APPROVED){
                    Util.showToast(activity, title+" "+getString(R.string.approved_label), Toast.LENGTH_SHORT);
                }
            }
            // The card is removed whatever the object's class, even when none of the branches
            // above matched.
            mCardsListToShow.remove(index);
            cardsAdapter.notifyDataSetChanged();
    }

    /**
     * Cancels the notification identified by its type and the record's integer id, using the
     * current activity as context.
     */
    public void removeNotification(int notificationType,int id) {
        NotificationHelper.cancelNotification(getActivity(), notificationType,id);
    }
    /**
     * Reads the outer fragment's mCardsListToShow directly and keeps no copy of its own, so every
     * change to that list must be followed by notifyDataSetChanged.
     */
    private class CardsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        CardsAdapter(Context ctx) {
            mContext = ctx;
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= mCardsListToShow.size()) {
                return Adapter.IGNORE_ITEM_VIEW_TYPE;
            } else {
                Object object = mCardsListToShow.get(position);
                if (object instanceof ApiSubApprovalEventEntry) {
                    return ((ApiSubApprovalEventEntry)object).getViewTypeId();
                } else if (object instanceof ApiSubFieldPunchApproval) {
                    return 10;
                } else if (object instanceof ApiRegularizationApproval) {
                    return 20;
                } else if (object instanceof ApiExcessTimeApproval) {
                    return 30;
                }
            }
            return Adapter.IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public int getViewTypeCount() {
            return 99;
        }

        @Override
        public int getCount() {
            return mCardsListToShow.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= mCardsListToShow.size()) {
                return null;
            }
            return mCardsListToShow.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            if (viewType == 1) {
                return buildCancellationView((ApiSubApprovalEventEntry) mCardsListToShow.get(position), position, convertView, parent);
            } else if (viewType == 0) {
                return buildApprovalView((ApiSubApprovalEventEntry) mCardsListToShow.get(position), position, convertView, parent);
            } else if (viewType == 10) {
                return buildGeoPunchApprovalView((ApiSubFieldPunchApproval) mCardsListToShow.get(position), position, convertView, parent);
            } else if (viewType == 20) {
                return buildRegularizationApprovalView((ApiRegularizationApproval) mCardsListToShow.get(position), position, convertView, parent);
            } else if (viewType == 30) {
                return buildExcessTimeApprovalView((ApiExcessTimeApproval) mCardsListToShow.get(position), position, convertView, parent);
            } else {
                return new View(mContext);
            }
        }

        /**
         * Inflates leave_approval_card only when there is no view to reuse. Every field is set on
         * each call because a recycled card still holds the previous row's content. The title,
         * name, dates and reason are filled only when the event type is found in local data.
         * Hourly entries show the entry date plus the from and to times in 12-hour form. Day-based
         * entries show the event name plus the from and to dates, each followed by its day type.
         */
        private View buildApprovalView(final ApiSubApprovalEventEntry newItem, final int position, View convertView, ViewGroup parent) {
            View mCardView = convertView;

            if (mCardView == null) {
                // Inflate a new View from XML to be turned into a card
                mCardView = mInflater.inflate(R.layout.leave_approval_card, parent, false);
            }
            ApiAttendanceEventType eventType = new AttendanceEventService(getActivity()).getAttendanceEventType(newItem.getEventTypeId());
            final ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(mCardView);
            if (eventType != null) {
                viewHolder.getTextView(R.id.textTitle).setText(eventType.getEventName());
                // Name and code are joined as HTML so the code renders in italics; for example,
                // name A and code 7 give "A (<i>7</i>)".
                viewHolder.getTextView(R.id.textEmpName).setText(Html.fromHtml(newItem.getAssociateName() + " (<i>" + newItem.getAssociateCode() + "</i>)"));
                if (newItem.getIsHourly()) {
                    viewHolder.getTextView(R.id.textLeaveTypeDesc).setText(DateTimeHelper.DATE_FORMAT.format(newItem.getEntryDate()));
                    viewHolder.getTextView(R.id.textFromDateAndType).setText(DateTimeHelper.HH_MM_12_HOURS.format(newItem.getFromDateTime()));
                    viewHolder.getTextView(R.id.textToDateAndType).setText(DateTimeHelper.HH_MM_12_HOURS.format(newItem.getToDateTime()));
                } else {
                    if (eventType == null) {
                        viewHolder.getTextView(R.id.textLeaveTypeDesc).setText("");
                    } else {
                        viewHolder.getTextView(R.id.textLeaveTypeDesc).setText(eventType.getEventName());
                    }
                    DayTypeEnum dayType = DayTypeEnum.getDayType(newItem.getFromDayType());
                    viewHolder.getTextView(R.id.textFromDateAndType).setText(DateTimeHelper.DATE_FORMAT.format(newItem.getFromDate()) + " (" + dayType.toString() + ")");
                    dayType = DayTypeEnum.getDayType(newItem.getToDayType());
                    viewHolder.getTextView(R.id.textToDateAndType).setText(DateTimeHelper.DATE_FORMAT.format(newItem.getToDate()) + " (" + dayType.toString() + ")");
                }
                if (isNullOrEmpty(newItem.getReason())) {
                    viewHolder.getTextView(R.id.textReason).setVisibility(View.GONE);
                } else {
                    viewHolder.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                    viewHolder.getTextView(R.id.textReason).setText(newItem.getReason());
                }
            }
            // The approve button is always shown. Items that can be forwarded get the reply icon,
            // and the others have the icon cleared so a recycled card does not keep it.
            viewHolder.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
            if (newItem.getCanForward()) {
                ((ImageView) viewHolder.getView(R.id.approvalIcon)).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            } else {
                ((ImageView) viewHolder.getView(R.id.approvalIcon)).setImageDrawable(null);
            }
            viewHolder.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping approve forwards the request when the item can be forwarded and
                    // approves it otherwise. The category name looked up from the event type
                    // becomes the toast title.
                    if (newItem.getCanForward()) {
                        onApproval(viewHolder.getParent(), position, newItem, EventRequestStatusEnum.FORWARDED,new AttendanceEventService(getActivity()).getCategory(newItem.getEventTypeId()).getCategoryName());
                    } else {
                        onApproval(viewHolder.getParent(), position, newItem, EventRequestStatusEnum.APPROVED,new AttendanceEventService(getActivity()).getCategory(newItem.getEventTypeId()).getCategoryName());
                    }
                }
            });
            viewHolder.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReject(position, newItem, EventRequestStatusEnum.REJECTED,new AttendanceEventService(getActivity()).getCategory(newItem.getEventTypeId()).getCategoryName());
                }
            });

            // Reminder and history icons are hidden on every card this adapter builds from
            // leave_approval_card.
            viewHolder.getView(R.id.imgLeaveReminder).setVisibility(View.GONE);
            viewHolder.getView(R.id.imgLeaveHistory).setVisibility(View.GONE);
            return mCardView;
        }

        /**
         * Same card layout as an approval, but titled as a cancel. Dates are shown as for an
         * approval, and the reason is filled for every entry.
         */
        private View buildCancellationView(final ApiSubApprovalEventEntry newItem, final int position, View convertView, ViewGroup parent) {
            DayTypeEnum dayType;
            View mCardView = convertView;
            if (mCardView == null) {
                // Inflate a new View from XML to be turned into a card
                mCardView = mInflater.inflate(R.layout.leave_approval_card, parent, false);
            }
            ApiAttendanceEventType eventType = new AttendanceEventService(getActivity()).getAttendanceEventType(newItem.getEventTypeId());


            final ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(mCardView);
            // The title is always the cancel string rather than the event name, while the event
            // name goes in the description field, or stays empty when the type is not found.
            viewHolder.getTextView(R.id.textTitle).setText(getString(R.string.cancel));
            viewHolder.getTextView(R.id.textEmpName).setText(Html.fromHtml(newItem.getAssociateName() + " (<i>" + newItem.getAssociateCode() + "</i>)"));
            if (eventType == null) {
                viewHolder.getTextView(R.id.textLeaveTypeDesc).setText("");
            } else {
                viewHolder.getTextView(R.id.textLeaveTypeDesc).setText(eventType.getEventName());
            }
            if (newItem.getIsHourly()) {
                viewHolder.getTextView(R.id.textFromDateAndType).setText(DateTimeHelper.HH_MM_12_HOURS.format(newItem.getFromDateTime()));
                viewHolder.getTextView(R.id.textToDateAndType).setText(DateTimeHelper.HH_MM_12_HOURS.format(newItem.getToDateTime()));
            } else {
                dayType = DayTypeEnum.getDayType(newItem.getFromDayType());
                viewHolder.getTextView(R.id.textFromDateAndType).setText(DateTimeHelper.DATE_FORMAT.format(newItem.getFromDate()) + " (" + dayType.toString() + ")");
                dayType = DayTypeEnum.getDayType(newItem.getToDayType());
                viewHolder.getTextView(R.id.textToDateAndType).setText(DateTimeHelper.DATE_FORMAT.format(newItem.getToDate()) + " (" + dayType.toString() + ")");
            }
            if (isNullOrEmpty(newItem.getReason())) {
                viewHolder.getTextView(R.id.textReason).setVisibility(View.GONE);
            } else {
                viewHolder.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.textReason).setText(newItem.getReason());
            }

            viewHolder.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
            if (newItem.getCanForward()) {
                ((ImageView) viewHolder.getView(R.id.approvalIcon)).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            } else {
                ((ImageView) viewHolder.getView(R.id.approvalIcon)).setImageDrawable(null);
            }
            viewHolder.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newItem.getCanForward()) {
                        onApproval(viewHolder.getParent(), position, newItem, EventRequestStatusEnum.FORWARDED,new AttendanceEventService(getActivity()).getCategory(newItem.getEventTypeId()).getCategoryName());
                    } else {
                        // On a cancellation card, approving without forwarding submits CANCELLED,
                        // which onApproval stores as CANCELLED and shows with no toast.
                        onApproval(viewHolder.getParent(), position, newItem, EventRequestStatusEnum.CANCELLED,new AttendanceEventService(getActivity()).getCategory(newItem.getEventTypeId()).getCategoryName());
                    }
                }
            });
            viewHolder.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReject(position, newItem, EventRequestStatusEnum.REJECTED,new AttendanceEventService(getActivity()).getCategory(newItem.getEventTypeId()).getCategoryName());
                }
            });
            viewHolder.getView(R.id.imgLeaveReminder).setVisibility(View.GONE);
            viewHolder.getView(R.id.imgLeaveHistory).setVisibility(View.GONE);
            return mCardView;
        }

        /**
         * Fills the geo-punch card from sub_geo_punch_approve. A punch type of "I", in any letter
         * case, shows as punch in, and any other value shows as punch out. A missing address shows
         * the unknown string. The formatted date and time is upper-cased as a whole before
         * display.
         */
        private View buildGeoPunchApprovalView(final ApiSubFieldPunchApproval timeLog, final int position, View convertView, ViewGroup parent) {
            View mCardView = convertView;
            if (mCardView == null) {
                // Inflate a new View from XML to be turned into a card
                mCardView = mInflater.inflate(R.layout.sub_geo_punch_approve, parent, false);
            }

            final ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(mCardView);
            if (isNullOrWhitespace(timeLog.getAssociateName())) {
                viewHolder.getTextView(R.id.textEmployeeName).setText("");
            } else {
                viewHolder.getTextView(R.id.textEmployeeName).setText(timeLog.getAssociateName());
            }
            viewHolder.getTextView(R.id.text_timeLog).setText(DateTimeHelper.MMM_DD_YYYY_HH_MM_12_HOURS.format(timeLog.getInOutDateTime()).toUpperCase());
            viewHolder.getTextView(R.id.textPunchType).setText(timeLog.getInOut().equalsIgnoreCase("I") ? mContext.getString(R.string.punch_in) : mContext.getString(R.string.punch_out));
            viewHolder.getTextView(R.id.textPunchAddress).setText(isNullOrEmpty(timeLog.getAddress()) ? mContext.getString(R.string.unkown) : timeLog.getAddress());


            // Remarks that are empty or only whitespace hide the remarks row, and the row is made
            // visible again for items that have remarks.
            if (isNullOrWhitespace(timeLog.getRemarks())) {
                viewHolder.getTextView(R.id.textRemarks).setVisibility(View.GONE);
            } else {
                viewHolder.getTextView(R.id.textRemarks).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.textRemarks).setText(timeLog.getRemarks());

            }

            // The map button is hidden when both coordinates are within 1e-9 of zero. Any other
            // pair shows it.
            if (Math.abs(timeLog.getLatitude()) < 1e-9 && Math.abs(timeLog.getLongitude()) < 1e-9) {
                viewHolder.getView(R.id.buttonLocation).setVisibility(View.GONE);
            } else {
                viewHolder.getView(R.id.buttonLocation).setVisibility(View.VISIBLE);
            }
            Util.setPositionForView(viewHolder.getView(R.id.buttonLocation), position);
            viewHolder.getView(R.id.buttonLocation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a map intent from the punch coordinates, with the formatted punch
                    // time as the label. startActivity throws when no installed app can handle the
                    // intent, so that failure is caught and logged rather than ending the
                    // activity.
                    Intent locationIntent = MapHelper.showLocationIntent(timeLog.getLatitude(), timeLog.getLongitude(), DateTimeHelper.TimeFormat.format(timeLog.getInOutDateTime()));
                    try {
                        mContext.startActivity(locationIntent);
                    } catch (Exception e) {
                        CrystalLog.e(TAG, "showLocation on click: " , e);
                    }
                }
            });
            viewHolder.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
            // Forward-capable punches show the reply icon, and the others clear it so a recycled
            // card does not keep the icon.
            if (timeLog.isCanForward()) {
                ((ImageView) viewHolder.getView(R.id.approvalIcon)).setImageDrawable(getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            } else {
                ((ImageView) viewHolder.getView(R.id.approvalIcon)).setImageDrawable(null);
            }
            viewHolder.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timeLog.isCanForward()) {
                        // The title passed is the APPROVAL_GEOPUNCH constant, which onApproval
                        // uses in its toast and onReject uses in its dialog.
                        onApproval(viewHolder.getParent(), position, timeLog, EventRequestStatusEnum.FORWARDED, APPROVAL_GEOPUNCH);
                    } else {
                        onApproval(viewHolder.getParent(), position, timeLog, EventRequestStatusEnum.APPROVED, APPROVAL_GEOPUNCH);
                    }
                }
            });
            viewHolder.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReject(position, timeLog, EventRequestStatusEnum.REJECTED,APPROVAL_GEOPUNCH);
                }
            });
            return mCardView;
        }

        /**
         * Builds a one-line summary for the regularization card. It starts with the event name
         * plus a space when an event type id is present, and with the shift name otherwise. Then
         * come the day type in parentheses, the minutes as hours, and the days. For example, with
         * event X, day type Full, 90 minutes and no days, the summary is "X (Full) (" plus
         * formatHoursAndMinutes(90) plus " Hour(s))". Minutes or days that are null or zero are
         * left out.
         */
        private View buildRegularizationApprovalView(final ApiRegularizationApproval regularizationApproval, final int position, View convertView, ViewGroup parent) {
            View mCardView = convertView;
            if (mCardView == null) {
                // Inflate a new View from XML to be turned into a card
                mCardView = mInflater.inflate(R.layout.approve_sub_regularization, parent, false);
            }
            final ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(mCardView);
            if (isNullOrWhitespace(regularizationApproval.getAssociate())) {
                viewHolder.getTextView(R.id.textEmpName).setText("");
            } else {
                viewHolder.getTextView(R.id.textEmpName).setText(regularizationApproval.getAssociate());
            }

            viewHolder.getTextView(R.id.textEntryDate).setText(DateTimeHelper.DATE_FORMAT.format(regularizationApproval.getEntryDate()));
            StringBuilder builder = new StringBuilder();
            if (!isNullOrEmpty(regularizationApproval.getEventTypeId())) {
                builder.append(new AttendanceEventService(getActivity()).getAttendanceEventType(regularizationApproval.getEventTypeId()).getEventName());
                builder.append(" ");
            }else{
                builder.append(regularizationApproval.getShiftName());
            }
            if (!isNullOrEmpty(regularizationApproval.getDayTypeName())) {
                builder.append("("); builder.append(regularizationApproval.getDayTypeName()); builder.append(")");
                builder.append(" ");
            }
            // No space is added between the hours part and the days part, so when both are present
            // they run together, as in "(…Hour(s))(2 Day)".
            if(regularizationApproval.getMins() != null && regularizationApproval.getMins() != 0){
                builder.append("(");builder.append(DateTimeHelper.formatHoursAndMinutes(regularizationApproval.getMins()) + " Hour(s)");builder.append(")");
            }
            if(regularizationApproval.getDays() != null && regularizationApproval.getDays() != 0){
                builder.append("(");builder.append(regularizationApproval.getDays() + " Day");builder.append(")");
            }
            // An empty summary hides the row; otherwise the row shows the summary text.
            if(!isNullOrEmpty(builder.toString())){
                viewHolder.getTextView(R.id.eventTypes).setText(builder.toString());
            }else
                viewHolder.getTextView(R.id.eventTypes).setVisibility(View.GONE);


            String validationGroup = null;
            // Without a validation group id the row is hidden. Otherwise the grouping name is
            // looked up through AttendanceDataService and shown.
            if(isNullOrEmpty(regularizationApproval.getValidationGroupId())){
                viewHolder.getTextView(R.id.textValidationGroup).setVisibility(View.GONE);
            } else {
                viewHolder.getTextView(R.id.textValidationGroup).setVisibility(View.VISIBLE);
                validationGroup = new AttendanceDataService(getActivity()).getValidationGrouping(regularizationApproval.getValidationGroupId()).getGroupingName();
                viewHolder.getTextView(R.id.textValidationGroup).setText(validationGroup);
            }

            // The entry-by row shows only when an author is recorded, prefixed with "Entry By: ".
            if (isNullOrEmpty(regularizationApproval.getEntryBy())) {
                viewHolder.getTextView(R.id.textEntryBy).setVisibility(View.GONE);
            } else {
                viewHolder.getTextView(R.id.textEntryBy).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.textEntryBy).setText("Entry By: " + regularizationApproval.getEntryBy());
            }

            if (isNullOrWhitespace(regularizationApproval.getRemarks())) {
                viewHolder.getTextView(R.id.textReason).setVisibility(View.GONE);
            } else {
                viewHolder.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.textReason).setText(regularizationApproval.getRemarks());

            }

            viewHolder.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
            // Forward-capable items show the reply icon, and the others clear it, as on the other
            // cards.
            if (regularizationApproval.isCanForward()) {
                ((ImageView) viewHolder.getView(R.id.approvalIcon)).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            } else {
                ((ImageView) viewHolder.getView(R.id.approvalIcon)).setImageDrawable(null);
            }
            viewHolder.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (regularizationApproval.isCanForward()) {
                        onApproval(viewHolder.getParent(), position, regularizationApproval, EventRequestStatusEnum.FORWARDED, APPROVAL_REGULARIZATION);
                    } else {
                        onApproval(viewHolder.getParent(), position, regularizationApproval, EventRequestStatusEnum.APPROVED, APPROVAL_REGULARIZATION);
                    }
                }
            });
            viewHolder.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReject(position, regularizationApproval, EventRequestStatusEnum.REJECTED,APPROVAL_REGULARIZATION);
                }
            });
            return mCardView;
        }

        /**
         * Builds the excess-time card, which lists the items of each block. Both containers are
         * emptied first, because a recycled card would otherwise keep the previous item's rows and
         * then gain this item's rows as well. Each excess-time entry adds one row showing its
         * date, its duration and its day type. Each conversion adds one row showing its event name
         * and the amount used.
         */
        private View buildExcessTimeApprovalView(final ApiExcessTimeApproval excessTimeApproval, final int position, View convertView, ViewGroup parent) {
            View mCardView = convertView;
            if (mCardView == null) {
                // Inflate a new View from XML to be turned into a card
                mCardView = mInflater.inflate(R.layout.approve_sub_excesstime, parent, false);
            }

            List<ApiBlocks> blocks = excessTimeApproval.getBlockData();
            final ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(mCardView);
            if (isNullOrWhitespace(excessTimeApproval.getAssociateName())) {
                viewHolder.getTextView(R.id.textEmpName).setText("");
            } else {
                viewHolder.getTextView(R.id.textEmpName).setText(excessTimeApproval.getAssociateName());
            }



            LinearLayout excessTimeLayout = (LinearLayout) mCardView.findViewById(R.id.excessTimeLayout);
            excessTimeLayout.removeAllViews();
            LinearLayout conversionLayout = (LinearLayout) mCardView.findViewById(R.id.conversionLayout);
            conversionLayout.removeAllViews();
            for(ApiBlocks block : blocks){
                List<ApiExcessTime> excessTimeList = block.getExcessTime();
                for(ApiExcessTime excessTime : excessTimeList){
                    View entryView = getLayoutInflater().inflate(R.layout.excess_time_data,null);
                    TextView entryDate = (TextView) entryView.findViewById(R.id.entryDate);
                    TextView dayType = (TextView) entryView.findViewById(R.id.dayType);

                    entryDate.setText(DateTimeHelper.DATE_FORMAT.format(excessTime.getEntryDate()) + " - "+DateTimeHelper.formatHoursAndMinutes(excessTime.getExcessTimeRequestMins()));
                    dayType.setText(excessTime.getDayType());

                    excessTimeLayout.addView(entryView);
                }

                List<ApiConversion> conversions = block.getConversion();
                for(ApiConversion conversion : conversions){
                    View conversionView = getLayoutInflater().inflate(R.layout.excess_time_conversion,null);
                    TextView eventType = (TextView) conversionView.findViewById(R.id.eventType);
                    String eventName = "";
                    // A conversion is labelled with its event type's name when it has an event
                    // type id, "Overtime" when it has only an overtime id, and nothing otherwise.
                    if(conversion.getEventTypeId()!=null) {
                        eventName = new AttendanceEventService(getActivity()).getAttendanceEventType(conversion.getEventTypeId().toString()).getEventName();
                    } else if(!isNullOrEmpty(conversion.getOverTimeId())){
                        eventName = "Overtime";
                    }
                    // Hourly conversions with non-zero minutes show hours. Otherwise non-zero days
                    // are shown, and failing both, only the name appears. For example, an hourly
                    // conversion with 0 minutes and 1 day gives name followed by " - 1Day(s)".
                    if(conversion.isHourly() && conversion.getUsedMins() !=0){
                        eventType.setText(eventName + " - " + DateTimeHelper.formatHoursAndMinutes(conversion.getUsedMins()) +"Hour(s)");
                    } else if(conversion.getUsedDays() != 0){
                        eventType.setText(eventName + " - " + conversion.getUsedDays() +"Day(s)");
                    } else {
                        eventType.setText(eventName);
                    }
                    conversionLayout.addView(conversionView);
                }
            }

            // Unlike the name at the top of the card, which comes from getAssociateName, the
            // entry-by row uses getAssociate, and it is hidden when that value is empty.
            if (isNullOrEmpty(excessTimeApproval.getAssociate())) {
                viewHolder.getTextView(R.id.textEntryBy).setVisibility(View.GONE);
            } else {
                viewHolder.getTextView(R.id.textEntryBy).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.textEntryBy).setText("Entry By: " + excessTimeApproval.getAssociate());
            }

            viewHolder.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
            if (excessTimeApproval.isCanForward()) {
                ((ImageView) viewHolder.getView(R.id.approvalIcon)).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
            } else {
                ((ImageView) viewHolder.getView(R.id.approvalIcon)).setImageDrawable(null);
            }
            // Forward-capable items are forwarded and the others approved; either way the toast
            // title is the APPROVAL_EXCESSTIME constant.
            viewHolder.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (excessTimeApproval.isCanForward()) {
                        onApproval(viewHolder.getParent(), position, excessTimeApproval, EventRequestStatusEnum.FORWARDED, APPROVAL_EXCESSTIME);
                    } else {
                        onApproval(viewHolder.getParent(), position, excessTimeApproval, EventRequestStatusEnum.APPROVED, APPROVAL_EXCESSTIME);
                    }
                }
            });
            viewHolder.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReject(position, excessTimeApproval, EventRequestStatusEnum.REJECTED, APPROVAL_EXCESSTIME);
                }
            });
            return mCardView;
        }
    }

    /**
     * Runs one sync pass that shares a single ManualSync callback. Four tasks come from the
     * subordinate sync helper, and one each from the geo-punch, regularization and excess-time
     * helpers. Whether the sync completes or fails, the callback dismisses and clears the dialog
     * and then reloads from the database, so the list always shows local data afterwards. A
     * failure also shows the unable-to-refresh toast. The callback's syncCompleted also sets
     * isDataRefreshed.
     */
    private void onRefreshClicked() {
        Context context = getActivity().getApplicationContext();
        ManualSync callback = new ManualSync(getActivity()) {
            @Override
            protected void syncCompleted() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                isDataRefreshed = true;
                loadDataFromDb();
            }

            @Override
            protected void syncFailed() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                showToast(getString(R.string.unable_to_refresh));
                loadDataFromDb();
            }
        };
        List syncTaskList = new ArrayList<>();
        syncTaskList.add(service.getSuborinateSyncHelper().getSyncTask(context, callback, false));
        syncTaskList.add(service.getSuborinateSyncHelper().getSyncTask(context, callback, false));
        syncTaskList.add(service.getSuborinateSyncHelper().getSyncTask(context, callback, false));
        syncTaskList.add(service.getSuborinateSyncHelper().getSyncTask(context, callback, false));
        syncTaskList.add(SyncHelper.getSyncHelper(getActivity(), ApiSubFieldPunchApproval.class).getSyncTask(getActivity(), callback, false));
        syncTaskList.add(SyncHelper.getSyncHelper(getActivity(), ApiRegularizationApproval.class).getSyncTask(getActivity(), callback, false));
        syncTaskList.add(SyncHelper.getSyncHelper(getActivity(), ApiExcessTimeApproval.class).getSyncTask(getActivity(), callback, false));

        if (progressDialog == null) {
            // The dialog is indeterminate and can be cancelled by the user. The null check stops a
            // second refresh from opening another dialog while the field is still set.
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.refreshing), true, true);
        }
        callback.start(syncTaskList);
    }

    /**
     * Skips the toast when the fragment is detached, which can happen because syncFailed may run
     * after the user has left the screen.
     */
    private void showToast(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Util.showToast(activity, message, Toast.LENGTH_SHORT);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        menu.removeItem(R.id.action_help);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            onRefreshClicked();
        }
        return super.onOptionsItemSelected(item);
    }
}
