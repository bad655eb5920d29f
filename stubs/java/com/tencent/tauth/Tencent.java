/*
 * Stand-in for the QQ SDK's sign-in and share service (the QQ app is not here). It answers as
 * QQ would for the account signed in on the device, which a run sets in deviceAccount (openid,
 * access_token, expires_in, nickname, gender, province, city, figureurl_qq_2); with none set,
 * a login or a share answers as cancelled.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static JSONObject deviceAccount;

    private final QQToken mToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return mToken.accessToken != null && System.currentTimeMillis() < mToken.expiresAt;
    }

    public void logout(Context context) {
        mToken.openId = null;
        mToken.accessToken = null;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        if (deviceAccount == null) {
            listener.onCancel();
            return;
        }
        try {
            JSONObject answer = new JSONObject();
            answer.put("ret", 0);
            answer.put("openid", deviceAccount.getString("openid"));
            answer.put("access_token", deviceAccount.getString("access_token"));
            answer.put("expires_in", deviceAccount.getString("expires_in"));
            listener.onComplete(answer);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
        }
    }

    public void setOpenId(String openId) {
        mToken.openId = openId;
    }

    public String getOpenId() {
        return mToken.openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.accessToken = accessToken;
        mToken.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (deviceAccount == null) {
            listener.onCancel();
        } else if (TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TITLE))
                || TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TARGET_URL))) {
            listener.onError(new UiError(-6, "title or target url missing"));
        } else {
            listener.onComplete(new JSONObject());
        }
    }
}
