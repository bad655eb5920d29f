/* Stand-in for React Native (not run on the JVM here): an Application that owns a ReactNativeHost. */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
