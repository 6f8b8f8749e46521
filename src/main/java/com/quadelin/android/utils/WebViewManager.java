/*
 * Keeps a pool of pre-built Cordova web views so a page can be shown without building a WebView on
 * demand. prepare schedules one build on the main looper's idle time when the pool is empty.
 * create makes the view, gives it a fixed id and full-size layout, and preloads a launch page with
 * the "#emptyPage" fragment. obtain takes the first pooled view, initialises it with plugins on
 * first use and points its MutableContextWrapper at the caller's context. recycle blanks and
 * detaches a view, moves it back to the application context and returns it to the pool. One shared
 * instance comes from a lazily loaded holder class.
 */
package com.quadelin.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;

public class WebViewManager {

    /**
     * obtain and recycle cast each pooled view's context to MutableContextWrapper, so only views
     * built on such a wrapper, as prepare does, may enter the pool.
     */
    private ArrayList<CordovaWebView> webViewCache = new ArrayList<>();

    private CordovaWebViewEngine makeWebViewEngine(Context context, CordovaPreferences preferences) {
        return CordovaWebViewImpl.createEngine(context, preferences);
    }

    public static WebViewManager getInstance() {
        return SingletonHolder.instance;
    }

    public class Companion {}

    private static class SingletonHolder {
        /**
         * The JVM creates this only when getInstance first touches the holder class, and class
         * initialisation runs once, giving a single shared instance.
         */
        private static WebViewManager instance = new WebViewManager();
    }

    /**
     * webview预加载
     */
    @SuppressLint("ResourceType")
    public CordovaWebView create(Context context, CordovaPreferences preferences) {
        CordovaWebView cordovaWebView = makeWebView(context, preferences);
        // Every preloaded view gets the same fixed view id.
        cordovaWebView.getView().setId(100);
        cordovaWebView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (preferences.contains("BackgroundColor")) {
            try {
                // An unparsable colour value throws NumberFormatException, which is caught, so the
                // view keeps its default background.
                int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
                cordovaWebView.getView().setBackgroundColor(backgroundColor);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        try {
            // If the asset version is lower than the local version (e.g. 3 < 5), the local URL is
            // loaded; otherwise the asset launch URL is. Load errors are only logged, and the view
            // is still returned.
            if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()) {
                cordovaWebView.loadUrlIntoView(CheckVersionHelper.getInstance().getLocalUrl() + "#emptyPage", false);
            } else {
                cordovaWebView.loadUrlIntoView(
                        CheckVersionHelper.getInstance().getAssetLanchUrl() + "#emptyPage", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("pre load excep::" + e.getMessage());
        }

        cordovaWebView.getView().requestFocusFromTouch();

        return cordovaWebView;
    }

    public CordovaWebView makeWebView(Context context, CordovaPreferences preferences) {
        return new CordovaWebViewImpl(makeWebViewEngine(context, preferences));
    }

    /**
     * 缓存为空时，在主线程空闲时预创建webview
     */
    public void prepare(Context context, CordovaPreferences preferences) {
        // Building happens only when the pool is empty, so prepare adds at most one view per idle
        // pass; recycle can still add more.
        if (webViewCache.isEmpty()) {
            try {
                Context wrapper = new MutableContextWrapper(context);
                // Looper.myQueue requires the calling thread to have a looper. Returning false
                // unregisters the handler after its single run.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        webViewCache.add(create(wrapper, preferences));
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getCacheSize() {
        return webViewCache.size();
    }

    /**
     * webview分发使用
     */
    public CordovaWebView obtain(Context context, CordovaPreferences preferences,
                                 CordovaInterfaceImpl cordovaInterface, ArrayList<PluginEntry> pluginEntries) {
        // Returns null when nothing is pooled, and the caller then has to build its own view.
        if (webViewCache.isEmpty()) {
            return null;
        }
        CordovaWebView cordovaWebView = webViewCache.remove(0);

        if (!cordovaWebView.isInitialized()) {
            // Plugins and settings are applied only on the first hand-out; later obtains skip this
            // block. Text zoom 100 ignores the system font scale.
            cordovaWebView.init(cordovaInterface,pluginEntries,preferences);
            if (cordovaWebView.getView() != null) {
                ((WebView)cordovaWebView.getView()).getSettings().setAllowFileAccess(true);
                ((WebView)cordovaWebView.getView()).getSettings().setAllowFileAccessFromFileURLs(true);
                ((WebView)cordovaWebView.getView()).getSettings().setTextZoom(100);
            }
        }

        ((MutableContextWrapper)cordovaWebView.getContext()).setBaseContext(context);
        // Clearing history stops back navigation from reaching pages of the view's previous use.
        cordovaWebView.clearHistory();

        ((WebView)cordovaWebView.getView()).resumeTimers();
        return cordovaWebView;
    }

    /**
     * 重置并缓存webview
     */
    public void recycle(CordovaWebView cordovaWebView) {
        try {
            cordovaWebView.stopLoading();
            ((WebView)cordovaWebView.getView()).loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
            // The blank page is loaded again through VdsAgent with the same arguments as the
            // direct call above.
            VdsAgent.loadDataWithBaseURL(((WebView)cordovaWebView.getView()), "about:blank", "", "text/html", "utf-8", null);
            cordovaWebView.clearHistory();
            ((WebView)cordovaWebView.getView()).pauseTimers();

            // Detaching lets the view be added to another container later, because a view can have
            // only one parent.
            ViewParent parentView = cordovaWebView.getView().getParent();
            if (parentView != null) {
                ViewGroup containerView = (ViewGroup)parentView;
                containerView.removeView(cordovaWebView.getView());
            }
            ((MutableContextWrapper) (cordovaWebView.getContext())).setBaseContext(cordovaWebView.getContext().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when the reset threw, so a failed reset still returns the view to the
            // pool; the contains check keeps a repeated recycle from adding it twice.
            if (!webViewCache.contains(cordovaWebView)) {
                webViewCache.add(cordovaWebView);
            }
        }
    }

    public void destroy() {
        try {
            for (CordovaWebView cordovaWebView : webViewCache) {
                ((WebView)cordovaWebView.getView()).removeAllViews();
                ((WebView)cordovaWebView.getView()).destroy();
                webViewCache.remove(cordovaWebView);
                // The break ends the loop after the first entry, so one call destroys and removes
                // at most one cached view, and the loop never continues after the list is
                // modified.
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
