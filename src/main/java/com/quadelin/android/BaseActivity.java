package com.quadelin.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's Cordova screens, a fork of org.apache.cordova.CordovaActivity with the app's
 * names: cordovaWebView (appView), initWebView (init), initContentView (createViews),
 * createWebViewEngine (makeWebViewEngine). onCreate reads res/xml/config.xml and makes the
 * CordovaInterface but no web view: subclasses take a pre-created one from WebViewManager or call
 * initWebView, and loadUrl makes one when there is none yet.
 */
public class BaseActivity extends AppCompatActivity {
    public static final String TAG = "BaseActivity";

    /**
     * The web view of this screen.
     */
    protected CordovaWebView cordovaWebView;

    // Read from config.xml:
    protected CordovaPreferences preferences;
    protected String launchUrl;
    protected ArrayList<PluginEntry> pluginEntries;
    protected CordovaInterfaceImpl cordovaInterface;

    /**
     * The page a screen shows (WebActivity and the home tabs set it before loading it).
     */
    protected String webUrl;

    /**
     * The plugin call waiting for a result of this screen (the QR scan).
     */
    protected CallbackContext callbackContext;

    // Keep app running when pause is received. (default = true)
    protected boolean keepRunning = true;

    /**
     * Set by clearAndLoadUrl: the history is cleared once the new page has finished, so Back does
     * not return to the pages before it.
     */
    private boolean clearHistoryOnFinish = false;

    private ViewTreeObserver.OnGlobalLayoutListener mRootLayoutListener;
    private boolean isKeyboardShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // need to activate preferences before super.onCreate to avoid "requestFeature() must be
        // called before adding content" exception
        loadConfig();

        LOG.setLogLevel(preferences.getString("loglevel", "ERROR"));
        LOG.d(TAG, "BaseActivity.onCreate()");

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        cordovaInterface = makeCordovaInterface();
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Makes the web view, puts it in the content view and hooks the plugins to it.
     */
    protected void initWebView() {
        cordovaWebView = makeWebView();
        initContentView();
        if (!cordovaWebView.isInitialized()) {
            cordovaWebView.init(cordovaInterface, pluginEntries, preferences);
            ((WebView) cordovaWebView.getView()).getSettings().setAllowFileAccess(true);
            ((WebView) cordovaWebView.getView()).getSettings().setAllowFileAccessFromFileURLs(true);
        }
        cordovaInterface.onCordovaInit(cordovaWebView.getPluginManager());

        // Wire the hardware volume controls to control media if desired.
        String volumePref = preferences.getString("DefaultVolumeStream", "");
        if ("media".equals(volumePref.toLowerCase(Locale.ENGLISH))) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Reads res/xml/config.xml. Unlike CordovaActivity it cannot hand the parser to
     * org.apache.cordova.Config (package-private there); nothing in the app reads Config.
     */
    @SuppressWarnings("deprecation")
    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
    }

