package com.elvonix.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the app restarted on the same storage, and waiting on the main looper. */
public final class TestSupport {
    private TestSupport() {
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
