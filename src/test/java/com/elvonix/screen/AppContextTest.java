/*
 * Checks that AppContext keeps the saved user across restartApp, with id, login name, password and
 * token. Logout sends the LOGOUT broadcast and clears the user and the cookie, and a later restart
 * still shows no login. VIP status holds only while vipEndTime is set and later than now.
 */
package com.elvonix.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvonix.screen.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/** AppContext keeps the signed-in user across a restart, and forgets it on clean and Logout. */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
    /**
     * Builds the same user each time; only the VIP end time varies.
     */
    private static User user(Date vipEndTime) {
        User user = new User();
        user.setUserId("7");
        user.setLoginName("ann");
        user.setPassword("secret");
        user.setUserToken("token-7");
        user.setVipEndTime(vipEndTime);
        return user;
    }

    @Test
    public void savedUserIsRestoredAfterRestartAndCleanedOnLogout() {
        AppContext app = AppContext.getInstance();
        // The end time is one day ahead (86,400,000 ms), so this user is a VIP.
        app.saveUserInfo(user(new Date(System.currentTimeMillis() + 86_400_000L)));
        // The stored property does not hold the plain password, yet the restored user has "secret"
        // again, so it is changed on save and restored on load.
        assertFalse(app.getProperty("user.password").contains("secret"));

        AppContext restarted = TestSupport.restartApp();
        assertTrue(restarted.isLogin());
        assertEquals("7", restarted.getLoginUid());
        User saved = restarted.getLoginUser();
        assertEquals("ann", saved.getLoginName());
        assertEquals("secret", saved.getPassword());
        assertEquals("token-7", saved.getUserToken());
        assertTrue(restarted.isVipUser());

        // The cookie is set just before Logout to show that Logout removes it.
        restarted.setProperty("cookie", "JSESSIONID=1;");
        restarted.Logout();
        // Robolectric records every broadcast sent; the last one must be the logout.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.elvonix.action.LOGOUT", broadcasts.get(broadcasts.size() - 1).getAction());
        assertNull(restarted.getLoginUser());
        assertNull(restarted.getProperty("cookie"));
        // A further restart shows the clearing was persisted.
        assertFalse(TestSupport.restartApp().isLogin());
    }

    @Test
    public void vipEndsAtItsEndTime() {
        AppContext app = AppContext.getInstance();
        // No user has been saved yet in this test.
        assertFalse(app.isVipUser());
        // One minute in the past ends the VIP, and a null end time gives none.
        app.saveUserInfo(user(new Date(System.currentTimeMillis() - 60_000L)));
        assertFalse(app.isVipUser());
        app.saveUserInfo(user(null));
        assertFalse(app.isVipUser());
    }
}
