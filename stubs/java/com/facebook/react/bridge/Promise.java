/* Stand-in for React Native: a JS promise, given by whoever plays JS. */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String message);
}
