/*
 * Stand-in for React Native (not served / cannot run on the JVM): the application-wide React
 * context the native modules are built with.
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
