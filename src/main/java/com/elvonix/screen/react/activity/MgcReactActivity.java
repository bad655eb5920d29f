/*
 * Base of the React screens. onCreate takes the ReactInstanceManager shared through the
 * application's ReactNativeHost, starts a ReactRootView with the subclass's component name and
 * launch options, and shows it. Resume, pause, destroy and back presses are forwarded to that
 * manager, and the screen registers with AppManager like BaseActivity does.
 */
package com.elvonix.screen.react.activity;

import android.app.Activity;
import android.os.Bundle;

import com.elvonix.screen.AppManager;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import javax.annotation.Nullable;

/**
 * A screen that shows one React component, started with its launch options, on the app's React
 * instance.
 */
public abstract class MgcReactActivity extends Activity implements DefaultHardwareBackBtnHandler {
	protected ReactInstanceManager mReactInstanceManager;
	private ReactRootView mReactRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// The application class must implement ReactApplication or this cast throws; every screen
		// gets the same manager.
		mReactInstanceManager = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
		mReactRootView = new ReactRootView(this);
		// getLaunchOptions runs after super.onCreate, so subclasses can read getIntent and their
		// own initialized fields inside it.
		mReactRootView.startReactApplication(mReactInstanceManager, getMainComponentName(), getLaunchOptions());
		setContentView(mReactRootView);
	}

	/**
	 * The name of the component registered on the JS side.
	 */
	protected abstract String getMainComponentName();

	@Nullable
	protected Bundle getLaunchOptions() {
		return null;
	}

	/**
	 * Does nothing while the React context is not running yet: there is no JS to tell.
	 */
	protected void sendEvent(@Nullable ReactContext reactContext, String eventName, @Nullable WritableMap params) {
		if (reactContext != null) {
			reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passing this as the back handler lets the manager call invokeDefaultOnBackPressed on
		// this screen.
		mReactInstanceManager.onHostResume(this, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mReactInstanceManager.onHostPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mReactInstanceManager.onHostDestroy(this);
		AppManager.getAppManager().removeActivity(this);
	}

	@Override
	public void onBackPressed() {
		// Hands the press to JS instead of finishing; when JS does not take it, the manager comes
		// back through invokeDefaultOnBackPressed.
		mReactInstanceManager.onBackPressed();
	}

	@Override
	public void invokeDefaultOnBackPressed() {
		// Calls Activity's own handler, bypassing this class's override, which would send the
		// press back to the manager again.
		super.onBackPressed();
	}
}
