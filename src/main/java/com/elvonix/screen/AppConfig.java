/*
 * Keeps key/value settings in one properties file under the app's private "config" directory.
 * Every read loads the whole file afresh, and every write loads it, changes it and rewrites it
 * whole. A missing file reads as an empty set.
 */
package com.elvonix.screen;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * App properties, kept in a properties file in the app's private storage.
 */
public class AppConfig {
	private static final String APP_CONFIG = "config";

	private final File mFile;

	private AppConfig(Context context) {
		// The directory and the file inside it are both named "config"; getDir creates the
		// directory when it is missing.
		mFile = new File(context.getDir(APP_CONFIG, Context.MODE_PRIVATE), APP_CONFIG);
	}

	public static AppConfig getAppConfig(Context context) {
		return new AppConfig(context);
	}

	public synchronized Properties get() {
		Properties props = new Properties();
		// With no file the result is empty; on a read error it holds whatever was loaded before
		// the error, and the error is only printed.
		if (mFile.exists()) {
			try (InputStream in = new FileInputStream(mFile)) {
				props.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return props;
	}

	public String get(String key) {
		return get().getProperty(key);
	}

	/**
	 * A key in ps replaces the stored value and other stored keys stay. Holding the lock from get
	 * to save keeps another set or remove on this instance from landing between the read and the
	 * write.
	 */
	public synchronized void set(Properties ps) {
		Properties props = get();
		props.putAll(ps);
		save(props);
	}

	public void set(String key, String value) {
		Properties ps = new Properties();
		ps.setProperty(key, value);
		set(ps);
	}

	public synchronized void remove(String... keys) {
		Properties props = get();
		// Keys that are not stored are ignored; the file is still rewritten.
		for (String key : keys)
			props.remove(key);
		save(props);
	}

	private void save(Properties props) {
		// FileOutputStream truncates the file first, so the stored set is replaced whole.
		try (OutputStream out = new FileOutputStream(mFile)) {
			props.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
