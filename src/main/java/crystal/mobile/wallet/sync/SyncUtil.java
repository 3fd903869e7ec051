/*
 * Configures background sync for the wallet app: it keeps one Android account of ACCOUNT_TYPE for
 * sync to run under, and builds the ordered list of SyncTask objects to run. getSyncTasks reads
 * the stored module ids through getModulesAvailable and filters the ClassesToSync array by each
 * class's @Module annotation. It hands the kept classes to SynchronizerService, then places
 * delete, FCM-token and dynamic-module tasks around the generated ones. GetSyncAccount creates the
 * account on demand from the logged-in username, and removeAccount deletes it. ClassesToSync is
 * shared static state that the filter reads and addTaskWithCriticalCompatibilityIssues can
 * replace.
 */
package crystal.mobile.wallet.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;

import crystal.mobile.wallet.SyncDelete.SyncDeleteDataSyncTask;
import crystal.mobile.wallet.beans.ApiGeofenceModel;
import crystal.mobile.wallet.beans.ApiMenuModel;
import crystal.mobile.wallet.beans.ApiModuleModel;
import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.beans.ApiTerminologyModel;
import crystal.mobile.wallet.beans.CardSettingModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.sync.BackgroundPost;
import crystal.mobile.wallet.core.sync.ISyncController;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.sync.SynchronizerService;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.dynamicmodule.DynamicModuleFactory;
import crystal.mobile.wallet.dynamicmodule.DynamicModuleSyncTask;
import crystal.mobile.wallet.eip.beans.cards.ApiAnnouncement;
import crystal.mobile.wallet.eip.beans.cards.ApiBirthdayEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiEvent;
import crystal.mobile.wallet.eip.beans.cards.ApiNewJoineesEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiPolling;
import crystal.mobile.wallet.eip.beans.cards.ApiPromotionEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiServiceAnniversaryEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiThoughts;
import crystal.mobile.wallet.eip.beans.cards.ApiWeddingAnniversaryEmployee;
import crystal.mobile.wallet.eip.beans.files.ApiMagazine;
import crystal.mobile.wallet.eip.beans.files.ApiPolicy;
import crystal.mobile.wallet.eip.beans.pay.ApiPayDetails;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.fcmsyncupdatestatus.FcmNewTokenSyncTask;
import crystal.mobile.wallet.olms.beans.ApiLeaveType;
import crystal.mobile.wallet.olms.beans.ApiMyAggregateData;
import crystal.mobile.wallet.olms.beans.ApiMyDateWiseOD;
import crystal.mobile.wallet.olms.beans.ApiMyHourlyOD;
import crystal.mobile.wallet.olms.beans.ApiMyLeave;
import crystal.mobile.wallet.olms.beans.ApiMyPermission;
import crystal.mobile.wallet.olms.beans.ApiMyRegularization;
import crystal.mobile.wallet.olms.beans.ApiMyTimeLog;
import crystal.mobile.wallet.olms.beans.ApiSubAggregateData;
import crystal.mobile.wallet.olms.beans.ApiSubDateWiseOD;
import crystal.mobile.wallet.olms.beans.ApiSubHourlyOD;
import crystal.mobile.wallet.olms.beans.ApiSubLeave;
import crystal.mobile.wallet.olms.beans.ApiSubPermission;
import crystal.mobile.wallet.olms.beans.ApiSubRegularization;
import crystal.mobile.wallet.olms.beans.CalendarSettingModel;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceMyTimeLog;
import crystal.mobile.wallet.timeattendance.beans.ApiCalendarSettings;
import crystal.mobile.wallet.timeattendance.beans.ApiMyAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ApiMyTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.beans.ApiSubApprovalEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ApiSubAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ApiSubTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiMyFieldPunchApproval;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiSubFieldPunchApproval;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;
import crystal.mobile.wallet.virtualpunch.ApiSubTimeLogGeoApprovalModel;
import crystal.mobile.wallet.virtualpunch.ApiTimeLogApprovalModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SyncUtil {
    public static final String ACCOUNT_TYPE = "crystal.wallet.mobile";
    public static final String AUTHORITY = "crystal.mobile.wallet.sync.WalletContentProvider";
    /**
     * An hour in milliseconds, since AlarmManager.INTERVAL_HOUR is 3,600,000.
     */
    public static final long MANUAL_SYNC_INTERVAL_IN_MILLIS = AlarmManager.INTERVAL_HOUR;
    public static final long SYNC_INTERVAL_IN_MINUTES = 15;
    public static final long SECONDS_PER_MINUTE = 60L;
    /**
     * 15 minutes times 60 gives 900 seconds, and the next line turns that into 900,000 ms, the
     * value ApiAttendanceEventType passes as syncEvery.
     */
    public static final long SYNC_INTERVAL = SYNC_INTERVAL_IN_MINUTES * SECONDS_PER_MINUTE;
    public static final long SYNC_INTERVAL_IN_MILLIS = SYNC_INTERVAL * 1000;


    public static Class<?>[] ClassesToSync = new Class<?>[]{
            BackgroundPost.class,
            ApiTerminologyModel.class,
            ApiMenuModel.class,
            ApiModuleModel.class,
            ApiMyInfo.class,
            ApiMySubordinate.class,
            ApiModuleSettingModel.class,
            ApiProfile.class,
            ApiAnnouncement.class,
            ApiEvent.class,
            ApiThoughts.class,
            ApiBirthdayEmployee.class,
            ApiNewJoineesEmployee.class,
            ApiPromotionEmployee.class,
            ApiServiceAnniversaryEmployee.class,
            ApiWeddingAnniversaryEmployee.class,
            ApiPolling.class,
            ApiMagazine.class,
            ApiPolicy.class,
            ApiPayDetails.class,
            ApiSubAggregateData.class,
            ApiSubLeave.class,
            ApiSubDateWiseOD.class,
            ApiSubHourlyOD.class,
            ApiSubPermission.class,
            ApiMyAggregateData.class,
            ApiMyTimeLog.class,
            ApiLeaveType.class,
            ApiMyLeave.class,
            ApiMyDateWiseOD.class,
            ApiMyHourlyOD.class,
            ApiMyPermission.class,
            ApiMyRegularization.class,
            ApiSubRegularization.class,
            ApiTimeLogApprovalModel.class,
            ApiSubTimeLogGeoApprovalModel.class,
            ApiGeofenceModel.class,
            CardSettingModel.class,
            CalendarSettingModel.class,
            ApiMyTimeAttendanceData.class,
            ApiSubTimeAttendanceData.class,
            ApiAttendanceEventType.class,
            ApiMyAttendanceEventEntry.class,
            ApiSubAttendanceEventEntry.class,
            ApiSubApprovalEventEntry.class,
            ApiAttendanceMyTimeLog.class,
            ApiMyFieldPunchApproval.class,
            ApiSubFieldPunchApproval.class,
            ApiCalendarSettings.class
    };

    /**
     * Returns true as soon as any account of ACCOUNT_TYPE exists, whatever its name, so
     * accountAndName only matters when no account exists yet. Otherwise it adds an account with no
     * password and no user data and returns whether AccountManager accepted it.
     */
    public static boolean CreateSyncAccountIfNotExist(Context context, String accountAndName) {
        Account newAccount = new Account(accountAndName, ACCOUNT_TYPE);
        AccountManager accountManager =
                (AccountManager) context.getSystemService(
                        Context.ACCOUNT_SERVICE);

        if (accountManager.getAccountsByType(ACCOUNT_TYPE).length > 0)
            return true;

        if (accountManager.addAccountExplicitly(newAccount, null, null)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first account of ACCOUNT_TYPE. When none exists it first creates one named after
     * CoreAppLoginService's current username and queries again, returning null if that still left
     * no account, so callers have to handle null.
     */
    public static Account GetSyncAccount(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            CreateSyncAccountIfNotExist(context, CoreAppLoginService.getSingleton().getUsername());
            accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
            return accounts.length > 0 ? accounts[0] : null;
        } else
            return accounts[0];
    }

    /**
     * Finds the account through GetSyncAccount, which can create it first if it is missing. Below
     * API 22 (LOLLIPOP_MR1) the asynchronous removeAccount is started without waiting on its
     * result, so true only means the request was issued; from API 22 on, the result of the
     * synchronous removeAccountExplicitly is returned.
     */
    public static boolean removeAccount(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account account = GetSyncAccount(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            accountManager.removeAccount(account, null, null);
            return true;
        } else {
            return accountManager.removeAccountExplicitly(account);
        }
    }

    /**
     * Builds the list in order: it filters ClassesToSync by module and lets SynchronizerService
     * turn the kept classes into tasks. It puts the two delete tasks first once ManualSync reports
     * a finished first sync, puts the FCM token task at index 2, then appends one
     * DynamicModuleSyncTask per enabled dynamic feature. Any exception at any step, including a
     * failing database read, yields an empty list rather than a partial one.
     */
    public static List<SyncTask> getSyncTasks(Context context, ISyncController syncController) {


        Set<String> modulesSet = new HashSet<>();
        try {
            modulesSet = getModulesAvailable(context);

            ArrayList<Class<?>> classesArrayList = new ArrayList<>();
            for (Class<?> clas : ClassesToSync) {
                // Classes without @Module always sync. An annotated class needs defaultSync, or a
                // non-empty moduleId whose lower-cased form is in modulesSet.
                Module module = clas.getAnnotation(Module.class);
                if (module != null) {
                    if ((module.defaultSync() == true) || (modulesSet.contains(module.moduleId().toLowerCase()) && !StringUtil.isNullOrEmpty(module.moduleId()))) {
                        // Java binds && tighter than ||, so this reads: (modulesSet holds the
                        // ff1c1a44 id and this moduleId is not the E4E5B55D one, ignoring case) or
                        // moduleId is empty. Example: with ff1c1a44 stored, ApiAttendanceEventType
                        // (moduleId ff1c1a44, defaultSync false) passes the outer test and this
                        // branch, so it is kept, while a class tagged E4E5B55D is dropped even if
                        // its own module is stored.
                        if (modulesSet.contains("ff1c1a44-2cf6-4335-9c76-4c9fea003a8e") && !module.moduleId().equalsIgnoreCase("E4E5B55D-9734-4A01-9E93-534F94994E5D") || StringUtil.isNullOrEmpty(module.moduleId())){
                            classesArrayList.add(clas);
                        }else if(!modulesSet.contains("ff1c1a44-2cf6-4335-9c76-4c9fea003a8e")){
                            classesArrayList.add(clas);
                        }
                    }
                } else {
                    classesArrayList.add(clas);
                }
            }

            // SynchronizerService sees only the filtered classes. Its result is copied into a new
            // ArrayList, so the inserts below change a list this method owns.
            Class<?>[] classesArray = classesArrayList.toArray(new Class<?>[classesArrayList.size()]);
            List<SyncTask> tasks = new ArrayList<>(SynchronizerService.getSyncTasks(context, classesArray, syncController));
            if (ManualSync.firstSyncDone(context)) {
                // Indexes 0 and 1 place both delete tasks ahead of every generated task.
                tasks.add(0, new SyncDeleteDataSyncTask(context, syncController, "WalletSyncDelete"));
                tasks.add(1, new SyncDeleteDataSyncTask(context, syncController, "TimeOfficeSyncDelete"));
            }

            // Index 2 falls right after the delete tasks when they were added. Without them it
            // falls after the first two generated tasks, and with fewer than two the add throws
            // IndexOutOfBoundsException, which the catch turns into an empty list.
            tasks.add(2, new FcmNewTokenSyncTask(context, syncController, "StoreUserGcmRegistrationId"));

            // For each key of dynamicFeatureActions whose mapped value appears in modulesSet, a
            // DynamicModuleSyncTask is appended at the end, with the key passed as both of its
            // last two arguments.
            for (String dynamic : DynamicModuleFactory.dynamicFeatureActions.keySet()) {
                if (modulesSet.contains(DynamicModuleFactory.dynamicFeatureActions.get(dynamic))) {
                    tasks.add(new DynamicModuleSyncTask(context, syncController, dynamic, dynamic));
                }
            }

            return tasks;
        } catch (Exception ex) {
            return new ArrayList<>();
        }

    }

    /**
     * Collects the string form of each id in the stored ApiModuleModel list, fetched with getList
     * and four null arguments. The set drops duplicates, and getSyncTasks matches against these
     * strings exactly, lower-casing only the annotation side.
     */
    public static HashSet<String> getModulesAvailable(Context context) {

        HashSet<String> modulesAvailable = new HashSet<>();
        for (ApiModuleModel moduleModel : WalletDatabase.getHelper(context).getTableHelper(ApiModuleModel.class).getList(null, null, null, null)) {
            modulesAvailable.add(moduleModel.getId().toString());
        }
        return modulesAvailable;
    }
    
    /**
     * Treats SettingsFragment's interval as milliseconds, and integer division truncates: 900,000
     * becomes 900, and 1,500 becomes 1.
     */
    public static long getSyncIntervalInSeconds(Context context){
        return SettingsFragment.getSyncInterval(context) / 1000L;
    }

    /**
     * When the geofence punch notification setting is on and ApiGeofenceModel is not yet in
     * ClassesToSync, copies the array into one a slot longer and appends ApiGeofenceModel last. It
     * then points the static field at the new array and leaves the old array as it was.
     */
    private static void addTaskWithCriticalCompatibilityIssues(Context context) {
        if (SettingsFragment.isshowGeofencePunchNotificationEnabled(context)
                && !isTaskAlreadyExits(ApiGeofenceModel.class)) {

            Class<?>[] classesArray = new Class<?>[ClassesToSync.length + 1];
            for (int i = 0; i < ClassesToSync.length; i++) {
                classesArray[i] = ClassesToSync[i];
            }
            classesArray[ClassesToSync.length] = ApiGeofenceModel.class;
            ClassesToSync = classesArray;
        }
    }

    /**
     * Compares Class objects by reference, which works because a class loaded by one class loader
     * has a single Class instance; an empty array gives false.
     */
    private static boolean isTaskAlreadyExits(Class<?> task) {
        if (ClassesToSync.length > 0) {
            for (Class<?> c : ClassesToSync) {
                if (c == task) {
                    return true;
                }
            }
        }
        return false;
    }


}
