package com.elvonix.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.elvonix.screen.util.UIHelper;
import com.elvonix.server.MgcServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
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
 * storage, and waiting on the main looper.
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

    /** A new AppContext on the same storage, started as the system starts it. */
    public static AppContext restartApp() {
        Application running = RuntimeEnvironment.getApplication();
        AppContext app = new AppContext();
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ClassParameter.from(Context.class, running.getBaseContext()));
        app.onCreate();
        return app;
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
