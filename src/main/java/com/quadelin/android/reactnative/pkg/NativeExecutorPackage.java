/*
 * Registers NativeExecutorModule with React Native as its only native module, and supplies no view
 * managers.
 */
package com.quadelin.android.reactnative.pkg;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.quadelin.android.reactnative.module.NativeExecutorModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeExecutorPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // A new list holding a single module built on the given context.
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new NativeExecutorModule(reactContext));

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        // The empty list means this package adds no custom UI components.
        return Collections.emptyList();
    }

}
