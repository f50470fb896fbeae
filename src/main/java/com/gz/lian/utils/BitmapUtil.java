package com.gz.lian.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap load/save helpers.
 */
public class BitmapUtil {

    /**
     * Longest side of a compressed or decoded picture.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Saves as PNG when the path ends with ".png", else JPEG. Returns the path, or null on failure.
     */
    public static String saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
    }

    public static String saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            return bitmap.compress(format, 90, out) ? path : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Writes a scaled-down JPEG copy into the cache dir and returns its path; a file that cannot
     * be decoded is returned as it is.
     */
    public static String compressImage(String path) {
        Bitmap bitmap = decodeBitmapFromFile(path);
        if (bitmap == null) {
            return path;
        }
        String out = saveBitmap(bitmap, FileUtil.getCacheDir() + File.separator
                + FileUtil.buildFileName("compress_", "") + ".jpg", Bitmap.CompressFormat.JPEG);
        bitmap.recycle();
        return out != null ? out : path;
    }

    /**
     * Downloads an image; null on any failure. Call off the main thread.
     */
    public static Bitmap bitmapFromURL(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public static Bitmap decodeResource(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    /**
     * Decodes a picture file, sampled down so its longest side is near MAX_SIDE.
     */
    public static Bitmap decodeBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
