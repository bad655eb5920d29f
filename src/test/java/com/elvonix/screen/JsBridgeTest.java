/*
 * Calls JsAndroidModule's device methods directly, as JS would, with MainTabReactActivity started
 * as the current activity. The error callback adds "error" and the success callback appends each
 * argument, so answers is a flat log of results in call order, and checks by index depend on that
 * order. The tests cover login info through a promise, user exit and app exit; joining images,
 * sharing through a content URI, and the camera and gallery intents for the head picture; clearing
 * caches; and the server URL, settings, main tab and back calls.
 */
package com.elvonix.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.elvonix.screen.bean.User;
import com.elvonix.screen.react.activity.MainTabReactActivity;
import com.elvonix.screen.react.module.JsAndroidModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The JS bridge's device jobs, called on JsAndroid as JS calls them, with the launcher current. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private MainTabReactActivity main;
    private JsAndroidModule js;
    private final List<Object> answers = new ArrayList<>();
    /**
     * Any failure adds "error" and so breaks the equality checks below.
     */
    private final Callback error = args -> answers.add("error");
    private final Callback success = args -> answers.addAll(Arrays.asList(args));

    @Before
    public void start() {
        main = TestSupport.startMainTab();
        js = TestSupport.js();
    }

    @Test
    public void loginUserInfoThenUserExitAndAppExit() {
        User user = new User();
        user.setUserId("9");
        user.setUserToken("tok-9");
        AppContext.getInstance().saveUserInfo(user);
        // The anonymous Promise cannot assign a local, so it stores the value in a one-element
        // array.
        Object[] resolved = new Object[1];
        js.jsGetLoginUserInfo(new Promise() {
            public void resolve(Object value) {
                resolved[0] = value;
            }

            public void reject(String message) {
            }
        });
        assertEquals("tok-9", ((Map<?, ?>) resolved[0]).get("userToken"));
        assertTrue(AppContext.getInstance().isLogin());

        // jsUserExit answers true, clears the stored user id and sends the LOGOUT broadcast.
        js.jsUserExit(error, success);
        assertEquals(List.of(true), answers);
        assertEquals(null, AppContext.getInstance().getProperty("user.userId"));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.elvonix.action.LOGOUT", broadcasts.get(broadcasts.size() - 1).getAction());

        // jsOpenAppExit finishes the current activity.
        js.jsOpenAppExit();
        assertTrue(main.isFinishing());
    }

    @Test
    public void jointBitmapShareAndHeadPictureGoThroughTheFileProvider() throws Exception {
        // Storage is marked mounted before the call that writes the joined image.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File image = new File(main.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Two images 60 wide, 400 and 300 tall; the joined height of 700 is 400 + 300, so they
            // are stacked.
            Bitmap.createBitmap(60, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File second = new File(main.getCacheDir(), "shot2.png");
        try (FileOutputStream out = new FileOutputStream(second)) {
            Bitmap.createBitmap(60, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The paths go in as one comma-separated string; the joined file's path is the first
        // answer.
        js.jsOpenJointBitmap(image.getPath() + "," + second.getPath(), error, success);
        File joined = new File((String) answers.get(0));
        assertTrue(joined.getPath(), joined.getPath().endsWith("screen/picture/screen.jpg"));
        assertEquals(700, BitmapFactory.decodeFile(joined.getPath()).getHeight());

        // The chooser wraps the SEND intent in EXTRA_INTENT; its stream is a content URI whose
        // bytes equal the file, read through the content resolver.
        js.jsOpenShareActivity(joined.getPath(), "image/*", error, success);
        assertEquals(true, answers.get(1));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(joined.toPath()), in.readAllBytes());
        }

        // Empty input: the join answers "" and the share answers false, at indexes 2 and 3.
        js.jsOpenJointBitmap("", error, success);
        js.jsOpenShareActivity("", "image/*", error, success);
        assertEquals(Arrays.asList("", false), answers.subList(2, 4));

        // With 1 the camera opens with an output URI, and the second answer of this call, index 5,
        // is a .jpg path; with 2 a picker opens.
        js.jsOpenUserHeadPicActivity(1, error, success);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertTrue(((String) answers.get(5)).endsWith(".jpg"));

        js.jsOpenUserHeadPicActivity(2, error, success);
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void clearCacheAnswersTheFormerSizeAndEmptiesTheCache() throws Exception {
        // 2048 + 1024 = 3072 bytes across both cache dirs, answered as "3KB".
        Files.write(new File(main.getCacheDir(), "a.tmp").toPath(), new byte[2048]);
        Files.write(new File(main.getExternalCacheDir(), "b.tmp").toPath(), new byte[1024]);
        AppContext.getInstance().setProperty("tempDraft", "x");
        js.jsClearCache(error, success);
        assertEquals(Arrays.asList(true, "3KB"), answers);
        assertEquals(0, main.getCacheDir().list().length);
        assertEquals(0, main.getExternalCacheDir().list().length);
        // Clearing the cache also removes the "tempDraft" property.
        assertEquals(null, AppContext.getInstance().getProperty("tempDraft"));
    }

    @Test
    public void serverUrlSettingsPageScreensAndBack() {
        // jsGetHost takes only a success callback; both calls answer the same base URL.
        js.jsGetHost(success);
        js.jsGetServerUrl(error, success);
        assertEquals(Arrays.asList("http://127.0.0.1:18089/", "http://127.0.0.1:18089/"), answers);

        js.getAppDetailSettingIntent();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent's data names this app's package.
        assertEquals("package:com.elvonix.screen", settings.getDataString());

        js.jsOpenMainTabActivity();
        assertEquals(MainTabReactActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back sends the home intent and finishes the activity.
        js.onBackPressed("back");
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.isFinishing());
    }
}
