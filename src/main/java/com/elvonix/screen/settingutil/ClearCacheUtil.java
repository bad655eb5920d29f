/*
 * Sums the byte sizes of files in the internal and external cache directories into a readable
 * string. It clears the cache through the application's AppContext.clearAppCache and reports
 * whether that threw.
 */
package com.elvonix.screen.settingutil;

import android.app.Activity;
import android.content.Context;

import com.elvonix.screen.AppContext;
import com.elvonix.screen.util.MethodsCompat;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Measures and clears the app's cache.
 */
public class ClearCacheUtil {
	private final Context context;

	public ClearCacheUtil(Context context) {
		this.context = context;
	}

	/**
	 * The size of the internal and external cache folders, such as "0B", "12.5KB" or "3.02MB".
	 */
	public String caculateCacheSize() {
		// For example, 1536 bytes gives 1536/1024.0 = 1.5, shown as "1.5KB"; 3,170,000 bytes gives
		// 3.0231..., shown as "3.02MB".
		long size = getDirSize(context.getCacheDir()) + getDirSize(MethodsCompat.getExternalCacheDir(context));
		DecimalFormat format = new DecimalFormat("0.##");
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return format.format(size / 1024.0) + "KB";
		if (size < 1024 * 1024 * 1024)
			return format.format(size / (1024.0 * 1024)) + "MB";
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	private static long getDirSize(File dir) {
		long size = 0;
		// A null directory, such as an unavailable external cache, counts as 0; directories count
		// only by the lengths of their files.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getDirSize(file) : file.length();
			}
		}
		return size;
	}

	/**
	 * True when the cache was cleared.
	 */
	public static boolean clearAppCache(Activity activity) {
		try {
			((AppContext) activity.getApplication()).clearAppCache();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
