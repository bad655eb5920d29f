package com.elvonix.screen.settingutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elvonix.screen.api.remote.MgcApi;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The installed version, the server's newest one, and the update through the Tencent app store.
 */
public class VersionUtil {
	private final Activity activity;

	public VersionUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The installed version name; "" when unknown.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Asks the server for the newest version and waits for its answer (isUpdate,
	 * newVersionCode); an empty map when it does not answer in time.
	 */
	public Map<String, Object> getNewVersion() {
		final Map<String, Object> result = new HashMap<String, Object>();
		final CountDownLatch answered = new CountDownLatch(1);
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					result.putAll(new ObjectMapper().readValue(responseBody, HashMap.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
				answered.countDown();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				answered.countDown();
			}
		};
		// The answer comes on the request's thread, since this one waits for it.
		handler.setUsePoolThread(true);
		MgcApi.getVersion(handler, getVersionName(activity));
		try {
			answered.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result;
	}

	/**
	 * Opens the app's page in the Tencent app store app.
	 */
	public void versionqqdownloader() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		intent.setPackage("com.tencent.android.qqdownloader");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
