/*
 * Keeps decoded bitmaps in two places: a static in-memory map keyed by caller-chosen strings, and
 * JPEG files on external storage named by the MD5 of the image address. The memory map has no size
 * limit and is emptied all at once by a purge task, which callers postpone by calling
 * resetPurgeTimer. The storage half is addressed through getFile, so bitmapExists,
 * getBitmapFromSDCard and saveBitmap all agree on the same path for a given url and folder.
 */
package io.esse.yiweilai.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import io.esse.yiweilai.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存：内存缓存（一段时间没有新任务就清空）和存储卡缓存（按图片地址保存）
 */
public class BitmapCache {
	/**
	 * 内存缓存的清空延时（毫秒）
	 */
	private static final int DELAY_BEFORE_PURGE = 60 * 1000;
	/**
	 * 存储卡缓存的文件夹
	 */
	private static final String CACHE_PATH = Constants.SD_PATH + "/yiweilai/image/bitmap/";

	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * Bound to the main looper, so the purge always runs on the UI thread whichever thread called
	 * resetPurgeTimer.
	 */
	private static final Handler purgeHandler = new Handler(Looper.getMainLooper());
	private static final Runnable purger = new Runnable() {
		@Override
		public void run() {
			// Locked on the same map as the getters and setters, so a clear can never run in the
			// middle of a get or put.
			synchronized (cache) {
				cache.clear();
			}
		}
	};

	/**
	 * 重新开始清空内存缓存的计时
	 */
	public static void resetPurgeTimer() {
		// Removing the pending purge first leaves at most one queued, so each call pushes the
		// clear to 60 s after the latest call.
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}

	public static Bitmap getBitmapFromCache(String key) {
		synchronized (cache) {
			return cache.get(key);
		}
	}

	/**
	 * 放入内存缓存，空的位图不缓存
	 */
	public static void addImage2Cache(String key, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		synchronized (cache) {
			// An existing entry for the same key is replaced. Entries stay until the next purge,
			// since nothing removes them one by one.
			cache.put(key, bitmap);
		}
	}

	/**
	 * 存储卡上是否已保存这个地址的图片；folder 为子文件夹名，null 时用缓存文件夹本身
	 */
	public static boolean bitmapExists(String url, String folder) {
		return getFile(url, folder).exists();
	}

	/**
	 * 读取存储卡上保存的这个地址的图片，没有时返回 null
	 */
	public static Bitmap getBitmapFromSDCard(String url, String folder) {
		return BitmapFactory.decodeFile(getFile(url, folder).getPath());
	}

	/**
	 * 把图片按地址保存到存储卡
	 */
	public static void saveBitmap(Bitmap bitmap, String url, String folder) {
		File file = getFile(url, folder);
		// FileOutputStream cannot create missing folders, so the whole parent chain is created
		// first.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Always written as JPEG at quality 100, whatever the source format, so any
			// transparency is lost on disk.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件名为图片地址的 MD5
	 */
	private static File getFile(String url, String folder) {
		String name;
		try {
			StringBuilder sb = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, giving a 32-character name made
			// only of 0-9 and a-f, whatever characters the url holds.
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			name = sb.toString();
		} catch (Exception e) {
			// Fallback name is the decimal String.hashCode, which can be negative and differs from
			// the MD5 name for the same url.
			name = String.valueOf(url.hashCode());
		}
		return new File(folder == null ? CACHE_PATH : CACHE_PATH + folder + "/", name);
	}
}
