/*
 * Runs WeChat pay end to end through JS calls, with a newly registered logged-in user, the main
 * tab started and WeChat installed. payAndAnswer opens the pay screen, confirms a pay that makes
 * the server create an order and set WxPayUtil.outTradeId, marks it paid on the server if asked,
 * then delivers an OK PayResp to WXPayEntryActivity. Both cases answer OK, so the success or fail
 * screen is chosen by the server's paid state alone. The last test checks that a bad token or a
 * zero amount gets a toast and no order.
 */
package com.elvonix.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elvonix.screen.bean.User;
import com.elvonix.screen.react.activity.AliPayReactActivity;
import com.elvonix.screen.react.activity.MainTabReactActivity;
import com.elvonix.screen.react.activity.MgcReactActivity;
import com.elvonix.screen.react.activity.PayFailReactActivity;
import com.elvonix.screen.react.activity.PaySuccessReactActivity;
import com.elvonix.screen.react.activity.WXPayReactActivity;
import com.elvonix.screen.thirdPart.wx.WxPayUtil;
import com.elvonix.screen.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** WeChat pay: pay screen, prepay order, WeChat's answer, pay check, success or fail screen. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private User user;
    private MainTabReactActivity main;

    @Before
    public void loginAndStart() throws Exception {
        TestSupport.server();
        user = TestSupport.loginNewUser();
        main = TestSupport.startMainTab();
        TestSupport.installWeChat();
        // outTradeId is static and outlives each test; clearing it makes the wait and the null
        // check below see only this test's order.
        WxPayUtil.outTradeId = null;
    }

    /**
     * Opening the pay screen and showing a result each end with a "refreshList" event to React.
     */
    private static void assertRefreshed() {
        List<Object[]> events = TestSupport.react().getEmittedEvents();
        assertEquals("refreshList", events.get(events.size() - 1)[0]);
    }

    /** Opens the pay screen from JS, confirms the pay, and answers as WeChat; the result screen. */
    private MgcReactActivity payAndAnswer(boolean markPaid) throws Exception {
        TestSupport.js().jsOpenWXPayActivity("rule-1");
        WXPayReactActivity payScreen = TestSupport.startNext(main, WXPayReactActivity.class);
        assertEquals("rule-1", payScreen.getIntent().getStringExtra("ruleId"));
        assertRefreshed();

        TestSupport.js().confirmPay("wx", 30, user.getUserToken(), "rule-1");
        // confirmPay answers asynchronously; the order id being set shows the prepay order exists.
        TestSupport.idleUntil(() -> WxPayUtil.outTradeId != null);
        // After the prepay the pay screen starts an activity in WeChat's package.
        assertEquals("com.tencent.mm", shadowOf(payScreen).getNextStartedActivity().getComponent().getPackageName());
        if (markPaid) {
            TestSupport.server().markPaid(WxPayUtil.outTradeId);
        }
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WXPayEntryActivity entry = TestSupport.answerAsWeChat(WXPayEntryActivity.class, resp);
        // The entry activity finishes only once the pay check answers, so the test waits before
        // looking for the result screen.
        TestSupport.idleUntil(entry::isFinishing);
        Class<? extends MgcReactActivity> result = markPaid ? PaySuccessReactActivity.class : PayFailReactActivity.class;
        MgcReactActivity shown = TestSupport.startNext(entry, result);
        assertRefreshed();
        return shown;
    }

    @Test
    public void unpaidOrderEndsOnPayFail() throws Exception {
        payAndAnswer(false);
    }

    @Test
    public void orderMarkedPaidEndsOnPaySuccess() throws Exception {
        payAndAnswer(true);
    }

    @Test
    public void prepayIsRefusedForBadTokenOrAmount() throws Exception {
        TestSupport.js().jsOpenAliPayActivity("rule-2");
        TestSupport.startNext(main, AliPayReactActivity.class);
        // The bad token is tried with a valid amount of 30, then amount 0 with the valid token;
        // each must raise its own toast.
        TestSupport.js().confirmPay("wx", 30, "not-a-token", "rule-2");
        TestSupport.idleUntil(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.js().confirmPay("wx", 0, user.getUserToken(), "rule-2");
        TestSupport.idleUntil(() -> "金额错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(WxPayUtil.outTradeId);
    }
}
