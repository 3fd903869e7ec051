/*
 * Shows the EIP cards of one chosen category in a ListView whose cards can be dismissed by swipe
 * or long press. The cards come from the local database, and the server is synced first when the
 * stored sync times are stale. buildList fills the inherited submenu with All plus each category
 * whose module setting reads "true", and picking an entry calls showItem, which records the title
 * and refills the list through selectCardCategory. On each resume, populateData checks the oldest
 * sync time across nine card types and either starts a ManualSync of all nine or reloads cached
 * cards, and both sync outcomes end in loadData. mCardsListToShow is the one list read by
 * CardsAdapter, changed by the long-click and swipe handlers and handed to each card inside a
 * CardDismissal.
 */
package crystal.mobile.wallet.eip.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.web.NetworkHelper;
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
import crystal.mobile.wallet.eip.provider.AllEipCardProvider;
import crystal.mobile.wallet.eip.provider.AnnouncementProvider;
import crystal.mobile.wallet.eip.provider.BirthdayProvider;
import crystal.mobile.wallet.eip.provider.EventProvider;
import crystal.mobile.wallet.eip.provider.NewJoineeProvider;
import crystal.mobile.wallet.eip.provider.PollProvider;
import crystal.mobile.wallet.eip.provider.PromotionsProvider;
import crystal.mobile.wallet.eip.provider.ServiceAnniversaryProvider;
import crystal.mobile.wallet.eip.provider.ThoughtsProvider;
import crystal.mobile.wallet.eip.provider.WeddingAnniversaryProvider;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.ui.fragments.SubMenuFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * This Fragment is the main fragment which being loaded for EIP Module. This Fragment contains a ListView.
 * All cards will be added to that ListView. Each card contains difference information and this screen is being
 * shared for all different types of cards.
 */
public class EIPHomeFragment extends SubMenuFragment {

    /**
     * Log tag passed to every CrystalLog call in this class.
     */
    public static final String TAG = "EIPHomeFragment";


    // Various types of cards will be constant as follow :
    public static final String CARD_ALL = "All" ;
    /**
     * Each of these strings serves twice: as a submenu title built in buildList and as the key
     * matched with equals in selectCardCategory. Changing one therefore changes both the label
     * shown and the branch taken; CARD_ALL above works the same way.
     */
    public static final String CARD_ANNOUNCEMENT = "Announcement";
    public static final String CARD_EVENT = "Event";
    public static final String CARD_THOUGHTS = "Thoughts";
    public static final String CARD_POLLING = "Polling";
    public static final String CARD_BIRTHDAY = "Birthday";
    public static final String CARD_NEW_JOINEE = "New Joiner's";
    public static final String CARD_PROMOTION = "Promotion";
    public static final String CARD_SERVICE_ANNIVERSARY = "Service Anniversary";
    public static final String CARD_WEDDING_ANNIVERSARY = "Wedding Anniversary";


    // ListView to hold all cards which are inflated differently...
    ListView mCardsListView;

    // Adapter to inflate the all kind of cards.
    CardsAdapter cardsAdapter;

    // List which contains different cards as Objects.
    ArrayList<AbstractDashboardCard> mCardsListToShow;

    // This class will be instantiated so that user can delete/dismiss the cards by swiping left/right...
    SwipeDismissListViewTouchListener mSwipeDismissTouchListener;

    /**
     * Category currently shown. It is null until the arguments or a submenu choice set it, and
     * while null loadData falls back to CARD_ALL.
     */
    private String title;

    protected android.app.ProgressDialog progressDialog;

