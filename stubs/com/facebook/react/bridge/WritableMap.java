/*
 * Stand-in for React Native (not served / cannot run on the JVM): a map of values sent to JS.
 */
package com.facebook.react.bridge;

public interface WritableMap {

    void putString(String key, String value);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value);
}
