package com.elvonix.screen.util;

import android.content.Context;

import java.io.File;

/**
 * Android API calls that older versions lack.
 */
public class MethodsCompat {
	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