    /**
     * Builds the adapter and the card list before anything can call selectCardCategory, which
     * clears that list and notifies that adapter. The ListView does not exist yet, so the adapter
     * is attached later in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInatanceState) {
        super.onCreate(savedInatanceState);

        // Card Adapter initialization...
        cardsAdapter = new CardsAdapter(getActivity());

        // Arraylist initialization for different cards. All cards need to be added to this
        // arraylist.
        mCardsListToShow = new ArrayList<>();

        // Without this, onCreateOptionsMenu is not called and the refresh action never appears.
        setHasOptionsMenu(true);

        // If you come to this screen from submenu screen ( Sub menu screen is for the list of
        // different cards.)
        if (getArguments() != null) {
            // The "Title" argument picks the first category and is kept in title, so a later
            // loadData shows the same category instead of All.
            title = getArguments().getString("Title");
            selectCardCategory(title);
        }
    }

    /**
     * Builds the list view once per view creation and connects it to the adapter made in onCreate,
     * the long-press handler and the swipe handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // All cards will be inflated into this listview.
        View view = inflater.inflate(R.layout.eip_list_layout, container, false);
        // The cast requires the root view of eip_list_layout to be a ListView; the same object is
        // returned as the fragment's view.
        mCardsListView = (ListView) view;
        mCardsListView.setDividerHeight(0);
        mCardsListView.setAdapter(cardsAdapter);
        mCardsListView.setOnItemLongClickListener(mCardItemLongClickListener);
        // One SwipeDismissListViewTouchListener acts as the touch listener and, through
        // makeScrollListener, also supplies the scroll listener. Completed swipes reach
        // mDismissCallback.
        mSwipeDismissTouchListener = new SwipeDismissListViewTouchListener(mCardsListView, mDismissCallback);
        mCardsListView.setOnTouchListener(mSwipeDismissTouchListener);
        mCardsListView.setOnScrollListener(mSwipeDismissTouchListener.makeScrollListener());
        return view;
    }

    /**
     * Runs on every resume, so the staleness check and the reload repeat each time the screen
     * returns to the foreground.
     */
    @Override
    public void onResume() {

        super.onResume();
        // If checkPermission returns false, neither a sync nor a reload happens on this resume,
        // and the list keeps what it already held.
        if (RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            populateData();
        }

    }

    /**
     * Rebuilds the inherited submenu entries from the stored module settings each time it is
     * called.
     */
    @Override
    protected void buildList() {
        // Cleared first so that repeated builds do not append duplicate entries.
        reportList.clear();
        final TableHelper<ApiModuleSettingModel> apiModuleHelper = WalletDatabase.getHelper(getActivity()).getTableHelper(ApiModuleSettingModel.class);
        // Every settings row returned is put into a map from id to value. If two rows share an id,
        // the later row's value wins.
        List<ApiModuleSettingModel> moduleSettingModels = apiModuleHelper.getList(null, null, null, null);
        HashMap<String, String> hashMap = new HashMap<>();
        if (moduleSettingModels != null) {
            for (ApiModuleSettingModel model : moduleSettingModels) {
                hashMap.put(model.getId(), model.getValue());
            }
        }


            // All is added first and unconditionally, whatever the settings say.
            reportList.add(new Item(CARD_ALL, null));


        // The categories follow in this fixed order, each added only when its setting reads "true"
        // ignoring case. For example, "True" adds the entry, while "1", "yes" or a missing key
        // leaves it out. Each key is one shared prefix plus a module suffix; the wedding entry
        // uses the suffix _Anniversary_Enabled.
        if (isModuleEnabled(hashMap, "0e00871c84f24c00998b9d0e5917676b_Announcement_Enabled")) {
            reportList.add(new Item(CARD_ANNOUNCEMENT, null));
        }
        if (isModuleEnabled(hashMap, "0e00871c84f24c00998b9d0e5917676b_Event_Enabled")) {
            reportList.add(new Item(CARD_EVENT, null));
        }
        if (isModuleEnabled(hashMap, "0e00871c84f24c00998b9d0e5917676b_Polling_Enabled")) {
            reportList.add(new Item(CARD_POLLING, null));
        }
        if (isModuleEnabled(hashMap, "0e00871c84f24c00998b9d0e5917676b_Promotion_Enabled")) {
            reportList.add(new Item(CARD_PROMOTION, null));
        }
        if (isModuleEnabled(hashMap, "0e00871c84f24c00998b9d0e5917676b_Thoughts_Enabled")) {
            reportList.add(new Item(CARD_THOUGHTS, null));
        }
        if (isModuleEnabled(hashMap, "0e00871c84f24c00998b9d0e5917676b_NewJoinees_Enabled")) {
            reportList.add(new Item(CARD_NEW_JOINEE, null));
        }
        if (isModuleEnabled(hashMap, "0e00871c84f24c00998b9d0e5917676b_Birthday_Enabled")) {
            reportList.add(new Item(CARD_BIRTHDAY, null));
        }

        if (isModuleEnabled(hashMap, "0e00871c84f24c00998b9d0e5917676b_Service_Anniversary_Enabled")) {
            reportList.add(new Item(CARD_SERVICE_ANNIVERSARY, null));
        }
        if (isModuleEnabled(hashMap, "0e00871c84f24c00998b9d0e5917676b_Anniversary_Enabled")) {
            reportList.add(new Item(CARD_WEDDING_ANNIVERSARY, null));
        }


    }

