/* Stand-in for React Native: the activity's own back handling, called when JS does not take it. */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
