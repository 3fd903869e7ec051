package crystal.mobile.wallet.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class SendUtil {

	public static Intent composeMail(Context context, String sText) { return composeMail(context, sText, null, null, null); }
    public static Intent composeMail(Context context, String sText, String[] sEmailTo) { return composeMail(context, sText, sEmailTo, null, null); }
    public static Intent composeMail(Context context, String sText, File[] rAttachedFiles) { return composeMail(context, sText, null, rAttachedFiles, null); }
    public static Intent composeMail(Context context, String sText, String[] sEmailTo, File[] rAttachedFiles, String sSubject) { return composeMail(context, sText, sEmailTo, null, rAttachedFiles, sSubject); }
    public static Intent composeMail(Context context, String sText, String[] sEmailTo, String[] sEmailCC, File[] rAttachedFiles, String sSubject) {
	    return composeMail(context, sText, sEmailTo, sEmailCC, null, rAttachedFiles, sSubject);
    }
    /**
     * A non-null attachment array, even an empty one, selects ACTION_SEND_MULTIPLE, but the stream
     * extra is added only when the array holds at least one file.
     */
    public static Intent composeMail(Context context, String sText, String[] sEmailTo, String[] sEmailCC, String[] sEmailBCC, File[] rAttachedFiles, String sSubject) {

        Intent intent;
        if (rAttachedFiles == null) {
            intent = new Intent(Intent.ACTION_SEND);
        }
        else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        }
        intent.setType("text/html");

        // The body is parsed as HTML into styled text, so markup in sText is rendered rather than
        // sent literally.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sText));

        if (sSubject != null) intent.putExtra(Intent.EXTRA_SUBJECT, sSubject );
        if (sEmailTo != null) intent.putExtra(Intent.EXTRA_EMAIL, sEmailTo);
        if (sEmailCC != null) intent.putExtra(Intent.EXTRA_CC, sEmailCC);
        if (sEmailBCC != null) intent.putExtra(Intent.EXTRA_BCC, sEmailBCC);

        // Attachments are shared through the app's FileProvider
        if (rAttachedFiles != null && rAttachedFiles.length > 0) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (File file : rAttachedFiles) {
                // The authority is the package name plus .fileprovider, which must match a
                // provider the app declares. A file outside that provider's configured paths makes
                // getUriForFile throw IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider",
                        file);
                uris.add(uri);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Lets the receiving mail app read the content URIs it was given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return Intent.createChooser(intent, "Send your email in:");
    }
	
	
	
	
	/**
	 * The subject argument becomes the EXTRA_TEXT body of a plain-text share.
	 */
	public static Intent sendTo(String subject) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, subject);
		intent.setType("text/plain");
		return Intent.createChooser(intent, "Send To");
	}
	
	
	
	public static Intent composeMessage(String sText) { return composeMessage(sText, null); }
	public static Intent composeMessage(String sText, String[] sPhoneNumbers) {

        Intent intent;
		// Numbers are joined with semicolons into one smsto: URI, so {"111","222"} gives
		// smsto:111;222. With no numbers, the generic SMS/MMS view type is used and the user picks
		// recipients.
		if (sPhoneNumbers != null && sPhoneNumbers.length != 0) {
		    String sPhoneNumbers_ = sPhoneNumbers[0];
		    for (int i=1; i < sPhoneNumbers.length; i++) { sPhoneNumbers_ += ( ";" + sPhoneNumbers[i] ); }
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sPhoneNumbers_));
            intent.putExtra("sms_body", sText);
        }
		else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("sms_body", sText);
        }
        return intent;
	}
	public static Intent composeMMS(String sText, String[] sPhoneNumbers, Uri uri) {

	    Intent intent;
	    // Targets the messaging app's ComposeMessageActivity by class name, with the joined
	    // numbers in the address extra. When a uri is given, its MIME type from FileTypeHelper is
	    // set in place of the text body.
	    if (sPhoneNumbers != null && sPhoneNumbers.length != 0) {
	        String sPhoneNumbers_ = sPhoneNumbers[0];
	        for (int i=1; i < sPhoneNumbers.length; i++) { sPhoneNumbers_ += ( ";" + sPhoneNumbers[i] ); }
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
            intent.putExtra("address", sPhoneNumbers_);
            if (uri != null) {
                intent.setType(FileTypeHelper.getMimeType(uri.getPath()));
            }
            else {
                intent.putExtra("sms_body", sText);
            }
        }
	    else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("sms_body", sText);
        }
        // The stream extra is set on every path, including when uri is null.
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return intent;
    }
}
