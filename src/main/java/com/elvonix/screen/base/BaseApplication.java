/*
 * The Application object. onCreate stores the application context in a static field that context,
 * getPreferences, set and showToast all use, so those work only after onCreate has run. It also
 * acts as React Native's host, and getPackages returns JsAndroidPackage as its only package.
 */
package com.elvonix.screen.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.elvonix.screen.react.module.JsAndroidPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app's preferences, toasts and React Native host.
 */
public class BaseApplication extends Application implements ReactApplication {
	private static final String PREF_NAME = "screen.pref";
	private static Context _context;

	private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
		@Override
		protected List<ReactPackage> getPackages() {
			return Arrays.<ReactPackage>asList(new JsAndroidPackage());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Every static helper below reads this field, so before onCreate they meet null.
		_context = getApplicationContext();
	}

	public static Context context() {
		return _context;
	}

	@Override
	public ReactNativeHost getReactNativeHost() {
		return mReactNativeHost;
	}

	public static SharedPreferences getPreferences() {
		// All preference values share the one "screen.pref" file.
		return _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void set(String key, boolean value) {
		// apply writes to disk in the background, so set returns before the write finishes.
		getPreferences().edit().putBoolean(key, value).apply();
	}

	public static void set(String key, String value) {
		getPreferences().edit().putString(key, value).apply();
	}

	public static void showToast(String message) {
		// The application context lets a toast show without an activity; every message uses
		// LENGTH_LONG.
		Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
	}
}
