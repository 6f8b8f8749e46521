/*
 * Robolectric tests of the React Native modules that the home screen's tab bar calls, and of the
 * toast module. setUp builds MainActivity and keeps its current React context, and each test looks
 * up a module from that context. callFromJs invokes a @ReactMethod by name on a separate looper
 * thread and adds a capturing Promise when the method takes one more parameter than was given. It
 * then waits for the call, drains the main looper and rethrows any failure. The tab tests then
 * check what the module resolved, which activity it started and which hash the web view last
 * loaded.
 */
package com.quadelin.android.reactnative.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.quadelin.android.MainActivity;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.VersionUpdateActivity;
import com.quadelin.android.reactnative.BaseReactActivity;
import com.quadelin.android.support.AppTest;
import com.quadelin.android.utils.CheckVersionHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import nl.afas.cordova.plugin.secureLocalStorage.CommonLocalStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReactModulesTest {

    /**
     * Both fields are rebuilt for each test; react belongs to the main page's React instance
     * manager, so modules taken from it are the home tab bar's own.
     */
    private MainActivity main;
    private ReactContext react;

    /** The home tab as HomeTabActivity gives it; its RN tab bar builds the React context. */
    @Before
    public void setUp() {
        // Runs before the activity is built, so the activity starts against what AppTest prepares,
        // including the server that AppTest.server() returns later.
        AppTest.setUp();
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Read after setup() has run the lifecycle; the tests rely on the context already existing
        // at this point.
        react = main.getMainPageReactInstanceManager().getCurrentReactContext();
    }

    /**
     * Calls a module's @ReactMethod as the bridge does, on its own looper thread, and gives what
     * the promise (if one is passed) resolved first.
     */
    private static Object callFromJs(NativeModule module, String name, Object... args) {
        // resolved keeps the first value only: compareAndSet from null ignores later resolves, and
        // it stays null when the method takes no promise or never resolves.
        AtomicReference<Object> resolved = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Promise promise = value -> resolved.compareAndSet(null, value);
        // A fresh thread for each call, named like React Native's native-modules queue thread, so
        // the method runs off the main thread as a bridge call does; it is quit once the call is
        // done.
        HandlerThread thread = new HandlerThread("mqt_native_modules");
        thread.start();
        CountDownLatch done = new CountDownLatch(1);
        new Handler(thread.getLooper()).post(() -> {
            try {
                // Every public method with this name and the @ReactMethod annotation is invoked,
                // and the catch stops at the first one that throws.
                for (Method m : module.getClass().getMethods()) {
                    if (m.getName().equals(name) && m.isAnnotationPresent(ReactMethod.class)) {
                        Object[] callArgs = args;
                        // For example, RNPushToNativeController called with ("Cart", "") and
                        // declared with three parameters receives ("Cart", "", promise); any other
                        // parameter count gets args unchanged.
                        if (m.getParameterTypes().length == args.length + 1) {
                            callArgs = Arrays.copyOf(args, args.length + 1);
                            callArgs[args.length] = promise;
                        }
                        m.invoke(module, callArgs);
                    }
                }
            } catch (InvocationTargetException e) {
                // Reflection wraps what the module threw, so the cause is unwrapped to keep the
                // module's own exception as the assertion's cause.
                failure.set(e.getCause());
            } catch (Exception e) {
                failure.set(e);
            }
            // The latch is counted down after success and after failure alike, so the wait below
            // ends either way.
            done.countDown();
        });
        AppTest.waitFor(name, () -> done.getCount() == 0);
        // Without this step, started() and loadedUrl() would still show the state from before the
        // call.
        shadowOf(Looper.getMainLooper()).idle(); // what the module posted to the main thread
        thread.quitSafely();
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        return resolved.get();
    }

    /** The first activity of that class started since the last call; the others are dropped. */
    private static Intent started(Class<?> activity) {
        Intent intent;
        // Intents are popped in start order, and any intent without a component is skipped; the
        // method returns null once the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }

    private String loadedUrl() {
        // Gives the last URL the main activity's WebView loaded; the tests compare only its hash
        // suffix.
        return shadowOf((WebView) main.getWebView().getView()).getLastLoadedUrl();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tabBarLoadsHomeAndSendsCartToLoginUntilThereIsAToken() throws Exception {
        TakeViewManager tabs = react.getNativeModule(TakeViewManager.class);
        Map<String, Object> serverApp = (Map<String, Object>) AppTest.server().data().get("app");
        // One above the usual 200035, so the version check finds a newer app; finally restores the
        // old value even if the wait fails, so the later steps see the usual version.
        serverApp.put("appVersion", 200036);
        try {
            // "1" is what the module resolves when the tab opened, and "0" when it did not, as in
            // the Cart call without a token and the call from a separate page.
            assertEquals("1", callFromJs(tabs, "RNPushToNativeController", "Home", ""));
            // no H5 bundle waiting: the version check runs, and offers the server's newer app
            AppTest.waitFor("the update offer", () -> started(VersionUpdateActivity.class) != null);
        } finally {
            serverApp.put("appVersion", 200035);
        }
        assertTrue(loadedUrl().endsWith("#home/product"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.webrootview).getVisibility());

        assertEquals("0", callFromJs(tabs, "RNPushToNativeController", "Cart", ""));
        // Without a token, Cart starts a React page whose data bundle names LoginPage instead of
        // loading the cart.
        Intent login = started(BaseReactActivity.class);
        assertEquals("LoginPage", login.getBundleExtra("data").getString("pageName"));

        ((CommonLocalStorage) main.getWebView().getPluginManager().getPlugin("SecureLocalStorage"))
                .setItem(main, "token", "t-100001");
        // Once the token sits in the SecureLocalStorage plugin, the same Cart call opens the tab.
        assertEquals("1", callFromJs(tabs, "RNPushToNativeController", "Cart", ""));
        assertTrue(loadedUrl().endsWith("#home/cart"));
        assertEquals("1", callFromJs(tabs, "RNPushToNativeController", "SellerSettle", ""));
        assertTrue(loadedUrl().endsWith("#home/seller-settle"));

        // an RN page on its own screen has no tab bar under it: nothing opens
        Bundle page = new Bundle();
        page.putString("pageName", "LoginPage");
        BaseReactActivity loginPage = Robolectric.buildActivity(BaseReactActivity.class,
                new Intent(main, BaseReactActivity.class).putExtra("data", page)).setup().get();
        assertEquals("0", callFromJs(loginPage.getReactInstanceManager().getCurrentReactContext().getNativeModule(TakeViewManager.class),
                "RNPushToNativeController", "Home", ""));
        // The URL still ends with the seller-settle hash from before, which shows that the call
        // from the separate page loaded nothing.
        assertTrue(loadedUrl().endsWith("#home/seller-settle"));
    }

    @Test
    public void aWaitingH5BundleIsPutInPlaceBeforeTheTabOpens() {
        File root = new File(CheckVersionHelper.getInstance().getLocalLaunchFold());
        File waiting = new File(root, "www-target");
        // A waiting bundle is a www-target folder in the launch folder; the tab call must move it
        // to www and clear the application's update flag before loading the filter hash.
        assertTrue(new File(waiting, "feature").mkdirs());
        callFromJs(react.getNativeModule(TakeViewManager.class), "RNPushToNativeController", "Filter", "");
        assertFalse(waiting.exists());
        assertTrue(new File(root, "www/feature").isDirectory());
        assertFalse(MyApplication.getApplication().isH5Update());
        assertTrue(loadedUrl().endsWith("#home/sift"));
    }

    @Test
    public void toastModuleShowsTheMessage() {
        callFromJs(react.getNativeModule(ToastModule.class), "show", "已加入购物袋", Toast.LENGTH_LONG);
        assertEquals("已加入购物袋", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