    /**
     * Makes the web view the whole content view.
     */
    protected void initContentView() {
        cordovaWebView.getView().setId(R.id.web_layout);
        cordovaWebView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(cordovaWebView.getView());

        if (preferences.contains("BackgroundColor")) {
            try {
                int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
                // Background of activity:
                cordovaWebView.getView().setBackgroundColor(backgroundColor);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        cordovaWebView.getView().requestFocusFromTouch();
    }

    /**
     * Construct the default web view object.
     */
    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(createWebViewEngine());
    }

    protected CordovaWebViewEngine createWebViewEngine() {
        return CordovaWebViewImpl.createEngine(this, preferences);
    }

    protected CordovaInterfaceImpl makeCordovaInterface() {
        return new CordovaInterfaceImpl(this) {
            @Override
            public Object onMessage(String id, Object data) {
                if ("onPageFinished".equals(id) && clearHistoryOnFinish) {
                    clearHistoryOnFinish = false;
                    cordovaWebView.clearHistory();
                }
                // Plumb this to BaseActivity.onMessage
                return BaseActivity.this.onMessage(id, data);
            }
        };
    }

    /**
     * Load the url into the webview, making the web view first when there is none.
     */
    public void loadUrl(String url) {
        if (cordovaWebView == null) {
            initWebView();
        }

        // If keepRunning
        this.keepRunning = preferences.getBoolean("KeepRunning", true);

        cordovaWebView.loadUrlIntoView(url, true);
    }

    /**
     * Loads url on the UI thread (callers include React Native modules) and drops the history
     * before it once it has loaded.
     */
    public void clearAndLoadUrl(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("clearAndLoadUrl::" + url);
                clearHistoryOnFinish = true;
                loadUrl(url);
            }
        });
    }

    /**
     * Reloads the current page.
     */
    public void reload() {
        ((WebView) cordovaWebView.getView()).reload();
    }

    /**
     * Points launchUrl at the newest H5 package and loads it: the package of the given version
     * folder, or with an empty version the local package when it is newer than the bundled one.
     */
    public void loadNewUrl(String version) {
        if (TextUtils.isEmpty(version)) {
            launchUrl = CheckVersionHelper.getInstance().getH5SourcePath();
        } else {
            launchUrl = CheckVersionHelper.getInstance().getAssetLanchUrl().replace("android_asset",
                    CheckVersionHelper.getInstance().getLocalLaunchFold() + "/" + version);
        }
        clearAndLoadUrl(launchUrl);
    }

    /**
     * The page of route in the H5 package: the downloaded package when it is newer than the
     * bundled one, else the bundled launch page.
     */
    public String getRealUrl(String route) {
        String url;
        if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().readLatestVersion()) {
            url = CheckVersionHelper.getInstance().getLocalUrl() + "#" + route;
        } else {
            url = CheckVersionHelper.getInstance().getAssetLanchUrl() + "#" + route;
        }
        LogUtil.d("trueurl::" + url);
        return url;
    }

    public CordovaWebView getWebView() {
        return cordovaWebView;
    }

    public CallbackContext getCallbackContext() {
        return callbackContext;
    }

    /**
     * Keeps the content above the soft keyboard where the window itself is not resized (full
     * screen): when more of the window than keyboardThresholdDp is covered, the keyboard counts
     * as open and the content's first child is cut to the visible height; when it closes the
     * child fills the content again. A later call replaces the earlier listener.
     */
    protected void setListenerToRootView(final int keyboardThresholdDp) {
        final ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        if (mRootLayoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mRootLayoutListener);
        }
        mRootLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View content = rootView.getChildAt(0);
                if (content == null) {
                    return;
                }
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int covered = rootView.getRootView().getHeight() - visible.height();
                boolean shown = covered > keyboardThresholdDp * getResources().getDisplayMetrics().density;
                if (shown == isKeyboardShown) {
                    return;
                }
                isKeyboardShown = shown;
                ViewGroup.LayoutParams params = content.getLayoutParams();
                if (shown) {
                    int[] location = new int[2];
                    rootView.getLocationInWindow(location);
                    params.height = visible.bottom - location[1];
                } else {
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                content.requestLayout();
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mRootLayoutListener);
    }

    /**
     * Called when the system is about to start resuming a previous activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LOG.d(TAG, "Paused the activity.");

        if (this.cordovaWebView != null) {
            this.cordovaWebView.handlePause(this.keepRunning);
        }
    }

    /**
     * Called when the activity receives a new intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //Forward to plugins
        if (this.cordovaWebView != null) {
            this.cordovaWebView.onNewIntent(intent);
        }
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LOG.d(TAG, "Resumed the activity.");

        if (this.cordovaWebView == null) {
            return;
        }
        if (!this.getWindow().getDecorView().hasFocus()) {
            // Force window to have focus, so application always
            // receive user input. Workaround for some devices (Samsung Galaxy Note 3 at least)
            this.getWindow().getDecorView().requestFocus();
        }

        this.cordovaWebView.handleResume(this.keepRunning);
    }

    /**
     * Called when the activity is no longer visible to the user.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LOG.d(TAG, "Stopped the activity.");

        if (this.cordovaWebView == null) {
            return;
        }
        this.cordovaWebView.handleStop();
    }

    /**
     * Called when the activity is becoming visible to the user.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LOG.d(TAG, "Started the activity.");

        if (this.cordovaWebView == null) {
            return;
        }
        this.cordovaWebView.handleStart();
    }

    /**
     * The final call you receive before your activity is destroyed.
     */
    @Override
    public void onDestroy() {
        LOG.d(TAG, "BaseActivity.onDestroy()");
        super.onDestroy();

        if (this.cordovaWebView != null) {
            cordovaWebView.handleDestroy();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Capture requestCode here so that it is captured in the setActivityResultCallback() case.
        cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Called when an activity you launched exits; the result goes on to the plugin that started
     * it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOG.d(TAG, "Incoming Result. Request code = " + requestCode);
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Report an error to the host application. These errors are unrecoverable (i.e. the main
     * resource is unavailable). The errorCode parameter corresponds to one of the ERROR_*
     * constants.
     */
    public void onReceivedError(final int errorCode, final String description, final String failingUrl) {
        // If errorUrl specified, then load it
        final String errorUrl = preferences.getString("errorUrl", null);
        if ((errorUrl != null) && (!failingUrl.equals(errorUrl)) && (cordovaWebView != null)) {
            // Load URL on UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cordovaWebView.showWebPage(errorUrl, false, true, null);
                }
            });
        }
        // If not, then display error dialog
        else {
            final boolean exit = !(errorCode == WebViewClient.ERROR_HOST_LOOKUP);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (exit) {
                        cordovaWebView.getView().setVisibility(View.GONE);
                        displayError("Application Error", description + " (" + failingUrl + ")", "OK", exit);
                    }
                }
            });
        }
    }

    /**
     * Display an error dialog and optionally exit application.
     */
    public void displayError(final String title, final String message, final String button, final boolean exit) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(BaseActivity.this);
                    dlg.setMessage(message);
                    dlg.setTitle(title);
                    dlg.setCancelable(false);
                    dlg.setPositiveButton(button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (exit) {
                                finish();
                            }
                        }
                    });
                    dlg.create();
                    dlg.show();
                } catch (Exception e) {
                    finish();
                }
            }
        });
    }

    /**
     * Called when a message is sent to plugin.
     *
     * @param id   The message id
     * @param data The message data
     * @return Object or null
     */
    public Object onMessage(String id, Object data) {
        if ("onReceivedError".equals(id)) {
            JSONObject d = (JSONObject) data;
            try {
                this.onReceivedError(d.getInt("errorCode"), d.getString("description"), d.getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("exit".equals(id)) {
            finish();
        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called by the system when the device configuration changes while your activity is running.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.cordovaWebView == null) {
            return;
        }
        PluginManager pm = this.cordovaWebView.getPluginManager();
        if (pm != null) {
            pm.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Called by the system when the user grants permissions; the result goes on to the plugin
     * that asked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            LOG.d(TAG, "JSONException: Parameters fed into the method are not valid");
            e.printStackTrace();
        }
    }
}
