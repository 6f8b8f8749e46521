package com.quadelin.android.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.quadelin.android.R;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.core.content.FileProvider;

import butterknife.internal.DebouncingOnClickListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ShopServer;

/** What the tests share: the replacement server, started once, and waiting on the main looper. */
public final class AppTest {

    private static ShopServer server;

    private AppTest() {
    }

    /**
     * The server up, the device's native library folder that Robolectric leaves unset (Fresco's
     * SoLoader reads it), FileProvider's folders those of this test's device, and ButterKnife's
     * clicks on.
     */
    public static void setUp() {
        server();
        File nativeLibs = new File("target/native-libs");
        nativeLibs.mkdirs();
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = nativeLibs.getAbsolutePath();
        try {
            // FileProvider keeps the folders of the first test's device for good.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            // ButterKnife's click debounce is re-enabled by a main-looper message; one left pending
            // when an earlier test ended would keep every bound click off.
            Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
            debounce.setAccessible(true);
            debounce.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized ShopServer server() {
        if (server == null) {
            try {
                server = ShopServer.start(new File("target/server.jks"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * The scripts the native side has queued for a page since the last call, fetched as the
     * page's JS bridge fetches them (Robolectric's WebView runs no JavaScript). Cordova drops
     * them until cordova.js picks a bridge mode, so the first call picks polling (mode 0).
     */
    public static String sentToPage(CordovaWebView webView) {
        try {
            Field queue = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
            queue.setAccessible(true);
            NativeToJsMessageQueue messages = (NativeToJsMessageQueue) queue.get(webView);
            if (!messages.isBridgeEnabled()) {
                messages.setBridgeMode(0);
            }
            String js = messages.popAndEncodeAsJs();
            return js == null ? "" : js;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean requested(String path) {
        for (ShopServer.Request r : server().requests()) {
            if (r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** The consent dialog, the one shown with the privacy layout. */
    public static AlertDialog consentDialog() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.findViewById(R.id.alert_text) != null) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no consent dialog");
    }
}
