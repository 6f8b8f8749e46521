/*
 * Stand-in for React Native (not served / cannot run on the JVM): marks the module methods JS may
 * call; kept at run time so a test can find them as the bridge does.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
