/*
 * Drives MgcApi's account calls against the local test server started before each test.
 * TestSupport.call runs one request with a handler and returns the answer as a map. The first test
 * goes through register, login, saving the user, a simulated app restart with default login,
 * profile reads and updates, a portrait upload and QR login. The second test checks the answers
 * for a taken name, a wrong password and a request carrying a made-up sign.
 */
package com.elvonix.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elvonix.screen.api.ApiHttpClient;
import com.elvonix.screen.api.remote.MgcApi;
import com.elvonix.screen.bean.User;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.RequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** The account calls of MgcApi against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Every MgcApi call below needs the server up first.
     */
    @Before
    public void startServer() throws Exception {
        TestSupport.server();
    }

    @Test
    public void registLoginAndDefaultLoginAfterRestart() throws Exception {
        // The nanoTime suffix keeps the name unique, so registration never meets the taken-name
        // answer checked in the other test.
        String name = "ann" + System.nanoTime();
        assertEquals("99", TestSupport.call(h -> MgcApi.registValidate(name, null, null, h)).get("status"));
        assertEquals("99", TestSupport.call(h -> MgcApi.regist("Ann", "pw1", name, "ann@example.org", null, h)).get("status"));

        Map<String, Object> login = TestSupport.call(h -> MgcApi.login(name, "pw1", h));
        // The login answer is converted as a whole into a User; saving it is what makes
        // getLoginUid return the id and lets it survive the restart.
        AppContext.getInstance().saveUserInfo(new ObjectMapper().convertValue(login, User.class));
        String uid = AppContext.getInstance().getLoginUid();

        // restartApp gives a fresh AppContext, so the matching uid shows the user was persisted,
        // not just held in memory.
        AppContext app = TestSupport.restartApp();
        assertEquals(uid, app.getLoginUid());
        // defaultLogin answers asynchronously, so the test idles until the cookie property is set
        // before checking it.
        MgcApi.defaultLogin();
        TestSupport.idleUntil(() -> app.getProperty("cookie") != null);
        assertTrue(app.getProperty("cookie").startsWith("JSESSIONID="));
        assertEquals("pw1", app.getLoginUser().getPassword());

        Map<?, ?> user = (Map<?, ?>) TestSupport.call(h -> MgcApi.getUserDetail(uid, h)).get("entity");
        assertEquals(name, user.get("loginName"));
        assertEquals("Annie", ((Map<?, ?>) TestSupport.call(h -> MgcApi.updateUser(uid, name, "Annie", null, null, null, null, h))
                .get("entity")).get("userName"));
        assertEquals(uid, ((Map<?, ?>) TestSupport.call(h -> MgcApi.getMyInforTop(uid, h)).get("entity")).get("userId"));
        // A three-byte temp file is enough as the uploaded portrait.
        File portrait = File.createTempFile("portrait", ".jpg");
        Files.write(portrait.toPath(), new byte[] {1, 2, 3});
        // updateMyPortrait throws a checked exception, which the Consumer lambda cannot pass on,
        // so it is wrapped in an AssertionError.
        Map<?, ?> updated = (Map<?, ?>) TestSupport.call(h -> {
            try {
                MgcApi.updateMyPortrait(uid, portrait, h);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).get("entity");
        assertNotEquals(user.get("picNormalPath"), updated.get("picNormalPath"));

        // scanQrCodeLogin takes a full URL, built here with getAbsoluteApiUrl.
        Map<String, Object> qr = TestSupport.call(h -> MgcApi.scanQrCodeLogin(
                ApiHttpClient.getAbsoluteApiUrl("portal/qrcode/login?uuid=u-1"), h));
        assertEquals(uid, ((Map<?, ?>) qr.get("entity")).get("userId"));
    }

    @Test
    public void refusesBadSignWrongPasswordAndTakenName() throws Exception {
        String name = "bob" + System.nanoTime();
        // Only registers the name; its answer is not checked.
        TestSupport.call(h -> MgcApi.regist(null, "pw", name, "bob@example.org", null, h));
        // A different email still gets "2", so the name alone decides this answer.
        assertEquals("2", TestSupport.call(h -> MgcApi.regist(null, "pw", name, "b2@example.org", null, h)).get("status"));
        assertEquals("2", TestSupport.call(h -> MgcApi.registValidate(name, null, null, h)).get("status"));
        assertEquals("2", TestSupport.call(h -> MgcApi.login(name, "wrong", h)).get("status"));

        // The request is posted straight through the shared client with the right password and a
        // made-up sign; the answer "1", not the wrong-password "2", shows the refusal comes from
        // the sign.
        RequestParams forged = new RequestParams("loginName", name);
        forged.put("password", "pw");
        forged.put("sign", "0123");
        assertEquals("1", TestSupport.call(h -> ApiHttpClient.getHttpClient()
                .post(ApiHttpClient.getAbsoluteApiUrl("mobile/main/user/login"), forged, h)).get("status"));
    }
}
