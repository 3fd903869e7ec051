/*
 * Static helpers shared across the app: time formatting, navigation to login and dashboard, soft
 * keyboard control and a small JSON comma cleanup. They also cover sync scheduling against the
 * wallet content provider authority, device capability checks, and logout cleanup of preferences,
 * tables and the sync account. startSync calls updateSyncInterval and then
 * EnableAutoSyncIfDisabled before requesting an immediate sync. calculateDays is the only instance
 * method.
 */
package crystal.mobile.wallet.util;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.inputmethod.InputMethodManager;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.FileTypeHelper;
import crystal.mobile.wallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobile.wallet.sync.SyncUtil;
import crystal.mobile.wallet.ui.activities.DashboardActivity;
import crystal.mobile.wallet.ui.activities.LoginActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class Helper
{
	public static final String FileName = "WalletHRonMobile v1.0.pdf";
	public static final String MANUAL_URL = "https://docs.example/uc?export=download&id=MANUAL_FILE_ID";
	public static final String EXIT_APP = "EXIT_APP";
	/**
	 * Key of the boolean extra set to true on the login intent when the app exits.
	 */
	public static final String EXTRA_EXIT = "Exit";

	/**
	 * Returns the span as zero-padded hours:minutes with seconds truncated, or null if either date
	 * is null. For example, 9:00 to 17:45 gives "08:45". Hours do not wrap at 24, so a two-day
	 * span gives "48:00".
	 */
	public static String getHours(Date dtFrom, Date dtTo)
	{
		if ((dtFrom != null) && (dtTo != null))
		{
			long diff = (dtTo.getTime() - dtFrom.getTime()) / 1000;
			long minute = diff / 60;
			long hours = minute / 60;
			minute = minute % 60;
			return String.format("%02d:%02d", hours, minute);
		}
		else
			return null;
		
	}
	
	public static CharSequence formatLastSync(Context context, Date syncTime)
	{
		String syncTimeFormatted = DateTimeHelper.MMM_DD_YYYY_HH_MM_12_HOURS.format(syncTime).toUpperCase();
		// The relative text is rounded to whole minutes. syncTime must be non-null because its
		// time is read directly.
		String timeAgo = DateUtils.getRelativeTimeSpanString(syncTime.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();

		// Only the label is bold; the markup is parsed into styled text for display.
		return Html.fromHtml("<b>Last Sync: </b>" + timeAgo + " ("+syncTimeFormatted+")");
	}

	/**
	 * Both branches restart LoginActivity with the exit extra set. From Honeycomb on, the whole
	 * task is also cleared.
	 */
	public static void exitApplication(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			exitApplicationHC(context);
		else
			exitApplicationPreHC(context);
	}

	private static void exitApplicationPreHC(Context context)
	{
		Intent intent = new Intent(context,LoginActivity.class);
		intent.putExtra(EXTRA_EXIT, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		// The pre-Honeycomb path has no task-clearing flag, so the calling activity is finished
		// directly when the context is one.
		if (context instanceof Activity)
			((Activity)context).finish();
	}
	
	private static void exitApplicationHC(Context context)
	{		
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(EXTRA_EXIT, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Clearing the task removes every activity in it, so no finish call follows.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);


	}

	public static void gotoLogin(Context context)
	{
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void gotoDashboard(Context context)
	{
		Intent intent = new Intent(context, DashboardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * Mutates the passed calendar to the first day of its month and returns that instant, keeping
	 * the time of day.
	 */
	@SuppressWarnings("deprecation")
	public static Date getCalendarViewFromDate(Calendar cal)
	{
		cal.set(Calendar.DAY_OF_MONTH,1);
		return cal.getTime();
	}
	
	public static String getPackageName(Context context)
	{
		return context.getPackageName();
	}
	
	/**
	 * Does nothing when either argument is null or no view has focus. Otherwise it hides the
	 * keyboard for the focused view's window.
	 */
	public static void hideSoftKeyboard(Activity activity, Context context)
	{
	    if(activity==null || activity.getCurrentFocus() == null || context==null )
	        return;
	    
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);   
	    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}
	
	public static void showSoftKeyboard(Activity activity, Context context)
	{
		 if(activity==null || activity.getCurrentFocus() == null || context==null )
		        return;
		    	    
		    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);   
		    imm.showSoftInput(activity.getCurrentFocus(), 0);		
	}
	
	/**
	 * Copies the string but drops any comma followed by "[{" and any comma right after a colon.
	 * For example, {"a":,1} becomes {"a":1} and x,[{ becomes x[{. Commas inside quoted values are
	 * treated the same way. A null input returns null.
	 */
	public static String autoCorrectJSON(String json){

		if (json == null) return null;
		StringBuilder formattedJSONString = new StringBuilder();
		int jsonLength = json.length();
		
		for (int i = 0; i < jsonLength; i++) {
			
			char currentChar = json.charAt(i);
			// Drop a comma that starts ",[{" or directly follows a colon
			boolean keepCurrentChar = true;
			// The index checks keep the lookahead and lookbehind inside the string, so a trailing
			// ",[" or a leading comma is kept.
			if (i + 2 < jsonLength)
			  if (currentChar == ',' && json.charAt(i + 1) == '[' && json.charAt(i + 2) == '{') 
				  keepCurrentChar = false;
			if ((i - 1) >= 0)
			  if (json.charAt(i - 1) == ':' && json.charAt(i) == ',')
			    keepCurrentChar = false;
			if(keepCurrentChar) 
			  formattedJSONString.append(json.charAt(i));			
		}
		return formattedJSONString.toString();
	}

	public static boolean startSync(Context context)
	{
		Account account = SyncUtil.GetSyncAccount(context);
		ContentResolver contentResolver = context.getContentResolver();
		// The periodic schedule is registered before the auto-sync prompt and the one-off request.
		updateSyncInterval(context);
		EnableAutoSyncIfDisabled(context, account, contentResolver);
		// Manual marks this request as user-initiated, and expedited asks for it to run ahead of
		// queued syncs.
		Bundle settingsBundle = new Bundle();
		settingsBundle.putBoolean(
				ContentResolver.SYNC_EXTRAS_MANUAL, true);
		settingsBundle.putBoolean(
				ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		ContentResolver.requestSync(account,
				"crystal.mobile.wallet.sync.WalletContentProvider", settingsBundle);
		return true;
	}

	public static boolean updateSyncInterval(Context context)
	{
		Account account = SyncUtil.GetSyncAccount(context);
		long syncInterval = SyncUtil.getSyncIntervalInSeconds(context);
		// For the same account, authority and extras, this updates the existing periodic interval
		// rather than adding a second schedule. The interval is in seconds.
		ContentResolver.addPeriodicSync(account, "crystal.mobile.wallet.sync.WalletContentProvider", Bundle.EMPTY, syncInterval);
		return true;
	}

	private static void EnableAutoSyncIfDisabled(final Context context, final Account account, final ContentResolver contentResolver) {
		// Prompts if either the global auto-sync switch or this account's auto-sync for the
		// authority is off. Confirming turns both on; cancelling changes nothing.
		if (!(ContentResolver.getMasterSyncAutomatically() && ContentResolver.getSyncAutomatically(account,"crystal.mobile.wallet.sync.WalletContentProvider"))) {

			DialogHelper.showConfirmDialog(context,
					context.getString(R.string.auto_sync),
					context.getString(R.string.message),
					context.getString(R.string.auto_sync),
					context.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ContentResolver
									.setSyncAutomatically(account, "crystal.mobile.wallet.sync.WalletContentProvider",
											true);
							ContentResolver.setMasterSyncAutomatically(true);
						}
					},
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}						
						
					});
						
		}
	}
	
	public static boolean canDrawOverlays(Context context)
	{
		// Below Android M there is no runtime overlay check, so true is returned.
		if (Build.VERSION.SDK_INT <Build.VERSION_CODES.M)
			return true;
		else
			return Settings.canDrawOverlays(context);
	}
	
	public static boolean GPSEnabled(Context context)
	{
		// Starts from the GPS provider state. On KitKat through O_MR1, the location mode setting
		// can override it.
		boolean gps = ((LocationManager)context.getSystemService(Context.LOCATION_SERVICE))
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1)
		{
			// If the setting is missing, mode stays OFF, and the OFF case keeps the provider
			// result.
			int mode = Settings.Secure.LOCATION_MODE_OFF;
			try
			{
				mode = Settings.Secure.getInt(context.getContentResolver(),Settings.Secure.LOCATION_MODE);
			}
			catch (Settings.SettingNotFoundException e)
			{
				e.printStackTrace();	      
			}
			
			// Battery saving and high accuracy count as enabled and sensors-only counts as
			// disabled, whatever the provider reported.
			switch(mode)
			{
				case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
					CrystalLog.d("GPS", "LOCATION_MODE_BATTERY_SAVING");
					gps = true;
					break;
				case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
					CrystalLog.d("GPS", "LOCATION_MODE_HIGH_ACCURACY");
					gps = true;
					break;
				case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
					CrystalLog.d("GPS", "LOCATION_MODE_SENSORS_ONLY");
					gps = false;
					break;
				case Settings.Secure.LOCATION_MODE_OFF:
					CrystalLog.d("GPS", "LOCATION_MODE_OFF");
					break;
			}
		}
		
		return gps;
	}
	
	/**
	 * Clears default preferences, empties each table in WalletDatabase.TABLES, then removes the
	 * sync account. An exception stops the remaining steps and returns false, and earlier steps
	 * stay applied. A null context returns false.
	 */
	public static boolean logOutUser(Context context)
	{
		if (context == null)
			return false;
		
		try
		{
			// commit writes synchronously, so preferences are gone before any table is touched.
			PreferenceManager.getDefaultSharedPreferences(context).edit().clear()
            .commit();
			
			for (Class cls : WalletDatabase.TABLES)
			{
				WalletDatabase.getHelper(context)
						.getTableHelper(cls)
						.delete(null, null, null);
			}
			
			SyncUtil.removeAccount(context);
		}
		catch(Exception ex)
		{
			CrystalLog.e("Helper", "LogOut: ", ex);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Deletes everything under the app's root file path. A null context or folder does nothing,
	 * and any exception is swallowed, so the caller gets no sign of failure.
	 */
	public static void clearFilesAndFolder(Context context)
	{
		if(context == null)
			return;
		
		try
		{			
			File folder = FileTypeHelper.getRootPath(context);
			if (folder != null)
				FileTypeHelper.deleteAll(folder);
		}
		catch(Exception ex)
		{
		}
		
	}
	
	/**
	 * Counts whole days between the dates, truncated, then adjusts for half days. A FIRST_HALF
	 * start returns 0.5 whatever the end, and same-date SECOND_HALF or FULL_DAY starts return 0.5
	 * or 1.0 directly. Any other start type leaves the count at 0 before the end adjustment.
	 */
	@Deprecated
	public double calculateDays(Date fromDate, Date toDate,LeaveDayTypeEnum fromLeaveTypeCode,LeaveDayTypeEnum toLeaveTypeCode)
	{
		int diff=(int) ((toDate.getTime() - fromDate.getTime()) / 1000 / 60 / 60 / 24);
		double calculatedDays=0.0f;
		if(fromLeaveTypeCode==LeaveDayTypeEnum.FIRST_HALF)
			return 0.5;
		else if(fromLeaveTypeCode==LeaveDayTypeEnum.SECOND_HALF){
			if(fromDate.equals(toDate))
				return 0.5;
			else
				calculatedDays=diff-0.5;}
		
		else if(fromLeaveTypeCode==LeaveDayTypeEnum.FULL_DAY){
			if(fromDate.equals(toDate))
				return 1.0;
			else
				calculatedDays=diff;
		}
		
		// Example: SECOND_HALF start, FULL_DAY end, two days apart gives 2-0.5+1 = 2.5.
		if(toLeaveTypeCode==LeaveDayTypeEnum.SECOND_HALF)
			calculatedDays+=0.5;
		
		else if(toLeaveTypeCode==LeaveDayTypeEnum.FULL_DAY)
			calculatedDays+=1.0;
		
		return calculatedDays;
	}


	/**
	 * Both version getters return fixed literals and do not read the context.
	 */
	public static int getVersionCode(Context context)
	{
		return 88;
	}
	
	public static String getVersionName(Context context)
	{
		return "1.1.78";
	}
	/**
	 * Builds len question marks joined by commas; 3 gives "?,?,?". The capacity len*2-1 equals the
	 * exact result length. A len below 1 throws.
	 */
	public static String makePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }
}
