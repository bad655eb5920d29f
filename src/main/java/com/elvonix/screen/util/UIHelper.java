/*
 * Reads the server settings from string resources and starts the app's screens with explicit
 * intents. The pay screens get the rule id as the "ruleId" extra that WXPayReactActivity puts into
 * its launch options. The login screen gets its type through a static field instead.
 */
package com.elvonix.screen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elvonix.screen.R;
import com.elvonix.screen.activity.ThirdPartyLoginActivity;
import com.elvonix.screen.react.activity.AliPayReactActivity;
import com.elvonix.screen.react.activity.MainTabReactActivity;
import com.elvonix.screen.react.activity.WXPayReactActivity;

/**
 * The server settings of the app's resources, and the screens the app opens.
 */
public class UIHelper {
	/**
	 * The server's URL, ending in "/".
	 */
	public static String getServerUrl(Context context) {
		return context.getString(R.string.server_url);
	}

	/**
	 * The API URL that requests are relative to.
	 */
	public static String getServerDomain(Context context) {
		// Reads the same resource as getServerUrl, so both return the same string.
		return getServerUrl(context);
	}

	public static String getServerHost(Context context) {
		// Only the host part is returned, without scheme, port or path.
		return Uri.parse(getServerUrl(context)).getHost();
	}

	/**
	 * The salt of the request sign.
	 */
	public static String getUrlSalt(Context context) {
		return context.getString(R.string.url_salt);
	}

	public static void showMainTabActivity(Activity activity) {
		activity.startActivity(new Intent(activity, MainTabReactActivity.class));
	}

	public static void showThirdPartyLoginActivity(Activity activity, String type) {
		// This is a static field rather than an intent extra, so it must be set before the start,
		// and a later call overwrites it.
		ThirdPartyLoginActivity.type = type;
		activity.startActivity(new Intent(activity, ThirdPartyLoginActivity.class));
	}

	public static void showWXPayActivity(Activity activity, String ruleId) {
		activity.startActivity(new Intent(activity, WXPayReactActivity.class).putExtra("ruleId", ruleId));
	}

	public static void showAliPayActivity(Activity activity, String ruleId) {
		activity.startActivity(new Intent(activity, AliPayReactActivity.class).putExtra("ruleId", ruleId));
	}
}
