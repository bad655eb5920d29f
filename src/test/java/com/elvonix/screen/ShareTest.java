/*
 * Exercises ThirdPartyShareUtils.handleThirdPartyShare for WeChat (chat and moments), Weibo, QQ,
 * copy link and the system share, under Robolectric with the main tab activity as the sharing
 * activity. Each test builds a helper through share(), which sets a fixed title, an HTML subject,
 * the given content, a share URL, and a thumbnail URL on a local HTTP server that serves an 8×8
 * PNG. Results are read from the next intent main started, the latest toast or the clipboard.
 * WeChat is present only after TestSupport.installWeChat. QQ's outcome follows the static
 * Tencent.deviceAccount, which stop() clears after each test.
 */
package com.elvonix.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.elvonix.screen.react.activity.MainTabReactActivity;
import com.elvonix.screen.share.ThirdPartyShareUtils;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

/** Sharing an article to each target, from an activity of the app. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Serves as both context and share activity, so shadowOf(main) holds every intent a share
     * starts.
     */
    private MainTabReactActivity main;
    /**
     * Bound to port 0, so the system picks a free port; share() reads it back from getAddress().
     */
    private HttpServer pictures;

    @Before
    public void start() throws Exception {
        main = TestSupport.startMainTab();
        // The PNG is encoded once per test, and each request to /pic.png writes these same bytes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/pic.png", exchange -> {
            // The length is sent before the body is written, so it must equal the byte count
            // written next.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        pictures.start();
    }

    @After
    public void stop() {
        pictures.stop(0);
        // deviceAccount is static, so a QQ account set in one test would otherwise carry into the
        // next.
        Tencent.deviceAccount = null;
    }

    private ThirdPartyShareUtils share(String content) {
        ThirdPartyShareUtils share = new ThirdPartyShareUtils();
        share.setContext(main);
        share.setShareActivity(main);
        share.setShareTitle("Park");
        share.setShareSubject("<p>The <b>park</b> opens</p>");
        share.setShareContent(content);
        // The tests expect this URL back unchanged in Weibo's actionUrl, on the clipboard and in
        // the system share text.
        share.setShareUrl("http://127.0.0.1:18089/share/n1");
        // Uses the port actually bound in start(), which differs from run to run.
        share.setSharePicMinPath("http://127.0.0.1:" + pictures.getAddress().getPort() + "/pic.png");
        return share;
    }

    private SendMessageToWX.Req sentToWeChat() {
        // getNextStartedActivity removes the intent from the queue, so each call returns the next
        // share in order.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return new SendMessageToWX.Req(intent.getExtras());
    }

    @Test
    public void weChatSessionAndTimeline() {
        share("The park opens").handleThirdPartyShare("weixin");
        // Expects the "WeChat not installed" toast, because no WeChat package exists before
        // installWeChat.
        assertEquals("没有安装微信,请先安装微信!", ShadowToast.getTextOfLatestToast());
        TestSupport.installWeChat();
        ThirdPartyShareUtils share = share("The park opens");
        share.handleThirdPartyShare("weixin");
        SendMessageToWX.Req session = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
        assertEquals("Park", session.message.title);
        assertNotNull(session.message.thumbData);
        // The same helper is reused for "circle"; the session intent was already taken off the
        // queue, so the next intent is the moments share.
        share.handleThirdPartyShare("circle");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sentToWeChat().scene);
    }

    @Test
    public void weiboGetsTextPageAndDownloadedThumbnail() {
        share("The park opens").handleThirdPartyShare("weibo");
        // The Weibo intent is not started at once, so the main looper is idled until one is
        // queued; peek leaves it there for the next line.
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent weibo = shadowOf(main).getNextStartedActivity();
        assertEquals("com.sina.weibo", weibo.getPackage());
        // Expected text is the title in 【】 followed by the content; the HTML subject is not part
        // of it.
        assertEquals("【Park】The park opens", weibo.getStringExtra("text"));
        assertEquals("http://127.0.0.1:18089/share/n1", weibo.getStringExtra("actionUrl"));
        assertTrue(weibo.getByteArrayExtra("thumbData").length > 0);
    }

    @Test
    public void qqAnswersSentOrCancelled() throws Exception {
        share("The park opens").handleThirdPartyShare("qq");
        // With no QQ account set, the toast reports the send as cancelled; the expected text keeps
        // its trailing space.
        assertEquals("发送取消 ", ShadowToast.getTextOfLatestToast());
        // org.json accepts the unquoted key and single quotes.
        Tencent.deviceAccount = new JSONObject("{openid:'qq-1'}");
        share("The park opens").handleThirdPartyShare("qq");
        assertEquals("发送成功 ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyLinkSystemShareAndMissingContent() {
        share("The park opens").handleThirdPartyShare("copylink");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1:18089/share/n1", clipboard.getPrimaryClip().getItemAt(0).getText());

        share("The park opens").handleThirdPartyShare("more");
        // The started intent carries the actual send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the title, one space, then the share URL.
        assertEquals("Park http://127.0.0.1:18089/share/n1", send.getStringExtra(Intent.EXTRA_TEXT));

        share("").handleThirdPartyShare("copylink");
        // Empty content gives the "content failed to load" toast instead of copying the link.
        assertEquals("内容加载失败...", ShadowToast.getTextOfLatestToast());
    }
}
