/*
 * Stand-in for GrowingIO (not served / cannot run on the JVM): the mark GrowingIO's build plugin
 * puts on the methods it hooked with VdsAgent calls. It does nothing.
 */
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Instrumented {
}
