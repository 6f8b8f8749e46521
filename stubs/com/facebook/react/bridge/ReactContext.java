/*
 * Stand-in for React Native (not served / cannot run on the JVM): a Context that holds the native
 * modules built for it and the host's current activity. Events emitted to JS through
 * RCTDeviceEventEmitter are kept in order (getEmittedEvents) and logged.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private static final String TAG = "ReactNative";

    /**
     * One event sent to JS: its name and its data (often a WritableMap).
     */
    public static final class EmittedEvent {
        public final String eventName;
        public final Object data;

        EmittedEvent(String eventName, Object data) {
            this.eventName = eventName;
            this.data = data;
        }

        @Override
        public String toString() {
            return eventName + " " + data;
        }
    }

    private final List<EmittedEvent> mEmittedEvents = new CopyOnWriteArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mDeviceEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    EmittedEvent event = new EmittedEvent(eventName, data);
                    mEmittedEvents.add(event);
                    Log.d(TAG, "emit to JS: " + event);
                }
            };
    private List<NativeModule> mNativeModules = Collections.emptyList();
    private volatile Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Called by the instance manager once it has built the modules of its packages.
     */
    public void initializeWithModules(List<NativeModule> nativeModules) {
        mNativeModules = new ArrayList<>(nativeModules);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : mNativeModules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    /**
     * Only the device event emitter is served: it is the one JS module the app calls.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName() + " in this stand-in");
        }
        return jsInterface.cast(mDeviceEventEmitter);
    }

    public List<EmittedEvent> getEmittedEvents() {
        return Collections.unmodifiableList(mEmittedEvents);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }
}
