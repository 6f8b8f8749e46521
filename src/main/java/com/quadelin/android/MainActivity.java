/*
 * Hosts a Cordova web view and a React Native root view in one screen, and routes launch and push
 * data to both. onCreate builds the web view first, picks launchUrl from the intent extras, and
 * points it at the downloaded copy when that copy is newer than the bundled assets. It then
 * attaches both views, starts the React app and loads the URL. Later intents, EventBus messages
 * and Cordova page events switch the React tab through app properties or device events, and reload
 * or replace the web page. Shared fields such as launchUrl, isFromJpush, rnTabIndex,
 * needRefreshPage and mLocInfo carry state between these callbacks.
 */
package com.quadelin.android;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import cn.jpush.android.api.JPushInterface;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.eventbus.EventBusHelper;
import com.quadelin.android.eventbus.EventBusMessage;
import com.quadelin.android.home.BaseTabActivity;
import com.quadelin.android.location.GeocodingManager;
import com.quadelin.android.location.IGeocoding;
import com.quadelin.android.location.geocode.GoogleGeocoding;
import com.quadelin.android.location.module.LocationInfo;
import com.quadelin.android.location.reverse.GeoReverser;
import com.quadelin.android.location.reverse.OnReverseResult;
import com.quadelin.android.location.reverse.RevImpl.RevGoogle;
import com.quadelin.android.location.reverse.RevImpl.RevOsmNominatim;
import com.quadelin.android.share.NotificationDialog;
import com.quadelin.android.utils.AppUtil;
import com.quadelin.android.utils.CacheUtil;
import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.CommonUtils;
import com.quadelin.android.utils.DateUtils;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.ShareprefrenceHelper;
import com.quadelin.android.utils.UIUtil;
import com.quadelin.android.utils.WebViewManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import io.reactivex.functions.Consumer;

import java.util.Locale;

import nl.afas.cordova.plugin.secureLocalStorage.CommonLocalStorage;

import org.apache.cordova.CordovaWebViewEngine;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements NotificationDialog.OnSetNotification so the prompt opened by showNotificationDialog
 * can call onAction or onCancel here.
 */
public class MainActivity extends BaseTabActivity implements NotificationDialog.OnSetNotification {
    private String mUserId = "";
    private TextView tv;
    /**
     * Static, so it can be read without a reference to this activity. getDeviceInfo sets it from
     * the result of the permission request: true only when the request reports a grant, false
     * otherwise.
     */
    public static boolean isAgreePermission = false;
    private NotificationDialog mNotifDialog;
    private ProgressBar pb;
    private AlertDialog downloadDialog;
    private AlertDialog mAlertDialog;
    private CommonLocalStorage mCommonLocalStorage;
    private String banner_pos_id = "";
    private String type = "";
    private boolean isExit = false;
    /**
     * Message code that mHandler turns into a 'hotupdate' document event. onMessage posts it one
     * second after the home page finishes loading following an H5 update.
     */
    private final int MSG_HOTUPDATE = 100;
    private final int MSG_INIT_RNUPDATE = 101;

    /**
     * Request code that onActivityResult checks before it tests the overlay permission.
     */
    private final int OVERLAY_PERMISSION_REQ_CODE = 200;
    /**
     * Created during construction on the main thread, so the no-argument Handler is bound to the
     * main looper. Its only action is firing the 'getNativeData' document event with name
     * 'hotupdate' into the Cordova page.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_HOTUPDATE) {
                cordovaWebView.sendJavascript("cordova.fireDocumentEvent('getNativeData', {name: 'hotupdate'} ,false);");
            }
        }
    };

    /**
     * mRNRootView and webRootView both come from R.layout.main in initContentView. The web
     * container is stacked with the React view, and showWebView toggles only the container.
     */
    private ReactRootView mRNRootView;
    private ReactInstanceManager mReactInstanceManager;
    private FrameLayout webRootView;

    @Override
    public void onCancel() {
    }

