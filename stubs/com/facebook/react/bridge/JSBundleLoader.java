/*
 * Stand-in for React Native (not served / cannot run on the JVM): names the JS bundle a context
 * would load; nothing loads it here.
 */
package com.facebook.react.bridge;

public class JSBundleLoader {
    private final String mSourceUrl;

    private JSBundleLoader(String sourceUrl) {
        mSourceUrl = sourceUrl;
    }

    public static JSBundleLoader createFileLoader(String fileName) {
        return new JSBundleLoader(fileName);
    }

    @Override
    public String toString() {
        return mSourceUrl;
    }
}
