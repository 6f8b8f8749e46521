/*
 * Stand-in for React Native (not served / cannot run on the JVM): holds the application's one
 * instance manager, built on first use from the host's packages.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                    .setApplication(mApplication)
                    .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);
            for (ReactPackage reactPackage : getPackages()) {
                builder.addPackage(reactPackage);
            }
            mReactInstanceManager = builder.build();
        }
        return mReactInstanceManager;
    }
}
