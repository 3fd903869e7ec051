/*
 * Shows the main dashboard: a vertical list of cards loaded from DashboardService, a horizontal
 * strip with the first three of the same cards, and a floating action menu for raising requests.
 * Both adapters read the static mCardsListToShow, and cardsAdapter carries a DataSetObserver that
 * refreshes the strip whenever the main list is notified. Swiping a card, or confirming a delete,
 * removes it from the list, and swipeDismissCardFromDB writes a dismissed flag to that card's
 * table. On each resume the cards are reloaded, the geofence job and virtual punch settings are
 * refreshed, an in-app update check runs, and when time attendance settings allow it the action
 * menu is rebuilt from event types returned to onSuccess.
 */
package crystal.mobile.wallet.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.ducna01598.jhorizontallistview.HorizontalListView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMenuModel;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.dashboard.DashboardService;
import crystal.mobile.wallet.eip.SwipeDismissListViewTouchListener;
import crystal.mobile.wallet.eip.beans.cards.ApiAnnouncement;
import crystal.mobile.wallet.eip.beans.cards.ApiBirthdayEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiEvent;
import crystal.mobile.wallet.eip.beans.cards.ApiNewJoineesEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiPolling;
import crystal.mobile.wallet.eip.beans.cards.ApiPromotionEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiServiceAnniversaryEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiThoughts;
import crystal.mobile.wallet.eip.beans.cards.ApiWeddingAnniversaryEmployee;
import crystal.mobile.wallet.geofence.GeofenceHelper;
import crystal.mobile.wallet.inappupdater.Constants;
import crystal.mobile.wallet.inappupdater.InAppUpdateManager;
import crystal.mobile.wallet.inappupdater.InAppUpdateStatus;
import crystal.mobile.wallet.olms.beans.ApiMyDateWiseOD;
import crystal.mobile.wallet.olms.beans.ApiMyHourlyOD;
import crystal.mobile.wallet.olms.beans.ApiMyLeave;
import crystal.mobile.wallet.olms.beans.ApiMyPermission;
import crystal.mobile.wallet.olms.services.TimeLogService;
import crystal.mobile.wallet.olms.ui.fragments.request.MyRequestDatewiseOnDutyFragment;
import crystal.mobile.wallet.olms.ui.fragments.request.MyRequestHourlyOnDutyFragment;
import crystal.mobile.wallet.olms.ui.fragments.request.MyRequestLeaveFragment;
import crystal.mobile.wallet.olms.ui.fragments.request.MyRequestPermissionFragment;
import crystal.mobile.wallet.olms.ui.fragments.request.RegularizationFragment;
import crystal.mobile.wallet.service.ApiService;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.ui.fragments.request.RequestEntryFragment;
import crystal.mobile.wallet.ui.activities.DashboardActivity;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Implements three callbacks: View.OnClickListener for the fixed action buttons, RequestListener
 * for the event-type list from AttendanceEventService, and InAppUpdateHandler for update status
 * from InAppUpdateManager.
 */
public class CardDashboardFragment extends BaseFragment implements View.OnClickListener, RequestListener<List<ApiAttendanceEventType>>, InAppUpdateManager.InAppUpdateHandler {
    /**
     * Preference key under which startAppUpdate stores System.currentTimeMillis when it starts an
     * immediate update flow.
     */
    private static final String PREF_LAST_APP_UPDATE_CHECKED_AT = "pref_LastAppUpdateCheckedAt";
    /**
     * Default-preferences key for the employee id; it is written once by saveTOEmployeeId and read
     * by getToEmployeeId.
     */
    public static final String TO_EMPLOYEE_ID = "TOEmployeeId";
    public static final String TAG = CardDashboardFragment.class.getSimpleName();
    private static final long _2_DAYS_IN_MILLIS = TimeUnit.DAYS.toMillis(2);
    /**
     * Request code handed to InAppUpdateManager.Builder in checkForAppUpdate.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 1001;
    /**
     * Request code for startUpdateFlowForResult; onActivityResult only reacts to this code.
     */
    private static final int APP_UPDATE_REQUEST_CODE = 6001;
    /**
     * Static so the inner adapters, the dismiss callback and CardDismissal all reach one instance;
     * onCreate replaces it each time a fragment is created, so the most recently created
     * fragment's adapter is the one referenced.
     */
    public static CardsAdapter cardsAdapter;
    /**
     * Backing list for both adapters; it is refilled in loadData and shrunk by dismissals. Any
     * removal must be followed by cardsAdapter.notifyDataSetChanged so the list view and the strip
     * stay in step with it.
     */
    public static ArrayList<AbstractDashboardCard> mCardsListToShow;
    /**
     * Swipe callbacks for the card list; canDismiss lets every row be swiped away.
     */
    SwipeDismissListViewTouchListener.DismissCallbacks mDismissCallback = new SwipeDismissListViewTouchListener.DismissCallbacks() {
        @Override
        public boolean canDismiss(int position) {
            return true;
        }

        @Override
        public void onDismiss(ListView listView, int[] reverseSortedPositions) {
            // Positions arrive highest first, so removing one never shifts the index of a position
            // still to come. Example: positions {4, 1} remove index 4, then index 1, and both
            // still point at the cards that were swiped.
            for (int index : reverseSortedPositions) {
                AbstractDashboardCard object = CardDashboardFragment.mCardsListToShow.remove(index);
                // The card is already gone from the list even if the database write fails or the
                // activity is detached.
                swipeDismissCardFromDB(object);
            }
            // One notify after all removals refreshes the list and, through the observer
            // registered in onCreate, the strip.
            cardsAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Created in onCreateView and used as both the touch listener and the source of the scroll
     * listener for mCardsListView.
     */
    SwipeDismissListViewTouchListener mSwipeDismissTouchListener;
    ListView mCardsListView;
    AttendanceEventService attendanceEventService;
    ApiService apiService;
    HorizontalListView horizontalView;
    /**
     * Adapter for horizontalView; it stays null until onCreateView runs, which is why the observer
     * registered in onCreate checks it for null.
     */
    private MyAdapter stripAdapter;
    RelativeLayout parentlayout;
    public FloatingActionMenu fabMenu;
    FloatingActionButton leaveFab, permissionFab, hourlyODFab, datewiseODFab, regularization;
    /**
     * Loading dialog for loadData; it is non-null only while a load is in progress.
     */
    ProgressDialog mProgressDialog;
    ProgressDialog progressDialog;
    private InAppUpdateManager inAppUpdateManager;
    /**
     * Returning true consumes every long press on a card, so the list view does nothing further
     * with it.
     */
    private AdapterView.OnItemLongClickListener mCardItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return true;
        }
    };

