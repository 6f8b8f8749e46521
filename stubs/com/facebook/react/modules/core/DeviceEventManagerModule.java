/*
 * Stand-in for React Native (not served / cannot run on the JVM): holds the JS event emitter
 * interface; ReactContext's emitter keeps and logs each event instead of sending it to JS.
 */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
