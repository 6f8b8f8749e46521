/*
 * Stand-in for React Native (not served / cannot run on the JVM): a Java module that JS would
 * reach by its name.
 */
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
