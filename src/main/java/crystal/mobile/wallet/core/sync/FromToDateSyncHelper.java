/*
 * SyncHelper variant whose request carries FromDate and ToDate strings. Each date is stored in the
 * default SharedPreferences under the sync ID plus "_FromDate" or "_ToDate". When none is stored,
 * it falls back to a static method on the object class, else to the first day of the previous
 * month or the next month. Both dates are read when createRequest builds the bean.
 */
package crystal.mobile.wallet.core.sync;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.BaseWebService;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

public class FromToDateSyncHelper<T> extends SyncHelper<T> {

    public FromToDateSyncHelper(Context context, Class<? extends BaseWebService> serviceClass, String method, Class<T> objectClass)
    {
        super(context, serviceClass, method, objectClass);
    }

    @Override
    public SyncRequestBean createRequest()
    {
        // Returns this class's own inner bean, which carries both dates despite its name.
        return new FromToDateSyncHelper.FromDateSyncRequestBean();
    }

    public Date getFromDate()
    {
        String key = getSyncID() + "_FromDate";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is computed on every call, even when a stored value exists.
        long time = preferences.getLong(key, getDefaultFromDate().getTime());
        return new Date(time);
    }

    public void setFromDate(Date date)
    {
        String key = getSyncID() + "_FromDate";
        // Committed synchronously, like setToDate.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, date.getTime()).commit();
    }

    public Date getToDate()
    {
        String key = getSyncID() + "_ToDate";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long time = preferences.getLong(key, getDefaultToDate().getTime());
        return new Date(time);
    }

    public void setToDate(Date date)
    {
        String key = getSyncID() + "_ToDate";
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, date.getTime()).commit();
    }

    @Override
    protected void resetSharedPreference(SharedPreferences.Editor editor) {
        // Both keys are removed, so the next request uses the two defaults.
        super.resetSharedPreference(editor);
        String key_from = getSyncID() + "_FromDate";
        String key_to = getSyncID() + "_ToDate";
        editor.remove(key_from);
        editor.remove(key_to);
    }

    protected Date getDefaultFromDate()
    {
        try {
            // Any failure of the static method lookup or call drops to the calendar default below.
            Method method = getObjectClass().getMethod("getDefaultFromDate");
            if (method != null)
                return (Date) method.invoke(null);
        } catch(Exception ex) {}

        Calendar cal = Calendar.getInstance();
        DateTimeHelper.getDatePart(cal);
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        return cal.getTime();
    }

    protected Date getDefaultToDate()
    {
        try {
            // Looks for a public static no-argument getDefaultToDate on the object class. Any
            // failure falls back to the calendar.
            Method method = getObjectClass().getMethod("getDefaultToDate");
            if (method != null)
                return (Date) method.invoke(null);
        } catch(Exception ex) {
            /* Do Nothing */
        }

        Calendar cal = Calendar.getInstance();
        DateTimeHelper.getDatePart(cal);
        // A call on the 15th moves to the 15th of the next month and then to its 1st. A call on
        // the 31st clamps to the next month's last day before day 1 is set.
        cal.add(Calendar.MONTH, +1);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        return cal.getTime();
    }

    public class FromDateSyncRequestBean extends SyncRequestBean {
        public String FromDate;
        public String ToDate;
        public FromDateSyncRequestBean() {
            super(FromToDateSyncHelper.this);
            // Both dates go through the shared DateTimeHelper.ISO_FORMAT, not the day/month/year
            // pattern FromDateSyncHelper uses.
            FromDate = DateTimeHelper.ISO_FORMAT.format(getFromDate());
            ToDate = DateTimeHelper.ISO_FORMAT.format(getToDate());
        }
    }
}
