/*
 * Deletes everything inside a directory, depth first, and leaves the directory itself in place.
 */
package com.elvonix.screen.cache;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folders.
 */
public class DataCleanManager {
	/**
	 * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache)
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除自定义路径下的文件
	 */
	public static void cleanCustomCache(File directory) {
		deleteFilesByDirectory(directory);
	}

	private static void deleteFilesByDirectory(File directory) {
		// listFiles gives null for a null directory, a plain file or an unreadable directory,
		// which ends the recursion there.
		File[] files = directory == null ? null : directory.listFiles();
		if (files == null)
			return;
		for (File item : files) {
			deleteFilesByDirectory(item);
			// Children go first because File.delete fails on a non-empty directory; a failed
			// delete is ignored.
			item.delete();
		}
	}
}
