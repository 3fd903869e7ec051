/*
 * SyncHelper variant whose request carries a FromDate string. The date is kept in the default
 * SharedPreferences under the sync ID plus "_FromDate". When none is stored, it comes from the
 * object class's static getDefaultFromDate or, failing that, the first day of the previous month.
 * createRequest reads the date when the bean is built.
 */
package crystal.mobile.wallet.core.sync;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.BaseWebService;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FromDateSyncHelper<T> extends SyncHelper<T> {

    public FromDateSyncHelper(Context context, Class<? extends BaseWebService> serviceClass, String method, Class<T> objectClass)
    {
        super(context, serviceClass, method, objectClass);
    }

    @Override
    public SyncRequestBean createRequest()
    {
        return new FromDateSyncRequestBean();
    }

    public Date getFromDate()
    {
        // The key is made per sync ID, so helpers with different IDs keep separate dates.
        String key = getSyncID() + "_FromDate";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long time = preferences.getLong(key, getDefaultFromDate().getTime());
        return new Date(time);
    }

    public void setFromDate(Date date)
    {
        String key = getSyncID() + "_FromDate";
        // commit writes synchronously, so a getFromDate call right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, date.getTime()).commit();
    }

    @Override
    protected void resetSharedPreference(SharedPreferences.Editor editor) {
        // Removing the key makes the next getFromDate fall back to getDefaultFromDate.
        super.resetSharedPreference(editor);
        String key = getSyncID() + "_FromDate";
        editor.remove(key);
    }

    protected Date getDefaultFromDate()
    {
        try {

            // Needs a public no-argument method on the object class. invoke(null) works only if it
            // is static. Any failure, including a missing method or a wrong return type, falls
            // through to the calendar default.
            Method method = getObjectClass().getMethod("getDefaultFromDate");
            if (method != null)
                return (Date) method.invoke(null);

        } catch(Exception ex) {
            /* Do Nothing */
        }

        Calendar cal = Calendar.getInstance();
        DateTimeHelper.getDatePart(cal);
        // For a call on the 31st, subtracting a month clamps to the last day of the shorter
        // previous month. Setting day 1 then gives that month's first day in every case.
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        return cal.getTime();
    }

    public class FromDateSyncRequestBean extends SyncRequestBean {
        public String FromDate;
        public FromDateSyncRequestBean() {
            super(FromDateSyncHelper.this);
            // Formatted as day/month/four-digit year with a new formatter on each build.
            FromDate = new SimpleDateFormat("dd/MM/yyyy").format(getFromDate());
        }
    }
}
