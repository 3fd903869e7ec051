/*
 * Backs up the app's database files to external storage. copyToSdCard lists the databases
 * directory and hands each file to copyFile, which copies it through FileChannel transfers.
 */
package crystal.mobile.wallet.core.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CopyDBUtil {

    /**
     * Copies every file from the app's databases directory to Backup/<package> in the app's own
     * folder on external storage, not in its shared part. A file that fails is logged and
     * skipped.
     */
    public static void copyToSdCard(Context context) {
        // The path is built from the package name under /data/data rather than asked from the
        // context.
        File dbDir = new File("/data/data/" +
                context.getPackageName() + "/databases");
        File[] dbFiles = dbDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // copied.
        if (dbFiles == null) {
            return;
        }
        File sdCardDir = new File(context.getExternalFilesDir(null),
                "Backup/" + context.getPackageName());
        // Directory creation is not checked; if it fails, each copy fails and is logged by the
        // catch below.
        sdCardDir.mkdirs();
        for (File dbFile : dbFiles) {
            try {
                File targetFile = new File(sdCardDir, dbFile.getName());
                copyFile(dbFile, targetFile);
            } catch (Exception tre) {
                Log.e("Error", "Failed to copy the db : " + dbFile.getName(), tre);
            }
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        // An existing target is overwritten, since FileOutputStream truncates it when opened.
        if (!dst.exists()) {
            dst.createNewFile();
        }

        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;

        try {
            outChannel = new FileOutputStream(dst).getChannel();
            // The size is taken once, so bytes appended to the source during the copy are not
            // included.
            long size = inChannel.size();
            long offset = 0;
            // transferFrom may move fewer bytes than asked, so the loop resumes at the new offset:
            // for a 10000-byte file a first transfer of 8192 leaves a second call asking for 1808.
            // An empty file runs the body once and exits.
            do {
                offset += outChannel.transferFrom(inChannel, offset, size - offset);
            } while (offset < size);
        } finally {
            // Both channels are closed on every path; the input channel is opened before the try
            // so it is closed even if opening the output fails.
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }
}
