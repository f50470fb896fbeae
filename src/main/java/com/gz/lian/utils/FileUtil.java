/*
 * Builds app folders under the external storage root and returns each as an absolute path; every
 * getter calls mkdirs first, so the returned folder can be written to at once. The cache folder is
 * what getCacheSize measures and cleanCache empties, both by walking its tree recursively. The
 * other helpers turn a Uri into a file path, make unique file names and write bytes to a file.
 */
package com.gz.lian.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * App directories on external storage (created on first use) and file helpers. The album sits
 * outside the app's root so pictures saved there show in the image picker.
 */
public class FileUtil {

    private static final String ROOT_NAME = "lian";

    /**
     * Shared by all threads; the atomic increment keeps names apart even within the same
     * millisecond.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    /**
     * mkdirs does nothing when the folder already exists, so each call returns the same path.
     */
    private static String dir(File file) {
        file.mkdirs();
        return file.getAbsolutePath();
    }

    public static String getRootDir() {
        return dir(new File(Environment.getExternalStorageDirectory(), ROOT_NAME));
    }

    public static String getCacheDir() {
        return dir(new File(getRootDir(), "cache"));
    }

    public static String getImageDir() {
        return dir(new File(getRootDir(), "image"));
    }

    public static String getAlbumDir() {
        return dir(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + File.separator + ROOT_NAME));
    }

    /**
     * File path of a file:// Uri or of a media content:// Uri.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // When the provider gives no cursor, the Uri's own path is returned instead.
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            // An empty result gives null; a provider without the DATA column makes
            // getColumnIndexOrThrow throw.
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A file name (no extension, no '/') that differs on every call: prefix, uid, time and a
     * sequence number.
     */
    public static String buildFileName(String prefix, String uid) {
        // Example: prefix "compress_" and an empty uid give "compress__" followed by the time, "_"
        // and the sequence number.
        return prefix + uid + "_" + System.currentTimeMillis() + "_" + SEQ.incrementAndGet();
    }

    public static boolean saveDataToSdCard(String path, byte[] data) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // Parent folders must exist before FileOutputStream can create the file.
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Size of the cache directory in MB, e.g. "1.25".
     */
    public static String getCacheSize() {
        // Divides bytes by 1024 twice: 1310720 bytes gives "1.25". Locale.US keeps a dot as the
        // decimal separator.
        return String.format(Locale.US, "%.2f", sizeOf(new File(getCacheDir())) / 1024f / 1024f);
    }

    public static void cleanCache() {
        // Only the contents are deleted; the cache folder itself stays.
        File[] files = new File(getCacheDir()).listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
    }

    private static long sizeOf(File file) {
        // A folder whose listing fails returns null from listFiles and counts as 0 bytes.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += sizeOf(f);
            }
        }
        return size;
    }

    private static void delete(File file) {
        // Children go first because File.delete fails on a folder that is not empty; a plain file
        // lists as null and is deleted at once.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }
}
