/*
 * Caches decoded bitmaps in memory, keyed by a digest of the image URL, and can mirror them as PNG
 * files in a directory so they outlive eviction. Lookups try memory first, then the file named by
 * the same key, and a file hit is put back into memory. Writes go to memory at once and, when disk
 * caching is on, to disk on a single background thread.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
	
	/**
	 * One worker thread, so disk saves run one at a time in the order putBitmap queued them.
	 */
	private ExecutorService mImageSaveThreadPool = Executors.newFixedThreadPool(1);
	private boolean sdCache = false;
	private String sdPath = null;
	
	public BitmapLruCache(int maxSize, boolean sdCache, String cachePath) {
		super(maxSize);
		this.sdCache = sdCache;
		this.sdPath = cachePath;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Counts bytes, so maxSize is a byte budget: a 100-pixel-wide ARGB_8888 bitmap has 400 row
		// bytes, and at 50 rows it costs 20000.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		String key = getMD5(url);
		Bitmap bitmap = get(key);
		if(bitmap != null) {
			return bitmap;
		} else {
			if(sdPath != null) {
				// Reading from disk depends only on sdPath being set, not on sdCache, so files
				// written earlier are still found when saving is off.
				bitmap = BitmapFactory.decodeFile(sdPath + File.separator + key);
				if(bitmap != null)
					put(key, bitmap);
			}
			return bitmap;
		}
	}
	
	public Bitmap getBitmapByMemoryCache(String url) {
		String key = getMD5(url);
		return get(key);
	}

	@Override
	public void putBitmap(String url, final Bitmap bitmap) {
		final String key = getMD5(url);
		put(key, bitmap);
		if(sdCache) {
			// The bitmap goes into memory before the save is queued, so it can be read back before
			// its file exists.
			mImageSaveThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					saveBitmapToSdCard(sdPath + File.separator + key, bitmap);
				}
			});
		}
	}
	
	public void removeCache(String url) {
		String key = getMD5(url);
		remove(key);
		if(sdPath != null) {
			try {
				File file = new File(sdPath + File.separator + key);
				if(file.exists()) {
					file.delete();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void saveBitmapToSdCard(String path, Bitmap bitmap) {
		try {
			File file = new File(path);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private String getMD5(String key) {
		MessageDigest md5 = null;
		byte[] bytes = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(key.getBytes());
			bytes = md5.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return getString(bytes);
	}
	
	private String getString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Each digest byte is appended as a signed decimal number with no separator; for
			// example, bytes -1 and 16 give "-116".
			sb.append(bytes[i]);
		}
		return sb.toString();
	}
	
}
