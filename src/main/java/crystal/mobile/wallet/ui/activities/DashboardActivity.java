/*
 * Runs the app's main drawer screen. On creation it schedules sync and either builds the UI at
 * once or shows a progress screen until ManualSync reports that the first sync has finished.
 * Building the UI means checking access, choosing the Time Attendance or OLMS mode, filling the
 * drawer header and items from synced tables, and showing a starting screen. Notification intents
 * are then routed to report screens or applied directly to a subordinate's request. The activity
 * also relays sync progress to its nested setup fragment and handles back presses in stages.
 */
package crystal.mobile.wallet.ui.activities;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.navigation.NavigationView;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMenuModel;
import crystal.mobile.wallet.beans.ApiModuleModel;
import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.AbstractDynamicModuleManager;
import crystal.mobile.wallet.core.BaseNavigationViewActivity;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.log.LogUtil;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.MapHelper;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.views.AssociateImageView;
import crystal.mobile.wallet.dynamicmodule.DynamicModuleFactory;
import crystal.mobile.wallet.eip.beans.cards.ApiPolling;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.CompanyDetails;
import crystal.mobile.wallet.eip.eipnotification.SetAlarm;
import crystal.mobile.wallet.eip.fragments.EIPHomeFragment;
import crystal.mobile.wallet.eip.fragments.EIPMagazineFragment;
import crystal.mobile.wallet.eip.fragments.EIPPFFragment;
import crystal.mobile.wallet.eip.fragments.EIPPayslipTaxFragment;
import crystal.mobile.wallet.eip.fragments.EIPPoliciesFragment;
import crystal.mobile.wallet.eip.fragments.HRAssoicateProfileFragment;
import crystal.mobile.wallet.eip.fragments.ManagerAssociateProfileFragment;
import crystal.mobile.wallet.eip.fragments.profile.LoadProfileFragment;
import crystal.mobile.wallet.fcm.WalletFcmServerRegistrationService;
import crystal.mobile.wallet.geofence.GeofenceHelper;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.olms.beans.ApiSubDateWiseOD;
import crystal.mobile.wallet.olms.beans.ApiSubHourlyOD;
import crystal.mobile.wallet.olms.beans.ApiSubLeave;
import crystal.mobile.wallet.olms.beans.ApiSubPermission;
import crystal.mobile.wallet.olms.beans.ApiSubRegularization;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.services.DeviationService;
import crystal.mobile.wallet.olms.services.LeaveRequestService;
import crystal.mobile.wallet.olms.services.OnDutyService;
import crystal.mobile.wallet.olms.services.PermissionService;
import crystal.mobile.wallet.olms.services.ProfileService;
import crystal.mobile.wallet.olms.services.TimeLogService;
import crystal.mobile.wallet.olms.ui.fragments.hr.HRDaySummaryFragment;
import crystal.mobile.wallet.olms.ui.fragments.hr.HREmployeeListFragment;
import crystal.mobile.wallet.olms.ui.fragments.manager.DaySummaryFragment;
import crystal.mobile.wallet.olms.ui.fragments.manager.MyApprovalFragment;
import crystal.mobile.wallet.olms.ui.fragments.manager.MySubordinatesListFragment;
import crystal.mobile.wallet.olms.ui.fragments.manager.SubordinatesReportFragment;
import crystal.mobile.wallet.olms.ui.fragments.my.MyLeaveBalanceFragment;
import crystal.mobile.wallet.olms.ui.fragments.my.MyReportFragment;
import crystal.mobile.wallet.service.ApiService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.sync.SyncUtil;
import crystal.mobile.wallet.timeattendance.fieldpunch.FieldPunchFragment;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRegularizationService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;
import crystal.mobile.wallet.timeattendance.service.AttendanceTimeLogService;
import crystal.mobile.wallet.timeattendance.ui.fragments.hr.HRAssociateListFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.hr.HRAttendanceDaySummaryFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.manager.AttendanceApprovalFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.manager.MySubordinatesListRequestFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.manager.SubDaySummaryFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.my.MyAttendanceReportFragment;
import crystal.mobile.wallet.timeattendance.ui.fragments.my.MyEventBalanceFragment;
import crystal.mobile.wallet.ui.HelperUtils;
import crystal.mobile.wallet.ui.SuccessListener;
import crystal.mobile.wallet.ui.fragments.CardDashboardFragment;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;
import crystal.mobile.wallet.ui.service.FirebaseService;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.utils.numberprogressbar.NumberProgressBar;
import crystal.mobile.wallet.virtualpunch.ApiSubTimeLogGeoApprovalModel;
import crystal.mobile.wallet.virtualpunch.TimeZoneChangedReceiver;
import crystal.mobile.wallet.virtualpunch.VirtualPunchFragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * The drawer, its toggle, navigationView, spinner and withBack are inherited from
 * BaseNavigationViewActivity. The activity listens both for drawer item clicks and for
 * ManualSync's progress, completion and failure callbacks. So the first-sync screen and the later
 * rebuild of the UI are driven from this one class.
 */
