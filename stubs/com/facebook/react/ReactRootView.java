/*
 * Stand-in for React Native (not served / cannot run on the JVM): a FrameLayout that renders
 * nothing. It starts the instance manager's React context and keeps the started component's name
 * and its properties.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private static final String TAG = "ReactNative";

    private String mJSModuleName;
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        Log.d(TAG, "startReactApplication " + moduleName + " " + initialProperties);
        reactInstanceManager.createReactContextIfNeeded();
    }

    public void unmountReactApplication() {
        Log.d(TAG, "unmountReactApplication " + mJSModuleName);
    }

    public void setAppProperties(Bundle appProperties) {
        mAppProperties = appProperties;
        Log.d(TAG, "setAppProperties " + mJSModuleName + " " + appProperties);
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }
}
