/*
 * Stand-in for React Native (not served / cannot run on the JVM): the answer a @ReactMethod gives
 * back to its JS caller; whoever calls the method (a test) supplies it.
 */
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);
}
