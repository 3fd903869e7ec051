package crystal.mobile.wallet.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class ServerVersionUtil {

    public static SharedPreferences get(final Context context) { return PreferenceManager.getDefaultSharedPreferences(context); }


    public static void setVersion(final Context context, String sKey, String sValue) { get(context).edit().putString(sKey, sValue).commit(); }
    public static String getVersion(final Context context, String sKey) { return get(context).getString(sKey, null); }
    
    /**
     * Missing components count as zero, so 1.2 equals 1.2.0, and 1.10 against 1.9 compares 10 with
     * 9 and returns 1. A non-numeric component makes parseInt throw NumberFormatException.
     */
    public static int CompareVersions(String sVersionA, String sVersionB)
    {
    	int iRet = 0;
    	String[] sVersionA_ = sVersionA.split("\\.");
    	String[] sVersionB_ = sVersionB.split("\\.");
    	int iMax = Math.max(sVersionA_.length, sVersionB_.length);
    	for (int i=0; i < iMax; i++) {
    		Integer iA = (i < sVersionA_.length) ? Integer.parseInt(sVersionA_[i]) : 0;
    		Integer iB = (i < sVersionB_.length) ? Integer.parseInt(sVersionB_[i]) : 0;
    		if      (iA > iB) return  1;
    		else if (iA < iB) return -1;
    	}
    	return iRet;
    }
}
