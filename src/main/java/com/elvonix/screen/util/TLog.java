/*
 * Writes every message at info level, with the caller's tag, through android.util.Log.
 */
package com.elvonix.screen.util;

import android.util.Log;

/**
 * The app's log.
 */
public class TLog {
	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
