/*
 * Stand-in for React Native (not served / cannot run on the JVM): the host lifecycle states the
 * instance manager moves through.
 */
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED,
}
