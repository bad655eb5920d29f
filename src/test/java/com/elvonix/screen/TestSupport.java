package com.elvonix.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.elvonix.screen.api.remote.MgcApi;
import com.elvonix.screen.bean.User;
import com.elvonix.screen.react.activity.MainTabReactActivity;
import com.elvonix.screen.react.module.JsAndroidModule;
import com.elvonix.screen.util.UIHelper;
import com.elvonix.server.MgcServer;
import com.facebook.react.bridge.ReactContext;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.apache.http.Header;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Shared by the tests: the server stand-in at the app's settings, the app restarted on the same
 * storage, the launcher and JS's module, WeChat on the device, and waiting on the main looper.
 */
public final class TestSupport {
    private static MgcServer server;

    private TestSupport() {
    }

    /** The server stand-in, started once at the app's server URL and salt. */
    public static synchronized MgcServer server() throws IOException {
        if (server == null) {
            Context app = RuntimeEnvironment.getApplication();
            server = MgcServer.start(UIHelper.getServerUrl(app), UIHelper.getUrlSalt(app));
        }
        return server;
    }

    /** A new user, registered and logged in on the server stand-in and saved in AppContext. */
    public static User loginNewUser() throws IOException {
        String name = "user" + System.nanoTime();
        call(h -> MgcApi.regist(null, "pw", name, name + "@example.org", null, h));
        User user = new ObjectMapper().convertValue(call(h -> MgcApi.login(name, "pw", h)), User.class);
        AppContext.getInstance().saveUserInfo(user);
        return user;
    }

    /** A new AppContext on the same storage, started as the system starts it. */
    public static AppContext restartApp() {
        Application running = RuntimeEnvironment.getApplication();
        AppContext app = new AppContext();
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ClassParameter.from(Context.class, running.getBaseContext()));
        app.onCreate();
        return app;
    }

    /** The launcher, started as the app starts it: JS's current activity. */
    public static MainTabReactActivity startMainTab() {
        return Robolectric.setupActivity(MainTabReactActivity.class);
    }

    public static ReactContext react() {
        return AppContext.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /** The JsAndroid module, as JS reaches it. */
    public static JsAndroidModule js() {
        return react().getNativeModule(JsAndroidModule.class);
    }

    /** The activity that from asked for last, started with that intent. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Installs a package named as WeChat, with its pay entry, so the WeChat SDK finds WeChat. */
    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** WeChat answering the app at its entry activity with resp, through the SDK's own channel. */
    public static <T extends Activity> T answerAsWeChat(Class<T> entry, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    /** Makes a request with a handler of its own and returns the server's JSON answer. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> call(Consumer<AsyncHttpResponseHandler> request) throws IOException {
        AtomicReference<byte[]> body = new AtomicReference<>();
        request.accept(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                body.set(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                body.set(responseBody != null ? responseBody : new byte[0]);
            }
        });
        idleUntil(() -> body.get() != null);
        return new ObjectMapper().readValue(body.get(), Map.class);
    }

    /** Idles the main looper (where loopj answers) until done holds, for ten seconds at most. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
