/*
 * Stand-in for React Native (not served / cannot run on the JVM): an Application that owns a
 * ReactNativeHost.
 */
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
