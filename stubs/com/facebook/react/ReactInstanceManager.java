/*
 * Stand-in for React Native (not served / cannot run on the JVM): no JS runs. Creating a React
 * context builds the native modules of the given packages with a ReactApplicationContext, tells
 * the listeners, and keeps the context; host lifecycle calls move the lifecycle state and the
 * current activity.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {
    private static final String TAG = "ReactNative";

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private final String mJSMainModulePath;
    private final boolean mUseDeveloperSupport;
    private final List<ReactInstanceEventListener> mReactInstanceEventListeners = new CopyOnWriteArrayList<>();
    private String mJSBundleFile;
    private volatile ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;
    private Activity mCurrentActivity;
    private LifecycleState mLifecycleState;

    ReactInstanceManager(Context applicationContext, Activity currentActivity, List<ReactPackage> packages,
                         String jsBundleFile, String jsMainModulePath, boolean useDeveloperSupport,
                         LifecycleState initialLifecycleState) {
        mApplicationContext = applicationContext;
        mCurrentActivity = currentActivity;
        mPackages = new ArrayList<>(packages);
        mJSBundleFile = jsBundleFile;
        mJSMainModulePath = jsMainModulePath;
        mUseDeveloperSupport = useDeveloperSupport;
        mLifecycleState = initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mReactInstanceEventListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mReactInstanceEventListeners.remove(listener);
    }

    /**
     * Called by ReactRootView.startReactApplication: the first root view creates the context.
     */
    void createReactContextIfNeeded() {
        if (!mHasStartedCreatingInitialContext) {
            mHasStartedCreatingInitialContext = true;
            setupReactContext();
        }
    }

    private void setupReactContext() {
        Log.d(TAG, "Creating react context, bundle " + mJSBundleFile + ", main module " + mJSMainModulePath);
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplicationContext);
        List<NativeModule> nativeModules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
        }
        // Here the context is built synchronously on the calling thread and no bundle is loaded.
        // React Native instead creates it on a background thread and runs the JS bundle before any
        // listener is told.
        reactContext.initializeWithModules(nativeModules);
        if (mLifecycleState == LifecycleState.RESUMED && mCurrentActivity != null) {
            reactContext.onHostResume(mCurrentActivity);
        }
        mCurrentReactContext = reactContext;
        // The listeners may remove themselves while being told; the list is copy-on-write.
        for (ReactInstanceEventListener listener : mReactInstanceEventListeners) {
            listener.onReactContextInitialized(reactContext);
        }
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        mLifecycleState = LifecycleState.RESUMED;
        ReactContext reactContext = mCurrentReactContext;
        if (reactContext != null) {
            reactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        if (activity == mCurrentActivity) {
            mLifecycleState = LifecycleState.BEFORE_RESUME;
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mLifecycleState = LifecycleState.BEFORE_CREATE;
            mCurrentActivity = null;
            ReactContext reactContext = mCurrentReactContext;
            if (reactContext != null) {
                reactContext.onHostDestroy();
            }
        }
    }

    /**
     * Tears the React context down; a root view started afterwards creates a new one.
     */
    public void destroy() {
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        mCurrentActivity = null;
        ReactContext reactContext = mCurrentReactContext;
        mCurrentReactContext = null;
        mHasStartedCreatingInitialContext = false;
        if (reactContext != null) {
            reactContext.onHostDestroy();
        }
    }

    /**
     * The developer menu talks to a JS packager and runtime, neither of which exists here.
     */
    public void showDevOptionsDialog() {
        Log.d(TAG, "showDevOptionsDialog: no developer menu without a JS runtime (developer support "
                + (mUseDeveloperSupport ? "on" : "off") + ")");
    }
}
