/*
 * Runs a one-shot third-party sign-in with QQ, WeChat or Weibo, chosen by the static type field
 * when the activity is created. For QQ and Weibo, the provider SDK authorizes the user and a
 * listener fetches the profile. The profile is then sent to MgcApi.outerLogin with the shared
 * mHandler as callback. On success mHandler stores the session cookies and the user, raises a
 * thirdLogin event to React Native, and closes the activity. For WeChat only the authorization
 * request is sent here, and the activity finishes at once.
 */
package com.elvonix.screen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elvonix.screen.AppContext;
import com.elvonix.screen.R;
import com.elvonix.screen.api.ApiHttpClient;
import com.elvonix.screen.api.remote.MgcApi;
import com.elvonix.screen.base.BaseActivity;
import com.elvonix.screen.bean.UserEntity;
import com.elvonix.screen.bean.UsersAPI;
import com.elvonix.screen.react.activity.MainTabReactActivity;
import com.elvonix.screen.util.CyptoUtils;
import com.elvonix.screen.util.TLog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpConfig;

import java.util.List;

public class ThirdPartyLoginActivity extends BaseActivity {

    /**
     * Tag passed to TLog when cookie names are logged.
     */
    protected static final String TAG = ThirdPartyLoginActivity.class
            .getSimpleName();

    private String mUserName;

    private String mPassword;

    /**
     * Bundle key for : request code
     */
    private static final String BUNDLE_KEY_REQUEST_CODE = "BUNDLE_KEY_REQUEST_CODE";

    /**
     * Request code for : init
     */
    public static final int REQUEST_CODE_INIT = 0x00;
    /**
     * Always REQUEST_CODE_INIT (0); the handle* methods copy it into the result intent under
     * BUNDLE_KEY_REQUEST_CODE.
     */
    private final int requestCode = REQUEST_CODE_INIT;
    private UserInfo userInfo;
    /**
     * Static, so it is set from outside before the activity starts and keeps its value across
     * instances; onCreate acts only on "qq", "weixin" and "weibo".
     */
    public static String type;
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    private ReactInstanceManager mReactInstanceManager = null;
    private IWXAPI api;
    private Tencent mTencent;
    /**
     * QQ openid kept from the authorization reply so the profile step can pass it to outerLogin.
     */
    private String openID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a null type no provider flow starts and the activity stays open; an unknown value
        // matches no case. Stored login info is wiped before any provider flow begins, so an
        // attempt that fails leaves the user logged out.
        if (type != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            AppContext.getInstance().cleanLoginInfo();
            switch (type) {
                case "qq":
                    qqLogin();
                    break;
                case "weixin":
                    weixinLogin();
                    break;
                case "weibo":
                    weiboLogin();
                    break;
            }
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // qqLogin calls methods on mTencent, and only this method assigns it, so it must have run
        // before a "qq" login starts.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Sends the mUserName/mPassword pair through the same mHandler used by the third-party logins.
     */
    private void handleLogin() {
        showWaitDialog(R.string.progress_login);

        MgcApi.login(mUserName, mPassword, mHandler);
    }

    private void handledefaultLogin() {
        if (AppContext.getInstance() != null) {
            String uid = AppContext.getInstance().getLoginUid();
            String username = AppContext.getInstance().getProperty("user.loginName");
            // The stored password is kept encoded and is decoded with CyptoUtils before use.
            String userpwd = CyptoUtils.decode("YOUR_ENCRYPTION_KEY", AppContext.getInstance().getProperty("user.password"));
            // Auto-login goes ahead only when uid, login name and decoded password are all
            // non-null and non-empty; otherwise nothing is sent and no callback fires.
            if (uid != null && !"".equals(uid) && username != null && !"".equals(username)
                    && userpwd != null && !"".equals(userpwd)) {
                MgcApi.defaultLogin(username, userpwd, mHandler);
            }
        }
    }

    private void handleRegist() {
        Intent data = new Intent();
        data.putExtra(BUNDLE_KEY_REQUEST_CODE, requestCode);
        setResult(RESULT_OK, data);
        // The USER_CHANGE broadcast lets other components react to the account change before this
        // screen closes.
        sendBroadcast(new Intent("com.elvonix.action.USER_CHANGE"));
        finish();
        overridePendingTransition(R.anim.anim_right_get_into,
                R.anim.anim_left_sign_out);
    }

    private void handleForgetPassword() {
        Intent data = new Intent();
        data.putExtra(BUNDLE_KEY_REQUEST_CODE, requestCode);
        setResult(RESULT_OK, data);
        sendBroadcast(new Intent("com.elvonix.action.USER_CHANGE"));
        finish();
        overridePendingTransition(R.anim.anim_right_get_into,
                R.anim.anim_left_sign_out);
    }

    /**
     * Looks up the React instance through AppContext on every call, so it uses whatever instance
     * the host holds at that moment.
     */
    private void sendEventForReact() {
        ReactNativeHost mReactNativeHost = AppContext.getInstance().getReactNativeHost();
        if (mReactNativeHost != null) {
            mReactInstanceManager = mReactNativeHost.getReactInstanceManager();
        }

        WritableMap params = Arguments.createMap();

        // The flag is sent as the string "true", not a boolean, so JS listeners must compare
        // against the string.
        params.putString("login", "true");
        // Without a running React context there is no JS to tell; the login itself has succeeded.
        if (mReactInstanceManager != null && mReactInstanceManager.getCurrentReactContext() != null) {
            sendEvent(mReactInstanceManager.getCurrentReactContext(), "thirdLogin", params);
        }
    }

    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable WritableMap params) {
        // Emits through RCTDeviceEventEmitter, so JS receives it with a DeviceEventEmitter
        // listener keyed by eventName.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);

    }