    /**
     * Returns true only when the key is present and its value, lowercased, equals "true". An
     * absent key gives false.
     */
    private boolean isModuleEnabled(HashMap<String, String> hashMap, String moduleKey) {
        if (hashMap.containsKey(moduleKey)) {
            return hashMap.get(moduleKey).toLowerCase().equals("true");
        }
        return false;
    }

    /**
     * Called with an entry built in buildList, whose title is one of the CARD_ constants. Storing
     * it in title makes later resumes and sync results redisplay this category.
     */
    @Override
    protected void showItem(SubMenuFragment.Item item) {
        String reportName = item.title;
        title = reportName;
        selectCardCategory(reportName);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the refresh action before the superclass adds its own items.
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The refresh action starts a full sync, and the superclass result is returned whether or not
     * the item was handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            onRefreshClicked();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the category selected last, or the "All" category when none was selected.
     */
    private void loadData() {
        // Reached after every sync outcome and whenever no refresh is started, so those paths end
        // with the list rebuilt from the database.
        selectCardCategory(title != null ? title : CARD_ALL);
    }

    /**
     * Decides between a network refresh and a database-only reload, using one new
     * EIPApiDataService per call to read the nine stored last-sync times.
     */
    private void populateData() {

        // Find the oldest last-sync time across all card types and refresh if it is stale
        EIPApiDataService eipApiDataService = new EIPApiDataService(getActivity());
        Date sentinelDate = DateTimeHelper.getTodayDate(10);
        // Starts at sentinelDate, so a last-sync time replaces it only if it is earlier. After the
        // nine checks lastSync holds the oldest non-null sync time. A null sync time for a card
        // type is skipped rather than treated as stale.
        Date lastSync = sentinelDate;
        if (eipApiDataService.getAnnouncementLastSync() != null && lastSync.getTime() > eipApiDataService.getAnnouncementLastSync().getTime()) {
            lastSync = eipApiDataService.getAnnouncementLastSync();
        }
        if (eipApiDataService.getEventLastSync() != null && lastSync.getTime() > eipApiDataService.getEventLastSync().getTime()) {
            lastSync = eipApiDataService.getEventLastSync();
        }
        if (eipApiDataService.getThoughtsLastSync() != null && lastSync.getTime() > eipApiDataService.getThoughtsLastSync().getTime()) {
            lastSync = eipApiDataService.getThoughtsLastSync();
        }
        if (eipApiDataService.getBirthdayLastSync() != null && lastSync.getTime() > eipApiDataService.getBirthdayLastSync().getTime()) {
            lastSync = eipApiDataService.getBirthdayLastSync();
        }
        if (eipApiDataService.getPollingLastSync() != null && lastSync.getTime() > eipApiDataService.getPollingLastSync().getTime()) {
            lastSync = eipApiDataService.getPollingLastSync();
        }
        if (eipApiDataService.getNewJoineesLastSync() != null && lastSync.getTime() > eipApiDataService.getNewJoineesLastSync().getTime()) {
            lastSync = eipApiDataService.getNewJoineesLastSync();
        }
        if (eipApiDataService.getPromotionLastSync() != null && lastSync.getTime() > eipApiDataService.getPromotionLastSync().getTime()) {
            lastSync = eipApiDataService.getPromotionLastSync();
        }
        if (eipApiDataService.getServiceAnniversaryLastSync() != null && lastSync.getTime() > eipApiDataService.getServiceAnniversaryLastSync().getTime()) {
            lastSync = eipApiDataService.getServiceAnniversaryLastSync();
        }
        if (eipApiDataService.getWeddingAnniversaryLastSync() != null && lastSync.getTime() > eipApiDataService.getWeddingAnniversaryLastSync().getTime()) {
            lastSync = eipApiDataService.getWeddingAnniversaryLastSync();
        }

        // sentinelDate is ten days ahead. If no card type has a recorded sync, or the oldest
        // one equals it exactly, last becomes null and isManualRefreshRequired is left to decide
        // what a missing sync means.
        Date last = (lastSync.getTime() == sentinelDate.getTime()) ? null : lastSync;
        // 3600000 ms is 60 × 60 × 1000, one hour. It is the staleness span given to
        // isManualRefreshRequired along with the oldest sync time, or null.
        boolean refresh = DateTimeHelper.isManualRefreshRequired(last, 3600000L);
        // A refresh starts only when the data is stale and a network is available. Stale data
        // while offline falls back to cached cards, the same as fresh data.
        if (refresh && NetworkHelper.isNetworkAvailable(getActivity())) {
            onRefreshClicked();
        } else {
            loadData();
        }
    }

    /**
     * Starts one ManualSync covering every card type. The anonymous subclass forwards its two
     * outcome hooks to onSyncFailed and onSyncCompleted on this fragment.
     */
    private void onRefreshClicked() {
        // The sync tasks and the data service get the application context, while ManualSync itself
        // gets the activity.
        Context context = getActivity().getApplicationContext();
        ManualSync manualSync = new ManualSync(getActivity()) {

            @Override
            protected void syncFailed() {
                onSyncFailed();
            }

            @Override
            protected void syncCompleted() {
                onSyncCompleted();
            }
        };
        // Nine tasks are built, one per card type, matching the nine last-sync getters in
        // populateData. All share manualSync, which reports the overall result through the hooks
        // above.
        List<SyncTask> syncTasks = new ArrayList<>();
        EIPApiDataService eipApiDataService = new EIPApiDataService(context);
        syncTasks.addAll(Arrays.asList(
                eipApiDataService.getAnnouncementSyncHelper().getSyncTask(context, manualSync, false),
                eipApiDataService.getEventSyncHelper().getSyncTask(context, manualSync, false),
                eipApiDataService.getThoughtsSyncHelper().getSyncTask(context, manualSync, false),
                eipApiDataService.getBirthdaySyncHelper().getSyncTask(context, manualSync, false),
                eipApiDataService.getPollingSyncHelper().getSyncTask(context, manualSync, false),
                eipApiDataService.getNewJoineesSyncHelper().getSyncTask(context, manualSync, false),
                eipApiDataService.getPromotionSyncHelper().getSyncTask(context, manualSync, false),
                eipApiDataService.getServiceAnniversarySyncHelper().getSyncTask(context, manualSync, false),
                eipApiDataService.getWeddingAnniversarySyncHelper().getSyncTask(context, manualSync, false)
        ));
        // The progress indicator is shown before the tasks start and is hidden in both outcome
        // callbacks, as long as the fragment is still attached.
        showProgress(getString(R.string.refreshing));
        manualSync.start(syncTasks);
    }

    /**
     * The sync can end after the fragment has left its activity. getActivity then returns null,
     * and this returns early without hiding progress or reloading the list.
     */
    void onSyncCompleted() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        hideProgress();
        loadData();
    }

