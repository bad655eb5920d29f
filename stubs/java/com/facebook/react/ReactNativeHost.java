/* Stand-in for React Native: holds the app's one ReactInstanceManager, made from getPackages(). */
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Unlike React Native's host, no developer-support or JS bundle settings shape the manager.
 */
public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
        }
        return mReactInstanceManager;
    }
}