    private void handleLoginSuccess() {
        Intent data = new Intent();
        data.putExtra(BUNDLE_KEY_REQUEST_CODE, requestCode);
        setResult(RESULT_OK, data);
        sendBroadcast(new Intent("com.elvonix.action.USER_CHANGE"));
        finish();
        // Unlike the other handle* methods, this one also opens MainTabReactActivity after
        // finishing.
        Intent intent = new Intent(ThirdPartyLoginActivity.this, MainTabReactActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_right_get_into,
                R.anim.anim_left_sign_out);
    }

    private void qqLogin() {

        // A valid session is logged out first so the QQ authorization screen is always shown; the
        // second check then starts a fresh login with the "all" scope.
        if (mTencent.isSessionValid()) {
            mTencent.logout(this);
        }
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", new loginListener());
        }
    }

    /**
     * QQ登录 监听器
     *
     */
    class loginListener implements IUiListener {

        /**
         * Cancelling or failing the QQ login closes the activity with no result set.
         */
        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onComplete(Object value) {
            System.out.println("有数据返回..");
            if (null == value) {
                return;
            }
            try {
                JSONObject jo = (JSONObject) value;
                // A ret of 0 means the QQ authorization succeeded; any other value, or a missing
                // key, ends silently with the activity left open.
                int ret = jo.getInt("ret");
                System.out.println("ret=" + ret);
                if (ret == 0) {
                    Toast.makeText(ThirdPartyLoginActivity.this, "授权成功", Toast.LENGTH_LONG).show();
                    openID = jo.getString("openid");
                    String accessToken = jo.getString("access_token");
                    String expires = jo.getString("expires_in");
                    // UserInfo is built from getQQToken, so the openid and token are stored on
                    // mTencent first.
                    mTencent.setOpenId(openID);
                    mTencent.setAccessToken(accessToken, expires);
                    userInfo = new UserInfo(ThirdPartyLoginActivity.this, mTencent.getQQToken());
                    userInfo.getUserInfo(new userInfoListener());
                    // The activity finishes right after requesting the profile; userInfoListener
                    // and mHandler still run afterwards and refer to this instance.
                    finish();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(UiError error) {
            finish();
        }

    }

    /**
     * QQ获取信息 监听器
     */
    class userInfoListener implements IUiListener {

        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                return;
            }
            try {
                JSONObject jo = (JSONObject) response;
                // Only a ret of 0 leads on to outerLogin; other replies and parse errors produce
                // no message.
                int ret = jo.getInt("ret");
                System.out.println("json=" + jo);
                if (ret == 0) {
                    String userId = mTencent.getOpenId();
                    String name = jo.getString("nickname");
                    String gender = "";
                    // "男" maps to Male and "女" to Female; any other value leaves gender as an
                    // empty string.
                    if (jo.getString("gender") == null || "男".equals(jo.getString("gender"))) {
                        gender = "Male";
                    } else if ("女".equals(jo.getString("gender"))) {
                        gender = "Female";
                    }
                    String province = jo.getString("province");
                    String city = jo.getString("city");
                    String avatar = jo.getString("figureurl_qq_2");
                    // userId comes from mTencent.getOpenId(), the value stored by setOpenId during
                    // authorization, and openID is passed as its own argument as well.
                    MgcApi.outerLogin(userId, name, gender, province, city, openID, avatar, mHandler);
                    Toast.makeText(ThirdPartyLoginActivity.this, "你好，" + name, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(UiError error) {
            finish();
        }

    }

    private void weiboLogin() {
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html", "all");
        // The SsoHandler is kept in a field because onActivityResult must forward the
        // authorization result to it.
        mSsoHandler = new SsoHandler(this, mAuthInfo);

        mSsoHandler.authorize(new AuthListener());
    }

    /**
     * 微信登录
     */
    private void weixinLogin() {
        // Registers the app with the WeChat SDK before use. This class does not handle the reply
        // to sendReq, and the activity finishes right after sending. If WeChat is not installed, a
        // toast is shown and the activity stays open.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
            api.registerApp("YOUR_WEIXIN_APP_ID");
        }
        if (api.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            api.sendReq(req);
            finish();
        } else {
            Toast.makeText(ThirdPartyLoginActivity.this, "没有安装微信,请先安装微信!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives Weibo OAuth results; with a valid token it requests the user profile, and mListener
     * handles the answer.
     */
    public class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                Toast.makeText(ThirdPartyLoginActivity.this, "授权成功", Toast.LENGTH_LONG).show();
                // The token's uid is parsed with Long.parseLong, so a non-numeric uid throws
                // NumberFormatException before the profile request is made.
                UsersAPI mUsersAPI = new UsersAPI(ThirdPartyLoginActivity.this, "YOUR_WEIBO_APP_KEY", mAccessToken);
                //根据获取的token获取用户信息
                long uid = Long
                        .parseLong(mAccessToken.getUid());
                mUsersAPI.show(uid, mListener);
            } else {
                // With an invalid token, the bundle's "code" entry is shown as a toast and nothing
                // else happens.
                String code = values.getString("code");
                Toast.makeText(ThirdPartyLoginActivity.this, code, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Cancelling or an SDK exception does nothing, so the activity stays open.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }
    }

    /**
     * Parses the Weibo profile JSON. "m" maps to Male and "f" to Female, and anything else gives
     * an empty string. Unlike the QQ path, null is passed for the openid. An empty response does
     * nothing, and a missing key is caught and only printed.
     */
    private RequestListener mListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject json = new JSONObject(response);
                    String id = json.getString("id");
                    String screen_name = json.getString("screen_name");
                    String name = json.getString("name");
                    String gender = "";
                    if ("m".equals(json.getString("gender"))) {
                        gender = "Male";
                    } else if ("f".equals(json.getString("gender"))) {
                        gender = "Female";
                    }
                    String province = json.getString("province");
                    String city = json.getString("city");
                    String avatar = json.getString("avatar_large");
                    MgcApi.outerLogin(id, name, gender, province, city,
                            null, avatar, mHandler);
                    Toast.makeText(ThirdPartyLoginActivity.this, "你好，" + screen_name, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }

    };

    /**
     * Weibo SSO returns its result through this activity result, so forwarding it to mSsoHandler
     * is what makes AuthListener fire. mSsoHandler is set only after weiboLogin has run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Shared callback for outerLogin, login and defaultLogin.
     */
    protected final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {

                AsyncHttpClient client = ApiHttpClient.getHttpClient();

                // Reads the cookie store from the shared AsyncHttpClient context and joins every
                // cookie as "name=value;". For example, cookies sid=abc and uid=7 give
                // "sid=abc;uid=7;".
                CookieStore cookieStore = (CookieStore) client.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
                if (cookieStore != null) {
                    String sessionId = "";
                    List<Cookie> cookies = cookieStore.getCookies();
                    for (Cookie cookie : cookies) {
                        TLog.log(TAG, "cookie:" + cookie.getName());
                        sessionId += cookie.getName() + "=" + cookie.getValue() + ";";
                    }

                    // The joined string is saved as the "cookie" property. ApiHttpClient's cookie
                    // is then set from ApiHttpClient.getCookie(AppContext), and the same string
                    // goes to HttpConfig.sCookie for KJFrame requests.
                    AppContext.getInstance().setProperty(
                            "cookie", sessionId);

                    ApiHttpClient.setCookie(ApiHttpClient
                            .getCookie(AppContext.getInstance()));
                    HttpConfig.sCookie = sessionId;
                }

                ObjectMapper mapper = new ObjectMapper();

                // Jackson parses the body into UserEntity; a malformed body throws and ends in
                // onFailure below.
                UserEntity user = mapper.readValue(responseBody, UserEntity.class);

                // On success the user info is saved before the React event is sent and the
                // activity closes. On rejection the stored login is cleared, the server message is
                // toasted, and the activity stays open.
                if (user.isOk()) {
                    AppContext.getInstance().saveUserInfo(user.getEntity()); // 保存登录信息
                    sendEventForReact();
                    finish();
                } else {

                    AppContext.getInstance().cleanLoginInfo();
                    Toast.makeText(getBaseContext(), user.getMessage(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Parse or storage errors go through onFailure, so they show the same
                // network-error toast as a failed request.
                onFailure(statusCode, headers, responseBody, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
            // Shows one fixed network-error message for every failure, whatever the status code.
            Toast.makeText(getBaseContext(),
                    R.string.tip_login_error_for_network,
                    Toast.LENGTH_LONG).show();
        }

    };

}
