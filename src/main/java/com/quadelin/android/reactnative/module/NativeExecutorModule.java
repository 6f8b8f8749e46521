package com.quadelin.android.reactnative.module;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.quadelin.android.VersionUpdateActivity;

/**
 * Lets the JS side run native steps of the update page (VersionUpdateActivity, which hosts the
 * "PushyUpdate" component with this module's package). A call made while another screen is
 * current does nothing.
 */
public class NativeExecutorModule extends ReactContextBaseJavaModule {

    public NativeExecutorModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @NonNull
    public String getName() {
        return "NativeExecutorModule";
    }

    /**
     * The RN package with this hash is ready: unzip the downloaded H5 package if an update is
     * running, else close the unzip dialog.
     */
    @ReactMethod
    public void doUnzipH5Package(final String hashName) {
        final Activity activity = getCurrentActivity();
        if (activity instanceof VersionUpdateActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((VersionUpdateActivity) activity).doUnzipH5Package(hashName);
                }
            });
        }
    }

    /**
     * Deletes the downloaded H5 update files.
     */
    @ReactMethod
    public void delZipH5Package() {
        Activity activity = getCurrentActivity();
        if (activity instanceof VersionUpdateActivity) {
            ((VersionUpdateActivity) activity).delZipH5Package();
        }
    }
}
