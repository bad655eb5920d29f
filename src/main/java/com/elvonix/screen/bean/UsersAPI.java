/*
 * Calls Weibo's users/show endpoint. show builds parameters from the app key, the uid and the
 * access token, then sends them as an asynchronous GET whose result or error goes to the listener.
 */
package com.elvonix.screen.bean;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Weibo's users open API: a user's profile for the signed-in token.
 */
public class UsersAPI {
	private static final String SERVER_URL = "https://api.weibo.com/2/users/show.json";

	private final Context mContext;
	private final String mAppKey;
	private final Oauth2AccessToken mAccessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mContext = context;
		mAppKey = appKey;
		mAccessToken = accessToken;
	}

	public void show(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters(mAppKey);
		params.put("uid", uid);
		// The token is read at each call from the token object passed to the constructor.
		params.put("access_token", mAccessToken.getToken());
		new AsyncWeiboRunner(mContext).requestAsync(SERVER_URL, params, "GET", listener);
	}
}
