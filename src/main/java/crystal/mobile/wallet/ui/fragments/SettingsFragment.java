package crystal.mobile.wallet.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMenuModel;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.beans.IDynamicInstallation;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.log.LogUtil;
import crystal.mobile.wallet.core.util.FileTypeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.dynamicmodule.DynamicModuleFactory;
import crystal.mobile.wallet.geofence.GeofenceHelper;
import crystal.mobile.wallet.service.ApiService;
import crystal.mobile.wallet.sync.SyncUtil;
import crystal.mobile.wallet.ui.activities.LoginActivity;
import crystal.mobile.wallet.util.Helper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String KEY_SYNC_INTERVAL = "pref_syncConnection_interval_key";

    /**
     * Employee Notifications
     */
    public static final String KEY_EMP_SHOW_NOTIFICATION = "pref_show_employee_notifications_key";
    public static final String KEY_EMP_SHOW_LEAVE_NOTIFICATION = "pref_employee_leave_notify_key";
    public static final String KEY_EMP_SHOW_PERMISSION_NOTIFICATION = "pref_employee_perm_notify_key";
    public static final String KEY_EMP_SHOW_ONDUTY_NOTIFICATION = "pref_employee_onduty_notify_key";
    public static final String KEY_EMP_SHOW_REGULARIZATION_NOTIFICATION = "pref_employee_regularization_notify_key";
    public static final String KEY_EMP_SHOW_PUNCHES_NOTIFICATION = "pref_employee_punch_notify_key";
    public static final String KEY_EMP_SHOW_GEOFENCE_PUNCHES = "pref_enable_geofence_punch_key";
    public static final String KEY_LOGOUT = "pref_logout_key";
    public static final String KEY_SEND_LOGS_MAIL = "pref_send_logs_key";
    public static final String KEY_COPY_TO_SDCARD = "pref_copy_to_sd_card_key";
    public static final String EXIT_APP = "EXIT_APP";
    public static final String HAS_APPROVAL_MENU_ID = "pref_has_approval_menuID";

    public static final String GEO_FENCES_REMOVED = "are_geofences_removed";

    /**
     * Employee Notifications for PUNCHES FROM MOBILE APPROVED OR REJECTED.
     */
    public static final String KEY_MY_GEOPUNCH_APPROVAL_STATUS_NOTIFY = "pref_employee_punch_approval_notify_key";

    /**
     * Manager Notifications
     */
    public static final String KEY_MGR_SHOW_NOTIFICATION = "pref_show_mgr_notifications_key";
    public static final String KEY_MGR_SHOW_LEAVE_NOTIFICATION = "pref_sub_leave_notify_key";
    public static final String KEY_MGR_SHOW_PERMISSION_NOTIFICATION = "pref_sub_perm_notify_key";
    public static final String KEY_MGR_SHOW_ONDUTY_NOTIFICATION = "pref_sub_onduty_notify_key";
    public static final String KEY_SUB_GEOPUNCH_APPROVAL_REQUEST_NOTIFY = "pref_sub_geo_punches_approval_notify_key";
    public static final String KEY_MGR_SHOW_REGULARIZATION_NOTIFICATION = "pref_sub_regularization_notify_key";
    public static final String KEY_MGR_SHOW_TEAM_MACHINE_PUNCHES_NOTIFICATION = "pref_sub_team_machine_punches_notify_key";
    public static final String KEY_MGR_SHOW_TEAM_LATE_PUNCHES_NOTIFICATION = "pref_sub_late_punches_notify_key";

    /**
     * Manager Geo Punch Notifications.
     */
    public static final String KEY_MGR_GEOPUNCH_MAIN = "pref_cb_show_mgr_geopunch_notifications_key";
    public static final String KEY_SUB_GEO_PUNCH_LIST = "pref_sub_geo_punch_multiselect";

    /**
     * EIP Notifications
     */
    public static final String KEY_EIP_SHOW_NOTIFICATIONS = "pref_show_eip_general_notifications_key";
    public static final String KEY_EIP_ANNOUNCEMENTS = "pref_eip_announcement_notify_key";
    public static final String KEY_EIP_BIRTHDAYS = "pref_eip_birthday_notify_key";
    public static final String KEY_EIP_EVENTS = "pref_eip_event_notify_key";
    public static final String KEY_EIP_POLLING = "pref_eip_polling_notify_key";
    public static final String KEY_EIP_SERVICE_ANNIVERSARY = "pref_eip_service_anniversary_notify_key";
    public static final String KEY_EIP_THOUGHTS = "pref_eip_thoughts_notify_key";
    public static final String KEY_EIP_WEDDING_ANNIVERSARY = "pref_eip_wedding_anniversary_notify_key";
    public static final String KEY_ASK_PASSWORD = "pref_password_protection_key";
    public static final String KEY_MANUAL_SYNC = "pref_manual_sync_key";
    public static final String KEY_MGR_CATEGORY = "pref_manager_category";
    public static final String TAG = "SettingsFragment";

    /**
     * Tells if the Wallet geofence punch Notifications is enabled or not.
     *
     * @return boolean
     */
    public static boolean isshowGeofencePunchNotificationEnabled(Context context) {
        // Every notification getter below defaults to false, so nothing is shown until the user
        // turns it on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EMP_SHOW_GEOFENCE_PUNCHES, false);
    }

    /**
     * Enable or Disable the geofence punches.
     */
    public static void setshowGeofencePunchNotificationEnabled(Context context, boolean isEnabled) {
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // geofence job scheduled next already reads the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_EMP_SHOW_GEOFENCE_PUNCHES, isEnabled).apply();
        if (isEnabled) {
            GeofenceHelper.scheduleGeofenceJobService(context, true);
        } else {
            GeofenceHelper.removeGeofences(context);
        }
    }

    /**
     * Tells if the Wallet employee General Notifications is enabled or not.
     *
     * @return boolean
     */
    public static boolean isShowEmployeeNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EMP_SHOW_NOTIFICATION, false);
    }

    /**
     * Tells Employees Leave notifications is enabled
     *
     * @param context
     * @return boolean
     */
    public static boolean isEmployeeLeaveNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EMP_SHOW_LEAVE_NOTIFICATION, false);
    }

    /**
     * Tells Employees Permissions notification is enabled.
     *
     * @param context
     * @return boolean
     */
    public static boolean isEmployeePermissionNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EMP_SHOW_PERMISSION_NOTIFICATION, false);
    }

    /**
     * Tells Employees On Duty notifications is enabled
     *
     * @param context
     * @return boolean
     */
    public static boolean isEmployeeOndutyNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EMP_SHOW_ONDUTY_NOTIFICATION, false);
    }

    /**
     * Tells Employees Regularization notifications is enabled
     *
     * @param context
     * @return boolean
     */
    public static boolean isEmployeeRegularizationNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EMP_SHOW_REGULARIZATION_NOTIFICATION, false);
    }

    /**
     * Tells Employees Punches notifications is enabled
     *
     * @param context
     * @return boolean
     */

    public static boolean isEmployeePunchesNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EMP_SHOW_PUNCHES_NOTIFICATION, false);
    }

    /**
     * Tells Employees Approval Status PUNCHES notifications is enabled
     *
     * @param context
     * @return boolean
     */

    public static boolean isEmployeeApprovalStatusPunchesNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MY_GEOPUNCH_APPROVAL_STATUS_NOTIFY, false);
    }

    /**
     * Tells if the Refresh/Sync interval set by the user
     *
     * @param context
     * @return interval in milliseconds
     */
    public static long getSyncInterval(Context context) {
        // Values are stored as strings, because ListPreference only persists strings, and must
        // parse as a long. The default 900000 ms is 15 minutes. A non-numeric stored value throws
        // NumberFormatException to the caller.
        return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SYNC_INTERVAL, "900000"));
    }

    /**
     * Tells if the Wallet User Manager General Notifications is enabled or not.
     *
     * @return boolean
     */
    public static boolean isMgrNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MGR_SHOW_NOTIFICATION, false);
    }

    /**
     * Tells Subordinate Leave notification is enabled.
     *
     * @param context
     * @return boolean
     */
    public static boolean isSubordinateLeaveNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MGR_SHOW_LEAVE_NOTIFICATION, false);
    }

    /**
     * Tells Subordinate Permission notification is enabled.
     *
     * @param context
     * @return boolean
     */
    public static boolean isSubordinatePermissionNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MGR_SHOW_PERMISSION_NOTIFICATION, false);
    }

    /**
     * Tells Subordinate Onduty notification is enabled.
     *
     * @param context
     * @return boolean
     */
    public static boolean isSubordinateOndutyNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MGR_SHOW_ONDUTY_NOTIFICATION, false);
    }

    /**
     * Tells Subordinate PUNCH notification is enabled.
     *
     * @param context
     * @return boolean
     */
    public static boolean isSubordinatePunchApprovalStatusRequestNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SUB_GEOPUNCH_APPROVAL_REQUEST_NOTIFY, false);
    }

    /**
     * Tells Subordinate Regularization notification is enabled.
     *
     * @param context
     * @return boolean
     */
    public static boolean isSubordinateRegularizationNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MGR_SHOW_REGULARIZATION_NOTIFICATION, false);
    }

    /**
     * check to ensure if Team Punches(Machine) notification is enabled.
     *
     * @param context
     * @return boolean
     */
    public static boolean isSubordinateMachinePunchesNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MGR_SHOW_TEAM_MACHINE_PUNCHES_NOTIFICATION, false);
    }

    /**
     * Tells Subordinate Late Punches notification is enabled.
     *
     * @param context
     * @return boolean
     */
    public static boolean isSubordinateLatePunchesNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MGR_SHOW_TEAM_LATE_PUNCHES_NOTIFICATION, false);
    }

    /**
     * Tells Geo punches notification is enabled.
     *
     * @param context
     * @return boolean
     */

    public static boolean isSubordinateGeoPunchMainEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MGR_GEOPUNCH_MAIN, false);
    }

    /**
     * Tells if the Wallet User EIP General Notifications is enabled or not.
     *
     * @return boolean
     */
    public static boolean isEipShowNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EIP_SHOW_NOTIFICATIONS, false);
    }

    /**
     * Tells if the Wallet User EIP Announcement General Notifications is enabled or not.
     *
     * @return boolean
     */
    public static boolean isEipAnnouncementNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EIP_ANNOUNCEMENTS, false);
    }

    /**
     * Tells if the Wallet User EIP Birthday General Notifications is enabled or not.
     *
     * @return boolean
     */
    public static boolean isEipBirthdayNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EIP_BIRTHDAYS, false);
    }

    /**
     * Tells if the Wallet User EIP Event General Notifications is enabled or not.
     *
     * @return boolean
     */
    public static boolean isEipEventNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EIP_EVENTS, false);
    }

    /**
     * Tells if the Wallet User EIP Polling General Notifications is enabled or not.
     *
     * @return boolean
     */
    public static boolean isEipPollingNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EIP_POLLING, false);
    }

    /**
     * Tells if the Wallet User EIP Service Anniversary General Notifications is enabled or not.
     *
     * @return boolean
     */
    public static boolean isEipServiceAnniversaryNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EIP_SERVICE_ANNIVERSARY, false);
    }

    /**
     * Tells if the Wallet User EIP Thoughts General Notifications is enabled or not.
     *
     * @return boolean
     */
    public static boolean isEipThoughtsNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EIP_THOUGHTS, false);
    }

    /**
     * Tells if the Wallet User EIP Wedding Anniversary General Notifications is enabled or not.
     *
     * @return boolean
     */
    public static boolean isEipWeddingAnniversaryNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EIP_WEDDING_ANNIVERSARY, false);
    }

    /**
     * Tells if the Wallet Asks Password every time the user tries to access the App.
     *
     * @return boolean
     */
    public static boolean askPassword(Context context) {
        // Negates the stored flag, whose default is true, so with nothing stored this returns
        // false.
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_ASK_PASSWORD, true);
    }

    public static Set<String> getSubordinatesGeoNotifyEmployeeIds(Context context) {
        try {
            Set<String> employeeIds = new HashSet<>();
            // When nothing is stored, the fresh empty set is returned. null comes back only if
            // reading the preference threw, so callers must handle both cases. The set returned
            // for a stored value belongs to SharedPreferences and must not be modified in place.
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(KEY_SUB_GEO_PUNCH_LIST, employeeIds);
        } catch (Exception e) {
            Log.e("Subordinates", "Subordinates Exception " + e);
        }
        return null;
    }

    public static boolean isHasApprovalMenuId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(HAS_APPROVAL_MENU_ID, false);
    }

    public static void setHasApprovalMenuId(Context context, boolean check) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(HAS_APPROVAL_MENU_ID, check).apply();
    }

    CheckBoxPreference mgeofence;
    PreferenceCategory mManagerCategory;
    MultiSelectListPreference subPunchesListPreference;
    ListPreference syncIntervalList;
    Preference copyToSDCard, sendLogs, logOut, manualSync;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every key looked up below must exist in R.xml.settings_fragment with the matching
        // preference type. Otherwise the cast throws, or the listener setup hits a null.
        addPreferencesFromResource(R.xml.settings_fragment);

        mManagerCategory = (PreferenceCategory) findPreference(KEY_MGR_CATEGORY);
        /**
         * set it false so that it can be enabled only of the users have the necessary Manager approval menus
         */
        if (!hasManagerApproval(getActivity())) {
            mManagerCategory.setEnabled(false);
        }
        syncIntervalList = (ListPreference) findPreference(KEY_SYNC_INTERVAL);
        // getEntry is null when the stored value is not one of the list's entry values, which
        // leaves the summary blank.
        syncIntervalList.setSummary(syncIntervalList.getEntry());
        mgeofence = (CheckBoxPreference) findPreference(KEY_EMP_SHOW_GEOFENCE_PUNCHES);
        // The listener checks the box itself and also returns true, so the framework persists the
        // same value. The extra work is in setshowGeofencePunchNotificationEnabled, which
        // schedules or removes geofences.
        mgeofence.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = Boolean.parseBoolean(String.valueOf(newValue));
                mgeofence.setChecked(value);
                setshowGeofencePunchNotificationEnabled(getActivity(), value);
                return true;
            }
        });
        copyToSDCard = findPreference(KEY_COPY_TO_SDCARD);
        copyToSDCard.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LogUtil.copyLogsToSDCard(getActivity());
                if (getActivity() != null) {
                    Util.showToast(getActivity(), getString(R.string.log_copied), Toast.LENGTH_SHORT);
                }
                return true;
            }
        });
        sendLogs = findPreference(KEY_SEND_LOGS_MAIL);
        sendLogs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CrystalLog.d(TAG, "Sending logs by clicking in the settings");
                return sendLogsWithMessage();
            }
        });

        logOut = findPreference(KEY_LOGOUT);
        logOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return logOutUser(getActivity());
            }
        });
        subPunchesListPreference = (MultiSelectListPreference) findPreference(KEY_SUB_GEO_PUNCH_LIST);
        setValuesForSubGeoPunches();
    }

    /**
     * Fills the subPunchesListPreference entries from the Subordinates table and,
     * the first time only, selects all of them.
     */
    @SuppressWarnings("unchecked")
    private void setValuesForSubGeoPunches() {
        Activity context = getActivity();
        if (context != null) {
            SQLiteDatabase db = null;
            try {
                TableHelper tableHelper = WalletDatabase.getHelper(context).getTableHelper(ApiMySubordinate.class);
                db = tableHelper.getReadableDatabase();
                List<ApiMySubordinate> subordinates = (List<ApiMySubordinate>) tableHelper.getList(db, null, null, null, null);
                int lenghtOfSubordinatesCn = subordinates.size();
                String[] associateName = new String[lenghtOfSubordinatesCn];
                String[] associateEmployeeId = new String[lenghtOfSubordinatesCn];
                Set<String> allEmployeeIds = new HashSet<>();
                for (int i = 0; i < lenghtOfSubordinatesCn; i++) {
                    ApiMySubordinate mySubordiates = subordinates.get(i);
                    associateName[i] = mySubordiates.getAssociateName();
                    if (mySubordiates.getEmployeeId() != null) {
                        associateEmployeeId[i] = Integer.toString(mySubordiates.getEmployeeId());
                    }
                    allEmployeeIds.add(associateEmployeeId[i]);
                }
                // The two arrays are parallel by index: associateName[i] is shown and
                // associateEmployeeId[i] is what gets stored in the string set for that row.
                subPunchesListPreference.setEntries(associateName);
                subPunchesListPreference.setEntryValues(associateEmployeeId);
                // The "select everyone" default is applied only once per install of the flag.
                // Later runs keep the user's selection, and subordinates added after that first
                // run start out unselected. If the table was empty on the first run, the saved
                // selection is empty and the flag is still set, so no subordinate is ever
                // auto-selected.
                if (!firstTimeIntializeOfSubGeoPunchesDone()) {
                    subPunchesListPreference.setValues(allEmployeeIds);
                    setFirstTimeIntializeOfSubGeoPunchesDone(true);
                }
            } catch (Exception e) {
                CrystalLog.e(TAG, "Poll error");
            } finally {
                // The readable database is closed here even when getList or the mapping loop
                // throws. On an exception the preference keeps whatever entries it had before,
                // none on first open.
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Only fires between onResume and onPause, because the listener is registered only in that
     * window. A sync-interval change made while the screen is paused does not refresh the summary
     * or reschedule the sync. A clear() of the preferences, as log out does, reports a null key.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (KEY_SYNC_INTERVAL.equals(key)) {
            // The new value is already persisted when this runs, so getEntry reflects the user's
            // choice and the sync can be rescheduled from it.
            syncIntervalList.setSummary(syncIntervalList.getEntry());
            Helper.updateSyncInterval(getActivity());
        }
    }

    /**
     * With no attached activity this reports "not done", but the matching setter then writes
     * nothing, so the default selection would be tried again on the next load.
     */
    private boolean firstTimeIntializeOfSubGeoPunchesDone() {
        Activity context = getActivity();
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IsFirstIntializeOfSubGeoDone", false);
        } else {
            return false;
        }
    }

    private void setFirstTimeIntializeOfSubGeoPunchesDone(boolean isDone) {
        Activity context = getActivity();
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IsFirstIntializeOfSubGeoDone", isDone).apply();
        }
    }


    @SuppressWarnings("unchecked")
    private boolean hasManagerApproval(Context context) {
        // The menu list is read on the calling thread, which here is onCreate.
        List<ApiMenuModel> menuModels = (List<ApiMenuModel>) WalletDatabase.getHelper(context).getTableHelper(ApiMenuModel.class).getList(null, null, null, null);
        ApiService api = new ApiService(context);
        UUID managerapproveld;
        if (api.loadTimeAttendanceSetting()) {
            // Which menu id grants manager approval depends on the time-attendance setting.
            // UUID.fromString ignores letter case and equals compares the numeric value, so the
            // upper-case literal matches however the stored id was written.
            managerapproveld = UUID.fromString("319570ae-4ef0-4838-b3b1-225249d65c60");
        } else {
            managerapproveld = UUID.fromString("9E905801-956B-49DB-A8E0-7F47D216E010");
        }

        Set<UUID> ids = new HashSet<>();
        for (ApiMenuModel menuModel : menuModels) {
            ids.add(menuModel.getId());
        }
        // An empty menu table yields false, so the manager category stays disabled.
        return ids.contains(managerapproveld);
    }



    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, mirroring the registration in onResume, so the
        // preferences never keep a reference to a paused fragment.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    private boolean sendLogsWithMessage() {
        final Context context = getActivity();
        try {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            View rootView = LayoutInflater.from(context).inflate(R.layout.send_log_message_layout, null, false);

            final EditText sendLogMessage = (EditText) rootView.findViewById(R.id.edSendLogMessage);
            builder.setView(rootView);
            builder.setTitle(getString(R.string.problem_decription));
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            // Together with setCanceledOnTouchOutside(false), this means only the Cancel button or
            // a successful send can close the dialog.
            builder.setCancelable(false);
            // Show the dialog; the positive button is overridden so it only closes after a message is sent
            final AlertDialog dialog = builder.show();
            dialog.setCanceledOnTouchOutside(false);
            // AlertDialog.getButton only returns the button once the dialog is shown, so the real
            // handler is attached after show(). Replacing the View listener takes the click away
            // from the dialog's own handler, which would otherwise dismiss the dialog even when
            // the message is empty.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String message = sendLogMessage.getText().toString().trim();
                    if (!StringUtil.isNullOrEmpty(message)) {
                        // The message is trimmed first, so input made only of whitespace counts as
                        // empty and keeps the dialog open with a prompt.
                        LogUtil.copyLogsAndSendMail(getActivity(), "Wallet HR Logs", message, "support@mail.example", new ApiService(context).getCCMails());
                        dialog.dismiss();
                    } else {
                        Util.showToast(context, getString(R.string.enter_message), Toast.LENGTH_SHORT);
                    }
                }
            });
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }

        // Returns true even when building the dialog threw, so the preference click always counts
        // as handled.
        return true;
    }

    private boolean logOutUser(Context context) {
        if (context == null) {
            // Without an attached activity nothing is cleared and the click is reported as not
            // handled.
            return false;
        }
        // Order matters here. Shared preferences and the wallet database are removed before the
        // account is removed and before the login screen starts, so nothing from the old session
        // is left for LoginActivity to read.
        try {
            /**
             * First clear all the Shared preference Data.
             */
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
            /**
             * Delete only the Wallet HR Database.
             */
            final HashSet<String> modulesAvailable = SyncUtil.getModulesAvailable(context);
            final Set<String> dynamicFeatureKeys = DynamicModuleFactory.dynamicFeatureActions.keySet();
            context.deleteDatabase("Wallet.db");
            /**
             * Logout the Tasks Module if it has been Installed.
             */
            if (modulesAvailable.contains(dynamicFeatureKeys.iterator().next())) {
                context.deleteDatabase("Taskmanager.db");
                CrystalLog.d("Logout", "Logged out task module successfully ");
            }

            /**
             * Deleting the cache files.
             */
            FileTypeHelper.deleteAll(context.getCacheDir());

            DynamicModuleFactory.getInstance().unInstall(context, new IDynamicInstallation() {
                @Override
                public void onSuccess(String message) {

                }

                @Override
                public void onFailed(String errorMessage) {

                }
            });

            // finishAndRemoveTask exists only from API 21, so older devices fall back to
            // finishAffinity, which finishes the activities but leaves the task in recents.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                getActivity().finishAffinity();
            } else {
                getActivity().finishAndRemoveTask();
            }
            // The success toast is shown only when the account removal reports true. The login
            // screen is started either way.
            if (SyncUtil.removeAccount(context)) {
                Util.showToast(context, getString(R.string.logout_successful), Toast.LENGTH_LONG);
            }
            // The Intent is built from the application context and flagged NEW_TASK | CLEAR_TASK,
            // so LoginActivity becomes the only activity in a fresh task after this fragment's
            // activity has been finished.
            Intent intent = new Intent(context.getApplicationContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(EXIT_APP, true);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            CrystalLog.e(TAG, "LogOut: ", e);
        }
        return false;
    }


}
