/*
 * Packs a directory tree into a zip archive and unpacks an archive into a directory, with
 * stream-copy helpers shared by both directions. The zip methods walk the tree breadth-first,
 * using a linked list as a queue (addFirst to enqueue, removeLast to dequeue). Each entry is named
 * by its path relative to the root folder, so the root itself gets no entry. Directory entries end
 * in "/" and carry no data, while file entries are filled through copy(File, OutputStream). unzip
 * reads entries in archive order and creates parent folders as needed before copying each entry's
 * bytes.
 */
package crystal.mobile.wallet.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    static final int BUFFER = 2048;

    /**
     * The root and every subfolder must be listable directories, because the loop iterates
     * listFiles() directly. Example: a root holding a/ and b.txt, with a/c.txt inside a, yields
     * "a/" and "b.txt" in listFiles order, and then "a/c.txt" once a is dequeued.
     */
    public static void zip(File folder, File zipFile) throws IOException {
        URI base = folder.toURI();
        LinkedList<File> queue = new LinkedList<File>();
        queue.addFirst(folder);
        OutputStream stream = new FileOutputStream(zipFile);
        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(stream);
            while (!queue.isEmpty()) {
                folder = queue.removeLast();
                for (File kid : folder.listFiles()) {
                    // For an existing directory, toURI ends in "/", so relativizing root/a/
                    // against root/ gives "a/", and root/b.txt gives "b.txt".
                    String name = base.relativize(kid.toURI()).getPath();
                    if (kid.isDirectory()) {
                        queue.addFirst(kid);
                        name = name.endsWith("/") ? name : name + "/";
                        zipOutputStream.putNextEntry(new ZipEntry(name));
                    } else {
                        ZipEntry entry = new ZipEntry(name);
                        zipOutputStream.putNextEntry(entry);
                        copy(kid, zipOutputStream);
                        zipOutputStream.closeEntry();
                    }
                }
            }
        } finally {
            if (zipOutputStream != null) {
                // Closing the zip stream writes the archive's central directory and closes the
                // underlying file stream.
                zipOutputStream.close();
            }
        }
    }

    /**
     * Same walk as zip(File, File), but skips any child whose relative path is in exclude. A null
     * exclude filters nothing.
     */
    public static void zip(File folder, File zipFile, String[] exclude) throws IOException {
        URI base = folder.toURI();
        LinkedList<File> queue = new LinkedList<File>();
        queue.addFirst(folder);
        OutputStream stream = new FileOutputStream(zipFile);
        ZipOutputStream zipOutputStream = null;
        // Case-insensitive matching, so "Cache/" also excludes "cache/".
        TreeSet<String> filter = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        if (exclude != null) {
            for (String s : exclude) {
                filter.add(s);
            }
        }

        try {
            zipOutputStream = new ZipOutputStream(stream);
            while (!queue.isEmpty()) {
                folder = queue.removeLast();
                for (File kid : folder.listFiles()) {
                    String name = base.relativize(kid.toURI()).getPath();
                    // The full relative path is tested before the slash is appended. A directory
                    // must therefore be listed with its trailing slash (e.g. "cache/") to match.
                    // An excluded directory is never queued, so its whole subtree is skipped.
                    if (!filter.contains(name)) {
                        if (kid.isDirectory()) {
                            queue.addFirst(kid);
                            name = name.endsWith("/") ? name : name + "/";
                            zipOutputStream.putNextEntry(new ZipEntry(name));
                        } else {
                            ZipEntry entry = new ZipEntry(name);
                            zipOutputStream.putNextEntry(entry);
                            copy(kid, zipOutputStream);
                            zipOutputStream.closeEntry();
                        }
                    }
                }
            }
        } finally {
            if (zipOutputStream != null) {
                zipOutputStream.close();
            }
        }
    }

    public static void unzip(File folder, File zipFile) throws IOException {
        FileOutputStream output = null;
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
            // The canonical base resolves "..", and symbolic links where the platform supports
            // them, so it can be compared with each entry's canonical path.
            String basePath = folder.getCanonicalPath();
            ZipEntry entry = null;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File newFile = new File(folder, entry.getName());
                // reject entries that would be written outside the target folder
                String newPath = newFile.getCanonicalPath();
                // Appending the separator keeps a sibling such as /data/out2 from passing as
                // inside /data/out. An entry like "../x" throws here, which stops extraction and
                // leaves any earlier entries already written.
                if (!newPath.equals(basePath) && !newPath.startsWith(basePath + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    newFile.mkdirs();
                    continue;
                }
                // Parents are created here because an archive may list files without separate
                // directory entries.
                newFile.getParentFile().mkdirs();
                output = new FileOutputStream(newFile);
                copy(zipInputStream, output);
                output.close();
            }
        } finally {
            if (output != null) {
                output.close();
            }
            if (zipInputStream != null) {
                zipInputStream.close();
            }
        }
    }

    /**
     * Copies until read returns -1 and closes neither stream. With a ZipInputStream, -1 marks the
     * end of the current entry, so unzip can keep reading further entries from the same stream.
     */
    public static void copy(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = input.read(buffer)) >= 0) {
            output.write(buffer, 0, len);
        }
    }

    /**
     * Closes only the file stream it opened. The caller's output stays open.
     */
    public static void copy(File file, OutputStream output)
            throws IOException {
        InputStream input = new FileInputStream(file);
        try {
            copy(input, output);
        } finally {
            input.close();
        }
    }

    /**
     * Closes only the file stream it opened. The caller's input stays open.
     */
    public static void copy(InputStream input, File file)
            throws IOException {
        OutputStream output = new FileOutputStream(file);
        try {
            copy(input, output);
        } finally {
            output.close();
        }
    }
}