    @Override
    public void onAction() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The "package" scheme URI with the app's package name picks which app's details screen
        // opens.
        intent.setData(Uri.fromParts("package", AppUtil.getPackageName(getApplicationContext()), null));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay request is handled here. The toast depends on whether drawing over
        // other apps is now allowed.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                // SYSTEM_ALERT_WINDOW permission not granted...
                Toast toast = Toast.makeText(MainActivity.this, "如果您已完成授权，请重新启动应用", Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
            } else {
                Toast toast = Toast.makeText(MainActivity.this, "权限授予成功！", Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);

                ShareprefrenceHelper.getUserId();
                ShareprefrenceHelper.getUserPhoneNumber();
            }
        }
        // super is called for every request code, including the overlay one, so the base class
        // still receives each result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The timestamp is taken before super.onCreate, so the logged start time includes the base
        // class setup.
        AliyunLogHelper.getLogInstance().uploadPageTimeLog("页面启动统计首页开始创建|" + System.currentTimeMillis());
        super.onCreate(savedInstanceState);
        // A new Cordova web view is built only when super.onCreate has not already set
        // cordovaWebView. Every later step in this method dereferences it.
        if (cordovaWebView == null) {
            initWebView();
        }
        // 注册广播
        registBroadCast();
        Bundle bundle = getIntent().getExtras();
        // When the launch intent asks to start in the background, the task is moved behind other
        // apps while setup continues.
        if (bundle != null && bundle.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        // An explicit launchUrl extra wins over JPushUrl. With neither, launchUrl keeps its
        // existing value. The push branch also records the tab index that initAndLoadReactView
        // reads once.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("launchUrl"))) {
            launchUrl = bundle.getString("launchUrl");
        } else if (bundle != null && !TextUtils.isEmpty(bundle.getString("JPushUrl"))) {
            isFromJpush = true;
            rnTabIndex = bundle.getInt("tabIndex", 0);
            launchUrl = getRealUrl(bundle.getString("JPushUrl"));
        } else {
            Log.d("QuadeLin", "else url:" + launchUrl);
        }
        if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().readLatestVersion()) {
            String[] localUrlParts = CheckVersionHelper.getInstance().getLocalUrl().split("www");
            if (launchUrl.contains("android_asset")) {
                String asset = "file:///android_asset/";
                launchUrl = launchUrl.replace(asset, localUrlParts[0]);
            }
        }

        // Both calls need cordovaWebView from initWebView. initContentView must run before loadUrl
        // so the web view is attached and the React app started when the page begins loading.
        initCommonInfo();
        initContentView();
        loadUrl(launchUrl);
        LogUtil.d("brand---" + Build.BRAND + " hardware-----" + Build.HARDWARE);
        setListenerToRootView(160);
        // Starts the update check and the permission request. Device id and location work follow
        // only after the user grants the permissions.
        getDeviceInfo();

        JPushInterface.requestPermission(MyApplication.getAppContext());
        // Registration lets onMessageEvent receive EventBusMessage posts.
        EventBusHelper.register(this, true);

        WebViewManager.getInstance().prepare(this, preferences);
        showNotificationDialog();

    }

    private void showNotificationDialog() {
        // The dialog shows only when the user has not set the no-show flag and the system reports
        // notifications as disabled for this app. Either condition alone suppresses it.
        boolean noShow = getSharedPreferences(NotificationDialog.PRE_SETTING, MODE_PRIVATE).getBoolean(NotificationDialog.KEY_NO_SHOW, false);
        if (!noShow && !NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            mNotifDialog = new NotificationDialog();
            mNotifDialog.setOnNotificationListener(this);
            mNotifDialog.show(getFragmentManager(), "notification");
        }
    }

    private void initCommonInfo() {
        // The common info JSON is stored in the SecureLocalStorage plugin under "getHttpHeader"
        // for the page to read. A null result stores nothing, and a failed plugin lookup or cast
        // is only printed.
        JSONObject commObj = CommonUtils.getCommonInfo(MyApplication.getAppContext());
        if (commObj != null) {
            try {
                CommonLocalStorage commonLocalStorage = (CommonLocalStorage) cordovaWebView.getPluginManager().getPlugin("SecureLocalStorage");
                commonLocalStorage.setItem(MyApplication.getAppContext(), "getHttpHeader", commObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registBroadCast() {
        // Other push channels are enabled before registerPush so that this registration includes
        // them.
        XGPushConfig.enableOtherPush(getApplicationContext(), true);
        // Registration is asynchronous. On success the device token is written to
        // SecureLocalStorage under "txPushToken". On failure only the error code and message are
        // logged.
        XGPushManager.registerPush(MyApplication.getAppContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("Intra", "注册成功，设备token为：" + data);
                try {
                    // The plugin is looked up inside the callback, when the web view's plugin
                    // manager already exists. Any exception, such as a null token, is caught and
                    // printed.
                    mCommonLocalStorage = (CommonLocalStorage) cordovaWebView.getPluginManager().getPlugin("SecureLocalStorage");
                    mCommonLocalStorage.setItem(MyApplication.getAppContext(), "txPushToken", data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("Intra", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    /**
     * Set by onCreate when the launch came through JPushUrl. initAndLoadReactView reads both
     * fields once and then clears the flag.
     */
    private boolean isFromJpush = false;
    private int rnTabIndex = 0;

    /**
     * Starts the "IMToolBar" React component with the instance manager that the application builds
     * for this activity. A selectedTab property is added only for push launches: index 0 to 3 maps
     * to Home, Filter, Cart and Me, and any other index falls back to Home. For example,
     * rnTabIndex 2 starts on "Cart".
     */
    private void initAndLoadReactView() {
        mReactInstanceManager = MyApplication.getApplication().getReactBuilder(this);
        Bundle initialProperties = new Bundle();
        if (isFromJpush) {
            switch (rnTabIndex) {
                case 0:
                    initialProperties.putString("selectedTab", "Home");
                    break;
                case 1:
                    initialProperties.putString("selectedTab", "Filter");
                    break;
                case 2:
                    initialProperties.putString("selectedTab", "Cart");
                    break;
                case 3:
                    initialProperties.putString("selectedTab", "Me");
                    break;
                default:
                    initialProperties.putString("selectedTab", "Home");
                    break;
            }
        }
        // Needs mRNRootView, so this runs only after initContentView has inflated the layout.
        mRNRootView.startReactApplication(mReactInstanceManager, "IMToolBar", initialProperties);
        isFromJpush = false;
    }

    /**
     * Uses the same index mapping as the launch path, but for a React app that is already running.
     * setAppProperties replaces its properties, so tabIndex 1 selects "Filter" and 7 selects
     * "Home".
     */
    private void checkTabIndex(int tabIndex) {
        Bundle initialProperties = new Bundle();
        switch (tabIndex) {
            case 0:
                initialProperties.putString("selectedTab", "Home");
                break;
            case 1:
                initialProperties.putString("selectedTab", "Filter");
                break;
            case 2:
                initialProperties.putString("selectedTab", "Cart");
                break;
            case 3:
                initialProperties.putString("selectedTab", "Me");
                break;
            default:
                initialProperties.putString("selectedTab", "Home");
                break;
        }
        mRNRootView.setAppProperties(initialProperties);
    }

    @Override
    protected void initContentView() {
        // The web view gets a fixed id and full-size frame parameters before it is placed into the
        // inflated layout.
        cordovaWebView.getView().setId(R.id.web_layout);
        cordovaWebView.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout rootView = (FrameLayout) getLayoutInflater().inflate(R.layout.main, null, false);
        mRNRootView = rootView.findViewById(R.id.rtView);
        webRootView = rootView.findViewById(R.id.webrootview);
        try {
            // The first layout pass of the React root logs a "loaded" timestamp. The listener then
            // removes itself so the timestamp is sent only once.
            mRNRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    AliyunLogHelper.getLogInstance().uploadPageTimeLog("页面启动统计首页组件完成加载|" + System.currentTimeMillis());
                    mRNRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // addView throws if the web view already has a parent, so this method must run only once
        // per web view.
        webRootView.addView(cordovaWebView.getView());

        // The content view is set before the React app starts, so the root view is already
        // attached to the window.
        setContentView(rootView);
        initAndLoadReactView();
        // The BackgroundColor preference is optional. A value that cannot be parsed raises
        // NumberFormatException and leaves the default background.
        if (this.preferences.contains("BackgroundColor")) {
            try {
                int backgroundColor = this.preferences.getInteger("BackgroundColor", Color.BLACK);
                cordovaWebView.getView().setBackgroundColor(backgroundColor);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        // Gives the web view focus in touch mode so it receives key input.
        cordovaWebView.getView().requestFocusFromTouch();
    }


    /**
     * Exposes the instance manager that initAndLoadReactView created. It is null before
     * initContentView runs.
     */
    public ReactInstanceManager getMainPageReactInstanceManager() {
        return mReactInstanceManager;
    }

    @Override
    protected void initWebView() {
        this.cordovaWebView = this.makeWebView();
        if (!this.cordovaWebView.isInitialized()) {
            this.cordovaWebView.init(this.cordovaInterface, this.pluginEntries, this.preferences);
            ((WebView) cordovaWebView.getView()).getSettings().setAllowFileAccess(true);
            ((WebView) cordovaWebView.getView()).getSettings().setAllowFileAccessFromFileURLs(true);
        }
        // The plugin manager is handed to the Cordova interface whether the view was just
        // initialised or was already set up.
        this.cordovaInterface.onCordovaInit(this.cordovaWebView.getPluginManager());
        // Lower-casing with Locale.ENGLISH makes the "media" match ignore case without depending
        // on the device locale. With "media", the volume keys control the music stream.
        String volumePref = this.preferences.getString("DefaultVolumeStream", "").toLowerCase(Locale.ENGLISH);
        if ("media".equals(volumePref)) {
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    protected CordovaWebViewEngine createWebViewEngine() {
        return super.createWebViewEngine();
    }

    /**
     * Runs on the main thread. Tag 1 reloads the page at once. TAG_H5_UPDATED only sets
     * needRefreshPage, which onResume consumes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage msg) {
        LogUtil.d("onMessageEvent:" + msg.object.toString());
        if (msg.tag == 1) {
            if (cordovaWebView != null) {
                reload();
                LogUtil.d("mainPage reload------");
            } else
                LogUtil.d("appView is null");
        } else if (msg.tag == MyApplication.TAG_H5_UPDATED) {
            LogUtil.d("onMessageEvent----MainActivity------------h5--更新成功---------");
            needRefreshPage = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // React Native must be told about each resume of its host activity.
        mReactInstanceManager.onHostResume(this); // Activity`s onResume

        // A pending H5 update causes a single reload of the "home/product" URL. The flag is then
        // cleared so later resumes do not reload again.
        if (MainActivity.this.needRefreshPage) {
            launchUrl = getRealUrl("home/product");
            LogUtil.d("main weburl::" + launchUrl);
            loadUrl(launchUrl);
            needRefreshPage = false;
        }

    }

    public void getDeviceInfo() {
        LogUtil.d("getDeviceInfo----");
        // 获取手机设备信息
        MyApplication.getApplication().checkUpdate(0, this);
        RxPermissions rxpermissions = new RxPermissions(this);
        // RxPermissions emits a single Boolean, true only when every listed permission is granted.
        rxpermissions.request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {//允许权限
                            isAgreePermission = true;
                            // The id from CommonUtils.getUUID is sent to React as a
                            // "TabEventReminder" event. It is also set as the log helper's device
                            // id before location lookup starts.
                            String imei = CommonUtils.getUUID(MyApplication.getAppContext());
                            Log.d("QuadeLin", "imie--" + imei);
                            WritableMap params = Arguments.createMap();
                            params.putString("deviceId", imei);
                            sendEvent(mReactInstanceManager, "TabEventReminder", params);
                            AliyunLogHelper.getLogInstance().setDeviceId(imei);
                            // Uses Google geocoding, with GPS not preferred over other location
                            // sources.
                            GeocodingManager.GeoOption option = new GeocodingManager.GeoOption()
                                    .setGeoType(GeocodingManager.GEO_TYPE_GOOGLE)
                                    .setOption(new GoogleGeocoding.SiLoOption().setGpsFirst(false));
                            mSiLoManager = new GeocodingManager(MainActivity.this, option);
                            mSiLoManager.start(new IGeocoding.ISiLoResponseListener() {
                                @Override
                                public void onSuccess(LocationInfo locInfo) {
                                    // isGetLatLon makes only the first successful fix count. After
                                    // handling it, the manager is stopped and later callbacks are
                                    // ignored.
                                    if (!isGetLatLon) {
                                        ReverseAddress(locInfo);
                                        locInfo.savaToLocal(getApplicationContext());
                                        // mLocInfo is set only by the reverse-geocoding callbacks.
                                        // These checks therefore see whatever result has already
                                        // arrived at this point.
                                        if (mLocInfo != null) {
                                            mLocInfo.savaToLocal(getApplicationContext());
                                        }
                                        isGetLatLon = true;
                                        if (mLocInfo == null) {
                                            getAddressByApi(locInfo);
                                        }
                                        Gson gson = new Gson();
                                        // Gson writes the string "null" when no address has been
                                        // stored yet, and that same text is what gets uploaded.
                                        Log.d("QuadeLin", "final address::" + gson.toJson(mLocInfo));
                                        try {
                                            AliyunLogHelper.getLogInstance().asyncUploadLog(1, gson.toJson(mLocInfo));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        mSiLoManager.stop();
                                    }

                                }

                                @Override
                                public void onFail(String fail) {
                                }
                            });
                        } else {
                            isAgreePermission = false;
                        }
                    }
                });

    }

    /**
     * mLocInfo holds the latest reverse-geocoded address. It is overwritten by whichever reverser
     * callback succeeds last.
     */
    private GeoReverser mReverser = null;
    private LocationInfo mLocInfo = null;
    private GeocodingManager mSiLoManager = null;
    private boolean isGetLatLon = false;

    /**
     * Reverse-geocodes the fix through the Google implementation. On success it replaces mLocInfo,
     * and failures are ignored.
     */
    private void ReverseAddress(LocationInfo locationInfo) {
        RevGoogle mRevImpl = new RevGoogle(this);
        GeoReverser geoRev = new GeoReverser(mRevImpl);
        geoRev.getGeoRevserAddress(locationInfo.getLatitude(), locationInfo.getLongitude(),
                new OnReverseResult() {
                    @Override
                    public void OnReverseSuccess(Object obj) {
                        mLocInfo = (LocationInfo) obj;
                    }

                    @Override
                    public void OnReverseFail(String error) {
                    }
                });
    }

    /**
     * A cached address restored from local storage is reused only when it parses and is at most 6
     * hours old. Otherwise the coordinates go to the OSM Nominatim reverser. Example: a record
     * with a 3-hour delay avoids the network, while 7 hours, or a missing field that throws, falls
     * through to Nominatim.
     */
    private void getAddressByApi(LocationInfo locationInfo) {
        boolean useOldAddress = false;
        JSONObject obj = LocationInfo.restoreFromLocal(MainActivity.this);
        if (obj != null) {
            try {
                long time = Long.parseLong(obj.getString("time"));
                int hours = DateUtils.getHourDelay(time);
                boolean isRecent = hours <= 6;
                mLocInfo.setLatitude(Double.parseDouble(obj.getString("latitude")));
                mLocInfo.setLongitude(Double.parseDouble(obj.getString("longitude")));
                mLocInfo.setCountry(obj.getString("country"));
                mLocInfo.setProvince(obj.getString("province"));
                mLocInfo.setCity(obj.getString("city"));
                mLocInfo.setSublocality(obj.getString("area"));
                mLocInfo.savaToLocal(getApplicationContext());
                // the cached address is only kept when it was fully restored
                useOldAddress = isRecent;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!useOldAddress) {
            // A successful Nominatim result becomes mLocInfo and is saved, so a later call can
            // reuse it within the 6-hour window.
            RevOsmNominatim mRevImpl = new RevOsmNominatim();
            GeoReverser geoRev = new GeoReverser(mRevImpl);
            geoRev.getGeoRevserAddress(locationInfo.getLatitude(), locationInfo.getLongitude(),
                    new OnReverseResult() {
                        @Override
                        public void OnReverseSuccess(Object o) {
                            mLocInfo = (LocationInfo) o;
                            mLocInfo.savaToLocal(getApplicationContext());
                        }

                        @Override
                        public void OnReverseFail(String s) {

                        }
                    });
        }
    }


    @Override
    public Object onMessage(String id, Object data) {
        // Each message is passed on to super after this handling. Only the finished load of
        // homePage.html triggers the extra work.
        LogUtil.d("QuadeLin", "onMessage: id:" + id + "  data:" + data);
        if (id.equals("onPageFinished") && data.toString().endsWith("feature/homePage/homePage.html")) {
            // isLoadFinished must be true before switchTab runs, because switchTab sends nothing
            // until it is set. The home tab is therefore announced on the first finished load.
            if (isLoadFinished == false) {
                isLoadFinished = true;
                switchTab("Home", "");
            }
            cordovaWebView.sendJavascript("cordova.fireDocumentEvent('getNativeData', {name: 'switchTab',tabName:'Home'} ,false);");
            // Zero means the home-page time was never recorded, so only the first finished load is
            // measured. Example: a start at 1000 ms and a finish at 12500 ms give 11500, above the
            // 10000 ms limit, so a timeout log is uploaded.
            if (MyApplication.HOMEPAGE_OVER_TIME == 0) {
                MyApplication.HOMEPAGE_OVER_TIME = System.currentTimeMillis();
                if (MyApplication.HOMEPAGE_OVER_TIME - MyApplication.START_APP_TIME > 10000) {
                    AliyunLogHelper.getLogInstance().asyncUploadLog(1, "用户进入App超时");
                }
            }
            // The 'firstapp' event is sent once per app entry, and the application flag is cleared
            // right away.
            if (MyApplication.getApplication().isEnterApp) {
                cordovaWebView.sendJavascript("cordova.fireDocumentEvent('getNativeData', {name: 'firstapp'} ,false);");
                MyApplication.getApplication().isEnterApp = false;
            }
            //                    h5热更新成功
            if (MyApplication.getApplication().isH5Update()) {
                // After an H5 update the 'hotupdate' event is queued for one second later. The
                // flag is cleared at once so another finished load does not queue it again, and
                // the web cache is cleared.
                Message message = mHandler.obtainMessage(MSG_HOTUPDATE);
                mHandler.sendMessageDelayed(message, 1000);
                MyApplication.getApplication().setH5Update(false);
                CacheUtil.clearWebCache(cordovaWebView);
            }
            MyApplication.getApplication().sendClipInfo(this);

        }

        return super.onMessage(id, data);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        // VdsAgent is told about the intent before the base class handles it.
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        LogUtil.d("Main onNewIntent:" + webRootView.getVisibility());
        // The extras are checked in a fixed order: url, then selectedTab, then JPushUrl, then a
        // fallback. The first one present decides the branch.
        String url = intent.getStringExtra("url");
        if (url != null && !url.isEmpty()) {
            showWebView(true);
            String startUrl = getRealUrl(url);
            LogUtil.d("Main url:" + url);
            Bundle initialProperties = new Bundle();
            // The path prefix chooses the React tab. For example, "/home/cart/12" selects "Cart",
            // and an unknown path selects "Home".
            if (url.startsWith("/home/product/newarrival")) {
                initialProperties.putString("selectedTab", "Home");
            } else if (url.startsWith("/home/sift")) {
                initialProperties.putString("selectedTab", "Filter");
            } else if (url.startsWith("/home/cart")) {
                initialProperties.putString("selectedTab", "Cart");
            } else if (url.startsWith("/home/me")) {
                initialProperties.putString("selectedTab", "Me");
            } else if (url.startsWith("/home/seller-center")) {
                initialProperties.putString("selectedTab", "Seller");
            } else if (url.startsWith("/home/seller-settle")) {
                initialProperties.putString("selectedTab", "SellerSettle");
            } else {
                initialProperties.putString("selectedTab", "Home");
            }
            LogUtil.d("intent url---" + cordovaWebView.getUrl() + "  path--" + url + "  startUrl---" + startUrl);
            mRNRootView.setAppProperties(initialProperties);
            // If the page already shows this path, it is reloaded in place. Otherwise the full URL
            // from getRealUrl is loaded. Either way React then gets a "backRefresh" event.
            if (cordovaWebView.getUrl().endsWith(url)) {
                ((WebView) cordovaWebView.getView()).reload();
            } else {
                LogUtil.d("backRefresh-----");
                this.loadUrl(startUrl);
            }
            WritableMap params = Arguments.createMap();
            params.putString("action", "refresh");
            sendEvent(mReactInstanceManager, "backRefresh", params);

        } else if (intent.getStringExtra("selectedTab") != null) {
            String selectedTab = intent.getStringExtra("selectedTab");
            // "seller-settle" ends handling here, with no web or React update.
            if (selectedTab.equals("seller-settle")) {
                return;
            }
            // "seller" only notifies React with checkSeller "2" and leaves the web view as it is.
            if (selectedTab.equals("seller")) {
                WritableMap map = Arguments.createMap();
                map.putString("checkSeller", "2");
                sendEvent(mReactInstanceManager, "TabEventReminder", map);
            } else {
                // For other tabs the launch URL is reloaded and shown. React gets the tab name, an
                // "isLogin" or "signOut" flag of "1" only when the extra equals 1, and the index
                // only for "Home". Example: Home, index 2, isLogin 1 gives {type, selectedTab
                // "Home", isLogin "1", index 2}.
                loadUrl(launchUrl);
                showWebView(true);
                int index = intent.getIntExtra("index", 0);
                LogUtil.d("select tag---" + index);
                WritableMap map = Arguments.createMap();
                map.putString("type", "selectedTab");
                map.putString("selectedTab", selectedTab);
                int isLogin = intent.getIntExtra("isLogin", 0);
                if (isLogin == 1) {
                    map.putString("isLogin", "1");
                }
                if (selectedTab.equals("Home")) {
                    map.putInt("index", index);
                }
                int signOut = intent.getIntExtra("signOut", 0);
                if (signOut == 1) {
                    map.putString("signOut", "1");
                }
                sendEvent(mReactInstanceManager, "TabEventReminder", map);
            }
        } else if (intent.getStringExtra("JPushUrl") != null) {
            // A push intent sets the React tab from its index and loads the pushed page.
            int tabIndex = intent.getIntExtra("tabIndex", 0);
            checkTabIndex(tabIndex);
            loadUrl(getRealUrl(intent.getStringExtra("JPushUrl")));
        } else {
            // With none of the known extras, React is reset to Home with index 1, and
            // loadNewUrl("") reloads the current launch URL. React gets checkSeller "1", and the
            // activity's intent is broadcast again with the same extra.
            Bundle initialProperties = new Bundle();
            initialProperties.putString("selectedTab", "Home");
            initialProperties.putInt("index", 1);
            mRNRootView.setAppProperties(initialProperties);

            loadNewUrl("");

            WritableMap map = Arguments.createMap();
            map.putString("checkSeller", "1");
            // 通知RN
            sendEvent(mReactInstanceManager, "TabEventReminder", map);
            Intent backIntent = getIntent();
            backIntent.putExtra("checkSeller", "1");
            sendBroadcast(backIntent);
        }

    }

    /**
     * Emits at once when a React context exists. Otherwise a listener waits for the context, emits
     * once and removes itself, so later context reloads do not repeat the event. The name and
     * params are final so the listener can capture them.
     */
    private void sendEvent(ReactInstanceManager instanceManager, final String eventName, final WritableMap params) {

        ReactContext reactContext = instanceManager.getCurrentReactContext();

        if (reactContext != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);

        } else {
            // listener
            instanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                 @Override
                 public void onReactContextInitialized(ReactContext context) {
                    context
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(eventName, params);
                    instanceManager.removeReactInstanceEventListener(this);
                 }
             });
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void refreshAndJump(String url) {
        LogUtil.d("refreshAndJump::" + url);
        // An empty target is only logged and uploaded, and the H5 update flag is left as it is.
        if (url.isEmpty()) {
            LogUtil.d("refreshAndJump target is empty");
            AliyunLogHelper.getLogInstance().asyncUploadLog(1, "refreshAndJump: 返回的url为空");
        } else {
            try {
                // The route is appended as a hash fragment. Example: a local URL ending
                // "www/index.html" and url "/home/cart" give "...www/index.html#/home/cart".
                String startUrl = CheckVersionHelper.getInstance().getLocalUrl() + "#" + url;
                AliyunLogHelper.getLogInstance().asyncUploadLog(1, "更新跳转的url:"+startUrl);
                // Loading runs on the UI thread, and the update flag is cleared after the load
                // call. The catch block also clears it if building the URL fails.
                runOnUiThread(() -> {
                    LogUtil.d("MainActviytstarturl: "+ startUrl );
                    clearAndLoadUrl(startUrl);
                    MyApplication.getApplication().setH5Update(false);
                });
            } catch (Exception e) {
                e.printStackTrace();
                MyApplication.getApplication().setH5Update(false);
                LogUtil.d("refreshandLoad exception!");
            }
        }
    }

    @Override
    public void loadNewUrl(String url) {
        // Rewrites launchUrl only when the local H5 version is newer than the bundled one. In
        // every case the result is then cleared and loaded on the UI thread.
        if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()) {
            String[] localUrlParts = CheckVersionHelper.getInstance().getLocalUrl().split("www");
            if (!launchUrl.contains("android_asset") && !url.isEmpty()) {
                String[] launchUrlParts = launchUrl.split("www");
                // The last 13 characters before "www" are dropped and replaced by url. Example:
                // "/d/versions/2.0/www/index.html" splits into "/d/versions/2.0/" and
                // "/index.html". Dropping "versions/2.0/" and adding "versions/3.0" gives
                // "/d/versions/3.0/www/index.html".
                String versionsDir = launchUrlParts[0].substring(0, launchUrlParts[0].length() - 13);
                launchUrl = versionsDir + url + "/www" + launchUrlParts[1];
            }
            // A bundled asset URL is redirected to the local copy's prefix, as in onCreate.
            if (launchUrl.contains("android_asset")) {
                String asset = "file:///android_asset/";
                launchUrl = launchUrl.replace(asset, localUrlParts[0]);
            }
        }
        MainActivity.this.runOnUiThread(() -> clearAndLoadUrl(launchUrl));

    }

    public void showWebView(boolean isShow) {
        // The change is posted to the UI thread, so any thread may call this. The visibility is
        // also reported to VdsAgent.
        MainActivity.this.runOnUiThread(() -> {
            int visibility = isShow ? View.VISIBLE : View.GONE;
            webRootView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(webRootView, visibility);
        });
    }

    @Override
    protected void switchTab(String type, String url) {
        // Nothing is sent until the home page has finished loading once, which onMessage records.
        // The tab name is placed directly inside the JavaScript event text.
        if (isLoadFinished && cordovaWebView != null) {
            LogUtil.d("sendTabInf::" + type);
            cordovaWebView.sendJavascript("cordova.fireDocumentEvent('getNativeData', {name: 'switchTab',tabName:'" + type + "'} ,false);");
        }
    }

    public boolean isShownedPrivacy() {
        // Returns true if either the per-user flag is set, for a userId found in secure storage,
        // or the app-wide flag is set. A storage error leaves the per-user part false. mUserId is
        // updated as a side effect, and the OK button of the privacy dialog uses it.
        CommonLocalStorage commonLocalStorage = (CommonLocalStorage) cordovaWebView.getPluginManager().getPlugin("SecureLocalStorage");
        boolean show = false;
        try {
            mUserId = commonLocalStorage.getItem(MyApplication.getAppContext(), "userId");
            if (mUserId != null && !mUserId.isEmpty()) {
                show = ShareprefrenceHelper.getPrivacyShow(mUserId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean showBySp = ShareprefrenceHelper.getPrivacyShow("quadelin");
        return show | showBySp;
    }

    private void showPrivacyAlert() {
        // Once consent is recorded, the dialog is skipped and the device-info and push-permission
        // steps run directly. Otherwise those same steps run only from the dialog's OK button.
        if (!isShownedPrivacy()) {
            int width = UIUtil.getScreenWidth(MyApplication.getAppContext());
            SpannableString service = new SpannableString("《服务协议》");
            SpannableString privacy = new SpannableString("《隐私政策》");
            ClickableSpan agreement = new ClickableSpan() {
                @Override
                @Instrumented
                public void onClick(@NonNull View view) {
                    VdsAgent.onClick(this, view);
                    Intent intent = new Intent(MainActivity.this, WebActivity.class);
                    intent.putExtra("url", "file:///android_asset/www/feature/homePage/homePage.html#/agreement");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // super applies the default link style. The color is then replaced with the
                    // app's privacy link color.
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.privacy_link_color));
                }
            };
            ClickableSpan policy = new ClickableSpan() {
                @Override
                @Instrumented
                public void onClick(@NonNull View view) {
                    VdsAgent.onClick(this, view);
                    Intent intent = new Intent(MainActivity.this, WebActivity.class);
                    intent.putExtra("url", "file:///android_asset/www/feature/homePage/homePage.html#/privacyPolicy");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.privacy_link_color));
                }
            };
            // Each span covers characters 0 to 6, which is the whole six-character bracketed
            // title, so the entire title is clickable.
            service.setSpan(agreement, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            privacy.setSpan(policy, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.privacy_layout, null);
            TextView title = dialogView.findViewById(R.id.alert_title);
            title.setText("服务协议与隐私政策");
            TextView content = dialogView.findViewById(R.id.alert_text);
            Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Declining consent closes this activity.
                    finish();
                }
            });
            Button btnOk = dialogView.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    getDeviceInfo();
                    JPushInterface.requestPermission(MyApplication.getAppContext());
                    // Consent is recorded under both the current user id and the app-wide key, so
                    // isShownedPrivacy returns true afterwards.
                    ShareprefrenceHelper.setPrivacyShow(mUserId, true);
                    ShareprefrenceHelper.setPrivacyShow("quadelin", true);
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }

                }
            });
            content.append(getString(R.string.privacy_content_1));
            content.append(service);
            content.append("和");
            content.append(privacy);
            content.append(getString(R.string.privacy_content_2));
            // LinkMovementMethod is required for taps on the ClickableSpans in this TextView to
            // reach their onClick.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            dialog.setView(dialogView);
            // The dialog cannot be dismissed with back or an outside tap, so one of the two
            // buttons must be pressed.
            dialog.setCancelable(false);
            mAlertDialog = dialog.create();
            mAlertDialog.show();
            VdsAgent.showDialog(mAlertDialog);
            WindowManager.LayoutParams layoutParams = mAlertDialog.getWindow().getAttributes();
            // The width is the screen width minus 200 pixels, centered horizontally. For example,
            // a 1080-pixel screen gives an 880-pixel dialog.
            layoutParams.width = width - 200;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            mAlertDialog.getWindow().setAttributes(layoutParams);
        } else {
            getDeviceInfo();
            JPushInterface.requestPermission(MyApplication.getAppContext());
            LogUtil.d("initUserINfo");
        }
    }

}
