/*
 * Stand-in for React Native (not served / cannot run on the JVM): makes the maps passed to JS.
 */
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
