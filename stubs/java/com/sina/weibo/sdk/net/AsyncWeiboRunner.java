/*
 * Stand-in for the Weibo SDK's open API runner (Weibo's servers are not here). It serves
 * users/show for the device's account (SsoHandler.deviceAccount) when the uid and access_token
 * are that account's, and fails every other request.
 */
package com.sina.weibo.sdk.net;

import android.content.Context;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {
    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        JSONObject account = SsoHandler.deviceAccount;
        if (account != null && url.endsWith("users/show.json")
                && account.optString("uid").equals(String.valueOf(params.get("uid")))
                && account.optString("access_token").equals(params.get("access_token"))) {
            String[] fields = {"id", "screen_name", "name", "gender", "province", "city", "avatar_large"};
            try {
                listener.onComplete(new JSONObject(account, fields).toString());
                return;
            } catch (JSONException e) {
                // answered as a failed request
            }
        }
        listener.onWeiboException(new WeiboException("invalid request: " + url));
    }
}