    /**
     * Reads the employee id stored by saveTOEmployeeId, or -1 if it has never been saved. It is
     * static so other classes can call it with any Context.
     */
    public static int getToEmployeeId(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt(TO_EMPLOYEE_ID, -1);
    }

    /**
     * Builds a delete confirmation for request cards. menuRightId[0] and menuRightId[2] are right
     * ids checked against each stored menu model; index 1 is not read. For a card whose request
     * status reads Pending, a menu holding right [0] adds a Delete button that removes the card at
     * position, persists its dismissal and refreshes the adapter. For a status of Approved, right
     * [2] adds a Cancel button with no action.
     */
    private void showDialog(final int position, String[] menuRightId, Object object) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.delete_card));
            // Reads every stored menu model; each one is checked for the rights below.
            List<ApiMenuModel> menuList = WalletDatabase.getHelper(getActivity()).getTableHelper(ApiMenuModel.class).getList(null, null, null, null);
            // The four instanceof blocks apply the same rules to the four request card classes; a
            // card of any other class shows nothing.
            if (object instanceof ApiMyDateWiseOD) {
                for (ApiMenuModel menuModel : menuList) {
                    if (menuModel.isRightExists(menuRightId[0])
                            && ((ApiMyDateWiseOD) object).getRequestStatus().getToString().equals("Pending")) {
                        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // position is the index captured when the dialog was built, so the
                                // list must not have shifted since, or a different card would be
                                // removed.
                                AbstractDashboardCard object = mCardsListToShow.remove(position);
                                swipeDismissCardFromDB(object);
                                cardsAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    if (menuModel.isRightExists(menuRightId[2])
                            && ((ApiMyDateWiseOD) object).getRequestStatus().getToString().equals("Approved")) {
                        builder.setNegativeButton(getString(R.string.cancel), null);
                    }
                    // The dialog is shown for a menu model holding either right, even when the
                    // status matched neither button.
                    if (menuModel.isRightExists(menuRightId[0]) || menuModel.isRightExists(menuRightId[2])) {
                        builder.show();
                    }
                }
            }
            if (object instanceof ApiMyHourlyOD) {
                for (ApiMenuModel menuModel : menuList) {
                    if (menuModel.isRightExists(menuRightId[0])
                            && ((ApiMyHourlyOD) object).getRequestStatus().getToString().equals("Pending")) {
                        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                AbstractDashboardCard object = mCardsListToShow.remove(position);
                                swipeDismissCardFromDB(object);
                                cardsAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    if (menuModel.isRightExists(menuRightId[2])
                            && ((ApiMyHourlyOD) object).getRequestStatus().getToString().equals("Approved")) {
                        builder.setNegativeButton(getString(R.string.cancel), null);
                    }
                    if (menuModel.isRightExists(menuRightId[0]) || menuModel.isRightExists(menuRightId[2])) {
                        builder.show();
                    }
                }
            }
            if (object instanceof ApiMyLeave) {
                for (ApiMenuModel menuModel : menuList) {
                    if (menuModel.isRightExists(menuRightId[0])
                            && ((ApiMyLeave) object).getRequestStatus().getToString().equals("Pending")) {
                        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                AbstractDashboardCard object = mCardsListToShow.remove(position);
                                swipeDismissCardFromDB(object);
                                cardsAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    if (menuModel.isRightExists(menuRightId[2])
                            && ((ApiMyLeave) object).getRequestStatus().getToString().equals("Approved")) {
                        builder.setNegativeButton(getString(R.string.cancel), null);
                    }
                    if (menuModel.isRightExists(menuRightId[0]) || menuModel.isRightExists(menuRightId[2])) {
                        builder.show();
                    }
                }
            }
            if (object instanceof ApiMyPermission) {
                for (ApiMenuModel menuModel : menuList) {
                    if (menuModel.isRightExists(menuRightId[0])
                            && ((ApiMyPermission) object).getRequestStatus().getToString().equals("Pending")) {
                        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                AbstractDashboardCard object = mCardsListToShow.remove(position);
                                swipeDismissCardFromDB(object);
                                cardsAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    if (menuModel.isRightExists(menuRightId[2])
                            && ((ApiMyPermission) object).getRequestStatus().getToString().equals("Approved")) {
                        builder.setNegativeButton(getString(R.string.cancel), null);
                    }
                    if (menuModel.isRightExists(menuRightId[0]) || menuModel.isRightExists(menuRightId[2])) {
                        builder.show();
                    }
                }
            }

        } catch (Exception e) {
            // Any failure while reading menus or building the dialog is only logged, and no dialog
            // appears.
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    /**
     * Creates the services and the shared adapter and empties the shared list before any view
     * exists. saveTOEmployeeId runs here so the id is stored early in the fragment's life.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onPrepareOptionsMenu run for this fragment.
        setHasOptionsMenu(true);
        attendanceEventService = new AttendanceEventService(getActivity());
        apiService = new ApiService(getActivity());
        cardsAdapter = new CardsAdapter(getActivity());
        // The strip shows the first cards of the same list, so it is refreshed with the card list.
        cardsAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (stripAdapter != null)
                    stripAdapter.notifyDataSetChanged();
            }
        });
        // A new empty list replaces the static one; cards are only added later, in loadData during
        // onResume.
        mCardsListToShow = new ArrayList<>();
        saveTOEmployeeId();

    }

    @Override
    public void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        super.showFragment(fragment, tag, addToBackStack);
    }

    /**
     * Inflates the layout, binds the views and decides which action buttons show, based on the ids
     * of the stored menu models.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with container for layout params but does not attach; the fragment manager
        // attaches the returned view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dashboard_list_item, container, false);
        mCardsListView = view.findViewById(R.id.card_list);
        horizontalView = (HorizontalListView) view.findViewById(R.id.horizontalView);
        leaveFab = (FloatingActionButton) view.findViewById(R.id.leaveFab);
        permissionFab = (FloatingActionButton) view.findViewById(R.id.permissionFab);
        hourlyODFab = (FloatingActionButton) view.findViewById(R.id.hourlyODFab);
        datewiseODFab = (FloatingActionButton) view.findViewById(R.id.datewiseODFab);
        regularization = (FloatingActionButton) view.findViewById(R.id.regularization);
        fabMenu = (FloatingActionMenu) view.findViewById(R.id.fab_menu);
        parentlayout = (RelativeLayout) view.findViewById(R.id.parentlayout);

        List<ApiMenuModel> menuList = WalletDatabase.getHelper(getActivity()).getTableHelper(ApiMenuModel.class).getList(null, null, null, null);

        // Maps each stored menu model id to its name; only the keys are used below.
        HashMap<UUID, String> menurightId = new HashMap<UUID, String>();

        for (ApiMenuModel model : menuList) {
            menurightId.put(model.getId(), model.getName());


        }
        // Fixed ids compared against the menu model ids; each one decides a group of buttons
        // below.
        UUID leaveId = UUID.fromString("499722e8-dbfa-4e7b-b0ff-d908482fc1da");
        UUID odId = UUID.fromString("44bb7c9c-4cdc-4a8b-a1ae-123957035dab");
        UUID permId = UUID.fromString("440db41f-d433-48d8-863e-01bb581a8485");
        // The menu stays as inflated when any of the three ids is present and is hidden only when
        // none of them is.
        if (menurightId.containsKey(leaveId) || menurightId.containsKey(odId) || menurightId.containsKey(permId)) {
        } else {
            fabMenu.setVisibility(View.GONE);
        }
        if (menurightId.containsKey(leaveId)) {
            leaveFab.setVisibility(View.VISIBLE);
        } else {
            leaveFab.setVisibility(View.GONE);
        }
        // One id controls both the hourly and the datewise buttons.
        if (menurightId.containsKey(odId)) {
            hourlyODFab.setVisibility(View.VISIBLE);
            datewiseODFab.setVisibility(View.VISIBLE);
        } else {
            hourlyODFab.setVisibility(View.GONE);
            datewiseODFab.setVisibility(View.GONE);
        }
        // permissionFab follows permId; the regularization button keeps its layout visibility,
        // since no id is checked for it.
        if (menurightId.containsKey(permId)) {
            permissionFab.setVisibility(View.VISIBLE);
        } else {
            permissionFab.setVisibility(View.GONE);
        }

        // Leaves no gap between cards.
        mCardsListView.setDividerHeight(0);
        mCardsListView.setAdapter(cardsAdapter);
        mCardsListView.setOnItemLongClickListener(mCardItemLongClickListener);
        // The same swipe listener object serves as the touch listener and supplies the scroll
        // listener, so both hooks come from one object.
        mSwipeDismissTouchListener = new SwipeDismissListViewTouchListener(mCardsListView, mDismissCallback);
        mCardsListView.setOnTouchListener(mSwipeDismissTouchListener);
        mCardsListView.setOnScrollListener(mSwipeDismissTouchListener.makeScrollListener());
        // Created after the observer in onCreate was registered; until now that observer skipped
        // the strip update.
        stripAdapter = new MyAdapter(getActivity());
        horizontalView.setAdapter(stripAdapter);
        // A tap outside the open menu closes it.
        fabMenu.setClosedOnTouchOutside(true);
        leaveFab.setOnClickListener(this);
        permissionFab.setOnClickListener(this);
        hourlyODFab.setOnClickListener(this);
        datewiseODFab.setOnClickListener(this);
        regularization.setOnClickListener(this);

        return view;
    }

    /**
     * Asks for event types without forcing a refresh; the result arrives in onSuccess or onError.
     */
    private void populateData() {

        loadEventTypeData(false);
    }

    /**
     * isForce is passed straight to AttendanceEventService.getEventTypeData, with this fragment as
     * the listener.
     */
    private void loadEventTypeData(boolean isForce) {
        attendanceEventService.getEventTypeData(isForce, this);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs on every return to the fragment, so the cards, settings and update check are redone
     * each time. The action menu first shows the buttons set in onCreateView; if populateData
     * runs, onSuccess later replaces them all.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("CardDashobarod", "OnResume called for geofence");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.dashboard));
        // Schedules the geofence job, passing false as its second argument.
        loadGeoFences();

        // Cards load synchronously here, before the remote settings call and the update check.
        loadData();
        loadVirtualPunchSettings();

        Util.ifHuaweiAlert(getActivity(), getString(R.string.app_name));

        // The update check runs only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkForAppUpdate();
        }
        // The action menu is rebuilt from event types only when loadTimeAttendanceSetting returns
        // true; otherwise the buttons from onCreateView stay.
        if (apiService.loadTimeAttendanceSetting()) {
            populateData();
        }
    }

    /**
     * Builds a new TimeLogService on each call and asks it to refresh virtual punch settings from
     * the server.
     */
    private void loadVirtualPunchSettings() {
        TimeLogService timeLogService = new TimeLogService(getActivity());
        timeLogService.updateVirtualPunchSettingFromServer();
    }


    /**
     * Replaces the shared list with every card from DashboardService.getAllCards and notifies the
     * adapter, which also refreshes the strip. The loading dialog is shown and dismissed around
     * that call on the same thread.
     */
    private void loadData() {
        FragmentActivity activity = getActivity();
        // A dialog is only created when none is pending and an activity is attached.
        if (mProgressDialog == null && activity != null) {
            mProgressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
            mProgressDialog.setCanceledOnTouchOutside(true);
        }
        // Clearing before addAll keeps repeated resumes from duplicating cards.
        mCardsListToShow.clear();
        mCardsListToShow.addAll(DashboardService.getAllCards(getActivity()));
        cardsAdapter.notifyDataSetChanged();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Reset so the next loadData creates a fresh dialog.
        mProgressDialog = null;
    }

    /**
     * Routes the five fixed action buttons by view id to a request fragment pushed onto the back
     * stack; any other id does nothing. Buttons built in getFloatingActionButton carry their own
     * listener and never reach here.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.leaveFab) {
            Fragment fragment = new MyRequestLeaveFragment();
            showFragment(fragment, "Leave Request", true);

        } else if (i == R.id.permissionFab) {
            Fragment permissionFragment = new MyRequestPermissionFragment();
            showFragment(permissionFragment, "Permission Request", true);

        } else if (i == R.id.hourlyODFab) {
            Fragment odFragment = new MyRequestHourlyOnDutyFragment();
            showFragment(odFragment, "Hourly OD Request", true);

        } else if (i == R.id.datewiseODFab) {
            Fragment datewiseFragment = new MyRequestDatewiseOnDutyFragment();
            showFragment(datewiseFragment, "Datewise OD Request", true);

        } else if (i == R.id.regularization) {
            // Requires a stored MyInfo row. getEmployeeInfo returns null otherwise, and
            // nothing is opened.
            ApiMyInfo employeeInfo = getEmployeeInfo(getActivity());
            if (employeeInfo == null) {
                return;
            }
            Bundle args = new Bundle();
            // Passes today's date, formatted with DateTimeHelper.DATE_FORMAT, and the stored
            // employee id under the argument keys date and EmployeeId.
            args.putString("date", DateTimeHelper.DATE_FORMAT.format(DateTimeHelper.getTodayDate()));
            args.putInt("EmployeeId", employeeInfo.getEmployeeId());
            RegularizationFragment regularizationFragment = new RegularizationFragment();
            regularizationFragment.setArguments(args);
            showFragment(regularizationFragment, "Regularization", true);
        }

    }

    /**
     * Persists a dismissal. The card's item type id picks a branch, an instanceof check confirms
     * the class, the dismissed flag is set on the object and the row is updated through that
     * class's TableHelper. A type id outside 0 to 8 and 11 to 14, a class that does not match its
     * id, or a detached fragment all leave the database unchanged.
     */
    private void swipeDismissCardFromDB(AbstractDashboardCard object) {
        int cardType = object.getItemTypeId();
        // Shared by all branches; only one branch runs per call, so it holds at most one open
        // database.
        SQLiteDatabase sqLiteDatabase = null;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The outer catch logs any failure not caught inside a branch, so a dismissal does not
            // throw to the caller from here.
            try {
                // Ids 11 to 14 map to ApiMyLeave, ApiMyPermission, ApiMyDateWiseOD and
                // ApiMyHourlyOD; every branch follows the same set, update and close steps.
                if (cardType == 11) {
                    if (object instanceof ApiMyLeave) {
                        ApiMyLeave myLeave = (ApiMyLeave) object;
                        // The flag is set on the in-memory object before the write, so it stays
                        // set even if the update fails.
                        myLeave.setIsDismissed(true);
                        try {
                            TableHelper<ApiMyLeave> myLeaveList =
                                    WalletDatabase.getHelper(activity).getTableHelper(ApiMyLeave.class);
                            sqLiteDatabase = myLeaveList.getWritableDatabase();
                            // update writes the whole object back, including the new flag.
                            myLeaveList.update(sqLiteDatabase, myLeave);
                            // Closed here on success and again in finally, which also covers the
                            // failure path.
                            sqLiteDatabase.close();
                        } catch (Exception e) {
                            // Only the card kind is logged, not the exception itself.
                            CrystalLog.e(TAG, "MyLeave error");
                        } finally {
                            if (sqLiteDatabase != null) {
                                sqLiteDatabase.close();
                            }
                        }
                    }
                } else if (cardType == 12) {
                    if (object instanceof ApiMyPermission) {
                        ApiMyPermission myPermission = (ApiMyPermission) object;
                        myPermission.setIsDismissed(true);
                        try {
                            TableHelper<ApiMyPermission> myPermissionList =
                                    WalletDatabase.getHelper(activity).getTableHelper(ApiMyPermission.class);
                            sqLiteDatabase = myPermissionList.getWritableDatabase();
                            myPermissionList.update(sqLiteDatabase, myPermission);
                            sqLiteDatabase.close();
                        } catch (Exception e) {
                            CrystalLog.e(TAG, "MyPermission error");
                        } finally {
                            if (sqLiteDatabase != null) {
                                sqLiteDatabase.close();
                            }
                        }
                    }
                } else if (cardType == 13) {
                    if (object instanceof ApiMyDateWiseOD) {
                        ApiMyDateWiseOD myDatewiseOD = (ApiMyDateWiseOD) object;
                        myDatewiseOD.setIsDismissed(true);
                        try {
                            TableHelper<ApiMyDateWiseOD> myDatewiseODList =
                                    WalletDatabase.getHelper(activity).getTableHelper(ApiMyDateWiseOD.class);
                            sqLiteDatabase = myDatewiseODList.getWritableDatabase();
                            myDatewiseODList.update(sqLiteDatabase, myDatewiseOD);
                            sqLiteDatabase.close();
                        } catch (Exception e) {
                            CrystalLog.e(TAG, "MyDatewiseOD error");
                        } finally {
                            if (sqLiteDatabase != null) {
                                sqLiteDatabase.close();
                            }
                        }
                    }
                } else if (cardType == 14) {
                    if (object instanceof ApiMyHourlyOD) {
                        ApiMyHourlyOD myHourlyOD = (ApiMyHourlyOD) object;
                        myHourlyOD.setIsDismissed(true);
                        try {
                            TableHelper<ApiMyHourlyOD> myHourlyODList =
                                    WalletDatabase.getHelper(activity).getTableHelper(ApiMyHourlyOD.class);
                            sqLiteDatabase = myHourlyODList.getWritableDatabase();
                            myHourlyODList.update(sqLiteDatabase, myHourlyOD);
                            sqLiteDatabase.close();
                        } catch (Exception e) {
                            CrystalLog.e(TAG, "MyHourlyOD error");
                        } finally {
                            if (sqLiteDatabase != null) {
                                sqLiteDatabase.close();
                            }
                        }
                    }
                } else if (cardType == 0) {
                    // Ids 0 to 8 cover the other card classes in this order: announcement,
                    // birthday, event, new joinees, polling, promotion, service anniversary,
                    // thoughts and wedding anniversary.
                    if (object instanceof ApiAnnouncement) {
                        ApiAnnouncement announcement = (ApiAnnouncement) object;
                        announcement.setIsDismissed(true);
                        try {
                            TableHelper<ApiAnnouncement> announcementTableHelper =
                                    WalletDatabase.getHelper(activity).getTableHelper(ApiAnnouncement.class);
                            sqLiteDatabase = announcementTableHelper.getWritableDatabase();
                            announcementTableHelper.update(sqLiteDatabase, announcement);
                            sqLiteDatabase.close();
                        } catch (Exception e) {
                            CrystalLog.e(TAG, "Announcement error");
                        } finally {
                            if (sqLiteDatabase != null) {
                                sqLiteDatabase.close();
                            }
                        }
                    }
                } else if (cardType == 1) {
                    if (object instanceof ApiBirthdayEmployee) {
                        ApiBirthdayEmployee apiBirthdayEmployee = (ApiBirthdayEmployee) object;
                        // ApiBirthdayEmployee, ApiNewJoineesEmployee and ApiPromotionEmployee use
                        // setDismissed rather than setIsDismissed.
                        apiBirthdayEmployee.setDismissed(true);
                        try {
                            TableHelper<ApiBirthdayEmployee> birthdayEmployeeTableHelper =
                                    WalletDatabase.getHelper(activity).getTableHelper(ApiBirthdayEmployee.class);
                            sqLiteDatabase = birthdayEmployeeTableHelper.getWritableDatabase();
                            birthdayEmployeeTableHelper.update(sqLiteDatabase, apiBirthdayEmployee);
                            sqLiteDatabase.close();
                        } catch (Exception e) {
                            CrystalLog.e(TAG, "Birthday error");
                        } finally {
                            if (sqLiteDatabase != null) {
                                sqLiteDatabase.close();
                            }
                        }
                    }
                } else if (cardType == 2) {
                    if (object instanceof ApiEvent) {
                        ApiEvent event = (ApiEvent) object;
                        event.setIsDismissed(true);
                        try {
                            TableHelper<ApiEvent> eventTableHelper =
                                    WalletDatabase.getHelper(activity).getTableHelper(ApiEvent.class);
                            sqLiteDatabase = eventTableHelper.getWritableDatabase();
                            eventTableHelper.update(sqLiteDatabase, event);
                            sqLiteDatabase.close();
                        } catch (Exception e) {
                            CrystalLog.e(TAG, "Event error");
                        } finally {
                            if (sqLiteDatabase != null) {
                                sqLiteDatabase.close();
                            }
                        }
                    }
                } else if (cardType == 3) {
                    if (object instanceof ApiNewJoineesEmployee) {
                        ApiNewJoineesEmployee newJoineesEmployee = (ApiNewJoineesEmployee) object;
                        newJoineesEmployee.setDismissed(true);
                        try {
                            TableHelper<ApiNewJoineesEmployee> newJoineesEmployeeTableHelper =
                                    WalletDatabase.getHelper(activity).getTableHelper(ApiNewJoineesEmployee.class);
                            sqLiteDatabase = newJoineesEmployeeTableHelper.getWritableDatabase();
                            newJoineesEmployeeTableHelper.update(sqLiteDatabase, newJoineesEmployee);
                            sqLiteDatabase.close();
                        } catch (Exception e) {
                            CrystalLog.e(TAG, "New Joinees error");
                        } finally {
                            if (sqLiteDatabase != null) {
                                sqLiteDatabase.close();
                            }
                        }
                    }
                } else if (cardType == 4) {
                    if (object instanceof ApiPolling) {
                        ApiPolling apiPolling = (ApiPolling) object;
                        apiPolling.setIsDismissed(true);
                        try {
                            TableHelper<ApiPolling> apiPollingTableHelper =
                                    WalletDatabase.getHelper(activity).getTableHelper(ApiPolling.class);
                            sqLiteDatabase = apiPollingTableHelper.getWritableDatabase();
                            apiPollingTableHelper.update(sqLiteDatabase, apiPolling);
                            sqLiteDatabase.close();
                        } catch (Exception e) {
                            CrystalLog.e(TAG, "Poll error");
                        } finally {
                            if (sqLiteDatabase != null) {
                                sqLiteDatabase.close();
                            }
                        }
                    }
                } else if (cardType == 5) {
                    if (object instanceof ApiPromotionEmployee) {
                        ApiPromotionEmployee promotionEmployee = (ApiPromotionEmployee) object;
                        promotionEmployee.setDismissed(true);
                        try {
                            TableHelper<ApiPromotionEmployee> promotionEmployeeTableHelper =
                                    WalletDatabase.getHelper(activity).getTableHelper(ApiPromotionEmployee.class);
                            sqLiteDatabase = promotionEmployeeTableHelper.getWritableDatabase();
                            promotionEmployeeTableHelper.update(sqLiteDatabase, promotionEmployee);
                            sqLiteDatabase.close();
                        } catch (Exception e) {
                            CrystalLog.e(TAG, "Promotion error");
                        } finally {
                            if (sqLiteDatabase != null) {
                                sqLiteDatabase.close();
                            }
                        }
                    }
                } else if (cardType == 6) {
                    if (object instanceof ApiServiceAnniversaryEmployee) {
                        ApiServiceAnniversaryEmployee serviceAnniversaryEmployee = (ApiServiceAnniversaryEmployee) object;
                        serviceAnniversaryEmployee.setIsDismissed(true);
                        try {
                            TableHelper<ApiServiceAnniversaryEmployee> serviceAnniversaryEmployeeTableHelper =
                                    WalletDatabase.getHelper(activity).getTableHelper(ApiServiceAnniversaryEmployee.class);
                            sqLiteDatabase = serviceAnniversaryEmployeeTableHelper.getWritableDatabase();
                            serviceAnniversaryEmployeeTableHelper.update(sqLiteDatabase, serviceAnniversaryEmployee);
                            sqLiteDatabase.close();
                        } catch (Exception e) {
                            CrystalLog.e(TAG, "Service anniversary error");
                        } finally {
                            if (sqLiteDatabase != null) {
                                sqLiteDatabase.close();
                            }
                        }
                    }
                } else if (cardType == 7) {
                    if (object instanceof ApiThoughts) {
                        ApiThoughts apiThoughts = (ApiThoughts) object;
                        apiThoughts.setIsDismissed(true);
                        try {
                            TableHelper<ApiThoughts> apiThoughtsTableHelper =
                                    WalletDatabase.getHelper(activity).getTableHelper(ApiThoughts.class);
                            sqLiteDatabase = apiThoughtsTableHelper.getWritableDatabase();
                            apiThoughtsTableHelper.update(sqLiteDatabase, apiThoughts);
                            sqLiteDatabase.close();
                        } catch (Exception e) {
                            CrystalLog.e(TAG, "Thoughts error");
                        } finally {
                            if (sqLiteDatabase != null) {
                                sqLiteDatabase.close();
                            }
                        }
                    }
                } else if (cardType == 8) {
                    if (object instanceof ApiWeddingAnniversaryEmployee) {
                        ApiWeddingAnniversaryEmployee apiWeddingAnniversaryEmployee = (ApiWeddingAnniversaryEmployee) object;
                        apiWeddingAnniversaryEmployee.setIsDismissed(true);
                        try {
                            TableHelper<ApiWeddingAnniversaryEmployee> apiWeddingAnniversaryEmployeeTableHelper =
                                    WalletDatabase.getHelper(activity).getTableHelper(ApiWeddingAnniversaryEmployee.class);
                            sqLiteDatabase = apiWeddingAnniversaryEmployeeTableHelper.getWritableDatabase();
                            apiWeddingAnniversaryEmployeeTableHelper.update(sqLiteDatabase, apiWeddingAnniversaryEmployee);
                            sqLiteDatabase.close();
                        } catch (Exception e) {
                            CrystalLog.e(TAG, "Wedding anniversary error");
                        } finally {
                            if (sqLiteDatabase != null) {
                                sqLiteDatabase.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Reached only for failures outside the inner try blocks, such as in the setter
                // calls.
                CrystalLog.e(TAG, "Swipe dismiss fail");
            }
        }
    }

    /**
     * Stores the employee id from the first MyInfo row only once; an existing key is never
     * overwritten. A missing row or a null id leaves the key absent, so a later call can try
     * again. Example: with no key and a row holding id 57, the key becomes 57 and getToEmployeeId
     * returns 57 from then on.
     */
    private void saveTOEmployeeId() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (!defaultSharedPreferences.contains(TO_EMPLOYEE_ID)) {
            ApiMyInfo employeeInfo = getEmployeeInfo(getActivity());
            if (employeeInfo == null || employeeInfo.getEmployeeId() == null) {
                return;
            }
            // apply writes to disk asynchronously, while the in-memory preferences see the value
            // at once.
            defaultSharedPreferences.edit().putInt(TO_EMPLOYEE_ID, employeeInfo.getEmployeeId()).apply();
        }
    }

    /**
     * Returns the first ApiMyInfo row, or null when the list is null or empty or the read throws.
     * The helper from WalletDatabase.getHelper is closed in finally whatever happens.
     */
    private ApiMyInfo getEmployeeInfo(Context context) {
        ApiMyInfo myInfo = null;
        DataSetHelper<WalletDatabase> dataSetHelper = null;
        try {
            dataSetHelper = WalletDatabase.getHelper(context);
            TableHelper<ApiMyInfo> myInfoList =
                    dataSetHelper.getTableHelper(ApiMyInfo.class);
            List<ApiMyInfo> apiMyInfoList = myInfoList.getList(null, null, null, null);
            // Any row count of one or more picks index 0; later rows are ignored.
            if (null != apiMyInfoList && apiMyInfoList.size() >= 1) {
                myInfo = apiMyInfoList.get(0);
            }
        } catch (Exception e) {
            CrystalLog.e(TAG, "Error fetching MyInfo from db: " + e);
        } finally {
            if (dataSetHelper != null) {
                dataSetHelper.close();
            }
        }
        return myInfo;
    }


    private void loadGeoFences() {
        GeofenceHelper.scheduleGeofenceJobService(getContext(), false);
    }

    /**
     * Posts the notify to the UI thread so it may be called from any thread; nothing happens when
     * the fragment is detached or the adapter is null.
     */
    private void recallAdapterChanged() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cardsAdapter != null) {
                        cardsAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Checks for an update through InAppUpdateManager in immediate mode, resuming a stalled
     * update; results come back to onInAppUpdateStatus and onInAppUpdateError. The host activity
     * must be a DashboardActivity, or the cast throws.
     */
    private void checkForAppUpdate() {
        inAppUpdateManager = InAppUpdateManager.Builder((DashboardActivity) getActivity(), REQ_CODE_VERSION_UPDATE)
                .resumeUpdates(true) // Resume the update, if the update was stalled
                .handler(this)
                .mode(Constants.UpdateMode.IMMEDIATE);
        inAppUpdateManager.checkForAppUpdate();
    }



    /**
     * Queries Play's AppUpdateManager directly. An available update that allows the immediate type
     * starts the flow, and the install statuses pending, canceled and failed each show a long
     * toast. Only a successful query is handled; a failed query shows nothing.
     */
    private void requestForAppUpdateIfAvailable() {
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getActivity());
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        if (appUpdateInfo.updateAvailability()
                                == UpdateAvailability.UPDATE_AVAILABLE
                                && appUpdateInfo
                                .isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            startAppUpdate(appUpdateManager, appUpdateInfo);
                        }
                        // These checks are independent of the first one, so a toast can appear
                        // alongside a flow that was started.
                        if (appUpdateInfo.installStatus() == InstallStatus.PENDING) {
                            Toast.makeText(getActivity(), "Pending",
                                    Toast.LENGTH_LONG).show();
                        }
                        if (appUpdateInfo.installStatus()
                                == InstallStatus.CANCELED) {
                            Toast.makeText(getActivity(), "Cancelled",
                                    Toast.LENGTH_LONG).show();
                        }
                        if (appUpdateInfo.installStatus() == InstallStatus.FAILED) {
                            Toast.makeText(getActivity(), "Failed",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Records the check time and starts an immediate update flow.
     */
    private void startAppUpdate(AppUpdateManager appUpdateManager,
                                AppUpdateInfo appUpdateInfo) {
        try {
            // The timestamp is saved before the flow starts, so it is recorded even if starting
            // throws.
            PreferenceHelper.setPreference(getContext(), PREF_LAST_APP_UPDATE_CHECKED_AT, System.currentTimeMillis());
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                    AppUpdateType.IMMEDIATE, getActivity(),
                    APP_UPDATE_REQUEST_CODE);

        } catch (IntentSender.SendIntentException ex) {
            // A SendIntentException only prints its stack trace; no retry follows.
            ex.printStackTrace();
        }

    }

    /**
     * Handles only APP_UPDATE_REQUEST_CODE, after the superclass sees the result. RESULT_CANCELED
     * shows a toast with the code appended, for example RESULT_CANCELED0 since that constant is 0;
     * RESULT_OK does nothing; any other code is logged and the update is requested again through
     * requestForAppUpdateIfAvailable.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case APP_UPDATE_REQUEST_CODE:

                if (resultCode == AppCompatActivity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(),
                            "RESULT_CANCELED" + resultCode, Toast.LENGTH_LONG)
                            .show();
                } else if (resultCode != AppCompatActivity.RESULT_OK) {
                    CrystalLog.d(TAG, "App Update flow failed! Result code: " + resultCode);
                    requestForAppUpdateIfAvailable();
                }
                break;
        }
    }

    /**
     * Clears every item that other fragments or the activity added, so the dashboard shows no
     * options menu, and puts the action bar in standard navigation mode.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu != null) {
            menu.clear();
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * Replaces all action menu buttons, including the fixed ones from the layout, with one mini
     * button per event type, and makes the menu visible even if onCreateView hid it. An empty list
     * leaves a visible menu with no buttons. Needs the view to exist, since fabMenu is set in
     * onCreateView.
     */
    @Override
    public void onSuccess(String requestId, List<ApiAttendanceEventType> typeList) {
        fabMenu.removeAllMenuButtons();
        fabMenu.setVisibility(View.VISIBLE);
        for (final ApiAttendanceEventType eventType : typeList) {
            fabMenu.addMenuButton(getFloatingActionButton(
                    eventType.getCategoryName(), eventType.getCategoryId(), R.drawable.ic_add));
        }
    }

    /**
     * A failure only logs the error code, and the buttons from onCreateView stay.
     */
    @Override
    public void onError(String requestId, int errorCode) {
        CrystalLog.e("onError", String.valueOf(errorCode));
    }

    /**
     * Builds a mini button with the given label and icon, tagged with the category id. A click
     * opens RequestEntryFragment for that category unless the id is null or empty.
     */
    private FloatingActionButton getFloatingActionButton(String label, final String categoryId, int imageResourceId) {
        FloatingActionButton fab = new FloatingActionButton(getActivity());
        fab.setButtonSize(FloatingActionButton.SIZE_MINI);
        fab.setImageResource(imageResourceId);
        fab.setLabelText(label);
        fab.setTag(categoryId);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isNullOrEmpty(categoryId))
                    showFragment(RequestEntryFragment.createFragment(categoryId), "My Request", true);
            }
        });
        return fab;
    }

    @Override
    public void onInAppUpdateStatus(InAppUpdateStatus status) {
        // Compares the installed version code with the one the status reports. Only when the
        // installed one is lower, on API 21 and above, does the store page for this package open.
        // Example: installed 41 and available 42 opens it; 42 and 42 does nothing.
        int versionCode = Helper.getVersionCode(getActivity());
        if (versionCode < status.availableVersionCode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market scheme with this app's package name points at its store listing.
            intent.setData(Uri.parse("market://details?id=" + Helper.getPackageName(getActivity())));
            startActivity(intent);
        }
    }

    @Override
    public void onInAppUpdateError(int code, Throwable error) {
    }

    /**
     * Adapter for the horizontal strip. It shows up to three items taken from the shared card
     * list.
     */
    public class MyAdapter extends BaseAdapter {
        Context context;

        MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Example: 5 cards give 3, 2 cards give 2, and an empty list gives 0.
            return Math.min(3, mCardsListToShow.size());
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reads at most the first three entries of mCardsListToShow.
            AbstractDashboardCard object = mCardsListToShow.get(i);
            // Passes cardsAdapter, not this adapter, to CardDismissal, so a change made through it
            // notifies the main list, whose observer then refreshes the strip.
            return object.getView(context, new CardDismissal(mCardsListToShow, cardsAdapter, i));
        }
    }

    /**
     * Adapter for the vertical card list. It reads straight from mCardsListToShow, so any change
     * to that list must be followed by notifyDataSetChanged.
     */
    public class CardsAdapter extends BaseAdapter {
        private Context mContext;

        CardsAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mCardsListToShow.size();
        }

        @Override
        public Object getItem(int i) {
            // Items are not exposed here; code reads mCardsListToShow by position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so they change when cards before them are removed.
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 99;
        }

        /**
         * convertView is not reused. Each row is the view the card builds for itself, given a
         * CardDismissal that holds the shared list, this adapter and the position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            AbstractDashboardCard object = mCardsListToShow.get(position);
            view = object.getView(mContext, new CardDismissal(mCardsListToShow, cardsAdapter, position));
            return view;
        }
    }
}
