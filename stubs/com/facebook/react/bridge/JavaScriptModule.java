/*
 * Stand-in for React Native (not served / cannot run on the JVM): marks an interface whose calls
 * go to JS; ReactContext.getJSModule hands one out.
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