public class DashboardActivity extends BaseNavigationViewActivity
        implements NavigationView.OnNavigationItemSelectedListener, ManualSync.ManualSyncListener
{
    private static final String TAG = DashboardActivity.class.getSimpleName();
    /**
     * Preference key for the app version saved beside the push token. storeGcmToken always writes
     * -1 here, and getRegistrationId compares it with getAppVersion.
     */
    private static final String PROPERTY_APP_VERSION = "App_Version";
    /**
     * Preference key for the push registration token. An empty or missing value makes
     * validateGCMRegistration enqueue a new registration job.
     */
    public static final String PROPERTY_GCM_REG_ID = "GCM_Registration_Id";
    /**
     * Preference key for the flag that storeGcmNewTokenUpdateStatus sets. storeGcmToken resets it
     * to false whenever a token is stored.
     */
    public static final String PROPERTY_GCM_UPDATE_NEWTOKEN = "GCM_Registration_Update_Newtoken";
    /**
     * Boolean intent extra read in onBackPressed with a default of true. When it is false, a back
     * press on an empty back stack finishes the activity without the press-again toast.
     */
    public static final String SHOW_TOAST_ON_BACK = "ShowToastOnBack";
    /**
     * Intent extra key with two uses. continueUI compares it with ACTION_CHATBOT_EVENT_APPROVALS,
     * and processNotificationIntent reads it as the manager's decision, such as an approval status
     * or a poll answer.
     */
    public static final String ACTION = "Action";
    /**
     * Intent extra key for the notification's subject. A non-zero value makes continueUI call
     * processNotificationIntent. Each branch then reads it as a row _id, a subordinate EmployeeId
     * or a poll id, with -1 when it is absent.
     */
    public static final String ID = "Id";
    /**
     * The notification action strings are compared with getIntent().getAction() in
     * processNotificationIntent, not with the ACTION extra. A new action needs a matching branch
     * there before it has any effect.
     */
    public static final String ACTION_LEAVE_APPROVED_NOTIFY =
            "crystal.mobile.wallet.action.LEAVE_APPROVED";
    public static final String ACTION_DATEWISE_OD_APPROVED_NOTIFY =
            "crystal.mobile.wallet.action.DATEWISE_OD_APPROVED";
    public static final String ACTION_HOURLY_OD_APPROVED_NOTIFY =
            "crystal.mobile.wallet.action.HOURLY_OD_APPROVED";
    public static final String ACTION_PERMISSION_APPROVED_NOTIFY =
            "crystal.mobile.wallet.action.PERMISSION_APPROVED";
    public static final String ACTION_REGULARIZATION_APPROVED_NOTIFY =
            "crystal.mobile.wallet.action.REGULARIZATION_APPROVED";
    /**
     * Opens the user's attendance report when it arrives as the intent action.
     */
    public static final String ACTION_PUNCHES_NOTIFY =
            "crystal.mobile.wallet.action.MY_PUNCH";
    public static final String ACTION_WIFI_IN_OUT_PUNCH =
            "crystal.mobile.wallet.action.WIFI_IN_OUT_PUNCH";
    /**
     * The Id of this notification is a subordinate's EmployeeId, not a request row id.
     */
    public static final String ACTION_TEAM_PUNCHES_NOTIFY =
            "crystal.mobile.wallet.action.TEAM_PUNCH";
    public static final String ACTION_GEO_PUNCHES_NOTIFY =
            "crystal.mobile.wallet.action.GEO_PUNCH";
    /**
     * The SUB_ actions concern a subordinate's request. When an ACTION decision extra is present,
     * the request is approved, forwarded or rejected straight from the notification, without
     * showing a screen.
     */
    public static final String ACTION_SUB_LEAVE_APPROVAL_NOTIFY =
            "crystal.mobile.wallet.action.SUB_LEAVE_APPROVED";
    public static final String ACTION_SUB_DATEWISE_ON_DUTY_APPROVAL_NOTIFY =
            "crystal.mobile.wallet.action.SUB_DATEWISE_OD_APPROVED";
    public static final String ACTION_SUB_HOURLY_ON_DUTY_APPROVAL_NOTIFY =
            "crystal.mobile.wallet.action.SUB_HOURLY_OD_APPROVED";
    public static final String ACTION_SUB_PERMISSION_APPROVAL_NOTIFY =
            "crystal.mobile.wallet.action.SUB_PERMISSION_APPROVED";
    public static final String ACTION_SUB_REGULARIZATION_APPROVAL_NOTIFY =
            "crystal.mobile.wallet.action.SUB_REGULARIZATION_APPROVED";
    public static final String ACTION_SUB_GEOPUNCH_APPROVAL_NOTIFY =
            "crystal.mobile.wallet.action.SUB_GEOPUNCH_APPROVED";
    /**
     * Names of the double extras that a geo punch notification carries. Both must be present
     * before a map is offered.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    public static final String ACTION_EVENT_REQUEST_NOTIFY =
            "crystal.mobile.wallet.action.EVENT_REQUEST";
    public static final String ACTION_SUB_EXCESSTIME_APPROVAL_NOTIFY =
            "crystal.mobile.wallet.action.SUB_EXCESSTIME_APPROVED";
    public static final String ACTION_SUB_FIELDPUNCH_APPROVAL_NOTIFY =
            "crystal.mobile.wallet.action.SUB_FIELDPUNCH_APPROVED";

    public static final String ACTION_EXCESS_TIME_APPROVED_NOTIFY =
            "crystal.mobile.wallet.action.EXCESSTIME_APPROVED";
    public static final String ACTION_EVENT_REQUEST_CANCEL_NOTIFY =
            "crystal.mobile.wallet.action.EVENT_CANCEL";
    public static final String ACTION_EVENT_APPROVE_NOTIFY =
            "crystal.mobile.wallet.action.EVENT_APPROVED";
    /**
     * Matched against the ACTION extra, not the intent action, in continueUI. It opens the
     * approvals screen instead of the dashboard.
     */
    public static final String ACTION_CHATBOT_EVENT_APPROVALS = "crystal.mobile.wallet.action.CHATBOT_EVENT_APPROVALS";


    /**
     * The six EIP content actions below all open the announcements screen. The polling action also
     * records a vote first.
     */
    public static final String ACTION_EIP_POLLING = "crystal.mobile.wallet.action.EIP_POLLING";
    public static final String ACTION_EIP_BIRTHDAY = "crystal.mobile.wallet.action.EIP_BITHDAY";
    public static final String ACTION_EIP_SERVICE_ANNIVERSARY =
            "crystal.mobile.wallet.action.EIP_SERVICE_ANNI";
    public static final String ACTION_EIP_WEDDING_ANNIVERSARY =
            "crystal.mobile.wallet.action.EIP_WEDDING_ANNI";
    public static final String ACTION_EIP_ANNOUNCEMENT =
            "crystal.mobile.wallet.action.EIP_ANNOUNCEMENT";
    public static final String ACTION_EIP_EVENT = "crystal.mobile.wallet.action.EIP_EVENT";
    public static final String ACTION_EIP_THOUGHTS = "crystal.mobile.wallet.action.EIP_THOUGHTS";
    public Fragment currentFragment;
    public static final String ACTION_TASK_ASSIGNED_TO_NOTIFY_MSG =
            "crystal.mobile.wallet.taskmanager.action.MANAGER_APPROVAL_MSG";
    public static final String ACTION_TASK_REASSIGNED_TO_NOTIFY_MSG =
            "crystal.mobile.wallet.taskmanager.action.MY_TICKET_MSG";
    /**
     * Key in the activity-private preferences that addShortCut sets once the shortcut has been
     * requested.
     */
    private static final String PREF_KEY_SHORTCUT_ADDED = "PREF_KEY_SHORTCUT_ADDED";

    /**
     * Set only in onSyncCompleted. checkForMobileAppAccessPrivilage uses it to decide between
     * another sync and the unauthorised dialog, so a missing privilege cannot trigger endless
     * syncs.
     */
    private boolean manualSyncCompleted = false;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Because it starts at
     * 0, the first press on an empty back stack always shows the toast instead of finishing.
     */
    private long lastBackPressed = 0;
    /**
     * Set once the back stack listener in onBackPressed has been added, so it is added only once.
     */
    private boolean backStackListenerAdded = false;
    /**
     * These four services are created in onCreate, after the EXIT_APP check. An activity that
     * exits early never creates them.
     */
    private AttendanceDataService attService;
    /**
     * Registered in onCreate for time zone changes and unregistered in onDestroy. It stays null
     * when EXIT_APP makes onCreate return early.
     */
    TimeZoneChangedReceiver mTimeZoneReceiver;
    /**
     * Set by FirstTimeSetupFragment when its activity is created. updateProgress forwards
     * ManualSync progress only while it is non-null.
     */
    private FirstTimeSetupFragment firstTimeSyncFragment;
    /**
     * Result of ApiService.loadTimeAttendanceSetting, read in continueUI. True selects the Time
     * Attendance module id, the Time Attendance drawer branch and FieldPunchFragment. False
     * selects the OLMS equivalents.
     */
    private boolean loadTimeAttendanceSetting;
    /**
     * True only when the module setting row for IMEI validation holds "TRUE" in any case. It then
     * gates the field punch item on a matching device IMEI.
     */
    private boolean Setting_ValidateIMEI;
    boolean firstSyncCheck;
    /**
     * Module id chosen in continueUI. loadSettings uses it to filter its settings query, so it
     * must be set before loadSettings runs.
     */
    private String moduleId;
    private AttendanceTimeLogService timeLogService;
    private AttendanceRequestService requestService;
    private AttendanceRegularizationService regularizationService;
    /**
     * Profile delivered by loadHeaderData's callback. It stays null until that request succeeds,
     * and the feedback dialog falls back to name and code when it is null.
     */
    private ApiProfile apiProfile;
    /**
     * Activity-private preferences assigned in continueUI. addShortCut writes through this field,
     * so it needs continueUI to have run first.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Associate name and code sent with feedback. They stay null if no profile had loaded when
     * feedback was submitted.
     */
    private String name = null;
    private String code = null;
    /**
     * Installed dynamic modules, filled by loadNavItems and scanned by title on every drawer
     * selection.
     */
    List<AbstractDynamicModuleManager> dynamicModuleInstalledList;
    /**
     * Rebuilds the drawer item visibility when a local broadcast with action
     * "UpdateNavMenuReceiver" arrives. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver UpdateNavMenuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNavItems();

        }
    };


    /**
     * The first apply saves only the token. The later putBoolean and putInt go into the same
     * editor, and the second apply saves them. The -1 version matches what getAppVersion returns,
     * so getRegistrationId accepts this token afterwards.
     */
    public static void storeGcmToken(Context context, String token) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_GCM_REG_ID, token).apply();
        editor.putBoolean(PROPERTY_GCM_UPDATE_NEWTOKEN, false);
        editor.putInt(PROPERTY_APP_VERSION, -1);
        editor.apply();
    }
    /**
     * Records whether a refreshed push token still needs to be sent. The flag lives in the same
     * default preferences as the token.
     */
    public static void storeGcmNewTokenUpdateStatus(Context context, boolean status)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PROPERTY_GCM_UPDATE_NEWTOKEN, status).apply();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The drawer is marked on Home and given this class as its listener before anything else.
        // The false flag means the defaults from the settings XML are written only if they have
        // never been applied.
        super.onCreate(savedInstanceState);
        navigationView.setCheckedItem(R.id.home);
        navigationView.setNavigationItemSelectedListener(this);
        PreferenceManager.setDefaultValues(this, R.xml.settings_fragment, false);
        // An intent carrying EXIT_APP true closes the activity at once. Sync, services and
        // receivers are never started on this path.
        if (getIntent().getBooleanExtra("EXIT_APP", false)) {
            finish();
            return;
        }


        attService = new AttendanceDataService(this);
        timeLogService = new AttendanceTimeLogService(this);
        requestService = new AttendanceRequestService(this);
        regularizationService = new AttendanceRegularizationService(this);

        // startSync returns true when the first sync had already finished, so the UI can be built
        // now. False means a first sync has just started, so the waiting screen is shown, and
        // onSyncCompleted calls continueUI later.
        firstSyncCheck = ManualSync.firstSyncDone(this);
        if ( startSync()) {
            continueUI();
        } else {
            waitForFirstSync();
        }
        // Both receivers are registered whichever sync path was taken, so onDestroy always has
        // them to unregister.
        registerTimeZoneChangeReciever();
        LocalBroadcastManager.getInstance(this).registerReceiver(UpdateNavMenuReceiver,
                new IntentFilter("UpdateNavMenuReceiver"));

    }

    /**
     * Clears and reinflates the drawer menu resource. Items that loadNavItems does not explicitly
     * show keep that resource's default visibility.
     */
    @Override
    public void setNavigationViewMenu() {
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.activity_main_drawer);
    }

    /**
     * Builds the working UI once synced data exists. It is called from onCreate, retrySync and
     * onSyncCompleted, so it may run more than once in the activity's life. Any exception is
     * logged and leaves the screen as it was.
     */
    private void continueUI() {
        try {
            // When access is missing, the check itself starts a sync or shows a blocking dialog,
            // so returning here only stops this run of the UI build.
            if (!checkForMobileAppAccessPrivilage()) {
                return;
            }
            // The module id must be chosen before loadSettings, which filters by it. loadNavItems
            // reads the flag to pick its branch.
            loadTimeAttendanceSetting = new ApiService(DashboardActivity.this).loadTimeAttendanceSetting();
            if (loadTimeAttendanceSetting) {
                moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e"; // Time Attendance
            } else {
                moduleId = "e4e5b55d-9734-4a01-9e93-534f94994e5d"; // OLMS - DEFAULT
            }


            // Undoes the lock and the hidden indicator that waitForFirstSync applied.
            toggle.setDrawerIndicatorEnabled(true);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            // loadHeaderData returns before its profile arrives. The settings and drawer items are
            // read synchronously from the local database.
            loadHeaderData();
            loadSettings();
            loadNavItems();
            validateGCMRegistration();


            sharedPreferences = getPreferences(MODE_PRIVATE);
            sharedPreferences.getBoolean(PREF_KEY_SHORTCUT_ADDED, false);

            // A chatbot intent opens approvals, filtered by its Category extra when one is given.
            // Otherwise the dashboard is shown and the alarm setter runs.
            if(getIntent().getExtras() != null && !StringUtil.isNullOrEmpty(getIntent().getExtras().getString(ACTION))
                    && getIntent().getExtras().getString(ACTION).equals(ACTION_CHATBOT_EVENT_APPROVALS)){
                if(getIntent().getExtras().getString("Category") != null)
                    showFragment( AttendanceApprovalFragment.getNewInstance(getIntent().getExtras().getString("Category")),"My Approvals");
                else
                    showFragment( new AttendanceApprovalFragment(),"My Approvals");
            }
            else {
                showFragment(new CardDashboardFragment(), getString(R.string.dashboard));
                new SetAlarm().alarmSetter(this);
            }
            // getInt returns 0 when the Id extra is absent, so only intents carrying a non-zero Id
            // are routed through processNotificationIntent. It runs after the dashboard is shown,
            // so the notification's screen ends up on top with the dashboard below it.
            if (getIntent().getExtras() != null && getIntent().getExtras().getInt(ID) != 0) {
                processNotificationIntent();
            }


        } catch (Exception e) {
            CrystalLog.e(TAG, "Error", e);
        }
    }

    /**
     * Requests a pinned launcher shortcut to ChatBotActivity and also adds it as a dynamic
     * shortcut, but only where the launcher supports pinning. The preference flag is set even when
     * pinning is unsupported. commit writes it synchronously.
     */
    private void addShortCut() {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
            ShortcutInfoCompat pinShortcutInfo =
                    new ShortcutInfoCompat.Builder(DashboardActivity.this, "Eedo")
                            .setIntent(new Intent(this, ChatBotActivity.class).setAction(Intent.ACTION_MAIN))
                            .setShortLabel("Eedo")
                            .setIcon(IconCompat.createWithResource(this, R.drawable.eedo))
                            .build();
            ShortcutManagerCompat.requestPinShortcut(this,pinShortcutInfo, null);
            ShortcutManagerCompat.addDynamicShortcuts(this,
                     Collections.singletonList(pinShortcutInfo));
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_KEY_SHORTCUT_ADDED, true);
        editor.commit();
    }

    /**
     * The feedback dialog cannot be dismissed with back or an outside tap. Close and cancel both
     * set the ShowFeedback preference to true, but a successful submit does not set it.
     */
    private void showFeedbackDialog() {
        Dialog dialog = new Dialog(DashboardActivity.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.feedback_dialog);
        dialog.setCancelable(false);
        AppCompatRatingBar design = dialog.findViewById(R.id.designRating);
        AppCompatRatingBar lookFeel = dialog.findViewById(R.id.lookFeel);
        AppCompatRatingBar performance = dialog.findViewById(R.id.performance);
        AppCompatEditText improvement = dialog.findViewById(R.id.improvement);
        AppCompatEditText suggestions = dialog.findViewById(R.id.suggestions);
        View close = dialog.findViewById(R.id.close);
        View cancel = dialog.findViewById(R.id.cancel);
        View submit = dialog.findViewById(R.id.submit);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                PreferenceHelper.setPreference(DashboardActivity.this,"ShowFeedback",true);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submission needs at least one of the two text boxes to be filled. The star
                // ratings alone are not enough.
                if(StringUtil.isNullOrEmpty(suggestions.getText().toString()) && StringUtil.isNullOrEmpty(improvement.getText().toString())) {
                    Toast.makeText(DashboardActivity.this, "Provide improvement/suggestion to submit", Toast.LENGTH_LONG).show();
                }
                else {
                    // Takes the name and code from the loaded profile. If no profile has arrived,
                    // the values from an earlier submission, or null, are sent.
                    if (apiProfile != null) {
                        CompanyDetails details = apiProfile.getCompanyInfo();
                        name = details.getAssociateName();
                        code = details.getAssociateCode();
                    }
                    FirebaseService firebaseService = new FirebaseService(DashboardActivity.this);
                    // The dialog is dismissed only from FirebaseService's success callback, so it
                    // stays open until the upload reports success.
                    firebaseService.uploadFile(name, code, design.getRating()
                            , lookFeel.getRating()
                            , performance.getRating()
                            , improvement.getText().toString(), suggestions.getText().toString(), new SuccessListener() {
                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                PreferenceHelper.setPreference(DashboardActivity.this,"ShowFeedback",true);
            }
        });
        dialog.show();
    }

    /**
     * Reads the field punch setting rows for the chosen module and keeps only the IMEI validation
     * flag. If that row is absent, Setting_ValidateIMEI keeps its previous value, false on first
     * use.
     */
    private void loadSettings() {
        TableHelper database = DataSetHelper.getTableHelper(this,
                WalletDatabase.class, ApiModuleSettingModel.class);
        // Setting names are matched exactly against the stored Name column. A name here that
        // differs from the stored row is silently not returned.
        List<ApiModuleSettingModel> modules =
                database.getList("Name IN ( \"Mobile_FieldPunch_ValidateIMEI\", " +
                        "\"Mobile_FieldPunch_AskRemarks\", " +
                        "\"Mobile_FieldPunch_RemarksMandatory\", " +
                        "\"Mobile_FieldPunch_TimeTolerance\", " +
                        "\"Mobile_FieldPunch_AccuracyTolerance\", " +
                        "\"Mobile_FieldPunch_InternetRequired\", " +
                        "\"Mobile_FieldPunch_UseLastKnownPosition\", " +
                        "\"Mobile_FieldPunch_Core_GeoLocation\", " +
                        "\"Mobile_FieldPunch_OLMS_VirtualPunchTimingSettings\", " +
                        "\"Mobile_FiledPunch_OLMS_GeoPunchApprovalRequired\", " +
                        "\"Mobile_FieldPunch_LocationMandatory\" ) " +
                        "AND ModuleId = ?", new String[]{moduleId}, null, null);

        // Only one name is tested, so the other rows fetched by the query do not change any field.
        for (ApiModuleSettingModel module : modules) {
            if ("Mobile_FieldPunch_ValidateIMEI".equals(module.getName())) {
                Setting_ValidateIMEI = "TRUE".equalsIgnoreCase(module.getValue());
            }
        }
    }

    /**
     * Shows or hides drawer items by whether fixed menu ids appear among the synced menu rows. Ids
     * are UUIDs, compared by value, so an id written in upper case still matches. It runs from
     * continueUI and again on each UpdateNavMenuReceiver broadcast.
     */
    public void loadNavItems() {
        Menu menu = navigationView.getMenu();

        WalletDatabase database = WalletDatabase.getHelper(this);
        TableHelper menuDB = database.getTableHelper(ApiMenuModel.class);
        List<ApiMenuModel> tmp = (List<ApiMenuModel>)
                menuDB.getList(null, null, null, null);
        // The map is used only as a set of the ids present. The names it stores are never read.
        HashMap<UUID, String> menuIds = new HashMap<>();
        for (ApiMenuModel model : tmp) {
            menuIds.put(model.getId(), model.getName());
        }
        // These five items are decided the same way in both modules: the item is shown only when
        // its id is present.
        UUID PROFILE_ID = UUID.fromString("e97e2334-8170-41af-9011-d495191840f5");
        UUID POLICIES_ID = UUID.fromString("3218a329-713a-4838-b8dc-bcb2d7a5f193");
        UUID PAYSLIP_ID = UUID.fromString("cbac74b8-70ec-4117-a117-3a55333e054e");
        UUID BENIFIT_ID = UUID.fromString("3370e6e9-6962-4299-89b0-43944238050e");
        UUID MAGAZINE_ID = UUID.fromString("b4b11063-7dea-4f39-8e87-94b00d4a039f");

        boolean hasProfile = menuIds.containsKey(PROFILE_ID);
        MenuItem profile = menu.findItem(R.id.profile);
        profile.setVisible(hasProfile);

        boolean hasPayslip = menuIds.containsKey(PAYSLIP_ID);
        MenuItem payslip = menu.findItem(R.id.salaryDetails);
        payslip.setVisible(hasPayslip);

        boolean hasPF = menuIds.containsKey(BENIFIT_ID);
        MenuItem pfDetails = menu.findItem(R.id.pfDetails);
        pfDetails.setVisible(hasPF);

        boolean hasPolicy = menuIds.containsKey(POLICIES_ID);
        MenuItem policy = menu.findItem(R.id.policy);
        policy.setVisible(hasPolicy);

        boolean hasMagazine = menuIds.containsKey(MAGAZINE_ID);
        MenuItem magazine = menu.findItem(R.id.magazine);
        magazine.setVisible(hasMagazine);

        /**
         * display modules which are installed only by getting names from
         * installedModules from dynamic module factory
         */

        dynamicModuleInstalledList = DynamicModuleFactory.getInstance().getInstalledModules(getApplicationContext());
        // Any existing submenu whose header contains "Modules" is removed before a new "Modules"
        // submenu is added, so repeated calls to loadNavItems do not list installed modules twice.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getSubMenu() != null)
                if (menu.getItem(i).getSubMenu().getItem().toString().contains("Modules")) {
                    // After a removal the next item shifts into slot i, so i-- makes the loop test
                    // that slot again. For example, removing the item at 3 moves item 4 to 3, and
                    // the following i++ returns to 3.
                    menu.removeItem(menu.getItem(i).getItemId());
                    i--;
                }
        }
        // A fresh Modules submenu is added even when no module is installed, so the drawer always
        // ends with one.
        SubMenu mymodules = menu.addSubMenu("Modules");
        for (int modules = 0; modules < dynamicModuleInstalledList.size(); modules++) {
            mymodules.getItem().setVisible(true);
            // Each module item gets its list index as both id and order, so getItem(modules) on
            // the next line returns the item just added. onNavigationItemSelected matches these
            // items by title, not by id.
            mymodules.add(0, modules, modules, dynamicModuleInstalledList.get(modules).getModuleName());
            mymodules.getItem(modules).setIcon(dynamicModuleInstalledList.get(modules).getDrawable());
        }

        // The OLMS branch sets every item both visible and hidden. The time attendance branch only
        // turns items on, except a_Approval, so its other items keep the menu resource's default
        // (hidden) when the id is absent.
        if (!loadTimeAttendanceSetting) {
            // In OLMS mode every item is set explicitly both ways. Items hidden by one module set
            // are therefore not left visible after a later rebuild.
            boolean hasFieldPunch = menuIds.containsKey(UUID.fromString("571a838a-10cc-453a-82f7-7dfe10ae1def"));
            MenuItem fieldPunch = menu.findItem(R.id.fieldPunch);
            if (hasFieldPunch) {
                fieldPunch.setVisible(true);
            } else {
                fieldPunch.setVisible(false);
            }

            boolean hasMyReport = menuIds.containsKey(UUID.fromString("ed72770b-ca3d-4dc8-ab49-1f2c7b8a5527"));
            MenuItem myReport = menu.findItem(R.id.myReport);
            if (hasMyReport) {
                myReport.setVisible(true);
            } else {
                myReport.setVisible(false);
            }

            UUID MENU_MY_SUBORDINATES = UUID.fromString("79687157-90CD-416E-A1ED-1FBE5BA5424E");
            UUID MENU_MY_APPROVALS = UUID.fromString("9E905801-956B-49DB-A8E0-7F47D216E010");
            UUID MENU_MY_DAY_SUMMARY = UUID.fromString("7ab63f14-6130-496c-9bab-bbd66f574236");
            UUID MENU_MY_TEAM_PROFILE = UUID.fromString("2DCA6423-D7BD-4B20-8B1E-642F4BF44A54");
            // The My Team group is shown if any one of its four ids is present.
            boolean hasTeam = menuIds.containsKey(MENU_MY_SUBORDINATES) || menuIds.containsKey(MENU_MY_APPROVALS) || menuIds.containsKey(MENU_MY_DAY_SUMMARY) || menuIds.containsKey(MENU_MY_TEAM_PROFILE);
            MenuItem myTeam = menu.findItem(R.id.myTeam);
            myTeam.setVisible(hasTeam);
            // The team report needs both the subordinates id and the day summary id. Either one
            // alone hides it.
            if (menuIds.containsKey(MENU_MY_SUBORDINATES) && menuIds.containsKey(MENU_MY_DAY_SUMMARY)) {
                MenuItem myTeamReport = menu.findItem(R.id.myTeamReport);
                myTeamReport.setVisible(true);
            } else {
                MenuItem myTeamReport = menu.findItem(R.id.myTeamReport);
                myTeamReport.setVisible(false);
            }


            // The approval flag is also stored through SettingsFragment, so code outside the
            // drawer can tell whether approvals are available.
            if (menuIds.containsKey(MENU_MY_APPROVALS)) {
                MenuItem myApproval = menu.findItem(R.id.myApproval);
                myApproval.setVisible(true);
                SettingsFragment.setHasApprovalMenuId(this, true);

            }else {
                SettingsFragment.setHasApprovalMenuId(this, false);
            }
            if (menuIds.containsKey(MENU_MY_TEAM_PROFILE)) {
                MenuItem myTeamReport = menu.findItem(R.id.myTeamProfile);
                myTeamReport.setVisible(true);
            } else {
                MenuItem myTeamReport = menu.findItem(R.id.myTeamProfile);
                myTeamReport.setVisible(false);
            }
            if (menuIds.containsKey(MENU_MY_DAY_SUMMARY)) {
                MenuItem daysReport = menu.findItem(R.id.daysReport);
                daysReport.setVisible(true);
            } else {
                MenuItem daysReport = menu.findItem(R.id.daysReport);
                daysReport.setVisible(false);
            }
            UUID MENU_EIP_ATTENDANCE_REPORTS = UUID.fromString("7fda0010-2213-4542-beaf-01ff79a3cead");
            UUID MENU_HR_DAY_SUMMARY = UUID.fromString("b381a455-2210-4d99-97c8-ce28c8981e9f");
            UUID MENU_EIP_SHIFT_DETAILS = UUID.fromString("c0b16f30-2ceb-408b-86eb-0a19c99d6973");
            UUID MENU_HR_EMPLOYEE_PROFILE = UUID.fromString("542F1C6D-8BA3-46EB-B4EC-49C1813E4E79");

            // The HR group is shown if any of its four ids is present. The employee report below
            // needs both the attendance report id and the shift details id.
            boolean hasHRAttendance = menuIds.containsKey(MENU_EIP_ATTENDANCE_REPORTS) || menuIds.containsKey(MENU_HR_DAY_SUMMARY) || menuIds.containsKey(MENU_EIP_SHIFT_DETAILS) || menuIds.containsKey(MENU_HR_EMPLOYEE_PROFILE);
            MenuItem hr = menu.findItem(R.id.hr);
            hr.setVisible(hasHRAttendance);
            if (menuIds.containsKey(MENU_EIP_ATTENDANCE_REPORTS) && menuIds.containsKey(MENU_EIP_SHIFT_DETAILS)) {
                MenuItem employeeReport = menu.findItem(R.id.employeeReport);
                employeeReport.setVisible(true);
            } else {
                MenuItem employeeReport = menu.findItem(R.id.employeeReport);
                employeeReport.setVisible(false);
            }
            if (menuIds.containsKey(MENU_HR_DAY_SUMMARY)) {
                MenuItem daySummary = menu.findItem(R.id.daySummary);
                daySummary.setVisible(true);
            } else {
                MenuItem daySummary = menu.findItem(R.id.daySummary);
                daySummary.setVisible(false);
            }
            if (menuIds.containsKey(MENU_HR_EMPLOYEE_PROFILE)) {
                MenuItem employeeProfile = menu.findItem(R.id.employeeProfile);
                employeeProfile.setVisible(true);
            } else {
                MenuItem employeeProfile = menu.findItem(R.id.employeeProfile);
                employeeProfile.setVisible(false);
            }

        } else {
            // The four HR ids in this branch have the same values as the OLMS branch's HR ids. The
            // same server menu rows therefore unlock the HR items in either mode.
            UUID MenuID_AttendanceReport = UUID.fromString("dafa2031-a59c-474d-85bf-b19e8b91d65b");
            UUID MenuID_EventBalance = UUID.fromString("a644fd15-afd5-4a6e-82df-5fb4ab58e868");
            UUID MenuID_TeamAttendanceReport = UUID.fromString("3ccbb912-4a82-4b1f-804b-8365ddea1435");
            UUID MenuId_TeamAttendanceApproval = UUID.fromString("319570ae-4ef0-4838-b3b1-225249d65c60");
            UUID.fromString("792643f9-e29f-4f97-ad63-23dce709317d");
            UUID MenuID_TeamAttendanceEntry = UUID.fromString("cb5efb5e-d549-4fbe-b837-7b032d25005d");
            UUID.fromString("47cca433-1109-41dd-bcd8-d59764c7ebf3");
            UUID MenuID_HrAttendanceReport = UUID.fromString("7fda0010-2213-4542-beaf-01ff79a3cead");
            UUID MenuID_HrDaySummary = UUID.fromString("b381a455-2210-4d99-97c8-ce28c8981e9f");
            UUID MenuID_HrShiftDetails = UUID.fromString("c0b16f30-2ceb-408b-86eb-0a19c99d6973");
            UUID MenuID_HrEmployeeProfile = UUID.fromString("542F1C6D-8BA3-46EB-B4EC-49C1813E4E79");

            if (menuIds.containsKey(UUID.fromString("571a838a-10cc-453a-82f7-7dfe10ae1def"))) {
                MenuItem fieldPunch = menu.findItem(R.id.fieldPunch);
                fieldPunch.setVisible(true);
            }

            /**
             * Attendance Reports
             */
            if (menuIds.containsKey(MenuID_AttendanceReport)) {
                MenuItem myAttendanceReport = menu.findItem(R.id.myAttendanceReport);
                myAttendanceReport.setVisible(true);
            }
            if (menuIds.containsKey(MenuID_EventBalance)) {
                MenuItem eventBalance = menu.findItem(R.id.eventBalance);
                eventBalance.setVisible(true);
            }
            /**
             * Team Attendance
             */
            if (menuIds.containsKey(MenuID_TeamAttendanceReport)) {

                MenuItem teamAttendanceReport = menu.findItem(R.id.a_TeamReport);
                teamAttendanceReport.setVisible(true);

                MenuItem teamDaySummary = menu.findItem(R.id.teamDaySummary);
                teamDaySummary.setVisible(true);
            }

            if (menuIds.containsKey(MenuID_TeamAttendanceEntry)) {
                MenuItem teamAttendanceApproval = menu.findItem(R.id.a_TeamEntry);
                teamAttendanceApproval.setVisible(true);
            }
            /**
             * HR Attendance
             */
            if (menuIds.containsKey(MenuID_HrAttendanceReport) && menuIds.containsKey(MenuID_HrShiftDetails)) {
                MenuItem hrReport = menu.findItem(R.id.a_HrReport);
                hrReport.setVisible(true);
            }
            if (menuIds.containsKey(MenuID_HrDaySummary)) {
                MenuItem hrDayReport = menu.findItem(R.id.a_HrDayReport);
                hrDayReport.setVisible(true);
            }
            if (menuIds.containsKey(MenuID_HrEmployeeProfile)) {
                MenuItem hrProfile = menu.findItem(R.id.a_HrProfile);
                hrProfile.setVisible(true);
            }
            /**
             * Approvals
             */
            if (menuIds.containsKey(MenuId_TeamAttendanceApproval)) {
                MenuItem myApproval = menu.findItem(R.id.a_Approval);
                myApproval.setVisible(true);
                SettingsFragment.setHasApprovalMenuId(this, true);

            }
            else {
                MenuItem myApproval = menu.findItem(R.id.a_Approval);
                myApproval.setVisible(false);
                SettingsFragment.setHasApprovalMenuId(this, false);
            }
        }
    }

    /**
     * Closes the drawer, then shows the screen for the item's id. The fixed ids are tested first,
     * then the installed modules by title, and the method always returns true so the item is shown
     * as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // withBack becomes true only when the screen being left is the card dashboard.
        withBack = (getSupportFragmentManager()
                .findFragmentById(R.id.mainContainer) instanceof CardDashboardFragment);
        if (id == R.id.home) {
            showFragment(new CardDashboardFragment(), "DashBoard");
        } else if (id == R.id.fieldPunch) {
            CrystalLog.v("Setting_ValidateIMEI", String.valueOf(Setting_ValidateIMEI));
            // With validation on, the IMEI stored for the user must be non-empty and equal,
            // ignoring case, to this device's IMEI. If not, only a toast is shown. An empty stored
            // value, for example from a missing ApiMyInfo row, always fails.
            if (Setting_ValidateIMEI) {
                String storedIMEI = getUserIMEI();
                if (!StringUtil.isNullOrEmpty(storedIMEI) && HelperUtils.getPhoneIMEI(this).equalsIgnoreCase(storedIMEI)) {
                    showFieldPunchFragment();
                } else {
                    CrystalLog.e(TAG, "IMEI is not matching. Clear old IMEI, because he changed his phone.");
                    Util.showToast(this, getString(R.string.imei_mismatched), Toast.LENGTH_LONG);
                }
            } else {
                showFieldPunchFragment();
            }
        } else if (id == R.id.profile) {
            showFragment(new LoadProfileFragment(), "Profile");
        } else if (id == R.id.salaryDetails) {
            // The screens preceded by hideSpinner hide the toolbar spinner before they are shown.
            hideSpinner();
            showFragment(new EIPPayslipTaxFragment(), "Salary Details");
        } else if (id == R.id.pfDetails) {
            hideSpinner();
            showFragment(new EIPPFFragment(), "PF Details");
        } else if (id == R.id.policy) {
            hideSpinner();
            showFragment(new EIPPoliciesFragment(), "Policy");
        } else if (id == R.id.magazine) {
            hideSpinner();
            showFragment(new EIPMagazineFragment(), "Magazine");
        } else if (id == R.id.events) {
            showFragment(new EIPHomeFragment(), "Announcements");
        } else if (id == R.id.myReport) {
            showFragment(new MyReportFragment(), "My Reports");
        } else if (id == R.id.leaveBalance) {
            showFragment(new MyLeaveBalanceFragment(), "Leave Balance");
        } else if (id == R.id.myApproval) {
            hideSpinner();
            showFragment(new MyApprovalFragment(), "My Approval");
        } else if (id == R.id.myTeamReport) {
            showFragment(MySubordinatesListFragment.newInstance("OLMS"), "Team Reports");
        } else if (id == R.id.daysReport) {
            hideSpinner();
            showFragment(new DaySummaryFragment(), "Day's Report");
        } else if (id == R.id.myTeamProfile) {
            hideSpinner();
            showFragment(new ManagerAssociateProfileFragment(), "Team Profile");
        } else if (id == R.id.employeeReport) {
            showFragment(HREmployeeListFragment.newInstance(), "Attendance Report");
        } else if (id == R.id.employeeProfile) {
            hideSpinner();
            // Passes the same module id that continueUI uses in OLMS mode, in upper case. The
            // a_HrProfile branch passes the Time Attendance id.
            showFragment(HRAssoicateProfileFragment.newInstance("E4E5B55D-9734-4A01-9E93-534F94994E5D"), "Employee Profile");
        } else if (id == R.id.daySummary) {
            hideSpinner();
            showFragment(new HRDaySummaryFragment(), "Day's Summary");
        } else if (id == R.id.myAttendanceReport) {
            showFragment(new MyAttendanceReportFragment(), "Time Attendance");
        } else if (id == R.id.eventBalance) {
            showFragment(new MyEventBalanceFragment(), "My Event Balance");
        } else if (id == R.id.a_TeamReport) {
            showFragment(MySubordinatesListFragment.newInstance("Attendance"), "Team Attendance Report");
        } else if (id == R.id.a_TeamEntry) {
            showFragment(new MySubordinatesListRequestFragment(), "Team Attendance Entry");
        } else if (id == R.id.a_Approval) {
            hideSpinner();
            showFragment(new AttendanceApprovalFragment(), "My Approval");
        } else if (id == R.id.teamDaySummary) {
            showFragment(new SubDaySummaryFragment(), "Team Day's Report");
        } else if (id == R.id.a_HrReport) {
            showFragment(HRAssociateListFragment.newInstance(), "HR Attendance Report");
        } else if (id == R.id.a_HrDayReport) {
            showFragment(new HRAttendanceDaySummaryFragment(), "HR Day's Report");
        } else if (id == R.id.a_HrProfile) {
            hideSpinner();
            showFragment(HRAssoicateProfileFragment.newInstance("ff1c1a44-2cf6-4335-9c76-4c9fea003a8e"), "Employee Profile");
        } else if (id == R.id.syncNow) {
            // withBack is cleared because doManualSync replaces the screen with the setup fragment
            // and locks the drawer.
            withBack = false;
            doManualSync();
        } else if (id == R.id.settings) {
            startActivity(SettingsActivity.class);
        }else if(id == R.id.feedback){
            showFeedbackDialog();
        }
        // Runs after the id checks for every selection. An item whose title is contained in a
        // module's name also launches that module's activity.
        for (AbstractDynamicModuleManager module : dynamicModuleInstalledList) {
            if (module.getModuleName().contains(item.toString())) {
                launchActivity(module.getLaucherActivity());
            }
        }
        return true;
    }

    /**
     * The field punch item opens a different screen in each mode: FieldPunchFragment for Time
     * Attendance and VirtualPunchFragment for OLMS.
     */
    private void showFieldPunchFragment() {
        if (loadTimeAttendanceSetting) {
            showFragment(new FieldPunchFragment(), "Field Punch");
        } else {
            showFragment(new VirtualPunchFragment(), "Virtual Punch");
        }
    }

    public void hideSpinner() {
        AppCompatSpinner spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.GONE);
    }

    /**
     * Looks up the ApiMyInfo row whose AssociateId equals the stored UserId preference, which
     * defaults to -1. It returns an empty string when no row matches, which makes the IMEI check
     * fail.
     */
    public String getUserIMEI() {
        TableHelper database = DataSetHelper.
                getTableHelper(this, WalletDatabase.class, ApiMyInfo.class);
        ApiMyInfo info = (ApiMyInfo) database.getItem(null,
                "AssociateId = " + PreferenceHelper.getPreferenceInt(this,
                        "UserId", -1), null, null);
        return info == null ? "" : info.getIMEI();
    }

    /**
     * Fills the drawer header asynchronously from the profile service. Each text field is set only
     * when its value is non-empty, so the layout's text remains otherwise. The photo is loaded by
     * associate code, or set to the default image when there is no code.
     */
    public void loadHeaderData() {
        View nav = navigationView.getHeaderView(0);
        final TextView name = nav.findViewById(R.id.name);
        final TextView code = nav.findViewById(R.id.empNo);
        final TextView designation = nav.findViewById(R.id.designation);
        final AssociateImageView photo = nav.findViewById(R.id.photo);


        ProfileService service = new ProfileService(this);
        service.getMyProfile(new RequestListener<ApiProfile>() {
            @Override
            public void onSuccess(String serviceName, ApiProfile response) {
                // Storing the profile lets the feedback dialog send the associate's name and code
                // later.
                apiProfile = response;
                CompanyDetails info = response.getCompanyInfo();

                if (!StringUtil.isNullOrEmpty(info.getAssociateName())) {
                    name.setText(info.getAssociateName());
                }
                if (!StringUtil.isNullOrEmpty(info.getAssociateCode())) {
                    code.setText(info.getAssociateCode());
                }
                if (!StringUtil.isNullOrEmpty(info.getDesignation())) {
                    designation.setText(info.getDesignation());
                }

                if (!StringUtil.isNullOrEmpty(info.getAssociateCode())) {
                    photo.setAssociateCode(info.getAssociateCode());
                } else {
                    photo.setImageResource(R.drawable.default_profile_image);
                }

            }

            @Override
            public void onError(String url, int status) {

            }
        });
    }


    private void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Called by FirstTimeSetupFragment when it attaches, so the activity can forward progress to
     * it.
     */
    private void firstTimeSyncFragment(FirstTimeSetupFragment fragment) {
        firstTimeSyncFragment = fragment;
    }

    /**
     * Called by ManualSync during a sync. Progress reported before the fragment registers is
     * dropped.
     */
    @Override
    public void updateProgress(int max, int current) {
        if (firstTimeSyncFragment != null) {
            firstTimeSyncFragment.updateProgress(max, current);
        }
    }

    /**
     * manualSyncCompleted is set before continueUI. A still-missing access privilege then shows
     * the unauthorised dialog instead of starting yet another sync. The isFinishing check stops
     * work on a closing activity.
     */
    @Override
    public void onSyncCompleted() {
        if (isFinishing()) {
            return;
        }
        manualSyncCompleted = true;
        continueUI();
    }

    /**
     * Offers Retry, which reruns startSync through retrySync, or sending logs. Failure to build
     * the dialog, such as on a closing window, is only logged.
     */
    @Override
    public void onSyncFailed(int errorCode, String message) {
        if (isFinishing()) {
            return;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.unable_to_sync));
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int id) {
                    retrySync();
                }
            });
            builder.setNegativeButton(getString(R.string.send_logs_btn_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int id) {
                    CrystalLog.d(TAG, "Sending logs by clicking SEND LOG in error dialog");
                    sendLogsWithMessage();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    /**
     * Registers the periodic sync on every call, and Android updates an existing one for the same
     * account, authority and extras instead of adding another. Before the first sync it starts a
     * synchronous first sync with this activity as listener and returns false. Afterwards it
     * requests an expedited manual sync, schedules the geofence job and returns true.
     */
    public boolean startSync() {
        Account account = SyncUtil.GetSyncAccount(this);
        ContentResolver resolver = getContentResolver();
        long interval = SyncUtil.getSyncIntervalInSeconds(this);
        ContentResolver.addPeriodicSync(account,
                "crystal.mobile.wallet.sync.WalletContentProvider",
                Bundle.EMPTY, interval);
        if (!ManualSync.firstSyncDone(this)) { // Do Synchronously
            // Turning on per-account auto sync first means that, on a first run, the following
            // prompt appears only when the device-wide sync switch is off.
            ContentResolver.setSyncAutomatically(account, "crystal.mobile.wallet.sync.WalletContentProvider", true);
            EnableAutoSyncIfDisabled(account, resolver);
            ManualSync.doFirstSync(getApplicationContext(), this);
            return false;
        } else { // Do Asynchronously

            EnableAutoSyncIfDisabled(account, resolver);

            Bundle settings = new Bundle();
            // The manual and expedited extras make this a one-off sync run ahead of the periodic
            // schedule.
            settings.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settings.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(account, "crystal.mobile.wallet.sync.WalletContentProvider", settings);
            CrystalLog.d("kishore", "DashboardActivity  isrecurring:true");
           GeofenceHelper.scheduleGeofenceJobService(this,true);
            return true;
        }
    }

    /**
     * Prompts when either the device-wide or the per-account automatic sync is off. Accepting
     * turns both on. Cancelling changes nothing, and the caller still goes on with its sync
     * request.
     */
    private void EnableAutoSyncIfDisabled(final Account account, final ContentResolver resolver) {
        boolean isMasterSyncAutomatically = ContentResolver.getMasterSyncAutomatically();
        boolean isAutoSync = ContentResolver.getSyncAutomatically(account, "crystal.mobile.wallet.sync.WalletContentProvider");

        if (!isMasterSyncAutomatically || !isAutoSync) {
            DialogHelper.showConfirmDialog(this,
                    getString(R.string.auto_sync),
                    "Auto Sync is disabled. You need to enable Auto Sync to synchronize the data with server.",
                    getString(R.string.auto_sync),
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ContentResolver.setSyncAutomatically(account, "crystal.mobile.wallet.sync.WalletContentProvider", true);
                            ContentResolver.setMasterSyncAutomatically(true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        }
    }

    /**
     * Repeats onCreate's choice: continueUI when data already exists, otherwise the waiting screen
     * while the first sync runs.
     */
    private void retrySync() {
        if (startSync()) {
            continueUI();
        } else {
            waitForFirstSync();
        }
    }

    /**
     * Locks the drawer closed and hides its indicator, so no item can be chosen before data
     * exists. continueUI unlocks both.
     */
    private void waitForFirstSync() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toggle.setDrawerIndicatorEnabled(false);
        showFragment(new FirstTimeSetupFragment(), getString(R.string.please_wait));
    }


    /**
     * Skips the refresh before the first sync, so it does not compete with the first sync that
     * onCreate started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ManualSync.firstSyncDone(this)) {
            Log.d("URL:", "Triggered sync for all URLs");
            Helper.startSync(getApplicationContext());
        }

    }

    /**
     * The receiver is registered on the activity, so it only hears time zone changes while the
     * activity exists.
     */
    private void registerTimeZoneChangeReciever() {
        CrystalLog.d(TAG, "Registered: TimeZoneChangedReceiver");
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
        mTimeZoneReceiver = new TimeZoneChangedReceiver();
        registerReceiver(mTimeZoneReceiver, filter);
    }

    /**
     * Grants access only when a synced module row has the fixed access module id. A null or empty
     * module list counts as no access. Without access it returns false and either syncs or shows a
     * dialog.
     */
    private boolean checkForMobileAppAccessPrivilage() {
        WalletDatabase database = WalletDatabase.getHelper(this);
        TableHelper module = database.getTableHelper(ApiModuleModel.class);
        List<ApiModuleModel> tmp = (List<ApiModuleModel>) module.getList(null, null, null, null);
        boolean hasPrivilage = false;
        UUID MOBILE_APP_ACCESS_MODULE_ID = UUID.fromString("5333c595-9600-43d7-a2fb-97c0c088db66");
        if (tmp != null) {
            for (ApiModuleModel model : tmp) {
                if (model.getId().equals(MOBILE_APP_ACCESS_MODULE_ID)) {
                    hasPrivilage = true;
                    break;
                }
            }
        }
        if (!hasPrivilage) {
            // Before any manual sync has completed, missing access may only mean stale data, so a
            // sync runs first. onSyncCompleted then calls continueUI and this check again. If
            // access is still missing, the dialog appears, and OK or cancel closes the activity.
            if (manualSyncCompleted) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.unauthorised_access));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int id) {
                            finish();
                        }
                    });

                    builder.setNegativeButton(getString(R.string.send_logs_btn_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int id) {
                            sendLogsWithMessage();
                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });

                    builder.create().show();
                } catch (Exception e) {
                    CrystalLog.e(TAG, "Alert Dialog failed", e);
                }
            } else {
                doManualSync();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Starts a full sync with this activity as its listener and shows the progress screen. The UI
     * is rebuilt in onSyncCompleted.
     */
    public void doManualSync() {
        ManualSync.doFirstSync(this, this);
        waitForFirstSync();
    }

    /**
     * Enqueues the push registration job only when Play services are available and no usable token
     * is stored. Otherwise it does nothing.
     */
    private void validateGCMRegistration() {
        if (checkGooglePlayServicesAvailable()) {
            String regid = getRegistrationId(getApplicationContext());
            if (regid.isEmpty()) {
                Log.e("FCM", "DashboardActivity.validateFCMRegistration");
                WalletFcmServerRegistrationService.enqueueWork(this,
                        WalletFcmServerRegistrationService.class,
                        WalletFcmServerRegistrationService.JOB_ID_FOR_ENQUEUE,
                        new Intent(this, WalletFcmServerRegistrationService.class));
            }
        }
    }

    /**
     * Any result other than SUCCESS is logged and returns false. For errors the user can fix, Play
     * services' resolution dialog is shown with request code 1. onActivityResult only passes the
     * result to super.
     */
    private boolean checkGooglePlayServicesAvailable() {
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (errorCode != ConnectionResult.SUCCESS) {
            CrystalLog.e(TAG, "Google Play Services not available: " + GooglePlayServicesUtil.getErrorString(errorCode));
            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {

                try {
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 1);
                    if (dialog != null) {
                        dialog.show();
                    }

                } catch (Exception e) {
                    CrystalLog.e(TAG, "GooglePlaySerivces Dialog failed", e);
                }

            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns an empty string when no token is stored or when the stored version differs from
     * getAppVersion. For example, a token written by storeGcmToken has version -1, which equals
     * getAppVersion's -1, so the token is returned. A token stored without a version reads as
     * Integer.MIN_VALUE and is rejected.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString(PROPERTY_GCM_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Always -1, the same value storeGcmToken records, so stored tokens never look outdated.
     */
    private int getAppVersion(Context context) {
        return -1;
    }

    /**
     * Shows a non-cancelable dialog asking for a problem description and mails the logs with the
     * trimmed message. The result is always true.
     */
    private boolean sendLogsWithMessage() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
            LayoutInflater inflater = LayoutInflater.from(DashboardActivity.this);
            View sendLogView = inflater.inflate(R.layout.send_log_message_layout, null, false);

            final EditText message = (EditText) sendLogView.findViewById(R.id.edSendLogMessage);
            builder.setView(sendLogView);

            builder.setTitle(getString(R.string.problem_decription));
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Left empty; the click is handled below so the dialog stays open when no message is entered.
                }
            });

            builder.setCancelable(false);

            // The dialog must be shown before getButton can return the positive button. Replacing
            // that button's click listener keeps the dialog open after a click with an empty
            // message.
            final AlertDialog dialog = builder.show();
            dialog.setCanceledOnTouchOutside(false);
            final DashboardActivity context = this;
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userMessage = message.getText().toString().trim();
                    if (!StringUtil.isNullOrEmpty(userMessage)) {
                        // Sends the logs to the support address, with the CC addresses taken from
                        // ApiService. The dialog closes only after a non-empty message has been
                        // sent.
                        LogUtil.copyLogsAndSendMail(context, "Wallet HR Logs", userMessage,
                                "support@helpdesk.example",
                                new ApiService(context).getCCMails());
                        dialog.dismiss();
                    } else {
                        Util.showToast(context, getString(R.string.enter_message), Toast.LENGTH_SHORT);
                    }
                }
            });
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
        return true;
    }

    /**
     * Unregisters both receivers before super.onDestroy. The time zone receiver is checked for
     * null because the EXIT_APP path never registers it.
     */
    @Override
    protected void onDestroy() {
        if (mTimeZoneReceiver != null) {
            CrystalLog.d(TAG, "Unregistered: TimeZoneChangedReceiver");
            unregisterReceiver(mTimeZoneReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(UpdateNavMenuReceiver);


        super.onDestroy();
    }

    /**
     * Dispatches on the intent action. Most branches show a screen on top of the dashboard. The
     * subordinate approval branches instead apply the decision carried in the ACTION extra and
     * return without changing screens. An unknown action does nothing.
     */
    private void processNotificationIntent() {

        // Set as onNavigationItemSelected does when leaving the dashboard, since continueUI has
        // just shown it below.
        withBack = true;
        if (ACTION_PUNCHES_NOTIFY.equals(getIntent().getAction())) {
            showFragment(MyReportFragment.create("Attendance"), getString(R.string.my_report));
        } else if (ACTION_TEAM_PUNCHES_NOTIFY.equals(getIntent().getAction())) {
            // The Id extra here is an EmployeeId, not a row id. When no subordinate matches, no
            // screen is shown.
            int associateId = getIntent().getIntExtra(ID, -1);
            DataSetHelper helper = null;
            ApiMySubordinate subordinate = null;
            try {
                helper = WalletDatabase.getHelper(this);
                // Each branch closes its database helper in finally, whether or not the lookup
                // succeeded.
                List<ApiMySubordinate> subordinates = helper.getTableHelper(ApiMySubordinate.class).getList("EmployeeId = ?", new String[]{"" + associateId}, null, null);
                if (subordinates != null && subordinates.size() >= 1) {
                    subordinate = subordinates.get(0);
                }
            } catch (Exception e) {
                CrystalLog.e(TAG, "Error fetching subordinate from db: " + e);
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }
            if (subordinate != null) {
                SubordinatesReportFragment fragment = new SubordinatesReportFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("APIMYSUBORDINATE", subordinate);
                fragment.setArguments(bundle);
                showFragment(fragment, getString(R.string.report));
            }
        } else if (ACTION_LEAVE_APPROVED_NOTIFY.equals(getIntent().getAction())) {
            showFragment(MyReportFragment.create("Leave"), getString(R.string.my_report));
        } else if (ACTION_DATEWISE_OD_APPROVED_NOTIFY.equals(getIntent().getAction())) {
            showFragment(MyReportFragment.create("Datewise Onduty"), getString(R.string.my_report));
        } else if (ACTION_HOURLY_OD_APPROVED_NOTIFY.equals(getIntent().getAction())) {
            showFragment(MyReportFragment.create("Hourly Onduty"), getString(R.string.my_report));
        } else if (ACTION_PERMISSION_APPROVED_NOTIFY.equals(getIntent().getAction())) {
            showFragment(MyReportFragment.create("Permission"), getString(R.string.my_report));
        } else if (ACTION_REGULARIZATION_APPROVED_NOTIFY.equals(getIntent().getAction())) {
            showFragment(MyReportFragment.create("Regularization"), getString(R.string.my_report));
        } else if (ACTION_WIFI_IN_OUT_PUNCH.equals(getIntent().getAction())) {
            showFragment(new VirtualPunchFragment(), getString(R.string.virtual_punch));
        } else if (ACTION_SUB_LEAVE_APPROVAL_NOTIFY.equals(getIntent().getAction())) {
            // The pattern shared by the subordinate branches is as follows. The row is found by
            // _id, and the ACTION extra is mapped through getLeaveStatus. Approved and forwarded
            // decisions send an empty remark, and a rejection sends the rejected string. The local
            // record is updated and the notification is cancelled. Without a row or a decision,
            // the approvals screen opens instead.
            String query = "_id = " + getIntent().getIntExtra(ID, -1);
            ApiSubLeave subLeave = null;
            DataSetHelper helper = null;
            try {
                helper = WalletDatabase.getHelper(this);
                List<ApiSubLeave> leaveList = helper.getTableHelper(ApiSubLeave.class).getList(query, null, null, null);
                if (leaveList != null && leaveList.size() >= 1) {
                    subLeave = leaveList.get(0);
                }
            } catch (Exception e) {
                CrystalLog.e(TAG, "Error fetching subleave from db: " + e);
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }
            if (subLeave != null) {
                if (getIntent().hasExtra(ACTION)) {
                    RequestStatusEnum status = RequestStatusEnum.getLeaveStatus(getIntent().getStringExtra(ACTION));
                    if (status.getKey().equals(RequestStatusEnum.APPROVED.getKey())) {
                        subLeave.setStatus(RequestStatusEnum.APPROVED.getKey());
                        new LeaveRequestService(this).LeaveApproval(subLeave, status, "");
                        Util.showToast(this, getString(R.string.leave_approved), Toast.LENGTH_SHORT);
                    } else if (status.getKey().equals(RequestStatusEnum.FORWARDED.getKey())) {
                        subLeave.setStatus(RequestStatusEnum.FORWARDED.getKey());
                        new LeaveRequestService(this).LeaveApproval(subLeave, status, "");
                        Util.showToast(this, getString(R.string.leave_forwarded), Toast.LENGTH_SHORT);
                    } else if (status.getKey().equals(RequestStatusEnum.REJECTED.getKey())) {
                        subLeave.setStatus(RequestStatusEnum.REJECTED.getKey());
                        new LeaveRequestService(this)
                                .LeaveApproval(subLeave, status, getString(R.string.rejected));
                        Util.showToast(this, getString(R.string.leave_rejected), Toast.LENGTH_SHORT);
                    }
                    // Runs for any decision, including one that matched none of the three
                    // statuses, before the notification is removed.
                    new LeaveRequestService(this).updateSubordiantesLeaves(subLeave);
                    removeNotification(NotificationHelper.LEAVE_REQUEST, subLeave.getId());
                    return;
                }
            }
            showFragment(new MyApprovalFragment(), getString(R.string.my_approval));
        } else if (ACTION_SUB_DATEWISE_ON_DUTY_APPROVAL_NOTIFY.equals(getIntent().getAction())) {
            String query = "_id = " + getIntent().getIntExtra(ID, -1);
            ApiSubDateWiseOD dateWiseOD = null;
            DataSetHelper helper = null;
            try {
                helper = WalletDatabase.getHelper(this);
                List<ApiSubDateWiseOD> datewiseODS = helper.getTableHelper(ApiSubDateWiseOD.class).getList(query, null, null, null);
                if (datewiseODS != null && datewiseODS.size() >= 1) {
                    dateWiseOD = datewiseODS.get(0);
                }
            } catch (Exception e) {
                CrystalLog.e(TAG, "Error fetching subDatewiseOD from db: " + e);
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }
            if (dateWiseOD != null) {
                if (getIntent().hasExtra(ACTION)) {
                    RequestStatusEnum status = RequestStatusEnum
                            .getLeaveStatus(getIntent().getStringExtra(ACTION));
                    if (status.getKey().equals(RequestStatusEnum.APPROVED.getKey())) {
                        dateWiseOD.setStatus(RequestStatusEnum.APPROVED.getKey());
                        new OnDutyService(this).DatewiseODApproval(dateWiseOD, status, "");
                        Util.showToast(this, getString(R.string.datewise_od_approved), Toast.LENGTH_SHORT);
                    } else if (status.getKey().equals(RequestStatusEnum.FORWARDED.getKey())) {
                        dateWiseOD.setStatus(RequestStatusEnum.FORWARDED.getKey());
                        new OnDutyService(this).DatewiseODApproval(dateWiseOD, status, "");
                        Util.showToast(this, getString(R.string.datewise_od_forwarded), Toast.LENGTH_SHORT);
                    } else if (status.getKey().equals(RequestStatusEnum.REJECTED.getKey())) {
                        dateWiseOD.setStatus(RequestStatusEnum.REJECTED.getKey());
                        new OnDutyService(this).DatewiseODApproval(dateWiseOD, status, getString(R.string.rejected));
                        Util.showToast(this, getString(R.string.datewise_od_rejected), Toast.LENGTH_SHORT);
                    }
                    new OnDutyService(this).updateSubordinateDatewiseOD(dateWiseOD);
                    removeNotification(NotificationHelper.DATEWISE_ONDUTY, dateWiseOD.getId());
                    return;
                }
            }
            showFragment(new MyApprovalFragment(), getString(R.string.my_approval));
        } else if (ACTION_SUB_HOURLY_ON_DUTY_APPROVAL_NOTIFY.equals(getIntent().getAction())) {
            String query = "_id = " + getIntent().getIntExtra(ID, -1);
            ApiSubHourlyOD hourlyOD = null;
            DataSetHelper helper = null;
            try {
                helper = WalletDatabase.getHelper(this);
                List<ApiSubHourlyOD>  hourlyODS = helper.getTableHelper(ApiSubHourlyOD.class).getList(query, null, null, null);
                if (hourlyODS != null && hourlyODS.size() >= 1) {
                    hourlyOD = hourlyODS.get(0);
                }
            } catch (Exception e) {
                CrystalLog.e(TAG, "Error fetching subHourlyOD from db: " + e);
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }
            if (hourlyOD != null) {
                if (getIntent().hasExtra(ACTION)) {
                    RequestStatusEnum status = RequestStatusEnum
                            .getLeaveStatus(getIntent().getStringExtra(ACTION));
                    if (status.getKey().equals(RequestStatusEnum.APPROVED.getKey())) {
                        hourlyOD.setStatus(RequestStatusEnum.APPROVED.getKey());
                        new OnDutyService(this).HourlyODApproval(hourlyOD, status, "");
                        Util.showToast(this, getString(R.string.hourly_od_approved), Toast.LENGTH_SHORT);
                    } else if (status.getKey().equals(RequestStatusEnum.FORWARDED.getKey())) {
                        hourlyOD.setStatus(RequestStatusEnum.FORWARDED.getKey());
                        new OnDutyService(this).HourlyODApproval(hourlyOD, status, "");
                        Util.showToast(this, getString(R.string.hourly_od_forwarded), Toast.LENGTH_SHORT);
                    } else if (status.getKey().equals(RequestStatusEnum.REJECTED.getKey())) {
                        hourlyOD.setStatus(RequestStatusEnum.REJECTED.getKey());
                        new OnDutyService(this)
                                .HourlyODApproval(hourlyOD, status, getString(R.string.rejected));
                        Util.showToast(this, getString(R.string.hourly_od_rejected), Toast.LENGTH_SHORT);
                    }
                    new OnDutyService(this).updateSubordinateHourlyOD(hourlyOD);
                    removeNotification(NotificationHelper.HOURLY_ONDUTY, hourlyOD.getId());
                    return;
                }
            }
            showFragment(new MyApprovalFragment(), getString(R.string.my_approval));
        } else if (ACTION_SUB_PERMISSION_APPROVAL_NOTIFY.equals(getIntent().getAction())) {
            String query = "_id = " + getIntent().getIntExtra(ID, -1);
            ApiSubPermission permission = null;
            DataSetHelper helper = null;
            try {
                helper = WalletDatabase.getHelper(this);
                List<ApiSubPermission> permissions = helper.getTableHelper(ApiSubPermission.class).getList(query, null, null, null);
                if (permissions != null && permissions.size() >= 1) {
                    permission = permissions.get(0);
                }
            } catch (Exception e) {
                CrystalLog.e(TAG, "Error fetching subPermission from db: " + e);
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }
            if (permission != null) {
                if (getIntent().hasExtra(ACTION)) {
                    RequestStatusEnum status = RequestStatusEnum
                            .getLeaveStatus(getIntent().getStringExtra(ACTION));
                    if (status.getKey().equals(RequestStatusEnum.APPROVED.getKey())) {
                        permission.setStatus(RequestStatusEnum.APPROVED.getKey());
                        new PermissionService(this).PermissionApproval(permission, status, "");
                        Util.showToast(this, getString(R.string.permission_approved), Toast.LENGTH_SHORT);
                    } else if (status.getKey().equals(RequestStatusEnum.FORWARDED.getKey())) {
                        permission.setStatus(RequestStatusEnum.FORWARDED.getKey());
                        new PermissionService(this).PermissionApproval(permission, status, "");
                        Util.showToast(this, getString(R.string.permission_forwarded), Toast.LENGTH_SHORT);
                    } else if (status.getKey().equals(RequestStatusEnum.REJECTED.getKey())) {
                        permission.setStatus(RequestStatusEnum.REJECTED.getKey());
                        new PermissionService(this)
                                .PermissionApproval(permission, status, getString(R.string.rejected));
                        Util.showToast(this, getString(R.string.permission_rejected), Toast.LENGTH_SHORT);
                    }
                    new PermissionService(this).updateSubordinatePermission(permission);
                    removeNotification(NotificationHelper.PERMISSION, permission.getId());
                    return;
                }
            }
            showFragment(new MyApprovalFragment(), getString(R.string.my_approval));
        } else if (ACTION_SUB_REGULARIZATION_APPROVAL_NOTIFY.equals(getIntent().getAction())) {
            String query = "_id = " + getIntent().getIntExtra(ID, -1);
            ApiSubRegularization regularization = null;
            DataSetHelper helper = null;
            try {
                helper = WalletDatabase.getHelper(this);
                List<ApiSubRegularization> regularizations = helper.getTableHelper(ApiSubRegularization.class).getList(query, null, null, null);
                if (regularizations != null && regularizations.size() >= 1) {
                    regularization = regularizations.get(0);
                }
            } catch (Exception e) {
                CrystalLog.e(TAG, "Error fetching subRegularization from db: " + e);
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }
            if (regularization != null) {
                if (getIntent().hasExtra(ACTION)) {
                    RequestStatusEnum status = RequestStatusEnum
                            .getLeaveStatus(getIntent().getStringExtra(ACTION));
                    // The regularization branch only calls DeviationService and cancels the
                    // notification. It does not set a status on the local copy or update a
                    // subordinate record.
                    if (status.getKey().equals(RequestStatusEnum.APPROVED.getKey())) {
                        new DeviationService(this).DeviationApproval(regularization, status, "");
                        Util.showToast(this, getString(R.string.regularization_approved), Toast.LENGTH_SHORT);
                    } else if (status.getKey().equals(RequestStatusEnum.FORWARDED.getKey())) {
                        new DeviationService(this).DeviationApproval(regularization, status, "");
                        Util.showToast(this, getString(R.string.regularization_forwarded), Toast.LENGTH_SHORT);
                    } else if (status.getKey().equals(RequestStatusEnum.REJECTED.getKey())) {
                        new DeviationService(this)
                                .DeviationApproval(regularization, status, getString(R.string.rejected));
                        Util.showToast(this, getString(R.string.regularization_rejected), Toast.LENGTH_SHORT);
                    }
                    removeNotification(NotificationHelper.REGULARIZATION, regularization.getId());
                    return;
                }
            }
            showFragment(new MyApprovalFragment(), getString(R.string.my_approval));
        } else if (ACTION_SUB_GEOPUNCH_APPROVAL_NOTIFY.equals(getIntent().getAction())) {
            String query = "_id = " + getIntent().getIntExtra(ID, -1);
            ApiSubTimeLogGeoApprovalModel timeLog = null;
            TableHelper tableHelper = null;
            DataSetHelper helper = null;
            try {
                helper = WalletDatabase.getHelper(this);
                tableHelper = helper.getTableHelper(ApiSubTimeLogGeoApprovalModel.class);
                List<ApiSubTimeLogGeoApprovalModel> timeLogs =
                        tableHelper.getList(query, null, null, null);
                if (timeLogs != null && timeLogs.size() >= 1) {
                    timeLog = timeLogs.get(0);
                }
            } catch (Exception e) {
                CrystalLog.e(TAG, "Error fetching approval from db: " + e);
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }
            if (timeLog != null) {
                if (getIntent().hasExtra(ACTION)) {
                    RequestStatusEnum status = RequestStatusEnum
                            .getLeaveStatus(getIntent().getStringExtra(ACTION));
                    // Geo punch approval stores status 1 for approved and -1 for rejected, saves
                    // the row, then submits it. A forwarded decision matches neither case, so only
                    // the notification is cancelled.
                    if (status.getKey().equals(RequestStatusEnum.APPROVED.getKey())) {
                        timeLog.setApprovalStatus(1);
                        tableHelper.insertOrUpdate(null, timeLog);
                        new TimeLogService(this).updateSubGeoPunchApprovalAndSubmit(timeLog);
                        new TimeLogService(this).GeoPunchApproval(timeLog, true, "");
                        Util.showToast(this, "Request approved", Toast.LENGTH_SHORT);
                    } else if (status.getKey().equals(RequestStatusEnum.REJECTED.getKey())) {
                        timeLog.setApprovalStatus(-1);
                        tableHelper.insertOrUpdate(null, timeLog);
                        new TimeLogService(this).updateSubGeoPunchApprovalAndSubmit(timeLog);
                        new TimeLogService(this).GeoPunchApproval(timeLog, false, getString(R.string.rejected));
                        Util.showToast(this, "Request rejected", Toast.LENGTH_SHORT);
                    }
                    removeNotification(NotificationHelper.SUB_GEOPUNCH_APPROVAL, timeLog.get_id());
                    return;
                }
            }
            showFragment(new MyApprovalFragment(), getString(R.string.my_approval));
        } else if (ACTION_EIP_ANNOUNCEMENT.equals(getIntent().getAction()) ||
                ACTION_EIP_BIRTHDAY.equals(getIntent().getAction()) ||
                ACTION_EIP_EVENT.equals(getIntent().getAction()) ||
                ACTION_EIP_SERVICE_ANNIVERSARY.equals(getIntent().getAction()) ||
                ACTION_EIP_THOUGHTS.equals(getIntent().getAction()) ||
                ACTION_EIP_WEDDING_ANNIVERSARY.equals(getIntent().getAction())) {
            showFragment(new EIPHomeFragment(), "Announcements");
        } else if (ACTION_EIP_POLLING.equals(getIntent().getAction())) {
            // Records a vote from the notification. For "YN" polls "Yes" stores 1 and any other
            // answer 2, and for "AD" polls "Agree" stores 1 and any other answer 2. Other poll
            // types are saved and sent unchanged. The announcements screen opens whatever the
            // outcome.
            int pollID = getIntent().getIntExtra(ID, -1);
            SQLiteDatabase db = null;
            try {
                WalletDatabase database = WalletDatabase.getHelper(this);
                TableHelper pollings = database.getTableHelper(ApiPolling.class);
                db = pollings.getReadableDatabase();
                ApiPolling poll = (ApiPolling) pollings.getItem(db, pollID);
                if (poll != null) {
                    if (getIntent().hasExtra(ACTION)) {
                        String status = getIntent().getStringExtra(ACTION);
                        if (poll.getPollingType().equals("YN")) {
                            if (status.equals("Yes")) {
                                poll.setMySelection(1);
                            } else {
                                poll.setMySelection(2);
                            }
                        } else if (poll.getPollingType().equals("AD")) {
                            if (status.equals("Agree")) {
                                poll.setMySelection(1);
                            } else {
                                poll.setMySelection(2);
                            }
                        }
                        db = pollings.getWritableDatabase();
                        pollings.update(db, poll);

                        // The writable database is closed before the vote is sent. The finally
                        // block closes the last handle again on every path.
                        db.close();
                        poll.sendVote(this);
                    }
                }
            } catch (Exception e) {
                CrystalLog.e(TAG, "Poll error");
            } finally {
                if (db != null) {
                    db.close();
                    db = null;
                }
            }
            withBack = true;
            showFragment(new EIPHomeFragment(), "Announcements");
        } else if (ACTION_GEO_PUNCHES_NOTIFY.equals(getIntent().getAction())) {

            // A map chooser is offered only when both coordinates are present and some app can
            // handle the location intent. Errors are ignored, and no screen is shown in this
            // activity.
            if (getIntent().hasExtra(LATITUDE) && getIntent().hasExtra(LONGITUDE)) {
                double latitude = getIntent().getDoubleExtra(LATITUDE, 0);
                double longitude = getIntent().getDoubleExtra(LONGITUDE, 0);
                try {
                    Intent intent = MapHelper.showLocationIntent(latitude, longitude, "Punch");
                    Intent chooser = Intent.createChooser(intent, "Choose app");
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(chooser);
                    }
                } catch (Exception e) {

                }
            }

        } else if (ACTION_EVENT_REQUEST_NOTIFY.equals(getIntent().getAction())) {
            showFragment(new AttendanceApprovalFragment(),"My Approvals");

        } else if (ACTION_EVENT_APPROVE_NOTIFY.equals(getIntent().getAction())) {
            showFragment(new MyAttendanceReportFragment(),"Time Attendance");
        }
    }
    /**
     * Cancels the notification identified by its kind and the request's id, as the approval
     * branches do after acting on a request.
     */
    public void removeNotification(int notificationId, int itemId) {
        NotificationHelper.cancelNotification(this, notificationId, itemId);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each press does one thing, in this order: close the drawer, collapse an open search view,
     * close the dashboard's FAB menu, pop the back stack, and finally exit with a press-again
     * confirmation.
     */
    @Override
    public void onBackPressed() {
        try {
            if (drawer != null && drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawers();
            } else {

                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.mainContainer);
                SearchView searchView = null;
                // Only these three list screens have a search view to collapse. Any other screen
                // falls through to the back stack.
                if (currentFragment instanceof MySubordinatesListFragment) {
                    searchView = ((MySubordinatesListFragment) currentFragment).getSearchView();
                } else if (currentFragment instanceof ManagerAssociateProfileFragment) {
                    searchView = ((ManagerAssociateProfileFragment) currentFragment).getSearchView();
                } else if (currentFragment instanceof HREmployeeListFragment) {
                    searchView = ((HREmployeeListFragment) currentFragment).getSearchView();
                }
                if (searchView != null && !searchView.isIconified()) {
                    searchView.setIconified(true);
                } else {
                    if (currentFragment instanceof CardDashboardFragment) {
                        boolean isFabMenuOpened = ((CardDashboardFragment) currentFragment).fabMenu.isOpened();
                        if (isFabMenuOpened) {
                            ((CardDashboardFragment) currentFragment).fabMenu.close(true);
                            return;
                        }
                    }

                    FragmentManager fm = getSupportFragmentManager();
                    // popBackStack runs asynchronously, so the title and spinner are restored in
                    // the listener once the pop has happened. The flag makes sure the listener is
                    // added only once, however often back is pressed.
                    if (fm.getBackStackEntryCount() >= 1) {
                        fm.popBackStack();
                        if (!backStackListenerAdded) {
                        backStackListenerAdded = true;
                        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                            @Override
                            public void onBackStackChanged() {
                                // After each back stack change, the dashboard gets the Home check
                                // and its own title. Other BaseFragment screens get their fragment
                                // tag as the title, when the tag is non-empty. Both hide the
                                // spinner.
                                Fragment currentFragment =
                                        getSupportFragmentManager().findFragmentById(R.id.mainContainer);
                                if (currentFragment instanceof CardDashboardFragment) {
                                    navigationView.setCheckedItem(R.id.home);
                                    spinner.setVisibility(View.GONE);
                                    Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
                                    getSupportActionBar().setTitle(getString(R.string.dashboard));
                                } else if (currentFragment instanceof BaseFragment) {
                                    spinner.setVisibility(View.GONE);
                                    Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
                                    if (currentFragment.getTag() != null && !currentFragment.getTag().isEmpty()) {
                                        getSupportActionBar().setTitle(currentFragment.getTag());
                                    }
                                }
                            }
                        });
                        }
                    } else {
                        Intent intent = getIntent();
                        if (intent != null) {
                            // With the toast enabled, two presses within 3000 ms exit. For
                            // example, a press at 10000 ms stores that time, and a press at 12000
                            // ms gives 13000 > 12000 and finishes. A press at 14000 ms instead
                            // shows the toast again.
                            boolean showToastOnBack = intent.getBooleanExtra(SHOW_TOAST_ON_BACK, true);
                            if (showToastOnBack) {
                                if (lastBackPressed + 3000 > System.currentTimeMillis()) {
                                    finish();
                                } else {
                                    lastBackPressed = System.currentTimeMillis();
                                    Util.showToast(this, "Press back again to exit", Toast.LENGTH_SHORT);
                                }
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            CrystalLog.e(TAG, "onBackPress Fail", ex);
        }
    }

    /**
     * Starts an activity of this app by its fully qualified class name. A class that cannot be
     * started is only logged.
     */
    private void launchActivity(String string) {
        try {
            Intent dynamic_module = new Intent();
            dynamic_module.setClassName(this, string);
            startActivity(dynamic_module);
        } catch (Exception e) {
            Log.e(TAG, "dynamic_module launchActivity Exception " + e);
        }
    }

    /**
     * Progress screen shown while the first sync runs. It starts with an indeterminate spinner and
     * switches to a numbered bar once ManualSync reports a total.
     */
    public static class FirstTimeSetupFragment extends BaseFragment {
        private ProgressBar progressCircular;
        private NumberProgressBar progressHorizontal;

        public FirstTimeSetupFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.first_time_sync_layout, container, false);
            progressCircular = (ProgressBar) view.findViewById(R.id.progressCircular);
            progressHorizontal = (NumberProgressBar) view.findViewById(R.id.progressHorizontal);
            return view;
        }

        /**
         * Registers with the host activity once the activity exists, so progress from then on
         * reaches this fragment.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ((DashboardActivity) getActivity()).firstTimeSyncFragment(this);
        }

        /**
         * Ignores updates while detached or when max is 0 or less. The first valid update swaps
         * the spinner for the bar and fixes its maximum, so later totals are ignored. Progress
         * only moves forward: with max 40, current 10 shows 10, and a later current of 8 leaves it
         * at 10.
         */
        public void updateProgress(int max, int current) {
            if (getActivity() == null) return;
            if (progressHorizontal != null && max > 0) {
                if (progressHorizontal.getVisibility() == View.GONE) {
                    progressCircular.setVisibility(View.GONE);
                    progressHorizontal.setVisibility(View.VISIBLE);
                    progressHorizontal.setMax(max);
                }
                if (progressHorizontal.getProgress() < current) {
                    progressHorizontal.setProgress(current);
                }
            }
        }
    }
}
