/*
 * Starts the app as the manifest defines it and checks that AppContext is the Application and the
 * singleton, and that API URLs point at the local test server. It then starts whichever activity
 * the launcher intent names and checks that the activity hosts a React root for the "mainTab"
 * component, is the React context's current activity, and has JsAndroidModule registered. A
 * one-line summary of the screen goes to standard output.
 */
package com.elvonix.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.ViewGroup;

import com.elvonix.screen.api.ApiHttpClient;
import com.elvonix.screen.react.activity.MgcReactActivity;
import com.elvonix.screen.react.module.JsAndroidModule;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the Application from the manifest, then the launcher activity; prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndLauncherShowsItsReactComponent() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.getInstance());
        // The result has a single slash after the port, so the leading slash of "/x" does not
        // double up.
        assertEquals("http://127.0.0.1:18089/x", ApiHttpClient.getAbsoluteApiUrl("/x"));

        // The launcher is read from the package manager rather than named, so the test follows the
        // manifest; the cast requires it to be a MgcReactActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        MgcReactActivity activity = (MgcReactActivity) Robolectric
                .buildActivity(launcher.asSubclass(MgcReactActivity.class), launch).setup().get();
        // The React root is the first child of the content view.
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ReactContext react = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();

        assertEquals("mainTab", root.getJSModuleName());
        assertSame(activity, react.getCurrentActivity());
        assertNotNull(react.getNativeModule(JsAndroidModule.class));
        // Prints what the launcher shows, as a readable record in the test output.
        System.out.println("screen: " + launcher.getSimpleName() + " shows React component '"
                + root.getJSModuleName() + "' with props " + root.getAppProperties()
                + "; native module " + react.getNativeModule(JsAndroidModule.class).getName()
                + "; server " + ApiHttpClient.getAbsoluteApiUrl("") + "; logged in: " + app.isLogin());
    }
}
