/*
 * Stand-in for GrowingIO (not served / cannot run on the JVM): the settings GrowingIO is started
 * with; GrowingIO keeps them and logs them.
 */
package com.growingio.android.sdk.collection;

public class Configuration {
    private boolean mTrackAllFragments;
    private boolean mTestMode;
    private boolean mDebugMode;
    private String mChannel;

    public Configuration trackAllFragments() {
        mTrackAllFragments = true;
        return this;
    }

    public Configuration setTestMode(boolean testMode) {
        mTestMode = testMode;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
        return this;
    }

    public Configuration setChannel(String channel) {
        mChannel = channel;
        return this;
    }

    @Override
    public String toString() {
        return "trackAllFragments=" + mTrackAllFragments + ", testMode=" + mTestMode
                + ", debugMode=" + mDebugMode + ", channel=" + mChannel;
    }
}
