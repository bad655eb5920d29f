/* Stand-in for the QQ SDK's user info call: the profile of the device's account, for its token. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers at once on the calling thread with five fields, whereas the QQ SDK fetches the profile
 * over the network and returns more.
 */
public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject account = Tencent.deviceAccount;
        try {
            if (account == null || !account.getString("openid").equals(mToken.openId)
                    || !account.getString("access_token").equals(mToken.accessToken)) {
                listener.onError(new UiError(100030, "invalid token"));
                return;
            }
            JSONObject profile = new JSONObject();
            profile.put("ret", 0);
            for (String key : new String[] {"nickname", "gender", "province", "city", "figureurl_qq_2"}) {
                profile.put(key, account.optString(key));
            }
            listener.onComplete(profile);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
        }
    }
}
