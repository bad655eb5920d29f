/*
 * Stand-in for the Weibo SDK's sign-in (the Weibo app is not here). It answers as Weibo would
 * for the account signed in on the device, which a run sets in deviceAccount (uid, access_token,
 * expires_in, and the users/show fields: id, screen_name, name, gender, province, city,
 * avatar_large); with none set, authorize answers as cancelled.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import org.json.JSONObject;

public class SsoHandler {
    public static JSONObject deviceAccount;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        if (deviceAccount == null) {
            listener.onCancel();
            return;
        }
        Bundle values = new Bundle();
        for (String key : new String[] {"uid", "access_token", "expires_in", "code"}) {
            if (deviceAccount.has(key)) {
                values.putString(key, deviceAccount.optString(key));
            }
        }
        listener.onComplete(values);
    }

    /** The stand-in answers in authorize, so nothing comes back through the activity result. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
