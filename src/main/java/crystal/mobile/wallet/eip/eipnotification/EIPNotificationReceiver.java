/*
 * Runs on each broadcast it receives and schedules notification alarms for birthdays, wedding
 * anniversaries and service anniversaries whose stored date equals today. For each of the three
 * kinds, the receiver checks a master EIP notification setting and that kind's own setting. It
 * then queries that kind's local table for rows whose Date column equals today's timestamp in
 * milliseconds and asks NotificationHelper to set one alarm per row. The three kinds run
 * independently, each in its own try block. The helper methods at the end build the table
 * accessors.
 */
package crystal.mobile.wallet.eip.eipnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.eip.beans.cards.ApiBirthdayEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiServiceAnniversaryEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiWeddingAnniversaryEmployee;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Date;
import java.util.List;

/**
 * Receiver for EIP related reminders
 */
public class EIPNotificationReceiver  extends BroadcastReceiver
{
    /**
     * The intent's action and extras are ignored, so every broadcast delivered here triggers the
     * same full rescan.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        createNotification(context);
    }


    /**
     *  Schedules notification alarms for today's birthdays and anniversaries.
     */
    public void createNotification(Context context)
    {
        // This is the master switch: when it is false, none of the three blocks below run,
        // whatever the per-kind settings say.
        boolean crystalSignalNotification = SettingsFragment.isEipShowNotificationEnabled(context);
        boolean employeeBirthdayNotification = SettingsFragment.isEipBirthdayNotificationEnabled(context);
        boolean employeeServiceAnniversaryNotification = SettingsFragment.isEipServiceAnniversaryNotificationEnabled(context);
        boolean employeeWeddingAnniNotification = SettingsFragment.isEipWeddingAnniversaryNotificationEnabled(context);

        // The query compares the Date column to this value's millisecond count as a string, so a
        // row matches only if its stored value is exactly equal; for example, with a stored 1000
        // and a today value of 1000 it matches, but a stored value a few hours later that day does
        // not.
        Date todayDate = DateTimeHelper.getTodayDate();
        TableHelper<ApiBirthdayEmployee> api_bday_db;
        TableHelper<ApiServiceAnniversaryEmployee> api_serv_anni_db;
        TableHelper<ApiWeddingAnniversaryEmployee> api_wed_anni_db;
        List<ApiBirthdayEmployee> api_bday;
        List<ApiServiceAnniversaryEmployee> api_serv_anni;
        List<ApiWeddingAnniversaryEmployee> api_wed_anni;

        if (crystalSignalNotification && employeeBirthdayNotification)
        {
            // Each kind has its own try block, so a database or alarm failure while handling
            // birthdays is logged and the anniversary blocks still run.
            try
            {
                api_bday_db = getApiBdayDatabase(context);
                api_bday = api_bday_db.getList(
                        "Date = ?",
                        new String[]{Long.toString(todayDate.getTime())},
                        null,
                        null
                );
                // One alarm per matching row, keyed by the row's id and tagged with a
                // kind-specific action string. The trigger time is the row's own date, which by
                // the query equals today's timestamp.
                for (ApiBirthdayEmployee card : api_bday) {
                    NotificationHelper.createAlarmForNotification(context,
                            card.get_id(),
                            "crystal.mobile.wallet.action.EIP_BITHDAY",
                            card.getDate().getTime());
                }
            }
            catch (Exception e)
            {
                // Only the exception message is logged, and it may be null; the stack trace is
                // dropped.
                CrystalLog.e("Error", e.getMessage());
            }
        }

        // The three blocks share no state beyond the settings flags and todayDate, so their order
        // can change freely.
        if (crystalSignalNotification && employeeWeddingAnniNotification)
        {
            try
            {
                api_wed_anni_db = getApiWedAnniDatabase(context);
                api_wed_anni = api_wed_anni_db.getList(
                        "Date = ?",
                        new String[]{Long.toString(todayDate.getTime())},
                        null,
                        null
                );
                for (ApiWeddingAnniversaryEmployee card : api_wed_anni) {
                    NotificationHelper.createAlarmForNotification(context,
                            card.get_id(),
                            "crystal.mobile.wallet.action.EIP_WEDDING_ANNI",
                            card.getDate().getTime());
                }
            }
            catch(Exception e)
            {
                CrystalLog.e("Error", e.getMessage());
            }
        }

        if (crystalSignalNotification && employeeServiceAnniversaryNotification)
        {
            try
            {
                api_serv_anni_db = getApiServAnniDatabase(context);
                api_serv_anni = api_serv_anni_db.getList(
                        "Date = ?",
                        new String[]{Long.toString(todayDate.getTime())},
                        null,
                        null
                );
                for (ApiServiceAnniversaryEmployee card : api_serv_anni) {
                    NotificationHelper.createAlarmForNotification(context,
                            card.get_id(),
                            "crystal.mobile.wallet.action.EIP_SERVICE_ANNI",
                            card.getDate().getTime());
                }
            }
            catch(Exception e)
            {
                CrystalLog.e("Error", e.getMessage());
            }
        }
    }

    /**
     * Each call builds a fresh TableHelper on WalletDatabase for one bean class; nothing here
     * caches them between broadcasts.
     */
    public TableHelper<ApiBirthdayEmployee> getApiBdayDatabase(Context context) {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiBirthdayEmployee.class);
    }
    public TableHelper<ApiWeddingAnniversaryEmployee> getApiWedAnniDatabase(Context context) {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiWeddingAnniversaryEmployee.class);
    }
    public TableHelper<ApiServiceAnniversaryEmployee> getApiServAnniDatabase(Context context) {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiServiceAnniversaryEmployee.class);
    }
}
