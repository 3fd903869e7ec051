/*
 * Creates diagnostic dumps of the app's private data directory and restores them. copyLogsToSDCard
 * zips that directory into a file with a timestamped name. copyLogsAndSendMail adds account and
 * device details to a message and opens a mail composer with that zip attached. restoreDump
 * unpacks a named zip back over the same directory.
 */
package crystal.mobile.wallet.core.log;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import crystal.mobile.wallet.core.util.FileTypeHelper;
import crystal.mobile.wallet.core.util.SendUtil;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ZipUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil
{
	
	/**
	 * Underscores and spaces in place of slashes or colons keep the formatted date usable inside a
	 * file name.
	 */
	public static final SimpleDateFormat GENERATOR = new SimpleDateFormat("dd_MM_yyy hh_mm a", Locale.US);
	
	/**
	 * Zips the app data and opens a mail composer with the dump attached.
	 * @param context
	 * @param subject
	 * @param initialMsg
	 * @param toAddress
	 * @param ccAddress
	 */
	public static void copyLogsAndSendMail(Context context, String subject, String initialMsg, String toAddress, String ccAddress) {
			// A null result means the zip failed and a toast was already shown, so no mail is
			// composed below.
			File zipFile = copyLogsToSDCard(context);

			PackageInfo pInfo = null;
			SharedPreferences prefs;
			prefs = PreferenceManager.getDefaultSharedPreferences(context);

			// The empty-string defaults make missing preferences skip their lines below.
			String baseUrl = prefs.getString("BaseUrl", "");
			String userName = prefs.getString("Username", ""); 

		    try {
				pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		    // Stays null if the package lookup failed, and the message then shows "null" as the
		    // app version.
		    String version = pInfo != null ? pInfo.versionName : null;
			
			if( !StringUtil.isNullOrEmpty(baseUrl ) )
			{
				initialMsg += "<br/><br/>Company: " + baseUrl;
			}
			if( !StringUtil.isNullOrEmpty(userName ) )
			{
				initialMsg += "<br/>User: " + userName; 
			}
			if( !StringUtil.isNullOrEmpty(context.getPackageName() ) )
			{
				initialMsg += "<br/>Package: " + context.getPackageName();
			}

			initialMsg += "<br/><br/>Debug-infos:";
			initialMsg += "\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
			initialMsg += "\n OS API Level: " + android.os.Build.VERSION.RELEASE + "(" + android.os.Build.VERSION.SDK_INT + ")";
			initialMsg += "\n Device: " + android.os.Build.DEVICE;
			initialMsg += "\n App Version: " + version;
			initialMsg += "\n Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";

			// The addresses decide the form. With both addresses a CC is added. A to-address that
			// is blank after trimming becomes a null recipient list. If toAddress is null, nothing
			// is sent, even when ccAddress is set.
			if( zipFile != null )
			{
				if( toAddress != null && ccAddress != null )
				{
					Intent sendIntent = SendUtil.composeMail(
							context,
							initialMsg,
							toAddress.trim().length() != 0 ? new String[]{toAddress} : null,
							new String[]{ccAddress},
							new File[]{zipFile},
							subject);
					// Needed because starting an activity from a context that is not an Activity
					// requires a new task.
					sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(sendIntent);
				}
				else if( toAddress != null )
				{
					Intent sendIntent = SendUtil.composeMail(
							context,
							initialMsg,
							toAddress.trim().length() != 0 ? new String[]{toAddress} : null,
							new File[]{zipFile},
							subject);
					sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(sendIntent);
				}
			}
		}

	public static File copyLogsToSDCard(Context context)
	{
		// Zipping the parent of getFilesDir also takes in its sibling folders, apart from the lib
		// and cache folders excluded below.
		File parentDirectory = context.getFilesDir().getParentFile();
		File zipFile = FileTypeHelper.getFileInRoot(context, "Dump_" + GENERATOR.format(new Date()) + ".zip");
		try
		{
			final String excludes[] = { "lib", "cache" };
			ZipUtil.zip(parentDirectory, zipFile, excludes);
		}
		catch( Exception e )
		{
			Log.e("CopyLog", "Error" + e.getMessage());
			Util.showToast(context, "Unable to create Zip", Toast.LENGTH_SHORT);
			return null;
		}
		return zipFile;
	}

	public static void restoreDump(Context context, String fileName, boolean deleteAfter)
	{
		File parentDirectory = context.getFilesDir().getParentFile();
		// The zip is looked up by name in the same root folder that copyLogsToSDCard writes dumps
		// to; a missing file returns silently.
		File zipFile = FileTypeHelper.getFileInRoot(context, fileName);
		try
		{
			if( !zipFile.exists() )
				return;
			ZipUtil.unzip(parentDirectory, zipFile);
			// The file is deleted only after a successful unzip; a failure leaves the zip in
			// place.
			if( deleteAfter )
				zipFile.delete();
		}
		catch( Exception e )
		{
			Log.e("CopyLog", "Error", e);
			Util.showToast(context, "Unable to create Zip", Toast.LENGTH_SHORT);
			return;
		}
	}
}
