/*
 * Static holder of one shared AsyncHttpClient, the API URL and the host; the client and API URL
 * must be set before any request. post runs the url and params through Md5TimeSignUtil.getMd5Sign,
 * makes the url absolute and sends the params that come back. The cookie helpers add or drop a
 * Cookie header on the same client.
 */
package com.elvonix.screen.api;

import com.elvonix.screen.AppContext;
import com.elvonix.screen.util.Md5TimeSignUtil;
import com.elvonix.screen.util.TLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;

/**
 * Holds the app's AsyncHttpClient; every post goes to the server's API URL, signed by
 * Md5TimeSignUtil.
 */
public class ApiHttpClient {
	private static String API_URL;
	public static String HOST;
	private static AsyncHttpClient client;

	public static AsyncHttpClient getHttpClient() {
		return client;
	}

	public static void setHttpClient(AsyncHttpClient c) {
		client = c;
	}

	public static void setApiUrl(String apiUrl) {
		API_URL = apiUrl;
	}

	public static void setHOST(String host) {
		HOST = host;
	}

	/**
	 * A relative url is taken from the API URL; an absolute one is kept.
	 */
	public static String getAbsoluteApiUrl(String partUrl) {
		if (partUrl.startsWith("http://") || partUrl.startsWith("https://")) {
			return partUrl;
		}
		return API_URL + (partUrl.startsWith("/") ? partUrl.substring(1) : partUrl);
	}

	public static void post(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
		// The sign is taken from the relative partUrl before it is made absolute, and the request
		// carries signed.params, not the caller's params.
		Md5TimeSignUtil.Md5SignClass signed = Md5TimeSignUtil.getMd5Sign(partUrl, params);
		String url = getAbsoluteApiUrl(partUrl);
		TLog.log("POST", url + "&" + signed.params);
		client.post(url, signed.params, handler);
	}

	public static void post(String partUrl, AsyncHttpResponseHandler handler) {
		post(partUrl, null, handler);
	}

	public static void getDirect(String url, AsyncHttpResponseHandler handler) {
		TLog.log("GET", url);
		client.get(url, handler);
	}

	public static String getCookie(AppContext appContext) {
		// A missing cookie property reads as "".
		String cookie = appContext.getProperty("cookie");
		return cookie == null ? "" : cookie;
	}

	public static void setCookie(String cookie) {
		// The header goes on every later request of this client until cleanCookie removes it.
		client.addHeader("Cookie", cookie);
	}

	/**
	 * Drops the cookie header and the session cookies the client keeps.
	 */
	public static void cleanCookie() {
		client.removeHeader("Cookie");
		// Besides the explicit header, the client's HttpContext may hold a cookie store filled
		// from responses; clearing it drops those cookies too.
		CookieStore cookieStore = (CookieStore) client.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
		if (cookieStore != null) {
			cookieStore.clear();
		}
	}
}
