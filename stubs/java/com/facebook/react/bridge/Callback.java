/* Stand-in for React Native: a JS callback, given by whoever plays JS. */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