    /**
     * Failure path. It has the same detached check as onSyncCompleted, then hides progress and
     * shows a short toast.
     */
    void onSyncFailed() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        hideProgress();
        Util.showToast(activity, getString(R.string.unable_to_refresh), Toast.LENGTH_SHORT);
        // Even after a failed sync the list is rebuilt, so it shows whatever the database already
        // holds.
        loadData();
    }

    /** This is an Adapter class for ListView. All the different cards will be added to the ListView.
     *
     */
    private class CardsAdapter extends BaseAdapter {
        /**
         * Context passed into each card's getView call.
         */
        private Context mContext;
        private LayoutInflater mInflater;

        /**
         * Created in onCreate with the hosting activity, before the ListView exists.
         */
        public CardsAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(c);
        }

        /**
         * Item count is the current size of the shared list.
         */
        @Override
        public int getCount() {
            // Reads the list directly, so any change to mCardsListToShow must be followed
            // by notifyDataSetChanged.
            return mCardsListToShow.size();
        }

        /**
         * convertView is ignored, and the card at pos builds its view every time. It is given a
         * CardDismissal that holds the shared list, this adapter and pos.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            return mCardsListToShow.get(pos).getView(mContext, new CardDismissal(mCardsListToShow, cardsAdapter, pos));
        }

        /**
         * The card's own type id is used as the view type. ListView requires it to lie between 0
         * and getViewTypeCount() - 1, here 0 to 8, and the same ids choose the table in
         * swipeDismissCardFromDB.
         */
        @Override
        public int getItemViewType(int position) {
            return mCardsListToShow.get(position).getItemTypeId();
        }

        /**
         * Nine view types, one for each card type id from 0 to 8 handled in
         * swipeDismissCardFromDB.
         */
        @Override
        public int getViewTypeCount() {
            return 9;
        }

        /**
         * No item object is exposed. The handlers here work only with list positions and read
         * cards from mCardsListToShow directly.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * Every row reports id 0, so the id argument of onItemLongClick carries no information.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

    }


    /**   On long pressing the card, you get a dialog asking whether to delete the card. On confirming,
     *  the card is deleted from the UI and also from the database.
     */
    private AdapterView.OnItemLongClickListener mCardItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        // Asks for confirmation before deleting the pressed card. Returning true consumes the long
        // press, including when building or showing the dialog throws and the error is only
        // logged.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            try {
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setMessage(getString(R.string.delete_card));
                // Cancel has no listener, so it just closes the dialog and leaves the card in
                // place.
                b.setNegativeButton(getString(R.string.cancel), null);
                b.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The card at the captured position is removed from the shared list, then
                        // its dismissed flag is stored, then the view is refreshed.
                        AbstractDashboardCard abstractDashboardCard = mCardsListToShow.remove(position);
                        swipeDismissCardFromDB(abstractDashboardCard);
                        cardsAdapter.notifyDataSetChanged();
                    }
                });
                b.show();
            } catch (Exception e) {
                CrystalLog.e(TAG, "Alert Dialog failed", e);
            }
            return true;
        }
    };

    // Swipe left/right on the card for deleting the card.
    SwipeDismissListViewTouchListener.DismissCallbacks mDismissCallback = new SwipeDismissListViewTouchListener.DismissCallbacks() {
        // Every position can be swiped away.
        @Override
        public boolean canDismiss(int position) {
            return true;
        }

        @Override
        public void onDismiss(ListView listView, int[] reverseSortedPositions) {
            AbstractDashboardCard abstractDashboardCard;
            for (int position : reverseSortedPositions) {
                abstractDashboardCard = mCardsListToShow.remove(position);
                swipeDismissCardFromDB(abstractDashboardCard);
            }
            // The adapter is notified once, after all removals and database writes.
            cardsAdapter.notifyDataSetChanged();
        }
    };

    /** This method is used to display the different cards on the UI, depends upon user selected card type
     *  ato the submenu. ( Submenu contains list of cards. )
     */
    public void selectCardCategory(String item){

        // Clears the shared list and refills it from the local database for the named category
        // only, with no network call. A name matching none of the constants leaves the list empty.
        // All comes from AllEipCardProvider.getAllEipCards, and every other category from its own
        // provider's getDataFromDB.
        mCardsListToShow.clear();

        if (item.equals(CARD_ALL)) {
            AllEipCardProvider allEipCardProvider=new AllEipCardProvider(getActivity());
            mCardsListToShow.addAll(allEipCardProvider.getAllEipCards());
        }
        else if (item.equals(CARD_ANNOUNCEMENT)) {
            AnnouncementProvider announcementProvider = new AnnouncementProvider(getActivity());
            mCardsListToShow.addAll(announcementProvider.getDataFromDB());
        }
        else if (item.equals(CARD_EVENT)) {
            EventProvider eventProvider = new EventProvider(getActivity());
            mCardsListToShow.addAll(eventProvider.getDataFromDB());
        }

        else if (item.equals(CARD_THOUGHTS)) {
            ThoughtsProvider thoughtsProvider = new ThoughtsProvider(getActivity());
            mCardsListToShow.addAll(thoughtsProvider.getDataFromDB());
        }

        else if (item.equals(CARD_POLLING)) {
            PollProvider pollProvider = new PollProvider(getActivity());
            mCardsListToShow.addAll(pollProvider.getDataFromDB());
        }

        else if (item.equals(CARD_BIRTHDAY)) {
            BirthdayProvider birthdayProvider = new BirthdayProvider(getActivity());
            mCardsListToShow.addAll(birthdayProvider.getDataFromDB());
        }

        else if (item.equals(CARD_NEW_JOINEE)) {
            NewJoineeProvider newJoineeProvider = new NewJoineeProvider(getActivity());
            mCardsListToShow.addAll(newJoineeProvider.getDataFromDB());
        }

        else if (item.equals(CARD_PROMOTION)) {
            PromotionsProvider promotionsProvider = new PromotionsProvider(getActivity());
            mCardsListToShow.addAll(promotionsProvider.getDataFromDB());
        }

        else if (item.equals(CARD_SERVICE_ANNIVERSARY)) {
            ServiceAnniversaryProvider serviceAnniversaryProvider = new ServiceAnniversaryProvider(getActivity());
            mCardsListToShow.addAll(serviceAnniversaryProvider.getDataFromDB());
        }

        else if (item.equals(CARD_WEDDING_ANNIVERSARY)) {
            WeddingAnniversaryProvider weddingAnniversaryProvider = new WeddingAnniversaryProvider(getActivity());
            mCardsListToShow.addAll(weddingAnniversaryProvider.getDataFromDB());
        }

        // Notified at the end so the ListView redraws. When called from onCreate, the adapter is
        // not attached to a view yet.
        cardsAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the card as dismissed in the DB. Card will be dismissed based upon the model
     * class of data.
     */
    private void swipeDismissCardFromDB(AbstractDashboardCard abstractDashboardCard) {
        // The card's type id picks the table: 0 announcement, 1 birthday, 2 event, 3 new joinees,
        // 4 polling, 5 promotion, 6 service anniversary, 7 thoughts, 8 wedding anniversary. Each
        // case also checks the card's class before casting, so an id that disagrees with the class
        // writes nothing. Callers have already removed the card from the list, so if the fragment
        // is detached or a write fails, the card leaves the screen without its dismissed flag
        // being stored.
        int cardViewType = abstractDashboardCard.getItemTypeId();
        final FragmentActivity activity = getActivity();
        if (activity != null) {

            try {
                SQLiteDatabase database = null;
                switch (cardViewType) {
                    case 0:
                        if (abstractDashboardCard instanceof ApiAnnouncement) {
                            ApiAnnouncement apiAnnouncement = (ApiAnnouncement) abstractDashboardCard;
                            // The flag is set on the in-memory card first, and update is then
                            // given that modified object for the announcement table.
                            apiAnnouncement.setIsDismissed(true);

                            try {
                                TableHelper<ApiAnnouncement> dbAuthorHelper = WalletDatabase.getHelper(activity).getTableHelper(ApiAnnouncement.class);
                                // A writable database is opened through the table helper, and the
                                // finally block closes it whether or not update throws.
                                database = dbAuthorHelper.getWritableDatabase();
                                dbAuthorHelper.update(database, apiAnnouncement);
                                database.close();
                            } catch (Exception e) {
                                // The failure is logged without the exception, and the method
                                // continues to the break.
                                CrystalLog.e(TAG, "Announcement error");
                            } finally {
                                if (database != null) {
                                    database.close();
                                }
                            }
                        }
                        break;
                    case 1:
                        if (abstractDashboardCard instanceof ApiBirthdayEmployee) {
                            ApiBirthdayEmployee apiBirthdayEmployee = (ApiBirthdayEmployee) abstractDashboardCard;
                            // Same pattern for birthday cards: set the dismissed flag, then update
                            // the birthday table.
                            apiBirthdayEmployee.setDismissed(true);

                            try {
                                TableHelper<ApiBirthdayEmployee> dbAuthorHelper = WalletDatabase.getHelper(activity).getTableHelper(ApiBirthdayEmployee.class);
                                database = dbAuthorHelper.getWritableDatabase();
                                dbAuthorHelper.update(database, apiBirthdayEmployee);
                                database.close();
                            } catch (Exception e) {
                                CrystalLog.e(TAG, "Birthday error");
                            } finally {
                                if (database != null) {
                                    database.close();
                                }
                            }
                        }
                        break;
                    case 2:
                        if (abstractDashboardCard instanceof ApiEvent) {
                            ApiEvent apiEvent = (ApiEvent) abstractDashboardCard;
                            // Same pattern for event cards.
                            apiEvent.setIsDismissed(true);

                            try {
                                TableHelper<ApiEvent> dbAuthorHelper = WalletDatabase.getHelper(activity).getTableHelper(ApiEvent.class);
                                database = dbAuthorHelper.getWritableDatabase();
                                dbAuthorHelper.update(database, apiEvent);
                                database.close();
                            } catch (Exception e) {
                                CrystalLog.e(TAG, "Event error");
                            } finally {
                                if (database != null) {
                                    database.close();
                                }
                            }
                        }
                        break;
                    case 3:
                        if (abstractDashboardCard instanceof ApiNewJoineesEmployee) {
                            ApiNewJoineesEmployee apiNewJoineesEmployee = (ApiNewJoineesEmployee) abstractDashboardCard;
                            // Same pattern for new joiner cards.
                            apiNewJoineesEmployee.setDismissed(true);

                            try {
                                TableHelper<ApiNewJoineesEmployee> dbAuthorHelper = WalletDatabase.getHelper(activity).getTableHelper(ApiNewJoineesEmployee.class);
                                database = dbAuthorHelper.getWritableDatabase();
                                dbAuthorHelper.update(database, apiNewJoineesEmployee);
                                database.close();
                            } catch (Exception e) {
                                CrystalLog.e(TAG, "New Joinees error");
                            } finally {
                                if (database != null) {
                                    database.close();
                                }
                            }
                        }
                        break;
                    case 4:
                        if (abstractDashboardCard instanceof ApiPolling) {
                            ApiPolling apiPolling = (ApiPolling) abstractDashboardCard;
                            // Same pattern for poll cards.
                            apiPolling.setIsDismissed(true);

                            try {
                                TableHelper<ApiPolling> dbAuthorHelper = WalletDatabase.getHelper(activity).getTableHelper(ApiPolling.class);
                                database = dbAuthorHelper.getWritableDatabase();
                                dbAuthorHelper.update(database, apiPolling);
                                database.close();
                            } catch (Exception e) {
                                CrystalLog.e(TAG, "Poll error");
                            } finally {
                                if (database != null) {
                                    database.close();
                                }
                            }
                        }
                        break;
                    case 5:
                        if (abstractDashboardCard instanceof ApiPromotionEmployee) {
                            ApiPromotionEmployee apiPromotionEmployee = (ApiPromotionEmployee) abstractDashboardCard;
                            // Same pattern for promotion cards.
                            apiPromotionEmployee.setDismissed(true);

                            try {
                                TableHelper<ApiPromotionEmployee> dbAuthorHelper = WalletDatabase.getHelper(activity).getTableHelper(ApiPromotionEmployee.class);
                                database = dbAuthorHelper.getWritableDatabase();
                                dbAuthorHelper.update(database, apiPromotionEmployee);
                                database.close();
                            } catch (Exception e) {
                                CrystalLog.e(TAG, "Promotion error");
                            } finally {
                                if (database != null) {
                                    database.close();
                                }
                            }
                        }
                        break;
                    case 6:
                        if (abstractDashboardCard instanceof ApiServiceAnniversaryEmployee) {
                            ApiServiceAnniversaryEmployee apiServiceAnniversaryEmployee = (ApiServiceAnniversaryEmployee) abstractDashboardCard;
                            // Same pattern for service anniversary cards.
                            apiServiceAnniversaryEmployee.setIsDismissed(true);

                            try {
                                TableHelper<ApiServiceAnniversaryEmployee> dbAuthorHelper = WalletDatabase.getHelper(activity).getTableHelper(ApiServiceAnniversaryEmployee.class);
                                database = dbAuthorHelper.getWritableDatabase();
                                dbAuthorHelper.update(database, apiServiceAnniversaryEmployee);
                                database.close();
                            } catch (Exception e) {
                                CrystalLog.e(TAG, "Service anniversary error");
                            } finally {
                                if (database != null) {
                                    database.close();
                                }
                            }
                        }
                        break;
                    case 7:
                        if (abstractDashboardCard instanceof ApiThoughts) {
                            ApiThoughts apiThoughts = (ApiThoughts) abstractDashboardCard;
                            // Same pattern for thoughts cards.
                            apiThoughts.setIsDismissed(true);

                            try {
                                TableHelper<ApiThoughts> dbAuthorHelper = WalletDatabase.getHelper(activity).getTableHelper(ApiThoughts.class);
                                database = dbAuthorHelper.getWritableDatabase();
                                dbAuthorHelper.update(database, apiThoughts);
                                database.close();
                            } catch (Exception e) {
                                CrystalLog.e(TAG, "Thoughts error");
                            } finally {
                                if (database != null) {
                                    database.close();
                                }
                            }
                        }
                        break;
                    case 8:
                        if (abstractDashboardCard instanceof ApiWeddingAnniversaryEmployee) {
                            ApiWeddingAnniversaryEmployee apiWeddingAnniversaryEmployee = (ApiWeddingAnniversaryEmployee) abstractDashboardCard;
                            // Same pattern for wedding anniversary cards, which are type id 8.
                            apiWeddingAnniversaryEmployee.setIsDismissed(true);

                            try {
                                TableHelper<ApiWeddingAnniversaryEmployee> dbAuthorHelper = WalletDatabase.getHelper(activity).getTableHelper(ApiWeddingAnniversaryEmployee.class);
                                database = dbAuthorHelper.getWritableDatabase();
                                dbAuthorHelper.update(database, apiWeddingAnniversaryEmployee);
                                database.close();
                            } catch (Exception e) {
                                CrystalLog.e(TAG, "Wedding anniversary error");
                            } finally {
                                if (database != null) {
                                    database.close();
                                }
                            }
                        }
                        break;
                    // A type id outside 0 to 8 stores nothing.
                    default:
                        break;
                }
            } catch (Exception e) {
                // Catches anything thrown outside the inner try blocks, such as from a setter, and
                // logs it. The calling handler still goes on to notify the adapter.
                CrystalLog.e(TAG, "Swipe dismiss fail");
            }

        }
    }



}
