package crystal.mobile.wallet.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Files the app keeps for the user (downloads, attachments, log dumps) live under one root, the
 * app's external files folder, or its internal one when there is no external storage. The root
 * sits outside the data folder that LogUtil zips into it.
 */
public class FileTypeHelper {
    private static final String DEFAULT_MIME_TYPE = "*/*";

    public static File getRootPath(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root;
    }

    /**
     * The path is taken as given, ".." included, and its parent folders are created so the file
     * can be written straight away.
     */
    public static File getFileInRoot(Context context, String relativePath) {
        File file = new File(getRootPath(context), relativePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * From the file extension; the match-all type when it has none or it is unknown.
     */
    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String type = null;
        if (extension != null && extension.length() > 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type == null ? DEFAULT_MIME_TYPE : type;
    }

    /**
     * Opens the file in another app through the app's FileProvider. Starting it throws
     * ActivityNotFoundException when no app handles the type.
     */
    public static Intent getIntentForFile(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(file.getPath()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
