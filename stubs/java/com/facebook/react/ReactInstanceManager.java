/*
 * Stand-in for React Native's instance: no JS runs. It builds the native modules of the
 * registered packages into one ReactApplicationContext (reached with getNativeModule by whoever
 * plays JS), follows the host activity's resume / pause / destroy, and hands a back press that
 * no JS handles to the activity's default handling.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext mContext;
    private DefaultHardwareBackBtnHandler mBackBtnHandler;

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        mContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            mContext.addNativeModules(reactPackage.createNativeModules(mContext));
        }
    }

    public ReactContext getCurrentReactContext() {
        return mContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backBtnHandler) {
        mContext.setCurrentActivity(activity);
        mBackBtnHandler = backBtnHandler;
    }

    public void onHostPause(Activity activity) {
        if (mContext.getCurrentActivity() == activity) {
            mContext.setCurrentActivity(null);
        }
    }

    public void onHostDestroy(Activity activity) {
        onHostPause(activity);
    }

    public void onBackPressed() {
        if (mBackBtnHandler != null) {
            mBackBtnHandler.invokeDefaultOnBackPressed();
        }
    }
}
