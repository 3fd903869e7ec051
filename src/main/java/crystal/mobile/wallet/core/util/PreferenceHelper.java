/*
 * Wraps the app's default SharedPreferences with typed read and write helpers, so every caller
 * shares one string-keyed store. Each setter writes synchronously with commit, so the value is on
 * disk before the call returns. Each getter returns the caller's default, or null for strings,
 * when the key is absent.
 */
package crystal.mobile.wallet.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class PreferenceHelper {

    /**
     * Looked up afresh on every call; all other methods go through it, so they read and write the
     * same default preferences file.
     */
    public static SharedPreferences get(final Context context) { return PreferenceManager.getDefaultSharedPreferences(context); }


    /**
     * setPreference is overloaded by value type, and a key must be read back with the getter of
     * the same type, since SharedPreferences throws ClassCastException on a mismatch.
     */
    public static void setPreference(final Context context, String sKey, String sValue) { get(context).edit().putString(sKey, sValue).commit(); }
    public static String getPreference(final Context context, String sKey) { return get(context).getString(sKey, null); }

    public static boolean getPreferenceBoolean(final Context context, String sKey, boolean bDefault) { return get(context).getBoolean(sKey, bDefault); }
    public static void setPreference(final Context context, String sKey, boolean bValue) { get(context).edit().putBoolean(sKey, bValue).commit(); }

    public static int getPreferenceInt(final Context context, String sKey, int iDefault) { return get(context).getInt(sKey, iDefault); }
    public static void setPreference(final Context context, String sKey, int iValue) { get(context).edit().putInt(sKey, iValue).commit(); }

    public static long getPreferenceLong(final Context context, String sKey, long lDefault) { return get(context).getLong(sKey, lDefault); }
    public static void setPreference(final Context context, String sKey, long lValue) { get(context).edit().putLong(sKey, lValue).commit(); }

    public static float getPreferencefloat(final Context context, String sKey, float fDefault) { return get(context).getFloat(sKey, fDefault); }
    public static void setPreference(final Context context, String sKey, float fValue) { get(context).edit().putFloat(sKey, fValue).commit(); }

}
