/*
 * Drives QQ, Weibo and WeChat login from the JsAndroid module's call, through
 * ThirdPartyLoginActivity, against the local MgcServer. QQ and Weibo accounts come from static
 * deviceAccount fields, which signOutOfDevice clears after each test. WeChat login needs an
 * installed WeChat package, a code registered on the server, and an answer delivered to
 * WXEntryActivity through answerAsWeChat. A login counts as done when AppContext reports the
 * expected user name and the last React event is thirdLogin. The last test checks that a cancelled
 * or impossible login adds no user and no event.
 */
package com.elvonix.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvonix.screen.activity.ThirdPartyLoginActivity;
import com.elvonix.screen.react.activity.MainTabReactActivity;
import com.elvonix.screen.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** QQ, Weibo and WeChat login from JS, each ending in outerLogin, the saved user and thirdLogin. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /**
     * The activity that JS starts the login from; startNext reads the intents it has started.
     */
    private MainTabReactActivity main;

    @Before
    public void start() throws Exception {
        // Started before the activity so the app's requests can reach it; server() starts it only
        // once and reuses it afterwards.
        TestSupport.server();
        main = TestSupport.startMainTab();
    }

    @After
    public void signOutOfDevice() {
        Tencent.deviceAccount = null;
        SsoHandler.deviceAccount = null;
    }

    /**
     * The JS call makes main start the login activity; startNext checks its class and builds it
     * from that intent.
     */
    private ThirdPartyLoginActivity loginFromJs(String type) {
        TestSupport.js().jsOpenThirdPartyLoginActivity(type);
        return TestSupport.startNext(main, ThirdPartyLoginActivity.class);
    }

    private static void assertLoggedInAs(String userName) {
        // Login completes asynchronously on the main looper, so this waits for isLogin before
        // reading the user.
        TestSupport.idleUntil(() -> AppContext.getInstance().isLogin());
        assertEquals(userName, AppContext.getInstance().getLoginUser().getUserName());
        List<Object[]> events = TestSupport.react().getEmittedEvents();
        // Only the newest event is checked; element 0 of each event is its name.
        assertEquals("thirdLogin", events.get(events.size() - 1)[0]);
    }

    @Test
    public void qqLogin() throws Exception {
        // The expected user name "Qiu" comes from nickname, which the server's outerLogin stores
        // as userName.
        Tencent.deviceAccount = new JSONObject("{openid:'qq-1',access_token:'t1',expires_in:'7776000',"
                + "nickname:'Qiu',gender:'女',province:'GD',city:'SZ',figureurl_qq_2:'http://127.0.0.1/q.jpg'}");
        ThirdPartyLoginActivity login = loginFromJs("qq");
        assertLoggedInAs("Qiu");
        assertTrue(login.isFinishing());
    }

    @Test
    public void weiboLogin() throws Exception {
        // The expected name is "Bo" from name, not "bo" from screen_name.
        SsoHandler.deviceAccount = new JSONObject("{uid:'5001',access_token:'wb',expires_in:'3600',id:'5001',"
                + "screen_name:'bo',name:'Bo',gender:'m',province:'11',city:'1',avatar_large:'http://127.0.0.1/b.jpg'}");
        loginFromJs("weibo");
        assertLoggedInAs("Bo");
    }

    @Test
    public void weChatLogin() throws Exception {
        TestSupport.installWeChat();
        // The server's token route removes a code once it is used, so this registration serves a
        // single login.
        TestSupport.server().addWeChatAccount("code-w", Map.of("openid", "wx-1", "nickname", "Wei", "sex", 1,
                "province", "GD", "city", "SZ", "unionid", "un-1", "headimgurl", "http://127.0.0.1/w.jpg"));
        ThirdPartyLoginActivity login = loginFromJs("weixin");
        // The login activity finishes right after handing off to WeChat, before any answer comes
        // back.
        assertTrue(login.isFinishing());
        Intent toWeChat = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code-w";
        // The response carries the registered code, so the server's token and userinfo routes
        // return the Wei account.
        WXEntryActivity entry = TestSupport.answerAsWeChat(WXEntryActivity.class, resp);
        assertLoggedInAs("Wei");
        assertTrue(entry.isFinishing());
    }

    @Test
    public void cancelledOrImpossibleLoginsLogNobodyIn() {
        // Baseline count, so the final assertion shows that no failed attempt emitted an event.
        int events = TestSupport.react().getEmittedEvents().size();
        // With no QQ account, the login activity finishes straight away.
        assertTrue(loginFromJs("qq").isFinishing());
        loginFromJs("weibo");
        loginFromJs("weixin");
        // WeChat is not installed yet, so the "WeChat not installed" toast appears.
        assertEquals("没有安装微信,请先安装微信!", ShadowToast.getTextOfLatestToast());

        TestSupport.installWeChat();
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled answer still finishes the entry activity but logs nobody in.
        assertTrue(TestSupport.answerAsWeChat(WXEntryActivity.class, cancelled).isFinishing());
        assertFalse(AppContext.getInstance().isLogin());
        assertEquals(events, TestSupport.react().getEmittedEvents().size());
    }
}
